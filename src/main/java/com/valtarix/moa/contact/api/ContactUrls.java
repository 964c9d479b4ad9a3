/*
 * Builds the contact module's server endpoint URLs once, when the class is first loaded, on the
 * debug API base or the release server base as chosen by AppConfig.isDebug. Every URL except
 * companyUrl ends in "userId=", so callers append a user id to complete the query.
 */
package com.valtarix.moa.contact.api;

import com.valtarix.moa.config.AppConfig;

public class ContactUrls {
    /**
     * Appended to each per-user URL, so those URLs are incomplete until a user id value is added
     * after it.
     */
    private static final String PARAM_USER_ID = "userId=";

    /**
     * The fields are public and not final, so any code can replace a URL after the initializer has
     * set it.
     */
    public static String companyUrl;

    public static String addUserUrl;

    public static String delUserUrl;

    public static String checkUserAttUrl;

    public static String getUsersUrl;

    public static String getRoomListUrl;

    public static String addRoomUrl;

    public static String delRoomUrl;

    public static String checkRoomAttUrl;

    public static String reportUrl;

    static {
        if (AppConfig.isDebug) {
            companyUrl = AppConfig.apiBaseUrl + "/Company/getCompany";
            addUserUrl = AppConfig.apiBaseUrl + "/chat/addContactUser?" + PARAM_USER_ID;
            delUserUrl = AppConfig.apiBaseUrl + "/chat/delContactUser?" + PARAM_USER_ID;
            checkUserAttUrl = AppConfig.apiBaseUrl + "/chat/checkUsetAtt?" + PARAM_USER_ID;
            getUsersUrl = AppConfig.apiBaseUrl + "/chat/getContactUsers?" + PARAM_USER_ID;
            addRoomUrl = AppConfig.apiBaseUrl + "/chat/addContactRoom?" + PARAM_USER_ID;
            delRoomUrl = AppConfig.apiBaseUrl + "/chat/delContactRoom?" + PARAM_USER_ID;
            checkRoomAttUrl = AppConfig.apiBaseUrl + "/chat/checkRoomAtt?" + PARAM_USER_ID;
            getRoomListUrl = AppConfig.apiBaseUrl + "/chat/getContactRoomList?" + PARAM_USER_ID;
            reportUrl = AppConfig.apiBaseUrl + "/support/report?" + PARAM_USER_ID;
        } else {
            companyUrl = AppConfig.serverUrl + "/Company/getCompany";
            addUserUrl = AppConfig.serverUrl + "/chat/addContactUser?" + PARAM_USER_ID;
            delUserUrl = AppConfig.serverUrl + "/chat/delContactUser?" + PARAM_USER_ID;
            checkUserAttUrl = AppConfig.serverUrl + "/chat/checkUsetAtt?" + PARAM_USER_ID;
            getUsersUrl = AppConfig.serverUrl + "/chat/getContactUsers?" + PARAM_USER_ID;
            getRoomListUrl = AppConfig.serverUrl + "/chat/getContactRoomList?" + PARAM_USER_ID;
            addRoomUrl = AppConfig.serverUrl + "/chat/addContactRoom?" + PARAM_USER_ID;
            delRoomUrl = AppConfig.serverUrl + "/chat/delContactRoom?" + PARAM_USER_ID;
            checkRoomAttUrl = AppConfig.serverUrl + "/chat/checkRoomAtt?" + PARAM_USER_ID;
            reportUrl = AppConfig.serverUrl + "/support/report?" + PARAM_USER_ID;
        }
    }
   
   
}
