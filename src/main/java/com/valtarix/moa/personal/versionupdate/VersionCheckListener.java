/*
 * Receives the result of the server version request that VersionChecker starts. On success it
 * stores the data on the checker, passes it to UpdateManager.handleVersionData and then notifies
 * the checker's callback. On failure it passes the kick type to the account manager before
 * reporting the codes. A null callback is skipped in both cases.
 */
package com.valtarix.moa.personal.versionupdate;

import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.personal.request.RequestManager;
import com.valtarix.moa.personal.data.VersionCheckData;

class VersionCheckListener implements RequestManager.VersionCheckCallback {
    final VersionChecker owner;

    VersionCheckListener(VersionChecker checker) {
        owner = checker;
    }

    @Override
    public void onSuccess(VersionCheckData result) {
        // 成功
        owner.versionData = result;
        UpdateManager.getInstance().handleVersionData(
                owner.versionData);

        if (owner.callback != null) {
            owner.callback.onSuccess();
        }
    }

    @Override
    public void onFailed(int errorCode, int subErrorCode,
                         int kicktype, String errMsg) {
        AccountInfoManager.INSTANCE.kickLoginByServer(kicktype);

        if (owner.callback != null) {
            // The sub-error code goes first, matching the parameter order of
            // VersionCheckCallback.onFailure.
            owner.callback.onFailure(subErrorCode, errorCode);
        }
    }

}
