/*
 * Shows the user's collected groups as a list that grows 20 groups at a time. onCreate resets the
 * paging state and starts the first request at once. onCreateView then builds the list, adds the
 * bottom loading footer and attaches CollectedGroupFragmentScrollListener to fetch later pages.
 * Every request goes through loadGroups, and its CollectedGroupsCallback writes back into groups,
 * totalCount, nextPage and loading, so these fields are state shared by the fragment, its callback
 * and its listeners. Group info events from EventBus redraw the matching row.
 */
package com.valtarix.moa.contact.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.moa.R;
import com.valtarix.moa.contact.collection.CollectedRequestManager;
import com.valtarix.moa.contact.userinfo.MGroupInfo;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.ui.widget.HeadImageBinder;
import com.valtarix.moa.im.ui.widget.NineGridImageView;
import com.valtarix.moa.widget.ListBottomLoadingLayout;
import com.valtarix.moa.widget.WrapRecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectedGroupFragment extends BaseContactFragment {

    WrapRecyclerView recyclerView;
    CollectedGroupAdapter adapter;
    ArrayList<MGroupInfo> groups;
    ListBottomLoadingLayout loadingLayout;
    /**
     * Host told about a tapped group when displayType has bit 2 set. It may stay null, and
     * GroupItemClickListener checks for that.
     */
    SelectContactHost listener;
    View emptyView;
    TextView emptyMsgView;
    ImageView emptyIconView;

    /**
     * True from loadGroups until the callback answers, on success or failure. The scroll and retry
     * listeners skip loading while it is set, so they don't start a second page request.
     */
    boolean loading;
    /**
     * 本次请求的数据页码
     */
    int nextPage;
    /**
     * 完成请求之后总条数
     */
    int totalCount;
    /**
     * 显示形式, 按位组合
     * 默认为0
     */
    int displayType;

    public void setListener(SelectContactHost listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so loadingLayout already exists when it is added as
        // the list footer.
        initState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so events arrive only while the fragment's
        // view exists.
        EventBus.getDefault().register(this);
        title = getResources().getString(R.string.collected_group);
        View view = super.onCreateView(inflater, container, R.layout.collected_groups_activity, savedInstanceState);
        recyclerView = (WrapRecyclerView) view.findViewById(R.id.recyclerview_sellected_groups);
        recyclerView.addFooterView(loadingLayout);
        adapter = new CollectedGroupAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new CollectedGroupFragmentScrollListener(this));
        emptyView = view.findViewById(R.id.empty_view);
        emptyMsgView = (TextView) view.findViewById(R.id.tv_empty_msg);
        emptyIconView = (ImageView) view.findViewById(R.id.img_empty_icon);
        return view;
    }

    private void initState() {
        loadingLayout = new ListBottomLoadingLayout(getContext());
        displayType = getArguments().getInt("param_intent_select_contact_display_type", 0);
        loading = false;
        nextPage = 1;
        // -1 until a response carries "total". While it is -1 the check groups.size() < totalCount
        // fails, so scrolling fetches nothing before the first answer.
        totalCount = -1;
        groups = new ArrayList<>();
        loadGroups(nextPage, 20);
    }

    final void loadGroups(int page, int pageSize) {
        loading = true;

        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showLoading();
        // Drops any retry handler left by a failed request, so tapping the footer does nothing
        // while this request runs.
        loadingLayout.setOnClickListener(null);
        CollectedRequestManager.getInstance().getCollectedGroups(page, pageSize,
                new CollectedGroupsCallback(this));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. Only the first row whose mGroupId matches is redrawn, and
     * onBindViewHolder then reads the newer data from UserInfoManager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MGroupInfo event) {
        if(event != null) {

            for(int i = 0; i < groups.size(); i++) {
                if(groups.get(i) != null && groups.get(i).mGroupId.equals(event.mGroupId)) {
                    adapter.notifyItemChanged(i);
                    return;
                }
            }

        }
    }

    class CollectedGroupAdapter extends RecyclerView.Adapter {
        // 供外部点击监听访问所属的 Fragment
        final CollectedGroupFragment fragment = CollectedGroupFragment.this;
        /**
         * One binder instance serves the avatar grids of all rows.
         */
        HeadImageBinder<String> imageLoader = new GroupAvatarLoader(this);

        private CollectedGroupAdapter() {}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.collected_group_listitem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((GroupViewHolder)holder).nameView.setText(groups.get(position).mGroupName);
            // Cached info, when present, supplies the avatar URLs, and those URLs are copied into
            // the list entry.
            MGroupInfo info = UserInfoManager.getInstance().getGroupInfo(groups.get(position).mGroupId, false);
            ((GroupViewHolder) holder).avatarView.setAdapter(imageLoader);
            if (info != null) {
                // 刷新头像
                ((GroupViewHolder) holder).avatarView.setImageUrls(info.mImgUrls);
                groups.get(position).mImgUrls = info.mImgUrls;
            }
            // The position is fixed at bind time, and GroupItemClickListener reads
            // groups.get(position) when the row is tapped.
            holder.itemView.setOnClickListener(new GroupItemClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        class GroupViewHolder extends RecyclerView.ViewHolder {
            NineGridImageView avatarView;
            TextView nameView;
            public GroupViewHolder(View itemView) {
                super(itemView);
                avatarView = (NineGridImageView) itemView.findViewById(R.id.group_avatar);
                nameView = (TextView) itemView.findViewById(R.id.group_name);
            }
        }
    }
}
