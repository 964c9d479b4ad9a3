/*
 * An empty click handler. Setting it on the organization header keeps taps there from opening the
 * row.
 */
package com.valtarix.moa.contact;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final ContactFragment.ContactAdapter adapter;

    NoOpClickListener(ContactFragment.ContactAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
    }
}
