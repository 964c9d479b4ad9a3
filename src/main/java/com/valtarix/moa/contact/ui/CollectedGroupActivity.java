/*
 * Screen listing the user's collected groups in a paged list with a loading footer. onCreate
 * registers with EventBus and runs initData, which sets up state and at once requests page 1 of 20
 * through CollectedRequestManager; initView then builds the RecyclerView. The scroll listener and
 * the request callback are given this activity and can reach its package-visible page, loading and
 * groups fields. MGroupInfo events posted on EventBus redraw the matching row on the main thread,
 * and onDestroy unregisters.
 */
package com.valtarix.moa.contact.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.moa.BaseActivity;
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

public class CollectedGroupActivity extends BaseActivity {
    private WrapRecyclerView recyclerView;
    GroupAdapter adapter;
    ListBottomLoadingLayout loadingLayout;
    int page;
    /**
     * Set to true by loadGroups before each request is sent.
     */
    boolean loading;
    ArrayList<MGroupInfo> groups;
    int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.collected_groups_activity);
        // initData must run before initView: it creates loadingLayout, which initView adds as the
        // list footer, and the groups list that the adapter reads.
        initData();
        initView();
    }

    private void initView(){
        setHeaderTitle(getResources().getString(R.string.collected_group));

        recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerview_sellected_groups);
        recyclerView.addFooterView(loadingLayout);
        adapter = new GroupAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new CollectedGroupActivityScrollListener(this));
    }

    private void initData(){
        loadingLayout = new ListBottomLoadingLayout(this);
        loading = false;
        page = 1;
        selectedIndex = -1;
        groups = new ArrayList<MGroupInfo>();
        loadGroups(page, 20);
    }

    /**
     * Puts the footer into its loading state and removes its click listener before the request, so
     * taps on the footer do nothing while a page is pending.
     */
    final void loadGroups(int currentPage, int eachPage) {
        loading = true;
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showLoading();
        loadingLayout.setOnClickListener(null);
        CollectedRequestManager.getInstance().getCollectedGroups(currentPage, eachPage, new CollectedGroupCallback(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MGroupInfo groupInfo) {
        // Finds the first non-null row with the same mGroupId and redraws only that row; an
        // unknown group or a null event changes nothing.
        if (null != groupInfo) {
            for (int i = 0; i < groups.size(); i++) {
                if (null == groups.get(i)) {
                    continue;
                }
                if (groups.get(i).mGroupId.equals(groupInfo.mGroupId)) {
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    class GroupAdapter extends RecyclerView.Adapter {
        // 供外部监听器访问所属 Activity
        final CollectedGroupActivity activity = CollectedGroupActivity.this;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.collected_group_listitem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ((GroupViewHolder) holder).nameView.setText(groups.get(position).mGroupName);
            // Avatar urls come from UserInfoManager's group info, not from the list item; when it
            // returns null, setImageUrls is skipped, so a recycled holder gets no new urls.
            MGroupInfo groupInfo = UserInfoManager.getInstance().getGroupInfo(groups.get(position).mGroupId, false);
            ((GroupViewHolder) holder).avatar.setImageBinder(avatarCallback);
            if (null != groupInfo) {
                ((GroupViewHolder) holder).avatar.setImageUrls(groupInfo.mImgUrls);
            }
            // Each bind creates a listener holding the bound position, so a click acts on the
            // index the row had at bind time.
            holder.itemView.setOnClickListener(new GroupChatClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        class GroupViewHolder extends RecyclerView.ViewHolder {
            NineGridImageView avatar;
            TextView nameView;

            public GroupViewHolder(View itemView) {
                super(itemView);
                avatar = (NineGridImageView) itemView.findViewById(R.id.group_avatar);
                nameView = (TextView) itemView.findViewById(R.id.group_name);
            }
        }

        /**
         * One binder instance, built with this adapter, is shared by every row.
         */
        HeadImageBinder<String> avatarCallback = new CollectedGroupAvatarLoader(this);
    }
}
