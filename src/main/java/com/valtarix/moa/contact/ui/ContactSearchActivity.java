/*
 * Searches contacts by keyword within one of three scopes read from the intent: 1 covers every
 * company from CompanyOrderManager, 2 a single company chosen by id, and 3 a serialized person
 * list passed in. onCreate reads the extras and then wires the views; the text watcher, clear
 * button, keyboard listener and row click listeners are separate classes given this activity or
 * the adapter. searchPersons builds a new result list and sets showCompanyHeader, which the
 * adapter reads to group rows under company titles. The adapter displays the persons field, which
 * searchPersons itself never assigns.
 */
package com.valtarix.moa.contact.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.api.CompanyOrderManager;
import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.data.Company;
import com.valtarix.moa.contact.data.Person;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * @Description:按关键字搜索通讯录人员
 */
public class ContactSearchActivity extends BaseActivity {

    //搜索范围:全部可见人员，指定单位或部门，指定人员
    private int searchType;

    /**
     * Defaults to true: call and message buttons show unless the intent turns them off.
     */
    private boolean showCallMsgActions;
    /**
     * Set by searchPersons: true only in scope 1, where results from several companies are mixed.
     */
    private boolean showCompanyHeader;
    private String companyId;
    /**
     * Stored as Object and cast to ArrayList<Person> in searchPersons; read only in scope 3.
     */
    private Object personList;

    ImageView clearButton;
    RecyclerView resultList;
    SearchResultAdapter adapter;
    EditText searchEdit;
    ArrayList<Person> persons;
    boolean initialized;
    View emptyView;
    TextView emptyMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setContentView(R.layout.contact_search_activity);
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses searchEdit's window token, so initViews must have run before the activity is
        // paused.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0); //强制隐藏键盘
    }

    /**
     * Creates the empty persons list before initViews builds the adapter that reads it. Missing
     * extras fall back to showing the actions and to scope 1; companyId and personList are read
     * only for their own scope and stay null otherwise.
     */
    private void readIntentExtras() {
        persons = new ArrayList<Person>();
        initialized = true;

        showCallMsgActions = getIntent().getBooleanExtra(
                "param_intent_search_need_call_msg", true);

        searchType = getIntent().getIntExtra(
                "param_intent_search_type", 1);

        switch (searchType) {
            case 2:
                companyId = getIntent().getStringExtra(
                        "param_intent_company_id");
                break;
            case 3:
                personList = getIntent().getSerializableExtra(
                        "param_intent_person_list");
                break;
        }
    }

    private void initViews() {
        clearButton = (ImageView) findViewById(R.id.contact_search_clear);
        clearButton.setOnClickListener(new ClearSearchClickListener2(this));
        resultList = (RecyclerView) findViewById(R.id.contact_search_list);
        adapter = new SearchResultAdapter();
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setAdapter(adapter);
        emptyView = findViewById(R.id.empty_view);
        emptyMsg = (TextView) findViewById(R.id.tv_empty_msg);
        searchEdit = (EditText) findViewById(R.id.contact_search_edit);
        searchEdit.addTextChangedListener(new SearchTextWatcher2(this));
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        // KeyboardShowListener is called on every global layout pass of the edit box's view tree.
        searchEdit.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardShowListener(ContactSearchActivity.this));
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.search_contact);
        // Sets the clear button's starting state from the text already in the box; later changes
        // go to SearchTextWatcher2.
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a new list and leaves persons untouched; showCompanyHeader is changed as a side
     * effect. Any searchType other than 1, 2 or 3 returns an empty list.
     */
    final ArrayList<Person> searchPersons(String keyword) {
        ArrayList<Person> rv = new ArrayList<Person>();
        if (searchType == 1) {
            showCompanyHeader = true;
            List<Company> totalCompanies = CompanyOrderManager.getInstance().getOrderedCompanies(ContactSearchActivity.this);
            if (null != totalCompanies && totalCompanies.size() > 0) {
                // The value is passed straight to findPersonsInDepartment; it stays -1 when only
                // one company exists.
                int limit = -1;
                // 总公司只有当前单位，不限定每个单位的搜索结果集大小；
                //否则，限定每个单位的结果集为一定数量(10）
                if (totalCompanies.size() > 1) {
                    limit = 10;
                }
                // 全局搜索每个单位的范围从通讯录根下搜索
                for (int i = 0; i < totalCompanies.size(); i++) {
                    Company company = totalCompanies.get(i);
                    HashSet<Person> result = ContactUtils.findPersonsInDepartment(
                            company, keyword, limit);
                    if (result != null && result.size() > 0) {
                        rv.addAll(result);
                    }
                }
            }
        } else if (searchType == 3) {
            showCompanyHeader = false;
            // personList must really be an ArrayList<Person> here, or the cast throws
            // ClassCastException.
            rv.addAll(ContactUtils.matchPersonsByName(
                    (ArrayList<Person>) personList, keyword));
        } else if (searchType == 2) {
            showCompanyHeader = false;
            List<Company> totalCompanies = CompanyOrderManager.getInstance().getOrderedCompanies(ContactSearchActivity.this);
            if (null != totalCompanies && totalCompanies.size() > 0) {
                for (int i = 0; i < totalCompanies.size(); i++) {
                    Company company = totalCompanies.get(i);
                    // Only the first company whose id equals companyId is searched, with no cap on
                    // results; if none matches, the list stays empty.
                    if (company.mCompanyId.equals(companyId)) {
                        HashSet<Person> result = ContactUtils
                                .findPersonsInDepartment(company, keyword, -1);
                        rv.addAll(result);
                        break;
                    }
                }
            }
        }
        return rv;
    }

    class SearchResultAdapter extends RecyclerView.Adapter {
        // 供外部监听器访问所属 Activity
        final ContactSearchActivity activity = ContactSearchActivity.this;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SearchResultViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contact_search_list_item, parent, false));
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            //当前登录用户自己不显示电话和消息按钮
            boolean isPersonalSafe = persons.get(position).mUid.equals(AccountInfoManager.INSTANCE.getUserID());
            // isPersonalSafe is true when the row's uid is the logged-in user's. Buttons show only
            // for other users and only when the intent allowed them.
            if (!isPersonalSafe && showCallMsgActions) {
                ((SearchResultViewHolder) holder).callButton.setVisibility(View.VISIBLE);
                ((SearchResultViewHolder) holder).msgButton.setVisibility(View.VISIBLE);
                ((SearchResultViewHolder) holder).msgButton.setOnClickListener(new SearchPrivateChatClickListener(this, position));
                ((SearchResultViewHolder) holder).callButton.setOnClickListener(new SearchCallClickListener(this, position));
            } else {
                ((SearchResultViewHolder) holder).callButton.setVisibility(View.GONE);
                ((SearchResultViewHolder) holder).msgButton.setVisibility(View.GONE);
                // The current user's record is updated in place before the name and avatar are
                // bound below.
                if (isPersonalSafe) {
                    ContactUtils.fillCurrentUserInfo(persons.get(position));
                }
            }
            ((SearchResultViewHolder) holder).nameView.setText(persons.get(position).mName);
            ((SearchResultViewHolder) holder).genderIcon.setImageResource(persons.get(position).mGender == Person.GENDER_FEMALE ? R.drawable.icon_gender_female : R.drawable.icon_gender_male);
            ((SearchResultViewHolder) holder).callButton.setOnClickListener(new SearchCallClickListener(this, position));
            // A company title shows on the first row and wherever mCompanyId differs from the
            // previous row; for example, ids A, A, B give titles on rows 0 and 2 only.
            if (showCompanyHeader) {
                if (position != 0 && persons.get(position).mCompanyId.equals(persons.get(position - 1).mCompanyId)) {
                    ((SearchResultViewHolder) holder).companyHeader.setVisibility(View.GONE);
                } else {
                    ((SearchResultViewHolder) holder).companyHeader.setVisibility(View.VISIBLE);
                    ((SearchResultViewHolder) holder).titleView.setText(ContactUtils.getCompanyFullName(persons.get(position).mCompanyId));
                }
            } else {
                ((SearchResultViewHolder) holder).companyHeader.setVisibility(View.GONE);
            }
            // The header also gets its own click listener, which makes it clickable, so taps on
            // the title go to that listener rather than to the row's.
            holder.itemView.setOnClickListener(new SearchPersonInfoClickListener(this, position));
            ((SearchResultViewHolder) holder).companyHeader.setOnClickListener(new SearchNoOpClickListener(this));
            // Same image options as the other person lists: default avatar for loading, an empty
            // url and failure, corner radius 20, and caching in memory and on disk.
            ImageLoader.getInstance().displayImage(persons.get(position).mImageUrl, ((SearchResultViewHolder) holder).avatar,
                    new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_avatar)
                            .showImageForEmptyUri(R.drawable.icon_default_avatar).showImageOnFail(R.drawable.icon_default_avatar)
                            .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20)).cacheInMemory(true).cacheOnDisk(true).build());

        }

        @Override
        public int getItemCount() {
            return persons.size();
        }

        /**
         * Holds the row's views, found once when the layout is inflated; titleView is written only
         * when the company header is shown.
         */
        private class SearchResultViewHolder extends RecyclerView.ViewHolder {
            ImageView avatar;
            TextView nameView;
            ImageView callButton;
            ImageView msgButton;
            ImageView genderIcon;
            View companyHeader;
            TextView titleView;
            TextView statusView;

            public SearchResultViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.person_name);
                titleView=(TextView) itemView.findViewById(R.id.tv_person_title);
                statusView=(TextView) itemView.findViewById(R.id.person_status);
                avatar = (ImageView) itemView.findViewById(R.id.person_avatar);
                genderIcon = (ImageView) itemView.findViewById(R.id.person_gender);
                callButton = (ImageView) itemView.findViewById(R.id.person_call);
                msgButton = (ImageView) itemView.findViewById(R.id.person_msg);
                companyHeader = itemView.findViewById(R.id.ll_person_header);
            }
        }
    }

}
