/*
 * Single-list picker for the company's industry type. The fragment fills a list from the
 * remote-control data and marks the industry already stored on RegistCompanyActivity.
 * IndustryItemClickListener updates the selection and enables save, and IndustrySaveClickListener
 * writes the selection back to the activity and returns. Those listeners read and change the
 * package-private fields here directly.
 */
package com.valtarix.moa.personal.registcompany;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarix.moa.R;
import com.valtarix.moa.personal.persiondetail.adapter.ItemListAdapter;
import com.valtarix.moa.remotecontrol.RemoteControlManager;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlData;

import java.util.List;

public class SelectIndustryFragment extends RegistCompanyBaseFragment {

    /**
     * The header's right-hand button. It starts dim and disabled until a row is tapped.
     */
    Button saveButton;
    List<RemoteCtrlData.IndustryItem> industries;                               // 行业类型列表
    protected RemoteCtrlData.IndustryItem selectedIndustry;                     // 用于记录已经填写了的行业类型
    private ListView industryList;                                              // 行业列表
    IndustryAdapter industryAdapter;                                            // 行业列表适配器

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        updateHeaderTitle("行业类型");
        saveButton = getRightButton();
        saveButton.setTextColor(Color.parseColor("#66ffffff"));
        saveButton.setEnabled(false);
        saveButton.setText("保存");

        View contentView = inflater.inflate(R.layout.fragment_select_industry, container, false);
        industryList = (ListView) contentView.findViewById(R.id.lv_jobs);
        // initViews runs after industryList is found, because it attaches the header, adapter and
        // listener to that list.
        initViews();

        return contentView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(){
        // The industry chosen before is loaded from the activity, so its row is checked when the
        // list opens.
        selectedIndustry = ((RegistCompanyActivity) getActivity()).selectedIndustry;
        // Without remote-control data, industries stays null and the adapter is built with no
        // list.
        if (RemoteControlManager.getInstance().getRemoteCtrlData() != null) {
            industries = RemoteControlManager.getInstance().getRemoteCtrlData().mCompanyAttrsInfo.mIndustryList;
        }
        industryAdapter = new IndustryAdapter(getActivity(), industries, selectedIndustry);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, dp2px(45));
        TextView hintView = new TextView(getActivity());
        hintView.setLayoutParams(params);
        hintView.setGravity(Gravity.CENTER_VERTICAL);
        hintView.setTextColor(Color.parseColor("#666666"));
        hintView.setText("请选择行业类型");
        hintView.setPadding(dp2px(12), 0, 0, 0);
        // The hint header is added with isSelectable false, so it takes position 0.
        // IndustryItemClickListener subtracts 1 for that reason.
        industryList.addHeaderView(hintView, null, false);
        industryList.setAdapter(industryAdapter);
        industryList.setOnItemClickListener(new IndustryItemClickListener(this));
        saveButton.setOnClickListener(new IndustrySaveClickListener(this));
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel. For example, at density 3.0, 12dp
     * gives 36.5, which becomes 36 px.
     */
    private int dp2px(int dp){
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5F);
    }


    /**
     * Draws industry rows with a check mark on the row whose code matches the selected industry.
     */
    class IndustryAdapter extends ItemListAdapter<RemoteCtrlData.IndustryItem>{

        /**
         * This default is always replaced in the constructor, which may set it to null when
         * nothing was chosen before.
         */
        private RemoteCtrlData.IndustryItem selectedIndustry = new RemoteCtrlData.IndustryItem();

        public IndustryAdapter(Context context, List<RemoteCtrlData.IndustryItem> items, RemoteCtrlData.IndustryItem selectedIndustry){
            super(context, items);
            this.selectedIndustry = selectedIndustry;
        }

        /**
         * Swaps in the list and the selection, then notifies the list so the check mark moves.
         */
        public void setData(List<RemoteCtrlData.IndustryItem> items, RemoteCtrlData.IndustryItem selectedIndustry) {
            this.items = items;
            this.selectedIndustry = selectedIndustry;
            super.notifyDataSetChanged();
        }

        @Override
        protected View getItemView(View convertView, int index){
            IndustryViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_job, null);
                viewHolder = new IndustryViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_tv_job_name);
                viewHolder.divider = convertView.findViewById(R.id.iv_checked);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (IndustryViewHolder) convertView.getTag();
                // The check mark is cleared on recycled rows before the selection test, so a
                // reused row does not keep a stale mark.
                viewHolder.divider.setVisibility(View.GONE);
            }
            RemoteCtrlData.IndustryItem industryItem = items.get(index);
            if (selectedIndustry != null) {
                // Rows are matched on mCode, so a selection held on the activity matches an equal
                // item in the current list.
                if (industryItem.mCode.equals(selectedIndustry.mCode)) {
                    viewHolder.divider.setVisibility(View.VISIBLE);
                }
            }
            // Unlike the area adapter, this checks only nameView. An industry item is used here
            // without a null check.
            if (viewHolder.nameView != null){
                viewHolder.nameView.setText(industryItem.mName);
            }
            return convertView;
        }

        class IndustryViewHolder{
            TextView nameView;
            View divider;
        }
    }
}
