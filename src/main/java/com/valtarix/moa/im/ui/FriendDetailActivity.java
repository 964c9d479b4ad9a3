/*
 * Shows the detail screen of a private chat partner whose id comes from the TargetId extra, as
 * sent by ConversationActivity.openDetail. onCreate loads the cached user info and wires the
 * clickable rows and three switches. refreshView runs on each onStart and on every MUserInfo event
 * for the same id. It paints the avatar and name, asks RongIMClient for notification status and
 * the conversation, and asks CollectedRequestManager for the collected state. Pending collect,
 * uncollect and check requests are cancelled in onDestroy.
 */
package com.valtarix.moa.im.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.contact.collection.CollectedRequestManager;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.ui.widget.AsyncImageView;
import com.valtarix.moa.widget.SwitchButton;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 联系人（单聊）详情界面
 **/
public class FriendDetailActivity extends BaseActivity {
    private View informLayout;
    private View addPersonLayout;
    private View personLayout;
    private View cleanLayout;
    String friendId;
    /**
     * Ids of pending CollectedRequestManager requests, kept so they can be cancelled; null means
     * none is pending.
     */
    Integer uncollectRequestId;
    Integer collectRequestId;
    SwitchButton topSwitch, notifySwitch, collectionSwitch;
    private AsyncImageView avatarView;
    private TextView nameText;
    private MUserInfo userInfo;
    Integer checkRequestId;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
        setContentView(R.layout.conversation_friendinfo_detail_layout);
        setHeaderTitle("聊天信息");
        friendId = getIntent().getStringExtra("TargetId");
        // If no user info is returned, refreshView draws nothing and makes no requests until an
        // MUserInfo event for this id arrives.
        userInfo = UserInfoManager.getInstance().getUserInfo(friendId, true);
        initViews();
    }

    private void initViews() {
        cleanLayout = findViewById(R.id.clean_friend);
        if (cleanLayout != null) {
            cleanLayout.setOnClickListener(new ClearHistoryClickListener(this));
        }
        addPersonLayout = findViewById(R.id.add_person_ll);
        if (addPersonLayout != null) {
            addPersonLayout.setOnClickListener(new SelectContactClickListener(this));
        }
        personLayout = findViewById(R.id.person_ll);
        if (personLayout != null) {
            personLayout.setOnClickListener(new PersonInfoClickListener(this));
        }
        informLayout = findViewById(R.id.ll_friend_inform);
        if (informLayout != null) {
            informLayout.setOnClickListener(new InformClickListener(this));
        }
        avatarView = (AsyncImageView) findViewById(R.id.iv_avatar);
        nameText = (TextView) findViewById(R.id.tv_username);
        topSwitch = (SwitchButton) findViewById(R.id.sw_freind_top);
        notifySwitch = (SwitchButton) findViewById(R.id.sw_freind_notification);
        collectionSwitch = (SwitchButton) findViewById(R.id.sw_freind_collection);
        // Unlike the row views, the three switches are used without a null check, so the layout
        // has to contain them.
        notifySwitch.setOnSwitchChangeListener(new FriendMuteSwitchListener(this));
        topSwitch.setOnSwitchChangeListener(new FriendTopSwitchListener(this));
        collectionSwitch.setOnSwitchChangeListener(new FriendBlockSwitchListener(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshView();

    }

    private void refreshView() {
        if (userInfo != null) {
            //好友头像
            if (avatarView != null) {
                avatarView.loadImage(userInfo.mImgUrl, R.drawable.icon_default_avatar);
            }
            //好友昵称
            if (nameText != null) {
                if (!TextUtils.isEmpty(userInfo.mUserName)) {
                    nameText.setText(userInfo.mUserName);
                } else {
                    // An empty name clears the text so an earlier name is not left showing.
                    nameText.setText("");
                }
            }
            // Both lookups for the private conversation answer asynchronously through callbacks
            // that receive this activity.
            RongIMClient.getInstance().getConversationNotificationStatus(Conversation.ConversationType.PRIVATE, friendId, new FriendNotificationStatusCallback(this));
            RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, friendId, new FriendTopConversationCallback(this));

            // Because refreshView runs on every onStart and every matching event, an earlier check
            // still in flight is cancelled first, so only the latest request id is kept.
            if (checkRequestId != null) {
                CollectedRequestManager.getInstance().cancel(checkRequestId);
                checkRequestId = null;
            }

            checkRequestId = CollectedRequestManager.getInstance().checkCollectedUser(friendId, new FriendRequestCallback(this));

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each tracked request is cancelled and its id cleared before the EventBus registration is
        // removed.
        if (collectRequestId != null) {
            CollectedRequestManager.getInstance().cancel(collectRequestId);
            collectRequestId = null;
        }

        if (uncollectRequestId != null) {
            CollectedRequestManager.getInstance().cancel(uncollectRequestId);
            uncollectRequestId = null;
        }
        if (checkRequestId != null) {
            CollectedRequestManager.getInstance().cancel(checkRequestId);
            checkRequestId = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MUserInfo info) {
        // Events for other users are ignored; a matching one replaces the cached info and redraws
        // the screen.
        if (info != null && info.mUserId.equals(friendId)) {
            this.userInfo = info;
            refreshView();
        }
    }
}
