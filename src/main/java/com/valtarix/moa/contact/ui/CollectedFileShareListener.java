/*
 * Sends the activity's collected-file info to one conversation when the share dialog confirms, as
 * a CollectedFileMessage built from JSON. The user's note, if any, follows as a separate text
 * message, then a toast is shown and the activity finishes. The target id and conversation type
 * are fixed at construction, but fileInfo is read from the activity only when onShare runs.
 */
package com.valtarix.moa.contact.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.im.data.CollectedFileMessage;
import com.valtarix.moa.im.utils.RongIMHelper;
import com.valtarix.moa.widget.ShareDialog;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;

class CollectedFileShareListener implements ShareDialog.ShareCallback{
    final SelectContactActivity mActivity;
    final String mTargetId;
    final Conversation.ConversationType mType;
    CollectedFileShareListener(SelectContactActivity activity, String targetId, Conversation.ConversationType type){
        mActivity = activity;
        mTargetId = targetId;
        mType = type;
    }

    @Override
    public void onShare(String message) {
        // The five keys form the payload CollectedFileMessage is built from. A JSONException is
        // only logged, so the message is still sent with the fields put before the failure.
        JSONObject object = new JSONObject();
        try {
            object.put("fileName", mActivity.fileInfo.name);
            object.put("fileUrl", mActivity.fileInfo.url);
            object.put("fileSize", mActivity.fileInfo.fileSize);
            object.put("fileType", mActivity.fileInfo.type);
            object.put("fileMd5", mActivity.fileInfo.md5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CollectedFileMessage msg = new CollectedFileMessage(object.toString().getBytes());
        // The second argument pairs the sender's user name with a bracketed file label, the same
        // pattern the note message below uses with the note text.
        RongIMHelper.sendTextMessage(Message.obtain(mTargetId, mType, msg), AccountInfoManager.INSTANCE.getUserName() + ":[文件]", null);
        // A null or empty note sends nothing extra.
        if (!TextUtils.isEmpty(message)) {
            RongIMHelper.sendTextMessage(Message.obtain(mTargetId, mType, TextMessage.obtain(message)), AccountInfoManager.INSTANCE.getUserName() + ":" + message, null);
        }
        Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
        mActivity.finish();
    }
}
