/*
 * Carries out the long-press menu choice for one conversation row, and is also the store's
 * callback for that choice. Pinning and removing go through RongIM with this object as the
 * callback, so the fragment reloads its list only after the store reports success. A failure shows
 * a toast and leaves the list as it was. Clearing a whole type passes no callback, so that branch
 * reloads the list itself.
 */
package com.valtarix.moa.im.ui;

import android.widget.Toast;

import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.im.RongIM;
import com.valtarix.moa.im.data.UIConversation;
import com.valtarix.moa.widget.ActionSheetDialog;

import io.rong.imlib.RongIMClient;

/**
 * The long-press menu of a conversation row: pin or unpin it, remove it, or (for a row that
 * gathers a type) remove all conversations of the type. The list is read again once the store has
 * done it.
 */
class ConversationMenuListener extends RongIMClient.ResultCallback<Boolean> implements ActionSheetDialog.OnItemClickListener {
    /**
     * These values are the item positions the action sheet reports as which, so they must follow
     * the order in which the menu items are added.
     */
    static final int TOP = 0;
    static final int REMOVE = 1;
    static final int REMOVE_ALL = 2;
    final ConversationListFragment fragment;
    final UIConversation conversation;

    ConversationMenuListener(ConversationListFragment fragment, UIConversation conversation) {
        this.fragment = fragment;
        this.conversation = conversation;
    }

    @Override
    public void onItemClick(int which) {
        if (which == TOP) {
            // The new pinned state is the opposite of the row's current one, so the same menu item
            // both pins and unpins.
            RongIM.getInstance().setConversationToTop(conversation.getConversationType(), conversation.getConversationTargetId(), !conversation.isTop(), this);
        } else if (which == REMOVE) {
            RongIM.getInstance().removeConversation(conversation.getConversationType(), conversation.getConversationTargetId(), this);
        } else if (which == REMOVE_ALL) {
            RongIM.getInstance().clearConversations(conversation.getConversationType());
            // No callback is passed for clearing, so the reload happens right after the call
            // rather than in onSuccess.
            fragment.loadConversations();
        }
    }

    @Override
    public void onSuccess(Boolean done) {
        // The list reloads on every success, whatever the Boolean says.
        fragment.loadConversations();
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        Toast.makeText(AppConfig.appContext, R.string.rc_conversation_List_operation_failure, Toast.LENGTH_SHORT).show();
    }
}
