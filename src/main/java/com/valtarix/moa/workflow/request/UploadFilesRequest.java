/*
 * Parses an upload response into a list of MFileInfo, one per object in the "succ" array under
 * "data", copying name, url, type, md5 and fileSize as strings. Only a "code" of 0 builds the
 * list. Any other code, including -1 when "code" is absent, leaves null and stores the code and
 * "msg" on mRequestData.
 */
package com.valtarix.moa.workflow.request;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadFilesRequest extends OBAsyncRequest {

    public UploadFilesRequest(OBAsyncRequestCallback callback) {
        super(callback);
    }

    /**
     * The raw body is logged first. A null body returns null, and any exception during parsing is
     * reported and also returns null.
     */
    @Override
    public Object inThreadParseResponseData(int httpStatusCode, String result) {
        QLog.d("MOA_WorkFlowConstants", "UploadFilesRequest -- " + result);
        List<MFileInfo> infolist = null;
        if (result != null) {
            try {
                JSONObject rootObject = new JSONObject(result);
                int code = rootObject.optInt("code", -1);
                String msg = rootObject.optString("msg");
                if (code == 0) {
                    if (rootObject != null) {
                        JSONObject object = rootObject.optJSONObject("data");
                        // A missing "data" or "succ" returns null, whereas an empty "succ" returns
                        // an empty list.
                        if (object != null) {
                            JSONArray array = object.optJSONArray("succ");
                            if (array != null) {
                                infolist = new ArrayList<MFileInfo>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.optJSONObject(i);
                                    // Entries that are not JSON objects are skipped, and the rest
                                    // of the list is still parsed.
                                    if (item != null) {
                                        MFileInfo info = new MFileInfo();
                                        info.name = item.optString("name");
                                        info.url = item.optString("url");
                                        info.type = item.optString("type");
                                        info.md5 = item.optString("md5");
                                        // fileSize is kept as a string, and optString turns a
                                        // numeric JSON value into text.
                                        info.fileSize = item.optString("fileSize");
                                        infolist.add(info);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    mRequestData.userDefErrorCode = code;
                    mRequestData.userDefErrorMsg = msg;
                }

            } catch (Exception e) {
                reportException(e);
                infolist = null;
            }
        }
        return infolist;
    }
}
