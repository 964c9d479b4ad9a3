/*
 * Main-thread handler for CustomBrowserActivity whose only visible effect is a short toast for
 * each upload error message it receives.
 */
package com.valtarix.moa.webview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * The browser's main-thread handler: runs the bridge's posted replies and shows the error that an
 * image upload reports (msg.obj is the text). Upload progress (what 10008) is not shown.
 */
class BrowserHandler extends Handler {
    final CustomBrowserActivity activity;

    BrowserHandler(CustomBrowserActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other what, or an error whose obj is not a String, are dropped without
        // effect.
        if (msg.what == CustomBrowserActivity.MESSAGE_UPLOAD_IMAGE_ERROR && msg.obj instanceof String) {
            Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
        }
    }
}
