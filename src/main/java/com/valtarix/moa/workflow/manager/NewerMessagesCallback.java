/*
 * Appends a page of a company's messages, marked read, to the owner's local lists. It then posts a
 * FileOption event carrying the company id, the end flag and whether the request succeeded.
 * Incoming boxes are appended only where a non-empty local list already exists for that key; other
 * keys are dropped. Failure posts the same event with both flags false.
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

class NewerMessagesCallback implements WorkflowRequestManager.MessageBoxCallback {
    final MessageBoxManager owner;
    final String companyId;

    NewerMessagesCallback(MessageBoxManager owner, String companyId) {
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

        // Stays true when no non-empty box arrives. Otherwise it holds the flag of the last
        // non-empty box visited in map iteration order, and that value goes into the matching
        // local box and into the posted event.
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
                    messageBox.messages.get(i).isRead = true;
                }
                isEnd = messageBox.isEnd;
                if (owner.messageBox.data.get(key) == null || owner.messageBox.data.get(key).messages == null || owner.messageBox.data.get(key).messages.size() <= 0) {
                    // do nothing

                } else {
                    owner.messageBox.data.get(key).messages.addAll(messageBox.messages);
                    owner.messageBox.data.get(key).isEnd = isEnd;
                }
            }

            // A save is scheduled whenever data arrived, even if nothing was appended; the unread
            // count is never changed here.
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
