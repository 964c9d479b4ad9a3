/*
 * Runs the owner's saveToFile on the thread of the looper it was built with whenever a message
 * with what 1 arrives; any other message code is ignored.
 */
package com.valtarix.moa.workflow.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageBoxManagerHandler extends Handler {
    final MessageBoxManager owner;

    MessageBoxManagerHandler(MessageBoxManager owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                owner.saveToFile();
                break;
            default:
        }
    }
}
