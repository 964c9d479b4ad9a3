/*
 * Turns the query parameters of its uri into the conversation types it lists and gathers, reloads
 * from the IM store on every resume, and keeps the rows current from event-bus events. Events
 * about one conversation call refresh, whose single answer moves or adds that row through
 * updateConversation; events that may touch many rows call loadConversations, whose list answer
 * rebuilds every row in showConversations. Both answers come back through
 * ConversationListCallback. The header, when present, is refilled from the to-do and message-box
 * managers, and the connection bar follows the IM connection status.
 */
package com.valtarix.moa.im.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.contact.userinfo.MGroupInfo;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.im.ConversationEvents;
import com.valtarix.moa.im.ImManager;
import com.valtarix.moa.im.data.ImMessageEvents;
import com.valtarix.moa.im.data.UIConversation;
import com.valtarix.moa.im.ui.adapter.ConversationListAdapter;
import com.valtarix.moa.im.utils.ConversationPositionUtils;
import com.valtarix.moa.timeformat.TimeFormatter;
import com.valtarix.moa.widget.ActionSheetDialog;
import com.valtarix.moa.widget.BadgeView;
import com.valtarix.moa.workflow.data.BacklogData;
import com.valtarix.moa.workflow.data.BacklogItem;
import com.valtarix.moa.workflow.data.FileHolders;
import com.valtarix.moa.workflow.data.MessageBox;
import com.valtarix.moa.workflow.data.MessageBoxData;
import com.valtarix.moa.workflow.manager.BacklogManager;
import com.valtarix.moa.workflow.manager.MessageBoxManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The chat tab: the user's conversations from the IM store, pinned ones first, then the latest
 * first, with unread counts and drafts. The list uri names the types shown: "false" lists each
 * conversation, "true" gathers the type's conversations into one row that opens their own list.
 * A tap opens the chat, a long press offers pin/unpin and remove. The chat tab's list (path
 * "conversationlist") starts with a header: the latest to-do and the latest message-box message,
 * with their counts, opening the to-dos and the message box.
 */
public class ConversationListFragment extends BaseActivity2 {
    View connectionBar;
    TextView connectionText;
    View connectionProgress;
    View reconnectIcon;
    ConversationListAdapter conversationAdapter;
    ListView conversationListView;
    /**
     * These six header views are set only when the header is inflated; backlogBadge being null
     * means this list has no header.
     */
    private BadgeView backlogBadge;
    private TextView backlogTime;
    private TextView backlogContent;
    private BadgeView messageBadge;
    private TextView messageTime;
    private TextView messageContent;
    /**
     * Types named in the uri, in the enum's order; only these are asked of the store.
     */
    private final List<Conversation.ConversationType> listedTypes = new ArrayList<>();
    /**
     * Subset of listedTypes whose uri value is true; each of these shows as one gathered row.
     */
    private final List<Conversation.ConversationType> gatheredTypes = new ArrayList<>();

    public void setListUri(Uri uri) {
        setFragmentUri(uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getFragmentUri();
        // Example: a uri giving the private type false and the group type true lists both and
        // gathers only the group type; a type absent from the uri is not listed, and any value
        // other than true lists without gathering.
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            // A null uri lists no type at all.
            String value = uri == null ? null : uri.getQueryParameter(type.getName());
            if (value != null) {
                listedTypes.add(type);
                if ("true".equals(value)) {
                    gatheredTypes.add(type);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversationlist_layout, container, false);
        connectionBar = view.findViewById(R.id.rc_status_bar);
        connectionText = (TextView) view.findViewById(R.id.rc_status_bar_text);
        connectionProgress = view.findViewById(R.id.rc_status_bar_progress);
        reconnectIcon = view.findViewById(R.id.rc_status_bar_image);
        conversationListView = (ListView) view.findViewById(R.id.rc_list);
        Uri uri = getFragmentUri();
        // Only the chat tab's list gets the header; other lists leave the header fields null and
        // showHeader returns early for them.
        if (uri != null && "conversationlist".equals(uri.getLastPathSegment())) {
            View header = inflater.inflate(R.layout.conversation_list_header_layout, conversationListView, false);
            backlogBadge = (BadgeView) header.findViewById(R.id.badgeview_backlog);
            backlogTime = (TextView) header.findViewById(R.id.rc_backlog_time);
            backlogContent = (TextView) header.findViewById(R.id.rc_backlog_content);
            messageBadge = (BadgeView) header.findViewById(R.id.badgeview_message);
            messageTime = (TextView) header.findViewById(R.id.rc_alert_tixing_time);
            messageContent = (TextView) header.findViewById(R.id.rc_alert_tixing_content);
            ConversationListHeaderClickListener headerListener = new ConversationListHeaderClickListener(this);
            header.findViewById(R.id.ll_message_list_backlog).setOnClickListener(headerListener);
            header.findViewById(R.id.ll_message_list_alarm).setOnClickListener(headerListener);
            // Added before setAdapter, which older Android versions require for header views;
            // isSelectable false keeps taps on the header out of the list's item click handling.
            conversationListView.addHeaderView(header, null, false);
        }
        conversationAdapter = new ConversationListAdapter(getActivity());
        // Not the list's empty view, which would hide the header along with the list.
        final View emptyView = view.findViewById(R.id.rc_conversation_list_empty_layout);
        conversationAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Checked on every change notification of the adapter, so the empty layout appears
                // and disappears with the rows while the header stays visible.
                emptyView.setVisibility(conversationAdapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        conversationAdapter.setItemListener(new ConversationItemActionListener(this));
        conversationListView.setAdapter(conversationAdapter);
        conversationListView.setOnItemClickListener(new ConversationItemClickListener(this));
        conversationListView.setOnItemLongClickListener(new ConversationItemLongClickListener(this));
        // Starts hidden; showConnectionStatus, from onResume and from status events, sets what the
        // bar shows.
        connectionBar.setVisibility(View.GONE);
        // Registered with the view and unregistered in onDestroyView, so subscribers run only
        // while the views they update exist.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The gathering is kept app-wide, so the list on screen sets it for its taps.
        for (Conversation.ConversationType type : listedTypes) {
            // Example: with PRIVATE listed and not gathered and GROUP gathered, PRIVATE is set to
            // false and GROUP to true.
            ImManager.getInstance().setSubConversation(type.getName(), gatheredTypes.contains(type));
        }
        loadConversations();
        showHeader();
        // Shows the status as it stands now, not only after the next status event.
        showConnectionStatus(RongIMClient.getInstance().getCurrentConnectionStatus());
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    void loadConversations() {
        // The answer is a List, so ConversationListCallback hands it to showConversations; no
        // entry is needed for a whole list.
        RongIMClient.getInstance().getConversationList(new ConversationListCallback(this, null), listedTypes.toArray(new Conversation.ConversationType[listedTypes.size()]));
    }

    /**
     * Fills the list from the store's answer (pinned first, then latest first); a gathered type
     * becomes one row: its latest conversation, titled with the type, with the unread of all.
     */
    void showConversations(List<Conversation> conversations) {
        // LinkedHashMap keeps the store's order, so the first conversation of each gathered type,
        // the one that ranks highest, fixes where its row sits.
        Map<String, UIConversation> rows = new LinkedHashMap<>();
        for (Conversation conversation : conversations) {
            Conversation.ConversationType type = conversation.getConversationType();
            if (!gatheredTypes.contains(type)) {
                // Keys of single rows join type and target with |, so they can never equal a
                // gathered key made of the type name alone.
                rows.put(type.getName() + "|" + conversation.getTargetId(), obtain(conversation));
            } else if (!rows.containsKey(type.getName())) {
                // First conversation of a gathered type: it gives the row its content and place,
                // titled with the type.
                UIConversation row = UIConversation.obtain(conversation);
                row.setUIConversationTitle(gatheredTitle(type));
                rows.put(type.getName(), row);
            } else {
                UIConversation row = rows.get(type.getName());
                // Later ones only add their unread: gathered group conversations with 2, 3 and 0
                // unread give one row with 5.
                row.setUnReadMessageCount(row.getUnReadMessageCount() + conversation.getUnreadMessageCount());
            }
        }
        // The store may answer before onCreateView has made the adapter; the rows are then dropped
        // and the next resume loads them again.
        if (conversationAdapter != null) {
            conversationAdapter.setConversations(rows.values());
        }
    }

    /** The row of one conversation, titled with the person's or group's name once that is known. */
    private UIConversation obtain(Conversation conversation) {
        UIConversation row = UIConversation.obtain(conversation);
        // When titleOf gives nothing, the row keeps the title UIConversation.obtain gave it; a
        // later user or group info event reloads the list.
        String title = ConversationListAdapter.titleOf(conversation.getConversationType(), conversation.getTargetId());
        if (!TextUtils.isEmpty(title)) {
            row.setUIConversationTitle(title);
        }
        return row;
    }

    private String gatheredTitle(Conversation.ConversationType type) {
        return gatheredTitle(getActivity(), type);
    }

    /** The title of a type's gathered row, and of the list of its conversations. */
    static String gatheredTitle(Context context, Conversation.ConversationType type) {
        switch (type) {
            case PRIVATE:
                return context.getString(R.string.rc_conversation_list_my_private_conversation);
            case GROUP:
                return context.getString(R.string.rc_conversation_list_my_group);
            case CUSTOMER_SERVICE:
                return context.getString(R.string.rc_conversation_list_my_customer_service);
            case CHATROOM:
                return context.getString(R.string.rc_conversation_list_my_chatroom);
            case PUBLIC_SERVICE:
                return context.getString(R.string.rc_conversation_list_public_service);
            case APP_PUBLIC_SERVICE:
                return context.getString(R.string.rc_conversation_list_app_public_service);
            default:
                // Every type without its own case gets the system-conversation title.
                return context.getString(R.string.rc_conversation_list_system_conversation);
        }
    }

    /**
     * Fills the header (when the list has one): the newest to-do of all companies with the number of
     * to-dos, and the newest message-box message with the unread count.
     */
    void showHeader() {
        if (backlogBadge == null) {
            return;
        }
        BacklogItem latestItem = null;
        BacklogData backlog = BacklogManager.getInstance().getBacklog();
        if (backlog != null) {
            for (List<BacklogItem> items : backlog.mCompanyBacklogMaps.values()) {
                if (items == null) {
                    continue;
                }
                for (BacklogItem item : items) {
                    // Only strictly newer items replace the latest, so of two to-dos with the same
                    // createTime the first one found stays.
                    if (latestItem == null || item.createTime > latestItem.createTime) {
                        latestItem = item;
                    }
                }
            }
        }
        // The badge shows getTotalUnreadMsgNum, not the number of items walked above, and 0
        // without backlog data.
        backlogBadge.setCount(backlog == null ? 0 : backlog.getTotalUnreadMsgNum());
        backlogContent.setText(latestItem == null ? getString(R.string.empty_backlog) : latestItem.name);
        backlogTime.setText(latestItem == null ? "" : TimeFormatter.formatTime(latestItem.createTime, getActivity()));

        com.valtarix.moa.workflow.data.Message latestMessage = null;
        MessageBoxData messageBox = MessageBoxManager.getInstance().getMessageBox();
        if (messageBox != null && messageBox.data != null) {
            for (MessageBox box : messageBox.data.values()) {
                if (box == null || box.messages == null) {
                    continue;
                }
                for (com.valtarix.moa.workflow.data.Message message : box.messages) {
                    // Same rule as the to-dos: on equal times the first message found stays.
                    if (latestMessage == null || message.time > latestMessage.time) {
                        latestMessage = message;
                    }
                }
            }
        }
        // The unread count comes from the manager even when the message box holds no data.
        messageBadge.setCount(MessageBoxManager.getInstance().getUnreadCount());
        messageContent.setText(latestMessage == null ? getString(R.string.empty_message_box) : latestMessage.title);
        messageTime.setText(latestMessage == null ? "" : TimeFormatter.formatTime(latestMessage.time, getActivity()));
    }

    /**
     * Moves the changed conversation to where its pin state and time put it (or adds it), then
     * reads its draft again. A gathered type reloads the list instead.
     */
    void updateConversation(Conversation conversation, ImMessageEvents.ConversationEntry entry) {
        // Ignores null answers, answers that arrive before the adapter exists, and conversations
        // of types this list doesn't show.
        if (conversation == null || conversationAdapter == null || !listedTypes.contains(conversation.getConversationType())) {
            return;
        }
        if (gatheredTypes.contains(conversation.getConversationType())) {
            // A gathered row sums several conversations, so moving one row would leave wrong
            // counts; the whole list is rebuilt instead.
            loadConversations();
            return;
        }
        int index = conversationAdapter.indexOfConversation(conversation.getConversationType(), conversation.getTargetId());
        if (index >= 0) {
            // Removed first, so the conversation never shows twice and its old place doesn't count
            // when the new index is found.
            conversationAdapter.remove(index);
        }
        UIConversation row = obtain(conversation);
        // ConversationPositionUtils picks the index for the new row from the rows left in the
        // adapter.
        conversationAdapter.add(ConversationPositionUtils.findTopInsertIndex(row, conversationAdapter), row);
        conversationAdapter.notifyDataSetChanged();
        // Only received messages carry an entry; events for the user's own messages pass null and
        // skip the draft reload.
        if (entry != null) {
            RongIMClient.getInstance().getConversationList(new DraftLoadCallback(this, entry));
        }
    }

    private void refresh(Conversation.ConversationType type, String targetId, ImMessageEvents.ConversationEntry entry) {
        // getConversation answers a single Conversation, so the callback hands it to
        // updateConversation together with entry.
        RongIMClient.getInstance().getConversation(type, targetId, new ConversationListCallback(this, entry));
    }

    private void showConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        // CONNECTING picks the connecting text and every other status the not-connected text; only
        // that text and the fragment go to the posted runnable.
        int text = status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING ? R.string.rc_notice_connecting : R.string.rc_conversation_list_not_connected;
        // Posted through the main-thread handler, so the bar is changed on the UI thread after the
        // current work ends; the text is read from the app context.
        getHandler().post(new ConversationListFragment$8(this, AppConfig.appContext.getString(text)));
    }

    static void showMenuForConversation(ConversationListFragment fragment, UIConversation conversation) {
        ArrayList<ActionSheetDialog.ActionSheetItem> items = new ArrayList<>();
        // The first item's label flips with the pin state; each item carries its action code to
        // ConversationMenuListener.
        items.add(new ActionSheetDialog.ActionSheetItem(fragment.getString(conversation.isTop() ? R.string.rc_conversation_list_dialog_cancel_top : R.string.rc_conversation_list_dialog_set_top), ConversationMenuListener.TOP));
        items.add(new ActionSheetDialog.ActionSheetItem(fragment.getString(R.string.rc_conversation_list_dialog_remove), ConversationMenuListener.REMOVE));
        showMenu(fragment, conversation, items);
    }

    static void showMenuForSubConversation(ConversationListFragment fragment, UIConversation conversation) {
        ArrayList<ActionSheetDialog.ActionSheetItem> items = new ArrayList<>();
        // A gathered row offers only removal of all its conversations, through REMOVE_ALL.
        items.add(new ActionSheetDialog.ActionSheetItem(fragment.getString(R.string.rc_conversation_list_dialog_remove), ConversationMenuListener.REMOVE_ALL));
        showMenu(fragment, conversation, items);
    }

    private static void showMenu(ConversationListFragment fragment, UIConversation conversation, ArrayList<ActionSheetDialog.ActionSheetItem> items) {
        ActionSheetDialog dialog = new ActionSheetDialog(fragment.getActivity());
        // The sheet can be closed by back or by a touch outside it, which runs no action.
        dialog.setCancelable(true).setCanceledOnTouchOutside(true);
        dialog.setItems(items, new ConversationMenuListener(fragment, conversation));
        dialog.show();
    }

    /** The to-dos changed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FileHolders.FileMarker event) {
        showHeader();
    }

    /** The message box changed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FileHolders.FileOption event) {
        showHeader();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        showConnectionStatus(status);
    }

    /** A message was received. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImMessageEvents.ConversationEntry entry) {
        // Only the message's own conversation is asked for, and entry goes along for the draft
        // reload.
        refresh(entry.getConversation().getConversationType(), entry.getConversation().getTargetId(), entry);
    }

    /** A message of the user's was stored, sent or failed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Message message) {
        refresh(message.getConversationType(), message.getTargetId(), null);
    }

    /** A conversation was removed, pinned, muted, cleared or read. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImMessageEvents.ConversationEvent event) {
        // Such changes can alter order, counts and several rows at once, so the whole list is
        // reloaded.
        loadConversations();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImMessageEvents.MessageRecalled event) {
        loadConversations();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImMessageEvents.MessagesDeleted event) {
        loadConversations();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConversationEvents.RefreshConversationListEvent event) {
        loadConversations();
    }

    /** A name or portrait became known: titles are read again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MUserInfo info) {
        // Titles are resolved while rows are built, so a reload picks up the new name.
        loadConversations();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MGroupInfo info) {
        loadConversations();
    }
}
