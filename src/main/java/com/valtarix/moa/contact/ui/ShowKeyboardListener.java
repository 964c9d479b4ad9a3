/*
 * Opens the soft keyboard for the search box on the first global layout after the view is set up.
 * The fragment's pendingShowKeyboard flag limits this to once, even though the listener stays
 * registered.
 */
package com.valtarix.moa.contact.ui;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SearchContactFragment fragment;

    ShowKeyboardListener(SearchContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // Later layouts find the flag cleared and do nothing.
        if (fragment.pendingShowKeyboard) {
            InputMethodManager imm1 = (InputMethodManager) fragment.searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm1.showSoftInput(fragment.searchEdit, 0);
            fragment.pendingShowKeyboard = false;
        }
    }
}
