/*
 * Merges a page of a company's messages, marked unread, into the owner's message box using the
 * same rules as the latest-messages merge, but without touching the unread count. A FileOption
 * event with the company id, end flag and success flag is posted after every success, including
 * one with no data. Failure posts the same event with both flags false.
 */
package com.valtarix.moa.workflow.manager;

import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.workflow.data.FileHolders;
import com.valtarix.moa.workflow.data.MessageBox;
import com.valtarix.moa.workflow.data.MessageBoxData;
import com.valtarix.moa.workflow.request.WorkflowRequestManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

class OlderMessagesCallback implements WorkflowRequestManager.MessageBoxCallback {
    final MessageBoxManager owner;
    final String companyId;

    OlderMessagesCallback(MessageBoxManager owner, String companyId) {
        this.owner = owner;
        this.companyId = companyId;
    }

    @Override
    public void onSuccess(MessageBoxData messageBoxData, boolean fromCache, long totalAmount) {
        if (owner.messageBox == null) {
            owner.messageBox = new MessageBoxData();
        }

        if (owner.messageBox.data == null) {
            owner.messageBox.data = new HashMap<>();
        }

        // Defaults to true, so a response with no usable box reports the end; otherwise the last
        // non-empty box visited decides it.
        boolean isEnd = true;

        if (messageBoxData == null || messageBoxData.data == null) {
            // do nothing

        } else {
            // merge to local
            for (Map.Entry<String, MessageBox> entry : messageBoxData.data.entrySet()) {
                String key = entry.getKey();
                MessageBox messageBox = entry.getValue();
                if (messageBox == null || messageBox.messages == null || messageBox.messages.size() <= 0) continue;
                for (int i = 0; i < messageBox.messages.size(); i++) {
                    messageBox.messages.get(i).isRead = false;
                }
                isEnd = messageBox.isEnd; // use the last isEnd flag
                if (owner.messageBox.data.get(key) == null || owner.messageBox.data.get(key).messages == null || owner.messageBox.data.get(key).messages.size() <= 0) {
                    owner.messageBox.data.put(key, messageBox);
                    owner.messageBox.data.get(key).isEnd = messageBox.isEnd;
                } else {
                    // An incoming box not flagged isEnd replaces the local list instead of
                    // extending it, and new items are always placed first. For example, local [m3,
                    // m2] and incoming [m5, m4] with isEnd false leave [m5, m4]; with isEnd true
                    // they give [m5, m4, m3, m2].
                    if (! messageBox.isEnd) {
                        owner.messageBox.data.get(key).messages.clear();
                        owner.messageBox.data.get(key).isEnd = false;
                    }
                    owner.messageBox.data.get(key).messages.addAll(0, messageBox.messages);
                }
            }

            owner.scheduleSave();
        }

        EventBus.getDefault().post(new FileHolders.FileOption(companyId, isEnd, true));
    }

    @Override
    public void onFailure(int netErrorCode, int httpResponseCode, int serverErrorCode, String serverErrorMsg) {
        AccountInfoManager.INSTANCE.kickLoginByServer(serverErrorCode);
        EventBus.getDefault().post(new FileHolders.FileOption(companyId, false, false));
    }
}
