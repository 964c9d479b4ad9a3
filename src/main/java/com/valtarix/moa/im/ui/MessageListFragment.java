/*
 * Shows and updates one chat's messages. onCreateView asks the store for the newest PAGE_SIZE
 * messages, which HistoryCallback hands to showLatest. Reaching the top of the list while it is
 * idle calls loadMoreHistory for a remote page before the oldest row, and that page comes back
 * through handleMessage as message 6. loadingHistory allows only one history request at a time and
 * is cleared on every answer. While the view exists, the fragment listens on the EventBus for
 * sent, received, failed, recalled, deleted, cleared and read messages of this chat, and updates
 * the adapter in place.
 */
package com.valtarix.moa.im.ui;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarix.moa.R;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.im.RongIM;
import com.valtarix.moa.im.data.ImMessageEvents;
import com.valtarix.moa.im.data.UIMessage;
import com.valtarix.moa.im.ui.adapter.MessageListAdapter;

import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The messages of a chat (layout rc_fr_messagelist): the latest ones from the store first, older
 * pages from the message history when the list is pulled to its top (RemoteHistoryCallback), and
 * messages sent or received while it is shown. New messages that arrive while the user reads
 * higher up are counted on the scroll-down button.
 */
public class MessageListFragment extends BaseActivity2 implements AbsListView.OnScrollListener, View.OnTouchListener, View.OnClickListener {
    /**
     * Used only for the opening load; older pages ask for 10 messages.
     */
    static final int PAGE_SIZE = 20;
    ListView listView;
    View headerView;
    MessageListAdapter adapter;
    /**
     * Together with loadingHistory, this gates loadMoreHistory; both must allow it before a page
     * is requested.
     */
    boolean hasMoreHistory = true;
    boolean loadingHistory;
    /**
     * Counts messages received while the user was away from the bottom; it goes back to 0 when the
     * scroll-down button is tapped.
     */
    int unreadCount;
    TextView unreadCountView;
    View scrollDownView;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private GestureDetector gestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type and target are read in onCreate so they are set before onCreateView uses them,
        // and a type not named in the uri makes valueOf throw.
        conversationType = Conversation.ConversationType.valueOf(getFragmentUri().getLastPathSegment().toUpperCase(Locale.ROOT));
        targetId = getFragmentUri().getQueryParameter("targetId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_messagelist, container, false);
        listView = (ListView) view.findViewById(R.id.rc_list);
        // The progress row is created once and added as a list header only while an older page is
        // loading.
        headerView = inflater.inflate(R.layout.rc_item_progress, listView, false);
        unreadCountView = (TextView) view.findViewById(R.id.rc_new_message_number);
        scrollDownView = view.findViewById(R.id.rc_new_message_count);
        adapter = new MessageListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        // Touches on the list are passed to this detector through onTouch.
        gestureDetector = new GestureDetector(getActivity(), new MessageListScrollListener(this));
        listView.setOnTouchListener(this);
        scrollDownView.setOnClickListener(this);
        scrollDownView.setVisibility(View.GONE);
        unreadCountView.setVisibility(View.GONE);
        // Set before the request, so a scroll to the top before the first answer does not start a
        // second load.
        loadingHistory = true;
        // -1 is given as the starting message id, and the answer is shown by showLatest as the
        // newest messages.
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, -1, PAGE_SIZE, new HistoryCallback(this));
        // Registered with the view and unregistered in onDestroyView, so no event reaches the
        // adapter after the view is gone.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    static List<UIMessage> toUIMessages(List<Message> list) {
        List<UIMessage> result = new ArrayList<>();
        // A null list gives an empty result rather than an error.
        if (list != null) {
            for (Message message : list) {
                result.add(UIMessage.obtain(message));
            }
        }
        return result;
    }

    /** The latest messages from the store; the list opens at its end. */
    void showLatest(List<Message> list) {
        loadingHistory = false;
        adapter.addHistory(toUIMessages(list));
        listView.setSelection(adapter.getCount() - 1);
    }

    /**
     * The next older page, asked for messages sent before the oldest one shown.
     */
    void loadMoreHistory() {
        if (!hasMoreHistory || loadingHistory) {
            return;
        }
        loadingHistory = true;
        listView.addHeaderView(headerView);
        // Older messages are asked for before the first row's sent time, or before 0 when the list
        // is empty.
        long before = adapter.getCount() > 0 ? ((UIMessage) adapter.getItem(0)).getSentTime() : 0;
        RongIMClient.getInstance().getRemoteHistoryMessages(conversationType, targetId, before, 10, new HistoryCallback(this, new RemoteHistoryCallback(this)));
    }

    /** Message 6 (RemoteHistoryCallback): the older page, kept in view above the shown rows. */
    @Override
    public boolean handleMessage(android.os.Message msg) {
        if (msg.what != 6) {
            return false;
        }
        List<UIMessage> list = (List<UIMessage>) msg.obj;
        adapter.addHistory(list);
        // Position list.size() is the first row after the added ones, so the view stays at the
        // messages already shown; for example, 10 older rows put the selection at position 10.
        listView.setSelection(list.size());
        return true;
    }

    private boolean isOfThisChat(Message message) {
        // Calling equals on targetId lets a message with a null target simply not match.
        return message != null && message.getConversationType() == conversationType && targetId.equals(message.getTargetId());
    }

    private boolean atBottom() {
        // The last two positions both count as the bottom, so a last row that is partly hidden
        // still counts; with 30 rows, a last visible position of 28 or 29 returns true.
        return listView.getLastVisiblePosition() >= listView.getCount() - 2;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // History is loaded only when scrolling stops with the first row in view, not during a
        // fling.
        if (scrollState == SCROLL_STATE_IDLE && listView.getFirstVisiblePosition() == 0) {
            loadMoreHistory();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning false leaves the touch for the list, so it still scrolls.
        return false;
    }

    /** The scroll-down button: to the latest message, and the new ones count as read. */
    @Override
    public void onClick(View v) {
        listView.setSelection(listView.getCount() - 1);
        unreadCount = 0;
        scrollDownView.setVisibility(View.GONE);
        unreadCountView.setVisibility(View.GONE);
    }

    /** A message of the user's was stored, sent or failed: shown at the end, or updated. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Message message) {
        if (isOfThisChat(message)) {
            // Newness is decided before put: a new message scrolls the list to the end, while an
            // update to a shown row keeps the position.
            boolean isNew = adapter.find(message.getMessageId()) == null;
            adapter.put(UIMessage.obtain(message));
            if (isNew) {
                listView.setSelection(listView.getCount() - 1);
            }
        }
    }

    /** A message was received: shown when the store keeps it, and read since the chat is open. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImMessageEvents.ConversationEntry entry) {
        Message message = entry.getMessage();
        MessageTag tag = message == null ? null : message.getContent().getClass().getAnnotation(MessageTag.class);
        // Only message types whose tag carries the ISPERSISTED flag are shown, so unflagged types
        // and content without a tag are dropped.
        if (!isOfThisChat(message) || tag == null || (tag.flag() & MessageTag.ISPERSISTED) == 0) {
            return;
        }
        // Whether to follow is decided before the row is added, because adding it changes the
        // count used by atBottom.
        boolean follow = atBottom();
        adapter.put(UIMessage.obtain(message));
        // Since the chat is open, the whole conversation is marked read in the store.
        RongIM.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
        if (follow) {
            listView.setSelection(listView.getCount() - 1);
        } else {
            unreadCount++;
            // From 100 on, the count shows "99+"; for example, 100 shows "99+" and 42 shows "42".
            unreadCountView.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
            unreadCountView.setVisibility(View.VISIBLE);
            scrollDownView.setVisibility(View.VISIBLE);
        }
    }

    /** Upload progress of a picture or file being sent. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImMessageEvents.EmptyResult event) {
        // A progress event without a message, or for a message not in the list, changes nothing.
        UIMessage shown = event.getMessage() == null ? null : adapter.find(event.getMessage().getMessageId());
        if (shown != null) {
            shown.setProgress(event.getProgress());
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImMessageEvents.MessageErrorEvent event) {
        UIMessage shown = adapter.find(event.getMessage().getMessageId());
        if (shown != null) {
            shown.setSentStatus(Message.SentStatus.FAILED);
            adapter.notifyDataSetChanged();
        }
    }

    /** A recalled message is replaced by the recall notice. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImMessageEvents.MessageRecalled event) {
        UIMessage shown = adapter.find(event.getMessageId());
        if (shown != null) {
            shown.setContent(event.getRecallNotificationMessage());
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImMessageEvents.MessagesDeleted event) {
        for (int id : event.getMessageIds()) {
            // Each id is removed whichever chat it came from; the check is left to the adapter.
            adapter.remove(id);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImMessageEvents.MessagesCleared event) {
        // Only a clear for this chat's type and target empties the list.
        if (event.getConversationType() == conversationType && targetId.equals(event.getTargetId())) {
            adapter.clear();
        }
    }

    /** The other side read the user's messages up to this one (private chats). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImMessageEvents.ReadReceiptReceived event) {
        if (isOfThisChat(event.getMessage())) {
            for (int i = 0; i < adapter.getCount(); i++) {
                UIMessage shown = (UIMessage) adapter.getItem(i);
                // Every sent message at or before the receipt's time becomes READ. For example, a
                // receipt at time 1000 marks rows sent at 900 and 1000 but not one at 1100. Rows
                // that are not SENT, such as failed ones, keep their status.
                if (shown.getMessageDirection() == Message.MessageDirection.SEND && shown.getSentStatus() == Message.SentStatus.SENT
                        && shown.getSentTime() <= event.getMessage().getSentTime()) {
                    shown.setSentStatus(Message.SentStatus.READ);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /** A sender's name or portrait became known. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MUserInfo info) {
        // Any user info event redraws the whole list, whichever user it is about.
        adapter.notifyDataSetChanged();
    }
}
