/*
 * Row long-press handler for the conversation ListView. It fetches the row's UIConversation and
 * lets the ImManager handler's onConversationLongClick claim the event. Otherwise it shows
 * ConversationListFragment's conversation menu or its sub-conversation menu, depending on the
 * type.
 */
package com.valtarix.moa.im.ui;

import android.view.View;
import android.widget.AdapterView;

import com.valtarix.moa.im.ImManager;
import com.valtarix.moa.im.data.UIConversation;

class ConversationItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ConversationListFragment fragment;

    ConversationItemLongClickListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        UIConversation uiConversation = (UIConversation) parent.getAdapter().getItem(position);
        // Even a null item returns true, so the long press is consumed and the platform fires no
        // item click after it.
        if (uiConversation == null) {
            return true;
        }
        // ImManager.isSubConversation takes the type's name string, not the enum.
        String conversationType = uiConversation.getConversationType().getName();
        if (ImManager.getInstance().getConversationHandler() == null || !ImManager.getInstance().getConversationHandler().onConversationLongClick(this.fragment.getActivity(), view, uiConversation)) {
            if (!ImManager.getInstance().isSubConversation(conversationType)) {
                ConversationListFragment.showMenuForConversation(this.fragment, uiConversation);
            } else {
                ConversationListFragment.showMenuForSubConversation(this.fragment, uiConversation);
            }
        }
        return true;
    }
}
