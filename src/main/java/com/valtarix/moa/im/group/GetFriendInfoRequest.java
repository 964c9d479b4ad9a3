/*
 * Parses a friend-lookup reply into an MUserInfo, including one CompanyInfo per company entry, and
 * caches it through UserInfoManager before returning it. The JSON reply has a code, a msg and a
 * data object. Inside data, userInfo holds the basic profile, while reason and company sit beside
 * it. A nonzero code is copied to mRequestData and gives null. Any parse exception also gives
 * null, so callers never receive a partly built user.
 */
package com.valtarix.moa.im.group;

import android.text.TextUtils;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.contact.userinfo.CompanyInfo;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.contact.userinfo.UserInfoManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFriendInfoRequest extends OBAsyncRequest {

    public GetFriendInfoRequest(OBAsyncRequestCallback callback) {
        super(callback);
    }

    @Override
    public Object inThreadParseResponseData(int i, String response) {
        QLog.e("MOA_IMModule", "GetFriendInfoRequest -- " + response);
        MUserInfo userInfo = null;

        if (response == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("code", -1);
            String msg = json.optString("msg");
            // Any nonzero code is a server refusal, and a missing code defaults to -1. The code
            // and message are kept on mRequestData so the failure can be reported, not just
            // signalled by the null result.
            if (code != 0) {
                mRequestData.userDefErrorCode = code;
                mRequestData.userDefErrorMsg = msg;
                return null;
            }

            if (json == null) {
                return null;
            }

            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return null;
            }

            // Without a userInfo object the result is null and nothing is cached, even when data
            // carries company entries.
            JSONObject info = data.optJSONObject("userInfo");
            if (info != null) {
                userInfo = new MUserInfo();
                userInfo.mUserId = info.optString("userId");
                userInfo.mUserName = info.optString("name");
                userInfo.mImgUrl = info.optString("imgurl");
                userInfo.mMobile = info.optString("mobile");
                // When sex is missing, the gender defaults to 1.
                userInfo.mGender = info.optInt("sex", 1);

                // reason is read from data, beside userInfo, not from inside the profile object.
                userInfo.mReason = data.optInt("reason", 0);

                JSONArray companyInfoArray = data.optJSONArray("company");
                // mCompanyInfos is created only when the array has entries. With an empty or
                // missing company array, it is left as MUserInfo initialises it.
                if (companyInfoArray != null && companyInfoArray.length() > 0) {
                    userInfo.mCompanyInfos = new ArrayList<CompanyInfo>();
                    for (int i2 = 0, n = companyInfoArray.length(); i2 < n; i2++) {
                        // getJSONObject throws when an entry is not an object. The catch below
                        // then discards the whole user.
                        JSONObject object = companyInfoArray.getJSONObject(i2);
                        if (object == null) {
                            continue;
                        }

                        CompanyInfo companyInfo = new CompanyInfo();

                        JSONArray branchInfoArray = object.optJSONArray("branchInfo");
                        if (branchInfoArray != null && branchInfoArray.length() > 0) {
                            companyInfo.departments = new ArrayList<String>();
                            for (int j = 0, m = branchInfoArray.length(); j < m; j++) {
                                JSONObject branchJson = branchInfoArray.getJSONObject(j);
                                if (branchJson == null) {
                                    continue;
                                }
                                String branchName = branchJson.optString("branch_name");
                                String job = branchJson.optString("job");
                                // A branch entry is added only if it has a name or a job. For
                                // example, branch_name "Sales" with job "Manager" gives "Sales
                                // Manager". With no branch name, only the job text is added,
                                // because optString yields an empty string for a missing key and
                                // adds nothing.
                                if (!TextUtils.isEmpty(branchName) || !TextUtils.isEmpty(job)) {
                                    if (!TextUtils.isEmpty(branchName)) {
                                        companyInfo.departments.add(branchName + " " + job);
                                    } else {
                                        companyInfo.departments.add(branchName + job);
                                    }
                                }
                            }
                        }

                        JSONObject companJson = object.optJSONObject("companyInfo");
                        if (companJson != null) {
                            companyInfo.companyName = companJson.optString("name");
                            companyInfo.companyFullName = companJson.optString("fullName");
                            companyInfo.companyId = companJson.optString("id");
                        }

                        JSONObject userJson = object.optJSONObject("userInfo");
                        if (userJson != null) {
                            companyInfo.userName = userJson.optString("name");
                            companyInfo.mobile = userJson.optString("mobile");
                            companyInfo.email = userJson.optString("email");
                            companyInfo.address = userJson.optString("contactAddress");
                            companyInfo.phone = userJson.optString("phone");
                        }

                        userInfo.mCompanyInfos.add(companyInfo);
                    }
                }
                // Caching happens only after every company entry has parsed, so a failure part-way
                // leaves the cache untouched.
                UserInfoManager.getInstance().saveUserInfo(userInfo);
            }
        } catch (Exception e) {
            reportException(e);
            // This reset is needed because userInfo may already be built when the exception is
            // thrown.
            userInfo = null;
        }

        return userInfo;
    }
}
