/*
 * Handles a tap on a whole row of the collected-persons list. When bit 2 of the display type is
 * set, it passes the person to the host's onClickSingleDisplay. Otherwise, unless the host already
 * holds that person, it toggles the row's checkbox, and CheckChangeListener then adds or removes
 * the person.
 */
package com.valtarix.moa.contact.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ItemClickListener implements View.OnClickListener{
    final CollectedPersonsFragment.CollectedPersonsAdapter mAdapter;
    final int mPosition;
    final RecyclerView.ViewHolder mHolder;
    ItemClickListener(CollectedPersonsFragment.CollectedPersonsAdapter adapter, int position, RecyclerView.ViewHolder holder){
        mAdapter = adapter;
        mPosition = position;
        mHolder = holder;
    }

    @Override
    public void onClick(View v) {
        if((mAdapter.fragment.mDisplayType & 2) == 2){
            if(mAdapter.fragment.mCallback != null) {
                mAdapter.fragment.mCallback.onClickSingleDisplay(mAdapter.fragment.mPersons.get(mPosition));
            }
        } else {
            if(!mAdapter.fragment.mCallback.isAlreadyIn(mAdapter.fragment.mPersons.get(mPosition).mUid)) {
                ((CollectedPersonsFragment.CollectedPersonsAdapter.PersonViewHolder) mHolder).mCheckBox.setChecked(!((CollectedPersonsFragment.CollectedPersonsAdapter.PersonViewHolder) mHolder).mCheckBox.isChecked());
            }
        }
    }
}
