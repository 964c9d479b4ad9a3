/*
 * Shows collected contacts in a paged RecyclerView, loading 20 per page from
 * CollectedRequestManager, with a checkbox per row for selection. onCreate issues the first page
 * request, and onCreateView then builds the list, footer and empty view. PersonsLoadCallback
 * appends each page, advances mPage and switches between list and empty view. ScrollLoadListener
 * and RetryClickListener request further pages. Row listeners read mPersons, mDisplayType and
 * mCallback through the adapter's fragment field, and selections go to the SelectContactHost given
 * to setCallback.
 */
package com.valtarix.moa.contact.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.valtarix.moa.R;
import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.collection.CollectedRequestManager;
import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.widget.ListBottomLoadingLayout;
import com.valtarix.moa.widget.WrapRecyclerView;

import java.util.ArrayList;

public class CollectedPersonsFragment extends BaseContactFragment {
    CollectedPersonsAdapter mAdapter;
    ArrayList<Person> mPersons;
    WrapRecyclerView mRecyclerView;
    /**
     * True while a page request is outstanding; scroll and retry listeners check it so they don't
     * start a second request.
     */
    boolean mLoading;
    /**
     * Total count from the server, -1 until the first success; while -1, size() < mTotal is false,
     * so no scroll paging or retry happens.
     */
    int mTotal;
    /**
     * 1-based number of the next page to request; advanced only when a response carries a
     * non-empty persons list.
     */
    int mPage;
    /**
     * Bit flags from the arguments; with bit 2 set, checkboxes are hidden and row clicks go to
     * onClickSingleDisplay instead of toggling selection.
     */
    int mDisplayType;
    /**
     * Footer below the list showing loading or error state; after a failure it also acts as the
     * retry button.
     */
    ListBottomLoadingLayout mLoadingLayout;
    /**
     * Selection host; null until setCallback is called.
     */
    SelectContactHost mCallback;

    View mEmptyView;

    TextView mEmptyText;

    ImageView mEmptyIcon;

    public void setCallback(SelectContactHost callback){
        this.mCallback = callback;
    }


    @Override
    public void onPersonSelected(Person person) {
        // Persons are matched by mUid, not by reference. Only the first match is passed to
        // mAdapter.notifyItemChanged.
        if(person != null && mPersons != null && mPersons.size() > 0) {
            for (int i =0;i< mPersons.size();i++){
                if(mPersons.get(i).mUid.equals(person.mUid)){
                    mAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, R.layout.collected_persons_activity, savedInstanceState);
        initViews(v);
        return v;
    }

    private void initData(){
        mLoadingLayout = new ListBottomLoadingLayout(getContext());
        // A missing key gives 0: checkboxes shown and row clicks toggle selection.
        mDisplayType = getArguments().getInt("param_intent_select_contact_display_type",0);
        mLoading = false;
        mPage = 1;
        mTotal = -1;
        mPersons = new ArrayList<Person>();
        // The first page is requested here in onCreate, before any view exists.
        loadPersons(mPage,20);
    }

    private void initViews(View v){

        title = getResources().getString(R.string.collected_contact);
        mEmptyView = v.findViewById(R.id.empty_view);
        mEmptyText = (TextView)v.findViewById(R.id.tv_empty_msg);
        mEmptyIcon = (ImageView) v.findViewById(R.id.img_empty_icon);
        mRecyclerView = (WrapRecyclerView)v.findViewById(R.id.recyclerview_sellected_persons);
        mRecyclerView.addFooterView(mLoadingLayout);
        mAdapter = new CollectedPersonsAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.addOnScrollListener(new ScrollLoadListener(this));

    }

    class CollectedPersonsAdapter extends RecyclerView.Adapter<CollectedPersonsAdapter.PersonViewHolder>{
        // Outer fragment, read by the item listeners
        final CollectedPersonsFragment fragment = CollectedPersonsFragment.this;

        class PersonViewHolder extends RecyclerView.ViewHolder{
            ImageView mAvatar;
            ImageView mGender;
            TextView mName;
            CheckBox mCheckBox;
            public PersonViewHolder(View v) {
                super(v);
                this.mAvatar = (ImageView)v.findViewById(R.id.person_avatar);
                this.mGender = (ImageView)v.findViewById(R.id.person_gender);
                this.mName = (TextView)v.findViewById(R.id.person_name);
                this.mCheckBox = (CheckBox)v.findViewById(R.id.checkbox_select_contact);
            }
        }

        @Override
        public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PersonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.select_organization_listitem_person, parent, false));
        }

        @Override
        public void onBindViewHolder(PersonViewHolder holder, int position) {
            holder.mName.setText(mPersons.get(position).mName);
            // Gender 2 picks the female icon; any other value, including 0, picks the male icon.
            holder.mGender.setImageResource(mPersons.get(position).mGender == 2 ? R.drawable.icon_gender_female:R.drawable.icon_gender_male);
            // Rounded with radius 20; empty or failed URLs fall back to the default avatar; cached
            // in memory and on disk.
            ImageLoader.getInstance().displayImage(mPersons.get(position).mImageUrl,holder.mAvatar,new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_default_avatar).showImageOnFail(R.drawable.icon_default_avatar).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build());
            // A fresh listener binds this position, since recycled holders are rebound to other
            // positions.
            holder.mCheckBox.setOnCheckedChangeListener(new CheckChangeListener(this,position));

            // Persons the host already holds are shown disabled and unchecked; the rest are
            // checked when the host's current list contains them.
            if(mCallback != null && mCallback.isAlreadyIn(mPersons.get(position).mUid)){
                holder.mCheckBox.setEnabled(false);
                holder.mCheckBox.setChecked(false);
            } else {
                holder.mCheckBox.setEnabled(true);
                holder.mCheckBox.setChecked(ContactUtils.containsPerson(mPersons.get(position),mCallback.getList()));
            }
            // Example: display type 3 has bit 2 set, so the box is hidden; type 1 gives 1 & 2 = 0,
            // so it is shown.
            if((mDisplayType & 2) == 2){
                holder.mCheckBox.setVisibility(View.GONE);
            } else {
                holder.mCheckBox.setVisibility(View.VISIBLE);
            }
            // Row clicks are handled by ItemClickListener, which needs the holder to reach its
            // checkbox.
            holder.itemView.setOnClickListener(new ItemClickListener(this,position,holder));
        }

        @Override
        public int getItemCount() {
            return mPersons.size();
        }
    }

    /**
     * Marks a request as running, clears the footer's retry handler and shows its loading state,
     * then asks CollectedRequestManager for the page. PersonsLoadCallback clears mLoading and
     * updates the list; callers pass mPage and 20.
     */
    final void loadPersons(int page,int pageSize){
        mLoading = true;
        mLoadingLayout.setOnClickListener(null);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.showLoading();
        CollectedRequestManager.getInstance().getCollectedUsers(page,pageSize,new PersonsLoadCallback(this));
    }
}
