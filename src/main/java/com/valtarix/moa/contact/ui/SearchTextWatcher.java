/*
 * Reruns the search on every edit of the search box. It normalises the input, refills results,
 * lets the host process the list, refreshes the adapter, and switches between the list and a "no
 * results" message.
 */
package com.valtarix.moa.contact.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.valtarix.moa.R;

class SearchTextWatcher implements TextWatcher {
    final SearchContactFragment fragment;

    SearchTextWatcher(SearchContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (TextUtils.isEmpty(editable.toString())) {
            fragment.clearButton.setVisibility(View.GONE);
        } else {
            fragment.clearButton.setVisibility(View.VISIBLE);
        }
        fragment.results.clear();
        // Spaces are removed before lowercasing, so "Li Ming" becomes "liming".
        String input = editable.toString().replace(" ", "").toLowerCase().trim();
        fragment.results.addAll(fragment.searchPersons(input));
        // The host receives the full result list before the adapter is refreshed.
        fragment.host.excludePerson(fragment.results);
        fragment.adapter.notifyDataSetChanged();
        // An empty box keeps the list visible, even though it is empty, so the "no results"
        // message appears only for typed text that matched nothing.
        if (fragment.results.size() > 0 || TextUtils.isEmpty(editable.toString())) {
            fragment.recyclerView.setVisibility(View.VISIBLE);
            fragment.emptyView.setVisibility(View.GONE);
        } else {
            fragment.recyclerView.setVisibility(View.GONE);
            fragment.emptyView.setVisibility(View.VISIBLE);
            // The message shows the raw text as typed, not the normalised input.
            fragment.emptyMsg.setText(fragment.getResources().getString(R.string.empty_search, editable.toString()));
        }
    }
}
