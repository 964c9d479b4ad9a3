/*
 * Hosts one chat conversation opened through a rong URI whose last path segment names the
 * conversation type and whose query carries targetId and title. onCreate reads those values and
 * shows or hides the header's right button based on group membership. handleIntent then does one
 * of three things: shows the conversation fragment, starts the login path, or sends system
 * conversations to MainActivity. The fields title, memberCountText, targetId and conversationType
 * are shared between onCreate, the EventBus handlers and updateTitle, which onStart calls to paint
 * the header. Listeners set on the RongIM and RongIMClient singletons in onCreate are cleared in
 * onDestroy, along with the EventBus registration.
 */
package com.valtarix.moa.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.MainActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.AccountMainActivity;
import com.valtarix.moa.contact.userinfo.MGroupInfo;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.RongIM;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 融云会话界面
 **/
public class ConversationActivity extends BaseActivity {
    /**
     * Id of the user or group being chatted with; taken from the URI in onCreate and replaced in
     * openDetail by the id in the fragment's URI.
     */
    String targetId;
    /**
     * Header suffix holding the group size in parentheses, such as "(3)"; it stays empty for
     * private chats.
     */
    private String memberCountText;
    private String title;
    Conversation.ConversationType conversationType;
    private ConversationFragment conversationFragment;
    /**
     * Set when the activity was opened from a push notification, so onBackPressed opens
     * MainActivity before finishing.
     */
    private boolean fromPush = false;
    private SharedPreferences preferences;
    Handler typingHandler;
    final String typingText = "对方正在输入...";
    final String voiceTypingText = "对方正在讲话...";
    public static final int SET_TARGET_ID_TITLE = 0;
    public static final int SET_TEXT_TYPING_TITLE = 1;
    public static final int SET_VOICE_TYPING_TITLE = 2;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_conversation_detail_layout);
        // Registered here and unregistered in onDestroy; the MGroupInfo and MUserInfo handlers
        // below keep the header current.
        EventBus.getDefault().register(this);
        preferences = getSharedPreferences("config", MODE_PRIVATE);
        Intent intent = getIntent();
        // Without a data URI none of the fields are set, and onStart's updateTitle then does
        // nothing because conversationType stays null.
        if (intent != null && intent.getData() != null) {
            targetId = intent.getData().getQueryParameter("targetId");
            // The last path segment is upper-cased and matched to an enum constant, so a path
            // ending in /group gives GROUP; Enum.valueOf throws IllegalArgumentException for a
            // segment that names no constant.
            conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
            title = intent.getData().getQueryParameter("title");
            this.memberCountText = "";
            ImageButton btn_right_image = getBtn_right_image();
            btn_right_image.setImageResource(R.drawable.titlebar_more_selector);
            if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {//单聊
                btn_right_image.setVisibility(View.VISIBLE);
            } else if (conversationType.equals(Conversation.ConversationType.GROUP)) {//群聊
                MGroupInfo groupInfo = UserInfoManager.getInstance().getGroupInfo(targetId, false);
                // The right button is shown only if the current account's id is one of the group's
                // member ids; when group info is missing the button is hidden and the title from
                // the URI is kept.
                boolean isCurrentUserInGroup = false;
                if (groupInfo != null && groupInfo.mGroupUserIds != null) {
                    for (int i = 0; i < groupInfo.mGroupUserIds.size(); i++) {
                        if (groupInfo.mGroupUserIds.get(i) != null && groupInfo.mGroupUserIds.get(i).equals(AccountInfoManager.INSTANCE.getUserID())) {
                            isCurrentUserInGroup = true;
                        }
                    }
                    title = groupInfo.mGroupName;
                    // For example, three member ids give "(3)", which updateTitle appends to the
                    // group name.
                    memberCountText = "(" + groupInfo.mGroupUserIds.size() + ")";
                }
                if (isCurrentUserInGroup) {
                    btn_right_image.setVisibility(View.VISIBLE);
                } else {
                    btn_right_image.setVisibility(View.GONE);
                }
            } else {
                btn_right_image.setVisibility(View.GONE);
            }
            btn_right_image.setOnClickListener(new ConversationHeaderClickListener(this));
            handleIntent(intent);
            // The permission request listener is set only from API 23, where runtime permissions
            // exist.
            if (Build.VERSION.SDK_INT >= 23) {
                RongIM.getInstance().setPermissionRequestListener(new ConversationPermissionRequester(this));
            }
            typingHandler = new Handler(new ConversationHandlerCallback(this));
            // The typing listener is set on the static RongIMClient, so it stays in place until
            // onDestroy clears it.
            RongIMClient.setTypingStatusListener(new TypingStatusListener(this));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateTitle(conversationType, targetId);
    }


    @Override
    protected boolean needCleanStack() {
        return true;
    }

    /**
     * Chooses how to open the conversation. For a rong URI with isFromPush equal to "true", the
     * notification is recorded and the login path runs. With any other isFromPush value, a
     * disconnected client leads to login, or to MainActivity for a system conversation path; a
     * connected client opens MainActivity for system paths and the chat otherwise. Other URIs run
     * the login path after 300 ms when disconnected, or show the chat at once.
     */
    private void handleIntent(Intent intent) {
        if (intent == null || intent.getData() == null)
            return;
        if (intent.getData().getScheme().equals("rong") && intent.getData().getQueryParameter("isFromPush") != null) {
            if (intent.getData().getQueryParameter("isFromPush").equals("true")) {
                RongIMClient.getInstance().recordNotificationEvent(targetId);
                showProgressDialog(0);
                fromPush = true;
                handlePushLogin();
            } else if (RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
                showProgressDialog(0);
                if (intent.getData().getPath().contains("conversation/system")) {

                    // System conversations are not shown here: MainActivity is opened with the
                    // systemconversation flag and this activity finishes.
                    Intent in = new Intent(this, MainActivity.class);
                    in.putExtra("systemconversation", true);
                    startActivity(in);
                    finish();
                    return;
                } else {
                    handlePushLogin();
                }
            } else if (intent.getData().getPath().contains("conversation/system")) {

                Intent in = new Intent(this, MainActivity.class);
                in.putExtra("systemconversation", true);
                startActivity(in);
                finish();
            } else {
                showConversation(conversationType, targetId);
            }
        } else if (RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
            showProgressDialog(0);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    handlePushLogin();
                }
            }, 300);
        } else {
            showConversation(conversationType, targetId);
        }
    }

    /**
     * A stored token equal to "default" sends the user to AccountMainActivity and closes this
     * screen; any other value, including the empty default used when the key is absent, goes to
     * handleLoginToken.
     */
    final void handlePushLogin() {
        String loginTokenPush = preferences.getString("loginToken", "");
        if (loginTokenPush.equals("default")) {
            QLog.e("ConversationActivity push", "push2");
            Intent in = new Intent(this, AccountMainActivity.class);
            startActivity(in);
            this.finish();
        } else {
            QLog.e("ConversationActivity push", "push3");
            handleLoginToken(loginTokenPush);
        }
    }

    private void handleLoginToken(String loginToken) {
    }

    private void showConversation(Conversation.ConversationType conversationType, String targetId) {
        conversationFragment = new ConversationFragment();
        Uri uri = Uri.parse("rong://" + ConversationActivity.this.getApplicationInfo().packageName).buildUpon().appendPath("conversation").appendPath(conversationType.getName().toLowerCase()).appendQueryParameter("targetId", targetId).build();
        conversationFragment.setFragmentUri(uri);//设置会话界面 fragment url
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.conversation_content_framelayout, conversationFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Private chats show the title or, if it is empty, the raw target id; group chats show the
     * same with memberCountText appended. Customer service uses a fixed label and other types use
     * a string resource. A null type leaves the header unchanged.
     */
    final void updateTitle(Conversation.ConversationType conversationType, String targetId) {
        if (conversationType != null) {
            if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
                if (!TextUtils.isEmpty(title)) {
                    setHeaderTitle(title);
                } else
                    setHeaderTitle(targetId);
            } else if (conversationType.equals(Conversation.ConversationType.GROUP)) {
                if (!TextUtils.isEmpty(title)) {
                    setHeaderTitle(title, memberCountText);
                } else
                    setHeaderTitle(targetId, memberCountText);
            } else if (conversationType.equals(Conversation.ConversationType.CUSTOMER_SERVICE)) {
                setHeaderTitle("意见反馈");
            } else {
                setHeaderTitle(getResources().getString(R.string.de_actionbar_sub_defult));
            }
        }
    }

    //跳转到好友或群组详情
    final void openDetail() {
        // The target id is read again from the first attached fragment's URI, so at least one
        // fragment must be attached when this runs.
        targetId = ((BaseActivity2) getSupportFragmentManager().getFragments().get(0)).getFragmentUri().getQueryParameter("targetId");
        Intent intent = null;
        // Only group and private chats have a detail screen; for other types no activity starts.
        // Request code 500 is matched in onActivityResult.
        if (conversationType == Conversation.ConversationType.GROUP) {
            intent = new Intent(this, GroupDetailActivity.class);
        } else if (conversationType == Conversation.ConversationType.PRIVATE) {
            intent = new Intent(this, FriendDetailActivity.class);
        }

        if (intent != null) {
            intent.putExtra("TargetId", targetId);
            startActivityForResult(intent, 500);
        }

    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first; only when it does not consume it does the
        // activity close, opening MainActivity first if it was started from a push.
        if (conversationFragment == null || !conversationFragment.onBackPressed()) {
            if (fromPush) {
                fromPush = false;
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These listeners live on shared singletons, so they are cleared here to stop them holding
        // on to this destroyed activity.
        RongIM.getInstance().setMessageClickListener(null);
        RongIM.getInstance().setPermissionRequestListener(null);
        RongIMClient.setTypingStatusListener(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MGroupInfo info) {
        // A null conversationType also passes this check, though updateTitle then leaves the
        // header alone. The event applies only if its group id matches targetId; the member count
        // and the right button's visibility are recomputed the same way as in onCreate.
        if (conversationType == null || conversationType.equals(Conversation.ConversationType.GROUP)) {
            if (info != null && targetId != null && targetId.equals(info.mGroupId)) {
                title = info.mGroupName;
                if (info.mGroupUserIds != null) {
                    memberCountText = "(" + info.mGroupUserIds.size() + ")";
                }
                updateTitle(conversationType, targetId);
                ImageButton btn_right_image = getBtn_right_image();
                boolean isCurrentUserInGroup = false;
                if (info != null && info.mGroupUserIds != null) {
                    for (int i = 0; i < info.mGroupUserIds.size(); i++) {
                        if (info.mGroupUserIds.get(i) != null && info.mGroupUserIds.get(i).equals(AccountInfoManager.INSTANCE.getUserID())) {
                            isCurrentUserInGroup = true;
                        }
                    }
                }
                if (isCurrentUserInGroup) {
                    btn_right_image.setVisibility(View.VISIBLE);
                } else {
                    btn_right_image.setVisibility(View.GONE);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MUserInfo info) {
        if (conversationType == null || conversationType.equals(Conversation.ConversationType.PRIVATE)) {
            if (info != null && targetId != null && targetId.equals(info.mUserId)) {
                title = info.mUserName;
                // A matching user update always clears the count suffix and shows the right
                // button.
                memberCountText = "";
                updateTitle(conversationType, targetId);
                ImageButton btn_right_image = getBtn_right_image();
                btn_right_image.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 500 comes from openDetail; an OK result from the detail screen also closes this
        // conversation.
        if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
