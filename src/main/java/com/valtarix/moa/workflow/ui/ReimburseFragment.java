/*
 * Shows one status tab of reimbursement items in a paged list, loading them through
 * WorkflowRequestManager with a ReimburseCallback. The company id and status come from the
 * fragment arguments in onCreate, and the status also picks the empty-view text. On each resume,
 * and each time the page becomes visible after creation, reload clears the list and paging values
 * and requests the first 20 items. The scroll listener then asks for further pages with the
 * current keyword and tag. loadItems cancels the last request it sent, by id, before sending a new
 * one.
 */
package com.valtarix.moa.workflow.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.android.foundation.framework.OBBaseFragment;
import com.valtarix.moa.R;
import com.valtarix.moa.widget.ListBottomLoadingLayout;
import com.valtarix.moa.widget.WrapRecyclerView;
import com.valtarix.moa.workflow.adapter.BacklogAdapter;
import com.valtarix.moa.workflow.data.FlowItemExtra;
import com.valtarix.moa.workflow.request.WorkflowRequestManager;

import java.util.ArrayList;

public class ReimburseFragment extends OBBaseFragment {

    WrapRecyclerView recyclerView;

    BacklogAdapter adapter;

    ArrayList<FlowItemExtra> items;

    View emptyView;

    TextView emptyMessage;

    ImageView emptyIcon;

    private String companyId;
    /**
     * Taken from param_reimburse_status, defaulting to 0; statuses 0 to 6 each have their own
     * empty text.
     */
    int status;
    /**
     * Paging values passed with each request; reload resets both to empty strings for the first
     * page.
     */
    String keyword;
    String tag;

    ListBottomLoadingLayout loadingLayout;

    /**
     * Both gate the scroll listener: loadItems sets loading, and reload clears isEnd.
     */
    boolean loading;
    boolean isEnd;

    /**
     * -1 until the first request; after that, the id of the last request sent, which is cancelled
     * before the next.
     */
    private int requestId;

    /**
     * setUserVisibleHint can run before onCreate; this flag keeps it from reloading before
     * initData has run.
     */
    private boolean created = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        created = true;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, R.layout.reimburse_fragment, savedInstanceState);

        recyclerView = (WrapRecyclerView) v.findViewById(R.id.recyclerview_reimburse);
        adapter = new BacklogAdapter(getActivity());
        // The adapter gets the same list object, so clearing or filling items changes what it
        // shows after a notify.
        adapter.items = items;

        recyclerView.addFooterView(loadingLayout);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new ReimburseScrollListener(this));

        emptyView = v.findViewById(R.id.empty_view);
        emptyIcon = (ImageView) v.findViewById(R.id.img_empty_icon);
        emptyMessage = (TextView) v.findViewById(R.id.tv_empty_msg);

        // Statuses outside 0 to 6 keep the layout's own text.
        switch (status) {
            case 0:
                emptyMessage.setText(R.string.empty_reimburse_all);
                break;
            case 1:
                emptyMessage.setText(R.string.empty_reimburse_to_pay);
                break;
            case 2:
                emptyMessage.setText(R.string.empty_reimburse_to_confirm);
                break;
            case 3:
                emptyMessage.setText(R.string.empty_reimburse_doing);
                break;
            case 4:
                emptyMessage.setText(R.string.empty_reimburse_pay_ok);
                break;
            case 5:
                emptyMessage.setText(R.string.empty_reimburse_pay_fail);
                break;
            case 6:
                emptyMessage.setText(R.string.empty_reimburse_reject);
                break;
            default:
                break;
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume starts again from the first page and drops the rows already loaded.
        reload();
    }

    private void initData() {
        loadingLayout = new ListBottomLoadingLayout(getActivity());
        companyId = getArguments().getString("param_company_id");

        loading = false;
        status = getArguments().getInt("param_reimburse_status", 0);
        isEnd = false;
        requestId = -1;
        items = new ArrayList<>();
    }

    final void loadItems(int status, String keyword, String tag, int count) {
        // A reload from onResume followed by one from setUserVisibleHint sends two requests, but
        // the first is cancelled here.
        if (requestId >= 0) {
            WorkflowRequestManager.getInstance().cancel(requestId);
        }

        loading = true;
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showLoading();
        // Clearing the footer listener stops a retry tap from starting a second load while this
        // one runs.
        loadingLayout.setOnClickListener(null);

        requestId = WorkflowRequestManager.getInstance().requestReimburse(false, companyId, status, keyword, tag, count,
                new ReimburseCallback(this));
    }

    private void reload() {
        keyword = "";
        tag = "";
        isEnd = false;
        items.clear();
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadItems(status, keyword, tag, 20);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // created ensures initData has run and getView() ensures the views exist, since reload
        // touches both the adapter and the views.
        if (created && isVisibleToUser && getView() != null) {
            reload();
        }
    }
}
