/*
 * Shows a company's department tree one level at a time so that contacts can be picked, with a
 * horizontal breadcrumb above the list. OrganizationAdapter lists the shown department's direct
 * persons first and its sub-departments after them. NavigatorAdapter renders navigationPath, one
 * node per level from the company down. The separate listener classes handle row and check box
 * clicks, reaching back through each adapter's fragment field to change the selection via
 * selectListener or to move along the path. onCreateView builds both adapters before loadArguments
 * picks the company and starting department, and later steps rely on that order.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtarix.moa.R;
import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.data.Company;
import com.valtarix.moa.contact.data.ContactInfoData;
import com.valtarix.moa.contact.data.Department;
import com.valtarix.moa.contact.data.DepartmentPathNode;
import com.valtarix.moa.contact.data.Person;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

// 选人页
public class SelectOrganizationFragment extends BaseContactFragment {
    /**
     * Host holding the current selection, set through setSelectListener. The check box and search
     * listeners skip their work while it is null.
     */
    SelectContactHost selectListener;
    /**
     * Company whose tree is shown. loadArguments finds it in ContactInfoCache by id or reads it
     * from the arguments.
     */
    Company company;
    private RecyclerView listView;
    RecyclerView navigationView;
    /**
     * Breadcrumb from the company root down to the shown department, one node per level.
     * NavigatorClickListener truncates it and looks the department up again from what remains.
     */
    ArrayList<DepartmentPathNode> navigationPath;
    OrganizationAdapter organizationAdapter;
    NavigatorAdapter navigatorAdapter;
    /**
     * Flags read from the arguments. When bit 2 is set, the check boxes of both row types are
     * hidden.
     */
    int displayType;
    /**
     * Set in onPersonSelected when a sub-department becomes fully selected, and reset at each
     * loadArguments.
     */
    private boolean matchFound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPersonSelected(Person person) {
        if (person != null) {
            Department displayingDepartment = organizationAdapter.getDepartment();
            //如果当前展示层级的直属人员中包含该人员，刷新对应条目
            if (displayingDepartment.mPersons != null && displayingDepartment.mPersons.size() > 0) {
                for (int i = 0; i < displayingDepartment.mPersons.size(); i++) {
                    // A direct person's index is also its adapter position. The loop stops at the
                    // first uid match.
                    if (displayingDepartment.mPersons.get(i).mUid.equals(person.mUid)) {
                        // 定为该条目
                        organizationAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }

            //下级部门加上该人员后若已全部选中，刷新该部门条目
            if (displayingDepartment.mDepartments != null && displayingDepartment.mDepartments.size() > 0) {
                for (int i = 0; i < displayingDepartment.mDepartments.size(); i++) {
                    // The set is rebuilt for each sub-department from the host's current list plus
                    // person, so the check counts person as selected whether or not the host's
                    // list already has it.
                    Set<Person> checkingPersonSet = new HashSet<Person>(selectListener.getList());
                    checkingPersonSet.add(person);
                    if (ContactUtils.containsAllPersons(displayingDepartment.mDepartments.get(i), checkingPersonSet, selectListener.getExcludeIds())) {
                        // Department rows follow the direct persons, so the position is offset by
                        // their count: with 2 direct persons, sub-department 1 is at position 3.
                        int position = (displayingDepartment.mPersons != null && displayingDepartment.mPersons.size() > 0) ? displayingDepartment.mPersons.size() + i : i;
                        matchFound = true;
                        organizationAdapter.notifyItemChanged(position);
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, R.layout.select_organization_fragment, savedInstanceState);

        // 列表
        listView = (RecyclerView) view.findViewById(R.id.select_organization_list_list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created with a null department, so it shows no rows until loadArguments
        // sets one.
        organizationAdapter = new OrganizationAdapter(getContext());
        listView.setAdapter(organizationAdapter);
        ((SimpleItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);

        // 导航
        navigationView = (RecyclerView) view.findViewById(R.id.select_organization_list_navigation);
        // The breadcrumb runs horizontally, with the root at the start.
        navigationView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        navigatorAdapter = new NavigatorAdapter(getContext());
        navigationView.setAdapter(navigatorAdapter);

        View searchBox = view.findViewById(R.id.search_bar);
        // Tapping the search bar asks the host to open the search page for this company.
        searchBox.setOnClickListener(new SearchBarClickListener(this));

        // 加载数据
        loadArguments();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Storing the shown department id in the arguments lets the next onCreateView reopen the
        // same level through loadArguments.
        saveCurrentDepartment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 部门构成发生变化时需要刷新列表
    @Override
    public void onResume() {
        super.onResume();
        organizationAdapter.notifyDataSetChanged();
        navigatorAdapter.notifyDataSetChanged();
        // Keeps the deepest breadcrumb node in view when the path is wider than the screen.
        navigationView.scrollToPosition(navigatorAdapter.getItemCount() - 1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also stores the level when state is saved, since the arguments bundle stays with the
        // fragment if it is recreated.
        saveCurrentDepartment();
    }

    private void saveCurrentDepartment() {
        // Nothing is stored while no adapter or department exists, so any earlier stored id stays.
        if (organizationAdapter != null && organizationAdapter.getDepartment() != null) {
            getArguments().putString("param_intent_department", organizationAdapter.getDepartment().mDepartmentId);
        }
    }

    // 从arguments中加载参数
    private void loadArguments() {
        // 每次手动加载界面的时候 都要初始化
        matchFound = false;
        // Bit 2 of this value hides the check boxes in onBindViewHolder. It defaults to 0.
        displayType = getArguments().getInt("param_intent_select_contact_display_type", 0);
        setupDisplayType();
        String companyId = getArguments().getString("param_intent_company_id");
        // A company id takes priority and is matched against the cached contact info. The
        // serialized company argument is read only when no id is given.
        if (!TextUtils.isEmpty(companyId)) {
            ContactInfoData data = ContactInfoCache.getInstance().getContactInfo();
            if (data != null) {
                ArrayList<Company> companies = (ArrayList<Company>) data.mCompanies;
                if (companies != null && companies.size() > 0) {
                    for (int i = 0; i < companies.size(); i++) {
                        // The first company with an equal id is used; if none matches, company is
                        // not assigned here.
                        if (companyId.equals(companies.get(i).mCompanyId)) {
                            company = companies.get(i);
                            break;
                        }
                    }
                }
            }
        } else {
            company = (Company) getArguments().getSerializable("param_intent_company");
        }
        // Without a company, the freshly created list adapter keeps its null department and shows
        // no rows, and navigationPath is not built.
        if (company == null) {
            showNoCompanyState();
            showEmptyState();
        } else {
            // A new path list replaces any earlier one on each load.
            navigationPath = new ArrayList<>();
            String currentDepartment = getArguments().getString("param_intent_department");
            if (!TextUtils.isEmpty(currentDepartment)) {
                // A saved department id reopens that level, and the breadcrumb is rebuilt by
                // searching the tree from the company down to it.
                organizationAdapter.setDepartment(Department.findById(company, currentDepartment));
                navigationPath.addAll(buildDepartmentPath(company, currentDepartment));
            } else {
                // Without a saved id, the company itself is the shown level. The breadcrumb then
                // has a single root node, labelled with the company's full name rather than the
                // mName that findDepartmentPath uses.
                organizationAdapter.setDepartment(company);
                navigationPath.add(new DepartmentPathNode(company.mDepartmentId, company.mCompanyFullName));
            }
            organizationAdapter.notifyDataSetChanged();
        }
    }

    private void setupDisplayType() {
    }

    private void showEmptyState() {
    }

    private void showNoCompanyState() {
    }

    /**
     * Returns the nodes from root to target. The list is empty when currentDepartment is not in
     * the tree, because the search removes every node it added on the way back.
     */
    private ArrayList<DepartmentPathNode> buildDepartmentPath(Department root, String currentDepartment) {
        ArrayList<DepartmentPathNode> pathList = new ArrayList<>();
        findDepartmentPath(root, pathList, currentDepartment);
        return pathList;
    }

    public void setSelectListener(SelectContactHost listener) {
        selectListener = listener;
    }

    /**
     * Depth-first search that appends each visited node to path and removes it again when neither
     * the node nor any descendant matches, so on success path holds exactly the route from root to
     * target. Example: root A with children B and C, and C with child D, searching for D. A is
     * added, B is added and removed, C is added, then D is added and matches, giving [A, C, D].
     */
    private boolean findDepartmentPath(Department root, ArrayList<DepartmentPathNode> path, String currentDepartment) {
        path.add(new DepartmentPathNode(root.mDepartmentId, root.mName));
        // equals is called on currentDepartment, so it must not be null. loadArguments passes only
        // non-empty ids.
        if (currentDepartment.equals(root.mDepartmentId)) {
            return true;
        } else {
            if (root.mDepartments != null && root.mDepartments.size() > 0) {
                for (int i = 0; i < root.mDepartments.size(); i++) {
                    if (findDepartmentPath(root.mDepartments.get(i), path, currentDepartment)) {
                        return true;
                    }
                }
            }
            // 找不到但又不是本叶子，直接返回上级
            if (path.size() > 0) {
                path.remove(path.size() - 1);
            }
            return false;
        }
    }

    /**
     * Adapter for the breadcrumb. Each item shows one navigationPath node; only the last one, the
     * level on screen, lacks the arrow and uses the unclickable text color.
     */
    class NavigatorAdapter extends RecyclerView.Adapter {
        // 供外部监听器访问所属 Fragment
        final SelectOrganizationFragment fragment = SelectOrganizationFragment.this;
        private Context context;

        public NavigatorAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // There is a single view type, so every item uses the navigator layout.
            switch (viewType) {
                default:
                    return new NavigatorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.organization_listitem_navigator, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof NavigatorViewHolder) {
                ((NavigatorViewHolder) holder).navigatorName.setText(navigationPath.get(position).nodeName);
                ((NavigatorViewHolder) holder).itemView.setOnClickListener(new NavigatorClickListener(this, position));
                // The last node is the level on screen. Tapping it still runs
                // NavigatorClickListener, which leaves the path unchanged and only refreshes.
                if (position == navigationPath.size() - 1) {
                    ((NavigatorViewHolder) holder).navigatorArrow.setVisibility(View.GONE);
                    ((NavigatorViewHolder) holder).navigatorName.setTextColor(context.getResources().getColor(R.color.organization_navigator_text_unclickable));
                } else {
                    ((NavigatorViewHolder) holder).navigatorArrow.setVisibility(View.VISIBLE);
                    ((NavigatorViewHolder) holder).navigatorName.setTextColor(context.getResources().getColor(R.color.organization_navigator_text_clickable));
                }
            }
        }

        @Override
        public int getItemCount() {
            // navigationPath stays null until loadArguments finds a company, so the breadcrumb is
            // empty before that.
            return navigationPath == null ? 0 : navigationPath.size();
        }

        private class NavigatorViewHolder extends RecyclerView.ViewHolder {
            TextView navigatorName;
            TextView navigatorArrow;

            public NavigatorViewHolder(View itemView) {
                super(itemView);
                navigatorName = (TextView) itemView.findViewById(R.id.navigator_name);
                navigatorArrow = (TextView) itemView.findViewById(R.id.navigator_arrow);
            }
        }
    }

    /**
     * Adapter for the shown level. Positions 0 up to the number of direct persons minus one are
     * those persons, and the rest are sub-departments in list order. Example: 3 direct persons and
     * 2 sub-departments give 5 rows, and position 4 is sub-department 1.
     */
    class OrganizationAdapter extends RecyclerView.Adapter {
        // 供外部监听器访问所属 Fragment
        final SelectOrganizationFragment fragment = SelectOrganizationFragment.this;
        /**
         * Level being shown. It is package-visible so that the check listeners can read its
         * persons and sub-departments.
         */
        Department department;
        private Context context;
        /**
         * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
         */
        private final int departmentViewType = 1;
        private final int personViewType = 2;

        public OrganizationAdapter(Context context) {
            this.context = context;
        }

        // 选定对象 立即排除这些对象和其中的对象
        public void setDepartment(Department department) {
            // 部门下有直属人员时复制一份部门，并排除其中的人员
            if (department != null && department.mPersons != null && department.mPersons.size() > 0) {
                this.department = new Department(department);
                selectListener.excludePerson((ArrayList<Person>) this.department.mPersons);
            } else {
                this.department = department;
            }
        }

        public Department getDepartment() {
            return this.department;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder temp;
            switch (viewType) {
                case departmentViewType:
                    temp = new DepartmentViewHolder(LayoutInflater.from(context).inflate(R.layout.select_organization_listitem_department, parent, false));
                    break;
                case personViewType:
                    temp = new PersonViewHolder(LayoutInflater.from(context).inflate(R.layout.select_organization_listitem_person, parent, false));
                    break;
                default:
                    temp = null;
                    break;
            }
            return temp;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Department rows subtract the number of direct persons from position to index
            // mDepartments. Person rows use position directly because persons come first.
            int focusPosition = position;
            if (holder instanceof DepartmentViewHolder) {
                if (department.mPersons != null && department.mPersons.size() > 0) {
                    focusPosition -= department.mPersons.size();
                }
                ((DepartmentViewHolder) holder).departmentName.setText(department.mDepartments.get(focusPosition).mName);
                ((DepartmentViewHolder) holder).departmentCount.setText("(" + department.mDepartments.get(focusPosition).mCount + "人)");
                ((DepartmentViewHolder) holder).departmentCheckBox.setOnClickListener(new DepartmentCheckClickListener(this, position));
                // 如果下级为空 自动不选
                if (department.mDepartments.get(focusPosition).mCount == 0) {
                    ((DepartmentViewHolder) holder).departmentCheckBox.setChecked(false);
                } else if (selectListener != null && selectListener.isAlreadyIn(department.mDepartments.get(focusPosition))) {
                    ((DepartmentViewHolder) holder).departmentCheckBox.setEnabled(false);
                    ((DepartmentViewHolder) holder).departmentCheckBox.setChecked(false);
                } else {
                    ((DepartmentViewHolder) holder).departmentCheckBox.setEnabled(true);
                    //每个条目去检查当前选定的列表中是否包含本部门
                    //listener.getList()和listener.getExcludeIds()是保存当前选定的用户，所以需要实时调用
                    ((DepartmentViewHolder) holder).departmentCheckBox.setChecked(ContactUtils.containsAllPersons(department.mDepartments.get(focusPosition), selectListener.getList(), selectListener.getExcludeIds()));
                }
                // Bit 2 of displayType only hides the box, after its enabled and checked state has
                // been set.
                if ((displayType & 2) == 2) {
                    ((DepartmentViewHolder) holder).departmentCheckBox.setVisibility(View.GONE);
                } else {
                    ((DepartmentViewHolder) holder).departmentCheckBox.setVisibility(View.VISIBLE);
                }
            }

            if (holder instanceof PersonViewHolder) {
                // fillCurrentUserInfoIfSelf runs before the name and avatar are read from the same
                // Person, so any fields it fills show in this bind.
                ContactUtils.fillCurrentUserInfoIfSelf(department.mPersons.get(position));
                ((PersonViewHolder) holder).personName.setText(department.mPersons.get(position).mName);
                ((PersonViewHolder) holder).personGender.setImageResource(department.mPersons.get(position).mGender == 2 ? R.drawable.icon_gender_female : R.drawable.icon_gender_male);
                ((PersonViewHolder) holder).personCheckBox.setOnClickListener(new PersonCheckClickListener(this, position));
                // The avatar falls back to the default image for an empty URL or a failed load.
                // Corners are rounded with radius 20, and the image is cached in memory and on
                // disk.
                ImageLoader.getInstance().displayImage(department.mPersons.get(position).mImageUrl,
                        ((PersonViewHolder) holder).personAvatar,
                        new DisplayImageOptions.Builder()
                                .showImageForEmptyUri(R.drawable.icon_default_avatar)
                                .showImageOnFail(R.drawable.icon_default_avatar)
                                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20))
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .build());
                // A person the host reports through isAlreadyIn gets a disabled, unchecked box.
                // Otherwise the box is enabled and shows whether the host's list contains this
                // person.
                if (selectListener != null && selectListener.isAlreadyIn(department.mPersons.get(position).mUid)) {
                    ((PersonViewHolder) holder).personCheckBox.setEnabled(false);
                    ((PersonViewHolder) holder).personCheckBox.setChecked(false);
                } else {
                    ((PersonViewHolder) holder).personCheckBox.setEnabled(true);
                    //每个条目去检查当前选定的列表中是否包含本人
                    //listener.getList()是保存当前选定的用户，所以需要实时调用
                    ((PersonViewHolder) holder).personCheckBox.setChecked(ContactUtils.containsPerson(department.mPersons.get(position), selectListener.getList()));
                }
                if ((displayType & 2) == 2) {
                    ((PersonViewHolder) holder).personCheckBox.setVisibility(View.GONE);
                } else {
                    ((PersonViewHolder) holder).personCheckBox.setVisibility(View.VISIBLE);
                }
            }
            // Every row, person or department, also gets a row click listener holding the holder
            // and the raw position.
            holder.itemView.setOnClickListener(new OrganizationPickClickListener(this, holder, position));
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 0 when no department is set. With direct persons, positions below their
            // count are persons and the rest are departments; without persons, every position is a
            // department.
            if (department != null) {
                // 人在前哦～
                if (department.mPersons != null && department.mPersons.size() > 0) {
                    if (position >= department.mPersons.size()) {
                        return departmentViewType;
                    } else {
                        return personViewType;
                    }
                } else {
                    return departmentViewType;
                }
            } else {
                return 0;
            }
        }

        @Override
        public int getItemCount() {
            // Sum of sub-departments and direct persons, counting a null list as empty. The result
            // is 0 when no department is set, so type 0 never reaches onCreateViewHolder.
            int itemCount = 0;
            if (department != null) {
                if (department.mDepartments != null) {
                    itemCount += department.mDepartments.size();
                }
                if (department.mPersons != null) {
                    itemCount += department.mPersons.size();
                }
            }
            return itemCount;
        }

        /**
         * Holds the views of a sub-department row. Its check box id is the same one the person row
         * layout uses.
         */
        class DepartmentViewHolder extends RecyclerView.ViewHolder {
            TextView departmentName;
            TextView departmentCount;
            ImageView departmentArrow;
            CheckBox departmentCheckBox;

            public DepartmentViewHolder(View itemView) {
                super(itemView);
                departmentName = (TextView) itemView.findViewById(R.id.department_name);
                departmentCount = (TextView) itemView.findViewById(R.id.department_count);
                departmentArrow = (ImageView) itemView.findViewById(R.id.department_arrow);
                departmentCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_select_contact);
            }
        }

        /**
         * Holds the views of a direct-person row.
         */
        class PersonViewHolder extends RecyclerView.ViewHolder {
            TextView personName;
            TextView personStatus;
            ImageView personAvatar;
            ImageView personGender;
            CheckBox personCheckBox;

            public PersonViewHolder(View itemView) {
                super(itemView);
                personName = (TextView) itemView.findViewById(R.id.person_name);
                personStatus = (TextView) itemView.findViewById(R.id.person_status);
                personAvatar = (ImageView) itemView.findViewById(R.id.person_avatar);
                personGender = (ImageView) itemView.findViewById(R.id.person_gender);
                personCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_select_contact);
            }
        }
    }
}
