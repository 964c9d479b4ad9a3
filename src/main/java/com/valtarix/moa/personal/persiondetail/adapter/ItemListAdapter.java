/*
 * Gives list views a base adapter backed by a shared List: count, item and id queries read that
 * list, and each row is built by the subclass's getItemView. A null list counts as empty.
 * Subclasses may replace items directly if they notify the list afterwards.
 */
package com.valtarix.moa.personal.persiondetail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ItemListAdapter<T> extends BaseAdapter {
    protected final String className = this.getClass().getSimpleName();

    protected List<T> items;
    protected Context context;
    protected LayoutInflater inflater;

    public ItemListAdapter(Context context, List<T> items) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes when items are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(convertView, position);
    }

    protected abstract View getItemView(View convertView, int position);
}
