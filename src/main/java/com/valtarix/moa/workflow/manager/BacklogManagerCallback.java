package com.valtarix.moa.workflow.manager;

import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.workflow.data.BacklogData;
import com.valtarix.moa.workflow.data.FileHolders;
import com.valtarix.moa.workflow.request.WorkflowRequestManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Both outcomes clear requestId so fetchIfIdle can start another request. Success replaces the
 * whole backlog. Failure keeps the old one and passes serverErrorCode to kickLoginByServer.
 */
class BacklogManagerCallback implements WorkflowRequestManager.TodoCallback {
    final BacklogManager manager;
    BacklogManagerCallback(BacklogManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(BacklogData data, boolean fromCache, long totalAmount) {
        manager.backlog = data;
        EventBus.getDefault().post(new FileHolders.FileMarker());
        manager.requestId = null;
    }

    @Override
    public void onFailure(int netErrorCode, int httpResponseCode, int serverErrorCode, String
            serverErrorMsg) {
        AccountInfoManager.INSTANCE.kickLoginByServer(serverErrorCode);
        manager.requestId = null;
    }
}
