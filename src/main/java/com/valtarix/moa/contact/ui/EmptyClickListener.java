/*
 * A click handler that does nothing, set on the organization header of the contact list so taps on
 * that header are handled there.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
    final SelectDefaultFragment.ContactAdapter adapter;

    EmptyClickListener(SelectDefaultFragment.ContactAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {

    }
}
