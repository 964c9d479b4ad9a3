/*
 * Layout listener that, while the activity's initialized flag is set, focuses the search field and
 * asks the input method to show the keyboard on every layout pass. Once the input method reports
 * the field active, it clears the flag so later layouts leave focus and keyboard alone.
 */
package com.valtarix.moa.contact.ui;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

class KeyboardShowListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final ContactSearchActivity activity;

    KeyboardShowListener(ContactSearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout()
    {
        if (activity.initialized)
        {
            activity.searchEdit.requestFocus();
            InputMethodManager imService = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imService.showSoftInput(activity.searchEdit, 0);

            if (imService.isActive(activity.searchEdit))
            {
                activity.initialized = false;
            }
        }
    }
}
