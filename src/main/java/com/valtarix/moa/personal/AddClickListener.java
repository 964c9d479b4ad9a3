/*
 * Click handler for the add button. Each click builds a new AddPopupWindow on the fragment's
 * activity and toggles it anchored at PersonalFragment.addButton, a package-private field read
 * here.
 */
package com.valtarix.moa.personal;

import android.view.View;

import com.valtarix.moa.widget.AddPopupWindow;

class AddClickListener implements View.OnClickListener {
    final PersonalFragment fragment;
    AddClickListener(PersonalFragment personalFragment) {
        this.fragment = personalFragment;
    }

    @Override
    public void onClick(View v) {
        AddPopupWindow addPopupWindow = new AddPopupWindow(fragment.getActivity());
        addPopupWindow.toggle(fragment.addButton);
    }
}
