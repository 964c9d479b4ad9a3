/*
 * Runs when the user confirms member removal. It cancels any pending request, joins the selected
 * persons' uids with commas, and sends the quit request for fromGroupId with DeleteGroupCallback
 * as its callback.
 */
package com.valtarix.moa.contact.ui;

import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.im.group.GroupRequestManager;
import com.valtarix.moa.widget.CustomPromptDialog;

class DeleteGroupConfirmListener implements CustomPromptDialog.ButtonCallback {
    final BottomActionListener listener;

    DeleteGroupConfirmListener(BottomActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick() {
        listener.activity.showProgressDialog(0);
        // Cancels the request tracked by pendingId before a new one starts.
        if (listener.activity.pendingId != null) {
            GroupRequestManager.getInstance().cancelRequest(listener.activity.pendingId.intValue());
            listener.activity.pendingId = null;
        }
        // The ids are joined as "a,b". If no persons are selected, an empty string is sent.
        StringBuilder selectedId = new StringBuilder();
        if (listener.activity.selectedPersons != null && listener.activity.selectedPersons.size() > 0) {
            for (Person person : listener.activity.selectedPersons) {
                selectedId.append(person.mUid + ",");
            }
        }
        if (selectedId.length() > 0) {
            selectedId.delete(selectedId.length() - 1, selectedId.length());
        }
        listener.activity.showProgressDialog(0);

        GroupRequestManager.getInstance().quitGroup(listener.activity.fromGroupId, selectedId.toString(), new DeleteGroupCallback(this));
    }
}
