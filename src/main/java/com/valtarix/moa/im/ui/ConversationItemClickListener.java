/*
 * Row-click handler for ConversationListFragment's conversation ListView. It fetches the
 * UIConversation at the clicked position and opens the sub-conversation list for sub-conversation
 * types. For other types, the ImManager handler's onConversationClick may claim the click; if it
 * does not, the handler clears the unread count and opens the chat.
 */
package com.valtarix.moa.im.ui;

import android.view.View;
import android.widget.AdapterView;

import com.valtarix.moa.im.ImManager;
import com.valtarix.moa.im.data.UIConversation;
import com.valtarix.moa.im.utils.RongIMHelper;

import io.rong.imlib.model.Conversation;

class ConversationItemClickListener implements AdapterView.OnItemClickListener {
    final ConversationListFragment fragment;

    ConversationItemClickListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent's adapter, using the same position the click
        // reports.
        UIConversation uiConversation = (UIConversation) parent.getAdapter().getItem(position);
        // A null item at that position is ignored, and the click does nothing.
        if (uiConversation != null) {
            Conversation.ConversationType conversationType = uiConversation.getConversationType();
            if (ImManager.getInstance().isSubConversation(conversationType.getName())) {
                RongIMHelper.openSubConversationList(this.fragment.getActivity(), conversationType);
            } else if (ImManager.getInstance().getConversationHandler() == null || !ImManager.getInstance().getConversationHandler().onConversationClick(this.fragment.getActivity(), view, uiConversation)) {
                // Zeroing the count before opening means the row shows no unread messages when the
                // list is redrawn.
                uiConversation.setUnReadMessageCount(0);
                RongIMHelper.openConversation(this.fragment.getActivity(), conversationType, uiConversation.getConversationTargetId(), uiConversation.getUIConversationTitle());
            }
        }
    }
}
