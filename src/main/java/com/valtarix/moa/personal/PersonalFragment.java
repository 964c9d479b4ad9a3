/*
 * Shows the signed-in user's profile page: portrait, name, gender and a company summary, with
 * entries for the add menu, QR scanning, profile detail, companies, settings and feedback. Values
 * come from AccountInfoManager and CompanyOrderManager. The page is redrawn on resume, on appear
 * and when a department placeholder event arrives, and the portrait is updated when a user info
 * event for the current user arrives. onCreateView registers on the default EventBus and starts a
 * user info request, keeping its id so onDestroyView can cancel it and unregister. Camera
 * permission results for request code 0 complete the QR scan started by QrScanClickListener.
 */
package com.valtarix.moa.personal;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.valtarix.android.foundation.framework.OBBaseFragment;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.MainActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.api.CompanyOrderManager;
import com.valtarix.moa.contact.data.Company;
import com.valtarix.moa.contact.data.ContactPlaceholders;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.im.ui.widget.AsyncImageView;
import com.valtarix.moa.personal.request.RequestManager;
import com.valtarix.moa.widget.CustomPromptDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalFragment extends OBBaseFragment {
    private TextView nameText;
    private TextView companyNameText;
    private TextView companyCountText;
    private ImageView genderIcon;
    private View rootView;
    private AsyncImageView portraitView;
    private View titleBar;
    /**
     * Package-private; AddClickListener anchors its popup on this view.
     */
    View addButton;//添加按钮
    private View qrCodeButton;//二维码扫描按钮
    private View userDetailView;//个人详情
    private View indicatorIcon;//进入个人详情的指示箭头
    private View companyContainer;//我的企业入口
    private View settingContainer;
    private View feedbackContainer;//意见反馈
    /**
     * URL last loaded into portraitView. It is compared with the account's portrait so the image
     * reloads only when the URL changes.
     */
    private String portraitUrl;
    /**
     * Id of the pending user info request, or null when none is in flight. It is cancelled before
     * each new request and in onDestroyView.
     */
    private Integer subscriptionId = null;

    public PersonalFragment() {
        this.setFragmentName("PersonalFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QLog.d("PersonalFragment", "onCreateView");
        // Balanced by the unregister in onDestroyView. A second onCreateView without that
        // unregister would make EventBus reject the duplicate registration.
        EventBus.getDefault().register(this);
        rootView = super.onCreateView(inflater, container, R.layout.fragment_personal_layout, savedInstanceState);
        // initViews must run first, because bindClickListeners attaches listeners to the views it
        // finds. portraitView is used there without a null check, so the layout must contain it.
        initViews();
        bindClickListeners();
        subscribeNotificationSettings();
        return rootView;
    }

    private void initViews() {
        portraitView = (AsyncImageView) rootView.findViewById(R.id.personal_user_image_iv);
        // The portrait loads only when the account has one. Otherwise the layout's own image
        // stays.
        if (!TextUtils.isEmpty(AccountInfoManager.INSTANCE.getUserPortrait())) {
            if (portraitView != null) {
                this.portraitUrl = AccountInfoManager.INSTANCE.getUserPortrait();
                portraitView.loadImage(portraitUrl, R.drawable.icon_my_default_head);
            }
        }

        titleBar = rootView.findViewById(R.id.title);
        // #00000000 has an alpha of 0, so the title bar is fully transparent.
        titleBar.setBackgroundColor(Color.parseColor("#00000000"));

        addButton = rootView.findViewById(R.id.main_activity_header_add);
        qrCodeButton = rootView.findViewById(R.id.main_activity_header_qrcode);
        userDetailView = rootView.findViewById(R.id.main_activity_user_detail);
        userDetailView.setVisibility(View.VISIBLE);

        // The QR button is shown or removed from the layout according to AppConfig.qrCodeEnabled.
        // Its listener is still attached in both cases.
        if (AppConfig.qrCodeEnabled) {
            qrCodeButton.setVisibility(View.VISIBLE);
        } else {
            qrCodeButton.setVisibility(View.GONE);
        }

        indicatorIcon = rootView.findViewById(R.id.fragment_personal_indicator_iv);
        nameText = (TextView) rootView.findViewById(R.id.fragment_personal_name_tv);
        genderIcon = (ImageView) rootView.findViewById(R.id.fragment_personal_gender_iv);
        companyNameText = (TextView) rootView.findViewById(R.id.fragment_personal_mycompany_tv1);
        companyCountText = (TextView) rootView.findViewById(R.id.fragment_personal_mycompany_tv2);
        companyContainer = rootView.findViewById(R.id.fragment_personal_mycompany_container);//我的企业入口
        settingContainer = rootView.findViewById(R.id.fragment_personal_setting_container);//个人设置
        feedbackContainer = rootView.findViewById(R.id.fragment_personal_feedback_container);//问题反馈
    }

    private void bindClickListeners() {
        if (addButton != null) {
            addButton.setOnClickListener(new AddClickListener(this));
        }
        if (qrCodeButton != null) {
            qrCodeButton.setOnClickListener(new QrScanClickListener(this));
        }
        if (userDetailView != null) {
            userDetailView.setOnClickListener(new PersonDetailClickListener(this));
        }

        portraitView.setOnClickListener(new PortraitClickListener(this));
        if (null != indicatorIcon) {
            indicatorIcon.setOnClickListener(new PersonDetailAltClickListener(this));
        }

        if (null != companyContainer) {
            companyContainer.setOnClickListener(new CompanyEntryClickListener(this));
        }

        if (null != settingContainer) {
            settingContainer.setOnClickListener(new SettingsClickListener(this));
        }

        if (null != feedbackContainer) {
            feedbackContainer.setOnClickListener(new CustomServiceClickListener(this));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MUserInfo userInfo) {
        // Only events for the signed-in user count. The portrait URL is then read from
        // AccountInfoManager rather than from the event, and the image reloads only when that URL
        // differs from the last one shown.
        if (userInfo != null && AccountInfoManager.INSTANCE.getUserID().equals(userInfo.mUserId)) {

            if (!TextUtils.isEmpty(AccountInfoManager.INSTANCE.getUserPortrait())) {
                if (portraitView != null &&
                        (portraitUrl == null || (!portraitUrl.equals(AccountInfoManager.INSTANCE.getUserPortrait())))) {
                    this.portraitUrl = AccountInfoManager.INSTANCE.getUserPortrait();
                    portraitView.loadImage(portraitUrl, R.drawable.icon_my_default_head);
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ContactPlaceholders.DepartmentPlaceholder companyDepartments) {
        // Company data may have changed, so the whole profile block is redrawn.
        refreshProfileViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any outstanding user info request before unregistering, undoing what
        // onCreateView set up.
        if (subscriptionId != null) {
            RequestManager.getInstance().cancelRequest(subscriptionId.intValue());
            subscriptionId = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAppear() {
        super.onAppear();
        // onAppear and onResume both redraw, so fresh account data is shown however the page
        // becomes visible.
        refreshProfileViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshProfileViews();
    }

    private void subscribeNotificationSettings() {
        // Cancels any earlier request first so that at most one user info request is pending. The
        // new request's id is kept so it can be cancelled later.
        if (subscriptionId != null) {
            RequestManager.getInstance().cancelRequest(subscriptionId.intValue());
            subscriptionId = null;
        }
        subscriptionId = RequestManager.getInstance().getUserInfo(AccountInfoManager.INSTANCE.getUserID(), true, new UserInfoLoadListener(this));
    }

    final void refreshProfileViews() {
        if (genderIcon != null) {
            // Gender is compared as text. A value of 2 becomes "2" and selects the female icon.
            // Any other non-empty value keeps the male icon, and an empty string sets the male
            // image but leaves the visibility unchanged.
            String gender = String.valueOf(AccountInfoManager.INSTANCE.getUserGender());
            int genderResId = R.drawable.icon_gender_male;
            if (!TextUtils.isEmpty(gender)) {
                genderIcon.setVisibility(View.VISIBLE);
                if (gender.equals(String.valueOf(2))) {
                    genderResId = R.drawable.icon_gender_female;
                }
            }
            genderIcon.setImageResource(genderResId);
        }

        if (nameText != null) {
            // An empty name is set explicitly, so a previously shown name is cleared.
            if (!TextUtils.isEmpty(AccountInfoManager.INSTANCE.getUserName())) {
                nameText.setText(AccountInfoManager.INSTANCE.getUserName());
            } else {
                nameText.setText("");
            }
        }

        //我的企业
        List<Company> companies = CompanyOrderManager.getInstance().getOrderedCompanies(getActivity().getApplicationContext());
        // The lookup above dereferences getActivity, so this method needs an attached fragment.
        // One company shows its full name, several show a count (three gives "3个"), and none or a
        // null list switch to the personal-user prompt.
        if (companies != null && companies.size() > 0) {
            companyNameText.setText("我的企业");
            if (companies.size() == 1) {
                companyCountText.setText(companies.get(0).mCompanyFullName);
            } else {
                companyCountText.setText(companies.size() + "个");
            }
        } else {
            companyNameText.setText("个人用户");
            companyCountText.setText("马上创建团队,享受更多高级功能");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 0 is the camera request made by QrScanClickListener.
            case 0:
                // Rechecks the permission itself instead of reading grantResults. If it is still
                // denied, a dialog offers to open settings through CameraSettingClickListener;
                // otherwise the scanner starts.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    CustomPromptDialog.createDialog(getActivity())
                            .setContentText(getString(R.string.camera_error_message))
                            .setPositiveButton(getString(R.string.camera_go_setting), new CameraSettingClickListener(this))
                            .setNegativeButton(getString(R.string.camera_cancel), null)
                            .show();
                } else {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    // Started through the activity, so the result for MainActivity.REQUEST_CODE_QR
                    // is delivered to the activity, not to this fragment.
                    getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_QR);
                }
                break;

            default:
                break;
        }
    }
}
