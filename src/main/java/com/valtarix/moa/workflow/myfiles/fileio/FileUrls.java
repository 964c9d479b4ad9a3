/*
 * Holds the "my files" endpoint addresses, built from AppConfig.
 */
package com.valtarix.moa.workflow.myfiles.fileio;

import com.valtarix.moa.config.AppConfig;

/**
 * Endpoint addresses of "my files", built once at class load. Each ends in "userId=", so callers
 * append the user id.
 */
public class FileUrls {

    /**
     * Public and non-final; the values are fixed once the class loads.
     */
    public static String getMyFilesUrl;
    public static String uploadMyFilesUrl;
    public static String uploadFilesUrl;
    public static String saveFilesUrl;
    public static String deleteFileUrl;

    static {
        // The base is read only once, so a later change to AppConfig.isDebug leaves these
        // addresses unchanged.
        String base = AppConfig.isDebug ? AppConfig.apiBaseUrl : AppConfig.serverUrl;
        getMyFilesUrl = base + "/file/getMyFiles?userId=";
        uploadMyFilesUrl = base + "/file/uploadMyFile?userId=";
        uploadFilesUrl = base + "/file/uploadFiles?userId=";
        saveFilesUrl = base + "/file/saveFile?userId=";
        deleteFileUrl = base + "/file/deleteFile?userId=";
    }
}
