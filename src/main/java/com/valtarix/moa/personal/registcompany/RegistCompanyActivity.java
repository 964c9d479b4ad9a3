/*
 * Hosts the company registration flow as a series of fragments in one frame layout. goToStep swaps
 * the visible step by name. currentFragment points at the step on screen and is set by both
 * goToStep and each step's onResume. The selection and text fields are shared form state: the main
 * form reads them on resume and stores its text on stop, so its rebuilt view keeps the input. Back
 * actions are resolved here by step type: pop the stack, return to the province list, confirm
 * discarding input, or close.
 */
package com.valtarix.moa.personal.registcompany;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valtarix.android.foundation.framework.OBActivityHelper;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlData;
import com.valtarix.moa.widget.CustomPromptDialog;

public class RegistCompanyActivity extends BaseActivity {
    /**
     * This is the step on screen, or null before the first step exists. Every back action consults
     * it first, so a step can claim the action through handleBackPressed.
     */
    protected RegistCompanyBaseFragment currentFragment;
    /**
     * These values outlive the main form's view. RegistCompanyMainFragment copies the selections
     * and strings into its fields on each resume and writes the two strings back on stop.
     */
    protected RemoteCtrlData.IndustryItem selectedIndustry;
    protected RemoteCtrlData.AreaItem selectedArea;
    protected String companyName;
    protected String abbreviation;
    protected RemoteCtrlData.ProvinceItem selectedProvince;
    private String stepKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_company_main_activity);

        Intent intent = getIntent();
        readStepExtra(intent);
        // The first step is not marked root, so it gets the slide animations and a back-stack
        // entry of its own.
        goToStep("RegistCompanyMainFragment", null, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Because super is not called, the fragment manager's state is not written either.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is not saved.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void readStepExtra(Intent intent) {
        stepKey = intent.getStringExtra("bundle_key_gotostep");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always runs the header-left logic and is reported as handled. Other keys
        // get the default handling and its result.
        boolean isBackupButton = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onHeaderLeftClick();
            isBackupButton = true;
        } else {
            isBackupButton = super.onKeyDown(keyCode, event);
        }

        return isBackupButton;
    }

    @Override
    protected void onHeaderLeftClick() {
        if (currentFragment == null || !currentFragment.handleBackPressed()) {
            // A hidden province list means the area list is showing. Back then goes up one level
            // inside the same fragment and hides the right header button again.
            if (currentFragment instanceof SelectAreaFragment && ((SelectAreaFragment) currentFragment).provinceList.getVisibility() == View.GONE) {
                ((SelectAreaFragment) currentFragment).areaList.setVisibility(View.GONE);
                ((SelectAreaFragment) currentFragment).provinceList.setVisibility(View.VISIBLE);
                getBtn_right_text().setVisibility(View.GONE);
            } else {
                if (currentFragment instanceof RegistCompanyMainFragment) {
                    // Text in any of the name, abbreviation, industry or area fields brings up a
                    // confirm dialog first.
                    boolean hasUnsavedInput = ((RegistCompanyMainFragment) currentFragment).hasUnsavedInput();
                    if (hasUnsavedInput) {
                        CustomPromptDialog.createDialog(this).setContentText("放弃创建团队？相关内容将不被保存").setPositiveButton("确定", new ConfirmDialogListener(this)).setNegativeButton("取消", new CancelDialogListener(this)).show();
                    } else {
                        hideKeyboard();
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                OBActivityHelper.closeActivity(RegistCompanyActivity.this);
                            }
                        }, 100);
                    }
                } else if (currentFragment instanceof RegistCompanyResultFragment) {
                    // From the result step the activity closes directly, without popping back
                    // through earlier steps.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            OBActivityHelper.closeActivity(RegistCompanyActivity.this);
                        }
                    }, 100);
                } else {
                    // Any other step that did not handle back itself pops one back-stack entry to
                    // return to the previous step.
                    goBackStackMain();
                }
            }
        }
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    final void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View immFocus = getCurrentFocus();
        if (immFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(immFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Recognises four step names; a null or unknown name changes nothing, not even
     * currentFragment. Each branch creates a new fragment with the bundle, which may be null, and
     * replaces the frame content under the step's tag. A non-root step also gets slide animations
     * and a back-stack entry, so popping it restores the previous step.
     */
    public void goToStep(String fragmentName, Bundle bundle, boolean isRootFragment) {
        Fragment fragment = null;
        if (fragmentName != null) {

            if (fragmentName.equals("RegistCompanyMainFragment")) {
                QLog.d("MOA_AccountModule", "goto RegistCompanyMainFragment");

                fragment = new RegistCompanyMainFragment();
                fragment.setArguments(bundle);

                FragmentManager fmr = getSupportFragmentManager();
                FragmentTransaction transaction = fmr.beginTransaction();
                if (!isRootFragment) {
                    transaction.setCustomAnimations(R.anim.foundation_move_in_from_right, R.anim.foundation_move_out_of_left, R.anim.foundation_move_in_from_left, R.anim.foundation_move_out_of_right);
                    transaction.addToBackStack(fragmentName);
                }
                transaction.replace(R.id.regist_company_main_framelayout, fragment, fragmentName);
                // commitAllowingStateLoss lets the swap happen even after the state-saving point,
                // where commit would throw.
                transaction.commitAllowingStateLoss();
            } else if (fragmentName.equals("RegistCompanyResultFragment")) {
                QLog.d("MOA_AccountModule", "goto RegistCompanyResultFragment");

                fragment = new RegistCompanyResultFragment();
                fragment.setArguments(bundle);

                FragmentManager fmr = getSupportFragmentManager();
                FragmentTransaction transaction = fmr.beginTransaction();
                if (!isRootFragment) {
                    transaction.setCustomAnimations(R.anim.foundation_move_in_from_right, R.anim.foundation_move_out_of_left, R.anim.foundation_move_in_from_left, R.anim.foundation_move_out_of_right);
                    transaction.addToBackStack(fragmentName);
                }
                transaction.replace(R.id.regist_company_main_framelayout, fragment, fragmentName);
                transaction.commitAllowingStateLoss();
            } else if (fragmentName.equals("SelectIndustryFragment")) {
                QLog.d("MOA_AccountModule", "goto SelectIndustryFragment");

                fragment = new SelectIndustryFragment();
                fragment.setArguments(bundle);

                FragmentManager fmr = getSupportFragmentManager();
                FragmentTransaction transaction = fmr.beginTransaction();
                if (!isRootFragment) {
                    transaction.setCustomAnimations(R.anim.foundation_move_in_from_right, R.anim.foundation_move_out_of_left, R.anim.foundation_move_in_from_left, R.anim.foundation_move_out_of_right);
                    transaction.addToBackStack(fragmentName);
                }
                transaction.replace(R.id.regist_company_main_framelayout, fragment, fragmentName);
                transaction.commitAllowingStateLoss();
            } else if (fragmentName.equals("SelectAreaFragment")) {
                QLog.d("MOA_AccountModule", "goto SelectAreaFragment");

                fragment = new SelectAreaFragment();
                fragment.setArguments(bundle);

                FragmentManager fmr = getSupportFragmentManager();
                FragmentTransaction transaction = fmr.beginTransaction();
                if (!isRootFragment) {
                    transaction.setCustomAnimations(R.anim.foundation_move_in_from_right, R.anim.foundation_move_out_of_left, R.anim.foundation_move_in_from_left, R.anim.foundation_move_out_of_right);
                    transaction.addToBackStack(fragmentName);
                }
                transaction.replace(R.id.regist_company_main_framelayout, fragment, fragmentName);
                transaction.commitAllowingStateLoss();
            }
        }

        // currentFragment changes at once, before the new fragment resumes, so a back action in
        // between already sees the new step.
        if (fragment != null) {
            if (fragment instanceof RegistCompanyBaseFragment) {
                currentFragment = (RegistCompanyBaseFragment) fragment;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (currentFragment == null || !currentFragment.handleBackPressed()) {
            if (!goBackStackMain()) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Returns whether there was an entry to pop. popBackStack runs asynchronously, so the previous
     * step appears after this returns.
     */
    public boolean goBackStackMain() {
        FragmentManager fm = getSupportFragmentManager();
        boolean result = false;
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            result = true;
        }
        return result;
    }

    /**
     * A null or empty title clears the header to an empty string.
     */
    public void updateHeaderSection(String title) {
        if (!TextUtils.isEmpty(title)) {
            setHeaderTitle(title);
        } else {
            setHeaderTitle("");
        }
    }

    @Override
    protected void onProgressDialogCancel() {
        // Example: with only the main form on the stack (1 entry), cancelling closes the activity.
        // With the main form plus a selection step (2 entries), it pops back to the form.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1 || !goBackStackMain()) {
            OBActivityHelper.closeActivity(this);
        }
    }

}
