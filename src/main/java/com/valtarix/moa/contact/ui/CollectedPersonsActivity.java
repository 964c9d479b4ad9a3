/*
 * Screen listing the user's collected contacts in a paged RecyclerView with a loading footer.
 * onCreate runs initData, which creates the footer and an empty list and at once requests page 1
 * of 20 users from CollectedRequestManager; initView then attaches the footer, adapter, layout
 * manager and scroll listener. The scroll listener, the request callback and the row click
 * listeners are separate classes given this activity or the adapter, and they reach its
 * package-visible page, loading and persons fields.
 */
package com.valtarix.moa.contact.ui;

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
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.contact.collection.CollectedRequestManager;
import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.widget.ListBottomLoadingLayout;
import com.valtarix.moa.widget.WrapRecyclerView;

import java.util.ArrayList;

public class CollectedPersonsActivity extends BaseActivity {
    private WrapRecyclerView recyclerView;
    PersonAdapter adapter;
    ListBottomLoadingLayout loadingLayout;
    int page;
    boolean loading;
    ArrayList<Person> persons;
    int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collected_persons_activity);
        // initData must run first, because initView adds the loadingLayout it creates as the
        // footer, and the adapter reads the persons list it allocates.
        initData();
        initView();
    }

    private void initView() {
        setHeaderTitle(getResources().getString(R.string.collected_contact));

        recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerview_sellected_persons);
        recyclerView.addFooterView(loadingLayout);
        adapter = new PersonAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new PersonListScrollListener(this));
    }

    private void initData() {
        loadingLayout = new ListBottomLoadingLayout(this);
        loading = false;
        page = 1;
        selectedIndex = -1;
        persons = new ArrayList<Person>();
        loadPersons(page, 20);
    }

    /**
     * Marks a request as in flight and shows the footer spinner with its click listener removed
     * before asking for the page; the reply comes back through CollectedPersonsCallback, which
     * holds this activity. The method is package-visible so helpers given the activity can call
     * it.
     */
    final void loadPersons(int currentPage, int eachPage) {
        loading = true;
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setOnClickListener(null);
        loadingLayout.showLoading();
        CollectedRequestManager.getInstance().getCollectedUsers(currentPage, eachPage, new CollectedPersonsCallback(this));
    }

    class PersonAdapter extends RecyclerView.Adapter {
        // 供外部监听器访问所属 Activity
        final CollectedPersonsActivity activity = CollectedPersonsActivity.this;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PersonViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.organization_listitem_person, parent, false));
        }

        /**
         * Binds the name, the gender icon (female only for code 2, male otherwise), the call and
         * message buttons, which always show here, and the avatar. Every listener is built with
         * the adapter and the position at bind time, so it acts on the persons entry at that
         * index.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ((PersonViewHolder) holder).nameView.setText(persons.get(position).mName);
            ((PersonViewHolder) holder).genderIcon.setImageResource(persons.get(position).mGender == Person.GENDER_FEMALE ? R.drawable.icon_gender_female : R.drawable.icon_gender_male);
            ((PersonViewHolder) holder).callButton.setVisibility(View.VISIBLE);
            ((PersonViewHolder) holder).msgButton.setVisibility(View.VISIBLE);
            ((PersonViewHolder) holder).callButton.setOnClickListener(new PersonCallClickListener(this, position));
            ((PersonViewHolder) holder).msgButton.setOnClickListener(new PrivateChatClickListener(this, position));
            // Universal Image Loader shows the default avatar while loading, for an empty url and
            // on failure, rounds corners with radius 20 and caches in memory and on disk; a new
            // options object is built on every bind.
            ImageLoader.getInstance().displayImage(persons.get(position).mImageUrl,
                    ((PersonViewHolder) holder).avatar, new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_avatar)
                            .showImageForEmptyUri(R.drawable.icon_default_avatar).showImageOnFail(R.drawable.icon_default_avatar)
                            .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20)).cacheInMemory(true).cacheOnDisk(true).build());
            // The whole row gets its own PersonInfoClickListener for the same position, apart from
            // the two buttons.
            holder.itemView.setOnClickListener(new PersonInfoClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return persons.size();
        }

        /**
         * Finds the five row views once per inflated layout, so binds avoid repeated findViewById
         * calls.
         */
        class PersonViewHolder extends RecyclerView.ViewHolder {
            ImageView avatar;
            TextView nameView;
            ImageView callButton;
            ImageView msgButton;
            ImageView genderIcon;

            public PersonViewHolder(View itemView) {
                super(itemView);
                avatar = (ImageView) itemView.findViewById(R.id.person_avatar);
                callButton = (ImageView) itemView.findViewById(R.id.person_call);
                msgButton = (ImageView) itemView.findViewById(R.id.person_msg);
                genderIcon = (ImageView) itemView.findViewById(R.id.person_gender);
                nameView = (TextView) itemView.findViewById(R.id.person_name);
            }
        }
    }
}
