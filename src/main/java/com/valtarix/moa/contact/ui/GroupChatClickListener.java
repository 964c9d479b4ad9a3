/*
 * Click handler for a row of the collected-group list: it opens a group conversation through
 * RongIMHelper using the group id and name at the stored position, then sets the activity result
 * code to 1.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

import com.valtarix.moa.im.utils.RongIMHelper;

import io.rong.imlib.model.Conversation;

class GroupChatClickListener implements View.OnClickListener
{
    final CollectedGroupActivity.GroupAdapter adapter;
    final int position;

    GroupChatClickListener(CollectedGroupActivity.GroupAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view)
    {
        RongIMHelper.openConversation(adapter.activity, Conversation.ConversationType.GROUP,
                adapter.activity.groups.get(position).mGroupId,
                adapter.activity.groups.get(position).mGroupName);
        adapter.activity.setResult(1);
    }
}
