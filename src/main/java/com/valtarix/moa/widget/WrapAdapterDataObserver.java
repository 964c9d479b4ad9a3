/*
 * Forwards change notifications from an observed adapter to the WrapRecyclerView's wrapAdapter,
 * passing positions and counts through unchanged. Each callback first runs the base method, then
 * does nothing further when wrapAdapter is null.
 */
package com.valtarix.moa.widget;

import android.support.v7.widget.RecyclerView;

class WrapAdapterDataObserver extends RecyclerView.AdapterDataObserver {
    final WrapRecyclerView wrapView;

    WrapAdapterDataObserver(WrapRecyclerView view) {
        wrapView = view;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // A whole-data change maps to a full notifyDataSetChanged on the wrapping adapter.
        if (wrapView.wrapAdapter != null) {
            wrapView.wrapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);
        if (wrapView.wrapAdapter != null) {
            wrapView.wrapAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }
    }

    /**
     * Positions are not shifted, so an insert of 2 items at position 3 becomes
     * notifyItemRangeInserted(3, 2) on wrapAdapter.
     */
    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        if (wrapView.wrapAdapter != null) {
            wrapView.wrapAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
        if (wrapView.wrapAdapter != null) {
            wrapView.wrapAdapter.notifyItemRangeRemoved(positionStart, itemCount);
        }
    }
}
