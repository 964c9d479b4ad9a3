/*
 * Sends the activity's workflow info to one conversation when the share dialog confirms, as a
 * ShareWorkflowMessage built from JSON. The note, if any, follows as a text message, then a toast
 * is shown and the activity finishes. The target and conversation type are fixed at construction,
 * while workflowInfo is read when onShare runs.
 */
package com.valtarix.moa.contact.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.im.data.ShareWorkflowMessage;
import com.valtarix.moa.im.utils.RongIMHelper;
import com.valtarix.moa.widget.ShareDialog;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;

class WorkflowShareListener implements ShareDialog.ShareCallback{
    final SelectContactActivity mActivity;
    final String mTargetId;
    final Conversation.ConversationType mType;
    WorkflowShareListener(SelectContactActivity activity, String targetId, Conversation.ConversationType type){
        mActivity = activity;
        mTargetId = targetId;
        mType = type;
    }

    @Override
    public void onShare(String message) {
        // The four wf keys form the JSON payload; a JSONException is only logged, and the message
        // is still sent with the fields put before it.
        JSONObject object = new JSONObject();
        try {
            object.put("wfName", mActivity.workflowInfo.processName);
            object.put("wfDesc", mActivity.workflowInfo.summary);
            object.put("wfUrl", mActivity.workflowInfo.url);
            object.put("wfImgurl", mActivity.workflowInfo.processImgurl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ShareWorkflowMessage msg = new ShareWorkflowMessage(object.toString().getBytes());
        // The second argument pairs the user name with a bracketed workflow label, the same
        // pattern the note message below uses with the note text.
        RongIMHelper.sendTextMessage(Message.obtain(mTargetId, mType, msg), AccountInfoManager.INSTANCE.getUserName() + ":[流程]", null);
        if (!TextUtils.isEmpty(message)) {
            RongIMHelper.sendTextMessage(Message.obtain(mTargetId, mType, TextMessage.obtain(message)), AccountInfoManager.INSTANCE.getUserName() + ":" + message, null);
        }
        Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
        mActivity.finish();
    }
}
