/*
 * Builds the server addresses used by the personal-profile screens once, when the class is first
 * loaded, taking the base address from AppConfig. Fields ending in "?userId=" are prefixes, so
 * callers must append a user id to complete them.
 */
package com.valtarix.moa.personal.api;

import com.valtarix.moa.config.AppConfig;

public class PersonalUrls {

    public static String profilePictureUpdateUrl;
    public static String sendCodeUrl;
    public static String userInfoUrl;
    public static String checkCodeUrl;
    public static String newVersionUrl;
    public static String commonQuestionUrl;
    public static String avatarUrl;

    static {
        // The debug flag is read only here, in the static initializer, so changing
        // AppConfig.isDebug afterwards leaves every address unchanged. Debug builds use apiBaseUrl
        // and the others use serverUrl, with identical paths.
        if (AppConfig.isDebug) {
            profilePictureUpdateUrl = AppConfig.apiBaseUrl + "/user/updateProfilePicture?userId=";
            sendCodeUrl = AppConfig.apiBaseUrl + "/sms/sendCode";
            userInfoUrl = AppConfig.apiBaseUrl + "/user/getUserInfo?userId=";
            checkCodeUrl = AppConfig.apiBaseUrl + "/sms/checkCode";
            newVersionUrl = AppConfig.apiBaseUrl + "/remote/getNewVersion";
            commonQuestionUrl = AppConfig.apiBaseUrl + "/remote/getCommonQuestion";
            avatarUrl = AppConfig.apiBaseUrl + "/user/avatar?userId=";
        } else {
            profilePictureUpdateUrl = AppConfig.serverUrl + "/user/updateProfilePicture?userId=";
            sendCodeUrl = AppConfig.serverUrl + "/sms/sendCode";
            userInfoUrl = AppConfig.serverUrl + "/user/getUserInfo?userId=";
            checkCodeUrl = AppConfig.serverUrl + "/sms/checkCode";
            newVersionUrl = AppConfig.serverUrl + "/remote/getNewVersion";
            commonQuestionUrl = AppConfig.serverUrl + "/remote/getCommonQuestion";
            avatarUrl = AppConfig.serverUrl + "/user/avatar?userId=";
        }
    }

}
