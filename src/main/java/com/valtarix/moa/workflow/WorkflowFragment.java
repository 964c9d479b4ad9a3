/*
 * Builds the work tab: a ViewPager with one page per company from the cached contact info, with an
 * empty view shown instead when there are none. Pages are built by createPage from the company's
 * work-table sections in the remote configuration, and each page and its entry rows carry the
 * company id as their tag. EventBus events drive updates: company or configuration changes rebuild
 * every page through reload, while to-do changes only rewrite the approval counts on the pages
 * already built. The entry rows open the application, approval and file screens for that company.
 */
package com.valtarix.moa.workflow;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarix.android.foundation.framework.OBBaseFragment;
import com.valtarix.moa.MainActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.contact.data.Company;
import com.valtarix.moa.contact.data.ContactInfoData;
import com.valtarix.moa.contact.data.ContactPlaceholders;
import com.valtarix.moa.contact.ui.ContactInfoCache;
import com.valtarix.moa.remotecontrol.RemoteControlManager;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlData;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlPlaceholder;
import com.valtarix.moa.widget.WrapGridLayoutManager;
import com.valtarix.moa.workflow.data.BacklogData;
import com.valtarix.moa.workflow.data.FileHolders;
import com.valtarix.moa.workflow.manager.BacklogManager;
import com.valtarix.moa.workflow.myfiles.MyCollectedFilesActivity;
import com.valtarix.moa.workflow.ui.MoreWorkflowActivity;
import com.valtarix.moa.workflow.ui.MyApplicationActivity;
import com.valtarix.moa.workflow.ui.MyApprovalActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The work tab: one page per company, with the tabs in MainActivity's strip. A page holds the
 * entries to applications, approvals, "sent to me" and my files, then the company's work-table
 * sections from the remote configuration. The approval entry counts the company's to-dos.
 */
public class WorkflowFragment extends OBBaseFragment implements View.OnClickListener {

    /**
     * Set in onCreateView; null until then, which is how reload knows events arrived before the
     * view existed.
     */
    private ViewPager viewPager;
    private CompanyPagerAdapter pagerAdapter;
    private View emptyView;

    /**
     * Replaced, not cleared, on each reload; CompanyPagerAdapter reads its size and items
     * directly.
     */
    List<Company> companies = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, so events may arrive before the view is built;
        // reload checks for that.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base fragment inflates the layout; the views below come from that root.
        View rootView = super.onCreateView(inflater, container, R.layout.fragment_workflow_layout, savedInstanceState);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_workflow_content);
        emptyView = rootView.findViewById(R.id.empty_view);
        ((TextView) rootView.findViewById(R.id.tv_empty_msg)).setText(R.string.empty_work_flow);
        ((ImageView) rootView.findViewById(R.id.img_empty_icon)).setImageResource(R.drawable.icon_empty_smile);
        // The adapter must exist before reload, which calls notifyDataSetChanged on it.
        pagerAdapter = new CompanyPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Fills companies and toggles the empty view for the first time.
        reload();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The companies changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ContactPlaceholders.DepartmentPlaceholder event) {
        // A new company list means new pages, tabs and titles, so everything is rebuilt.
        reload();
    }

    /**
     * The work tables changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteCtrlPlaceholder event) {
        // Sections are read only in createPage, so pages must be rebuilt to show new work tables.
        reload();
    }

    /**
     * The to-dos changed: only the counts of the pages shown are redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FileHolders.FileMarker event) {
        // Only the pages the pager currently holds are updated; pages built later read the counts
        // themselves in createPage.
        if (viewPager != null) {
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                bindBacklogCount(viewPager.getChildAt(i));
            }
        }
    }

    private void reload() {
        if (viewPager == null) {
            return;
        }
        // Missing contact info or companies leaves the list empty, which shows the empty view.
        companies = new ArrayList<>();
        ContactInfoData contactInfo = ContactInfoCache.getInstance().getContactInfo();
        if (contactInfo != null && contactInfo.mCompanies != null) {
            companies.addAll(contactInfo.mCompanies);
        }
        // Because getItemPosition returns POSITION_NONE, this destroys and re-creates every page.
        pagerAdapter.notifyDataSetChanged();
        // The pager and the empty view are shown one at a time: pager with at least one company,
        // empty view with none.
        viewPager.setVisibility(companies.size() > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(companies.size() > 0 ? View.GONE : View.VISIBLE);
        // The tab strip in MainActivity is bound again so it rereads the page count and titles.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getIndicatorView().setViewPager(viewPager);
        }
    }

    private View createPage(ViewGroup container, Company company) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View page = inflater.inflate(R.layout.workflow_company_fragment, container, false);
        // The company id on the page is the key bindBacklogCount uses to look up this company's
        // to-dos.
        page.setTag(company.mCompanyId);
        // The four entry rows; each carries the company id so onClick can pass it on.
        int[] entryIds = {R.id.rl_workflow_my_apply, R.id.rl_workflow_my_approval, R.id.rl_workflow_send_me, R.id.rl_workflow_my_file};
        for (int entryId : entryIds) {
            View entry = page.findViewById(entryId);
            entry.setTag(company.mCompanyId);
            entry.setOnClickListener(this);
        }
        // Counts are drawn right away, since the page may be built after the last to-do event.
        bindBacklogCount(page);

        LinearLayout sectionContainer = (LinearLayout) page.findViewById(R.id.ll_workflow_view_container);
        // Stays null when there is no configuration, no map, or no entry for this company.
        ArrayList<RemoteCtrlData.WorkTableSection> sections = null;
        RemoteCtrlData remoteCtrlData = RemoteControlManager.getInstance().getRemoteCtrlData();
        if (remoteCtrlData != null && remoteCtrlData.mWorkTableMaps != null) {
            sections = remoteCtrlData.mWorkTableMaps.get(company.mCompanyId);
        }
        // With no sections a single placeholder section is added, with a stock title, a "no
        // business" message and its grid hidden; no other sections follow.
        if (sections == null || sections.isEmpty()) {
            View sectionView = inflater.inflate(R.layout.workflow_session_layout, sectionContainer, false);
            ((TextView) sectionView.findViewById(R.id.tv_workflow_section_title)).setText(R.string.workflow_bussiness);
            ((TextView) sectionView.findViewById(R.id.tv_workflow_no_section)).setText(R.string.workflow_no_business);
            sectionView.findViewById(R.id.recyclerview_workflow_section).setVisibility(View.GONE);
            sectionContainer.addView(sectionView);
            return page;
        }
        for (RemoteCtrlData.WorkTableSection section : sections) {
            View sectionView = inflater.inflate(R.layout.workflow_session_layout, sectionContainer, false);
            ((TextView) sectionView.findViewById(R.id.tv_workflow_section_title)).setText(section.mTitle);
            TextView noSectionView = (TextView) sectionView.findViewById(R.id.tv_workflow_no_section);
            RecyclerView recyclerView = (RecyclerView) sectionView.findViewById(R.id.recyclerview_workflow_section);
            // An empty section still shows its title, with the section's own empty text or a
            // default message.
            if (section.mWorkTableItems == null || section.mWorkTableItems.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                noSectionView.setVisibility(View.VISIBLE);
                if (section.mEmptyText != null && section.mEmptyText.length() > 0) {
                    noSectionView.setText(section.mEmptyText);
                } else {
                    noSectionView.setText(R.string.workflow_no_app);
                }
            } else {
                noSectionView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // With nested scrolling off, the grid does not scroll on its own inside the page.
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(new WrapGridLayoutManager(getActivity(), MoreWorkflowActivity.COLUMNS));
                // Folded, so a long section shows a limited number of tiles ending in a "更多" tile.
                recyclerView.setAdapter(new MoreWorkflowActivity.WorkTableAdapter(getActivity(), section, true));
            }
            sectionContainer.addView(sectionView);
        }
        return page;
    }

    /**
     * The approval entry of a page reads "我的审批" followed by the company's to-do count, if any.
     */
    private void bindBacklogCount(View page) {
        // A view without this row yields null, and it is then left alone.
        TextView approvalView = (TextView) page.findViewById(R.id.tv_workflow_my_approval);
        if (approvalView == null) {
            return;
        }
        int count = 0;
        BacklogData backlog = BacklogManager.getInstance().getBacklog();
        // Looked up by the page's company-id tag; a missing entry or missing backlog leaves the
        // count at 0.
        if (backlog != null && backlog.mCompanyBacklogMaps.get(page.getTag()) != null) {
            count = backlog.mCompanyBacklogMaps.get(page.getTag()).size();
        }
        String text = getString(R.string.workflow_my_approval);
        // For example, 3 to-dos give the text followed by "(3)"; with 0 the bare text is shown.
        approvalView.setText(count > 0 ? text + "(" + count + ")" : text);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatch is by view id; any other clicked view returns without starting anything.
        switch (v.getId()) {
            case R.id.rl_workflow_my_apply:
                intent = new Intent(getActivity(), MyApplicationActivity.class);
                break;
            case R.id.rl_workflow_my_approval:
                intent = new Intent(getActivity(), MyApprovalActivity.class);
                // Approvals and "sent to me" share one screen, told apart by flow type 1 or 2.
                intent.putExtra("param_flow_type", 1);
                break;
            case R.id.rl_workflow_send_me:
                intent = new Intent(getActivity(), MyApprovalActivity.class);
                intent.putExtra("param_flow_type", 2);
                break;
            case R.id.rl_workflow_my_file:
                intent = new Intent(getActivity(), MyCollectedFilesActivity.class);
                break;
            default:
                return;
        }
        // Every entry row was tagged with the company id in createPage.
        intent.putExtra("param_company_id", (String) v.getTag());
        startActivity(intent);
    }

    /**
     * One page per company; the pages are built again whenever the data changes.
     */
    class CompanyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Read from the current list, so it tracks the last reload.
            return companies.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String name = companies.get(position).mCompanyName;
            // A company with no name gets a stock tab title.
            return name == null || name.length() == 0 ? "我的公司" : name;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh page is built each time the pager asks, and it is added to the container
            // here.
            View page = createPage(container, companies.get(position));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are dropped entirely; nothing is cached between instantiations.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object returned by instantiateItem.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged rebuild all of them.
            return POSITION_NONE;
        }
    }
}
