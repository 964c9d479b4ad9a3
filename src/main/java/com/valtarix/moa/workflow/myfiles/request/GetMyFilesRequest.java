/*
 * Parses one page of the user's file list from the JSON reply to MyFileRequestManager.getMyFiles.
 * A code of 0 with a data object yields a Result holding one MFileInfo per list entry plus a
 * hasMore flag taken from isEnd. A non-zero code is copied with msg into the request data and null
 * is returned. A null reply, a missing data object or any parse error also returns null.
 */
package com.valtarix.moa.workflow.myfiles.request;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMyFilesRequest extends OBAsyncRequest {

    public GetMyFilesRequest(OBAsyncRequestCallback requestCallback) {
        super(requestCallback);
    }

    @Override
    public Object inThreadParseResponseData(int reqHashCode, String jsonResult) {
        QLog.d("MOA_WorkFlowConstants", "GetMyFilesRequest -- " + jsonResult);
        Result parseObj = null;
        if (jsonResult != null) {
            try {
                JSONObject json = new JSONObject(jsonResult);

                // A missing code reads as -1 and is treated as an error.
                int code = json.optInt("code", -1);
                String msg = json.optString("msg");

                if (code != 0) {
                    mRequestData.userDefErrorCode = code;
                    mRequestData.userDefErrorMsg = msg;
                } else {
                    // 获取数据
                    if (json != null) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // The Result is built once data exists. A missing list leaves files
                            // empty, and a missing isEnd reads as 0, so hasMore comes out true.
                            Result result = new Result();

                            JSONArray array = data.optJSONArray("list");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    // getJSONObject throws when an entry is not an object, which
                                    // drops the whole page: the catch below leaves parseObj null.
                                    JSONObject itemJson = array.getJSONObject(i);
                                    if (itemJson != null) {
                                        MFileInfo file = new MFileInfo();
                                        file.id = itemJson.optString("id");
                                        // Absent fields become empty strings, or 0 for ctime.
                                        file.ctime = itemJson.optLong("ctime");
                                        file.fileSize = itemJson.optString("fileSize");
                                        file.md5 = itemJson.optString("md5");
                                        file.name = itemJson.optString("name");
                                        file.type = itemJson.optString("type");
                                        file.url = itemJson.optString("url");
                                        file.userName = itemJson.optString("userName");
                                        result.files.add(file);
                                    }
                                }
                            }

                            // 0表示还有更多，1表示是最后一页
                            result.hasMore = data.optInt("isEnd") == 0 ? true : false;
                            parseObj = result;
                        }
                    }
                }
            } catch (Exception e) {
                reportException(e);
            }
        }

        return parseObj;
    }

    /**
     * The page handed to the manager, which passes files and hasMore on to
     * GetFilesCallback.onSuccess.
     */
    public static class Result {
        public List<MFileInfo> files = new ArrayList<MFileInfo>();
        public boolean         hasMore;
    }

}
