/*
 * Lists the members of one group for picking in the contact selector; the group id is read from
 * the arguments in onCreate. onCreateView hides the list and search box, wires the search tap and
 * calls loadMembers, which shows a progress dialog and asks GroupRequestManager for the group's
 * users with an OrganizationLoadCallback bound to this fragment. items mixes String category
 * titles with Person rows, and GroupAdapter picks the row layout from each element's class. Check
 * state is read from the host callback at bind time, and the persons list is written back into the
 * arguments on save and on destroy.
 */
package com.valtarix.moa.contact.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.im.group.GroupRequestManager;

import java.util.ArrayList;

public class SelectGroupFragment extends BaseContactFragment {
    SelectContactHost callback;
    RecyclerView recyclerView;
    View searchBox;
    View emptyView;
    TextView emptyMessage;
    /**
     * String entries are category titles and Person entries are members; any other class gets view
     * type 0.
     */
    ArrayList<Object> items;

    /**
     * Passed to the search screen and written into the arguments by saveState.
     */
    ArrayList<Person> persons;
    GroupAdapter adapter;
    /**
     * Id of the pending member request, or null when none is pending.
     */
    private Integer requestId;
    private String groupId;

    public void setCallback(SelectContactHost callback) {
        this.callback = callback;
    }


    @Override
    public void onPersonSelected(Person person) {
        // Redraws only the first Person row with the same uid and then stops; title rows are
        // skipped.
        if (person != null && items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof Person) {
                    if (((Person) items.get(i)).mUid.equals(person.mUid)) {
                        adapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readGroupId();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ret = super.onCreateView(inflater, container, R.layout.select_group_fragment, savedInstanceState);
        recyclerView = (RecyclerView) ret.findViewById(R.id.recyclerview_select_group);
        // The list and the search box both start hidden.
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        searchBox = ret.findViewById(R.id.common_search_box);
        if (searchBox != null) {
            searchBox.setVisibility(View.GONE);
            searchBox.setOnClickListener(new GroupSearchClickListener(this));
        }
        emptyView = ret.findViewById(R.id.empty_view);
        emptyMessage = (TextView) ret.findViewById(R.id.tv_empty_msg);
        loadMembers();
        return ret;
    }

    private void loadMembers() {
        // Any pending request is cancelled first, so at most one member request is in flight and
        // its id is the one kept here.
        if (requestId != null) {
            GroupRequestManager.getInstance().cancelRequest(requestId);
            requestId = null;
        }
        // The hosting activity has to be a BaseActivity for the progress dialog.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.showProgressDialog(0);
        // The returned id is kept so a later load or onDestroy can cancel this request.
        requestId = GroupRequestManager.getInstance().getGroupUsers(groupId, new OrganizationLoadCallback(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState();
    }

    @Override
    public void onDestroy() {
        // The person list is saved before teardown, and a still-pending member request is
        // cancelled afterwards.
        saveState();
        super.onDestroy();
        if (requestId != null) {
            GroupRequestManager.getInstance().cancelRequest(requestId);
            requestId = null;
        }
    }

    private void saveState() {
        // Stores the current persons reference, null included, in the fragment's own arguments, so
        // getArguments must not be null.
        getArguments().putSerializable("param_intent_person_list", persons);
    }

    private void readGroupId() {
        // Null when the arguments carry no group id; the value is passed as-is to getGroupUsers.
        groupId = getArguments().getString("param_intent_from_groupid");
    }

    class GroupAdapter extends RecyclerView.Adapter {
        // 供外部监听器访问所属 Fragment
        final SelectGroupFragment fragment = SelectGroupFragment.this;
        /**
         * View types are 1 for category titles and 2 for persons.
         */
        private final int categoryType = 1;
        private final int personType = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder newHolder = null;
            switch (viewType) {
                case categoryType:
                    newHolder = new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.select_group_category_item, parent, false));
                    break;
                case personType:
                    newHolder = new PersonHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.select_organization_listitem_person, parent, false));
                    break;
            }

            return newHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A title row just shows its String.
            if (holder instanceof CategoryHolder) {
                ((CategoryHolder) holder).titleView.setText((String) items.get(position));
            }
            if (holder instanceof PersonHolder) {
                // Gender 2 picks the female icon and any other value the male one. The check state
                // comes from the host's list, and the checkbox and row each get a new listener
                // tied to this position and holder.
                ContactUtils.fillCurrentUserInfoIfSelf((Person) items.get(position));
                ((PersonHolder) holder).nameView.setText(((Person) items.get(position)).mName);
                ((PersonHolder) holder).genderView.setImageResource(((Person) items.get(position)).mGender == 2 ? R.drawable.icon_gender_female : R.drawable.icon_gender_male);
                ((PersonHolder) holder).checkBox.setOnCheckedChangeListener(new SelectedPersonCheckListener(this, position));
                ((PersonHolder) holder).checkBox.setChecked(ContactUtils.containsPerson((Person) items.get(position), callback.getList()));
                holder.itemView.setOnClickListener(new ItemCheckToggleListener(this, holder));
                // The default avatar shows while loading and for an empty or failed URL; the image
                // has rounded corners of radius 20 and is cached in memory and on disk.
                ImageLoader.getInstance().displayImage(((Person) items.get(position)).mImageUrl, ((PersonHolder) holder).avatar, new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_avatar)
                        .showImageForEmptyUri(R.drawable.icon_default_avatar)
                        .showImageOnFail(R.drawable.icon_default_avatar).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20))
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build());
            }
        }


        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The element's class decides the layout; for example, items ["A", p1, p2] give types
            // 1, 2, 2.
            if (items.get(position) instanceof String) {
                return categoryType;
            } else if (items.get(position) instanceof Person) {
                return personType;
            }
            return 0;
        }

        class CategoryHolder extends RecyclerView.ViewHolder {
            TextView titleView;

            public CategoryHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_select_group_catagory);
            }
        }

        /**
         * Views of a member row, looked up once per holder.
         */
        class PersonHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView statusView;
            ImageView avatar;
            ImageView genderView;
            CheckBox checkBox;

            public PersonHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.person_name);
                statusView = (TextView) itemView.findViewById(R.id.person_status);
                avatar = (ImageView) itemView.findViewById(R.id.person_avatar);
                genderView = (ImageView) itemView.findViewById(R.id.person_gender);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_select_contact);
            }
        }
    }
}
