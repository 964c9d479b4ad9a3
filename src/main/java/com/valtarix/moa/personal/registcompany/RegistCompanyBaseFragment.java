/*
 * Gives each registration step helpers that forward to the hosting RegistCompanyActivity for
 * navigation, header title, right button, progress and error display. Each helper first checks
 * that the host is that activity type; otherwise it does nothing or returns null. onResume records
 * the fragment as the activity's current step, which keeps currentFragment correct after a
 * back-stack pop, since popping does not go through goToStep.
 */
package com.valtarix.moa.personal.registcompany;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.valtarix.android.foundation.framework.OBBaseFragment;

public class RegistCompanyBaseFragment extends OBBaseFragment {
    protected String fragmentName;

    public void goToStep3(String stepName, Bundle bundle, boolean isRootFragment) {
        FragmentActivity activity = getActivity();
        if ((activity != null) && ((activity instanceof RegistCompanyActivity)))
            ((RegistCompanyActivity) activity).goToStep(stepName, bundle, isRootFragment);
    }

    @Override
    public void onResume() {
        // Unlike the helpers, this cast is unchecked, so subclasses assume they are hosted by
        // RegistCompanyActivity.
        super.onResume();
        ((RegistCompanyActivity)getActivity()).currentFragment = this;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setFragmentName(String name) {
        fragmentName = name;
    }

    public void goBack() {
        FragmentActivity activity = getActivity();
        if ((activity != null) && ((activity instanceof RegistCompanyActivity)))
            ((RegistCompanyActivity)activity).goBackStackMain();
    }

    public void updateHeaderTitle(String title) {
        FragmentActivity activity = getActivity();
        if ((activity != null) && ((activity instanceof RegistCompanyActivity)))
            ((RegistCompanyActivity)activity).updateHeaderSection(title);
    }

    /**
     * Returns null when the fragment is detached or hosted by another activity type.
     */
    public Button getRightButton() {
        FragmentActivity activity = getActivity();
        Button button = null;
        if (activity != null)
        {
            boolean isRegisterActiv = activity instanceof RegistCompanyActivity;
            button = null;
            if (isRegisterActiv)
                button = ((RegistCompanyActivity)activity).getBtn_right_text();
        }
        return button;
    }

    public void showProgress(int messageId) {
        FragmentActivity activity = getActivity();
        if ((activity != null) && ((activity instanceof RegistCompanyActivity)))
            ((RegistCompanyActivity)activity).showProgressDialog(messageId);
    }

    public void dismissProgress() {
        FragmentActivity activity = getActivity();
        if ((activity != null) && ((activity instanceof RegistCompanyActivity)))
            ((RegistCompanyActivity)activity).dismissProgressDialog();
    }

    public void showRequestFail3(int requestType, int resultCode, int errorCode, String errorMessage) {
        FragmentActivity activity = getActivity();
        if ((activity != null) && ((activity instanceof RegistCompanyActivity)))
            ((RegistCompanyActivity)activity).showRequestFail(requestType, resultCode, errorCode, errorMessage);
    }

    /**
     * The default false leaves every back action to the activity. A step overrides this and
     * returns true to consume back itself.
     */
    protected boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }
}
