/*
 * Receives the framework's broadcast actions and forwards each one to a single delegate. The
 * finish action also depends on a notify flag, and the push and pop actions pass two names read
 * from the intent extras. Any other action is ignored.
 */
package com.valtarix.android.foundation.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OBFoundationBroadcastReceiver extends BroadcastReceiver {
    /**
     * Action that the base activity registers for under PERMISSION. Receiving it leads the
     * delegate to finish itself.
     */
    public static final String ACTION_FINISH_ACTIVITY = "com.tencent.foundation.framework.OBFoundationBroadcastReceiver.FINISH_ACTIVITY";
    /** App进入前台的通知Action */
    public static final String ACTION_GOING_FRONT = "com.tencent.foundation.framework.OBFoundationBroadcastReceiver.GOING_FRONT";
    /** App进入后台的通知Action */
    public static final String ACTION_GOING_BACK = "com.tencent.foundation.framework.OBFoundationBroadcastReceiver.GOING_BACK";

    /**
     * Push and pop intents carry the page name under the extra "pn" and the activity name under
     * "an". Either may be null if the sender left it out.
     */
    public static final String ACTION_PUSH_ACTIVITY = "com.tencent.foundation.framework.OBFoundationBroadcastReceiver.FUSH_ACTIVITY";
    public static final String ACTION_POP_ACTIVITY = "com.tencent.foundation.framework.OBFoundationBroadcastReceiver.POP_ACTIVITY";

    /**
     * 发送广播的权限
     */
    public static final String PERMISSION = "com.tencent.portfolio.permission.BROADCAST_RECEIVER";
    /**
     * One delegate per receiver. While it is null, every action is dropped.
     */
    private IFoundationBroadCast mDelegate;
    /**
     * Defaults to true and only affects the finish action.
     */
    private boolean mNotifyOn = true;

    public void setBroadCastFinishDelegate(IFoundationBroadCast delegate) {
        mDelegate = delegate;
    }

    public void setNotifyOn(boolean on) {
        mNotifyOn = on;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION_FINISH_ACTIVITY)) {
            // The pre hook always runs before the finish hook, so a delegate can prepare before it
            // closes.
            if (mDelegate != null && mNotifyOn == true) {
                mDelegate.onPreBroadcastFinishMe();
                mDelegate.onDoBroadcastFinishMe();
            }
        } else if (intent.getAction().equals(ACTION_PUSH_ACTIVITY)) {
            if (mDelegate != null) {
                String PageName = intent.getStringExtra("pn");
                String ActivityName = intent.getStringExtra("an");

                // The extras are passed on unchecked, so null names reach the delegate as null.
                mDelegate.onPushActivity(PageName, ActivityName);
            }
        } else if (intent.getAction().equals(ACTION_POP_ACTIVITY)) {
            if (mDelegate != null) {
                String PageName = intent.getStringExtra("pn");
                String ActivityName = intent.getStringExtra("an");
                mDelegate.onPopActivity(PageName, ActivityName);
            }
        } else if (intent.getAction().equals(ACTION_GOING_FRONT)) {
            // Like every branch except finish, this ignores mNotifyOn.
            if (mDelegate != null) {
                mDelegate.onActivityGoingFront();
            }
        } else if (intent.getAction().equals(ACTION_GOING_BACK)) {
            if (mDelegate != null) {
                mDelegate.onActivityGoingBack();
            }
        }
    }
}
