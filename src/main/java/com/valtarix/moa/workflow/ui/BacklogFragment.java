/*
 * Shows one company's pending workflow items in a list, or an empty-state message and icon when
 * the company has none. onCreate copies that company's list from the BacklogManager snapshot into
 * items and registers with the default EventBus. onCreateView then builds the RecyclerView around
 * the inner adapter and chooses between the list and the empty view. Each FileHolders.FileMarker
 * event re-copies the list on the main thread, notifies the adapter and makes that choice again.
 * The adapter picks a row layout from each item's type and binds text, the avatar and a click
 * listener that starts CustomBrowserActivity with the item's url.
 */
package com.valtarix.moa.workflow.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.valtarix.moa.workflow.adapter.BacklogViewHolder;
import com.valtarix.moa.workflow.adapter.ReimburseViewHolder;
import com.valtarix.moa.workflow.data.BacklogData;
import com.valtarix.moa.workflow.data.BacklogItem;
import com.valtarix.moa.workflow.data.FileHolders;
import com.valtarix.moa.workflow.data.ReimburseBacklogItem;
import com.valtarix.moa.workflow.manager.BacklogManager;
import com.valtarix.moa.workflow.util.WorkflowHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BacklogFragment extends OBBaseFragment  {
    /**
     * Read from the "param_company_id" argument in loadItems, and used as the key into the
     * manager's per-company map on the first load and on every event reload.
     */
    private String companyId;

    private RecyclerView recyclerView;
    private BacklogAdapter adapter;

    private View emptyView;
    private ImageView emptyIcon;
    private TextView emptyText;

    /**
     * Package-visible because the click listener classes read it through adapter.fragment when a
     * row is tapped; the code here replaces it with a new list on each reload rather than editing
     * it.
     */
    ArrayList<BacklogItem> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so items is already non-null when onCreateView checks its
        // size; the arguments bundle must be set before creation, since getArguments() is
        // dereferenced directly.
        loadItems();
        // Paired with the unregister in onDestroy, so events arrive from creation until
        // destruction, not only while the view exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, R.layout.backlog_fragment, savedInstanceState);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_backlog);
        adapter = new BacklogAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty_msg);
        emptyIcon = (ImageView) rootView.findViewById(R.id.img_empty_icon);
        // Any item shows the list; zero items shows the empty view with its message and smile
        // icon.
        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText(getResources().getString(R.string.empty_backlog));
            emptyIcon.setImageResource(R.drawable.icon_empty_smile);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode has the bus deliver this on the UI thread, so views and the adapter can be
     * touched whatever thread posted the marker; the event's contents are not read, it only
     * triggers a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FileHolders.FileMarker event) {
        BacklogData data = BacklogManager.getInstance().getBacklog();
        // Stays an empty list when there is no snapshot, no company id or no entry for the
        // company; otherwise it becomes a shallow copy, so later structural changes to the map's
        // list reach the adapter only on the next event.
        items = new ArrayList<>();
        if(data != null && !TextUtils.isEmpty(companyId)
                && data.mCompanyBacklogMaps.get(companyId) != null) {
            items = new ArrayList<>(data.mCompanyBacklogMaps.get(companyId));
        }
        // The adapter reads the items field on every call, so assigning the new list and notifying
        // is enough to rebind every row.
        adapter.notifyDataSetChanged();
        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText(getResources().getString(R.string.empty_backlog));
        }
    }

    private void loadItems() {
        companyId = getArguments().getString("param_company_id");
        BacklogData data = BacklogManager.getInstance().getBacklog();
        items = new ArrayList<>();
        if(data != null && !TextUtils.isEmpty(companyId)
                && data.mCompanyBacklogMaps.get(companyId) != null) {
            items = new ArrayList<>(data.mCompanyBacklogMaps.get(companyId));
        }
    }

    /**
     * An inner class, so items in each method is the fragment's current list. Type 11 rows use
     * ReimburseViewHolder and the reimburse layout; every other type uses BacklogViewHolder.
     */
    class BacklogAdapter extends RecyclerView.Adapter {

        // outer fragment, used by the item click listeners
        final BacklogFragment fragment = BacklogFragment.this;

        private BacklogAdapter() {}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder result;
            switch (viewType) {
                // The view type is the item's own type field: type 11 gives the reimburse row and
                // 12, for example, falls to the default. Items of type 11 must be
                // ReimburseBacklogItem instances, because onBindViewHolder casts them to read
                // amount.
                case 11:
                    result = new ReimburseViewHolder(LayoutInflater
                            .from(parent.getContext()).inflate(R.layout.reimburse_item_layout, parent, false));
                    break;
                default:
                    result = new BacklogViewHolder(LayoutInflater
                            .from(parent.getContext()).inflate(R.layout.item_backlog_layout, parent, false));
                    break;
            }
            return result;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if(holder instanceof BacklogViewHolder) {
                ((BacklogViewHolder)holder).titleView.setText(items.get(position).name);
                ((BacklogViewHolder)holder).timeView.setText(TimeFormatter.formatTime(items.get(position).createTime));
                ((BacklogViewHolder)holder).contentView.setText(items.get(position).summary);
                // Types 12 and 13 get one fixed status label; any other type bound in this branch
                // gets the other.
                if(items.get(position).type == 12 ||
                        items.get(position).type == 13) {
                    ((BacklogViewHolder)holder).statusView.setText("待完成");
                } else {
                    ((BacklogViewHolder)holder).statusView.setText("待审批");
                }

                ImageLoader.getInstance().displayImage(items.get(position).imgurl,
                        ((BacklogViewHolder)holder).avatarView,
                        new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.icon_default_app)
                                .showImageForEmptyUri(R.drawable.icon_default_app)
                                .showImageOnFail(R.drawable.icon_default_app)
                                .cacheInMemory(true).cacheOnDisk(true).build());

                // A new listener on each bind, holding this adapter and the bound position; the
                // item's url is looked up only when the row is tapped.
                holder.itemView.setOnClickListener(new BacklogItemClickListener(this, position));
                // Both branches set visibility, so a recycled row does not keep the hurry marker
                // of the item it showed before.
                if(items.get(position).isCuiBan) {
                    ((BacklogViewHolder)holder).hurryView.setVisibility(View.VISIBLE);
                } else {
                    ((BacklogViewHolder)holder).hurryView.setVisibility(View.GONE);
                }
            } else if(holder instanceof ReimburseViewHolder) {
                ((ReimburseViewHolder)holder).titleView.setText(items.get(position).name);
                ((ReimburseViewHolder)holder).timeView.setText(TimeFormatter.formatTime(items.get(position).createTime));
                ((ReimburseViewHolder)holder).contentView.setText(items.get(position).summary);
                ((ReimburseViewHolder)holder).amountView.setText(((ReimburseBacklogItem) items.get(position)).amount);
                // status is held as a string; parseInt turns "6" into 6 and throws
                // NumberFormatException for null or non-numeric text.
                int statusCode = Integer.parseInt(items.get(position).status);
                ((ReimburseViewHolder)holder).statusView
                        .setText(WorkflowHelper.getReimburseStatusText(getActivity(), statusCode));
                // Codes 1, 6 and 5 take the heavy text color resource, and any other code, such as
                // 4, gets the fixed hex color; setting a color in both branches keeps recycled
                // rows from carrying over the previous one.
                if (statusCode == 1
                        || statusCode == 6
                        || statusCode == 5) {
                    ((ReimburseViewHolder)holder).statusView.
                            setTextColor(BacklogFragment.this.getActivity().getResources()
                                    .getColor(R.color.common_text_color_heavy));
                } else {
                    ((ReimburseViewHolder)holder).statusView
                            .setTextColor(Color.parseColor("#3f3f3f"));
                }

                ImageLoader.getInstance().displayImage(items.get(position).imgurl,
                        ((ReimburseViewHolder)holder).avatarView,
                        new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.icon_default_app)
                                .showImageForEmptyUri(R.drawable.icon_default_app)
                                .showImageOnFail(R.drawable.icon_default_app)
                                .cacheInMemory(true).cacheOnDisk(true).build());

                // Reimburse rows get BacklogItemOpenListener, which does the same lookup and
                // launch as the listener used for the other rows.
                holder.itemView.setOnClickListener(new BacklogItemOpenListener(this, position));

            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

    }

}
