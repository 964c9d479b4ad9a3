/*
 * Parses the common question reply into an ordered list of KeyValue pairs, taking each entry's
 * title as the key and its url as the value. Null comes back on any error code, on a parse
 * failure, or when the list is empty.
 */
package com.valtarix.moa.personal.request;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.moa.personal.data.KeyValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionListRequest extends OBAsyncRequest {

  public QuestionListRequest(OBAsyncRequestCallback callback) {
    super(callback);
  }

  @Override
  public Object inThreadParseResponseData(int requestCode, String reqResultData) {
    ArrayList<KeyValue> requestResult = null;
    if (reqResultData != null) {
      try {
        JSONObject resultJson = new JSONObject(reqResultData);
        int resultCode = resultJson.optInt("code", -1);
        String resultMsg = resultJson.optString("msg");
        // A nonzero code, or a missing one (read as -1), stores code and msg in mRequestData and
        // returns null.
        if (resultCode != 0) {
          mRequestData.userDefErrorCode = resultCode;
          mRequestData.userDefErrorMsg = resultMsg;
        } else {
          // getJSONArray throws when data is absent or is not an array, which ends in the catch
          // below; an empty array leaves the result null rather than an empty list.
          JSONArray dataJson = resultJson.getJSONArray("data");

          if (dataJson != null && dataJson.length() > 0) {
            ArrayList<KeyValue> questionList = new ArrayList<>();
            KeyValue questionInfo;
            for (int index = 0; index < dataJson.length(); index++) {
              // An element that isn't a JSON object makes getJSONObject throw, so the whole parse
              // returns null instead of skipping that entry.
              JSONObject companyJson = dataJson.getJSONObject(index);
              if(companyJson == null){
                continue;
              }
              questionInfo= new KeyValue();
              questionInfo.key = companyJson.optString("title");
              questionInfo.value = companyJson.optString("url");
              questionList.add(questionInfo);
            }
            requestResult = questionList;
          }
        }
      } catch (Exception e) {
        reportException(e);
      }
    }

    return requestResult;
  }
}
