/*
 * Holds the full endpoint prefixes of the workflow lists as static strings, all built from one
 * base address chosen by the debug flag.
 */
package com.valtarix.moa.workflow.util;

import com.valtarix.moa.config.AppConfig;

/**
 * Endpoint addresses of the workflow lists, built once at class load. Each ends in "userId=", so
 * callers append the user id and then their own "&k=v" parameters.
 */
public class WorkflowUrls {

    /**
     * Public and not final, so any code can replace them after the static block has run.
     */
    public static String todoUrl;
    public static String messageUrl;
    public static String flowUrl;
    public static String myFlowUrl;
    public static String payFlowUrl;

    static {
        // Read once at class load: a later change of AppConfig.isDebug or of either address does
        // not rebuild these fields.
        String base = AppConfig.isDebug ? AppConfig.apiBaseUrl : AppConfig.serverUrl;
        todoUrl = base + "/workflow/getTodo?userId=";
        messageUrl = base + "/workflow/getMessage?userId=";
        flowUrl = base + "/workflow/getFlow?userId=";
        myFlowUrl = base + "/workflow/getMyFlow?userId=";
        payFlowUrl = base + "/workflow/getPayFlow?userId=";
    }
}
