/*
 * Static queries on the active network, each fetching ConnectivityManager through
 * JarConfig.sApplicationContext, which must be set before any call. Every query swallows
 * exceptions from getActiveNetworkInfo and then treats the network as absent. Results come as
 * booleans, an int code from the kNetwork constants, or a label such as "WIFI", "4G" or "3G|CMNET"
 * built by getNetworkTypeDesc with getNetworkName. Two more helpers open system settings screens
 * from the application context.
 */
package com.valtarix.android.foundation.connection;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;

import com.valtarix.android.foundation.JarConfig;

import java.util.Locale;

/**
 * 网络监测模块
 */
public class OBNetworkMonitor {

    /**
     * Codes returned by getNetworkType; they are not consecutive (Wi-Fi is 4), so compare against
     * these names rather than ranges.
     */
    public final static int kNetworkNone = 0;
    public final static int kNetworkWwan = 1;
    public final static int kNetworkWifi = 4;

    public static boolean networkConnected = true;

    /**
     * OBNetworkMonitor instances are not really useful, so prevent
     * the default constructor from being accidentally invoked.
     */
    private OBNetworkMonitor() {
    }

    /**
     * True only when an active network exists and is connected or connecting; a null network or an
     * exception during lookup gives false.
     */
    public static boolean isNetworkAvailable() {
    	ConnectivityManager connection = (ConnectivityManager) JarConfig.sApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = null;
    	try {
    		networkInfo = connection.getActiveNetworkInfo();
    	} catch (Exception e) {
    	}
    	
    	if (networkInfo != null) {
    		return networkInfo.isConnectedOrConnecting();
    	} 
    	return false;
    }
    
    public static boolean isWifiNetworkAvailable() {
    	boolean ret = false;
    	ConnectivityManager connection = (ConnectivityManager) JarConfig.sApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = null;
    	try {
    		networkInfo = connection.getActiveNetworkInfo();
    	} catch (Exception e) {
    	}
    	if (networkInfo != null) {
    	  // The type is matched by its name, case-insensitively, and must also be connected or
    	  // connecting.
    	  if (networkInfo.getTypeName().equalsIgnoreCase("WIFI") && networkInfo.isConnectedOrConnecting()) {
    		  ret = true;
    	  }
    	}
    	return ret;   
    }
    
    public static boolean isMobileNetworkAvailable() {
    	boolean ret = false;
    	ConnectivityManager connection = (ConnectivityManager) JarConfig.sApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = null;
    	try {
    		networkInfo = connection.getActiveNetworkInfo();
    	} catch (Exception e) {
    	}
    	
    	if (networkInfo != null) {
    	  // Same test as the Wi-Fi check but for the type name "MOBILE", so other types such as
    	  // Ethernet give false here and in isWifiNetworkAvailable.
    	  if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE") && networkInfo.isConnectedOrConnecting()) {
    		  ret = true;
    	  }
    	}
    	return ret;        
    }


    /**
     * @return 返回当前Network的状态
     *         kNetworkNone 无网络
     *         kNetworkWifi wifi网络
     *         kNetworkWwan 2g/3g网络
     */
    public static int getNetworkType() {
        int netType = kNetworkNone;

		ConnectivityManager connection = (ConnectivityManager) JarConfig.sApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = null;
		try {
			networkInfo = connection.getActiveNetworkInfo();
		} catch (Exception e) {
		}
	    
        // Uses isAvailable rather than isConnectedOrConnecting, so this can report Wi-Fi or WWAN
        // for a network the boolean checks call unavailable; any other type stays kNetworkNone.
        if (networkInfo != null && networkInfo.isAvailable()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = kNetworkWifi;
            } else
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    netType = kNetworkWwan;
                }
        }
        return netType;
    }

    /**
     * Gives "UNKNOWN" when there is no active network or its type is neither mobile nor Wi-Fi, and
     * "NONET" when one exists but is neither connected nor connecting. Otherwise it gives "WIFI",
     * "4G", or "2G|" or "3G|" followed by the APN label from getNetworkName.
     */
    public static String getNetworkTypeDesc() {
    	String net = "NONET";
    	
    	ConnectivityManager connection = (ConnectivityManager) JarConfig.sApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = null;
    	try {
    		networkInfo = connection.getActiveNetworkInfo();
    	} catch (Exception e) {
    	}

    	if(networkInfo == null) {
    		net = "UNKNOWN";
    	} else if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
    		switch (networkInfo.getType()) {
    		case ConnectivityManager.TYPE_MOBILE: // 如果使用手机热点的方式上网，也属于Mobile类型，需要获取APN来详细定位类型
    			switch (networkInfo.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_1xRTT: 	// (~ 100 kbps)
				case TelephonyManager.NETWORK_TYPE_CDMA: 	// (~ 14-64 kbps)
				case TelephonyManager.NETWORK_TYPE_EDGE: 	// (~ 50-100 kbps)
				case TelephonyManager.NETWORK_TYPE_GPRS: 	// (~ 100 kbps)
				case TelephonyManager.NETWORK_TYPE_IDEN: 	// (~25 kbps)
				// Example: an EDGE link whose extra info is "cmnet" gives "2G|CMNET"; an APN
				// matching no prefix gives "2G|" with an empty label.
				net = "2G" + "|" + getNetworkName(networkInfo);
				break;
						
				case TelephonyManager.NETWORK_TYPE_HSDPA: 	// (5-10 Mbps)
				case TelephonyManager.NETWORK_TYPE_EHRPD: 	// API level 11 	H 	(1-2 Mbps)
				case TelephonyManager.NETWORK_TYPE_EVDO_B: 	// (5 Mbps)
				case TelephonyManager.NETWORK_TYPE_HSPA: 	// (~ 1-2 Mbps)
				case TelephonyManager.NETWORK_TYPE_HSPAP: 	// API level 13 	H (~ 10-20 Mbps)
				case TelephonyManager.NETWORK_TYPE_HSUPA: 	// (~ 1-23 Mbps)
				case TelephonyManager.NETWORK_TYPE_UMTS: 	// (~ 400-7000 kbps)
				case TelephonyManager.NETWORK_TYPE_EVDO_0: 	// (~ 400-1000 kbps)
				case TelephonyManager.NETWORK_TYPE_EVDO_A: 	// (~ 600-1400 kbps)
				net = "3G" + "|" + getNetworkName(networkInfo);
				break;
				
				case TelephonyManager.NETWORK_TYPE_LTE: 	// API level 11 	H 	(10+ Mbps)
				// LTE carries no APN suffix, unlike the 2G and 3G labels.
				net = "4G";
				break;
				
				case TelephonyManager.NETWORK_TYPE_IWLAN:
				default:
				// IWLAN and any subtype not listed here report "UNKNOWN" even though the network
				// is connected.
				net = "UNKNOWN";
				break;
    			}
				// Ends the outer TYPE_MOBILE case; without it control would fall into the Wi-Fi
				// case and overwrite the label with "WIFI".
				break;
						
			case ConnectivityManager.TYPE_WIFI:
				net = "WIFI";
				break;
						
			default:
				net = "UNKNOWN";
				break;
				
    		}
    	}
    	
    	return net;
    }
    
    /**
     * Maps a network to a short label: "WIFI" for the Wi-Fi type name, otherwise an upper-case
     * name chosen by the first matching APN prefix, or "" when extra info is null or no prefix
     * matches.
     */
    private static String getNetworkName(NetworkInfo info) {
        String ret = "";
        if (!"WIFI".equalsIgnoreCase(info.getTypeName())) {
            String extraInfo = info.getExtraInfo();
            if (extraInfo == null) { //info.getExtraInfo()不一定会有值
            	return ret;
            }
            // Locale.US keeps the lower-casing independent of the device language, so the prefix
            // checks behave the same on every device.
            String APN = extraInfo.toLowerCase(Locale.US);                
            if (APN.startsWith("cmwap")) {
                ret = "CMWAP";
            } else
                if (APN.startsWith("cmnet") || APN.startsWith("epc.tmobile.com")) {
                    ret = "CMNET";
                } else
                    if (APN.startsWith("uniwap")) {
                        ret = "UNIWAP";
                    } else
                        if (APN.startsWith("uninet")) {
                            ret = "UNINET";
                        } else
                            if (APN.startsWith("wap")) {
                                ret = "WAP";
                            } else
                                if (APN.startsWith("net")) {
                                    ret = "NET";
                                } else
                                    if (APN.startsWith("ctwap")) {
                                        ret = "CTWAP";
                                    } else
                                        if (APN.startsWith("ctnet")) {
                                            ret = "CTNET";
                                        } else
                                            if (APN.startsWith("3gwap")) {
                                                ret = "3GWAP";
                                            } else
                                                if (APN.startsWith("3gnet")) {
                                                    ret = "3GNET";
                                                } else
                                                    if (APN.startsWith("#777")) {
                                                    	String host = Proxy.getDefaultHost();
                                    					if (host != null && host.length() > 0) {
                                    						ret = "CTWAP";
                                        				} else {
                                        					ret = "CTNET";
                                        				}
                                                    }
        } else {
            ret = "WIFI";
        }
        return ret;
    }

    /**
     * 手机跳转到wifi设置界面
     */
    public static void gotoWIFISetting() {
    	assert (JarConfig.sApplicationContext != null);
    	// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
    	// context, not from an activity.
    	JarConfig.sApplicationContext.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * 手机跳转到网络设置界面
     */
    public static void gotoWWANSetting() {
    	assert (JarConfig.sApplicationContext != null);
    	JarConfig.sApplicationContext.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
