/*
 * Opens the contact search screen from the group member list and hands it the fragment's current
 * person list and search type 3. Nothing happens while no host callback is set.
 */
package com.valtarix.moa.contact.ui;

import android.os.Bundle;
import android.view.View;

class GroupSearchClickListener implements View.OnClickListener {
    final SelectGroupFragment fragment;

    GroupSearchClickListener(SelectGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.callback != null) {
            Bundle data = new Bundle();
            data.putSerializable("param_intent_person_list", fragment.persons);
            data.putSerializable("param_intent_search_type", 3);
            fragment.callback.onSwitchFragment("SelectContactSearchFragment", data, false);
        }
    }
}
