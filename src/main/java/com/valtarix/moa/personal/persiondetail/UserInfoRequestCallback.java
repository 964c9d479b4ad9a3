/*
 * Receives the result of the profile screen's user-info request. On success, it stores the
 * returned user in AccountInfoManager first, because showUserInfo reads the portrait and gender
 * from there. On failure, it shows the request error and leaves the displayed data unchanged.
 */
package com.valtarix.moa.personal.persiondetail;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.personal.request.RequestManager;

class UserInfoRequestCallback implements RequestManager.UserInfoCallback{

    final PersionDetailActivitiy activity;

    UserInfoRequestCallback(PersionDetailActivitiy activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(MUserInfo mUserInfo, boolean isUpdated, long updateTime) {
        AccountInfoManager.INSTANCE.updateUserInfo(mUserInfo);
        activity.showUserInfo(mUserInfo);
    }

    @Override
    public void onFailed(int code, int subCode, int version, String url) {
        activity.showRequestFail(code, subCode, version, url);
        QLog.dd("morgan","onGetUserInfoFailed");
    }

}
