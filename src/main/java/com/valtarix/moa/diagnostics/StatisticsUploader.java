/*
 * Sends batches of statistics records to the app-log upload endpoint and relays each outcome to a
 * per-upload callback. upload assigns a sequential request ID and builds a POST body holding each
 * record's Base64 data under its file name, plus a "data" JSON index. It then starts a
 * StatisticsResponseParser worker and registers a PendingUpload under that ID. The async library
 * later calls onRequestComplete or onReqeustFailed with the same reqTag; the handler looks up the
 * entry, stops its worker and invokes the callback. Results flagged oriCache leave the entry in
 * place so the final network result can still be delivered.
 */
package com.valtarix.moa.diagnostics;

import android.util.Base64;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.api.AccountCookies;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.url.UrlBuilder;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsUploader implements OBAsyncRequest.OBAsyncRequestCallback {
    private static StatisticsUploader instance = null;
    private static String uploadUrl = null;
    /**
     * Sequential request IDs, starting at 0, used both as reqTag and as the pendingUploads key.
     */
    private int requestCounter = 0;
    private final int requestHashCode = 573997072;
    /**
     * Holds each upload's worker and callback until a result that is not flagged oriCache arrives.
     */
    private Hashtable<Integer, PendingUpload> pendingUploads = new Hashtable<>();

    public interface UploadCallback {
        void onError(int i, int i2, int i3, String str, boolean z);

        void onSuccess(Object obj, boolean z, long j);
    }

    private class PendingUpload {
        public OBAsyncRequest request = null;
        public Object callback = null;
        public Object extra = null;
    }

    static {
        // The base URL is chosen once at class load; the user ID is appended on every upload.
        if (AppConfig.isDebug) {
            uploadUrl = AppConfig.apiBaseUrl + "/file/uploadAppLog?userId=";
        } else {
            uploadUrl = AppConfig.serverUrl + "/file/uploadAppLog?userId=";
        }
    }

    public static synchronized StatisticsUploader getInstance() {
        if (instance == null) {
            instance = new StatisticsUploader();
        }
        return instance;
    }

    private StatisticsUploader() {
    }

    private int nextRequestId() {
        int i = this.requestCounter;
        this.requestCounter = i + 1;
        return i;
    }

    public int upload(ArrayList<StatisticsManager.StatisticsRecord> statisticsRecords, UploadCallback callback) {
        int req_id = nextRequestId();
        OBAsyncRequest.AsyncRequestStruct req = new OBAsyncRequest.AsyncRequestStruct();
        Hashtable<String, String> postParams = new Hashtable<>();
        try {
            JSONArray files = new JSONArray();
            for (int i = 0; i < statisticsRecords.size(); i++) {
                // Flag 0 is Base64.DEFAULT; a repeated fileName overwrites the earlier post entry
                // but still appears twice in the index, and a record named "data" is replaced by
                // the index itself. Example: records "a.log" and "b.log" give params a.log, b.log
                // and data=[{"key":"a.log","name":"a.log"},{"key":"b.log","name":"b.log"}].
                postParams.put(statisticsRecords.get(i).fileName, Base64.encodeToString(statisticsRecords.get(i).data, 0));
                JSONObject file = new JSONObject();
                file.put("key", statisticsRecords.get(i).fileName);
                file.put("name", statisticsRecords.get(i).fileName);
                files.put(file);
            }
            postParams.put("data", files.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.url = UrlBuilder.appendCommonParams(uploadUrl + AccountInfoManager.INSTANCE.getUserID());
        // Both result handlers invoke the callback only when the response carries this same
        // reqHashCode value.
        req.reqHashCode = 573997072;
        req.postNamePair = postParams;
        req.header = AccountCookies.buildCookies();
        req.reqTag = req_id;
        StatisticsResponseParser obj_req = new StatisticsResponseParser(this);
        // Starts the worker thread before doRequest hands it the request.
        obj_req.startHttpThread("executeUploadLog");
        obj_req.doRequest(req);
        PendingUpload pending = new PendingUpload();
        pending.callback = callback;
        pending.request = obj_req;
        this.pendingUploads.put(req_id, pending);
        return req_id;
    }

    @Override
    public void onRequestComplete(OBAsyncRequest.AsyncRequestStruct respStruct) {
        int requestId = (Integer) respStruct.reqTag;
        PendingUpload pendingItem = this.pendingUploads.get(requestId);
        // A cached result keeps both the entry and the callback for the later network result; a
        // final result removes the entry and stops the worker.
        if (!respStruct.oriCache) {
            this.pendingUploads.remove(Integer.valueOf(requestId));
        }
        if (pendingItem != null) {
            if (pendingItem.request != null && !respStruct.oriCache) {
                pendingItem.request.stop_working_thread();
                pendingItem.request = null;
            }
            if (pendingItem.callback != null) {
                if (respStruct.reqHashCode == 573997072) {
                    ((UploadCallback) pendingItem.callback).onSuccess(respStruct.reqResultObj, respStruct.oriCache, respStruct.reqResultTime);
                }
                if (!respStruct.oriCache) {
                    pendingItem.callback = null;
                }
            }
        }
    }

    @Override
    public void onReqeustFailed(OBAsyncRequest.AsyncRequestStruct respStruct) {
        int requestId = (Integer) respStruct.reqTag;
        PendingUpload pendingItem = this.pendingUploads.get(requestId);
        // Unlike completion, a failure for an entry whose callback was already cleared is ignored
        // entirely.
        if (pendingItem != null && pendingItem.callback != null) {
            if (!respStruct.oriCache) {
                this.pendingUploads.remove(Integer.valueOf(requestId));
                if (pendingItem.request != null) {
                    pendingItem.request.stop_working_thread();
                    pendingItem.request = null;
                }
            }
            if (pendingItem.callback != null) {
                if (respStruct.reqHashCode == 573997072) {
                    ((UploadCallback) pendingItem.callback).onError(respStruct.connectionCode, respStruct.requestCode, respStruct.userDefErrorCode, respStruct.userDefErrorMsg, respStruct.oriCache);
                }
                if (!respStruct.oriCache) {
                    pendingItem.callback = null;
                }
            }
        }
    }
}
