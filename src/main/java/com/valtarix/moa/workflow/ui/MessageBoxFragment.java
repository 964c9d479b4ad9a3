/*
 * Shows one company's message box as a scrolling list, with a footer for paging and an empty view
 * when no message is held. The company id comes from the fragment arguments, and initData copies
 * that company's messages out of MessageBoxManager. Each FileOption event, delivered on the main
 * thread, either copies the messages again or applies a paging result. The scroll and retry
 * listeners call loadMore, which marks a load as running until the matching event clears it. Row
 * taps go to MessageItemClickListener, which reaches the messages field through the adapter.
 */
package com.valtarix.moa.workflow.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtarix.android.foundation.framework.OBBaseFragment;
import com.valtarix.moa.R;
import com.valtarix.moa.timeformat.TimeFormatter;
import com.valtarix.moa.widget.ListBottomLoadingLayout;
import com.valtarix.moa.widget.WrapRecyclerView;
import com.valtarix.moa.workflow.data.Message;
import com.valtarix.moa.workflow.data.MessageBoxData;
import com.valtarix.moa.workflow.data.FileHolders.FileOption;
import com.valtarix.moa.workflow.manager.MessageBoxManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageBoxFragment extends OBBaseFragment {
    /**
     * Package-private, like the other shared fields below, because the scroll, retry and item
     * click listeners read them directly.
     */
    WrapRecyclerView recyclerView;

    MessageAdapter adapter;

    ArrayList<Message> messages;

    private View emptyView;

    private TextView emptyMessage;

    private ImageView emptyIcon;

    /**
     * Built in initData during onCreate, before any view exists, so onCreateView can add it as the
     * list footer.
     */
    ListBottomLoadingLayout loadingLayout;

    /**
     * True from loadMore until an event labelled with companyId arrives; the scroll and retry
     * listeners start no load while it is set.
     */
    boolean loading;

    /**
     * Taken from the manager's data in initData, then from each paging result's checked flag;
     * while true the scroll listener stops asking for more.
     */
    boolean isEnd;

    /**
     * Read from the param_company_id argument; it selects this company's entry in the manager's
     * data and is matched against event labels.
     */
    private String companyId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        // Paired with the unregister in onDestroy, so events are delivered for the fragment's
        // whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, R.layout.message_box_fragment, savedInstanceState);

        recyclerView = (WrapRecyclerView) v.findViewById(R.id.recyclerview_message_box);
        adapter = new MessageAdapter();

        recyclerView.addFooterView(loadingLayout);
        recyclerView.setAdapter(adapter);
        // The item animator is then cast to SimpleItemAnimator and change animations are switched
        // off, so notifyItemChanged after a read-mark update redraws the row without a cross-fade.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addOnScrollListener(new MessageBoxScrollListener(this));

        emptyView = v.findViewById(R.id.empty_view);
        emptyMessage = (TextView) v.findViewById(R.id.tv_empty_msg);
        emptyIcon = (ImageView) v.findViewById(R.id.img_empty_icon);

        // Picks the list or the empty view from the data copied in initData; onMessageEvent
        // repeats the same check after each update.
        if (messages.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyMessage.setText(getResources().getString(R.string.empty_message_box));
            emptyIcon.setImageResource(R.drawable.icon_empty_smile);
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * An empty label takes the company's list again from the manager, rebinds all rows and clears
     * the unread count. A label equal to companyId carries a paging result: checked is the end
     * flag, and visible tells success from failure. Labels of other companies only rerun the
     * empty-view check below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FileOption event) {
        if (TextUtils.isEmpty(event.label)) {
            MessageBoxData messageBoxData = MessageBoxManager.getInstance().getMessageBox();
            // If the data, companyId or this company's entry is missing, the previous messages and
            // isEnd stay as they were and only the rows are rebound.
            if (messageBoxData != null && !TextUtils.isEmpty(companyId) && messageBoxData.data.get(companyId) != null) {
                messages = new ArrayList<Message>(messageBoxData.data.get(companyId).messages);
                isEnd = messageBoxData.data.get(companyId).isEnd;
            }
            adapter.notifyDataSetChanged();
            MessageBoxManager.getInstance().resetUnreadCount();
        } else {
            if (event.label.equals(companyId)) {
                // In this branch the end flag comes from the event, not from the manager's data.
                isEnd = event.checked;
                loading = false;
                loadingLayout.setVisibility(View.GONE);

                if (event.visible) {
                    MessageBoxData messageBoxData = MessageBoxManager.getInstance().getMessageBox();
                    // Unlike the branch above, the list is emptied first, so a missing entry
                    // leaves zero rows rather than the old ones.
                    messages = new ArrayList<Message>();
                    if (messageBoxData != null && !TextUtils.isEmpty(companyId) && messageBoxData.data.get(companyId) != null) {
                        messages = new ArrayList<Message>(messageBoxData.data.get(companyId).messages);
                    }
                    adapter.notifyDataSetChanged();
                    // At the end the footer stays visible with its spinner hidden, instead of
                    // staying hidden as set above.
                    if (isEnd) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingLayout.hideLoading();
                    }
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingLayout.showError();
                    // The footer becomes a retry button; loadMore removes this listener again, so
                    // taps during the retry start nothing.
                    loadingLayout.setOnClickListener(new MessageBoxRetryListener(this));
                }
            }
        }

        // Runs for every event, including labels of other companies, so the empty view follows the
        // current list size.
        if (messages.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyMessage.setText(getResources().getString(R.string.empty_message_box));
            emptyIcon.setImageResource(R.drawable.icon_empty_smile);
        }
    }

    /**
     * Needs fragment arguments: with none, getArguments() returns null and reading the company id
     * throws. isEnd stays false when the manager has no entry for the company.
     */
    private void initData() {
        isEnd = false;
        loadingLayout = new ListBottomLoadingLayout(getContext());
        loadingLayout.hideLoading();
        companyId = getArguments().getString("param_company_id");

        MessageBoxData messageBoxData = MessageBoxManager.getInstance().getMessageBox();
        messages = new ArrayList<Message>();
        if (messageBoxData != null && !TextUtils.isEmpty(companyId) && messageBoxData.data.get(companyId) != null) {
            messages = new ArrayList<Message>(messageBoxData.data.get(companyId).messages);
            isEnd = messageBoxData.data.get(companyId).isEnd;
        }
    }

    /**
     * Shows the footer spinner and removes its click listener. The loading flag is cleared only in
     * onMessageEvent's branch for a label equal to companyId.
     */
    final void loadMore() {
        loading = true;
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showLoading();
        loadingLayout.setOnClickListener(null);

        // With messages present, the id of the last one is sent; for ids 5, 8, 9 the request
        // carries 9. An empty list calls loadOlderMessages with only the company id.
        if (messages != null && messages.size() > 0) {
            MessageBoxManager.getInstance().loadNewerMessages(companyId, messages.get(messages.size() - 1).id);
        } else {
            MessageBoxManager.getInstance().loadOlderMessages(companyId);
        }
    }

    /**
     * Binds rows straight from the fragment's messages field, so after onMessageEvent swaps in a
     * new list, notifyDataSetChanged is enough to show it.
     */
    class MessageAdapter extends RecyclerView.Adapter {

        // Outer fragment, used by the item click listener
        final MessageBoxFragment fragment = MessageBoxFragment.this;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_box_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ((ViewHolder) holder).titleView.setText(messages.get(position).title);
            ((ViewHolder) holder).timeView.setText(TimeFormatter.formatTime(messages.get(position).time));
            ((ViewHolder) holder).contentView.setText(messages.get(position).content);
            if (messages.get(position).isRead) {
                ((ViewHolder) holder).readMark.setVisibility(View.GONE);
            } else {
                ((ViewHolder) holder).readMark.setVisibility(View.VISIBLE);
            }

            // The same default icon covers loading, an empty url and a failed load; images are
            // cached in memory and on disk.
            ImageLoader.getInstance().displayImage(messages.get(position).imgUrl,
                    ((ViewHolder) holder).avatar,
                    new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.icon_default_app)
                            .showImageForEmptyUri(R.drawable.icon_default_app)
                            .showImageOnFail(R.drawable.icon_default_app)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build());

            // The listener keeps the bind-time position and this adapter, through which it reaches
            // the fragment's current list at click time.
            holder.itemView.setOnClickListener(new MessageItemClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            // Counts zero rows for a null list.
            return messages == null ? 0 : messages.size();
        }

        /**
         * Looks up each row's views once, so binding only sets text, visibility and the image.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView avatar;
            ImageView readMark;
            TextView titleView;
            TextView contentView;
            TextView timeView;

            public ViewHolder(View itemView) {
                super(itemView);

                avatar = (ImageView) itemView.findViewById(R.id.img_message_box_avatar);
                readMark = (ImageView) itemView.findViewById(R.id.img_message_box_read);
                titleView = (TextView) itemView.findViewById(R.id.tv_message_box_title);
                contentView = (TextView) itemView.findViewById(R.id.tv_message_box_content);
                timeView = (TextView) itemView.findViewById(R.id.tv_message_box_time);
            }
        }
    }
}
