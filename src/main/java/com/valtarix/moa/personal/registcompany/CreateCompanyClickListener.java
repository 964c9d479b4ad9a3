/*
 * Checks the registration form and sends the create-company request. It checks the name, the short
 * name, the industry and the area in that order, stops at the first failure and shows a prompt for
 * it. When every check passes, it shows progress, cancels any request still pending and sends a
 * new one with a CreateCompanyCallback. It keeps the returned request id on the fragment.
 */
package com.valtarix.moa.personal.registcompany;

import android.text.TextUtils;
import android.view.View;

import com.valtarix.moa.account.request.AccountRequestManager;
import com.valtarix.moa.widget.CustomPromptDialog;

class CreateCompanyClickListener implements View.OnClickListener{
    final RegistCompanyMainFragment fragment;

    CreateCompanyClickListener(RegistCompanyMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(fragment.nameEdit.getText())) {
            CustomPromptDialog.createDialog(fragment.getActivity())
                    .setContentText("团队名称不能为空")
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }
        // A short name is required only when the full name is longer than 8 characters. For
        // example, a 9-character name with an empty short name is rejected, while an 8-character
        // name with an empty short name passes.
        if ((fragment.nameEdit.getText().length() > 8) && TextUtils.isEmpty(fragment.abbrEdit.getText().toString())) {
            CustomPromptDialog.createDialog(fragment.getActivity())
                    .setContentText("团队简称不能为空")
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }
        if (TextUtils.isEmpty(fragment.industryText.getText())) {
            CustomPromptDialog.createDialog(fragment.getActivity())
                    .setContentText("行业类型不能为空")
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }
        if (TextUtils.isEmpty(fragment.areaText.getText())) {
            CustomPromptDialog.createDialog(fragment.getActivity())
                    .setContentText("所在地区不能为空")
                    .setPositiveButton("确定", null)
                    .show();
            return;
        }

        fragment.showProgress(0);
        // Only one registration request is kept in flight. An earlier request that has not
        // finished is cancelled before a new one is issued.
        if (fragment.pendingRequestId != null) {
            AccountRequestManager.getInstance().cancel(fragment.pendingRequestId);
            fragment.pendingRequestId = null;
        }
        String companyName = fragment.nameEdit.getText().toString();
        String shortName = fragment.abbrEdit.getText().toString();
        // When no short name is given, the full company name is sent in its place.
        if (TextUtils.isEmpty(shortName)) {
            shortName = companyName;
        }
        // This reads fragment.industry.mCode and fragment.area.mCode, so those fields must be set
        // whenever their text views are non-empty. The text checks above are the only guard here.
        // The returned id is stored so that a later click can cancel this request.
        fragment.pendingRequestId = AccountRequestManager.getInstance().registCompany(
                companyName,
                shortName,
                fragment.industry.mCode,
                fragment.area.mCode,
                new CreateCompanyCallback(this)
        );
    }
}
