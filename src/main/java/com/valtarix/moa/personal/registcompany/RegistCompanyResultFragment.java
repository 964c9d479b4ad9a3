/*
 * Final page of the company registration flow. It sets the header title, inflates the result
 * layout and wires the finish button. Both the finish button and the back key close the hosting
 * activity, so the user cannot step back into the form.
 */
package com.valtarix.moa.personal.registcompany;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valtarix.moa.R;

public class RegistCompanyResultFragment extends RegistCompanyBaseFragment {
    private Button finishButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        updateHeaderTitle("创建团队");
        View contentView = inflater.inflate(R.layout.regist_company_result_layout, container, false);
        finishButton = (Button)contentView.findViewById(R.id.btn_registcompany_finish);
        // The listener is attached only when the layout has the finish button.
        if (finishButton != null) {
            finishButton.setOnClickListener(new ResultFinishClickListener(this));
        }
        return contentView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Returning true tells the caller that the back press was handled after the activity was
     * closed.
     */
    @Override
    protected boolean handleBackPressed() {
        getActivity().finish();
        return true;
    }
}
