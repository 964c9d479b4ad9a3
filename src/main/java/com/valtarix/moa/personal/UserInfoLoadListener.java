/*
 * Handles the outcome of a user info request made for PersonalFragment. On success it stores the
 * new MUserInfo in AccountInfoManager and then refreshes the fragment's profile views. On failure
 * it passes the four error values to the host activity to show, and writes a debug log.
 */
package com.valtarix.moa.personal;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.MainActivity;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.personal.request.RequestManager;

class UserInfoLoadListener implements RequestManager.UserInfoCallback {
  final PersonalFragment fragment;

  UserInfoLoadListener(PersonalFragment fragment) {
    this.fragment = fragment;
  }


  @Override
  public void onSuccess(MUserInfo result, boolean isCacheData, long timeStamp) {
    AccountInfoManager.INSTANCE.updateUserInfo(result);
    fragment.refreshProfileViews();
  }


  /**
   * The host is cast to MainActivity, so failures must arrive while the fragment is attached to
   * that activity.
   */
  @Override
  public void onFailed(int connectionCode, int requestCode, int userDefErrorCode,
      String userDefErrorMsg) {
    ((MainActivity) fragment.getActivity()).showRequestFail(connectionCode, requestCode,
        userDefErrorCode, userDefErrorMsg);
    QLog.dd("lena", "onGetUserInfoFailed");
  }
}
