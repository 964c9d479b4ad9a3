/*
 * Receives the members of a group for the sorted user list. On success it copies mobile, name,
 * image and gender from the user info cache into each member, converts the members to persons,
 * sorts them and builds a sectioned item list, then shows the search box and a fresh adapter on
 * the recycler view. On error it reports the failure and shows the empty view with a network error
 * message.
 */
package com.valtarix.moa.contact.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.valtarix.moa.R;
import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.group.GroupRequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SortedUserListListener implements GroupRequestManager.GroupUsersCallback
{
    final SortedUserListActivity activity;

    SortedUserListListener(SortedUserListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(List<MUserInfo> memberLists, boolean isLocal, long requestToken)
    {
        activity.dismissProgressDialog();
        if (activity.emptyView != null)
        {
            activity.emptyView.setVisibility(View.GONE);
        }
        // Fields are copied only when UserInfoManager returns a record for the user; null entries
        // are skipped.
        for (int fetchDeptIndex = 0; fetchDeptIndex < memberLists.size(); fetchDeptIndex++)
        {
            MUserInfo userInfo = memberLists.get(fetchDeptIndex);
            if (userInfo != null)
            {
                MUserInfo personFetch = UserInfoManager.getInstance().getUserInfo(userInfo.mUserId, false);
                if (personFetch != null)
                {
                    userInfo.mMobile = personFetch.mMobile;
                    userInfo.mUserName = personFetch.mUserName;
                    userInfo.mImgUrl = personFetch.mImgUrl;
                    userInfo.mGender = personFetch.mGender;
                }
            }
        }
        // memberLists must be an ArrayList for this cast.
        activity.persons = ContactUtils.toPersons((ArrayList<MUserInfo>) memberLists);
        // A null or empty result leaves listItems as it was, although the adapter below is still
        // rebuilt.
        if (activity.persons != null && activity.persons.size() > 0)
        {
            Collections.sort(activity.persons);
            activity.listItems = new ArrayList<Object>();
            boolean shouldAddHash = false;
            for (int index = 0; index < activity.persons.size(); index++)
            {
                // Every pinyin must have at least one character.
                char letter = activity.persons.get(index).mPinyin.charAt(0);
                // Subtracting '0' on both sides changes nothing, so this compares the raw first
                // characters, case included.
                if (index == 0 || ((letter - '0') != (activity.persons.get(index - 1).mPinyin.charAt(0) - '0')))
                {
                    // Letters get an upper-case header, e.g. pinyins "an", "bo", "bu" yield "A",
                    // an, "B", bo, bu.
                    if (Character.isLetter(letter))
                    {
                        activity.listItems.add(("" + letter).toUpperCase());
                    }
                    else
                    {
                        // All non-letter initials share one "#" header, added only before the
                        // first such person.
                        if (!shouldAddHash)
                        {
                            activity.listItems.add("#");
                            shouldAddHash = true;
                        }
                    }
                }
                activity.listItems.add(activity.persons.get(index));
            }
        }
        if (activity.searchBox != null)
        {
            activity.searchBox.setVisibility(View.VISIBLE);
        }
        if (activity.recyclerView != null)
        {
            activity.recyclerView.setVisibility(View.VISIBLE);
            activity.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // A new adapter is set on each success, so the list is drawn again from listItems.
            activity.adapter = activity.new SortedUserAdapter();
            activity.recyclerView.setAdapter(activity.adapter);
        }
    }

    @Override
    public void onError(int type, int source, int rescode, String message)
    {
        activity.dismissProgressDialog();
        activity.showRequestFail(type, source, rescode, message, false);

        if (activity.emptyView != null)
        {
            activity.emptyView.setVisibility(View.VISIBLE);
        }
        if (activity.emptyMsgView != null)
        {
            activity.emptyMsgView.setText(R.string.error_net);
        }
    }
}
