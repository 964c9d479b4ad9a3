/*
 * Shows the contacts tab as a single RecyclerView list. The list has two fixed entries for
 * collected contacts and collected groups, followed by either a register-company prompt or the
 * user's companies. loadItems builds mItems as ValueHolder entries keyed by a view type.
 * ContactAdapter binds each entry into one shared row layout by switching parts of it on and off,
 * and separate listener classes handle taps. The list is rebuilt from CompanyOrderManager in
 * onCreate and again whenever a person or department placeholder event arrives over EventBus. A
 * user-info event for the signed-in user only rebinds the existing rows. EventBus registration
 * spans from view creation to view destruction.
 */
package com.valtarix.moa.contact;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtarix.android.foundation.framework.OBBaseFragment;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.api.CompanyOrderManager;
import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.data.Company;
import com.valtarix.moa.contact.data.ContactPlaceholders;
import com.valtarix.moa.contact.data.Department;
import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.contact.data.ValueHolder;
import com.valtarix.moa.contact.userinfo.MUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactFragment extends OBBaseFragment {

    /**
     * Keys stored in ValueHolder.key and matched both in onBindViewHolder and in
     * ContactItemClickListener. They are package-visible so the listener classes can switch on
     * them. They are not used as RecyclerView view types: getItemViewType is not overridden, so
     * every row gets the same holder.
     */
    static final int VIEW_TYPE_COLLECTED_CONTACT = 1;
    static final int VIEW_TYPE_COLLECTED_GROUP = 2;
    static final int VIEW_TYPE_COMPANY = 3;
    static final int VIEW_TYPE_NO_COMPANY = 4;

    /**
     * Rows in display order. loadItems replaces the whole list and the adapter reads it at bind
     * time, so notifyDataSetChanged must follow every rebuild.
     */
    private ArrayList<ValueHolder> mItems;
    private ContactAdapter mAdapter;
    private RecyclerView mContactList;

    public ContactFragment() {
        setFragmentName("ContactFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the rows once per fragment instance, before any view exists, so the adapter has
        // data as soon as it is attached. A recreated view reuses these rows until an event
        // triggers a rebuild.
        loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass overload inflates fragment_contact_layout, and the list and search bar
        // are looked up inside it.
        View view = super.onCreateView(inflater, container, R.layout.fragment_contact_layout, savedInstanceState);

        mContactList = (RecyclerView) view.findViewById(R.id.contact_list);
        mAdapter = new ContactAdapter();
        // Stacks the rows vertically in a single column.
        mContactList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mContactList.setAdapter(mAdapter);

        view.findViewById(R.id.search_bar).setOnClickListener(new SearchClickListener(this));

        // Registers only after mAdapter is assigned, because every subscriber method calls
        // mAdapter.notifyDataSetChanged. The MAIN thread mode delivers events on the UI thread.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register call in onCreateView, so events stop while the fragment has no
        // view and resume when the view is recreated.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Adapter over mItems. All row variants share one layout, and onBindViewHolder decides which
     * parts of that layout are visible for each row.
     */
    class ContactAdapter extends RecyclerView.Adapter {

        // Enclosing fragment, used by the click listeners of the items.
        final ContactFragment fragment = ContactFragment.this;

        private ContactAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row inflates contact_listitem whatever the viewType is. Attaching to the
            // parent is left to RecyclerView, which is why false is passed.
            return new ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_listitem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ContactViewHolder) {
                final ValueHolder item = mItems.get(position);
                // Rows are recycled across item kinds, so each case must set the visibility of
                // every part it relies on. Otherwise a row keeps whatever state its previous item
                // left behind.
                switch (item.key) {
                    // The collected-contacts entry shows a fixed icon and label. Of the trailing
                    // controls, only the arrow is shown.
                    case VIEW_TYPE_COLLECTED_CONTACT:
                        ((ContactViewHolder) holder).mainViewCompany.setVisibility(View.GONE);
                        ((ContactViewHolder) holder).avatar.setVisibility(View.VISIBLE);
                        ((ContactViewHolder) holder).avatar.setImageResource(R.drawable.icon_organization_collected_contact);
                        ((ContactViewHolder) holder).gender.setVisibility(View.GONE);
                        ((ContactViewHolder) holder).emptyView.setVisibility(View.GONE);
                        ((ContactViewHolder) holder).nameText.setText(R.string.collected_contact);
                        ((ContactViewHolder) holder).statusText.setVisibility(View.GONE);
                        ((ContactViewHolder) holder).callButton.setVisibility(View.GONE);
                        ((ContactViewHolder) holder).msgButton.setVisibility(View.GONE);
                        ((ContactViewHolder) holder).countText.setVisibility(View.GONE);
                        ((ContactViewHolder) holder).mainView.setVisibility(View.VISIBLE);
                        ((ContactViewHolder) holder).divider.setVisibility(View.GONE);
                        ((ContactViewHolder) holder).arrow.setVisibility(View.VISIBLE);
                        break;
                    // Same layout as the collected-contacts entry, with the group icon and label.
                    case VIEW_TYPE_COLLECTED_GROUP:
                        ((ContactViewHolder) holder).mainViewCompany.setVisibility(View.GONE);
                        ((ContactViewHolder) holder).avatar.setVisibility(View.VISIBLE);
                        ((ContactViewHolder) holder).avatar.setImageResource(R.drawable.icon_organization_collected_group);
                        ((ContactViewHolder) holder).gender.setVisibility(View.GONE);
                        ((ContactViewHolder) holder).emptyView.setVisibility(View.GONE);
                        ((ContactViewHolder) holder).nameText.setText(R.string.collected_group);
                        ((ContactViewHolder) holder).statusText.setVisibility(View.GONE);
                        ((ContactViewHolder) holder).callButton.setVisibility(View.GONE);
                        ((ContactViewHolder) holder).countText.setVisibility(View.GONE);
                        ((ContactViewHolder) holder).msgButton.setVisibility(View.GONE);
                        ((ContactViewHolder) holder).mainView.setVisibility(View.VISIBLE);
                        ((ContactViewHolder) holder).divider.setVisibility(View.GONE);
                        ((ContactViewHolder) holder).arrow.setVisibility(View.VISIBLE);
                        break;
                    // The COMPANY key covers company, department and person rows, and the value's
                    // type picks the branch. mainView is made visible by default, and only the
                    // company branch swaps it for mainViewCompany. A department row shows its
                    // member count in parentheses: a count of 12 renders as (12人).
                    case VIEW_TYPE_COMPANY:
                        ((ContactViewHolder) holder).mainView.setVisibility(View.VISIBLE);
                        ((ContactViewHolder) holder).mainViewCompany.setVisibility(View.GONE);
                        // A company row uses the separate company section and puts the full name
                        // in both the company and the regular name views.
                        if (item.value instanceof Company) {
                            ((ContactViewHolder) holder).mainView.setVisibility(View.GONE);
                            ((ContactViewHolder) holder).mainViewCompany.setVisibility(View.VISIBLE);
                            ((ContactViewHolder) holder).avatar.setVisibility(View.VISIBLE);
                            ((ContactViewHolder) holder).avatar.setImageResource(R.drawable.icon_organization_company);
                            ((ContactViewHolder) holder).gender.setVisibility(View.GONE);
                            ((ContactViewHolder) holder).emptyView.setVisibility(View.GONE);
                            ((ContactViewHolder) holder).nameText.setText(((Company) item.value).mCompanyFullName);

                            ((ContactViewHolder) holder).companyName.setText(((Company) item.value).mCompanyFullName);

                            ((ContactViewHolder) holder).statusText.setVisibility(View.GONE);
                            ((ContactViewHolder) holder).callButton.setVisibility(View.GONE);
                            ((ContactViewHolder) holder).countText.setVisibility(View.GONE);
                            ((ContactViewHolder) holder).msgButton.setVisibility(View.GONE);

                            // Shows the organization header only on the first company row, that
                            // is, when the row above does not have the COMPANY key. loadItems
                            // always puts the two collected entries first, so position is at least
                            // 2 here and position - 1 stays in range. With two companies at rows 2
                            // and 3, only row 2 gets the header.
                            if (mItems.get(position - 1).key != VIEW_TYPE_COMPANY) {
                                ((ContactViewHolder) holder).divider.setVisibility(View.VISIBLE);
                                ((ContactViewHolder) holder).divider.setOnClickListener(new NoOpClickListener(this));

                                ((ContactViewHolder) holder).titleText.setText(R.string.organization);
                                ((ContactViewHolder) holder).titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_organization_title, 0, 0, 0);
                            } else {
                                ((ContactViewHolder) holder).divider.setVisibility(View.GONE);
                            }
                            ((ContactViewHolder) holder).arrow.setVisibility(View.VISIBLE);
                        } else if (item.value instanceof Department) {
                            ((ContactViewHolder) holder).avatar.setVisibility(View.VISIBLE);
                            ((ContactViewHolder) holder).avatar.setImageResource(R.drawable.icon_organization_department);
                            ((ContactViewHolder) holder).gender.setVisibility(View.GONE);
                            ((ContactViewHolder) holder).emptyView.setVisibility(View.GONE);
                            ((ContactViewHolder) holder).nameText.setText(((Department) item.value).mName);
                            ((ContactViewHolder) holder).statusText.setVisibility(View.GONE);
                            ((ContactViewHolder) holder).callButton.setVisibility(View.GONE);
                            ((ContactViewHolder) holder).msgButton.setVisibility(View.GONE);
                            ((ContactViewHolder) holder).divider.setVisibility(View.GONE);
                            ((ContactViewHolder) holder).arrow.setVisibility(View.VISIBLE);

                            ((ContactViewHolder) holder).countText.setVisibility(View.VISIBLE);
                            ((ContactViewHolder) holder).countText.setText("(" + ((Department) item.value).mCount + "人)");
                        } else if (item.value instanceof Person) {
                            // Compares the person's uid with the signed-in user's id, so mUid must
                            // not be null. On your own row the call and message buttons are
                            // hidden. Further down, an mGender of 2 selects the female icon and
                            // any other value selects the male one.
                            if (((Person) item.value).mUid.equals(AccountInfoManager.INSTANCE.getUserID())) {
                                ((ContactViewHolder) holder).callButton.setVisibility(View.GONE);
                                ((ContactViewHolder) holder).msgButton.setVisibility(View.GONE);
                                // Runs on every bind of the user's own row. The MUserInfo
                                // subscriber triggers a rebind for exactly this case.
                                ContactUtils.fillCurrentUserInfo((Person) item.value);
                            } else {
                                ((ContactViewHolder) holder).callButton.setVisibility(View.VISIBLE);
                                ((ContactViewHolder) holder).callButton.setOnClickListener(new CallClickListener(this, item));

                                ((ContactViewHolder) holder).msgButton.setVisibility(View.VISIBLE);
                                ((ContactViewHolder) holder).msgButton.setOnClickListener(new PrivateChatClickListener(this, item));
                            }
                            ((ContactViewHolder) holder).avatar.setVisibility(View.VISIBLE);
                            // The default avatar is shown while loading, for an empty URI and on
                            // failure, and the loaded image is drawn with a corner radius of 20.
                            ImageLoader.getInstance().displayImage(((Person) item.value).mImageUrl, ((ContactViewHolder) holder).avatar,
                                    new DisplayImageOptions.Builder()
                                            .showImageOnLoading(R.drawable.icon_default_avatar)
                                            .showImageForEmptyUri(R.drawable.icon_default_avatar)
                                            .showImageOnFail(R.drawable.icon_default_avatar)
                                            .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20)).build());
                            ((ContactViewHolder) holder).gender.setVisibility(View.VISIBLE);
                            ((ContactViewHolder) holder).emptyView.setVisibility(View.GONE);
                            ((ContactViewHolder) holder).gender.setImageResource(((Person) item.value).mGender == 2 ? R.drawable.icon_gender_female : R.drawable.icon_gender_male);
                            ((ContactViewHolder) holder).nameText.setText(((Person) item.value).mName);
                            ((ContactViewHolder) holder).statusText.setVisibility(View.VISIBLE);
                            ((ContactViewHolder) holder).divider.setVisibility(View.GONE);
                            ((ContactViewHolder) holder).countText.setVisibility(View.GONE);
                            ((ContactViewHolder) holder).arrow.setVisibility(View.GONE);
                        }
                        break;
                    // The no-company row shows only the empty view, whose add button opens company
                    // registration. Both main sections and the header are hidden.
                    case VIEW_TYPE_NO_COMPANY:
                        ((ContactViewHolder) holder).emptyView.setVisibility(View.VISIBLE);
                        ((ContactViewHolder) holder).emptyView.findViewById(R.id.add_btn).setOnClickListener(new RegisterCompanyClickListener(this));
                        ((ContactViewHolder) holder).divider.setVisibility(View.GONE);
                        ((ContactViewHolder) holder).mainView.setVisibility(View.GONE);
                        ((ContactViewHolder) holder).mainViewCompany.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                // divider2 is the thin separator above a row. It is hidden on the first row and on
                // any row that already shows the header divider. Example: a company header at row
                // 2 hides it there, and row 3 shows it.
                if (position == 0 || ((ContactViewHolder) holder).divider.getVisibility() == View.VISIBLE) {
                    ((ContactViewHolder) holder).divider2.setVisibility(View.GONE);
                } else {
                    ((ContactViewHolder) holder).divider2.setVisibility(View.VISIBLE);
                }

                // Set on every bound row. For the no-company key, ContactItemClickListener has no
                // action.
                holder.itemView.setOnClickListener(new ContactItemClickListener(this, item));
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 while mItems has not been built.
            return mItems == null ? 0 : mItems.size();
        }

        /**
         * Caches the child views of one inflated row, so the lookups run once per row rather than
         * on every bind.
         */
        private class ContactViewHolder extends RecyclerView.ViewHolder {
            View mainViewCompany;
            TextView companyName;
            View divider;
            View divider2;
            View emptyView;
            View mainView;
            ImageView avatar;
            ImageView gender;
            ImageView callButton;
            ImageView msgButton;
            ImageView arrow;
            TextView nameText;
            TextView statusText;
            TextView titleText;
            TextView countText;

            public ContactViewHolder(View itemView) {
                super(itemView);
                mainViewCompany = itemView.findViewById(R.id.main_view_company);
                companyName = (TextView) itemView.findViewById(R.id.name_company);
                divider = itemView.findViewById(R.id.divider);
                divider2 = itemView.findViewById(R.id.divider2);
                emptyView = itemView.findViewById(R.id.empty_view);
                mainView = itemView.findViewById(R.id.main_view);
                avatar = (ImageView) itemView.findViewById(R.id.avatar);
                gender = (ImageView) itemView.findViewById(R.id.gender);
                callButton = (ImageView) itemView.findViewById(R.id.call);
                msgButton = (ImageView) itemView.findViewById(R.id.msg);
                arrow = (ImageView) itemView.findViewById(R.id.arrow);
                nameText = (TextView) itemView.findViewById(R.id.name);
                statusText = (TextView) itemView.findViewById(R.id.status);
                titleText = (TextView) itemView.findViewById(R.id.title);
                countText = (TextView) itemView.findViewById(R.id.count);
            }
        }
    }

    /**
     * Rebuilds mItems from scratch, always starting with the two collected entries. With no
     * companies the result is [collected contact, collected group, no company]. With two companies
     * it is [collected contact, collected group, company A, company B]. With one company having
     * two persons and one department it is [collected contact, collected group, company, person,
     * person, department].
     */
    private void loadItems() {
        mItems = new ArrayList<>();

        // collected contact
        mItems.add(new ValueHolder(VIEW_TYPE_COLLECTED_CONTACT, null));

        // collected group
        mItems.add(new ValueHolder(VIEW_TYPE_COLLECTED_GROUP, null));

        // companies
        List<Company> companies = CompanyOrderManager.getInstance().getOrderedCompanies(getContext());
        // A null or empty company list produces a single no-company row.
        if (companies == null || companies.size() <= 0) {
            mItems.add(new ValueHolder(VIEW_TYPE_NO_COMPANY, null));
        } else {
            // With more than one company, only the company rows are added and their members are
            // left out.
            if (companies.size() > 1) {
                for (int i = 0; i < companies.size(); i++) {
                    mItems.add(new ValueHolder(VIEW_TYPE_COMPANY, companies.get(i)));
                }
            } else {
                // A single company is expanded inline: its own row, then its persons, then its
                // departments, all under the COMPANY key.
                mItems.add(new ValueHolder(VIEW_TYPE_COMPANY, companies.get(0)));
                if (companies.get(0).mPersons != null && companies.get(0).mPersons.size() > 0) {
                    for (int i = 0; i < companies.get(0).mPersons.size(); i++) {
                        mItems.add(new ValueHolder(VIEW_TYPE_COMPANY, companies.get(0).mPersons.get(i)));
                    }
                }
                if (companies.get(0).mDepartments != null && companies.get(0).mDepartments.size() > 0) {
                    for (int i = 0; i < companies.get(0).mDepartments.size(); i++) {
                        // The owning company is stored as the row's extra, which
                        // ContactItemClickListener passes on when a department is tapped.
                        mItems.add(new ValueHolder(VIEW_TYPE_COMPANY, companies.get(0).mDepartments.get(i), companies.get(0)));
                    }
                }
            }
        }
    }

    /**
     * A person placeholder event rebuilds the rows from CompanyOrderManager and redraws the whole
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ContactPlaceholders.PersonPlaceholder event) {
        loadItems();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Same rebuild and redraw for a department placeholder event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ContactPlaceholders.DepartmentPlaceholder event) {
        loadItems();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only the signed-in user's info causes a refresh, and it rebinds without rebuilding the rows.
     * mUserId must not be null, since equals is called on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MUserInfo userInfo) {
        if (userInfo != null) {
            if (userInfo.mUserId.equals(AccountInfoManager.INSTANCE.getUserID())) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
