/*
 * Opens PersionDetailActivitiy from the fragment's activity when the user detail row is clicked.
 * The fragment must be attached, because getActivity is dereferenced.
 */
package com.valtarix.moa.personal;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.personal.persiondetail.PersionDetailActivitiy;

class PersonDetailClickListener implements View.OnClickListener {
    final PersonalFragment fragment;
    PersonDetailClickListener(PersonalFragment personalFragment) {
        this.fragment = personalFragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), PersionDetailActivitiy.class);
        fragment.getActivity().startActivity(intent);
    }
}
