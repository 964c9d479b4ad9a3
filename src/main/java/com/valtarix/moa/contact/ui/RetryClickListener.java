/*
 * When the footer is tapped after a failure, requests the current page again, but only if rows
 * remain and no request is running.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

class RetryClickListener implements View.OnClickListener{
    final PersonsLoadCallback mCallback;

    RetryClickListener(PersonsLoadCallback callback){
        this.mCallback = callback;
    }
    @Override
    public void onClick(View v) {
        if(mCallback.mFragment.mTotal > mCallback.mFragment.mPersons.size() && !mCallback.mFragment.mLoading){
            mCallback.mFragment.loadPersons(mCallback.mFragment.mPage,20);
        }
    }
}
