/*
 * RecyclerView that hands its real adapter to HeaderFooterAdapter together with a live list of
 * footer views. When the real adapter changes, WrapAdapterDataObserver tells the wrapper.
 * addFooterView refreshes the wrapper directly.
 */
package com.valtarix.moa.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * RecyclerView that shows footer views (a loading row, say) after the items of its adapter. The
 * adapter is wrapped in a HeaderFooterAdapter, which hears of every change through
 * WrapAdapterDataObserver.
 */
public class WrapRecyclerView extends RecyclerView {
    private final ArrayList<View> footerViews = new ArrayList<View>();

    /**
     * Null until setAdapter. After that it is the adapter the RecyclerView actually shows.
     */
    HeaderFooterAdapter wrapAdapter;

    public WrapRecyclerView(Context context) {
        super(context);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * May come before or after setAdapter: the wrapper reads the same list.
     */
    public void addFooterView(View view) {
        footerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The header list is null and the footer list is the shared field, so footers added later
        // show without rewrapping. A null adapter is still wrapped, and the footers alone are
        // shown.
        wrapAdapter = new HeaderFooterAdapter(null, footerViews, adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new WrapAdapterDataObserver(this));
        }
        super.setAdapter(wrapAdapter);
    }
}
