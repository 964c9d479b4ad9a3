/*
 * Opens PersionDetailActivitiy from the fragment's activity. PersonalFragment binds it to the
 * indicator arrow, while PersonDetailClickListener serves the user detail row.
 */
package com.valtarix.moa.personal;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.personal.persiondetail.PersionDetailActivitiy;

class PersonDetailAltClickListener implements View.OnClickListener {
    final PersonalFragment fragment;
    PersonDetailAltClickListener(PersonalFragment personalFragment) {
        this.fragment = personalFragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), PersionDetailActivitiy.class);
        fragment.getActivity().startActivity(intent);
    }
}
