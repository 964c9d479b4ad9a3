/*
 * Shows one contact's profile: avatar, name, gender and a send-message entry, followed by either a
 * list of per-company cards, a freelancer panel or a notice that the details can't be seen.
 * onCreate registers with EventBus, then loadUser reads the person id and tries to build the user
 * info at once, and initViews starts loading. startLoading binds immediately when the info is
 * already present; otherwise it asks UserInfoManager and waits for a matching MUserInfo event on
 * the main thread. bindUserInfo fills the header views and refreshes CompanyAdapter, which reads
 * userInfo.mCompanyInfos directly.
 */
package com.valtarix.moa.contact.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.ui.widget.AsyncImageView;
import com.valtarix.moa.widget.WrapLinearLayoutManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***
 * 联系人详细信息
 */
public class PersonInfoActivity extends BaseActivity {
    private RecyclerView companyList;
    private CompanyAdapter companyAdapter;
    private RelativeLayout contentContainer;

    private AsyncImageView avatarView;
    private ImageView genderView;
    private TextView nicknameView;
    private RelativeLayout sendMessageLayout;

    private RelativeLayout avatarContainer;
    private View freelancerLayout;
    private TextView cantSeeView;

    /**
     * Id of the contact being shown, taken from the intent; it filters incoming events and is
     * compared with the logged-in account's id.
     */
    String userId;
    /**
     * Profile data for userId; it is replaced by each matching event and read by both bindUserInfo
     * and CompanyAdapter.
     */
    MUserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before loadUser and initViews, so the subscriber is already in place
        // when startLoading requests the user info.
        EventBus.getDefault().register(this);
        setContentView(R.layout.person_info_layout);
        loadUser();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Events for other users are ignored; a matching one replaces userInfo and redraws the whole
     * screen on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MUserInfo user) {
        if(user != null && user.mUserId.equals(userId)) {
            hideLoading();
            userInfo = user;
            bindUserInfo();
        }
    }

    private void loadUser() {
        // An empty or missing id closes the screen.
        userId = getIntent().getStringExtra("param_intent_person_id");
        if(TextUtils.isEmpty(userId)) {
            finish();
        } else {
            // The one fixed id checked here gets its info from createSecretaryUserInfo instead of
            // buildUserInfo; bindUserInfo also hides the send-message entry for it.
            if(userId.equals("KEFU148723879290972")) {
                userInfo = ContactUtils.createSecretaryUserInfo();
            } else {
                userInfo = ContactUtils.buildUserInfo(userId, this);
            }
        }
    }

    private void initViews()
    {
        companyAdapter = new CompanyAdapter();
        companyList = (RecyclerView) findViewById(R.id.recyclerview_person_info_company);
        companyList.setAdapter(companyAdapter);
        companyList.setLayoutManager(new WrapLinearLayoutManager(this));
        companyList.setNestedScrollingEnabled(false);
        companyList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        avatarView = (AsyncImageView) findViewById(R.id.person_info_avatar);
        avatarView.setFocusable(true);
        avatarView.setFocusableInTouchMode(true);
        avatarView.requestFocus();
        avatarView.setOnClickListener(new PortraitClickListener(this));

        genderView = (ImageView) findViewById(R.id.img_person_info_gender);
        nicknameView = (TextView) findViewById(R.id.person_info_nickname);
        sendMessageLayout = (RelativeLayout) findViewById(R.id.layout_person_info_send_message);

        contentContainer = (RelativeLayout) findViewById(R.id.person_info_container);
        avatarContainer = (RelativeLayout) findViewById(R.id.person_info_avatar_container);

        cantSeeView = (TextView) findViewById(R.id.tv_person_info_cant_see);
        freelancerLayout = findViewById(R.id.layout_person_info_freelancer);

        // Runs last because startLoading may call bindUserInfo, which needs every view found
        // above.
        startLoading();
    }

    private void bindUserInfo() {
        hideLoading();
        // When viewing one's own profile, the name, gender and portrait come from the account
        // manager and overwrite the loaded values.
        if(userId.equals(AccountInfoManager.INSTANCE.getUserID())) {
            userInfo.mUserName = AccountInfoManager.INSTANCE.getUserName();
            userInfo.mGender = AccountInfoManager.INSTANCE.getUserGender();
            userInfo.mImgUrl = AccountInfoManager.INSTANCE.getUserPortrait();
        }

        setHeaderTitle(userInfo.mUserName);
        avatarView.loadImage(userInfo.mImgUrl, R.drawable.icon_my_default_head);
        nicknameView.setText(userInfo.mUserName);
        // A gender value of 2 picks the female icon, and any other value picks the male icon.
        genderView.setImageResource(userInfo.mGender == 2?
                R.drawable.icon_gender_female : R.drawable.icon_gender_male);

        // Sending a message is offered only to other people, so it is hidden for oneself and for
        // the fixed id.
        if(userInfo.mUserId.equals(AccountInfoManager.INSTANCE.getUserID()) ||
                userId.equals("KEFU148723879290972")) {
            sendMessageLayout.setVisibility(View.GONE);
        } else {
            sendMessageLayout.setVisibility(View.VISIBLE);
            sendMessageLayout.setOnClickListener(new SendMessageClickListener(this));
        }

        companyAdapter.notifyDataSetChanged();
        // mReason picks the body: 1 shows the freelancer panel with name and mobile, 2 shows only
        // the can't-see notice, and any other value shows the company list.
        if(userInfo.mReason == 1) {
            companyList.setVisibility(View.GONE);
            freelancerLayout.setVisibility(View.VISIBLE);

            cantSeeView.setVisibility(View.GONE);

            ((TextView) freelancerLayout.findViewById(R.id.person_info_name)).setText(userInfo.mUserName);
            ((TextView) freelancerLayout.findViewById(R.id.person_info_mobile)).setText(userInfo.mMobile);
        } else if(userInfo.mReason == 2) {
            companyList.setVisibility(View.GONE);
            freelancerLayout.setVisibility(View.GONE);

            cantSeeView.setVisibility(View.VISIBLE);
        } else {
            companyList.setVisibility(View.VISIBLE);
            freelancerLayout.setVisibility(View.GONE);

            cantSeeView.setVisibility(View.GONE);
        }
    }

    /**
     * The content is hidden and the title blanked until user info is bound; hideLoading reverses
     * both.
     */
    private void startLoading() {
        showProgressDialog(0);
        contentContainer.setVisibility(View.GONE);
        setHeaderTitle("");
        if(userInfo != null) {
            bindUserInfo();
        } else {
            // The returned value is stored, but the screen is filled only when a matching event
            // reaches onMessageEvent.
            userInfo = UserInfoManager.getInstance().getUserInfo(userId, true);
        }
    }

    private void hideLoading() {
        dismissProgressDialog();
        contentContainer.setVisibility(View.VISIBLE);
    }

    class CompanyAdapter extends RecyclerView.Adapter{
        // 供外部监听器访问所属 Activity
        final PersonInfoActivity activity = PersonInfoActivity.this;

        private CompanyAdapter() {}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CompanyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.person_info_company_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof CompanyHolder) {
                ((CompanyHolder)holder).emailView.setText(userInfo.mCompanyInfos.get(position).email);
                ((CompanyHolder)holder).nameView.setText(userInfo.mCompanyInfos.get(position).userName);
                ((CompanyHolder)holder).mobileView.setText(userInfo.mCompanyInfos.get(position).mobile);
                ((CompanyHolder)holder).telView.setText(userInfo.mCompanyInfos.get(position).phone);
                // For one's own profile, the numbers use the primary colour, the mobile shows the
                // account's phone, and both click listeners are cleared. Clearing them matters
                // because a recycled holder may still carry listeners from another user's card.
                if(userInfo.mUserId.equals(AccountInfoManager.INSTANCE.getUserID())) {
                    ((CompanyHolder)holder).mobileView.setTextColor(getResources().getColor(R.color.common_text_color_primary));
                    ((CompanyHolder)holder).telView.setTextColor(getResources().getColor(R.color.common_text_color_primary));
                    ((CompanyHolder)holder).mobileView.setText(AccountInfoManager.INSTANCE.getmUserPhone());
                    ((CompanyHolder)holder).mobileView.setOnClickListener(null);
                    ((CompanyHolder)holder).telView.setOnClickListener(null);
                } else {
                    ((CompanyHolder)holder).mobileView.setTextColor(getResources().getColor(R.color.common_text_color_heavy));
                    ((CompanyHolder)holder).telView.setTextColor(getResources().getColor(R.color.common_text_color_heavy));
                    ((CompanyHolder)holder).mobileView.setOnClickListener(new CompanyCallClickListener(this, position));
                    ((CompanyHolder)holder).telView.setOnClickListener(new CompanyMessageClickListener(this, position));
                }


                ((CompanyHolder)holder).companyView.setText(userInfo.mCompanyInfos.get(position).companyName);

                // Each detail row is hidden when its value is null or empty; the mobile row's
                // visibility follows the company info's mobile even when the text shown is the
                // account phone.
                setVisibilityByText(((CompanyHolder)holder).nameContainer, userInfo.mCompanyInfos.get(position).userName);
                setVisibilityByText(((CompanyHolder)holder).mobileContainer, userInfo.mCompanyInfos.get(position).mobile);
                setVisibilityByText(((CompanyHolder)holder).telContainer, userInfo.mCompanyInfos.get(position).phone);
                setVisibilityByText(((CompanyHolder)holder).emailContainer, userInfo.mCompanyInfos.get(position).email);

                ArrayList<String> departments = userInfo.mCompanyInfos.get(position).departments;
                ((CompanyHolder)holder).departmentContainer.removeAllViews();
                // The container is emptied first and then refilled with one inflated view per
                // department, so recycled holders never keep rows from an earlier binding.
                if(departments != null && departments.size() > 0) {
                    ((CompanyHolder)holder).departmentContainer.setVisibility(View.VISIBLE);
                    for (int i = 0; i < userInfo.mCompanyInfos.get(position).departments.size(); i++) {
                        View view = LayoutInflater.from(PersonInfoActivity.this).inflate(R.layout.department_job_layout, null);
                        ((TextView)view.findViewById(R.id.person_info_department)).setText(userInfo.mCompanyInfos.get(position).departments.get(i));
                        ((CompanyHolder)holder).departmentContainer.addView(view);
                    }
                } else {
                    ((CompanyHolder)holder).departmentContainer.setVisibility(View.GONE);
                }

                // The divider separates cards, so the last card has none.
                if(position == userInfo.mCompanyInfos.size() - 1) {
                    ((CompanyHolder)holder).dividerView.setVisibility(View.GONE);
                } else {
                    ((CompanyHolder)holder).dividerView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count is 0 until userInfo and its company list exist, so binding before data
            // arrives draws no cards.
            if(userInfo != null && userInfo.mCompanyInfos != null)
                return userInfo.mCompanyInfos.size();
            else
                return 0;
        }

        class CompanyHolder extends RecyclerView.ViewHolder {
            TextView companyView;
            TextView nameView;
            TextView mobileView;
            TextView emailView;
            TextView telView;
            View dividerView;
            LinearLayout departmentContainer;
            RelativeLayout nameContainer;
            RelativeLayout mobileContainer;
            RelativeLayout emailContainer;
            RelativeLayout telContainer;

            public CompanyHolder(View itemView) {
                super(itemView);
                companyView = (TextView) itemView.findViewById(R.id.person_info_company);
                nameView = (TextView) itemView.findViewById(R.id.person_info_name);
                mobileView = (TextView) itemView.findViewById(R.id.person_info_mobile);
                emailView = (TextView) itemView.findViewById(R.id.person_info_email);
                telView = (TextView) itemView.findViewById(R.id.person_info_tel);
                dividerView = itemView.findViewById(R.id.person_info_divider);
                nameContainer = (RelativeLayout) itemView.findViewById(R.id.person_info_name_container);
                mobileContainer = (RelativeLayout) itemView.findViewById(R.id.person_info_mobile_container);
                emailContainer = (RelativeLayout) itemView.findViewById(R.id.person_info_email_container);
                telContainer = (RelativeLayout) itemView.findViewById(R.id.person_info_tel_container);
                departmentContainer = (LinearLayout) itemView.findViewById(R.id.person_info_department_container);
            }
        }

        /**
         * Hides the view for null or empty text and shows it otherwise.
         */
        private void setVisibilityByText(View view, String text) {
            if(TextUtils.isEmpty(text))
                view.setVisibility(View.GONE);
            else
                view.setVisibility(View.VISIBLE);
        }
    }
}
