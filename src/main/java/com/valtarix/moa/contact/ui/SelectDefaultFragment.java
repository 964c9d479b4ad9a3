/*
 * Shows the first page of a contact picker: fixed rows for collected contacts and collected
 * groups, then the user's organizations. The rows are built once in onCreate as a flat list of
 * ValueHolder entries and drawn by ContactAdapter. The selection itself lives in the
 * SelectContactHost given to setCallback: rows read it at bind time, and SelectCheckListener and
 * ItemClickListener2 write to it or switch screens through it. setCallback has to come before
 * onCreate, because loading a single company can call callback.excludePerson. onCreateView must
 * run before onPersonSelected, which uses the adapter.
 */
package com.valtarix.moa.contact.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.api.CompanyOrderManager;
import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.data.Company;
import com.valtarix.moa.contact.data.Department;
import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.contact.data.ValueHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectDefaultFragment extends BaseContactFragment {
    /**
     * Read directly by the listener classes in this package; null until setCallback is called.
     */
    SelectContactHost callback;
    /**
     * Created in onCreateView; the listeners call notifyDataSetChanged on it after changing the
     * selection.
     */
    ContactAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Rows in display order, built by loadItems; position 0 always holds the collected-contacts
     * row.
     */
    private ArrayList<ValueHolder> items;
    /**
     * Bit flags from the arguments. Value 2 hides checkboxes and sends person taps to
     * onClickSingleDisplay, and value 4 drops the collected-groups row.
     */
    int displayType;
    private boolean departmentChanged;

    public void setCallback(SelectContactHost callback) {
        this.callback = callback;
    }


    /**
     * Redraws only the rows a newly selected person can affect: the row with the same uid, and any
     * department row that the host list plus this person fully covers. Department rows need a
     * non-null callback, and every match needs the adapter.
     */
    @Override
    public void onPersonSelected(Person person) {
        if (person != null && items != null) {
            for (int i = 0; i < items.size(); i++) {
                ValueHolder valueHolder = items.get(i);
                if (valueHolder.key == 3) {
                    if (valueHolder.value instanceof Person) {
                        if (((Person) valueHolder.value).mUid.equals(person.mUid)) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                    if (valueHolder.value instanceof Department) {
                        // A copy, so adding the person here leaves the host's list unchanged. For
                        // example, host list {A} plus the new person B, checked against a
                        // department of A and B, gives full coverage and the row is redrawn.
                        Set<Person> selected = new HashSet<>(callback.getList());
                        selected.add(person);
                        if (ContactUtils.containsAllPersons((Department) valueHolder.value, selected, callback.getExcludeIds())) {
                            departmentChanged = true;
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }

    public SelectDefaultFragment() {
        setFragmentName("SelectDefaultFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Items are built here, before onCreateView creates the adapter, so the adapter has the
        // full list from its first layout.
        loadItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QLog.d("SelectDefaultFragment", "onCreateView");
        View ret = super.onCreateView(inflater, container, R.layout.fragment_contact_layout, savedInstanceState);
        recyclerView = (RecyclerView) ret.findViewById(R.id.contact_list);
        adapter = new ContactAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Change animations are turned off next so notifyItemChanged redraws a row in place
        // instead of cross-fading. The cast holds for the default item animator.
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        View searchView = ret.findViewById(R.id.search_bar);
        // Tapping the search bar opens the search screen through the host.
        searchView.setOnClickListener(new SearchClickListener(this));
        return ret;
    }

    private void loadItems() {
        departmentChanged = false;
        // getArguments must not be null here, or getInt throws. A missing display type means 0,
        // which shows both fixed rows and all checkboxes.
        displayType = getArguments().getInt("param_intent_select_contact_display_type", 0);
        // Item keys: 1 collected contacts, 2 collected groups, 3 company, department or person
        items = new ArrayList<>();
        // Always present and first, which onBindViewHolder relies on when it reads the row before
        // a company.
        items.add(new ValueHolder(1, null));
        if ((displayType & 4) != 4) {
            items.add(new ValueHolder(2, null));
        }
        // Organization rows appear only for a logged-in account.
        if (AccountInfoManager.INSTANCE.isLogin()) {
            List<Company> companies = new ArrayList(CompanyOrderManager.getInstance().getOrderedCompanies(getContext()));
            if (companies != null && companies.size() > 0) {
                // Several companies each get one row and nothing more; a single company is
                // expanded in place with its persons and departments.
                if (companies.size() > 1) {
                    for (int i = 0; i < companies.size(); i++) {
                        items.add(new ValueHolder(3, companies.get(i)));
                    }
                } else {
                    items.add(new ValueHolder(3, companies.get(0)));
                    if (companies.get(0).mPersons != null && companies.get(0).mPersons.size() > 0) {
                        // Rows are built from this copy after excludePerson has received it. Any
                        // change the host makes to the list shows up in the rows, while the
                        // company's own list stays as it is.
                        ArrayList<Person> personList = new ArrayList<>(companies.get(0).mPersons);
                        callback.excludePerson(personList);
                        for (int i = 0; i < personList.size(); i++) {
                            items.add(new ValueHolder(3, personList.get(i)));
                        }
                    }
                    if (companies.get(0).mDepartments != null && companies.get(0).mDepartments.size() > 0) {
                        for (int i = 0; i < companies.get(0).mDepartments.size(); i++) {
                            // Each department row carries its company as extra. For example, one
                            // company with 2 persons and 3 departments and displayType 0 gives 8
                            // rows: collected contacts, collected groups, the company, 2 persons
                            // and 3 departments.
                            items.add(new ValueHolder(3, companies.get(0).mDepartments.get(i), companies.get(0)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Adapter with a single view type over items. Every row uses the same layout and switches
     * between the company, normal and header looks by visibility alone.
     */
    class ContactAdapter extends RecyclerView.Adapter {
        // Outer fragment, reached by the listener classes
        final SelectDefaultFragment fragment = SelectDefaultFragment.this;

        /**
         * Created only by the fragment, in onCreateView.
         */
        private ContactAdapter() {}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.select_contact_listitem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Always true, since onCreateViewHolder creates only ItemHolder.
            if (holder instanceof ItemHolder) {
                // The checkbox gets a click listener rather than a checked-change one, so the
                // setChecked calls below never change the selection. Both main views are reset on
                // each bind because a recycled holder may last have shown a company.
                final ValueHolder itemHolder = items.get(position);
                ((ItemHolder) holder).checkBox.setOnClickListener(new SelectCheckListener(this, itemHolder));
                ((ItemHolder) holder).mainView.setVisibility(View.VISIBLE);
                ((ItemHolder) holder).companyMainView.setVisibility(View.GONE);
                // Keys 1 and 2 show a fixed icon and label with an arrow and no checkbox.
                switch (itemHolder.key) {
                    case 1:
                        ((ItemHolder) holder).avatar.setVisibility(View.VISIBLE);
                        ((ItemHolder) holder).avatar.setImageResource(R.drawable.icon_organization_collected_contact);
                        ((ItemHolder) holder).genderView.setVisibility(View.GONE);
                        ((ItemHolder) holder).nameView.setText(R.string.collected_contact);
                        ((ItemHolder) holder).divider.setVisibility(View.GONE);
                        ((ItemHolder) holder).countView.setVisibility(View.GONE);
                        ((ItemHolder) holder).arrowView.setVisibility(View.VISIBLE);
                        ((ItemHolder) holder).checkBox.setVisibility(View.GONE);
                        break;
                    case 2:
                        ((ItemHolder) holder).avatar.setVisibility(View.VISIBLE);
                        ((ItemHolder) holder).avatar.setImageResource(R.drawable.icon_organization_collected_group);
                        ((ItemHolder) holder).genderView.setVisibility(View.GONE);
                        ((ItemHolder) holder).nameView.setText(R.string.collected_group);
                        ((ItemHolder) holder).divider.setVisibility(View.GONE);
                        ((ItemHolder) holder).countView.setVisibility(View.GONE);
                        ((ItemHolder) holder).arrowView.setVisibility(View.VISIBLE);
                        ((ItemHolder) holder).checkBox.setVisibility(View.GONE);
                        break;
                    case 3:
                        // Company rows swap to the company layout and show no checkbox; a tap on
                        // them opens the organization screen.
                        if (itemHolder.value instanceof Company) {
                            ((ItemHolder) holder).mainView.setVisibility(View.GONE);
                            ((ItemHolder) holder).companyMainView.setVisibility(View.VISIBLE);
                            ((ItemHolder) holder).avatar.setVisibility(View.VISIBLE);
                            ((ItemHolder) holder).avatar.setImageResource(R.drawable.icon_organization_company);
                            ((ItemHolder) holder).genderView.setVisibility(View.GONE);
                            ((ItemHolder) holder).countView.setVisibility(View.GONE);
                            ((ItemHolder) holder).nameView.setText(((Company) itemHolder.value).mCompanyFullName);
                            ((ItemHolder) holder).companyNameView.setText(((Company) itemHolder.value).mCompanyFullName);
                            // Only the first of consecutive company rows shows the organization
                            // header, and position - 1 is valid because position 0 is always the
                            // key 1 row. For example, in rows [1, 2, c1, c2], c1 follows key 2 and
                            // gets the header, while c2 follows a company and does not. The no-op
                            // listener makes the header clickable, so taps on it stay there.
                            if (items.get(position - 1).key != 3) {
                                ((ItemHolder) holder).divider.setVisibility(View.VISIBLE);
                                ((ItemHolder) holder).divider.setOnClickListener(new EmptyClickListener(this));
                                ((ItemHolder) holder).titleView.setText(R.string.organization);
                                ((ItemHolder) holder).titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_organization_title, 0, 0, 0);
                            } else {
                                ((ItemHolder) holder).divider.setVisibility(View.GONE);
                            }
                            ((ItemHolder) holder).arrowView.setVisibility(View.VISIBLE);
                            ((ItemHolder) holder).checkBox.setVisibility(View.GONE);
                        } else if (itemHolder.value instanceof Department) {
                            ((ItemHolder) holder).avatar.setVisibility(View.VISIBLE);
                            ((ItemHolder) holder).avatar.setImageResource(R.drawable.icon_organization_department);
                            ((ItemHolder) holder).genderView.setVisibility(View.GONE);
                            ((ItemHolder) holder).nameView.setText(((Department) itemHolder.value).mName);
                            ((ItemHolder) holder).divider.setVisibility(View.GONE);
                            ((ItemHolder) holder).arrowView.setVisibility(View.VISIBLE);
                            ((ItemHolder) holder).countView.setVisibility(View.VISIBLE);
                            ((ItemHolder) holder).countView.setText("(" + ((Department) itemHolder.value).mCount + "人)");
                            ((ItemHolder) holder).checkBox.setVisibility(View.VISIBLE);
                            // An empty department is always shown unchecked.
                            if (((Department) itemHolder.value).mCount == 0) {
                                ((ItemHolder) holder).checkBox.setChecked(false);
                            } else {
                                // A department the host already holds is shown disabled and
                                // unchecked. Any other department is checked only when the host
                                // list contains all its members apart from excluded ids.
                                if (callback != null && callback.isAlreadyIn((Department) itemHolder.value)) {
                                    ((ItemHolder) holder).checkBox.setEnabled(false);
                                    ((ItemHolder) holder).checkBox.setChecked(false);
                                } else {
                                    ((ItemHolder) holder).checkBox.setEnabled(true);
                                    ((ItemHolder) holder).checkBox.setChecked(ContactUtils.containsAllPersons((Department) itemHolder.value, callback.getList(), callback.getExcludeIds()));
                                }
                            }
                            // Display type bit 2 hides the checkboxes
                            if ((displayType & 2) == 2) {
                                ((ItemHolder) holder).checkBox.setVisibility(View.GONE);
                            } else {
                                ((ItemHolder) holder).checkBox.setVisibility(View.VISIBLE);
                            }
                        } else if (itemHolder.value instanceof Person) {
                            ContactUtils.fillCurrentUserInfoIfSelf((Person) itemHolder.value);
                            ((ItemHolder) holder).avatar.setVisibility(View.VISIBLE);
                            // The default avatar is shown for an empty or failed URL, and the
                            // image is drawn with 20-pixel rounded corners and cached in memory
                            // and on disk. Below, gender 2 picks the female icon and any other
                            // value the male one.
                            ImageLoader.getInstance().displayImage(((Person) itemHolder.value).mImageUrl, ((ItemHolder) holder).avatar, new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_default_avatar)
                                    .showImageOnFail(R.drawable.icon_default_avatar).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20)).cacheInMemory(true).cacheOnDisk(true).build());
                            ((ItemHolder) holder).genderView.setVisibility(View.VISIBLE);
                            ((ItemHolder) holder).genderView.setImageResource(((Person) itemHolder.value).mGender == 2 ? R.drawable.icon_gender_female : R.drawable.icon_gender_male);
                            ((ItemHolder) holder).nameView.setText(((Person) itemHolder.value).mName);
                            ((ItemHolder) holder).divider.setVisibility(View.GONE);
                            ((ItemHolder) holder).arrowView.setVisibility(View.GONE);
                            ((ItemHolder) holder).countView.setVisibility(View.GONE);
                            ((ItemHolder) holder).checkBox.setVisibility(View.VISIBLE);
                            // A person the host already holds is shown disabled and unchecked;
                            // otherwise the box mirrors whether the host list contains the person.
                            if (callback != null && callback.isAlreadyIn(((Person) itemHolder.value).mUid)) {
                                ((ItemHolder) holder).checkBox.setEnabled(false);
                                ((ItemHolder) holder).checkBox.setChecked(false);
                            } else {
                                ((ItemHolder) holder).checkBox.setEnabled(true);
                                ((ItemHolder) holder).checkBox.setChecked(ContactUtils.containsPerson((Person) itemHolder.value, callback.getList()));
                            }
                            if ((displayType & 2) == 2) {
                                ((ItemHolder) holder).checkBox.setVisibility(View.GONE);
                            } else {
                                ((ItemHolder) holder).checkBox.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }
                // The second divider is hidden on the first row and under a visible header
                // divider, so a row never shows both separators.
                if (position == 0 || ((ItemHolder) holder).divider.getVisibility() == View.VISIBLE) {
                    ((ItemHolder) holder).secondDivider.setVisibility(View.GONE);
                } else {
                    ((ItemHolder) holder).secondDivider.setVisibility(View.VISIBLE);
                }
                // A fresh listener on each bind ties the row tap to the item and holder now at
                // this position.
                holder.itemView.setOnClickListener(new ItemClickListener2(this, itemHolder, holder));
            }
        }

        @Override
        public int getItemCount() {
            // Zero while items is still null.
            return items == null ? 0 : items.size();
        }

        /**
         * Looks up the row's views once per holder. The company layout and header title are parts
         * of this same row layout.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            View mainView;
            View companyMainView;
            View divider;
            View secondDivider;
            ImageView avatar;
            ImageView genderView;
            TextView nameView;
            TextView companyNameView;
            TextView countView;
            ImageView arrowView;
            TextView titleView;
            CheckBox checkBox;

            public ItemHolder(View itemView) {
                super(itemView);
                divider = itemView.findViewById(R.id.divider);
                secondDivider = itemView.findViewById(R.id.divider2);
                avatar = (ImageView) itemView.findViewById(R.id.avatar);
                genderView = (ImageView) itemView.findViewById(R.id.gender);
                arrowView = (ImageView) itemView.findViewById(R.id.arrow);
                nameView = (TextView) itemView.findViewById(R.id.name);
                companyNameView = (TextView) itemView.findViewById(R.id.name_company);
                mainView = itemView.findViewById(R.id.main_view);
                companyMainView = itemView.findViewById(R.id.main_view_company);
                countView = (TextView) itemView.findViewById(R.id.count);
                titleView = (TextView) itemView.findViewById(R.id.title);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_select_contact);
            }
        }
    }
}
