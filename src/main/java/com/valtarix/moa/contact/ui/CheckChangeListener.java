/*
 * Relays a row checkbox's changes to the selection host for the person at a fixed adapter
 * position: checking calls putPerson and unchecks the box again if the host refuses, unchecking
 * calls removePerson.
 */
package com.valtarix.moa.contact.ui;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener{
    final CollectedPersonsFragment.CollectedPersonsAdapter mAdapter;
    final int mPosition;
    CheckChangeListener(CollectedPersonsFragment.CollectedPersonsAdapter adapter, int position){
        this.mAdapter = adapter;
        this.mPosition = position;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(mAdapter.fragment.mCallback != null) {
            if (isChecked) {
                if(!mAdapter.fragment.mCallback.putPerson(mAdapter.fragment.mPersons.get(mPosition))){
                    // This setChecked fires the listener again with isChecked false, so
                    // removePerson is also called for the refused person.
                    buttonView.setChecked(false);
                }
            } else {
                mAdapter.fragment.mCallback.removePerson(mAdapter.fragment.mPersons.get(mPosition));
            }
        }
    }
}
