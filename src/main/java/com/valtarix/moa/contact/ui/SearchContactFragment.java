/*
 * Searches contacts as the user types and lists matches with checkboxes that feed the host's
 * selection. Arguments choose the source: every company, one company by id, or a person list
 * passed in. SearchTextWatcher calls searchPersons on each edit and refills results, SearchAdapter
 * binds that list, and the click and check listeners send row actions to the host. The keyboard
 * opens once after the first layout and is hidden on pause.
 */
package com.valtarix.moa.contact.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtarix.moa.R;
import com.valtarix.moa.contact.api.CompanyOrderManager;
import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.data.Company;
import com.valtarix.moa.contact.data.Person;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SearchContactFragment extends BaseContactFragment {
    /**
     * A bit field: when bit 2 is set, checkboxes are hidden and a row tap goes to
     * onClickSingleDisplay instead of toggling selection.
     */
    int displayType;
    EditText searchEdit;
    RecyclerView recyclerView;
    View emptyView;
    TextView emptyMsg;
    SearchAdapter adapter;
    ArrayList<Person> results;
    ImageView clearButton;
    SelectContactHost host;
    /**
     * Set by searchPersons and read in onBindViewHolder. Company header rows appear only when
     * every company was searched.
     */
    private boolean isCompanySearch;
    private int searchType;
    private String companyId;
    private Object serializedPersons;
    /**
     * Consumed by ShowKeyboardListener, which clears it after showing the keyboard once.
     */
    boolean pendingShowKeyboard;

    public void setHost(SelectContactHost host) {
        this.host = host;
    }

    @Override
    public void onPersonSelected(Person person) {
        // Only the first row whose uid matches is rebound. That rebind re-reads the host's list to
        // set the checkbox.
        if (person != null && results != null && results.size() > 0) {
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i).mUid.equals(person.mUid)) {
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, R.layout.contact_search_fragment, savedInstanceState);
        // Arguments must be read before the views are set up, because readArguments creates
        // results and the adapter reads results.size().
        readArguments();
        initViews(root);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void readArguments() {
        results = new ArrayList<>();
        // The defaults are display type 0 and search type 1. An unknown search type leaves both
        // companyId and serializedPersons null, and searchPersons then returns an empty list.
        displayType = getArguments().getInt("param_intent_select_contact_display_type", 0);
        searchType = getArguments().getInt("param_intent_search_type", 1);
        switch (searchType) {
            case 1:
                break;
            case 2:
                companyId = getArguments().getString("param_intent_company_id");

                break;
            case 3:
                serializedPersons = getArguments().getSerializable("param_intent_person_list");
                break;
        }
    }

    private void initViews(View root) {
        clearButton = (ImageView) root.findViewById(R.id.contact_search_clear);
        clearButton.setOnClickListener(new ClearSearchClickListener(SearchContactFragment.this));
        recyclerView = (RecyclerView) root.findViewById(R.id.contact_search_list);
        adapter = new SearchAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        emptyView = root.findViewById(R.id.empty_view);
        emptyMsg = (TextView) root.findViewById(R.id.tv_empty_msg);
        searchEdit = (EditText) root.findViewById(R.id.contact_search_edit);
        searchEdit.addTextChangedListener(new SearchTextWatcher(SearchContactFragment.this));

        // The keyboard is shown after the first global layout rather than right away. The flag
        // makes sure this happens only once.
        pendingShowKeyboard = true;
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        searchEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ShowKeyboardListener(SearchContactFragment.this));

        // Sets the clear button to match the initial text, since the watcher runs only on later
        // edits.
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    ArrayList<Person> searchPersons(String input) {
        ArrayList<Person> persons = new ArrayList<>();
        // Type 1 searches every ordered company. Persons are appended company by company, which
        // keeps each company's persons together for the header check in onBindViewHolder.
        if (searchType == 1) {
            isCompanySearch = true;
            List<Company> companies = CompanyOrderManager.getInstance().getOrderedCompanies(getContext());
            if (companies != null && companies.size() > 0) {
                // with several companies the results per company are capped
                int limit = -1;
                // The limit is -1 for a single company and 10 for each company when there are
                // several. For example, three companies each pass 10.
                if (companies.size() > 1) limit = 10;
                for (int i = 0; i < companies.size(); i++) {
                    HashSet<Person> entries = ContactUtils.findPersonsInDepartment(companies.get(i), input, limit);
                    if (entries != null && entries.size() > 0) {
                        persons.addAll(entries);
                    }
                }
            }
        } else if (searchType == 3) {
            isCompanySearch = false;
            // Type 3 matches names within the list passed in through the arguments.
            persons.addAll(ContactUtils.matchPersonsByName((ArrayList<Person>) serializedPersons, input));
        } else if (searchType == 2) {
            isCompanySearch = false;
            List<Company> companies = CompanyOrderManager.getInstance().getOrderedCompanies(getContext());
            if (companies != null && companies.size() > 0) {
                for (int i = 0; i < companies.size(); i++) {
                    // Type 2 searches only the first company whose id equals companyId. If none
                    // matches, the result is empty.
                    if (companies.get(i).mCompanyId.equals(companyId)) {
                        persons.addAll(ContactUtils.findPersonsInDepartment(companies.get(i), input, -1));
                        break;
                    }
                }
            }
        }
        return persons;
    }

    class SearchAdapter extends RecyclerView.Adapter {
        /**
         * Gives the row listeners access to the fragment's results, host and displayType.
         */
        final SearchContactFragment fragment = SearchContactFragment.this;

        private SearchAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.select_contact_search_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Runs before the row's fields are read, so the current user's own entry is filled in
            // first.
            ContactUtils.fillCurrentUserInfoIfSelf(results.get(position));
            ((SearchViewHolder) holder).nameView.setText(results.get(position).mName);
            ((SearchViewHolder) holder).genderView.setImageResource(results.get(position).mGender == 2 ? R.drawable.icon_gender_female : R.drawable.icon_gender_male);
            ((SearchViewHolder) holder).checkBox.setOnCheckedChangeListener(new PersonCheckListener(SearchAdapter.this, position));
            // People the host reports as already in are shown with a disabled, unchecked box.
            // Everyone else is checked only when the host's list contains them, and an absent host
            // leaves every box unchecked.
            if (host != null && host.isAlreadyIn(results.get(position).mUid)) {
                ((SearchViewHolder) holder).checkBox.setEnabled(false);
                ((SearchViewHolder) holder).checkBox.setChecked(false);
            } else {
                ((SearchViewHolder) holder).checkBox.setEnabled(true);
                ((SearchViewHolder) holder).checkBox.setChecked(host != null && ContactUtils.containsPerson(results.get(position), host.getList()));
            }
            // For example, displayType 3 gives 3 & 2 == 2, so the box is hidden, while displayType
            // 1 gives 0, so it is shown.
            if ((displayType & 2) == 2) {
                ((SearchViewHolder) holder).checkBox.setVisibility(View.GONE);
            } else {
                ((SearchViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
            }
            // the company header is shown above the first person of each company
            if (isCompanySearch && (position == 0 || !results.get(position).mCompanyId.equals(results.get(position - 1).mCompanyId))) {
                ((SearchViewHolder) holder).headerLayout.setVisibility(View.VISIBLE);
                ((SearchViewHolder) holder).titleView.setText(ContactUtils.getCompanyFullName(results.get(position).mCompanyId));
            } else {
                ((SearchViewHolder) holder).headerLayout.setVisibility(View.GONE);
            }
            // The position and holder are captured so the click can toggle this row's checkbox.
            holder.itemView.setOnClickListener(new SearchItemClickListener(SearchAdapter.this, position, holder));
            // An empty or failed image URL falls back to the default avatar. Images are drawn with
            // rounded corners and cached in memory and on disk.
            ImageLoader.getInstance().displayImage(results.get(position).mImageUrl, ((SearchViewHolder) holder).avatarView, new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_default_avatar).showImageOnFail(R.drawable.icon_default_avatar).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20)).cacheInMemory(true).cacheOnDisk(true).build());
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        class SearchViewHolder extends RecyclerView.ViewHolder {
            TextView nameView, statusView, titleView;
            ImageView avatarView, genderView;
            CheckBox checkBox;
            View headerLayout;

            public SearchViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.person_name);
                titleView = (TextView) itemView.findViewById(R.id.tv_person_title);
                statusView = (TextView) itemView.findViewById(R.id.person_status);
                avatarView = (ImageView) itemView.findViewById(R.id.person_avatar);
                genderView = (ImageView) itemView.findViewById(R.id.person_gender);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_select_contact);
                headerLayout = itemView.findViewById(R.id.ll_person_header);
            }
        }
    }
}
