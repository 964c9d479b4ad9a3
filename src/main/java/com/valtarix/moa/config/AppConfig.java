package com.valtarix.moa.config;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.valtarix.android.foundation.JarEnv;
import com.valtarix.android.foundation.cipher.OBMD5;

import java.util.Locale;

/**
 * Process-wide settings in static fields. init must run before anything reads sharedPreferences or
 * appContext, which stay null until then.
 */
public class AppConfig {
	
	public static boolean isDebug = !"release".toLowerCase().contains("debug");
	
	// The system property moa.server (a base URL such as http://127.0.0.1:PORT), when set, replaces both addresses.
	public static String serverUrl = System.getProperty("moa.server", "http://203.0.113.10/online");  

	public static String apiBaseUrl = System.getProperty("moa.server", "https://appapi.service.example");

	/**
	 * app signature
	 */
	public static String appSignature = "";
	
	public static int pageSize = 25;
	
	/**
	 * Application version
	 */
	public static String appVersion = "1.0";
	
	/**
	 * User Agent String
	 */
	public static String userAgent = "";
	
	/**
	 * Application context
	 */
	public static Context appContext = null;
	
	public static boolean featureFlagB = false;
	public static boolean featureFlagC = false;
	public static boolean featureFlagD = false;
	public static boolean featureFlagE = false;
	public static boolean featureFlagF = true;
    public static boolean featureFlagG = false;
    public static boolean featureFlagH = true;
    public static boolean featureFlagI = false;

	/**
	 * Login page locked to a test account fetched from the server (password 123456)
	 */
	public static boolean testMode = false;
	/**
	 * QR scan entry on the home and personal pages, and the group QR code page
	 */
	public static boolean qrCodeEnabled = true;
	public static boolean groupQrCodeEnabled = true;
	/**
	 * Chat images go to the app's file server before the message is sent
	 */
	public static boolean uploadImagesToFileServer = true;
	/**
	 * Uploads send the file as a multipart part instead of a Base64 form field: web page images,
	 * the avatar, and My Files
	 */
	public static boolean uploadImageAsFile = true;
	public static boolean useFileUpload = true;
	public static boolean useFormUpload = true;
	/**
	 * Crash reports are also written to external storage
	 */
	public static boolean crashLogEnabled = true;
	/**
	 * Handed to JarConfig at start
	 */
	public static boolean useHttpConnectionLog = false;
	public static boolean useLocalCrashLog = true;
	public static boolean openQlogLogcat = false;
	public static boolean reportInterfaceSpeed = true;
	
	public static SharedPreferences sharedPreferences = null;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void init(Context context) {
		// Fail fast on a null context, since every later step dereferences it.
		if(context == null){
			throw new RuntimeException("Application context is Null!");
		}
		appContext = context;
		// Multi-process mode exists only above API 10. Older systems use private mode on the same
		// file name, so stored keys are read the same way.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			sharedPreferences = appContext.getSharedPreferences("alleasy", Context.MODE_MULTI_PROCESS);
		} else {
			sharedPreferences = appContext.getSharedPreferences("alleasy", Context.MODE_PRIVATE);
		}
		
		// pass app version to foundation
		try {
			if (appContext.getResources() != null) {
				JarEnv.sAppVersion = appVersion;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Built from appVersion as it is at this point, so a later change to appVersion does not
		// reach userAgent.
		userAgent = String.format(Locale.US, "sampleapp_moa/%s android/%s", appVersion, Build.VERSION.RELEASE);
		
		try {
			// Any failure, including a package with no signatures, is caught and leaves
			// appSignature and JarEnv.mAppSign unchanged.
			PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			appSignature = OBMD5.md5String(packageinfo.signatures[0].toByteArray());
			JarEnv.mAppSign = appSignature;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		appVersion = "1.0";
	}
	
}
