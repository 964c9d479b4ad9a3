package com.valtarix.moa.personal.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Tabs of the customer-service screen, backed by the activity's fragment list.
 */
class CustomServicePagerAdapter extends FragmentPagerAdapter {
    final CustomServiceActivity activity;

    CustomServicePagerAdapter(CustomServiceActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return activity.fragments.get(position);
    }

    @Override
    public int getCount() {
        // The tab count follows the list size, not the number of titles.
        return activity.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gets the common-problems title, and every other position gets the feedback
        // title.
        return position == 0 ? "常见问题" : "我的反馈";
    }
}
