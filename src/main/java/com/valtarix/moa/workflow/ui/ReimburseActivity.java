/*
 * Builds a pager of ReimburseFragment pages, one per reimbursement status code, for the company
 * named in the intent. readIntent either finishes the activity when the company id is missing or
 * fills the statusCodes and titleResIds arrays. initViews then creates the fragments from
 * statusCodes, sets the pager adapter and binds the tab strip to the pager, in that order.
 */
package com.valtarix.moa.workflow.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.widget.NoScrollViewPager;
import com.valtarix.moa.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

// 费用报销
public class ReimburseActivity extends BaseActivity {
    private String companyId;
    private int[] statusCodes;
    int[] titleResIds;

    private PagerSlidingTabStrip tabStrip;
    private NoScrollViewPager viewPager;

    List<ReimburseFragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimburse);
        readIntent();
        // Without a company id readIntent finishes the screen, and nothing more is built.
        if (isFinishing()) {
            return;
        }
        initViews();
    }

    private void readIntent() {
        companyId = getIntent().getStringExtra("param_company_id");
        if (TextUtils.isEmpty(companyId)) {
            finish();
        } else {
            // Both arrays hold seven entries in matching order, so index 1 pairs status code 1
            // with R.string.reimburse_to_pay.
            statusCodes = new int[]{0, 1, 6, 5, 4, 2, 3};
            titleResIds = new int[]{
                    R.string.reimburse_all,
                    R.string.reimburse_to_pay,
                    R.string.reimburse_reject,
                    R.string.reimburse_pay_fail,
                    R.string.reimburse_pay_ok,
                    R.string.reimburse_to_confirm,
                    R.string.reimburse_doing
            };
        }
    }

    private void initViews() {
        setHeaderTitle(getString(R.string.workflow_reimburse));
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator_reimburse_tab);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager_reimburse_content);
        viewPager.setLocked(true);
        setupFragments();
        bindTabs();
    }

    private void bindTabs() {
        tabStrip.setViewPager(viewPager);
    }

    private void setupFragments() {
        fragments = new ArrayList<>();
        // One fragment per status code, in array order; each gets its own arguments bundle
        // carrying the company id and its code under "param_reimburse_status".
        for(int i=0; i<statusCodes.length; i++) {
            ReimburseFragment fragment = new ReimburseFragment();
            Bundle params = new Bundle();
            params.putString("param_company_id", companyId);
            params.putInt("param_reimburse_status", statusCodes[i]);
            fragment.setArguments(params);
            fragments.add(fragment);
        }
        ReimbursePagerAdapter adapter = new ReimbursePagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The offscreen limit equals the page count, seven here, so every other page stays within
        // the limit from any position.
        viewPager.setOffscreenPageLimit(fragments.size());
    }
}
