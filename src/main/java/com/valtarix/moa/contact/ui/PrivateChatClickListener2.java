/*
 * Click handler for a person row's private-chat button. It opens a private conversation with the
 * person at the stored position in the adapter's current department, passing that person's uid and
 * name.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

import com.valtarix.moa.im.utils.RongIMHelper;

import io.rong.imlib.model.Conversation;

/**
 * 点击私聊按钮
 */
class PrivateChatClickListener2 implements View.OnClickListener {

    final OrganizationListActivity.DepartmentAdapter holder;
    final int position;

    PrivateChatClickListener2(OrganizationListActivity.DepartmentAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The position is fixed when the listener is built, so it indexes the department that was
        // current when the row was bound.
        RongIMHelper.openConversation(holder.context, Conversation.ConversationType.PRIVATE,
                holder.currentDepartment.mPersons.get(position).mUid,
                holder.currentDepartment.mPersons.get(position).mName);
    }
}
