/*
 * Shows the settings screen for one group chat. It loads the group named by the "TargetId" extra
 * from UserInfoManager and checks whether the signed-in user appears in its member ids. It then
 * shows or hides the member grid, name row, pin, mute and collection switches and the quit button
 * to match. refreshGroupInfo is the one place that applies group state to the views: it runs in
 * onCreate and again on each EventBus MGroupInfo event for the same group id. Switch states arrive
 * later through RongIMClient and CollectedRequestManager callbacks, and request ids still pending
 * are cancelled in onDestroy. initViews must run before refreshGroupInfo, which uses
 * memberAdapter.
 */
package com.valtarix.moa.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.contact.collection.CollectedRequestManager;
import com.valtarix.moa.contact.userinfo.MGroupInfo;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.group.GroupRequestManager;
import com.valtarix.moa.im.ui.widget.AsyncImageView;
import com.valtarix.moa.widget.CustomPromptDialog;
import com.valtarix.moa.widget.NoScrollGridView;
import com.valtarix.moa.widget.SwitchButton;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Cached group record; it is replaced by matching MGroupInfo events and has its name
     * overwritten after a rename returns.
     */
    MGroupInfo groupInfo;
    SwitchButton topSwitch;
    SwitchButton notifySwitch;
    SwitchButton collectionSwitch;
    private NoScrollGridView memberGrid;
    private MemberGridAdapter memberAdapter;
    private TextView groupNameText;
    private TextView groupNumberText;
    private View groupNameLayout;
    private View portLayout;
    private Button quitButton;
    /**
     * Handles of outstanding requests; onDestroy cancels each one that is non-null and clears it.
     */
    private Integer groupInfoRequestId;
    String groupId;
    Integer conversationRequestId;
    /**
     * Holds the collection-status check started in refreshGroupInfo, not a member query.
     */
    Integer memberRequestId;
    Integer cleanRequestId;
    Integer informRequestId;
    /**
     * Starts as an empty list so the adapter built in initViews has data; refreshGroupInfo then
     * points it at the group's own id list.
     */
    List<String> memberIds = new ArrayList<String>();
    /**
     * Only ever set to true, in refreshGroupInfo; the grid adapter reads it to decide whether a
     * remove tile is added.
     */
    private boolean isOwner;

    /**
     * Recomputed on every refresh; it decides whether the grid has any cells and whether the
     * settings rows are usable.
     */
    private boolean isMember;

    private View cleanLayout;
    private View informLayout;
    private View codeLayout;
    private View codeDividerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_groupinfo_detail_layout);
        // Registered before the first refresh so group and user updates can reach the
        // onMessageEvent handlers; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initViews();
        setHeaderTitle(getString(R.string.group_setting_header_title));
        groupId = getIntent().getStringExtra("TargetId");
        groupInfo = UserInfoManager.getInstance().getGroupInfo(groupId, true);
        // If no cached group was found, groupInfo is null, refreshGroupInfo does nothing and the
        // switches stay hidden.
        refreshGroupInfo();
    }

    /**
     * Every switch starts hidden and only refreshGroupInfo reveals it for members; each listener
     * receives the activity so it can reach these fields.
     */
    private void initViews() {
        topSwitch = (SwitchButton) findViewById(R.id.sw_group_top);
        if(topSwitch != null) {
            topSwitch.setVisibility(View.GONE);
            topSwitch.setOnSwitchChangedListener(new GroupTopSwitchListener(this));
        }
        notifySwitch = (SwitchButton) findViewById(R.id.sw_group_notfaction);
        if (notifySwitch != null) {
            notifySwitch.setVisibility(View.GONE);
            notifySwitch.setOnSwitchChangedListener(new GroupMuteSwitchListener(this));
        }
        collectionSwitch = (SwitchButton) findViewById(R.id.sw_group_collection);
        if (collectionSwitch != null) {
            collectionSwitch.setVisibility(View.GONE);
            collectionSwitch.setOnSwitchChangedListener(new GroupDetailToggleListener(this));
        }

        cleanLayout = findViewById(R.id.ll_group_clean);
        if(cleanLayout != null) {
            cleanLayout.setOnClickListener(this);
        }
        memberGrid = (NoScrollGridView) findViewById(R.id.gridview_group_member);
        // Built while isMember is still false, so the adapter starts with an empty list and a
        // count of 0.
        memberAdapter = new MemberGridAdapter(this, memberIds);
        memberGrid.setAdapter(memberAdapter);
        groupNameLayout = findViewById(R.id.ll_group_name);
        if (groupNameLayout != null) {
            groupNameLayout.setOnClickListener(this);
        }
        groupNameText = (TextView) findViewById(R.id.group_name_tv);
        codeLayout = findViewById(R.id.ll_group_code);
        codeDividerView = findViewById(R.id.ll_group_code_divider);
        // The QR code row and its divider follow AppConfig.groupQrCodeEnabled.
        if (AppConfig.groupQrCodeEnabled) {
            codeLayout.setVisibility(View.VISIBLE);
            codeDividerView.setVisibility(View.VISIBLE);
        } else {
            codeLayout.setVisibility(View.GONE);
            codeDividerView.setVisibility(View.GONE);
        }
        if(codeLayout != null) {
            codeLayout.setOnClickListener(new GroupQRCodeOpenListener(this));
        }

        informLayout = findViewById(R.id.ll_group_inform);

        if (informLayout != null) {
            informLayout.setOnClickListener(new GroupInformListener(this));
        }

        portLayout = findViewById(R.id.ll_group_port);
        if (portLayout != null) {
            portLayout.setOnClickListener(new GroupMemberListOpener(this));
        }
        groupNumberText = (TextView) findViewById(R.id.group_number_tv);
        quitButton = (Button) findViewById(R.id.group_quit);
        if (quitButton != null) {
            quitButton.setOnClickListener(this);
        }
    }

    /*
     * 刷新群详细信息
     */
    private void refreshGroupInfo() {
        if (groupInfo != null) {
            // memberIds now refers to the group's own list, not a copy, and the adapter trims
            // views of this same list.
            memberIds = groupInfo.mGroupUserIds;
            // 判断当前用户是否为群成员
            isMember = false;
            if (memberIds != null) {
                // Linear scan with no break, so every id is compared even after a match; empty ids
                // are skipped.
                for (int i = 0; i < memberIds.size(); i++)
                    if (!TextUtils.isEmpty(memberIds.get(i)) && memberIds.get(i).equals(AccountInfoManager.INSTANCE.getUserID())) {
                        isMember = true;
                    }
            }
            if (isMember) {
                if (memberIds != null && groupNumberText != null) {
                    // The count label is the raw list size plus 人; for example, 12 ids show as
                    // 12人.
                    groupNumberText.setText(memberIds.size() + "人");
                }
                if (portLayout != null) {
                    portLayout.setEnabled(true); // 有资格查看群成员
                }
                // Ownership is decided only for members, by comparing mOwnerUserId with the
                // current user id.
                if (groupInfo.mOwnerUserId != null && groupInfo.mOwnerUserId.equals(AccountInfoManager.INSTANCE.getUserID())) {
                    isOwner = true;
                }
                // Called after isMember and isOwner are final for this pass, because
                // updateMemberList picks the trim size and tiles from them.
                memberAdapter.setMembers(memberIds);
                if (memberAdapter != null) {
                    memberAdapter.notifyDataSetChanged();
                }
                if (groupNameText != null) {
                    groupNameText.setText(groupInfo.mGroupName);
                }
                if (groupNameLayout != null) {
                    groupNameLayout.setEnabled(true);
                }
                if (notifySwitch != null) {
                    notifySwitch.setVisibility(View.VISIBLE);
                }
                // init notify switch
                RongIMClient.getInstance().getConversationNotificationStatus(
                        Conversation.ConversationType.GROUP,
                        groupInfo.mGroupId,
                        new DoNotDisturbStatusCallback(this)
                );
                if (topSwitch != null) {
                    topSwitch.setVisibility(View.VISIBLE);// 有资格查看群成员，有资格置顶消息
                }
                // init top switch
                RongIMClient.getInstance().getConversation(
                        Conversation.ConversationType.GROUP,
                        groupInfo.mGroupId,
                        new TopStatusCallback(this)
                );

                if (collectionSwitch != null) {
                    collectionSwitch.setVisibility(View.VISIBLE); // 有资格查看群成员，有资格收藏
                }
                // init collection
                if (memberRequestId != null) {
                    CollectedRequestManager.getInstance().cancel(memberRequestId);
                    memberRequestId = null;
                }

                memberRequestId = CollectedRequestManager.getInstance().checkCollectedGroup(groupInfo.mGroupId,
                        new GroupToggleResultCallback(GroupDetailActivity.this));
                if (quitButton != null) {
                    quitButton.setEnabled(true);
                }
            } else {
                // Non-members see an empty count and name, disabled rows, hidden switches and a
                // disabled quit button.
                if (groupNumberText != null) {
                    groupNumberText.setText("");
                }
                if (portLayout != null) {
                    portLayout.setEnabled(false); // 无资格查看群成员
                }
                if (groupNameText != null) {
                    groupNameText.setText("");
                }
                if (portLayout != null) {
                    groupNameLayout.setEnabled(false); // 无资格查看群成员
                }
                if (topSwitch != null) {
                    topSwitch.setVisibility(View.GONE);// 无资格置顶消息
                }
                if (notifySwitch != null) {
                    notifySwitch.setVisibility(View.GONE);// 无资格查看群成员
                }
                if (collectionSwitch != null) {
                    collectionSwitch.setVisibility(View.GONE); // 无资格收藏
                }
                if (quitButton != null) {
                    quitButton.setEnabled(false);
                }
                // With isMember false, the adapter resets to an empty list and getCount returns 0.
                memberAdapter.setMembers(memberIds);
            }
        }
    }

    /**
     * Member avatars followed by trailing action tiles. updateMemberList sets the trim and the
     * tile flags, while getCount and getView read the activity's isMember live.
     */
    class MemberGridAdapter extends BaseAdapter {

        final GroupDetailActivity activity = GroupDetailActivity.this;
        Context context;

        private List<String> displayedMembers;

        private boolean hasAddEntry;
        private boolean showAddButton;

        public MemberGridAdapter(Context context, List<String> displayedMembers) {
            this.context = context;
            updateMemberList(displayedMembers);
        }

        /**
         * Worked example with 20 members: an owner shows the first 8, an add tile and a remove
         * tile, which is 10 cells. An ordinary member shows the first 9 and an add tile, which is
         * also 10 cells.
         */
        private void updateMemberList(List<String> displayedMembers) {

            if (isMember) {
                if (isOwner) { // 当自己是群主的时候，默认是有邀请和删除的按钮显示的
                    if (displayedMembers.size() >= 8) {
                        // subList returns a view over the group's list, not a copy.
                        this.displayedMembers = displayedMembers.subList(0, 8); /**
                         * 群主默认可以删除，群人数在8及以上时只取前八个群成员
                         */
                    } else {
                        this.displayedMembers = displayedMembers;
                    }
                    this.hasAddEntry = true;
                    this.showAddButton = true;

                } else { // 不是群主且是群成员，人数在9及以上时只取前九个群成员
                    // 普通的群成员，默认是只有邀请的按钮显示，不能删除人
                    if (displayedMembers.size() >= 9) {
                        this.displayedMembers = displayedMembers.subList(0,
                                9);

                    } else {
                        this.displayedMembers = displayedMembers;
                    }
                    this.hasAddEntry = true;
                    this.showAddButton = false;
                }
            } else {
                this.displayedMembers = new ArrayList<String>();
                this.hasAddEntry = false;
                this.showAddButton = false;
            }

            // With exactly one displayed member, for example an owner alone, showAddButton is
            // cleared, so only that member and the add tile remain.
            if (this.displayedMembers.size() == 1) { // 当群成员只剩下自己时，不显示删除按钮
                this.showAddButton = false;
            }
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.group_member_gridview_item, null);
            }
            AsyncImageView img = (AsyncImageView) convertView
                    .findViewById(R.id.iv_avatar);
            TextView name = (TextView) convertView.findViewById(R.id.tv_username);
            // showAddButton controls the remove tile, drawn in the last cell. For example, an
            // owner with 3 members has 5 cells: members at 0–2, add at 3 and remove at 4.
            if (position == getCount() - 1 && showAddButton) {
                name.setText("");
                img.loadImage(null, R.drawable.icon_btn_deleteperson);// 删除群人
                img.setOnClickListener(new GroupRemoveMemberClickListener(this));

            } else if (isMember && ((showAddButton && position == getCount() - 2) || (!showAddButton && position == getCount() - 1))) {
                name.setText("");
                img.loadImage(null, R.drawable.icon_btn_addperson);// 添加群人
                img.setOnClickListener(new GroupAddMemberClickListener(this));

            } else {
                // If no user info is cached, the cell shows a blank name and the default avatar; a
                // later MUserInfo event triggers a redraw.
                final MUserInfo groupUserInfo = UserInfoManager.getInstance()
                        .getUserInfo(displayedMembers.get(position), false);
                if (groupUserInfo != null
                        && !TextUtils.isEmpty(groupUserInfo.mUserName)) {
                    name.setText(groupUserInfo.mUserName);
                } else {
                    name.setText("");
                }
                img.loadImage(groupUserInfo != null ? groupUserInfo.mImgUrl : null,
                        R.drawable.icon_default_avatar);
                img.setOnClickListener(new GroupMemberProfileClickListener(this, groupUserInfo));
            }
            return convertView;
        }

        @Override
        public int getCount() {

            // Count is the displayed members plus one for hasAddEntry and one for showAddButton;
            // it is 0 for non-members.
            int size = 0;
            if (isMember) {
                if (hasAddEntry) {
                    size = 1;
                }
                if (showAddButton) {
                    size += 1;
                }
                size += this.displayedMembers.size();
            }
            return size;

        }

        public List<String> getMembers() {
            return displayedMembers;
        }

        @Override
        public Object getItem(int position) {
            // Only positions below displayedMembers.size() map to a member id; higher positions
            // are the action tiles.
            return displayedMembers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recomputes the trimmed list and the tile flags from the activity's current state, then
         * redraws.
         */
        public void setMembers(List<String> members) {
            updateMemberList(members);
            notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_group_name:
                // The extra keys are the same strings as GroupRenameActivity's BUNDLE_FROM_GROUPID
                // and BUNDLE_GROUP_NAME; request code 1 is matched in onActivityResult.
                Intent intent = new Intent(this, GroupRenameActivity.class);
                intent.putExtra("bundle_from_groupid", groupId);
                if (groupInfo != null) {
                    intent.putExtra("bundle_group_name", groupInfo.mGroupName);
                }
                startActivityForResult(intent, 1);
                break;
            case R.id.ll_group_clean:
                // Clearing chat history happens only through the dialog's positive-button
                // listener.
                CustomPromptDialog.createDialog(this).setContentText("确定删除聊天记录吗?")
                    .setPositiveButton("确定", new GroupQuitConfirmListener(this))
                    .setNegativeButton("取消", new GroupQuitCancelListener(this))
                    .show();
                break;
            case R.id.group_quit:
                // Quitting is also behind a confirmation dialog, handled by its positive-button
                // listener.
                CustomPromptDialog.createDialog(this).setContentText("删除并退出后，将不再接受此群聊信息")
                        .setPositiveButton("确定", new GroupQuitClickListener(this))
                        .setNegativeButton("取消", new GroupDeleteCancelListener(this))
                        .show();
                break;
            default:

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the rename screen; a cancelled rename or missing data is ignored.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                String name = data
                        .getStringExtra(GroupRenameActivity.BUNDLE_GROUP_NAME);
                if (groupInfo != null) {
                    // Updates the in-memory record and saves it through UserInfoManager; this
                    // method does not change groupNameText itself.
                    groupInfo.mGroupName = name;
                    UserInfoManager.getInstance().saveGroupInfo(groupInfo);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        /*
         * 取消尚未完成的请求
         */
        super.onDestroy();
        // Group and conversation ids go to GroupRequestManager, and the other three go to
        // CollectedRequestManager.
        if (groupInfoRequestId != null) {
            GroupRequestManager.getInstance().cancelRequest(groupInfoRequestId);
            groupInfoRequestId = null;
        }
        if (conversationRequestId != null) {
            GroupRequestManager.getInstance().cancelRequest(conversationRequestId);
            conversationRequestId = null;
        }
        if (memberRequestId != null) {
            CollectedRequestManager.getInstance().cancel(memberRequestId);
            memberRequestId = null;
        }
        if (cleanRequestId != null) {
            CollectedRequestManager.getInstance().cancel(cleanRequestId);
            cleanRequestId = null;
        }
        if (informRequestId != null) {
            CollectedRequestManager.getInstance().cancel(informRequestId);
            informRequestId = null;
        }

        // Unregistering stops events from reaching this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MGroupInfo group) {
        // Only updates for the displayed group id are applied; while groupInfo is null every event
        // is ignored.
        if (group != null && groupInfo != null
                && group.mGroupId != null
                && group.mGroupId.equals(groupInfo.mGroupId)) {
            groupInfo = group;// 收到更新群信息的通知
            refreshGroupInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MUserInfo userInfo) {
        // Redraws when the updated user is among the displayed members; a duplicated id triggers
        // one notify per matching position.
        if (userInfo != null && memberAdapter != null && memberAdapter.getMembers() != null) {
            for (int i = 0; i < memberAdapter.getMembers().size(); i++) {
                if (!TextUtils.isEmpty(userInfo.mUserId) && userInfo.mUserId.equals(memberAdapter.getMembers().get(i))) {
                    if (memberAdapter != null) {
                        memberAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
