/*
 * Singleton that starts the user's file-list, upload, multi-upload, delete and collect requests
 * and routes their outcomes to typed callbacks. Each starter takes a new id and fills an
 * AsyncRequestStruct with a FileUrls address plus user id and common params, cookie headers, an
 * operation code in reqHashCode and the id in reqTag. It then starts the request and stores the
 * request and callback in pendingRequests under that id. The manager is the callback of every such
 * request: completion, failure and progress find the entry by reqTag and choose the callback type
 * by reqHashCode. Cached deliveries keep the entry; final deliveries and cancels remove it.
 */
package com.valtarix.moa.workflow.myfiles.request;

import android.text.TextUtils;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.connection.OBAsyncRequest.AsyncRequestStruct;
import com.valtarix.android.foundation.connection.OBAsyncRequest.OBAsyncRequestWithProgressCallback;
import com.valtarix.android.foundation.connection.solution.urlconnection.LocalFileParam;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.api.AccountCookies;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.url.UrlBuilder;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;
import com.valtarix.moa.workflow.myfiles.fileio.FileUrls;
import com.valtarix.moa.workflow.request.UploadFilesRequest;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的文件的请求管理
 * 
 */
public class MyFileRequestManager implements OBAsyncRequestWithProgressCallback {

    /**
     * Created lazily by getInstance, under its lock.
     */
    private static MyFileRequestManager instance = null;

    private int                         requestCounter = 0;
    /**
     * Maps each request id to its running request and callback. Entries are added by the starters
     * and removed on cancel or on a completion or failure not flagged oriCache.
     */
    private Hashtable<Integer, PendingRequest> pendingRequests = new Hashtable<Integer, MyFileRequestManager.PendingRequest>();

    /**
     * Operation codes written into reqHashCode. The three handlers compare against them to know
     * which callback interface to cast to and which result type to expect.
     */
    private final int getFilesCode = 573989121;
    private final int uploadCode = 573989122;
    private final int deleteCode = 573989123;
    private final int multiUploadCode = 573997312;
    private final int collectCode = 573997824;
    
    /**
     * 获取请求管理实例
     * @return 请求管理实例
     */
    public static synchronized MyFileRequestManager getInstance() {
        // The method is synchronized, so two threads calling at once still share one instance.
        if (instance == null)
            instance = new MyFileRequestManager();
        return instance;
    }

    private MyFileRequestManager() {

    }

    /**
     * Hands out 0, 1, 2, ... in call order. The value keys pendingRequests and is sent as reqTag
     * so the handlers can find the entry again.
     */
    private int nextRequestId() {
        return requestCounter++;
    }

    /**
     * 取消请求
     * @param requestId 请求id
     */
    public void cancelRequest2(int requestId) {
        // Removes the entry first, so any result, failure or progress that arrives later finds
        // nothing and is dropped; unknown ids are ignored. Clearing the callback also covers a
        // handler that has already fetched the entry.
        PendingRequest pendingRequest = pendingRequests.get(requestId);
        pendingRequests.remove(requestId);

        if (pendingRequest != null && pendingRequest.request != null) {
            pendingRequest.request.cancelRequest();
            pendingRequest.request.stop_working_thread();
            pendingRequest.callback = null;
        }
    }
    
    /**
     * 直接取消请求
     * @param requestId 请求id
     */
    public void cancelRequestDirectly2(int requestId) {
        // Same as cancelRequest2, except that it calls cancelRequestDirectly on the request
        // instead of cancelRequest.
        PendingRequest pendingRequest = pendingRequests.get(requestId);
        pendingRequests.remove(requestId);
        
        if (pendingRequest != null && pendingRequest.request != null) {
            pendingRequest.request.cancelRequestDirectly();
            pendingRequest.request.stop_working_thread();
            pendingRequest.callback = null;
        }
    }
    
    /**
     * 获取我的文件
     * @param isSupportCache 是否支持缓存
     * @param beginId 从哪一条Id开始拉取，可以为空
     * @param limit 需要拉取的文件数目
     * @param callback 回调
     * @return 当前请求的id
     */
    public int getMyFiles(boolean isSupportCache, String beginId, int limit, GetFilesCallback callback) {
        int requestId = nextRequestId();
        AsyncRequestStruct ars = new AsyncRequestStruct();

        Hashtable<String, String> postParams = new Hashtable<String, String>();
        // beginId is posted only when non-empty, while the query string below always carries it.
        // For example, beginId "" and limit 20 give "&beginId=&limit=20".
        if (!TextUtils.isEmpty(beginId)) {
            postParams.put("beginId", beginId);
        }
        postParams.put("limit", String.valueOf(limit));

        StringBuffer buffer = new StringBuffer();
        buffer.append(FileUrls.getMyFilesUrl + AccountInfoManager.INSTANCE.getUserID()).append(
                "&beginId=" + beginId + "&limit=" + limit);

        ars.url = UrlBuilder.appendCommonParams(buffer.toString());
        // With caching on, results flagged oriCache reach the callback with isCaChe true and leave
        // the entry alive for the network result that may follow.
        ars.needCacheData = isSupportCache;
        ars.reqHashCode = getFilesCode;
        ars.postNamePair = postParams;
        ars.header = AccountCookies.buildCookies();
        ars.reqTag = requestId;

        GetMyFilesRequest gmfr = new GetMyFilesRequest(this);
        // The worker thread is started before doRequest, in the same order as in every other
        // starter.
        gmfr.startHttpThread("executeGetMyFiles");
        gmfr.doRequest(ars);

        PendingRequest pendingRequest = new PendingRequest();

        pendingRequest.callback = callback;
        pendingRequest.request = gmfr;
        pendingRequests.put(requestId, pendingRequest);

        return requestId;
    }
    
    /**
     * 上传文件
     * @param file 要上传的文件
     * @param callback 请求回调
     * @return 当前请求的id
     */
    public int uploadFile(File file, UploadCallback callback){
        int requestId = nextRequestId();
        AsyncRequestStruct ars = new AsyncRequestStruct();

        Hashtable<String, String> postParams = new Hashtable<String, String>();
        Hashtable<String, LocalFileParam> postFiles = new Hashtable<String, LocalFileParam>();

        // data describes each uploaded part as {name, key}; key matches the postFiles key, here
        // always "file".
        JSONArray propArray = new JSONArray();
        // A null file still sends the request, with data "[]" and no file part.
        if(file != null){
            JSONObject propItem = new JSONObject();
            try {
                propItem.put("name", file.getName());
                propItem.put("key", "file");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            propArray.put(propItem);

            LocalFileParam lfp = new LocalFileParam();
            lfp.localFilePathName = file.getAbsolutePath();
            // Form upload sends the file as a named octet-stream part with encodeMethod 0.
            // Otherwise encodeMethod 1 is used and no form file name is set.
            if (AppConfig.useFormUpload) {
                lfp.formFileName = file.getName();
                lfp.encodeMethod = 0;
                lfp.formContentType = "application/octet-stream";
            } else {
                lfp.encodeMethod = 1;
            }

            postFiles.put("file", lfp);
        }

        postParams.put("data", propArray.toString());

        ars.url = UrlBuilder.appendCommonParams(FileUrls.uploadMyFilesUrl
                + AccountInfoManager.INSTANCE.getUserID());
        // uploadCode makes onRequestProgress forward amounts to UploadCallback.onProgress.
        ars.reqHashCode = uploadCode;
        ars.postNamePair = postParams;
        ars.postFiles = postFiles;
        ars.header = AccountCookies.buildCookies();
        ars.reqTag = requestId;

        UploadFilesRequest ufr = new UploadFilesRequest(this);
        ufr.startHttpThread("executeUploadFiles");
        ufr.doRequest(ars);

        PendingRequest pendingRequest = new PendingRequest();

        pendingRequest.callback = callback;
        pendingRequest.request = ufr;
        pendingRequests.put(requestId, pendingRequest);

        return requestId;
    }
    
    /**
     * 收藏我的文件
     * @param urlStr 我的文件的文件路径
     * @param callback 请求回调
     * @return 当前请求的id
     */
    public int collectMyFile(String urlStr, CollectCallback callback){
        int requestId = nextRequestId();
        AsyncRequestStruct ars = new AsyncRequestStruct();

        Hashtable<String, String> postParams = new Hashtable<String, String>();

        postParams.put("url", urlStr);

        StringBuffer buffer = new StringBuffer();
        buffer.append(FileUrls.saveFilesUrl + AccountInfoManager.INSTANCE.getUserID());

        ars.url = UrlBuilder.appendCommonParams(buffer.toString());
        ars.reqHashCode = collectCode;
        ars.postNamePair = postParams;
        ars.header = AccountCookies.buildCookies();
        ars.reqTag = requestId;

        CollectMyFileRequest cmfr = new CollectMyFileRequest(this);
        cmfr.startHttpThread("executeCollectMyFile");
        cmfr.doRequest(ars);

        PendingRequest pendingRequest = new PendingRequest();

        pendingRequest.callback = callback;
        pendingRequest.request = cmfr;
        pendingRequests.put(requestId, pendingRequest);

        return requestId;
    }
    
    /**
     * 删除我的文件
     * @param id 文件Id
     * @param callback 请求回调
     * @return 当前请求的id
     */
    public int deleteMyFile(String id, DeleteCallback callback){
        int requestId = nextRequestId();
        AsyncRequestStruct ars = new AsyncRequestStruct();

        Hashtable<String, String> postParams = new Hashtable<String, String>();

        postParams.put("fileId", id);

        StringBuffer buffer = new StringBuffer();
        buffer.append(FileUrls.deleteFileUrl + AccountInfoManager.INSTANCE.getUserID());

        ars.url = UrlBuilder.appendCommonParams(buffer.toString());
        ars.reqHashCode = deleteCode;
        ars.postNamePair = postParams;
        ars.header = AccountCookies.buildCookies();
        ars.reqTag = requestId;

        DeleteMyFileRequest dmfr = new DeleteMyFileRequest(this);
        dmfr.startHttpThread("executeDeleteMyFile");
        dmfr.doRequest(ars);

        PendingRequest pendingRequest = new PendingRequest();

        pendingRequest.callback = callback;
        pendingRequest.request = dmfr;
        pendingRequests.put(requestId, pendingRequest);

        return requestId;
    }
    
    /**
     * 上传多个文件
     * @param files 上传文件的列表
     * @param callback 请求回调
     * @return 当前请求的id，列表为空时返回-1
     */
    public int uploadFiles(List<File> files, MultiUploadCallback callback){
        // -1 marks that nothing was sent. For a null or empty list no id is taken, no request
        // starts and the callback is not called.
        int requestId = -1;
        if(files != null && files.size() > 0){
            requestId = nextRequestId();
            AsyncRequestStruct ars = new AsyncRequestStruct();

            Hashtable<String, String> postParams = new Hashtable<String, String>();
            Hashtable<String, LocalFileParam> postFiles = new Hashtable<String, LocalFileParam>();

            JSONArray propArray = new JSONArray();

            // Keys follow list positions, so null entries leave gaps: [a, null, b] sends parts
            // file0 and file2, and data lists only those two.
            for(int i = 0; i < files.size(); i++){
                File file = files.get(i);

                if(file != null){
                    JSONObject propItem = new JSONObject();
                    try {
                        propItem.put("name", file.getName());
                        propItem.put("key", "file" + String.valueOf(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    propArray.put(propItem);

                    LocalFileParam lfp = new LocalFileParam();
                    lfp.localFilePathName = file.getAbsolutePath();
                    if (AppConfig.useFormUpload) {
                        lfp.formFileName = file.getName();
                        lfp.encodeMethod = 0;
                        lfp.formContentType = "application/octet-stream";
                    } else {
                        lfp.encodeMethod = 1;
                    }

                    postFiles.put("file" + String.valueOf(i), lfp);
                }
            }

            postParams.put("data", propArray.toString());

            // Uses uploadFilesUrl rather than the uploadMyFilesUrl of uploadFile, with the same
            // UploadFilesRequest class.
            ars.url = UrlBuilder.appendCommonParams(FileUrls.uploadFilesUrl
                    + AccountInfoManager.INSTANCE.getUserID());
            ars.reqHashCode = multiUploadCode;
            ars.postNamePair = postParams;
            ars.postFiles = postFiles;
            ars.header = AccountCookies.buildCookies();
            ars.reqTag = requestId;

            UploadFilesRequest ufr = new UploadFilesRequest(this);
            ufr.startHttpThread("executeUploadFiles");
            ufr.doRequest(ars);

            PendingRequest pendingRequest = new PendingRequest();

            pendingRequest.callback = callback;
            pendingRequest.request = ufr;
            pendingRequests.put(requestId, pendingRequest);
        }

        return requestId;
    }


    @Override
    public void onRequestComplete(AsyncRequestStruct requestStruct) {
        // reqTag holds the boxed int id set by the starter.
        int reqTag = (Integer) requestStruct.reqTag;
        PendingRequest pendingRequest = pendingRequests.get(reqTag);

        // A result flagged oriCache leaves the entry, worker thread and callback in place, so the
        // network result for the same id can follow. Any other result ends the request.
        if (!requestStruct.oriCache) {
            pendingRequests.remove(reqTag);
        }

        if (pendingRequest != null) {
            if (pendingRequest.request != null && !requestStruct.oriCache) {
                pendingRequest.request.stop_working_thread();
                pendingRequest.request = null;
            }

            // The cast to a callback interface depends on reqHashCode, so the callback stored by a
            // starter must match its operation.
            if (pendingRequest.callback != null) {
                if (requestStruct.reqHashCode == getFilesCode) {
                    // Delete passes no data. Multi-upload and collect also pass oriCache and
                    // reqResultTime, while single upload passes only the list.
                    GetMyFilesRequest.Result data = (GetMyFilesRequest.Result) requestStruct.reqResultObj;

                    ((GetFilesCallback) pendingRequest.callback).onSuccess(data.files, data.hasMore,
                            requestStruct.oriCache);
                } else if(requestStruct.reqHashCode == uploadCode){
                    // Both upload operations cast reqResultObj to a list of MFileInfo.
                    List<MFileInfo> data = (List<MFileInfo>) requestStruct.reqResultObj;
                    ((UploadCallback) pendingRequest.callback).onSuccess(data);
                } else if(requestStruct.reqHashCode == deleteCode){
                    ((DeleteCallback) pendingRequest.callback).onSuccess();
                } else if(requestStruct.reqHashCode == multiUploadCode){
                    List<MFileInfo> data = (List<MFileInfo>) requestStruct.reqResultObj;
                    ((MultiUploadCallback)pendingRequest.callback).onSuccess(data, requestStruct.oriCache, requestStruct.reqResultTime);
                }else if(requestStruct.reqHashCode == collectCode){
                    ((CollectCallback)pendingRequest.callback).onSuccess(requestStruct.oriCache, requestStruct.reqResultTime);
                }

                if (!requestStruct.oriCache) {
                    pendingRequest.callback = null;
                }
            }
        }
    }

    @Override
    public void onReqeustFailed(AsyncRequestStruct requestStruct) {
        int reqTag = (Integer) requestStruct.reqTag;
        PendingRequest pendingRequest = pendingRequests.get(reqTag);

        // After a cancel or a final result the callback is null and the entry is already gone, so
        // such late failures are ignored.
        if (pendingRequest != null && pendingRequest.callback != null) {

            if (!requestStruct.oriCache) {
                pendingRequests.remove(reqTag);
            }

            if (pendingRequest.request != null && !requestStruct.oriCache) {
                pendingRequest.request.stop_working_thread();
                pendingRequest.request = null;
            }

            // Only getFiles learns whether the failure came from the cache; the other callbacks
            // receive just the four error values.
            if (pendingRequest.callback != null) {
                if (requestStruct.reqHashCode == getFilesCode) {
                    ((GetFilesCallback) pendingRequest.callback).onFailed(requestStruct.connectionCode,
                            requestStruct.requestCode, requestStruct.userDefErrorCode,
                            requestStruct.userDefErrorMsg, requestStruct.oriCache);
                } else if(requestStruct.reqHashCode == uploadCode){
                    ((UploadCallback) pendingRequest.callback).onFailed(requestStruct.connectionCode,
                            requestStruct.requestCode, requestStruct.userDefErrorCode,
                            requestStruct.userDefErrorMsg);
                } else if(requestStruct.reqHashCode == deleteCode){
                    ((DeleteCallback) pendingRequest.callback).onFailed(requestStruct.connectionCode,
                            requestStruct.requestCode, requestStruct.userDefErrorCode,
                            requestStruct.userDefErrorMsg);
                } else if(requestStruct.reqHashCode == multiUploadCode){
                    ((MultiUploadCallback) pendingRequest.callback).onFailed(requestStruct.connectionCode,
                            requestStruct.requestCode, requestStruct.userDefErrorCode,
                            requestStruct.userDefErrorMsg);
                } else if(requestStruct.reqHashCode == collectCode){
                    ((CollectCallback) pendingRequest.callback).onFailed(requestStruct.connectionCode,
                            requestStruct.requestCode, requestStruct.userDefErrorCode,
                            requestStruct.userDefErrorMsg);
                }

                if (!requestStruct.oriCache) {
                    pendingRequest.callback = null;
                }
            }
        }
    }
    
    
    /**
     * Callback for getMyFiles; hasMore is true when the page's isEnd was 0 or absent.
     */
    public interface GetFilesCallback {
        // isCaChe true表明是缓存的数据
        public void onSuccess(List<MFileInfo> files, boolean hasMore, boolean isCaChe);

        /**
         * The error values come from the request's connectionCode and requestCode, and from the
         * code and msg the parser stored when the server code was not 0.
         */
        public void onFailed(int connectionErrorCode, int httpStatusCode, int userDefErrorCode,
                String userDefErrorMsg, boolean isCaChe);
    }
    
    /**
     * Callback for uploadFile; onProgress receives each amount reported while uploading.
     */
    public interface UploadCallback{
        public void onSuccess(List<MFileInfo> data);

        public void onFailed(int connectionErrorCode, int httpStatusCode, int userDefErrorCode,
                String userDefErrorMsg);
        
        public void onProgress(long progress);
    }
    
    /**
     * Callback for deleteMyFile; success carries no data.
     */
    public interface DeleteCallback{
        public void onSuccess();

        public void onFailed(int connectionErrorCode, int httpStatusCode, int userDefErrorCode,
                String userDefErrorMsg);
    }
    
    /**
     * Callback for uploadFiles; oriCacheTime receives the request's reqResultTime.
     */
    public interface MultiUploadCallback{
        public void onSuccess(List<MFileInfo> data, boolean oriCache, long oriCacheTime);

        public void onFailed(int connectionErrorCode, int httpStatusCode, int userDefErrorCode,
                String userDefErrorMsg);
        
        public void onProgress(long progress);
    }
    
    /**
     * Callback for collectMyFile; oriCacheTime receives the request's reqResultTime.
     */
    public interface CollectCallback {

        public void onSuccess(boolean oriCache, long oriCacheTime);

        public void onFailed(int connectionErrorCode, int httpStatusCode, int userDefErrorCode,
                String userDefErrorMsg);
    }

    /**
     * Pairs a running request with the caller's callback object. The callback is typed as Object
     * and cast by the handlers according to reqHashCode.
     */
    private class PendingRequest {
        public OBAsyncRequest request  = null;
        public Object         callback = null;
        public Object         tag      = null;
    }

    /**
     * Forwards upload progress only. Progress for any other operation, or for a cancelled or
     * finished request, is dropped.
     */
    @Override
    public void onRequestProgress(AsyncRequestStruct requestStruct, long amount) {
        int reqTag = (Integer) requestStruct.reqTag;
        PendingRequest pendingRequest = pendingRequests.get(reqTag);

        if (pendingRequest != null && pendingRequest.callback != null) {
            if (requestStruct.reqHashCode == multiUploadCode) {
                ((MultiUploadCallback)pendingRequest.callback).onProgress(amount);
            } else if (requestStruct.reqHashCode == uploadCode) {
                ((UploadCallback)pendingRequest.callback).onProgress(amount);
            }
        }
    }
}
