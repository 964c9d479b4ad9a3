/*
 * Shows a company's organization tree one level at a time. A vertical list shows the current
 * department's people followed by its sub-departments, and a horizontal breadcrumb row shows the
 * path from the company root down to that department. loadData finds the company either by id in
 * the cached contact info or from a Company passed in the intent, sets the header title, then
 * picks the department to show and builds the breadcrumb entries. DepartmentAdapter reads its own
 * currentDepartment, while NavigationAdapter reads the activity's navigationItems. Clicks are
 * handled by listener objects built from an adapter or the activity, plus a position.
 */
package com.valtarix.moa.contact.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.data.Company;
import com.valtarix.moa.contact.data.ContactInfoData;
import com.valtarix.moa.contact.data.Department;
import com.valtarix.moa.contact.data.DepartmentPathNode;

import java.util.ArrayList;

/***
 * 组织架构
 */
public class OrganizationListActivity extends BaseActivity {
    private RecyclerView listView;
    DepartmentAdapter departmentAdapter;
    Company company;

    RecyclerView navigationView;
    NavigationAdapter navigationAdapter;
    /**
     * Breadcrumb entries in order from the company root to the shown department; NavigationAdapter
     * reads this list directly and treats its last entry as the current location. It stays null
     * when no company is found, which the adapter counts as zero items.
     */
    ArrayList<DepartmentPathNode> navigationItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.organization_list_layout);
        // initViews must run first, because loadData writes the chosen department into
        // departmentAdapter, which initViews creates.
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        listView = (RecyclerView) findViewById(R.id.organization_list_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        departmentAdapter = new DepartmentAdapter(this);
        listView.setAdapter(departmentAdapter);
        // The listener is set here, before any data, so the clickListener check in
        // onBindViewHolder passes for every row shown by this activity.
        departmentAdapter.setClickListener(new DepartmentItemClickListener(this));

        navigationView = (RecyclerView) findViewById(R.id.organization_list_navigation);
        navigationView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        navigationAdapter = new NavigationAdapter(this);
        navigationView.setAdapter(navigationAdapter);

        findViewById(R.id.search_bar).setOnClickListener(new SearchClickListener3(this));
    }

    private void loadData() {
        prepareLoading();
        // The company comes from one of two sources: an id looked up in the cached contact info,
        // or, when no id is given, a Company passed whole as a serializable extra. An id that
        // matches no cached company leaves company null.
        String companyId = getIntent().getStringExtra("param_intent_company_id");
        if(!TextUtils.isEmpty(companyId)) {
            ContactInfoData contactInfo = ContactInfoCache.getInstance().getContactInfo();
            if(contactInfo != null) {
                ArrayList<Company> companies = (ArrayList<Company>) contactInfo.mCompanies;
                if(companies != null && companies.size() > 0) {
                    // A linear scan that keeps the first company whose mCompanyId equals the
                    // requested id.
                    for(int i = 0; i < companies.size(); i++) {
                        if(companyId.equals(companies.get(i).mCompanyId)) {
                            company = companies.get(i);
                            break;
                        }
                    }
                }
            }
        } else {
            company = (Company) getIntent().getSerializableExtra("param_intent_company");
        }

        if(company != null) {
            // The short name is preferred for the title, and the full name is used only when the
            // short name is null or empty.
            if(!TextUtils.isEmpty(company.mCompanyName)) {
                setHeaderTitle(company.mCompanyName);
            } else {
                setHeaderTitle(company.mCompanyFullName);
            }
        } else {
            setHeaderTitle(getString(R.string.organization));
        }

        // Without a company, neither adapter gets data, so both lists show nothing because their
        // item counts stay 0.
        if(company == null) {
            handleNoCompany();
            handleEmptyCompany();
        } else {
            navigationItems = new ArrayList<>();
            String departmentId = getIntent().getStringExtra("param_intent_department");
            // When a department id is given, the list shows that department and the breadcrumb is
            // the full root-to-target path; Company can be passed where a Department is expected,
            // so the company itself is the tree's root.
            if(!TextUtils.isEmpty(departmentId)) {
                Department department = Department.findById(company, departmentId);
                departmentAdapter.setDepartment(department);
                navigationItems.addAll(buildNavigationPath(company, departmentId));
            } else {
                departmentAdapter.setDepartment(company);
                // The breadcrumb holds only the root here, labelled with the company's full name,
                // whereas buildNavigationPath labels the root with its mName.
                navigationItems.add(new DepartmentPathNode(company.mDepartmentId, company.mCompanyFullName));
            }

            departmentAdapter.notifyDataSetChanged();
        }
    }

    private void prepareLoading() {

    }

    private void handleEmptyCompany() {

    }

    private void handleNoCompany() {

    }

    /**
     * Returns the nodes from startPoint down to the department with targetID, both ends included,
     * or an empty list when the target is not in the tree.
     */
    private ArrayList<DepartmentPathNode> buildNavigationPath(Department startPoint, String targetID) {
        ArrayList<DepartmentPathNode> result = new ArrayList<>();
        findDepartmentPath(startPoint, result, targetID);
        return result;
    }

    /**
     * Depth-first search that pushes each node before testing it and pops it again when neither it
     * nor any child leads to the target. Trace with root C, children A (with child A1) and B, and
     * target B: [C], [C,A], [C,A,A1], then A1 and A are popped, back to [C], then [C,B] matches
     * and true unwinds with the path intact. targetId must be non-null.
     */
    private boolean findDepartmentPath(Department startPoint, ArrayList<DepartmentPathNode> path, String targetId) {
        path.add(new DepartmentPathNode(startPoint.mDepartmentId, startPoint.mName));
        if(targetId.equals(startPoint.mDepartmentId)) {
            return true;
        } else {
            if(startPoint.mDepartments != null && startPoint.mDepartments.size() > 0) {
                boolean find = false;
                for(int i = 0; i < startPoint.mDepartments.size(); i++) {
                    find = findDepartmentPath(startPoint.mDepartments.get(i), path, targetId);
                    if(find)
                        break;
                }

                if(find) {
                    return true;
                }
            }

            // Removes this call's own node so that a failed branch leaves no trace; when the whole
            // search fails, even the root is removed and the path ends empty.
            if(path.size() > 0)
                path.remove(path.size() - 1);
            return false;
        }
    }

    class NavigationAdapter extends RecyclerView.Adapter {
        // 供外部监听器访问所属 Activity
        final OrganizationListActivity activity = OrganizationListActivity.this;
        private Context context;

        public NavigationAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NavigationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.organization_listitem_navigator, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Every crumb gets a click listener bound to its position, including the last one,
            // which is only styled as unclickable.
            if(holder instanceof NavigationHolder) {
                ((NavigationHolder) holder).nameView.setText(navigationItems.get(position).nodeName);
                ((NavigationHolder) holder).nameView.setOnClickListener(new DepartmentBreadcrumbClickListener(this, position));
                // The last crumb is the current department: it has no trailing arrow and uses the
                // unclickable colour. The else branch resets both arrow and colour, because
                // holders are reused for other positions.
                if(position == navigationItems.size() - 1) {
                    ((NavigationHolder) holder).arrowView.setVisibility(View.GONE);
                    ((NavigationHolder) holder).nameView.setTextColor(context.getResources().getColor(R.color.organization_navigator_text_unclickable));
                } else {
                    ((NavigationHolder) holder).arrowView.setVisibility(View.VISIBLE);
                    ((NavigationHolder) holder).nameView.setTextColor(context.getResources().getColor(R.color.organization_navigator_text_clickable));
                }
            }
        }

        @Override
        public int getItemCount() {
            return navigationItems == null? 0 : navigationItems.size();
        }

        private class NavigationHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView arrowView;

            public NavigationHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.navigator_name);
                arrowView = (TextView) itemView.findViewById(R.id.navigator_arrow);
            }
        }
    }

    class DepartmentAdapter extends RecyclerView.Adapter {
        Department currentDepartment;
        OnDepartmentClickListener clickListener;
        Context context;

        /**
         * View types for the two row kinds; getItemViewType returns one of these, and
         * onCreateViewHolder switches on them to inflate the matching layout.
         */
        private final int departmentType = 1;
        private final int personType = 2;

        public DepartmentAdapter(Context context) {
            this.context = context;
        }

        public void setClickListener(OnDepartmentClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setDepartment(Department department) {
            this.currentDepartment = department;
        }

        public Department getDepartment() {
            return currentDepartment;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case departmentType:
                    holder = new DepartmentHolder(LayoutInflater.from(context).inflate(R.layout.organization_listitem_department, parent, false));
                    break;
                case personType:
                    holder = new PersonHolder(LayoutInflater.from(context).inflate(R.layout.organization_listitem_person, parent, false));
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Persons fill the first rows and sub-departments follow, so a department's index is
            // its position minus the person count. For example, with 3 persons and 2 departments,
            // positions 3 and 4 map to department indexes 0 and 1.
            if(holder instanceof DepartmentHolder) {
                int index = 0;
                if(currentDepartment.mPersons != null && currentDepartment.mPersons.size() > 0) {
                    index = position - currentDepartment.mPersons.size();
                } else {
                    index = position;
                }

                ((DepartmentHolder) holder).nameView.setText(currentDepartment.mDepartments.get(index).mName);
                ((DepartmentHolder) holder).countView.setText("(" + currentDepartment.mDepartments.get(index).mCount + "人)");
            }
            if(holder instanceof PersonHolder) {
                // Called on the person before any of its fields are read, so whatever it fills in
                // appears in this row.
                ContactUtils.fillCurrentUserInfoIfSelf(currentDepartment.mPersons.get(position));

                ((PersonHolder) holder).nameView.setText(currentDepartment.mPersons.get(position).mName);
                ((PersonHolder) holder).genderView.setImageResource(currentDepartment.mPersons.get(position).mGender == 2?
                        R.drawable.icon_gender_female : R.drawable.icon_gender_male);
                // The current user's own row hides the call and message buttons. Other rows set
                // both back to visible and attach fresh listeners, since a recycled holder may
                // have shown the current user before.
                if (currentDepartment.mPersons.get(position).mUid.equals(AccountInfoManager.INSTANCE.getUserID())) {
                    ((PersonHolder) holder).callView.setVisibility(View.GONE);
                    ((PersonHolder) holder).msgView.setVisibility(View.GONE);
                } else {
                    ((PersonHolder) holder).callView.setVisibility(View.VISIBLE);
                    ((PersonHolder) holder).msgView.setVisibility(View.VISIBLE);
                    ((PersonHolder) holder).callView.setOnClickListener(new CallClickListener(this, position));
                    ((PersonHolder) holder).msgView.setOnClickListener(new PrivateChatClickListener2(this, position));
                }

                // The default avatar is shown while loading, for an empty URL and on failure; the
                // image is drawn with a corner radius of 20 and cached in memory and on disk.
                ImageLoader.getInstance().displayImage(currentDepartment.mPersons.get(position).mImageUrl, ((PersonHolder) holder).avatarView,
                        new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.icon_default_avatar)
                                .showImageForEmptyUri(R.drawable.icon_default_avatar)
                                .showImageOnFail(R.drawable.icon_default_avatar)
                                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20))
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .build());
            }

            // The row click is bound to the adapter position, and the listener resolves it through
            // the same person-first ordering.
            if(clickListener != null) {
                holder.itemView.setOnClickListener(new OrganizationItemClickListener(this, position));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Positions below the person count are persons, and everything after them is a
            // department. When there are no persons, every row is a department. It returns 0 only
            // when no department is set, and then getItemCount is 0, so no rows are requested.
            int result = 0;
            if(this.currentDepartment != null) {
                if(currentDepartment.mPersons != null && currentDepartment.mPersons.size() > 0) {
                    if(position < currentDepartment.mPersons.size()) {
                        result = personType;
                    } else {
                        result = departmentType;
                    }
                } else {
                    result = departmentType;
                }
            }

            return result;
        }

        @Override
        public int getItemCount() {
            // Sub-department count plus person count, where a null list counts as 0.
            if(currentDepartment != null) {
                int result = 0;
                if(currentDepartment.mDepartments != null) {
                    result += currentDepartment.mDepartments.size();
                }
                if(currentDepartment.mPersons != null) {
                    result += currentDepartment.mPersons.size();
                }

                return result;
            } else {
                return 0;
            }
        }

        private class DepartmentHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView countView;
            ImageView arrowView;

            public DepartmentHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.department_name);
                countView = (TextView) itemView.findViewById(R.id.department_count);
                arrowView = (ImageView) itemView.findViewById(R.id.department_arrow);
            }
        }

        private class PersonHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView statusView;
            ImageView avatarView;
            ImageView genderView;
            ImageView callView;
            ImageView msgView;

            public PersonHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.person_name);
                statusView = (TextView) itemView.findViewById(R.id.person_status);
                avatarView = (ImageView) itemView.findViewById(R.id.person_avatar);
                genderView = (ImageView) itemView.findViewById(R.id.person_gender);
                callView = (ImageView) itemView.findViewById(R.id.person_call);
                msgView = (ImageView) itemView.findViewById(R.id.person_msg);
            }
        }
    }

    /**
     * Callback type for row clicks on DepartmentAdapter, taking the clicked item view and its
     * adapter position.
     */
    public interface OnDepartmentClickListener {
        public void onItemClick(View itemView, int position);
    }
}
