/*
 * Shows the current user's workflow applications in a list, with five status tabs that pick the
 * filter and a footer that shows loading. onResume calls refresh, which clears the paging fields
 * and the list, then asks WorkflowRequestManager for the first 20 rows. The callback, the scroll
 * listener and the item click listener are each handed the activity or the adapter. Only one
 * request is tracked: loadApplications cancels the one whose id is stored before it issues the
 * next. The adapter reads the shared applications list directly, so any change to that list must
 * be followed by a notify call.
 */
package com.valtarix.moa.workflow.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.timeformat.TimeFormatter;
import com.valtarix.moa.widget.ListBottomLoadingLayout;
import com.valtarix.moa.widget.WrapRecyclerView;
import com.valtarix.moa.workflow.data.FlowItemInfo;
import com.valtarix.moa.workflow.request.WorkflowRequestManager;
import com.valtarix.moa.workflow.util.WorkflowHelper;

import java.util.ArrayList;

/**
 * The user's own applications in one company ("param_company_id"), filtered by the status tabs
 * and paged by the ids of the list ends.
 */
public class MyApplicationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the intent extra; onCreate finishes the activity before any view is set up when it
     * is null or empty.
     */
    private String companyId;
    // 0:all, 1:approval, 2:pass, 3:reject, 4:revoke
    int statusFilter;
    /**
     * Id of the request in flight, or -1. loadApplications cancels it before it issues a new one.
     */
    private int requestId = -1;

    // the last and the first id shown, sent as beginId and endId for the next page
    String keyword;
    String cursor;
    /**
     * Reset to false by refresh at the start of each list.
     */
    boolean noMoreData;
    /**
     * Set true by loadApplications before each request goes out.
     */
    boolean loading;

    View emptyView;
    TextView emptyMessage;
    ImageView emptyIcon;
    ListBottomLoadingLayout bottomLoading;
    WrapRecyclerView recyclerView;
    ApplicationAdapter adapter;
    /**
     * Backing list of the adapter, read by position in onBindViewHolder; refresh clears it before
     * the first page is asked for.
     */
    ArrayList<FlowItemInfo> applications = new ArrayList<>();

    private View[] statusTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_application_layout);
        companyId = getIntent().getStringExtra("param_company_id");
        // finish alone does not end onCreate, so the return keeps the rest from running without a
        // company, and adapter stays null.
        if (TextUtils.isEmpty(companyId)) {
            finish();
            return;
        }
        setHeaderTitle(getString(R.string.workflow_my_application));

        emptyView = findViewById(R.id.empty_view);
        emptyMessage = (TextView) findViewById(R.id.tv_empty_msg);
        emptyIcon = (ImageView) findViewById(R.id.img_empty_icon);

        // Index i of the tabs is status filter i.
        statusTabs = new View[]{findViewById(R.id.rl_my_application_status_all),
                findViewById(R.id.rl_my_application_status_approval),
                findViewById(R.id.rl_my_application_status_pass),
                findViewById(R.id.rl_my_application_status_reject),
                findViewById(R.id.rl_my_application_status_revoke)};
        for (View tab : statusTabs) {
            // All tabs share the activity as listener; onClick tells them apart by their index in
            // statusTabs.
            tab.setOnClickListener(this);
        }

        bottomLoading = new ListBottomLoadingLayout(this);
        recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerview_my_application);
        // The footer sits under the last row; loadApplications makes it visible and shows its
        // spinner.
        recyclerView.addFooterView(bottomLoading);
        adapter = new ApplicationAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new MyApplicationScrollListener(this));

        // No request is made here; onResume, which follows onCreate, does the first load through
        // refresh.
        statusFilter = 0;
        selectTab(statusFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back on screen, the list starts again from its first page.
        if (adapter != null) {
            refresh();
        }
    }

    private void selectTab(int status) {
        // Exactly one tab ends up selected for 0..4; an out-of-range value leaves none selected.
        for (int i = 0; i < statusTabs.length; i++) {
            statusTabs[i].setSelected(i == status);
        }
    }

    private void refresh() {
        // Empty keyword and cursor ask for the first page, and together with status 0 they make
        // loadApplications treat it as the cached initial request.
        keyword = "";
        cursor = "";
        noMoreData = false;
        applications.clear();
        // Notifying before the request clears the old rows at once, so the previous filter's items
        // are gone while the new page loads.
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadApplications(statusFilter, keyword, cursor, 20);
    }

    /**
     * Only an unfiltered first page of all statuses is served from the cache first.
     */
    final void loadApplications(int status, String keyword, String cursor, int count) {
        if (requestId >= 0) {
            WorkflowRequestManager.getInstance().cancel(requestId);
        }
        loading = true;
        bottomLoading.setVisibility(View.VISIBLE);
        bottomLoading.showLoading();
        // Any click listener on the footer is removed while loading, so a tap on it starts nothing
        // until one is set again.
        bottomLoading.setOnClickListener(null);
        // Example: refresh on the all tab gives status 0, "" and "", so isInit is true; the same
        // refresh on the pass tab (status 2), or any later page with a non-empty cursor, gives
        // false.
        boolean isInit = status == 0 && TextUtils.isEmpty(keyword) && TextUtils.isEmpty(cursor);
        // The returned id replaces the stored one, so the next call cancels this request; the
        // callback is built with this request's own status, keyword and cursor.
        requestId = WorkflowRequestManager.getInstance().requestApplications(isInit, companyId, status, keyword, cursor,
                count, new MyApplicationCallback(this, status, keyword, cursor));
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < statusTabs.length; i++) {
            // The selected tab again sends nothing.
            if (v == statusTabs[i] && statusFilter != i) {
                // The filter is stored before refresh because refresh reads statusFilter for its
                // request.
                statusFilter = i;
                selectTab(i);
                refresh();
                return;
            }
        }
    }

    /**
     * Keeps no copy of the rows; it reads the activity's applications list on every call.
     */
    class ApplicationAdapter extends RecyclerView.Adapter {

        // outer activity, used by the item click listener
        final MyApplicationActivity activity = MyApplicationActivity.this;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ApplicationViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.my_application_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FlowItemInfo item = applications.get(position);
            ApplicationViewHolder viewHolder = (ApplicationViewHolder) holder;
            viewHolder.titleView.setText(item.name);
            viewHolder.contentView.setText(item.summary);
            viewHolder.timeView.setText(TimeFormatter.formatTime(item.createTime));
            // WorkflowHelper gives an empty text for any status outside 1..4, so such a row shows
            // no status.
            viewHolder.statusView.setText(WorkflowHelper.getWorkflowStatusText(MyApplicationActivity.this, item.status));
            // In approval is drawn in the heavy color, as in the approval list.
            viewHolder.statusView.setTextColor(getResources().getColor(item.status == 1
                    ? R.color.common_text_color_heavy : R.color.common_text_color_quaternary));
            // The default app icon stands in while loading, for an empty URL and on failure; a new
            // options object is built on every bind.
            ImageLoader.getInstance().displayImage(item.imgUrl, viewHolder.iconView,
                    new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.icon_default_app)
                            .showImageForEmptyUri(R.drawable.icon_default_app)
                            .showImageOnFail(R.drawable.icon_default_app)
                            .cacheInMemory(true).cacheOnDisk(true).build());
            // The listener captures the position at bind time together with the adapter.
            holder.itemView.setOnClickListener(new MyApplicationItemClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return applications.size();
        }

        /**
         * Holds the row's views, looked up once when the row layout is inflated.
         */
        class ApplicationViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView titleView;
            TextView timeView;
            TextView contentView;
            TextView statusView;

            ApplicationViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.img_my_application_avatar);
                titleView = (TextView) itemView.findViewById(R.id.tv_my_application_title);
                contentView = (TextView) itemView.findViewById(R.id.tv_my_application_content);
                timeView = (TextView) itemView.findViewById(R.id.tv_my_application_time);
                statusView = (TextView) itemView.findViewById(R.id.tv_my_application_status);
            }
        }
    }
}
