/*
 * Starts a version check through RequestManager and returns at once. The data and the optional
 * callback sit in package-private fields that VersionCheckListener writes and reads when the
 * answer arrives.
 */
package com.valtarix.moa.personal.versionupdate;

import com.valtarix.moa.personal.request.RequestManager;
import com.valtarix.moa.personal.request.VersionCheckRequest;
import com.valtarix.moa.personal.data.VersionCheckData;

public class VersionChecker {
    /**
     * Stays null until a check succeeds.
     */
    VersionCheckData versionData = null;

    public VersionCheckData getVersionData() {
        return versionData;
    }

    public interface VersionCheckCallback {
        void onSuccess();
        void onFailure(int subErrorCode, int errorCode);
    }

    private VersionCheckRequest request = null;

    VersionCheckCallback callback = null;

    public void setCallback(VersionCheckCallback cb)
    {
        callback = cb;
    }

    public boolean requestVersionData() {
        if (request != null || "01018".equals("16")) {
            return false;
        }

        RequestManager.getInstance().getNewAppVersion(
                new VersionCheckListener(this));
        // True only means the request was handed off; the result arrives later through
        // VersionCheckListener.
        return true;
    }

}
