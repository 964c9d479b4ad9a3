/*
 * Shows the signed-in user's profile: an avatar and gender header above a list with one card per
 * company. onCreate registers with EventBus, builds the list with its header and wires the click
 * listeners. It then calls refreshUserInfo, which draws local data and asks the server for fresh
 * data, and UserInfoRequestCallback redraws when the answer arrives. Gender changes return through
 * onActivityResult, and avatar changes return as MUserInfo events on the bus. One server request
 * at a time is tracked in requestId.
 */
package com.valtarix.moa.personal.persiondetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.userinfo.CompanyInfo;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.im.ui.widget.AsyncImageView;
import com.valtarix.moa.personal.persiondetail.adapter.ItemListAdapter;
import com.valtarix.moa.personal.request.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersionDetailActivitiy extends BaseActivity {

    private ListView companyList;
    private LinearLayout headLayout;
    private LinearLayout genderLayout;
    /**
     * Starts as a blank MUserInfo so the adapter has a list before any data exists.
     * refreshUserInfo replaces it with locally built data.
     */
    private MUserInfo userInfo;
    private CompanyInfoAdapter companyAdapter;
    private AsyncImageView headImage;
    private TextView genderText;
    /**
     * Request code shared with GenderClickListener. onActivityResult matches it to recognise a
     * result from ChooseGenderActivity.
     */
    int genderRequestCode = 1;
    private Integer requestId = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_detail_activity);
        setHeaderTitle("个人资料");
        // The activity registers with the bus here and unregisters first thing in onDestroy, so
        // events only reach it while it is alive.
        EventBus.getDefault().register(this);
        initViews();
        bindListeners();
        // This must follow initViews, because showUserInfo writes to headImage, genderText and
        // companyAdapter.
        refreshUserInfo();
    }

    private void initViews(){
        companyList = (ListView) findViewById(R.id.lv_company_arr);
        LayoutInflater inflater = (LayoutInflater)this.getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headView = inflater.inflate(R.layout.item_personal_header, null);
        genderLayout = (LinearLayout) headView.findViewById(R.id.ll_gender);
        headLayout = (LinearLayout) headView.findViewById(R.id.ll_head);
        headImage = (AsyncImageView)headView.findViewById(R.id.iv_head);
        genderText = (TextView)headView.findViewById(R.id.tv_gender);
        // The header is added before setAdapter, which older Android versions require. With
        // isSelectable false, the header row itself is not selectable, while its inner layouts
        // keep their own click listeners.
        companyList.addHeaderView(headView,null,false);
        userInfo = new MUserInfo();
        // The adapter starts with the company list of a blank MUserInfo. showUserInfo swaps in
        // real data through setCompanies.
        companyAdapter = new CompanyInfoAdapter(this.getBaseContext(),userInfo.mCompanyInfos);
        companyList.setAdapter(companyAdapter);
    }

    private void bindListeners(){
        headLayout.setOnClickListener(new AvatarClickListener(PersionDetailActivitiy.this));
        genderLayout.setOnClickListener(new GenderClickListener(PersionDetailActivitiy.this));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the gender screen updates the label. The result intent carries no
        // data, so the value is read from AccountInfoManager, where GenderUpdateCallback stored
        // it. A value of 1 shows 男, and any other value shows 女.
        if(requestCode == genderRequestCode && resultCode == Activity.RESULT_OK){
            int gender = AccountInfoManager.INSTANCE.getUserGender();
            genderText.setText(gender == 1 ? "男" : "女");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MUserInfo mUserInfo) {
        if (mUserInfo == null) {
            return;
        }
        String uid = AccountInfoManager.INSTANCE.getUserID();
        if (uid.equals(mUserInfo.mUserId)) {
            String url = AccountInfoManager.INSTANCE.getUserPortrait();
            // These options show the default avatar while loading, for an empty address and on
            // failure. They round the corners with radius 20 and cache the image in memory and on
            // disk.
            ImageLoader.getInstance().displayImage(AccountInfoManager.INSTANCE.getUserPortrait(),headImage,
                    new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_avatar)
                            .showImageForEmptyUri(R.drawable.icon_default_avatar)
                            .showImageOnFail(R.drawable.icon_default_avatar)
                            .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20)).cacheInMemory(true).cacheOnDisk(true).build());
        }
    }

    /**
     * The request starts first, and then the locally built copy is drawn at once. The request's
     * callback later redraws through showUserInfo, so local data stays on screen until the server
     * answers.
     */
    private void refreshUserInfo() {
        requestUserInfo();
        userInfo = ContactUtils.buildUserInfo(AccountInfoManager.INSTANCE.getUserID(), PersionDetailActivitiy.this);
        showUserInfo(userInfo);
    }

    /**
     * Package-visible so UserInfoRequestCallback can call it. The avatar and gender always come
     * from AccountInfoManager, not from the argument. The argument supplies only the company list,
     * and a null argument or null list leaves the cards unchanged.
     */
    final void showUserInfo(MUserInfo mUserInfo) {
        String url = AccountInfoManager.INSTANCE.getUserPortrait();
        // Uses the same image options as onMessageEvent.
        ImageLoader.getInstance().displayImage(AccountInfoManager.INSTANCE.getUserPortrait(),headImage,
                new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_avatar)
                        .showImageForEmptyUri(R.drawable.icon_default_avatar)
                        .showImageOnFail(R.drawable.icon_default_avatar)
                        .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20)).cacheInMemory(true).cacheOnDisk(true).build());
        if(!TextUtils.isEmpty(String.valueOf(AccountInfoManager.INSTANCE.getUserGender()))){
            int gender = AccountInfoManager.INSTANCE.getUserGender();
            // As in onActivityResult, 1 shows 男 and any other value shows 女.
            genderText.setText(gender == 1 ? "男" : "女");
        }
        if (mUserInfo != null && mUserInfo.mCompanyInfos != null) {
            companyAdapter.setCompanies(mUserInfo.mCompanyInfos);
        }
    }

    /**
     * Adapter that shows one card per company, with each row built by getItemView.
     */
    class CompanyInfoAdapter extends ItemListAdapter<CompanyInfo> {

        public CompanyInfoAdapter(Context context, List<CompanyInfo> data) {
            super(context, data);
        }

        /**
         * Caches a card's views in the row's tag, so recycled rows skip the findViewById lookups.
         */
        class CompanyViewHolder {
            TextView companyName;
            TextView userName;
            TextView userPhone;
            TextView userTel;
            TextView userEmail;
            TextView userAddress;
            LinearLayout branchContainer;
            LinearLayout userNameRow;
            LinearLayout phoneRow;
            LinearLayout telRow;
            LinearLayout emailRow;
            LinearLayout addressRow;
        }

        /**
         * Keeps the given list by reference rather than copying it, then asks the list view to
         * redraw.
         */
        public void setCompanies(List<CompanyInfo> companies) {
            items = companies;
            super.notifyDataSetChanged();
        }

        @Override
        protected View getItemView(View convertView, int position) {
            CompanyViewHolder viewHolder;
            // A null convertView means no recycled row is available, so a card is inflated and its
            // holder is stored as the tag. Otherwise the holder from the earlier inflation is
            // reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_company_info, null);
                viewHolder = new CompanyViewHolder();
                viewHolder.companyName = (TextView) convertView.findViewById(R.id.tv_company_name);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.tv_company_user_name);
                viewHolder.userPhone = (TextView) convertView.findViewById(R.id.tv_company_user_phone);
                viewHolder.userTel = (TextView) convertView.findViewById(R.id.tv_company_user_tel);
                viewHolder.userEmail = (TextView) convertView.findViewById(R.id.tv_company_user_email);
                viewHolder.userAddress = (TextView) convertView
                        .findViewById(R.id.tv_company_user_address);
                viewHolder.branchContainer = (LinearLayout) convertView
                        .findViewById(R.id.ll_branches);
                viewHolder.userNameRow = (LinearLayout) convertView
                        .findViewById(R.id.ll_company_user_name);
                viewHolder.phoneRow = (LinearLayout) convertView
                        .findViewById(R.id.ll_company_user_phone);
                viewHolder.telRow = (LinearLayout) convertView
                        .findViewById(R.id.ll_company_user_tel);
                viewHolder.emailRow = (LinearLayout) convertView
                        .findViewById(R.id.ll_company_user_email);
                viewHolder.addressRow = (LinearLayout) convertView
                        .findViewById(R.id.ll_company_user_address);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CompanyViewHolder) convertView.getTag();
            }
            CompanyInfo companyInfo = items.get(position);
            // Removes department tags left over from the company this recycled row showed before.
            // Without this step, tags would pile up as the user scrolls.
            viewHolder.branchContainer.removeAllViews();
            if (viewHolder.companyName != null) {
                viewHolder.companyName.setText(companyInfo.companyName);
            }
            // Each contact row is hidden when its value is null or empty and made visible
            // otherwise. Recycled rows keep whatever visibility an earlier company set, so both
            // cases must be applied.
            setTextOrHide(viewHolder.userName, viewHolder.userNameRow, companyInfo.userName);
            setTextOrHide(viewHolder.userPhone, viewHolder.phoneRow, companyInfo.mobile);
            setTextOrHide(viewHolder.userTel, viewHolder.telRow, companyInfo.phone);
            setTextOrHide(viewHolder.userEmail, viewHolder.emailRow, companyInfo.email);
            setTextOrHide(viewHolder.userAddress, viewHolder.addressRow, companyInfo.address);
            addBranchTags(viewHolder.branchContainer, companyInfo.departments);
            return convertView;
        }

        private void setTextOrHide(TextView textView, View container, String text) {
            if (TextUtils.isEmpty(text)) {
                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
                textView.setText(text);
            }
        }

        /**
         * Converts dp to pixels using the screen density, rounded to the nearest pixel. For
         * example, at density 2.75, 5 dp gives 13.75 + 0.5 = 14.25, which truncates to 14 px.
         */
        private int dpToPx(int dp) {
            Resources resources = getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            int px = (int) (dp * metrics.density + 0.5f);
            return px;
        }

        /**
         * Appends one row per department to the container, each a 5 dp gray dot followed by
         * single-line text padded 9 dp from it. A null or empty list hides the container instead.
         */
        private void addBranchTags(ViewGroup container, ArrayList<String> branches) {
            if (branches != null && branches.size() > 0) {
                container.setVisibility(View.VISIBLE);
                for (int i = 0; i < branches.size(); i++) {
                    RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(dpToPx(5), dpToPx(5));
                    RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams linearParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout linearLayout = new LinearLayout(getBaseContext());
                    linearLayout.setLayoutParams(linearParam);
                    linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    ImageView imageView = new ImageView(getBaseContext());
                    imageView.setLayoutParams(imageParam);
                    imageView.setImageResource(R.drawable.shape_gray_circle);
                    TextView textView = new TextView(getBaseContext());
                    textView.setLayoutParams(textParam);
                    textView.setSingleLine();
                    // Long names are cut at the start, so the end of each department name stays
                    // visible.
                    textView.setEllipsize(TextUtils.TruncateAt.START);
                    textView.setTextColor(Color.parseColor("#666666"));
                    textView.setPadding(dpToPx(9), 0, 0, 0);
                    textView.setText(branches.get(i));
                    linearLayout.addView(imageView);
                    linearLayout.addView(textView);
                    // Rows are only ever appended here. getItemView empties the container before
                    // each call, so the counts stay correct.
                    container.addView(linearLayout);
                }
            } else {
                container.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistering and cancelling the pending request keep both the bus and the request
        // callback from reaching this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (requestId != null) {
            RequestManager.getInstance().cancelRequest(requestId);
            requestId = null;
        }
    }

    private void requestUserInfo() {
        // Any previous request is cancelled before another starts, so requestId always names the
        // newest one.
        if (requestId != null) {
            RequestManager.getInstance().cancelRequest(requestId);
            requestId = null;
        }
        requestId = RequestManager.getInstance().getUserInfo(AccountInfoManager.INSTANCE.getUserID(), true,
            new UserInfoRequestCallback(PersionDetailActivitiy.this));
    }

}
