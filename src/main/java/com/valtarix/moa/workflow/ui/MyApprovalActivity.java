/*
 * Lists one company's workflow approvals in a RecyclerView with a loading footer. Unless the flow
 * type is 2, two tabs switch statusFilter between 1 and 2; with flow type 2 the tab bar is hidden
 * and statusFilter is 3. onCreate runs readIntent and then setupViews, and each onResume calls
 * refresh, which clears the rows and has loadData request the first 20 for the current filter.
 * loadData passes a MyApprovalCallback built from this activity to WorkflowRequestManager. The
 * callback, the scroll listener and the row click listener are each handed this activity or its
 * adapter, and many fields are package-visible.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.timeformat.TimeFormatter;
import com.valtarix.moa.widget.ListBottomLoadingLayout;
import com.valtarix.moa.widget.WrapRecyclerView;
import com.valtarix.moa.workflow.data.FlowItemDetail;
import com.valtarix.moa.workflow.request.WorkflowRequestManager;
import com.valtarix.moa.workflow.util.WorkflowHelper;

import java.util.ArrayList;

public class MyApprovalActivity extends BaseActivity implements View.OnClickListener {
    /**
     * From the "param_flow_type" extra, defaulting to 1; the value 2 changes the header title,
     * hides the tab bar and starts statusFilter at 3, while any other value starts it at 1.
     */
    private int flowType;
    private String companyId;
    // 1:undealed, 2:dealed, 3:send
    int statusFilter;
    String filterText;
    /**
     * -1 means no request is tracked; loadData passes any id of 0 or more to cancel before storing
     * the new id.
     */
    private int requestId;

    View emptyView;
    ListBottomLoadingLayout loadingLayout;
    WrapRecyclerView recyclerView;
    String keyword;
    boolean requesting;
    boolean isLoading;
    private RelativeLayout dealedStatusView;
    private RelativeLayout undealedStatusView;
    private LinearLayout tabLayout;
    ApprovalListAdapter adapter;
    ArrayList<FlowItemDetail> items;

    TextView emptyMessage;
    ImageView emptyIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_approval_layout);
        // readIntent must come first: it creates loadingLayout, which setupViews adds as the list
        // footer, and sets flowType, which setupViews reads for the title and the tab bar.
        readIntent();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads from scratch, dropping filters and rows and asking
        // for the first 20 rows.
        refresh();
    }

    private void setupViews() {
        if (flowType == 2) {
            setHeaderTitle(getResources().getString(R.string.workflow_send_me));
        } else {
            setHeaderTitle(getResources().getString(R.string.workflow_my_approval));
        }
        emptyView = findViewById(R.id.empty_view);
        emptyMessage = (TextView) findViewById(R.id.tv_empty_msg);
        emptyIcon = (ImageView) findViewById(R.id.img_empty_icon);

        dealedStatusView = (RelativeLayout) findViewById(R.id.rl_my_approval_status_dealed);
        dealedStatusView.setOnClickListener(this);

        undealedStatusView = (RelativeLayout) findViewById(R.id.rl_my_approval_status_undealed);
        undealedStatusView.setOnClickListener(this);

        tabLayout = (LinearLayout) findViewById(R.id.ll_my_approval_tab);
        if (flowType == 2) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }

        recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerview_my_approval);
        recyclerView.addFooterView(loadingLayout);
        adapter = new ApprovalListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new MyApprovalScrollListener(this));

        // The undealed tab starts selected, even when flowType is 2 and the tab bar is hidden.
        selectTab(undealedStatusView);
    }

    private void readIntent() {
        // Created ahead of the company id check, because onCreate calls setupViews, which adds
        // this footer, after readIntent on both paths.
        loadingLayout = new ListBottomLoadingLayout(this);
        companyId = getIntent().getStringExtra("param_company_id");
        // A missing or empty company id finishes the activity, and the fields set in the else
        // branch are left unset.
        if(TextUtils.isEmpty(companyId)) {
            finish();
        } else {
            flowType = getIntent().getIntExtra("param_flow_type", 1);
            isLoading = false;
            if (flowType == 2) {
                statusFilter = 3;
            } else {
                statusFilter = 1;
            }
            requesting = false;
            requestId = -1;
            items = new ArrayList<>();
        }
    }

    private void selectTab(View tab) {
        // Both tabs are cleared before one is selected, so exactly one of the two shows as
        // selected.
        dealedStatusView.setSelected(false);
        undealedStatusView.setSelected(false);
        tab.setSelected(true);
    }

    final void loadData(int status, String subject, String flowType, int size) {
        if(requestId >= 0) {
            WorkflowRequestManager.getInstance().cancel(requestId);
        }

        // The footer shows the spinner and loses its click listener, so tapping it while a load is
        // running does nothing.
        isLoading = true;
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showLoading();
        loadingLayout.setOnClickListener(null);
        // Status 1 maps to "doing", 2 to "done" and 3 to "send"; any other value, such as 0, keeps
        // the "doing" default.
        String apiFlowType = "doing";
        if (status == 1) {
            apiFlowType = "doing";
        } else if (status == 2) {
            apiFlowType = "done";
        } else if (status == 3) {
            apiFlowType = "send";
        }
        // Here flowType is the String filter parameter, which shadows the int field. isInit holds
        // only for status 1 or 3 with no subject and no filter text; status 2 always gives false.
        boolean isInit = status == 1 || status == 3;
        isInit = isInit && TextUtils.isEmpty(subject) && TextUtils.isEmpty(flowType);
        // Both callers in this class pass 20 as size; the callback receives the same status,
        // subject and filter that were sent with the request.
        requestId = WorkflowRequestManager.getInstance().requestApprovals(isInit, companyId, apiFlowType, subject, flowType,
                size, new MyApprovalCallback(this, status, subject, flowType));
    }

    private void refresh() {
        keyword = "";
        filterText = "";
        requesting = false;
        items.clear();
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadData(statusFilter, keyword, filterText, 20);
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already selected returns early, so nothing reloads; clicks from
        // any other view stop at the final else.
        if (v == dealedStatusView) {
            if (statusFilter == 2) {
                return;
            } else {
                statusFilter = 2;
                selectTab(dealedStatusView);
            }
        } else if (v == undealedStatusView) {
            if (statusFilter == 1) {
                return;
            } else {
                statusFilter = 1;
                selectTab(undealedStatusView);
            }
        } else {
            return;
        }
        // The same reset as refresh, except that the list and the empty view keep their current
        // visibility.
        keyword = "";
        filterText = "";
        requesting = false;
        items.clear();
        adapter.notifyDataSetChanged();
        loadData(statusFilter, keyword, filterText, 20);
    }

    // adapter and holder
    class ApprovalListAdapter extends RecyclerView.Adapter {

        // outer activity, used by the item click listener
        final MyApprovalActivity activity = MyApprovalActivity.this;

        private ApprovalListAdapter() {}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses one layout, since getItemViewType is not overridden.
            return new ApprovalViewHolder(LayoutInflater
                    .from(parent.getContext()).inflate(R.layout.my_application_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ((ApprovalViewHolder) holder).titleView.setText(items.get(position).name);
            ((ApprovalViewHolder) holder).timeView.setText(TimeFormatter.formatTime(items.get(position).createTime));
            ((ApprovalViewHolder) holder).contentView.setText(items.get(position).summary);
            ((ApprovalViewHolder) holder).statusView.setText(WorkflowHelper
                    .getWorkflowStatusText(MyApprovalActivity.this, items.get(position).status));
            // Status 1 gets the heavy text color and any other value the quaternary one; setting
            // it in both branches stops recycled rows from keeping an old color.
            if (items.get(position).status == 1) {
                ((ApprovalViewHolder) holder).statusView.
                        setTextColor(getResources().getColor(R.color.common_text_color_heavy));
            } else {
                ((ApprovalViewHolder) holder).statusView.
                        setTextColor(getResources().getColor(R.color.common_text_color_quaternary));
            }
            // imgUrl is passed as the image URI. The default app icon shows while loading, for an
            // empty URI and on failure.
            ImageLoader.getInstance().displayImage(items.get(position).imgUrl,
                    ((ApprovalViewHolder) holder).iconView,
                    new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.icon_default_app)
                            .showImageForEmptyUri(R.drawable.icon_default_app)
                            .showImageOnFail(R.drawable.icon_default_app)
                            .cacheInMemory(true).cacheOnDisk(true).build());

            // The listener holds this adapter, whose activity field refers to the outer activity,
            // and the position bound here.
            holder.itemView.setOnClickListener(new MyApprovalItemClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ApprovalViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView titleView;
            TextView timeView;
            TextView contentView;
            TextView statusView;

            public ApprovalViewHolder(View itemView) {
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
