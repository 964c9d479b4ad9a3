package com.valtarix.moa;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.valtarix.android.foundation.framework.OBActivityHelper;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.contact.ContactFragment;
import com.valtarix.moa.contact.ui.ContactInfoCache;
import com.valtarix.moa.diagnostics.StatisticsManager;
import com.valtarix.moa.im.RongIM;
import com.valtarix.moa.im.ui.ConversationListFragment;
import com.valtarix.moa.im.ui.JoinGroupByQRCodeActivity;
import com.valtarix.moa.personal.PersonalFragment;
import com.valtarix.moa.personal.data.VersionCheckData;
import com.valtarix.moa.personal.persiondetail.PersionDetailActivitiy;
import com.valtarix.moa.personal.versionupdate.UpdateManager;
import com.valtarix.moa.personal.versionupdate.VersionChecker;
import com.valtarix.moa.remotecontrol.RemoteControlManager;
import com.valtarix.moa.shortcutbadger.ShortcutBadgeUpdater;
import com.valtarix.moa.widget.AddPopupWindow;
import com.valtarix.moa.widget.BadgeView;
import com.valtarix.moa.widget.CustomPromptDialog;
import com.valtarix.moa.widget.NoScrollViewPager;
import com.valtarix.moa.widget.PagerSlidingTabStrip;
import com.valtarix.moa.workflow.WorkflowFragment;
import com.valtarix.moa.workflow.data.BacklogData;
import com.valtarix.moa.workflow.data.FileHolders;
import com.valtarix.moa.workflow.manager.BacklogManager;
import com.valtarix.moa.workflow.manager.MessageBoxManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    public static final String TAG = "MainActivity";
    public static int REQUEST_CODE_QR = 2001;

    private PagerSlidingTabStrip workflowTabStrip;
    private View titleBar;
    private ImageView chatsTabIcon;
    private TextView chatsTabText;
    private ImageView contactTabIcon;
    private TextView contactTabText;
    private ImageView findTabIcon;
    private TextView findTabText;
    private ImageView meTabIcon;
    private TextView meTabText;
    private ImageView mineRedDot;
    private ImageView addIcon;
    private ImageView qrCodeIcon;
    private ImageView userDetailIcon;

    private NoScrollViewPager mainPager;
    List<Fragment> fragments = new ArrayList<Fragment>();

    private BadgeView chatBadge;

    VersionChecker versionChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moa_layout);
        EventBus.getDefault().register(this);
        versionChecker = new VersionChecker();
        versionChecker.setCallback(new VersionUpdateCheckListener(this));
        findViews();
        initPager();
        resetTabColors();
        selectTab(0);
        registerHomeWatcher(this);
    }

    @Override
    protected boolean needGeneralHeader() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        AccountInfoManager.INSTANCE.tryUpdateUserSession();

        if (RemoteControlManager.getInstance().getSession() == null
                || ContactInfoCache.getInstance().getContactInfo() == null) {
            if (AccountInfoManager.INSTANCE.isLogin()) {
                OBActivityHelper.showActivity(this, MOAInitActivity.class, null);
            }
        } else {
            RemoteControlManager.getInstance().setActive(false);
            ContactInfoCache.getInstance().refreshContactInfo();
        }
        MessageBoxManager.getInstance().onRefresh();
        BacklogManager.getInstance().fetchIfIdle();
        versionChecker.requestVersionData();
        StatisticsManager.getInstance().requestUpload();
    }

    private void findViews() {
        RelativeLayout chatsTabLayout = (RelativeLayout) findViewById(R.id.main_activity_chat_rl);
        RelativeLayout contactTabLayout = (RelativeLayout) findViewById(R.id.main_activity_contact_rl);
        RelativeLayout findTabLayout = (RelativeLayout) findViewById(R.id.main_activity_workflow_rl);
        RelativeLayout meTabLayout = (RelativeLayout) findViewById(R.id.main_activity_me_rl);

        titleBar = findViewById(R.id.title);
        chatsTabIcon = (ImageView) findViewById(R.id.tab_img_chats);
        contactTabIcon = (ImageView) findViewById(R.id.tab_img_contact);
        findTabIcon = (ImageView) findViewById(R.id.tab_img_find);
        meTabIcon = (ImageView) findViewById(R.id.tab_img_me);
        chatsTabText = (TextView) findViewById(R.id.tab_text_chats);
        contactTabText = (TextView) findViewById(R.id.tab_text_contact);
        findTabText = (TextView) findViewById(R.id.tab_text_find);
        meTabText = (TextView) findViewById(R.id.tab_text_me);
        mineRedDot = (ImageView) findViewById(R.id.mine_red);
        addIcon = (ImageView) findViewById(R.id.main_activity_header_add);
        qrCodeIcon = (ImageView) findViewById(R.id.main_activity_header_qrcode);
        userDetailIcon = (ImageView) findViewById(R.id.main_activity_user_detail);
        workflowTabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator_workflow_tab);
        if (AppConfig.qrCodeEnabled) {
            qrCodeIcon.setVisibility(View.VISIBLE);
        } else {
            qrCodeIcon.setVisibility(View.GONE);
        }

        chatsTabLayout.setOnClickListener(this);
        contactTabLayout.setOnClickListener(this);
        findTabLayout.setOnClickListener(this);
        meTabLayout.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        qrCodeIcon.setOnClickListener(this);
        userDetailIcon.setOnClickListener(this);
    }

    private void initPager() {
        mainPager = (NoScrollViewPager) findViewById(R.id.moa_main_viewpager);
        mainPager.setLocked(true);

        chatBadge = (BadgeView) findViewById(R.id.badgeview_chat);

        Fragment conversationListFragment;
        ConversationListFragment listFragment = new ConversationListFragment();

        Uri uri;
        if (AppConfig.isDebug) {
            uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")
                    .build();
            listFragment.setListUri(uri);
        } else {
            uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")
                    .build();
            listFragment.setListUri(uri);
        }
        conversationListFragment = listFragment;

        fragments.add(conversationListFragment);
        fragments.add(new ContactFragment());
        fragments.add(new WorkflowFragment());
        fragments.add(new PersonalFragment());
        MainPagerAdapter adapter = new MainPagerAdapter(this, getSupportFragmentManager());
        mainPager.setAdapter(adapter);
        mainPager.setOffscreenPageLimit(4);
        mainPager.setOnPageChangeListener(this);
        initDelayedTasks();
    }

    public PagerSlidingTabStrip getIndicatorView() {
        return workflowTabStrip;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_QR && resultCode == RESULT_OK) {
            String text = data.getStringExtra("text");
            if (!TextUtils.isEmpty(text)) {
                Intent intent = new Intent(this, JoinGroupByQRCodeActivity.class);
                intent.putExtra("qr_str", text);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onPageSelected(int i) {
        resetTabColors();
        selectTab(i);
    }

    private void resetTabColors() {
        chatsTabIcon.setImageResource(R.drawable.tab_chat);
        contactTabIcon.setImageResource(R.drawable.tab_contacts);
        findTabIcon.setImageResource(R.drawable.tab_found);
        meTabIcon.setImageResource(R.drawable.tab_me);

        chatsTabText.setTextColor(getResources().getColor(R.color.bottombar_text_color_normal));
        contactTabText.setTextColor(getResources().getColor(R.color.bottombar_text_color_normal));
        findTabText.setTextColor(getResources().getColor(R.color.bottombar_text_color_normal));
        meTabText.setTextColor(getResources().getColor(R.color.bottombar_text_color_normal));
    }

    private void selectTab(int tabPosition) {
        titleBar.setVisibility(View.VISIBLE);
        workflowTabStrip.setVisibility(View.GONE);
        switch (tabPosition) {
            case 0:
                chatsTabText.setTextColor(getResources().getColor(R.color.bottombar_text_color_selected));
                chatsTabIcon.setImageResource(R.drawable.tab_chat_hover);
                break;
            case 1:
                contactTabText.setTextColor(getResources().getColor(R.color.bottombar_text_color_selected));
                contactTabIcon.setImageResource(R.drawable.tab_contacts_hover);
                break;
            case 2:
                workflowTabStrip.setVisibility(View.VISIBLE);
                findTabText.setTextColor(getResources().getColor(R.color.bottombar_text_color_selected));
                findTabIcon.setImageResource(R.drawable.tab_found_hover);
                break;
            case 3:
                titleBar.setVisibility(View.GONE);
                meTabText.setTextColor(getResources().getColor(R.color.bottombar_text_color_selected));
                meTabIcon.setImageResource(R.drawable.tab_me_hover);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_activity_chat_rl:
                mainPager.setCurrentItem(0, false);
                if (UpdateManager.getInstance().shouldShowDialog()) {
                    UpdateManager.getInstance().promptUpdateIfNeeded(this);
                }
                resetTabColors();
                selectTab(0);
                StatisticsManager.getInstance().logEvent("tab_action");
                break;

            case R.id.main_activity_contact_rl:
                mainPager.setCurrentItem(1, false);
                resetTabColors();
                selectTab(1);
                StatisticsManager.getInstance().logEvent("tab_contact");
                break;

            case R.id.main_activity_workflow_rl:
                mainPager.setCurrentItem(2, false);
                resetTabColors();
                selectTab(2);
                StatisticsManager.getInstance().logEvent("tab_workbench");
                break;

            case R.id.main_activity_me_rl:
                mainPager.setCurrentItem(3, false);
                mineRedDot.setVisibility(View.GONE);
                resetTabColors();
                selectTab(3);
                StatisticsManager.getInstance().logEvent("tab_me");
                break;
            case R.id.main_activity_header_add:
                AddPopupWindow popupWindow = new AddPopupWindow(this);
                popupWindow.toggle(addIcon);
                break;
            case R.id.main_activity_header_qrcode:
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
                        break;
                    }
                }
                Intent i = new Intent(this, CaptureActivity.class);
                startActivityForResult(i, REQUEST_CODE_QR);
                StatisticsManager.getInstance().logEvent("scan");
                break;
            case R.id.main_activity_user_detail:
                Intent intent = new Intent(this, PersionDetailActivitiy.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                final CustomPromptDialog cameraDialog = CustomPromptDialog.createDialog(this);
                cameraDialog.setContentText(getString(R.string.writeread_storage_error_message));
                cameraDialog.setPositiveButton(getString(R.string.camera_go_setting), new StorageGoSettingListener(this));
                cameraDialog.setNegativeButton(getString(R.string.camera_cancel), new StorageCancelListener(this));
                cameraDialog.show();
            } else {
                VersionCheckData data = versionChecker.getVersionData();
                if (data != null) {
                    if (data.getCode() == 0 && UpdateManager.getInstance().shouldShowDialog()) {
                        UpdateManager.getInstance().showUpdateDialog(this, false);
                    }
                }
            }
        } else if (requestCode == 0) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                final CustomPromptDialog cameraDialog = CustomPromptDialog.createDialog(this);
                cameraDialog.setContentText(getString(R.string.camera_error_message));
                cameraDialog.setPositiveButton(getString(R.string.camera_go_setting), new CameraGoSettingListener(this));
                cameraDialog.setNegativeButton(getString(R.string.camera_cancel), new CameraCancelListener(this));
                cameraDialog.show();
            } else {
                startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_CODE_QR);
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("systemconversation", false)) {
            mainPager.setCurrentItem(0, false);
        }

        if (intent.getData() != null && intent.getData().getScheme().equals("rong")
                && intent.getData().getPath().contains("conversationlist")) {

            String isFromPush = intent.getData().getQueryParameter(
                    "isFromPush");
            if (isFromPush != null && isFromPush.equals("false")) {
                mainPager.setCurrentItem(0, false);
            }
        }

        handleRongIntent();
    }

    protected void initDelayedTasks() {

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                RongIM.getInstance().getConversationList(mCountListener, conversationTypes);
            }
        }, 500);

        handlePushConversation();
        handleRongIntent();
    }

    private void handlePushConversation() {
        if (getIntent() != null &&
                getIntent().hasExtra("PUSH_CONVERSATIONTYPE") &&
                getIntent().hasExtra("PUSH_TARGETID")) {
            final String conversationType = getIntent().getStringExtra(
                    "PUSH_CONVERSATIONTYPE");
            final String targetId = getIntent().getStringExtra("PUSH_TARGETID");
            RongIMClient client = RongIMClient.getInstance();
            Conversation.ConversationType type = Conversation.ConversationType.valueOf(conversationType);
            ConversationOpenCallback callback = new ConversationOpenCallback(this, conversationType, targetId);
            client.getConversation(type, targetId, callback);
        }
    }

    private void handleRongIntent() {

        Intent intent = getIntent();

        if (null != intent
                && null != intent.getData()
                && intent.getData().getScheme()
                .equals("rong")) {
            String title = intent.getData().getQueryParameter("pushContent");
            String id = intent.getData().getQueryParameter("pushId");
            String extra = intent.getData().getQueryParameter("extra");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private HomeWatcherReceiver homeWatcher = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (homeWatcher != null) {
            unregisterReceiver(homeWatcher);
            homeWatcher = null;
        }
        UpdateManager.getInstance().cancelDownload();
        EventBus.getDefault().unregister(this);
    }

    private void registerHomeWatcher(Context context) {
        if (homeWatcher == null) {
            homeWatcher = new HomeWatcherReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(homeWatcher, filter);
        }
    }

    @Override
    protected boolean needManageInStack() {
        return false;
    }

    final Conversation.ConversationType[] conversationTypes = new Conversation.ConversationType[]{
            Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP,
            Conversation.ConversationType.SYSTEM, Conversation.ConversationType.PUBLIC_SERVICE,
            Conversation.ConversationType.APP_PUBLIC_SERVICE};

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FileHolders.FileMarker event) {
        refreshUnreadCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FileHolders.FileOption event) {
        refreshUnreadCount();
    }

    private void refreshUnreadCount() {
        RongIMClient.getInstance().getUnreadCount(new UnreadCountCallback(this), conversationTypes);
    }

    final void updateBadge(int chatUnreadCount) {
        int bcount = 0;
        BacklogData backlog = BacklogManager.getInstance().getBacklog();
        if (backlog != null) {
            bcount = backlog.getTotalUnreadMsgNum();
        }
        chatUnreadCount += bcount;
        chatUnreadCount += MessageBoxManager.getInstance().getUnreadCount();
        if (chatUnreadCount == 0) {
            chatBadge.setVisibility(View.GONE);
        } else if (chatUnreadCount > 0 && chatUnreadCount < 100) {
            chatBadge.setVisibility(View.VISIBLE);
            chatBadge.setText(chatUnreadCount + "");
        } else {
            chatBadge.setVisibility(View.VISIBLE);
            chatBadge.setText("···");
        }
        ShortcutBadgeUpdater.updateCount(this, chatUnreadCount);
    }

    public RongIM.UnreadCountListener mCountListener = new MainUnreadListener(this);
}
