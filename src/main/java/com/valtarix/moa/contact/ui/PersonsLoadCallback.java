/*
 * Handles the result of a page request made by CollectedPersonsFragment.loadPersons. On success it
 * takes the total and the persons list, copies real name, gender, image URL and mobile from the
 * local contact data where ContactUtils finds a match, appends the page, hands the list to the
 * host, refreshes the adapter and advances the page. On failure it reports the error through a
 * BaseActivity and, if rows remain, makes the footer a retry button. Both paths clear mLoading and
 * switch between list and empty view.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.collection.CollectedRequestManager;
import com.valtarix.moa.contact.data.Person;

import java.util.ArrayList;
import java.util.HashMap;

class PersonsLoadCallback implements CollectedRequestManager.CollectedUsersListener{
    final CollectedPersonsFragment mFragment;

    PersonsLoadCallback(CollectedPersonsFragment fragment){
        this.mFragment = fragment;
    }
    @Override
    public void onSuccess(HashMap<String, Object> results) {
        // A missing or empty persons list leaves mPage unchanged, so the next request asks for the
        // same page.
        mFragment.mLoadingLayout.setVisibility(View.GONE);
        if(results != null){
            Object total = results.get("total");
            if(total != null){
                // The value must be an Integer; it replaces the initial -1 and enables scroll
                // paging.
                mFragment.mTotal = (Integer)total;
            }
            Object persons = results.get("persons");
            if(persons != null && persons instanceof ArrayList && ((ArrayList)persons).size() > 0){
                Person person;
                for (int i =0;i<((ArrayList)persons).size();i++ ){
                    person = ContactUtils.findPersonById(((ArrayList<Person>)persons).get(i).mUid);
                    if(person != null){
                        ((ArrayList<Person>)persons).get(i).mRealName = person.mRealName;
                        ((ArrayList<Person>)persons).get(i).mGender = person.mGender;
                        ((ArrayList<Person>)persons).get(i).mImageUrl = person.mImageUrl;
                        ((ArrayList<Person>)persons).get(i).mMobile = person.mMobile;
                    }
                }
                mFragment.mPersons.addAll((ArrayList<Person>)persons);
                // The host receives the whole accumulated list, not only this page.
                mFragment.mCallback.excludePerson(mFragment.mPersons);
                mFragment.mAdapter.notifyDataSetChanged();
                mFragment.mPage++;
            }
        }
        mFragment.mLoading = false;
        if(mFragment.mPersons.size() > 0){
            mFragment.mRecyclerView.setVisibility(View.VISIBLE);
            mFragment.mEmptyView.setVisibility(View.GONE);
        } else {
            mFragment.mRecyclerView.setVisibility(View.GONE);
            mFragment.mEmptyView.setVisibility(View.VISIBLE);
            mFragment.mEmptyIcon.setImageResource(R.drawable.icon_empty_smile);
            mFragment.mEmptyText.setText(mFragment.getResources().getString(R.string.empty_collected_person));
        }
    }

    @Override
    public void onFailed(int prefix, int code, int subcode, String reason) {
        if(mFragment.getActivity() != null && mFragment.getActivity() instanceof BaseActivity){
            ((BaseActivity) mFragment.getActivity()).showRequestFail(prefix,code,subcode,reason,false);
        }
        // Example: with mTotal 45 and 40 loaded, the footer offers retry; before any success
        // mTotal is -1, so no retry appears.
        if(mFragment.mTotal > mFragment.mPersons.size()){
            mFragment.mLoadingLayout.showError();
            mFragment.mLoadingLayout.setOnClickListener(new RetryClickListener(this));
        }
        mFragment.mLoading = false;
        if(mFragment.mPersons.size() > 0){
            mFragment.mRecyclerView.setVisibility(View.VISIBLE);
            mFragment.mEmptyView.setVisibility(View.GONE);
        } else {
            mFragment.mRecyclerView.setVisibility(View.GONE);
            mFragment.mEmptyView.setVisibility(View.VISIBLE);
            // Failure shows the cry icon and network-error text, unlike the smile icon and
            // empty-collection text shown on success.
            mFragment.mEmptyIcon.setImageResource(R.drawable.icon_empty_cry);
            mFragment.mEmptyText.setText(R.string.error_net);
        }
    }
}
