/*
 * Parses the user info reply on the worker thread into an MUserInfo. Top-level fields come from
 * data.userInfo. Each entry of data.company becomes a CompanyInfo built from its branchInfo,
 * companyInfo and userInfo objects. Nonzero codes go to mRequestData with a null result, and
 * without data.userInfo the result is null even when companies are present.
 */
package com.valtarix.moa.personal.request;

import android.text.TextUtils;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.contact.userinfo.CompanyInfo;
import com.valtarix.moa.contact.userinfo.MUserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoRequest extends OBAsyncRequest {

  public UserInfoRequest(OBAsyncRequestCallback callback) {
    super(callback);
  }

  @Override
  public Object inThreadParseResponseData(int requestCode, String reqResultData) {
    MUserInfo requestResult = null;
    QLog.e("MOA_PERSIONAL", "GetUserInfoRequest -- " + reqResultData);
    if (reqResultData != null) {
      try {
        JSONObject resultJson = new JSONObject(reqResultData);
        // A missing code reads as -1, so such replies take the error path.
        int resultCode = resultJson.optInt("code", -1);
        String resultMsg = resultJson.optString("msg");
        if (resultCode != 0) {
          mRequestData.userDefErrorCode = resultCode;
          mRequestData.userDefErrorMsg = resultMsg;
        } else {
          if (resultJson != null) {
            JSONObject dataJson = resultJson.optJSONObject("data");

            if (dataJson != null) {
              JSONObject userInfoJson = dataJson.optJSONObject("userInfo");

              if (userInfoJson != null) {
                MUserInfo userInfo = new MUserInfo();
                userInfo.mUserId = userInfoJson.optString("userId");
                userInfo.mUserName = userInfoJson.optString("name");
                userInfo.mImgUrl = userInfoJson.optString("imgurl");
                // sex is read as an int and is 0 when absent.
                userInfo.mGender = userInfoJson.optInt("sex");
                userInfo.mMobile = userInfoJson.optString("mobile");

                // The company array is read from data, beside userInfo rather than inside it.
                JSONArray companyJsonArray = dataJson.optJSONArray("company");

                // A missing or empty array leaves mCompanyInfos as MUserInfo constructed it.
                if (companyJsonArray != null && companyJsonArray.length() > 0) {
                  userInfo.mCompanyInfos = new ArrayList<>();
                  for (int index = 0; index < companyJsonArray.length(); index++) {
                    // A non-object element makes getJSONObject throw, and the whole parse returns
                    // null instead of skipping that entry.
                    JSONObject companyJson = companyJsonArray.getJSONObject(index);
                    if (companyJson == null) {
                      continue;
                    }

                    CompanyInfo companyInfo = new CompanyInfo();

                    //分行信息
                    JSONArray branchJsonArray = companyJson.optJSONArray("branchInfo");
                    if(branchJsonArray != null && branchJsonArray.length() > 0){
                      // departments stays unset when there are no branch entries.
                      companyInfo.departments = new ArrayList<>();
                      for(int i = 0; i < branchJsonArray.length(); i++){
                        JSONObject branchInfoJson = branchJsonArray.getJSONObject(i);
                        if(branchInfoJson == null){
                          continue;
                        }
                        String branchName = branchInfoJson.optString("branch_name");
                        String job = branchInfoJson.optString("job");

                        // Entries with neither branch_name nor job are skipped.
                        if(TextUtils.isEmpty(branchName) && TextUtils.isEmpty(job)){
                          continue;
                        }

                        // With a branch name the job follows after a space: branch_name Sales and
                        // job Lead give "Sales Lead", while an empty job gives "Sales " with a
                        // trailing space. Without a branch name only the job is added.
                        if(!TextUtils.isEmpty(branchName)){
                          companyInfo.departments.add(branchName + " " + job);
                        }else{
                          companyInfo.departments.add(branchName + job);
                        }
                      }
                    }

                    //公司信息
                    JSONObject companyInfoJson = companyJson.optJSONObject("companyInfo");
                    // Without companyInfo, the name, full name and id stay as CompanyInfo
                    // constructed them.
                    if(companyInfoJson != null){
                      companyInfo.companyName = companyInfoJson.optString("name");
                      companyInfo.companyFullName = companyInfoJson.optString("fullName");
                      companyInfo.companyId = companyInfoJson.optString("id");
                    }

                    //个人信息
                    JSONObject mobilliComapnyUserInfoJson = companyJson.optJSONObject("userInfo");
                    // These contact fields come from the per-company userInfo, separate from the
                    // top-level profile.
                    if (mobilliComapnyUserInfoJson != null) {
                      companyInfo.userName = mobilliComapnyUserInfoJson.optString("name");
                      companyInfo.mobile = mobilliComapnyUserInfoJson.optString("mobile");
                      companyInfo.email = mobilliComapnyUserInfoJson.optString("email");
                      companyInfo.address = mobilliComapnyUserInfoJson
                          .optString("contactAddress");
                      companyInfo.phone = mobilliComapnyUserInfoJson.optString("phone");
                    }

                    // A company is added even when all three nested objects are absent.
                    userInfo.mCompanyInfos.add(companyInfo);
                  }
                }
                // Set whenever userInfo exists, with or without companies.
                requestResult = userInfo;
              }
            }
          }
        }
      } catch (Exception e) {
        reportException(e);
      }
    }

    return requestResult;
  }
}
