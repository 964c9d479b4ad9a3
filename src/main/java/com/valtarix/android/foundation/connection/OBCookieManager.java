/*
 * Keeps a process-wide, in-memory cookie store keyed by host and then by cookie name, held in the
 * static sCookies map that every method shares. setCookie stores each raw cookie string under its
 * name. getCookieByHost turns a host's stored strings back into one "name=value;" string for a
 * request. clearCookieByHost and clear drop entries for one host or for all hosts.
 */
package com.valtarix.android.foundation.connection;

import java.util.HashMap;
import java.util.Set;

public class OBCookieManager {

    /**
     * Outer key is the host; the inner map goes from cookie name to the full cookie string as
     * received, attributes included.
     */
    static HashMap<String,HashMap<String,String>> sCookies = new HashMap<String, HashMap<String,String>>();
    
    public static void setCookie(String host, String cookieString) {
        
        // Strings containing "deleted" anywhere are ignored, so they neither store a value nor
        // remove an earlier one.
        if((cookieString != null) && (!cookieString.contains("deleted")))
        {
            String key;
            // Cookie: userinfo=xxx; path=/; domain=xxx.xxx.com
            int keyEndIndex = cookieString.indexOf("=");
            // An index above zero rules out a missing '=' (-1) and an empty name (0).
            if(keyEndIndex > 0)
            {
                key = cookieString.substring(0,keyEndIndex);
                
                HashMap<String, String> hostCookies = sCookies.get(host);
                if(hostCookies == null)
                {
                    hostCookies = new HashMap<String, String>();

                }

                // A later cookie with the same name replaces the earlier string.
                hostCookies.put(key, cookieString);
                
                // Needed only when the inner map was just created; for an existing map this
                // re-puts the same object.
                sCookies.put(host, hostCookies);
            }
            
        }

    }

    /**
     * Returns null for an unknown host; entries come out in HashMap order, joined with no space
     * between them.
     */
    public static String getCookieByHost(String host){
        
        HashMap<String, String> hostCookies = sCookies.get(host);
        if(hostCookies == null)
            return null;
        
        Set<String> keySet = hostCookies.keySet();
        StringBuilder cookieString = new StringBuilder(4096);
        
        for(String key : keySet)
        {
            String cookie = hostCookies.get(key);
            
            int keyIndex = cookie.indexOf("=");
            if(keyIndex > 0)
            {
            
                int pathKeyIndex = cookie.indexOf(";");
                // Keeps the text from '=' through the first ';', e.g. "userinfo=abc; path=/" gives
                // "=abc;", so the result is "userinfo=abc;".
                if(pathKeyIndex > keyIndex)
                {
                    String value = cookie.substring(keyIndex,pathKeyIndex + 1);
                    cookieString.append(key).append(value);
                }
                else
                {
                    // With no ';', e.g. "a=1", the rest "=1" is taken and a ';' is added, giving
                    // "a=1;".
                    String value = cookie.substring(keyIndex,cookie.length());
                    cookieString.append(key).append(value).append(";");
                }
            }
            
            
        }
        
        return cookieString.toString();
    }


    public static void clearCookieByHost(String host)
    {
        sCookies.remove(host);
    }
    
    public static void clear()
    {
        sCookies.clear();
    }

}
