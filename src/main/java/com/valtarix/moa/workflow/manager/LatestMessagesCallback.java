/*
 * Merges a batch of the latest messages per company into the owner's message box, creating the box
 * and its map when they are absent. Each non-empty incoming box is marked unread and either
 * prepended to the local list for its key or stored as it is when that local list is empty. The
 * total number of fetched messages is added to the owner's unread count, then a FileOption event
 * is posted and a save is scheduled. Null data only creates the empty box; it posts no event and
 * saves nothing.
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

class LatestMessagesCallback implements WorkflowRequestManager.MessageBoxCallback {
    final MessageBoxManager owner;

    LatestMessagesCallback(MessageBoxManager owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(MessageBoxData messageBoxData, boolean fromCache, long totalAmount) {
        if (owner.messageBox == null) {
            owner.messageBox = new MessageBoxData();
        }

        if (owner.messageBox.data == null) {
            owner.messageBox.data = new HashMap<>();
        }

        if (messageBoxData == null || messageBoxData.data == null) {
            // do nothing

        } else {
            int count = 0;

            // merge to local
            for (Map.Entry<String, MessageBox> entry : messageBoxData.data.entrySet()) {
                String key = entry.getKey();
                MessageBox messageBox = entry.getValue();
                if (messageBox == null || messageBox.messages == null || messageBox.messages.size() <= 0) continue;
                for (int i = 0; i < messageBox.messages.size(); i++) {
                    messageBox.messages.get(i).isRead = false;
                }

                count += messageBox.messages.size();

                if (owner.messageBox.data.get(key) == null || owner.messageBox.data.get(key).messages == null || owner.messageBox.data.get(key).messages.size() <= 0) {
                    owner.messageBox.data.put(key, messageBox);
                    owner.messageBox.data.get(key).isEnd = messageBox.isEnd;
                } else {
                    // When the incoming box is not flagged isEnd, the local list is discarded
                    // first. Local [m3, m2] plus incoming [m5, m4] gives [m5, m4] with isEnd
                    // false; with isEnd true it gives [m5, m4, m3, m2].
                    if (! messageBox.isEnd) {
                        owner.messageBox.data.get(key).messages.clear();
                        owner.messageBox.data.get(key).isEnd = false;
                    }
                    owner.messageBox.data.get(key).messages.addAll(0, messageBox.messages);
                }
            }

            if (count > 0) {
                owner.setUnreadCount(owner.getUnreadCount() + count);
            }

            EventBus.getDefault().post(new FileHolders.FileOption());

            owner.scheduleSave();
        }
    }

    @Override
    public void onFailure(int netErrorCode, int httpResponseCode, int serverErrorCode, String serverErrorMsg) {
        // Failure posts no event and leaves both the local box and the unread count untouched.
        AccountInfoManager.INSTANCE.kickLoginByServer(serverErrorCode);
    }
}
