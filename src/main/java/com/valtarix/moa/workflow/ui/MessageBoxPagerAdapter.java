/*
 * Serves the pages of a FragmentPagerAdapter straight from the owning MessageBoxActivity's
 * fragments list, so page positions and count follow that list. Each title is the fragment's
 * "param_company_name" argument, or a fixed default when the key is absent, so every fragment
 * needs an arguments bundle set.
 */
package com.valtarix.moa.workflow.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class MessageBoxPagerAdapter extends FragmentPagerAdapter {

    final MessageBoxActivity activity;

    MessageBoxPagerAdapter(MessageBoxActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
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
    public CharSequence getPageTitle(int index) {
        return activity.fragments.get(index).getArguments().getString("param_company_name", "我的公司");
    }
}
