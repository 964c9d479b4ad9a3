/*
 * Builds the remote-configuration endpoint once, in a static initializer, picking the debug or
 * release base URL from AppConfig; callers append a user ID after "userId=".
 */
package com.valtarix.moa.remotecontrol.config;

import com.valtarix.moa.config.AppConfig;

public class RemoteCtrlUrls {
    
    static{
        String api_host;
        //debug模式与非debug模式使用不同的接口地址
        if(AppConfig.isDebug){
            api_host = AppConfig.apiBaseUrl;
            REMOTE_URL  = api_host + "/remote/remote?userId=";
        }else{
            api_host = AppConfig.serverUrl;
            REMOTE_URL  = api_host + "/remote/remote?userId=";
        }
    }
    
    // 远程配置
    public static String REMOTE_URL;
    
}
