/*
 * Wraps another RecyclerView adapter and shows fixed header views before its items and fixed
 * footer views after them. Positions run through the headers, then the wrapped items, then the
 * footers. getItemViewType maps a position to -1, -2 or the wrapped type and records it in
 * lastPosition, which onCreateViewHolder uses to pick a fixed view. Binding and item IDs are
 * forwarded to the wrapped adapter with the header count subtracted.
 */
package com.valtarix.moa.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class HeaderFooterAdapter extends RecyclerView.Adapter {
	/**
	 * Shared empty list used in place of a null argument, so the count methods always have a list
	 * to size.
	 */
	static final ArrayList<View> EMPTY_VIEWS = new ArrayList<View>();

	private ArrayList<View> headerViews;

	private ArrayList<View> footerViews;

	private int lastPosition;

	private RecyclerView.Adapter wrappedAdapter;

	public HeaderFooterAdapter(ArrayList<View> headerViews, ArrayList<View> footerViews,
			RecyclerView.Adapter adapter) {
		wrappedAdapter = adapter;
		if (headerViews == null) {
			this.headerViews = EMPTY_VIEWS;
		} else {
			this.headerViews = headerViews;
		}
		if (footerViews == null) {
			this.footerViews = EMPTY_VIEWS;
		} else {
			this.footerViews = footerViews;
		}
	}

	public int getHeaderCount() {
		return headerViews.size();
	}

	public int getFooterCount() {
		return footerViews.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// View types -1 and -2 are reserved for headers and footers, so the wrapped adapter must
		// not use them. A header or footer holder wraps the view at lastPosition, the position
		// whose type was asked for just before.
		if (viewType == -1) {
			return new FixedViewHolder(headerViews.get(lastPosition));
		} else if (viewType == -2) {
			// With 2 headers, 5 items and 1 footer, getItemCount is 8, so position 7 maps to
			// footer 7 - (8 - 1) = 0.
			return new FixedViewHolder(footerViews.get(lastPosition - (getItemCount() - getFooterCount())));
		}
		return wrappedAdapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final int headerViewCount = getHeaderCount();
		// Header and footer holders are left unbound; only positions that fall inside the wrapped
		// adapter are forwarded.
		if (position >= headerViewCount) {
			position = position - headerViewCount;
			if (wrappedAdapter != null && position < wrappedAdapter.getItemCount()) {
				wrappedAdapter.onBindViewHolder(holder, position);
			}
		}
	}

	@Override
	public int getItemCount() {
		if (wrappedAdapter != null) {
			return getHeaderCount() + getFooterCount() + wrappedAdapter.getItemCount();
		} else {
			// With no wrapped adapter, every position after the headers is a footer.
			return getHeaderCount() + getFooterCount();
		}

	}

	@Override
	public int getItemViewType(int position) {
		lastPosition = position;
		int headerViewCount = getHeaderCount();
		int viewType;
		if (position < headerViewCount) {
			viewType = -1;
		} else {
			position = position - headerViewCount;
			if (wrappedAdapter == null) {
				viewType = -2;
			} else {
				if (position < wrappedAdapter.getItemCount()) {
					viewType = wrappedAdapter.getItemViewType(position);
				} else {
					viewType = -2;
				}
			}
		}
		return viewType;
	}

	@Override
	public long getItemId(int position) {
		int headerViewsCount = getHeaderCount();
		if (wrappedAdapter != null && position >= headerViewsCount) {
			position = position - headerViewsCount;
			if (position < wrappedAdapter.getItemCount()) {
				return wrappedAdapter.getItemId(position);
			}
		}

		// Headers and footers all report -1 as their ID.
		return -1L;
	}

	private static class FixedViewHolder extends RecyclerView.ViewHolder {
		public FixedViewHolder(View itemView) {
			super(itemView);
		}
	}
}
