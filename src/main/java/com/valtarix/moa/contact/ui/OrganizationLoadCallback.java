/*
 * Receives the group member request result for SelectGroupFragment. On success it overlays each
 * member with cached user info and converts the members to persons. It then builds the fragment's
 * items list of section headers and persons, and attaches a new GroupAdapter to the fragment's
 * list. On error it reports the failure and shows the empty view with a network error text.
 */
package com.valtarix.moa.contact.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.group.GroupRequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class OrganizationLoadCallback implements GroupRequestManager.GroupUsersCallback {
    final SelectGroupFragment fragment;

    OrganizationLoadCallback(SelectGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(List<MUserInfo> users, boolean more, long userInfoVersion) {
        ((BaseActivity) fragment.getActivity()).dismissProgressDialog();

        if (fragment.emptyView != null) {
            fragment.emptyView.setVisibility(View.GONE);
        }

        // Members with cached info take its mobile, name, image and gender. Other fields, and
        // members without a cache entry, stay as received.
        for (int i = 0; i < users.size(); i++) {
            MUserInfo userInfo = users.get(i);
            if (userInfo != null) {
                MUserInfo tempUserInfo = UserInfoManager.getInstance().getUserInfo(userInfo.mUserId, false);
                if (tempUserInfo != null) {
                    userInfo.mMobile = tempUserInfo.mMobile;
                    userInfo.mUserName = tempUserInfo.mUserName;
                    userInfo.mImgUrl = tempUserInfo.mImgUrl;
                    userInfo.mGender = tempUserInfo.mGender;
                }
            }
        }

        fragment.persons = ContactUtils.toPersons((ArrayList<MUserInfo>) users);
        // The host's excludePerson runs on the list before it is sorted and sectioned.
        fragment.callback.excludePerson(fragment.persons);
        if (fragment.persons != null && fragment.persons.size() > 0) {
            Collections.sort(fragment.persons);

            // items interleaves header strings with Person objects in sorted order, with a header
            // before each run whose pinyin starts with the same character. Example: li, lu, wang,
            // 1a, 2b give L, li, lu, W, wang, #, 1a, 2b.
            fragment.items = new ArrayList<Object>();
            boolean sepcialLetter = false;
            for (int i = 0; i < fragment.persons.size(); i++) {
                char capital = fragment.persons.get(i).mPinyin.charAt(0);
                // Subtracting '0' from both sides leaves a plain comparison of the two first
                // characters.
                if (i == 0 || capital - '0' != fragment.persons.get(i - 1).mPinyin.charAt(0) - '0') {
                    if (Character.isLetter(capital)) {
                        fragment.items.add(("" + capital).toUpperCase());
                    } else {
                        // All non-letter starts share one # header, added before the first of
                        // them; later non-letter runs get no header.
                        if (!sepcialLetter) {
                            sepcialLetter = true;
                            fragment.items.add("#");
                        }
                    }
                }

                fragment.items.add(fragment.persons.get(i));
            }
        }

        if (fragment.searchBox != null) {
            fragment.searchBox.setVisibility(View.VISIBLE);
        }

        if (fragment.recyclerView != null) {
            fragment.recyclerView.setVisibility(View.VISIBLE);
            // The list gets a new vertical layout manager and a new adapter on each success.
            fragment.recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getActivity()));
            ((SimpleItemAnimator) fragment.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            fragment.adapter = fragment.new GroupAdapter();
            fragment.recyclerView.setAdapter(fragment.adapter);
        }
    }

    @Override
    public void onError(int requestCode, int errorCode, int errorType, String errorMsg) {
        ((BaseActivity) fragment.getActivity()).dismissProgressDialog();
        ((BaseActivity) fragment.getActivity()).showRequestFail(requestCode, errorCode, errorType, errorMsg, false);
        // The empty view doubles as the error display, with error_net as its message.
        if (fragment.emptyView != null) {
            fragment.emptyView.setVisibility(View.VISIBLE);
        }
        if (fragment.emptyMessage != null) {
            fragment.emptyMessage.setText(R.string.error_net);
        }
    }

}
