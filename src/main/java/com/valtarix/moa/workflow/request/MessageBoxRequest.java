/*
 * Parses a message-box response into a MessageBoxData whose map holds one MessageBox per company,
 * keyed by the company's "id". Each entry in "data" supplies a "list" of messages, an "isEnd" flag
 * and a "company" object. "list" and "company" are read with throwing getters, so both must be
 * present. A non-zero "code" leaves null and records the code and "msg" on mRequestData, and a
 * JSONException anywhere discards the whole result.
 */
package com.valtarix.moa.workflow.request;

import android.text.TextUtils;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.moa.workflow.data.Message;
import com.valtarix.moa.workflow.data.MessageBox;
import com.valtarix.moa.workflow.data.MessageBoxData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBoxRequest extends OBAsyncRequest {

    public MessageBoxRequest(OBAsyncRequestCallback callback) {
        super(callback);
    }

    /**
     * An empty body returns null. A body without "code" reads as 0 and is treated as success.
     */
    @Override
    public Object inThreadParseResponseData(int httpStatusCode, String result) {
        MessageBoxData messageBoxData = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject root = new JSONObject(result);
                int code = root.optInt("code");
                String msg = root.optString("msg");

                if (code == 0) {
                    JSONArray array = root.getJSONArray("data");
                    // An empty "data" array returns null rather than an empty MessageBoxData.
                    if (array != null && array.length() > 0) {
                        messageBoxData = new MessageBoxData();
                        messageBoxData.data = new HashMap<String, MessageBox>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            if (object != null) {
                                MessageBox messageBox = new MessageBox();
                                JSONArray array1 = object.getJSONArray("list");
                                // With an empty "list", the box's messages field is never
                                // assigned.
                                if (array1 != null && array1.length() > 0) {
                                    ArrayList<Message> messages = new ArrayList<Message>();
                                    for (int j = 0; j < array1.length(); j++) {
                                        JSONObject object1 = array1.getJSONObject(j);
                                        if (object1 != null) {
                                            Message message = new Message();
                                            message.id = object1.optString("id");
                                            message.content = object1.optString("summary");
                                            message.imgUrl = object1.optString("imgurl");
                                            message.title = object1.optString("title");
                                            // Seconds become milliseconds, so 1500 becomes
                                            // 1500000. A missing createTime gives 0.
                                            message.time = (long) (object1.optLong("createTime") * 1000L);
                                            message.url = object1.optString("url");
                                            message.type = object1.optString("msgType");
                                            messages.add(message);
                                        }
                                    }
                                    messageBox.messages = messages;
                                }
                                // Unlike the flow lists, a missing "isEnd" reads as 0 here, so the
                                // box counts as having more pages.
                                messageBox.isEnd = (object.optInt("isEnd") == 1);
                                JSONObject company = object.getJSONObject("company");
                                if (company != null) {
                                    messageBox.companyId = company.optString("id");
                                }
                                // When two entries share a company id, only the later box stays in
                                // the map.
                                messageBoxData.data.put(messageBox.companyId, messageBox);
                            }
                        }
                    }
                } else {
                    mRequestData.userDefErrorCode = code;
                    mRequestData.userDefErrorMsg = msg;
                }
            } catch (JSONException e) {
                reportException(e);
                messageBoxData = null;
            }
        }
        return messageBoxData;
    }
}
