/*
 * Opens contact search from the organization page by asking the host to switch to
 * SelectContactSearchFragment, passing the current company id and search type 2.
 */
package com.valtarix.moa.contact.ui;

import android.os.Bundle;
import android.view.View;

class SearchBarClickListener implements View.OnClickListener {
    final SelectOrganizationFragment fragment;

    SearchBarClickListener(SelectOrganizationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Without a host nothing happens.
        if (fragment.selectListener != null) {
            Bundle data = new Bundle();
            data.putString("param_intent_company_id", fragment.company.mCompanyId);
            data.putInt("param_intent_search_type", 2);
            fragment.selectListener.onSwitchFragment("SelectContactSearchFragment", data);
        }
    }
}
