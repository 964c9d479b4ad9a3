/*
 * Handles taps and long presses on conversation rows for ConversationListFragment, through the
 * adapter's own item-listener interface. A tap on a sub-conversation type opens that type's
 * sub-list. Other rows first go to the optional ImManager conversation handler's portrait-click
 * hook, and the chat opens only if no handler is set or the hook returns false. A long press gives
 * the handler's portrait-long-click hook the first chance, then shows one of the fragment's two
 * menus, chosen by whether the type is a sub-conversation.
 */
package com.valtarix.moa.im.ui;

import android.view.View;

import com.valtarix.moa.im.ImManager;
import com.valtarix.moa.im.data.UIConversation;
import com.valtarix.moa.im.ui.adapter.ConversationListAdapter;
import com.valtarix.moa.im.utils.RongIMHelper;

import io.rong.imlib.model.Conversation;

class ConversationItemActionListener implements ConversationListAdapter.ConversationItemListener {
    final ConversationListFragment fragment;

    ConversationItemActionListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View v, UIConversation u) {
        Conversation.ConversationType conversationType = u.getConversationType();
        if (ImManager.getInstance().isSubConversation(conversationType.getName())) {
            RongIMHelper.openSubConversationList(this.fragment.getActivity(), conversationType);
        } else if (ImManager.getInstance().getConversationHandler() == null || !ImManager.getInstance().getConversationHandler().onConversationPortraitClick(this.fragment.getActivity(), conversationType, u.getConversationTargetId())) {
            // The unread count is set to 0 on the row object before the chat opens, so the row
            // reads 0 when the list is next drawn.
            u.setUnReadMessageCount(0);
            RongIMHelper.openConversation(this.fragment.getActivity(), conversationType, u.getConversationTargetId(), u.getUIConversationTitle());
        }
    }

    @Override
    public boolean onItemLongClick(View v, UIConversation u) {
        Conversation.ConversationType conversationType = u.getConversationType();
        if (ImManager.getInstance().getConversationHandler() == null || !ImManager.getInstance().getConversationHandler().onConversationPortraitLongClick(this.fragment.getActivity(), conversationType, u.getConversationTargetId())) {
            if (!ImManager.getInstance().isSubConversation(conversationType.getName())) {
                ConversationListFragment.showMenuForConversation(this.fragment, u);
            } else {
                ConversationListFragment.showMenuForSubConversation(this.fragment, u);
            }
        }
        // Returns true on every path, including when the handler took the event, so the long press
        // is always reported as handled.
        return true;
    }
}
