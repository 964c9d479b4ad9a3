/*
 * Handles the reply to the company registration request. On success it records each new company's
 * id and version in the remote-control data, adds the companies to the contact cache, schedules a
 * refresh on the main fragment and logs a statistics event. It then moves to the result page. On
 * failure it hides the progress indicator and shows the failure details.
 */
package com.valtarix.moa.personal.registcompany;

import com.valtarix.moa.account.request.AccountRequestManager;
import com.valtarix.moa.contact.data.Company;
import com.valtarix.moa.contact.data.ContactInfoData;
import com.valtarix.moa.contact.ui.ContactInfoCache;
import com.valtarix.moa.diagnostics.StatisticsManager;
import com.valtarix.moa.remotecontrol.RemoteControlManager;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlData;

class CreateCompanyCallback implements AccountRequestManager.RegisterCompanyCallback {
    final CreateCompanyClickListener listener;

    CreateCompanyCallback(CreateCompanyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(ContactInfoData companyData) {
        listener.fragment.dismissProgress();
        // When the reply is null or has no company list, the bookkeeping below is skipped, but the
        // flow still moves on to the result page.
        if (companyData != null && companyData.mCompanies != null) {
            for (int i=0; i<companyData.mCompanies.size(); ++i) {
                Company company = companyData.mCompanies.get(i);
                // Null entries in the list are skipped, so no version record is added for them.
                if (company != null) {
                    RemoteCtrlData.CompanyVersion compVersion = new RemoteCtrlData.CompanyVersion();
                    compVersion.mCompanyId = company.mCompanyId;
                    compVersion.mCompanyVersion = company.mVersion;
                    RemoteControlManager.getInstance().getRemoteCtrlData().mCompanyVersions.add(compVersion);
                }
            }
            ContactInfoCache.getInstance().addCompanies(companyData.mCompanies);
            // The refresh message is posted to the main fragment's handler with a 3000 ms delay
            // rather than run at once.
            listener.fragment.handler.sendEmptyMessageDelayed(RegistCompanyMainFragment.refreshWhat, 3000L);

            StatisticsManager.getInstance().logEvent("complete_companyreg");
        }

        // This runs on every success path, including an empty reply, and takes the user to the
        // third step, the result page.
        listener.fragment.goToStep3("RegistCompanyResultFragment", null, false);                                // 进入第三个页面
    }

    @Override
    public void onFailed(int errorType, int errorCode, int httpCode, String message) {
        listener.fragment.dismissProgress();
        listener.fragment.showRequestFail3(errorType, errorCode, httpCode, message);
    }
}
