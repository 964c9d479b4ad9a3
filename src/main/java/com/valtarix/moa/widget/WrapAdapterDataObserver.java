package com.valtarix.moa.widget;

import android.support.v7.widget.RecyclerView;

/**
 * Relays each change notification to wrapView.wrapAdapter through the method of the same name,
 * after the superclass call.
 */
class WrapAdapterDataObserver extends RecyclerView.AdapterDataObserver {
    final WrapRecyclerView wrapView;

    WrapAdapterDataObserver(WrapRecyclerView view) {
        wrapView = view;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // Notifications that arrive while wrapView has no wrapAdapter are dropped, not queued.
        if (wrapView.wrapAdapter != null) {
            wrapView.wrapAdapter.a_7();
        }
    }

    @Override
    public void a(int positionStart, int itemCount) {
        super.a(positionStart, itemCount);
        if (wrapView.wrapAdapter != null) {
            wrapView.wrapAdapter.a(positionStart, itemCount);
        }
    }

    @Override
    public void b(int positionStart, int itemCount) {
        super.b(positionStart, itemCount);
        if (wrapView.wrapAdapter != null) {
            wrapView.wrapAdapter.b(positionStart, itemCount);
        }
    }

    @Override
    public void c(int positionStart, int itemCount) {
        super.c(positionStart, itemCount);
        if (wrapView.wrapAdapter != null) {
            wrapView.wrapAdapter.c(positionStart, itemCount);
        }
    }
}
