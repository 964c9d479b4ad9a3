/*
 * Keeps one process-wide copy of the backlog data. The singleton first loads a serialized
 * BacklogData from a per-user file, then refreshes it from the server through
 * WorkflowRequestManager, with BacklogManagerCallback storing the result and posting a FileMarker
 * event. The requestId field marks a fetch in flight, and the callback resets it, which lets
 * fetchIfIdle start another. clear drops both the data and the instance, so the next getInstance
 * reloads from the current user's file.
 */
package com.valtarix.moa.workflow.manager;

import android.text.TextUtils;

import com.valtarix.android.foundation.utility.OBFileSysUtil;
import com.valtarix.android.foundation.utility.OBPathUtil;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.data.ContactInfoData;
import com.valtarix.moa.contact.ui.ContactInfoCache;
import com.valtarix.moa.workflow.data.BacklogData;
import com.valtarix.moa.workflow.data.FileHolders;
import com.valtarix.moa.workflow.request.WorkflowRequestManager;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class BacklogManager {

    BacklogData backlog;

    Integer requestId;

    private static BacklogManager instance = null;

    public static synchronized BacklogManager getInstance() {
        if (instance == null) {
            instance = new BacklogManager();
        }
        return instance;
    }

    private BacklogManager() {
        if (backlog == null) {
            String fileFullPath =
                    OBPathUtil.getFullPath(AccountInfoManager.INSTANCE.getUserID() + File.separator + "backLogData.d",
                            OBPathUtil.PATH_TO_ROOT);
            // Any failure to read or cast the file leaves backlog null, and in that case no
            // FileMarker event is posted.
            try {
                backlog = (BacklogData) OBFileSysUtil.readObjectFromFile(fileFullPath);
                EventBus.getDefault().post(new FileHolders.FileMarker());
            } catch (Exception e) {
                backlog = null;
            }
        }
    }

    public BacklogData getBacklog() {
        return backlog;
    }

    public void cancelAndRefetch() {
        if (requestId != null) {
            WorkflowRequestManager.getInstance().cancel(requestId);
            requestId = null;
        }
        fetchFromServer();
    }

    public void fetchIfIdle() {
        if (requestId == null) {
            fetchFromServer();
        }
    }

    public void clear() {
        backlog = null;
        instance = null;
    }

    private void fetchFromServer() {
        StringBuilder cids = new StringBuilder();

        ContactInfoData contactInfoData = ContactInfoCache.getInstance().getContactInfo();
        if (contactInfoData != null && contactInfoData.mCompanies != null) {
            for (int i = 0; i < contactInfoData.mCompanies.size(); i++) {
                final String cid = contactInfoData.mCompanies.get(i).mCompanyId;
                if (!TextUtils.isEmpty(cid)) {
                    cids.append(cid).append(",");
                }
            }
        }

        // Drops the trailing comma: companies with ids a, empty and b give "a,b". When there is no
        // usable company id, the request gets an empty string.
        if (cids.length() > 0) {
            cids.deleteCharAt(cids.length() - 1);
        }

        requestId = WorkflowRequestManager.getInstance().requestTodo(cids.toString(), new
                BacklogManagerCallback(this));
    }
}
