/*
 * Click handler for a search result that opens a private RongIM conversation with the person at
 * the stored position, reading uid and name from the activity's current result list at click time.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

import com.valtarix.moa.im.utils.RongIMHelper;

import io.rong.imlib.model.Conversation;

class SearchPrivateChatClickListener implements View.OnClickListener
{
    final ContactSearchActivity.SearchResultAdapter adapter;
    final int position;

    SearchPrivateChatClickListener(ContactSearchActivity.SearchResultAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        RongIMHelper.openConversation(adapter.activity, Conversation.ConversationType.PRIVATE, adapter.activity.persons.get(position).mUid, adapter.activity.persons.get(position).mName);
    }
}
