/*
 * Keeps the signed-in user's contact organization data as a process-wide singleton, loaded at
 * construction from a per-user serialized file. The data lives in two slots: published data that
 * getContactInfo returns, and pending data that has been built and written to disk but appears
 * only after the next refreshContactInfo. fetchNewRemoteContact compares remote company versions
 * with the pending data, or with the published data when nothing is pending, and requests only the
 * changed companies. The fetch callback then calls updateContactInfo, which merges the result and
 * saves it as a new pending copy. Listeners learn of changes through a DepartmentPlaceholder event
 * on the default EventBus, and clear drops the data and the singleton so the next getInstance
 * reloads from the file.
 */
package com.valtarix.moa.contact.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valtarix.android.foundation.utility.OBFileSysUtil;
import com.valtarix.android.foundation.utility.OBPathUtil;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.collection.CollectedRequestManager;
import com.valtarix.moa.contact.data.Company;
import com.valtarix.moa.contact.data.ContactInfoData;
import com.valtarix.moa.contact.data.ContactPlaceholders;
import com.valtarix.moa.remotecontrol.RemoteControlManager;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlData;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ContactInfoCache
{
    /**
     * Created lazily by getInstance and reset to null by clear.
     */
    private static ContactInfoCache instance;
    /**
     * Published data returned by getContactInfo; null when the file could not be read.
     */
    private ContactInfoData contactInfo;
    /**
     * Set by saveContactInfo and moved into the published slot by refreshContactInfo.
     */
    private ContactInfoData contactInfoTemp;
    /**
     * Id of the organization request in flight, cancelled through the request manager before
     * another one starts.
     */
    private Integer pendingRequestId;

    /**
     * Writes one object to the user's contact file on a background thread.
     */
    private class SaveContactDataTask extends AsyncTask
    {
        private Object content;

        public SaveContactDataTask(Object content)
        {
            this.content = content;
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // The path is per user, so each account keeps its own file; the user id is read when
            // the task runs, not when it is created.
            String newFilePath = AccountInfoManager.INSTANCE.getUserID() + File.separator + "contactInfoData.d";
            String filePath = OBPathUtil.getFullPath(newFilePath, OBPathUtil.PATH_TO_ROOT);

            try
            {
                QLog.d("MOA_ContactModule", "SaveContactDataTask begin!");
                OBFileSysUtil.writeObjectToFile(content, filePath);
                QLog.d("MOA_ContactModule", "SaveContactDataTask end!");
            }
            catch (Exception e)
            {
                //保存异常，放弃保存。
                QLog.e("MOA_ContactModule", "SaveContactDataTask exception! " + e.toString());
                // Deleting on failure leaves no partly written file at this path for the
                // constructor to read.
                OBFileSysUtil.deleteFile(filePath);
            }
            // Releases the data reference once the write has finished.
            content = null;
            return null;
        }
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized ContactInfoCache getInstance()
    {
        if (instance == null)
        {
            instance = new ContactInfoCache();
        }
        return instance;
    }

    private ContactInfoCache()
    {
        if (contactInfo == null)
        {
            String newPath = AccountInfoManager.INSTANCE.getUserID() + File.separator + "contactInfoData.d";
            String filePath = OBPathUtil.getFullPath(newPath, OBPathUtil.PATH_TO_ROOT);
            try
            {
                // Any read error leaves contactInfo null; the event is posted after every read
                // that did not throw, even when it returned null.
                contactInfo = (ContactInfoData) OBFileSysUtil.readObjectFromFile(filePath);
                QLog.d("MOA_ContactModule", "ContactInfo init load from file -- " + (contactInfo == null));
                EventBus.getDefault().post(new ContactPlaceholders.DepartmentPlaceholder());
            }
            catch (Exception e)
            {
                contactInfo = null;
            }
        }
    }

    /**
     * Publishes the pending data, if any, and then checks the server for newer company versions; a
     * result from that check lands in the pending slot and is published on the following call.
     */
    public void refreshContactInfo()
    {
        if (contactInfoTemp != null)
        {
            contactInfo = contactInfoTemp;
            contactInfoTemp = null;
            EventBus.getDefault().post(new ContactPlaceholders.DepartmentPlaceholder());
        }
        fetchNewRemoteContact();
    }

    public void fetchNewRemoteContact()
    {
        QLog.d("MOA_ContactModule","fetchNewRemoteContact");
        // Without remote company versions, the else branch saves an empty data set instead of
        // fetching.
        if (null != RemoteControlManager.getInstance().getRemoteCtrlData() &&
                null != RemoteControlManager.getInstance().getRemoteCtrlData().mCompanyVersions &&
                0 != RemoteControlManager.getInstance().getRemoteCtrlData().mCompanyVersions.size())
        {
            List<RemoteCtrlData.CompanyVersion> companyVersions =
                    RemoteControlManager.getInstance().getRemoteCtrlData().mCompanyVersions;

            // Pending data is compared first because it is the latest data built.
            ContactInfoData contactInfoData = contactInfoTemp != null ? contactInfoTemp
                    : contactInfo;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < companyVersions.size(); i++)
            {
                RemoteCtrlData.CompanyVersion companyVersion = companyVersions.get(i);
                if (null != companyVersion && !TextUtils.isEmpty(companyVersion.mCompanyId))
                {
                    if (contactInfoData != null)
                    {
                        // A company counts as changed unless some local company has the same id
                        // and an equal version string; e.g. remote A v2 against local A v1 appends
                        // "A,".
                        boolean changeFlag = true;
                        for (int j = 0; j < contactInfoData.mCompanies.size(); j++)
                        {
                            Company company = contactInfoData.mCompanies.get(j);

                            if (null != company)
                            {
                                if (companyVersion.mCompanyId.equals(company.mCompanyId))
                                {
                                    if (companyVersion.mCompanyVersion.equals(company.mVersion))
                                    {
                                        changeFlag = false;
                                    }
                                }
                            }
                        }
                        if (changeFlag)
                        {
                            builder.append(companyVersion.mCompanyId + ",");
                        }
                    }
                    else
                    {
                        // With no local data at all, every remote company is requested.
                        builder.append(companyVersion.mCompanyId + ",");
                    }

                }
            }
            if (!TextUtils.isEmpty(builder))
            {
                // Strips the trailing comma, e.g. "A,B," becomes "A,B".
                builder.deleteCharAt(builder.length() - 1);
            }
            if (!TextUtils.isEmpty(builder))
            {
                if (pendingRequestId != null)
                {
                    CollectedRequestManager.getInstance().cancel(pendingRequestId);
                    pendingRequestId = null;
                }
                // The request id is kept so that the next call can cancel it.
                pendingRequestId = CollectedRequestManager.getInstance().getOrganization(builder.toString(),
                        new ContactFetchCallback(this));
            }
            else if (null != companyVersions)
            {
                // No version changed but the counts differ, e.g. three remote companies and four
                // local ones; rebuilding from the local data drops companies absent from the
                // remote list and saves the result as pending.
                if (null != contactInfoData && companyVersions.size() != contactInfoData.mCompanies.size())
                {
                    updateContactInfo(contactInfoData);
                }
            }
        }
        else
        {
            // Saves empty data that keeps only the user id of the published data.
            ContactInfoData contactInfo = new ContactInfoData();
            if (this.contactInfo != null)
            {
                contactInfo.mUserId = this.contactInfo.mUserId;
            }
            saveContactInfo(contactInfo);
        }
    }


    /**
     * Builds new data in server company order, taking each company from the fetched data, else
     * from local data, and dropping it if neither has it. The result is saved as pending, unless
     * clear() has dropped this instance.
     */
    final void updateContactInfo(ContactInfoData fetchDept)
    {
        if (null != fetchDept)
        {
            // Companies missing from the fetched data are taken from the pending copy, else from
            // the published one.
            ContactInfoData contactInfoData = contactInfoTemp != null ? contactInfoTemp
                    : contactInfo;
            ContactInfoData newContactInfo = new ContactInfoData();
            newContactInfo.mUserId = fetchDept.mUserId;
            if (null != RemoteControlManager.getInstance().getRemoteCtrlData() &&
                    null != RemoteControlManager.getInstance().getRemoteCtrlData().mCompanyVersions &&
                    0 < RemoteControlManager.getInstance().getRemoteCtrlData().mCompanyVersions.size())
            {
                List<RemoteCtrlData.CompanyVersion> companyVersions =
                        RemoteControlManager.getInstance().getRemoteCtrlData().mCompanyVersions;
                for (int i = 0; i < companyVersions.size(); i++)
                {
                    RemoteCtrlData.CompanyVersion companyVersion = companyVersions.get(i);
                    Company company = null;
                    // There is no break, so if several fetched companies share an id the last one
                    // wins; the local lookup below behaves the same way.
                    for (int j = 0; j < fetchDept.mCompanies.size(); j++)
                    {
                        Company f = fetchDept.mCompanies.get(j);
                        if (null != f && companyVersion.mCompanyId != null && f.mCompanyId != null)
                        {
                            if (companyVersion.mCompanyId.equals(f.mCompanyId))
                            {
                                company = f;
                            }
                        }
                    }
                    if (null == company && contactInfoData != null)
                    {
                        for (int j = 0; j < contactInfoData.mCompanies.size(); j++)
                        {
                            Company d = contactInfoData.mCompanies.get(j);
                            if (null != d && companyVersion.mCompanyId != null && d.mCompanyId != null)
                            {
                                if (companyVersion.mCompanyId.equals(d.mCompanyId))
                                {
                                    company = d;
                                }
                            }
                        }
                    }
                    if (null != company)
                    {
                        newContactInfo.mCompanies.add(company);
                    }
                }
                // Skips saving when clear() has replaced or removed the singleton while the
                // request was running.
                if (instance == this)
                {
                    saveContactInfo(newContactInfo);
                }
            }
            else
            {
                // Without remote versions the result is an empty data set that keeps the local
                // user id, and it is saved regardless of the instance check above.
                ContactInfoData contactInfo = new ContactInfoData();
                if (null != contactInfoData)
                {
                    contactInfo.mUserId = contactInfoData.mUserId;
                }
                saveContactInfo(contactInfo);
            }
        }
    }

    /**
     * Neither publishes nor posts an event; the data shows through getContactInfo only after
     * refreshContactInfo.
     */
    public void saveContactInfo(ContactInfoData contactInfo)
    {
        contactInfoTemp = contactInfo;
        new SaveContactDataTask(contactInfoTemp).execute();
    }

    /**
     * Returns the published data only, never the pending copy; may be null.
     */
    public ContactInfoData getContactInfo()
    {
        return contactInfo;
    }

    /**
     * Appends to both published and pending data, notifies listeners, then saves the pending data,
     * or the published data when nothing is pending.
     */
    public void addCompanies(List<Company> companies)
    {
        if (contactInfo != null)
        {
            contactInfo.mCompanies.addAll(companies);
        }
        if (contactInfoTemp != null)
        {
            if (contactInfoTemp.mCompanies.addAll(companies))
            {

            }
        }
        EventBus.getDefault().post(new ContactPlaceholders.DepartmentPlaceholder());

        // The pending copy is written when present; both cases write to the same per-user file.
        ContactInfoData data = contactInfoTemp != null ? contactInfoTemp : contactInfo;
        if (data != null)
        {
            new SaveContactDataTask(data).execute();
        }
    }

    /**
     * After this call getInstance creates a fresh cache that reloads from the file of the current
     * user; a save task already running is not stopped.
     */
    public void clear()
    {
        contactInfo = null;
        contactInfoTemp = null;
        instance = null;
    }

}
