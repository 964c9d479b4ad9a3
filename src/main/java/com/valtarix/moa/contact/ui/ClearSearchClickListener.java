/*
 * Clears the search box, and the resulting text change lets SearchTextWatcher hide the clear
 * button and empty the results.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {
    final SearchContactFragment fragment;

    ClearSearchClickListener(SearchContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.searchEdit.setText("");
    }
}
