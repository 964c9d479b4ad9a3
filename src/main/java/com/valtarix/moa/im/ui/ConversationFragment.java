/*
 * Reads the conversation type and target from the fragment's uri and hosts the input and list
 * child fragments, which get the same uri. While resumed it registers the conversation in
 * ImManager's set of open conversations and clears its unread status, and it routes back presses
 * to the input fragment.
 */
package com.valtarix.moa.im.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtarix.moa.R;
import com.valtarix.moa.im.ImManager;
import com.valtarix.moa.im.RongIM;
import com.valtarix.moa.im.data.ConversationInfo;

import io.rong.imlib.model.Conversation;

import java.util.Locale;

/**
 * The chat screen of one conversation (uri rong://pkg/conversation/<type>?targetId=...): the
 * message list above the input bar (layout rc_fr_conversation). While it is shown the conversation
 * counts as open: its unread messages are cleared and no notification is shown for it.
 */
public class ConversationFragment extends FragmentRequestActivity {
    private MessageInputFragment inputFragment;
    private ConversationInfo openConversation;

    public void setConversationUri(Uri uri) {
        setFragmentUri(uri);
    }

    Conversation.ConversationType getConversationType() {
        // The last path segment names the type, upper-cased with Locale.ROOT so private becomes
        // PRIVATE whatever the device locale; an unknown name makes valueOf throw.
        return Conversation.ConversationType.valueOf(getFragmentUri().getLastPathSegment().toUpperCase(Locale.ROOT));
    }

    String getTargetId() {
        // Null when the uri has no targetId parameter.
        return getFragmentUri().getQueryParameter("targetId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rc_fr_conversation, container, false);
    }

    /**
     * The input fragment is added first: FragmentRequestActivity finds a requesting child by its
     * place among the children, and plugins of the input start activities for results.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only on a first creation: after recreation the fragment manager restores the children
        // itself, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            inputFragment = new MessageInputFragment();
            inputFragment.setFragmentUri(getFragmentUri());
            MessageListFragment listFragment = new MessageListFragment();
            listFragment.setFragmentUri(getFragmentUri());
            getChildFragmentManager().beginTransaction().add(R.id.rc_frame, inputFragment).add(R.id.rc_content, listFragment).commit();
        } else {
            // The restored input fragment is found again by its container, so onBackPressed keeps
            // working after recreation.
            inputFragment = (MessageInputFragment) getChildFragmentManager().findFragmentById(R.id.rc_frame);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The new ConversationInfo is kept in a field so onPause removes the very object added
        // here.
        openConversation = ConversationInfo.obtain(getConversationType(), getTargetId());
        ImManager.getInstance().getConversationInfos().add(openConversation);
        // Cleared each time the chat comes to the front, so messages that arrived while it was
        // paused stop counting as unread.
        RongIM.getInstance().clearMessagesUnreadStatus(getConversationType(), getTargetId(), null);
    }

    @Override
    public void onPause() {
        // Removed on pause, so notifications for this chat come back as soon as it leaves the
        // screen.
        ImManager.getInstance().getConversationInfos().remove(openConversation);
        super.onPause();
    }

    /**
     * True when the back press was used here (to close the emoji or plugin panel).
     */
    public boolean onBackPressed() {
        return inputFragment != null && inputFragment.onBackPressed();
    }
}
