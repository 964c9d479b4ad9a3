/*
 * Opens the contact search screen from the default contact list with an empty argument bundle, but
 * only once the fragment has a host callback.
 */
package com.valtarix.moa.contact.ui;

import android.os.Bundle;
import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final SelectDefaultFragment fragment;

    SearchClickListener(SelectDefaultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.callback != null) {
            Bundle data = new Bundle();
            fragment.callback.onSwitchFragment("SelectContactSearchFragment", data);
        }
    }
}
