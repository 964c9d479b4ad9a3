/*
 * Keeps the user's chosen order of company ids, stores it as a JSON array string in a per-user
 * SharedPreferences file, and applies it to the cached contact companies. saveCompanyOrder writes
 * the list and posts an EventBus event. getCompanyOrder returns the in-memory list or reloads it
 * from preferences. getOrderedCompanies reorders the cached company list in place, and clear drops
 * both the cached order and the singleton.
 */
package com.valtarix.moa.contact.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.data.Company;
import com.valtarix.moa.contact.data.ContactPlaceholders;
import com.valtarix.moa.contact.ui.ContactInfoCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class CompanyOrderManager {
    private static CompanyOrderManager instance;
    /**
     * Cached order; an empty list counts as not loaded, so getCompanyOrder rereads preferences on
     * every call while it is empty.
     */
    private ArrayList<String> companyOrder;

    private CompanyOrderManager() {
    }

    public static CompanyOrderManager getInstance() {
        if (instance == null) {
            instance = new CompanyOrderManager();
        }
        return instance;
    }

    public void saveCompanyOrder(Context context, ArrayList<String> order) {

        // Keeps the caller's own list object, so later changes the caller makes to it show up here
        // too.
        companyOrder = order;
        // The preferences file is named by the current user id, so each account keeps its own
        // order; mode 0 is private mode.
        SharedPreferences sharedPreferences = context.getSharedPreferences(AccountInfoManager.INSTANCE.getUserID(), 0);
        if (order != null && order.size() > 0) {

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < order.size(); i++) {
                jsonArray.put(order.get(i));
            }
            String jsonString = jsonArray.toString();
            sharedPreferences.edit().putString("pref_key_company_order", jsonString).apply();
        } else {
            // getCompanyOrder reads an empty string as no saved order.
            sharedPreferences.edit().putString("pref_key_company_order", "").apply();
        }
        // ContactFragment rebuilds its list, in the new order, on this event.
        EventBus.getDefault().post(new ContactPlaceholders.PersonPlaceholder());
    }


    public ArrayList<String> getCompanyOrder(Context context) {
        if (companyOrder != null && companyOrder.size() > 0) {
            return companyOrder;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(AccountInfoManager.INSTANCE.getUserID(), 0);
        String jsonString = sharedPreferences.getString("pref_key_company_order", "");
        // A missing, empty or malformed stored value leaves an empty list rather than null.
        companyOrder = new ArrayList<>();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        companyOrder.add(jsonArray.getString(i));
                    }
                }
            } catch (JSONException e) {
            }
        }
        return companyOrder;
    }

    public List<Company> getOrderedCompanies(Context context) {
        // Loads companyOrder first, because the loop below reads the field directly.
        getCompanyOrder(context);
        if (ContactInfoCache.getInstance().getContactInfo() == null) {
            return null;
        }
        List<Company> companies = ContactInfoCache.getInstance().getContactInfo().mCompanies;
        if (companies == null || companies.size() == 0) {
            return companies;
        }
        if (companyOrder == null || companyOrder.size() == 0) {
            return companies;
        }
        // Move companies to the front in the saved order; unlisted ones keep the rest
        for (int i = 0, j = 0; i < companyOrder.size(); i++) {
            for (int k = j; k < companies.size(); k++) {
                if (companyOrder.get(i).equals(companies.get(k).mCompanyId)) {
                    Collections.swap(companies, k, j);
                    j++;
                }
            }
        }
        return companies;
    }

    public void clear() {
        companyOrder = null;
        // With instance nulled, the next getInstance call builds a fresh manager with no cached
        // order.
        instance = null;
    }
}
