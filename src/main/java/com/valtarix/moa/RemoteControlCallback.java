package com.valtarix.moa;

import android.text.TextUtils;

import com.valtarix.android.foundation.framework.OBActivityHelper;
import com.valtarix.moa.contact.collection.CollectedRequestManager;
import com.valtarix.moa.contact.data.ContactInfoData;
import com.valtarix.moa.contact.ui.ContactInfoCache;
import com.valtarix.moa.remotecontrol.RemoteControlManager;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlData;
import com.valtarix.moa.remotecontrol.sync.RemoteCtrlManager;

/**
 * The two steps of the first data pull: the remote-control data goes to RemoteControlManager, then
 * the organisation of its companies is fetched and published in ContactInfoCache before the main
 * screen opens. A failure in either step goes to MOAInitActivity.handleInitFailure.
 */
class RemoteControlCallback implements RemoteCtrlManager.RemoteCtrlCallback, CollectedRequestManager.OrganizationListener {
    final MOAInitActivity activity;

    RemoteControlCallback(MOAInitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(RemoteCtrlData data, boolean isFromLocalCache, long updateTime) {
        RemoteControlManager.getInstance().setRemoteCtrlData(data);
        StringBuilder ids = new StringBuilder();
        for (RemoteCtrlData.CompanyVersion version : data.mCompanyVersions) {
            if (version != null && !TextUtils.isEmpty(version.mCompanyId)) {
                ids.append(ids.length() > 0 ? "," : "").append(version.mCompanyId);
            }
        }
        activity.contactListenerId = CollectedRequestManager.getInstance().getOrganization(ids.toString(), this);
    }

    @Override
    public void onSuccess(ContactInfoData contactInfo, boolean isCache, long timeStamp) {
        activity.contactListenerId = null;
        ContactInfoCache.getInstance().saveContactInfo(contactInfo);
        ContactInfoCache.getInstance().refreshContactInfo();
        OBActivityHelper.showActivity(activity, MainActivity.class, null);
        activity.finish();
    }

    @Override
    public void onFailed(int connectionCode, int requestCode, int userErrorCode, String userErrorMessage) {
        activity.contactListenerId = null;
        activity.handleInitFailure(connectionCode, requestCode, userErrorCode, userErrorMessage);
    }
}
