/*
 * Shows the user's companies in a drag-sortable list and keeps their order. Each resume reloads
 * the ordered list from CompanyOrderManager and binds it to a fresh adapter. Drags arrive through
 * CompanyDragListener and onItemMoved, which change that same list in place and copy it into
 * sortedCompanies. Leaving by the header's left button or the back key writes the IDs from
 * sortedCompanies back as the saved order.
 */
package com.valtarix.moa.personal.registcompany;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.contact.api.CompanyOrderManager;
import com.valtarix.moa.contact.data.Company;
import com.valtarix.moa.personal.persiondetail.adapter.ItemListAdapter;
import com.valtarix.moa.widget.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class CompanyListActivity extends BaseActivity {

    private DragSortListView listView;
    private CompanyAdapter adapter;
    /**
     * This is the same List object the adapter displays, so moving an element here moves it on
     * screen once notifyDataSetChanged runs.
     */
    private List<Company> companies;
    /**
     * Holds the order to save. It is null when the loaded list was null, and then nothing is saved
     * on exit.
     */
    private List<Company> sortedCompanies;
    private int scrollPosition = 0;
    private DragSortListView.OnItemMoveListener dropListener = new CompanyDragListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_list_activity);
        setHeaderTitle("我的企业");

        Button right_text_btn = getBtn_right_text();
        if (right_text_btn != null) {
            right_text_btn.setText("企业注册");
            right_text_btn.setOnClickListener(new AddCompanyClickListener(this));
        }
        initViews();
    }

    private void initViews() {

        companies = new ArrayList<Company>();
        listView = (DragSortListView) findViewById(R.id.mystocks_edit_stock_listview);
        adapter = new CompanyAdapter(this, companies);
        View headView = getLayoutInflater().inflate(R.layout.company_item_head, null);
        final TextView tv = (TextView) headView.findViewById(R.id.tv_item_head);
        tv.setText("我加入的企业");
        // The header is added before setAdapter and marked non-selectable, so it sits above the
        // rows and does not act as an item.
        listView.addHeaderView(headView, null, false);
        listView.setAdapter(adapter);
        listView.setOnItemMoveListener(dropListener);

        if (Build.VERSION.SDK_INT >= 21) {
            listView.setSelectionFromTop(scrollPosition, 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        companies = CompanyOrderManager.getInstance().getOrderedCompanies(getApplicationContext());
        // The list and the snapshot start as the same object. A null result keeps the previous
        // adapter and its list on screen.
        sortedCompanies = companies;
        if (companies != null) {
            adapter.setCompanies(companies);
            adapter = new CompanyAdapter(this, companies);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void onHeaderLeftClick() {
        // Turns the current order into company IDs in display order and hands them to the manager
        // before the normal header-left handling runs.
        if (sortedCompanies != null) {
            ArrayList<String> companyIds = new ArrayList<String>();
            for (Company company : sortedCompanies) {
                companyIds.add(company.mCompanyId);
            }
            CompanyOrderManager.getInstance().saveCompanyOrder(getApplicationContext(), companyIds);
        }
        super.onHeaderLeftClick();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through onHeaderLeftClick, so it saves the order
        // just as the header button does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onHeaderLeftClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A drop in the same place changes nothing. Otherwise the data list is reordered first, then
     * the view's own moveItem runs, then the adapter redraws.
     */
    final void onItemMoved(int startPosition, int endPosition) {
        if (startPosition != endPosition) {
            moveItem(startPosition, endPosition, companies);
            listView.moveItem(startPosition, endPosition);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the element and reinserts it at the target index, then makes sortedCompanies a
     * separate copy. Example: moving index 0 to 2 in [A, B, C] removes A to give [B, C], then
     * inserts at 2 to give [B, C, A].
     */
    private void moveItem(int startPosition, int endPosition, List<Company> companies) {
        sortedCompanies = new ArrayList<Company>();
        Company c = companies.remove(startPosition);
        companies.add(endPosition, c);
        sortedCompanies.clear();
        sortedCompanies.addAll(companies);
    }

    class CompanyAdapter extends ItemListAdapter<Company> {
        public CompanyAdapter(Context context, List<Company> companies) {
            super(context, companies);
        }

        @Override
        protected View getItemView(View convertView, int position) {
            CompanyItemHolder holder;
            // A new row is inflated and its name view is looked up once. Recycled rows take the
            // holder from their tag instead.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.company_list_item, null);
                holder = new CompanyItemHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.company_item_name_tv);
                convertView.setTag(holder);
            } else {
                holder = (CompanyItemHolder) convertView.getTag();
            }

            Company model = items.get(position);
            holder.nameView.setText(model.mCompanyFullName);
            return convertView;
        }

        public void setCompanies(List<Company> companies) {
            this.items = companies;
            notifyDataSetChanged();
        }

        class CompanyItemHolder {
            TextView nameView;
        }
    }
}
