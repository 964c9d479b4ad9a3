/*
 * Opens the contact search screen when the search bar is tapped. The fragment is kept only to
 * reach its activity.
 */
package com.valtarix.moa.contact;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.contact.ui.ContactSearchActivity;

class SearchClickListener implements View.OnClickListener {
    final ContactFragment fragment;

    SearchClickListener(ContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), ContactSearchActivity.class);
        fragment.getActivity().startActivity(intent);
    }
}
