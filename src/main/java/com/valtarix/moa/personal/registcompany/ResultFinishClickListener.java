/*
 * Closes the hosting activity when the finish button on the result page is tapped.
 */
package com.valtarix.moa.personal.registcompany;

import android.view.View;

class ResultFinishClickListener implements View.OnClickListener{
    final RegistCompanyResultFragment fragment;
    ResultFinishClickListener(RegistCompanyResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v){
        fragment.getActivity().finish();
    }
}
