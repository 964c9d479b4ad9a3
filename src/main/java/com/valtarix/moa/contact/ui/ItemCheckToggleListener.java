/*
 * Lets a tap anywhere on a group member row flip that row's check box, but only while the fragment
 * has a selection callback.
 */
package com.valtarix.moa.contact.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ItemCheckToggleListener implements View.OnClickListener {
    final SelectGroupFragment.GroupAdapter adapter;
    final RecyclerView.ViewHolder holder;

    ItemCheckToggleListener(SelectGroupFragment.GroupAdapter adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Flipping through setChecked runs any listener set on the box, so a row tap goes through
        // the same handling as a tap on the box.
        if (adapter.fragment.callback != null) {
            ((SelectGroupFragment.GroupAdapter.PersonHolder) holder).checkBox.setChecked(!((SelectGroupFragment.GroupAdapter.PersonHolder) holder).checkBox.isChecked());
        }
    }
}
