/*
 * Feeds an organization fetch result into the contact cache: success hands the fetched data to
 * updateContactInfo and ignores the local flag and token, while failure passes only the result
 * code to the account manager's kickLoginByServer.
 */
package com.valtarix.moa.contact.ui;

import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.collection.CollectedRequestManager;
import com.valtarix.moa.contact.data.ContactInfoData;

class ContactFetchCallback implements CollectedRequestManager.OrganizationListener
{
    final ContactInfoCache cache;

    ContactFetchCallback(ContactInfoCache cache)
    {
        this.cache = cache;
    }

    @Override
    public void onSuccess(ContactInfoData departmentInfo, boolean isLocal, long sessionToken)
    {
        cache.updateContactInfo(departmentInfo);
    }

    @Override
    public void onFailed(int type, int source, int rescode, String message)
    {
        AccountInfoManager.INSTANCE.kickLoginByServer(rescode);
    }
}
