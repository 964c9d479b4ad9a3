package com.valtarix.moa.contact.ui;

import android.view.View;

import com.valtarix.moa.im.utils.RongIMHelper;

import io.rong.imlib.model.Conversation;

/**
 * Opens a private conversation with the person shown in PersonInfoActivity, using the user id and
 * name from its userInfo at the moment of the tap.
 */
class SendMessageClickListener implements View.OnClickListener {

    final PersonInfoActivity activity;

    SendMessageClickListener(PersonInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        RongIMHelper.openConversation(activity, Conversation.ConversationType.PRIVATE,
                activity.userInfo.mUserId, activity.userInfo.mUserName);
    }
}
