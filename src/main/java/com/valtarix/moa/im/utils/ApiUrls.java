/*
 * Builds the server endpoint URLs once, in the static initializer, from AppConfig.apiBaseUrl in
 * debug builds and from AppConfig.serverUrl otherwise. Every URL ends in "?userId=" with no value,
 * so a request needs the id appended, and any further parameters joined with "&". The fields are
 * public, static and not final, so they hold whatever AppConfig contained when this class was
 * first initialized, and any code may reassign them later.
 */
package com.valtarix.moa.im.utils;

import com.valtarix.moa.config.AppConfig;

public class ApiUrls {
    public static String userInfoUrl;

    public static String roomInfoUrl;

    public static String createRoomUrl;

    public static String quitRoomUrl;

    public static String roomUserListUrl;

    public static String joinRoomUrl;

    public static String updateRoomInfoUrl;

    public static String qrcodeUrl;

    public static String roomInfoByCodeUrl;

    public static String joinRoomByCodeUrl;

    static {
        // This branch runs only once, when the class is initialized. Changing AppConfig.isDebug or
        // either base URL afterwards does not update these fields.
        if (AppConfig.isDebug) {
            userInfoUrl = AppConfig.apiBaseUrl + "/user/getUserInfo?userId=";
            roomInfoUrl = AppConfig.apiBaseUrl + "/chat/getRoomInfo?userId=";
            createRoomUrl = AppConfig.apiBaseUrl + "/chat/createRoom?userId=";
            quitRoomUrl = AppConfig.apiBaseUrl + "/chat/quitRoom?userId=";
            roomUserListUrl = AppConfig.apiBaseUrl + "/chat/getRoomUserList?userId=";
            joinRoomUrl = AppConfig.apiBaseUrl + "/chat/joinRoom?userId=";
            updateRoomInfoUrl = AppConfig.apiBaseUrl + "/chat/updateRoomInfo?userId=";
            qrcodeUrl = AppConfig.apiBaseUrl + "/chat/getQrcode?userId=";
            roomInfoByCodeUrl = AppConfig.apiBaseUrl + "/chat/getRoomInfoByCode?userId=";
            joinRoomByCodeUrl = AppConfig.apiBaseUrl + "/chat/joinRoomByCode?userId=";
        } else {
            userInfoUrl = AppConfig.serverUrl + "/user/getUserInfo?userId=";
            roomInfoUrl = AppConfig.serverUrl + "/chat/getRoomInfo?userId=";
            createRoomUrl = AppConfig.serverUrl + "/chat/createRoom?userId=";
            quitRoomUrl = AppConfig.serverUrl + "/chat/quitRoom?userId=";
            roomUserListUrl = AppConfig.serverUrl + "/chat/getRoomUserList?userId=";
            joinRoomUrl = AppConfig.serverUrl + "/chat/joinRoom?userId=";
            updateRoomInfoUrl = AppConfig.serverUrl + "/chat/updateRoomInfo?userId=";
            qrcodeUrl = AppConfig.serverUrl + "/chat/getQrcode?userId=";
            roomInfoByCodeUrl = AppConfig.serverUrl + "/chat/getRoomInfoByCode?userId=";
            joinRoomByCodeUrl = AppConfig.serverUrl + "/chat/joinRoomByCode?userId=";
        }
    }
}
