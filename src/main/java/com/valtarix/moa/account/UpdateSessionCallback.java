/*
 * Handles the reply to a session-refresh request for AccountInfoManager: success stores the new
 * session via updateUserSession, failure hands the error code to kickLoginByServer, and both paths
 * then set mHandleId to null.
 */
package com.valtarix.moa.account;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.request.AccountRequestManager;

class UpdateSessionCallback implements AccountRequestManager.UpdateLoginCallback {
    final AccountInfoManager manager;

    UpdateSessionCallback(AccountInfoManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(String session) {
        QLog.d("jdoe", "updateUserSession success");
        manager.updateUserSession(session);
        manager.mHandleId = null;
    }

    @Override
    public void onFailed(int errorCategory, int errorType, int errorCode, String errorMessage) {
        QLog.d("jdoe", "updateUserSession failed -- " + errorCode);
        manager.kickLoginByServer(errorCode);
        manager.mHandleId = null;
    }
}
