/*
 * Opens a private RongIM conversation with the person in a contact row, passing the person's uid
 * and name.
 */
package com.valtarix.moa.contact;

import android.view.View;

import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.contact.data.ValueHolder;
import com.valtarix.moa.im.utils.RongIMHelper;

import io.rong.imlib.model.Conversation;

class PrivateChatClickListener implements View.OnClickListener {
    final ContactFragment.ContactAdapter adapter;
    final ValueHolder item;

    PrivateChatClickListener(ContactFragment.ContactAdapter adapter, ValueHolder item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // item.value must be a Person. The adapter attaches this listener only to person rows
        // other than the signed-in user's.
        RongIMHelper.openConversation(
                adapter.fragment.getActivity(),
                Conversation.ConversationType.PRIVATE,
                ((Person) item.value).mUid,
                ((Person) item.value).mName);
    }
}
