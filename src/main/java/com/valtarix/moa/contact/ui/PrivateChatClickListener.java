/*
 * Click handler that opens a private RongIM conversation with the collected person at the stored
 * position, passing that person's uid and name.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

import com.valtarix.moa.im.utils.RongIMHelper;

import io.rong.imlib.model.Conversation;

class PrivateChatClickListener implements View.OnClickListener
{
    final CollectedPersonsActivity.PersonAdapter adapter;
    final int position;

    PrivateChatClickListener(CollectedPersonsActivity.PersonAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view)
    {
        RongIMHelper.openConversation(adapter.activity, Conversation.ConversationType.PRIVATE,
                adapter.activity.persons.get(position).mUid, adapter.activity.persons.get(position).mName);
    }
}
