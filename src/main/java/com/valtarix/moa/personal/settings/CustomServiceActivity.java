/*
 * Customer-service screen with two tabbed pages: a common-problems page at index 0 and a messaging
 * conversation at index 1. setupPages fills the fragment list and sets CustomServicePagerAdapter
 * on the ViewPager. bindTabs then attaches the tab strip to that pager. A launching intent can set
 * BUNDLE_GOTO_IM_CUSTOMSERVICE to open directly on the conversation page.
 */
package com.valtarix.moa.personal.settings;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.im.ui.ConversationFragment;
import com.valtarix.moa.widget.PagerSlidingTabStrip;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

/**
 * 客服
 *
 */
public class CustomServiceActivity extends BaseActivity {
    /**
     * Boolean intent extra: true selects page 1 once the adapter is set, while false or absent
     * leaves page 0 showing.
     */
    public final static String BUNDLE_GOTO_IM_CUSTOMSERVICE="bundle_goto_im_customservice";
    private PagerSlidingTabStrip tabStrip;

    ArrayList<Fragment> fragments;
    private ViewPager viewPager;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customservice_layout);
        setHeaderTitle(getString(R.string.personal_custom_service));
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator_customservice_tab);
        // Makes the tabs share the strip's full width.
        tabStrip.setShouldExpand(true);

        viewPager = (ViewPager) findViewById(R.id.viewpager_customservice_content);

        // Must come before bindTabs, so the pager already has its adapter when the strip is
        // attached.
        setupPages();
        bindTabs();
    }

    private void bindTabs() {
        tabStrip.setViewPager(viewPager);
    }

    private void setupPages() {
        fragments = new ArrayList<Fragment>();
        fragments.add(new CommonProblemsFragment());

        ConversationFragment converstationfragment = new ConversationFragment();
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(Conversation.ConversationType.CUSTOMER_SERVICE.getName().toLowerCase())
                .appendQueryParameter("targetId", "YOUR_CUSTOMER_SERVICE_ID")
                .build();
        converstationfragment.setConversationUri(uri);
        fragments.add(converstationfragment);
        CustomServicePagerAdapter mAdapter = new CustomServicePagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);

        if (getIntent().getBooleanExtra(BUNDLE_GOTO_IM_CUSTOMSERVICE,false)){
            // Called after setAdapter, because the pager has no pages to select before that.
            viewPager.setCurrentItem(1);
        }
    }
}
