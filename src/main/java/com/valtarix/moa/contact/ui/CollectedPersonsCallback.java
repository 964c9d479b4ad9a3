/*
 * Handles the result of a collected-persons page request for its activity. On success it copies
 * each returned person's real name, gender, image and mobile from the local contact store, appends
 * the page to the activity list and advances the page counter. The "total" value is kept in the
 * activity's selectedIndex field, which the scroll and retry listeners compare with the loaded
 * count to decide whether more pages remain. Both paths clear the loading flag and then show
 * either the list or an empty state.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

import com.valtarix.moa.R;
import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.collection.CollectedRequestManager;
import com.valtarix.moa.contact.data.Person;

import java.util.ArrayList;
import java.util.HashMap;

class CollectedPersonsCallback implements CollectedRequestManager.CollectedUsersListener
{
    final CollectedPersonsActivity activity;

    CollectedPersonsCallback(CollectedPersonsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(HashMap<String, Object> resultData)
    {
        activity.loadingLayout.setVisibility(View.GONE);
        if (null != resultData)
        {
            // When present, the server total must be an Integer; when absent, the total stored
            // earlier stays in force.
            Object totalCount = resultData.get("total");
            if (null != totalCount)
            {
                activity.selectedIndex = (Integer) totalCount;
            }

            Object collectedPersons = resultData.get("persons");
            if (null != collectedPersons)
            {
                if (collectedPersons instanceof ArrayList)
                {
                    // An empty page leaves the list, adapter and page counter untouched, so the
                    // next request asks for the same page again.
                    if (((ArrayList<Person>) collectedPersons).size() > 0)
                    {
                        for (int i = 0; i < ((ArrayList<Person>) collectedPersons).size(); i++)
                        {
                            // Persons the local store does not know keep the values the server
                            // sent.
                            Person person = ContactUtils.findPersonById(((ArrayList<Person>) collectedPersons).get(i).mUid);
                            if (null != person)
                            {
                                ((ArrayList<Person>) collectedPersons).get(i).mRealName = person.mRealName;
                                ((ArrayList<Person>) collectedPersons).get(i).mGender = person.mGender;
                                ((ArrayList<Person>) collectedPersons).get(i).mImageUrl = person.mImageUrl;
                                ((ArrayList<Person>) collectedPersons).get(i).mMobile = person.mMobile;
                            }
                        }
                        activity.persons.addAll((ArrayList<Person>) collectedPersons);
                        activity.adapter.notifyDataSetChanged();
                        // Advanced only after a non-empty page, e.g. page 2 becomes 3 once its
                        // rows are appended.
                        activity.page++;
                    }
                }
            }
        }

        activity.loading = false;
        if (activity.persons.size() > 0)
        {
            activity.showContent();
        }
        else
        {
            activity.showEmpty(R.string.empty_collected_person, R.drawable.icon_empty_smile, null);
        }
    }

    @Override
    public void onFailed(int type, int source, int rescode, String message)
    {
        activity.showRequestFail(type, source, rescode, message, false);

        // Error with retry is offered only while rows remain to load, e.g. total 45 with 20
        // loaded; the retry listener then asks for the current page again.
        if (activity.selectedIndex > activity.persons.size())
        {
            activity.loadingLayout.showError();
            activity.loadingLayout.setOnClickListener(new RetryClickListener2(this));
        }

        activity.loading = false;
        if (activity.persons.size() > 0)
        {
            activity.showContent();
        }
        else
        {
            activity.showEmpty(R.string.error_net, R.drawable.icon_empty_cry, null);
        }
    }
}
