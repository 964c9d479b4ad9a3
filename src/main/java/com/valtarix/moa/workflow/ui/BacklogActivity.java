/*
 * Shows the to-do screen as tabbed pages, one per company from the cached contact info. Each page
 * gets the company id and name as arguments, and a to-do fetch is started on every resume.
 */
package com.valtarix.moa.workflow.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.contact.data.Company;
import com.valtarix.moa.contact.data.ContactInfoData;
import com.valtarix.moa.contact.ui.ContactInfoCache;
import com.valtarix.moa.widget.NoScrollViewPager;
import com.valtarix.moa.widget.PagerSlidingTabStrip;
import com.valtarix.moa.workflow.manager.BacklogManager;

import java.util.ArrayList;
import java.util.List;

// 待办: one BacklogFragment per company
public class BacklogActivity extends BaseActivity {

    /**
     * Built in onCreate before the adapter is made; the adapter receives this activity.
     */
    List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backlog_layout);
        setHeaderTitle(getString(R.string.workflow_backlog));

        // With no contact info the list stays empty and the pager has no pages.
        fragments = new ArrayList<>();
        ContactInfoData contactInfo = ContactInfoCache.getInstance().getContactInfo();
        if (contactInfo != null && contactInfo.mCompanies != null) {
            for (Company company : contactInfo.mCompanies) {
                BacklogFragment fragment = new BacklogFragment();
                Bundle params = new Bundle();
                // Read by BacklogFragment under these keys.
                params.putString("param_company_id", company.mCompanyId);
                params.putString("param_company_name", company.mCompanyName);
                fragment.setArguments(params);
                fragments.add(fragment);
            }
        }

        NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.viewpager_backlog_content);
        viewPager.setAdapter(new BacklogPagerAdapter(this, getSupportFragmentManager()));
        // Keeps every company page alive; at least 1 when there are no companies.
        viewPager.setOffscreenPageLimit(Math.max(1, fragments.size()));
        ((PagerSlidingTabStrip) findViewById(R.id.indicator_backlog_tab)).setViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A to-do dealt with in the browser leaves the list; the pages reload on the next FileMarker.
        BacklogManager.getInstance().fetchIfIdle();
    }
}
