/*
 * Shows the message box as tabbed pages, one per company from the cached contact info, each given
 * the company id and name. A refresh is started once the pages are in place.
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
import com.valtarix.moa.workflow.manager.MessageBoxManager;

import java.util.ArrayList;
import java.util.List;

// 消息盒子: one MessageBoxFragment per company
public class MessageBoxActivity extends BaseActivity {

    /**
     * Filled before the adapter is created; the adapter receives this activity.
     */
    List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_box_layout);
        setHeaderTitle(getString(R.string.workflow_message_box));

        // An empty company list leaves the pager with no pages.
        fragments = new ArrayList<>();
        ContactInfoData contactInfo = ContactInfoCache.getInstance().getContactInfo();
        if (contactInfo != null && contactInfo.mCompanies != null) {
            for (Company company : contactInfo.mCompanies) {
                MessageBoxFragment fragment = new MessageBoxFragment();
                Bundle params = new Bundle();
                // Read by MessageBoxFragment under these keys.
                params.putString("param_company_id", company.mCompanyId);
                params.putString("param_company_name", company.mCompanyName);
                fragment.setArguments(params);
                fragments.add(fragment);
            }
        }

        NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.viewpager_message_box_content);
        viewPager.setAdapter(new MessageBoxPagerAdapter(this, getSupportFragmentManager()));
        // All company pages stay alive, with a minimum of 1.
        viewPager.setOffscreenPageLimit(Math.max(1, fragments.size()));
        ((PagerSlidingTabStrip) findViewById(R.id.indicator_message_box_tab)).setViewPager(viewPager);

        // The refresh brings the newest messages; its event rebinds the pages and clears the unread
        // count, since the user now sees them.
        MessageBoxManager.getInstance().onRefresh();
    }
}
