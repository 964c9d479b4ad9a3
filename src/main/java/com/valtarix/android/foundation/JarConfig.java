/*
 * Holds process-wide configuration switches as mutable static fields that other code reads
 * directly, plus the application context, which only initConfig sets.
 */
package com.valtarix.android.foundation;

import android.content.Context;

/**
 * component configuration
 */
public class JarConfig {
    public static Context sApplicationContext        = null;

    public static final boolean __safety_https           = true;
    public static boolean __use_http_connection_log  = false;
    public static boolean __use_local_crash_log      = true;
    public static boolean __open_qlog_logcat         = false;
    public static boolean __report_interface_speed   = false;
    public static boolean _use_http_dns               = false;
    public static String  __referer_token             = null;
    // debug mode
    public static boolean __developer_mode		      = false;
    public static boolean __pool_mode_connection	  = false;
    public static boolean __crash_dump_hprof		  = false;
    public static boolean __floating_debug_view		  = false;
    public static boolean __debug_activity_stack_view = false;
    // threadPool mode
    public static boolean _threadPool_mode_asyncRequest	 = false;
	// http connection mode
	public static final int HTTP_ENGINE_HTTPCLIENT    = 0;
	public static final int HTTP_ENGINE_URLCONNECTION = 1;
	/**
	 * Selects one of the two engine constants above, 0 or 1, and defaults to the URL connection
	 * engine.
	 */
	public static int __http_engine_type			  = HTTP_ENGINE_URLCONNECTION;

    /**
     * collect host agent information
     */
    public static boolean __collection_host_agent     = true;

    /**
     * Stores the given context unchanged; this field is separate from JarEnv.sApplicationContext,
     * so each must be set by its own initializer.
     */
    public static void initConfig(Context context) {
        sApplicationContext = context;
    }
}
