package com.valtarix.moa.workflow.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.valtarix.android.foundation.utility.OBFileSysUtil;
import com.valtarix.android.foundation.utility.OBPathUtil;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.contact.data.ContactInfoData;
import com.valtarix.moa.contact.ui.ContactInfoCache;
import com.valtarix.moa.workflow.data.FileHolders;
import com.valtarix.moa.workflow.data.MessageBoxData;
import com.valtarix.moa.workflow.request.WorkflowRequestManager;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-company message lists keyed by company id, loaded from and saved to a per-user cache
 * file. Saves run on a dedicated HandlerThread.
 */
public class MessageBoxManager {

    MessageBoxData messageBox;

    private static MessageBoxManager instance = null;

    /**
     * At most one request per company is tracked here; starting a new one cancels the previous.
     */
    private HashMap<String, Integer> olderRequestIds;

    private HashMap<String, Integer> newerRequestIds;

    /**
     * -1 means no latest-messages request has been issued yet.
     */
    private Integer refreshRequestId;

    private HandlerThread workerThread;

    private Handler workerHandler;

    public static synchronized MessageBoxManager getInstance() {
        if (instance == null) {
            instance = new MessageBoxManager();
        }
        return instance;
    }

    /**
     * A failed read leaves messageBox null; the callbacks create it on their first success.
     */
    private MessageBoxManager() {
        if (messageBox == null) {
            String fileFullPath = OBPathUtil.getFullPath(AccountInfoManager.INSTANCE.getUserID() + File.separator + "messageBoxData_v2.d", OBPathUtil.PATH_TO_ROOT);
            try {
                messageBox = (MessageBoxData) OBFileSysUtil.readObjectFromFile(fileFullPath);
                EventBus.getDefault().post(new FileHolders.FileOption());
            } catch (Exception e) {
                messageBox = null;
            }
        }

        olderRequestIds = new HashMap<>();
        newerRequestIds = new HashMap<>();
        refreshRequestId = -1;

        workerThread = new HandlerThread("MessageBoxManager");
        workerThread.start();
        workerHandler = new MessageBoxManagerHandler(this, workerThread.getLooper());
    }

    public void reload() {
        loadLatestForCompanies();
    }

    public void onRefresh() {
        loadLatestForCompanies();
    }

    public void loadOlderMessages(String companyId) {
        String beginId = "";
        // endId is the id at index 0 of the cached list, or empty when the company has nothing
        // cached.
        if (messageBox != null && messageBox.data != null && messageBox.data.get(companyId) != null && messageBox.data.get(companyId).messages != null && messageBox.data.get(companyId).messages.size() > 0) {
            beginId += messageBox.data.get(companyId).messages.get(0).id;
        }

        // A JSONException here skips both the cancel and the new request, so any earlier request
        // keeps running.
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("limit", 100);
            jsonObject.put("companyId", companyId);
            jsonObject.put("endId", beginId);

            jsonArray.put(jsonObject);

            String params = jsonArray.toString();

            if (olderRequestIds.get(companyId) != null) {
                WorkflowRequestManager.getInstance().cancel(olderRequestIds.get(companyId));
            }

            int requestId = WorkflowRequestManager.getInstance().requestMessageBox(params, new OlderMessagesCallback(this, companyId));
            olderRequestIds.put(companyId, requestId);

        } catch (JSONException e) {
        }
    }

    /**
     * beginId comes from the caller; this load sends beginId where the others send endId.
     */
    public void loadNewerMessages(String companyId, String beginId) {

        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("limit", 100);
            jsonObject.put("companyId", companyId);
            jsonObject.put("beginId", beginId);

            jsonArray.put(jsonObject);

            String params = jsonArray.toString();

            if (newerRequestIds.get(companyId) != null) {
                WorkflowRequestManager.getInstance().cancel(newerRequestIds.get(companyId));
            }

            int requestId = WorkflowRequestManager.getInstance().requestMessageBox(params, new NewerMessagesCallback(this, companyId));
            newerRequestIds.put(companyId, requestId);

        } catch (JSONException e) {
        }
    }

    public void loadLatestForCompanies() {
        ContactInfoData contactInfoData = ContactInfoCache.getInstance().getContactInfo();

        // With no companies nothing is sent, and any earlier refresh is left running.
        if (contactInfoData == null || contactInfoData.mCompanies == null || contactInfoData.mCompanies.size() <= 0) {
            return;
        }

        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < contactInfoData.mCompanies.size(); i++) {
            String companyId = contactInfoData.mCompanies.get(i).mCompanyId;

            String beginId = "";
            if (messageBox != null && messageBox.data != null && messageBox.data.get(companyId) != null && messageBox.data.get(companyId).messages != null && messageBox.data.get(companyId).messages.size() > 0) {
                beginId = messageBox.data.get(companyId).messages.get(0).id;
            }

            // A company whose entry fails to build is left out; the rest are still requested in
            // one batch.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("limit", 100);
                jsonObject.put("companyId", companyId);
                jsonObject.put("endId", beginId);
            } catch (JSONException e) {
                continue;
            }

            jsonArray.put(jsonObject);
        }

        String params = jsonArray.toString();

        if (refreshRequestId >= 0) {
            WorkflowRequestManager.getInstance().cancel(refreshRequestId);
        }

        refreshRequestId = WorkflowRequestManager.getInstance().requestMessageBox(params, new LatestMessagesCallback(this));
    }

    public MessageBoxData getMessageBox() {
        return messageBox;
    }

    /**
     * Removing pending what=1 messages first collapses repeated calls into one queued save, run on
     * the worker thread.
     */
    public void scheduleSave() {
        workerHandler.removeMessages(1);
        workerHandler.sendEmptyMessage(1);
    }

    final void saveToFile() {
        String fileFullPath = OBPathUtil.getFullPath(AccountInfoManager.INSTANCE.getUserID() + File.separator + "messageBoxData_v2.d", OBPathUtil.PATH_TO_ROOT);
        try {
            OBFileSysUtil.writeObjectToFile(messageBox, fileFullPath);
        } catch (Exception e) {
            // Deleting on failure means the next load finds no file instead of a partly written
            // one, and starts empty.
            OBFileSysUtil.deleteFile(fileFullPath);
        }
    }

    /**
     * Dropping instance makes the next getInstance build a new manager and reload the cache for
     * the current user ID.
     */
    public void clear() {
        messageBox = null;
        instance = null;
    }

    /**
     * The unread count lives in SharedPreferences named by user ID under pref_key_msg_num and
     * defaults to 0. commit writes synchronously.
     */
    public int getUnreadCount() {
        return AppConfig.appContext.getSharedPreferences(AccountInfoManager.INSTANCE.getUserID(), Context.MODE_PRIVATE).getInt("pref_key_msg_num", 0);
    }

    public void setUnreadCount(int newCount) {
        AppConfig.appContext.getSharedPreferences(AccountInfoManager.INSTANCE.getUserID(), Context.MODE_PRIVATE).edit().putInt("pref_key_msg_num", newCount).commit();
    }

    public void resetUnreadCount() {
        AppConfig.appContext.getSharedPreferences(AccountInfoManager.INSTANCE.getUserID(), Context.MODE_PRIVATE).edit().putInt("pref_key_msg_num", 0).commit();
    }
}
