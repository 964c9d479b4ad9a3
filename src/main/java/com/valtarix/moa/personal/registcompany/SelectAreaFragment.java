/*
 * Two-step picker for the company's area. The fragment first shows a list of provinces taken from
 * the remote-control data. Tapping a province swaps in that province's area list. Tapping an area
 * marks it and enables save, and saving writes the province and area back to
 * RegistCompanyActivity. The item and save listeners in this package change the package-private
 * fields here directly, so those fields are shared state between the fragment and its listeners.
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

/**
 * 说明：地区列表界面
 */
public class SelectAreaFragment extends RegistCompanyBaseFragment {

    protected ListView provinceList;                                            // 省份列表
    protected ListView areaList;                                                // 地区列表
    /**
     * This is the header's right-hand button. It stays hidden and disabled until a province is
     * chosen and an area is tapped.
     */
    Button saveButton;
    List<RemoteCtrlData.ProvinceItem> provinces;                                // 省份列表
    private ProvinceAdapter provinceAdapter;                                    // 省份列表适配器
    /**
     * A single header view reading "please select". It is added to both lists, so position 0 of
     * each list is this header.
     */
    private TextView hintView;
    RemoteCtrlData.ProvinceItem selectedProvince;                              // 用于点击具体的省份传递之用
    RemoteCtrlData.AreaItem selectedArea;                                       // 用于点击具体的地区传递之用
    List<RemoteCtrlData.AreaItem> areas;                                        // 地区列表
    AreaAdapter areaAdapter;                                                    // 地区列表适配器

    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        updateHeaderTitle("地区");
        contentView = inflater.inflate(R.layout.fragment_select_area, container, false);

        // The order matters. initData needs the lists and header found by initViews, and
        // initListeners needs the adapters and save button set up by the first two.
        initViews();
        initData();
        initListeners();

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    //初始化两个列表.
    private void initViews(){
        provinceList = (ListView) contentView.findViewById(R.id.lv_province);
        areaList = (ListView) contentView.findViewById(R.id.lv_area);

        // The header row is 45dp tall with a 12dp left padding, both converted to pixels with
        // dp2px.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, dp2px(45));
        hintView = new TextView(getActivity());
        hintView.setLayoutParams(params);
        hintView.setGravity(Gravity.CENTER_VERTICAL);
        hintView.setTextColor(Color.parseColor("#666666"));
        hintView.setText("请选择");
        hintView.setPadding(dp2px(12), 0, 0, 0);

        // The save button starts dim (#66 alpha) and disabled. AreaItemClickListener turns it
        // fully white and enables it.
        saveButton = getRightButton();
        saveButton.setTextColor(Color.parseColor("#66ffffff"));
        saveButton.setEnabled(false);
        saveButton.setText("保存");
        // The save button is hidden while the province list shows. ProvinceItemClickListener makes
        // it visible when the area list appears.
        saveButton.setVisibility(View.GONE);
    }

    private void initData(){
        // The area saved earlier on the activity is loaded first, so its check mark can show when
        // that province is opened again.
        selectedArea = ((RegistCompanyActivity) getActivity()).selectedArea;
        // When no remote-control data exists, provinces stays null and the province adapter is
        // built with no list.
        if (RemoteControlManager.getInstance().getRemoteCtrlData() != null) {
            provinces = RemoteControlManager.getInstance().getRemoteCtrlData().mCompanyAttrsInfo.mProvinceList;
        }
        provinceAdapter = new ProvinceAdapter(getActivity(), provinces);
        // areas is still null here. The area adapter gets its real list only when
        // ProvinceItemClickListener calls setData.
        areaAdapter = new AreaAdapter(getActivity(), areas, selectedArea);

        // The header is added with isSelectable false, so it cannot be tapped. Every item listener
        // subtracts 1 from the position for that reason.
        areaList.addHeaderView(hintView, null, false);
        provinceList.addHeaderView(hintView, null, false);
        provinceList.setAdapter(provinceAdapter);
        areaList.setAdapter(areaAdapter);                                                           // 设置地区列表适配器
    }

    private void initListeners(){
        provinceList.setOnItemClickListener(new ProvinceItemClickListener(this));
        areaList.setOnItemClickListener(new AreaItemClickListener(this));
        saveButton.setOnClickListener(new AreaSaveClickListener(this));
    }


    /**
     * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating. For
     * example, at density 2.0, 45dp gives 2.0*45+0.5 = 90.5, which becomes 90 px.
     */
    private int dp2px(int dp){
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5F);
    }

    /**
     * Draws area rows and shows a check mark on the row whose code matches the selected area.
     */
    class AreaAdapter extends ItemListAdapter<RemoteCtrlData.AreaItem> {
        private RemoteCtrlData.AreaItem selectedArea;

        public AreaAdapter(Context context, List<RemoteCtrlData.AreaItem> items, RemoteCtrlData.AreaItem selectedArea) {
            super(context, items);
            this.selectedArea = selectedArea;
        }

        /**
         * Replaces both the list and the selection, then notifies the list so every visible row is
         * redrawn with the new check mark.
         */
        public void setData(List<RemoteCtrlData.AreaItem> items, RemoteCtrlData.AreaItem selectedArea) {
            this.items = items;
            this.selectedArea = selectedArea;
            super.notifyDataSetChanged();
        }

        /**
         * Builds a row on first use, then reuses recycled rows through a view holder stored as the
         * view's tag.
         */
        @Override
        protected View getItemView(View convertView, int index) {
            AreaViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_area, null);
                viewHolder = new AreaViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_area);
                viewHolder.divider = convertView.findViewById(R.id.iv_checked);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AreaViewHolder) convertView.getTag();
                // A recycled row may still show the check mark from its last item, so the mark is
                // cleared before the selection test sets it again.
                viewHolder.divider.setVisibility(View.GONE);
            }
            RemoteCtrlData.AreaItem areaItem = items.get(index);
            if (selectedArea != null) {
                // Rows are matched by mCode, not by object identity, so an area kept from an
                // earlier visit still matches a fresh list item with the same code.
                if (areaItem.mCode.equals(selectedArea.mCode)) {
                    viewHolder.divider.setVisibility(View.VISIBLE);
                }
            }
            if (viewHolder.nameView != null && areaItem != null) {
                viewHolder.nameView.setText(areaItem.mName);
            }
            return convertView;
        }

        private class AreaViewHolder {
            TextView nameView;
            View divider;
        }
    }

    /**
     * Draws province rows with the name only. Unlike the area adapter, it shows no check mark and
     * has no setData.
     */
    class ProvinceAdapter extends ItemListAdapter<RemoteCtrlData.ProvinceItem> {

        public ProvinceAdapter(Context context, List<RemoteCtrlData.ProvinceItem> items) {
            super(context, items);
        }

        @Override
        protected View getItemView(View convertView, int index) {
            ProvinceViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_province, null);
                viewHolder = new ProvinceViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_province);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ProvinceViewHolder) convertView.getTag();
            }
            RemoteCtrlData.ProvinceItem provinceItem = items.get(index);
            if (viewHolder.nameView != null && provinceItem != null) {
                viewHolder.nameView.setText(provinceItem.mName);
            }
            return convertView;
        }

        private class ProvinceViewHolder {
            TextView nameView;
        }
    }
}
