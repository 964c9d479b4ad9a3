/*
 * Feeds the activity's fragments to a view pager. The page count follows fragments.size(), and
 * each title is read by position from titleResIds.
 */
package com.valtarix.moa.workflow.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class ReimbursePagerAdapter extends FragmentPagerAdapter {

    final ReimburseActivity activity;

    ReimbursePagerAdapter(ReimburseActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return activity.fragments.get(position);
    }

    @Override
    public int getCount() {
        return activity.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titleResIds needs an entry for every fragment index, or this lookup goes out of bounds.
        return activity.getResources().getString(activity.titleResIds[position]);
    }
}
