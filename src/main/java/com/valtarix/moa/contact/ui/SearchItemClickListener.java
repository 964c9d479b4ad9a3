/*
 * Handles a tap on a search result row. In single-display mode it passes the person to the host.
 * Otherwise it toggles the row's checkbox, so PersonCheckListener does the actual add or remove.
 */
package com.valtarix.moa.contact.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class SearchItemClickListener implements View.OnClickListener {
    final SearchContactFragment.SearchAdapter adapter;
    final int position;
    final RecyclerView.ViewHolder holder;

    SearchItemClickListener(SearchContactFragment.SearchAdapter adapter, int position, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Bit 2 of displayType marks single-display mode, where there is no checkbox to toggle.
        if ((adapter.fragment.displayType & 2) == 2) {
            if (adapter.fragment.host != null) {
                adapter.fragment.host.onClickSingleDisplay(adapter.fragment.results.get(position));
            }
        } else if (adapter.fragment.host != null && !adapter.fragment.host.isAlreadyIn(adapter.fragment.results.get(position).mUid)) {
            ((SearchContactFragment.SearchAdapter.SearchViewHolder) holder).checkBox.setChecked(!((SearchContactFragment.SearchAdapter.SearchViewHolder) holder).checkBox.isChecked());
        }
    }
}
