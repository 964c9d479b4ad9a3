/*
 * Shows the members of one group, whose id comes in through the Intent, and tags the group owner
 * and the current user. onCreate reads the extras, which also starts the member request, and then
 * sets up views with the list and search box hidden. requestMembers keeps the id of its
 * outstanding GroupRequestManager request so that a repeat call or onDestroy can cancel it, and
 * SortedUserListListener receives the result. SortedUserAdapter draws listItems, a mixed list in
 * which String entries are category headers and Person entries are members.
 */
package com.valtarix.moa.contact.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.im.group.GroupRequestManager;

import java.util.ArrayList;

public class SortedUserListActivity extends BaseActivity {

    RecyclerView recyclerView;
    TextView emptyMsgView;
    View emptyView;
    View searchBox;
    SortedUserAdapter adapter;
    /**
     * Mixed rows read by SortedUserAdapter. While the list is null the adapter reports zero items.
     */
    ArrayList<Object> listItems;
    ArrayList<Person> persons;

    private String groupId;
    private String groupOwnerId;
    private String pageTitle;
    /**
     * Id of the running member request, or null when none is running. It is cleared right after
     * cancelling, so the same request is never cancelled twice.
     */
    private Integer pendingRequestId;

    public static final String TAG = "SelectGroupFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_group_fragment);
        readIntentExtras();
        initViews();
    }

    private void requestMembers() {

        // Cancels an earlier request first, so only the newest request from this activity is
        // outstanding.
        if (pendingRequestId != null) {
            GroupRequestManager.getInstance().cancelRequest(pendingRequestId);
            pendingRequestId = null;
        }
        showProgressDialog(0);
        pendingRequestId = GroupRequestManager.getInstance().getGroupUsers(groupId, new SortedUserListListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the outstanding request when the activity is destroyed.
        if(pendingRequestId != null) {
            GroupRequestManager.getInstance().cancelRequest(pendingRequestId);
            pendingRequestId = null;
        }
    }

    private void initViews() {
        setHeaderTitle(pageTitle);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_select_group);
        if (recyclerView != null) {
            // Starts hidden, as does the search box below.
            recyclerView.setVisibility(View.GONE);
        }
        searchBox = findViewById(R.id.common_search_box);
        if (searchBox != null) {
            searchBox.setVisibility(View.GONE);
            searchBox.setOnClickListener(new SearchClickListener2(this));
        }
        emptyView = findViewById(R.id.empty_view);
        emptyMsgView = (TextView) findViewById(R.id.tv_empty_msg);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("param_intent_from_groupid");
        groupOwnerId = intent.getStringExtra("param_intent_group_owner_id");
        pageTitle = intent.getStringExtra("param_intent_page_title");
        // The request starts here, after groupId is read and before initViews runs.
        requestMembers();
    }

    class SortedUserAdapter extends RecyclerView.Adapter {
        // 供外部监听器访问所属 Activity
        final SortedUserListActivity activity = SortedUserListActivity.this;
        /**
         * View types returned by getItemViewType. Any other kind of row object yields 0.
         */
        private final int TYPE_CATEGORY = 1;
        private final int TYPE_PERSON = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case TYPE_CATEGORY:
                    holder = new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.select_group_category_item, parent, false));
                    break;
                case TYPE_PERSON:
                    holder = new PersonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.organization_listitem_person, parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Headers bind only their text. Member rows get a tag, name, gender icon, click
            // handler and avatar.
            if(holder instanceof CategoryViewHolder) {
                ((CategoryViewHolder) holder).titleView.setText((String) (listItems.get(position)));
            }
            if(holder instanceof PersonViewHolder) {
                // The owner check comes first, so an owner who is also the current user gets the
                // owner tag and fillCurrentUserInfo is not called for that row.
                if (((Person)listItems.get(position)).mUid.equals(groupOwnerId)) {
                    ((PersonViewHolder) holder).whoView.setVisibility(View.VISIBLE);
                    ((PersonViewHolder) holder).whoView.setText("群主");
                    ((PersonViewHolder) holder).whoView.setTextColor(getResources().getColor(R.color.common_content_background_color));
                    ((PersonViewHolder) holder).whoView.setBackgroundResource(R.drawable.tag_group_owner_bkg);
                } else if (((Person)listItems.get(position)).mUid
                        .equals(AccountInfoManager.INSTANCE.getUserID())) {
                    // Runs on the row's Person before its name, gender and avatar are read below,
                    // so any fields it sets show up in this row.
                    ContactUtils.fillCurrentUserInfo((Person) listItems.get(position));
                    ((PersonViewHolder) holder).whoView.setVisibility(View.VISIBLE);
                    ((PersonViewHolder) holder).whoView.setText("我");
                    ((PersonViewHolder) holder).whoView.setTextColor(getResources().getColor(R.color.common_text_color_tertiary));
                    ((PersonViewHolder) holder).whoView.setBackgroundColor(Color.parseColor("#00000000"));
                } else {
                    ((PersonViewHolder) holder).whoView.setVisibility(View.GONE);
                }
                ((PersonViewHolder) holder).nameView.setText(((Person) listItems.get(position)).mName);
                ((PersonViewHolder) holder).genderView.setImageResource(((Person) listItems.get(position)).mGender == 2 ? R.drawable.icon_gender_female : R.drawable.icon_gender_male);
                // mGender 2 gives the female icon above, and any other value gives the male icon.
                // The listener keeps the bound position.
                holder.itemView.setOnClickListener(new SortedPersonInfoClickListener(this, position));

                // Universal Image Loader shows the default avatar while loading, for an empty URL
                // and on failure. It rounds the corners with a radius of 20 and caches in memory
                // and on disk.
                ImageLoader.getInstance().displayImage(((Person)listItems.get(position)).mImageUrl, ((PersonViewHolder) holder).avatarView, new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.icon_default_avatar)
                        .showImageForEmptyUri(R.drawable.icon_default_avatar)
                        .showImageOnFail(R.drawable.icon_default_avatar)
                        .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20))
                        .cacheInMemory(true).cacheOnDisk(true).build());
            }
        }

        @Override
        public int getItemCount() {
            return listItems != null ? listItems.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // String rows become headers and Person rows become member rows.
            return listItems.get(position) instanceof String ? TYPE_CATEGORY : (listItems.get(position) instanceof Person ? TYPE_PERSON : 0);
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            public CategoryViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_select_group_catagory);
            }
        }

        class PersonViewHolder extends RecyclerView.ViewHolder {
            ImageView avatarView;
            ImageView genderView;
            TextView nameView;
            TextView statusView;
            TextView whoView;

            public PersonViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.person_name);
                statusView = (TextView) itemView.findViewById(R.id.person_status);
                whoView = (TextView) itemView.findViewById(R.id.person_who);
                avatarView = (ImageView) itemView.findViewById(R.id.person_avatar);
                genderView = (ImageView) itemView.findViewById(R.id.person_gender);
            }
        }
    }
}
