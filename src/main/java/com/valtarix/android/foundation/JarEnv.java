/*
 * Collects device, screen, storage and memory facts into static fields and offers debug helpers
 * built on them. initEnv must run first with an application context: it fills the screen, carrier,
 * device-id and path fields and the heap class, and most other methods read sApplicationContext or
 * sScreenDensity without checking them. Activities and bitmaps are tracked through weak
 * references; the scan methods prune collected entries and the refresh methods report what
 * remains. Memory figures come from Runtime and Debug, shifted down to whole megabytes.
 */
package com.valtarix.android.foundation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.valtarix.android.foundation.framework.OBApplication;
import com.valtarix.android.foundation.utility.OBFileSysUtil;
import com.valtarix.android.foundation.utility.QLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Random;

/**
 * system enviorment
 */
public class JarEnv {
    public static Context sApplicationContext = null;
    public static String sAppVersion          = "";
    public static float  sScreenWidth         = 0;//px
    public static float  sScreenHeight        = 0;//px
    public static float  sScreenDensity       = 0;//seem logic resolution
    public static int sScreenDensityDPI       = 0;//seem logic resolution
    public static final int sOsVersionInt     = android.os.Build.VERSION.SDK_INT;
    public static final String sOsVersionString = android.os.Build.VERSION.RELEASE;
    public static String sCellPhoneCarrierName= "";
    public static String sDeviceName          = android.os.Build.MODEL;
    public static String sDeviceIMEI          = "";
    public static String sUserInfo            = "unlogin";
	/**
	 * CONST_LOWER_MACHINE is a compile-time constant, so it is already 64 here even though it is
	 * declared below; this default holds until initEnv replaces it with the memory class.
	 */
	public static int sAppHeapMB              = JarEnv.CONST_LOWER_MACHINE;// application max heap size in MB

    /**
     * sandbox directory
     */
    public static String sandboxFilesPath     = null;
    public static String sandboxDatabasePath  = null;
    public static String sandboxCachePath     = null;

    /**
     * sdcard directory
     */
    public static String sdcardPath           = null;
    public static String portfolioQLogPath    = null;
    public static String portfolioSnifferPath = null;

    /**
     * langurage type
     */
    public static final int CONST_LOWER_MACHINE   = 64;
    public static final int LANGURAGE_TYPE_       = 0;
    public static int sLangurageType              = 0;

    public static OBApplication mApplication      = null;
    public static String mAppSign                 = "";

    /**
     * Only refActivity adds entries, and only scanActivity removes them, dropping references whose
     * activity has been collected.
     */
    protected static LinkedList<WeakReference<Activity>> mActivityRefs = new LinkedList<WeakReference<Activity>>();

    public static void refActivity(Activity a) {
        QLog.dd("Foundation", " + refActivity : " + a.toString());
        mActivityRefs.add(new WeakReference<Activity>(a));
    }

    private static void scanActivity() {
        // Walks from the end so that removing index i does not shift the entries still to be
        // visited.
        for (int i = mActivityRefs.size() - 1; i >= 0; --i) {
            if (mActivityRefs.get(i).get() == null) mActivityRefs.remove(i);
        }
    }

    public static String getEnvMemoryInfo () {
        StringBuilder sb = new StringBuilder(1024);

        //dalvik
        long heap_size  = Runtime.getRuntime().totalMemory();
        long heap_free  = Runtime.getRuntime().freeMemory();

        long native_heap_size = Debug.getNativeHeapSize();
        long native_heap_used = Debug.getNativeHeapAllocatedSize();


        // Shifting by 20 turns bytes into whole megabytes with truncation, e.g. 52,428,800 bytes
        // used gives 50; the limit shown is the per-app memory class, which needs
        // sApplicationContext to be set.
        sb.append("dalvik heap: ").append((heap_size - heap_free) >> 20).append("MB").append("/").append(JarEnv.getMemHeapMB()).append("MB").append("\n");
        sb.append("native heap: ").append(native_heap_used >> 20).append("MB").append("/").append(native_heap_size >> 20).append("MB").append("\n");
        return sb.toString();
    }

    public static String refreshAndGetActivityRefs() {
        StringBuilder sb = new StringBuilder(1024);

        // Pruning first means every listed entry was live at the scan, but one can still be
        // collected before it is read, hence the null check below.
        scanActivity();

        int count = mActivityRefs.size();

        for (int i = 0; i < count; ++i)
        {
            WeakReference<Activity> wa = mActivityRefs.get(i);
            if (wa.get() != null) {
                String name = wa.get().toString();
                final String PORTFOLIO_PACKAGE_NODE = "com.tencent.portfolio.";

                // Strips a fixed package prefix so the report shows shorter class names; other
                // names pass through unchanged.
                if (name.startsWith(PORTFOLIO_PACKAGE_NODE)) {
                    name = name.substring(PORTFOLIO_PACKAGE_NODE.length());
                }
                sb.append(name).append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * weak references to tracked bitmaps, with a description tag for each
     */
    protected static LinkedList<WeakReference<Bitmap>>  mBitmapRefs = new LinkedList<WeakReference<Bitmap>>();
    /**
     * Parallel to mBitmapRefs: the tag at index i describes the bitmap at index i, so both lists
     * are appended and removed together under the mBitmapRefs lock.
     */
    protected static LinkedList<String> mBitmapRefTags = new LinkedList<String>();
    /**
     * Despite its name, holds kilobytes: the sum over live bitmaps computed by scanBitmap, which
     * goes stale until the next scan.
     */
    protected static int mBmpBytes;
    public static void refBitmap(Bitmap b, String desc) {
        synchronized(mBitmapRefs) {
            QLog.dd("Foundation", " + refBitmap : " + desc + "wh:" + b.getWidth()+"x"+b.getHeight());
            mBitmapRefs.add(new WeakReference<Bitmap>(b));
            mBitmapRefTags.add(desc);
        }
    }

    private static void scanBitmap() {
        synchronized(mBitmapRefs) {
            int count = mBitmapRefs.size();
            mBmpBytes = 0;
            // Walks backward so that removals keep the unvisited indices of both lists aligned.
            for (int i = count - 1; i >= 0; --i) {
                Bitmap b = mBitmapRefs.get(i).get();
                if (b == null) {
                    mBitmapRefs.remove(i);
                    if (i < mBitmapRefTags.size()) {
                        mBitmapRefTags.remove(i);
                    }
                    else {
                        Toast.makeText(sApplicationContext, "bitmap refs inner error!", Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    int rowBytes = b.getRowBytes();
                    // Each bitmap's size is row bytes times height, divided by 1024 with
                    // truncation before it is added, e.g. 400 row bytes times 100 rows gives
                    // 40,000 / 1024 = 39 KB.
                    mBmpBytes += rowBytes * b.getHeight() / 1024;
                }
            }
        }
    }

    /**
     * get the tracked bitmap at index i, or null if out of range or collected
     */
    public static Bitmap getRefBitmap(int i) {
        if (i < 0 || i >= mBitmapRefs.size()) return null;
        return mBitmapRefs.get(i).get();
    }

    public static int refBitmapSize() {
        return mBitmapRefs.size();
    }

    /**
     * Highest used heap in MB seen by updateMemPeak; it only rises, and only when that method is
     * called.
     */
    private static int mMemPeak = 0;
    public static void updateMemPeak() {
        int memUse = (int)((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) >> 20);
        if (memUse > mMemPeak) {
            mMemPeak = memUse;
        }
    }


    // map mem info
    public static String getSimpleMemoryUseLevelStr() {
        long heap_size = Runtime.getRuntime().totalMemory();
        long heap_free = Runtime.getRuntime().freeMemory();

        int dalvik_use = (int)((heap_size - heap_free) >> 20);

        StringBuilder sb = new StringBuilder(64);

        // Used heap is total minus free in whole MB, so the result reads used/peak/class, e.g.
        // "23/41/192".
        sb.append(dalvik_use).append("/").append(mMemPeak).append("/").append(JarEnv.getMemHeapMB());

        return sb.toString();
    }

    public static String refreshAndGetBitmapRefs(boolean detail) {
        JarEnv.scanBitmap();

        StringBuilder sb = new StringBuilder(1024);

        // scanBitmap runs first, so the total and the printed indices match the pruned lists, and
        // an index shown here can be passed to getRefBitmap.
        sb.append("bitmap: ").append(mBmpBytes).append("KB\n");

        if (detail) {
            synchronized (mBitmapRefs) {
                int count = mBitmapRefs.size();
                for (int i = 0; i < count; ++i) {
                    WeakReference<Bitmap> rb = mBitmapRefs.get(i);
                    Bitmap b = rb.get();
                    if (b != null) {
                        String desc = mBitmapRefTags.get(i);
                        sb.append("[").append(i).append("]").append(desc).append(" ").append(b.getWidth()).append("x").append(b.getHeight()).append("\n");
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * init system enviorment
     * @param context application context
     */
    public static void initEnv(Context context) {
        // The assert fires only with assertions enabled; otherwise a null context fails at the
        // first getSystemService call below.
        assert(context != null);
        sApplicationContext = context;

        //get current phone carrier
        TelephonyManager tm = (TelephonyManager) sApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service leaves an empty carrier name instead of failing.
        sCellPhoneCarrierName = (tm == null) ? "" : tm.getSimOperatorName();

        //screen info
        WindowManager wm = (WindowManager) sApplicationContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display dp = wm.getDefaultDisplay();
        dp.getMetrics(metrics);

        // The fields keep their portrait meaning: in landscape the metrics are swapped, so
        // landscape metrics of 1920x1080 store width 1080 and height 1920.
        if (sApplicationContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            sScreenWidth  = metrics.widthPixels;
            sScreenHeight = metrics.heightPixels;
        }
        else {
            sScreenWidth  = metrics.heightPixels;
            sScreenHeight = metrics.widthPixels;
        }

        // if the metrics give no usable size, fall back to the raw/real
        // display size and keep width as the shorter side
        if (sScreenWidth <= 0 || sScreenHeight <= 0) {
                // Reflection calls the real-size method on API 17 and up and the raw-size methods
                // on API 14 to 16; any exception leaves the values as they were, and below 14 no
                // fallback runs.
                if (Build.VERSION.SDK_INT >= 17) {
                    // 17: Build.VERSION_CODES.JELLY_BEAN_MR1
                try {
                    Point realSize = new Point();
                    Display.class.getMethod("getRealSize", Point.class).invoke(dp, realSize);
                    sScreenWidth = (float)realSize.x;
                    sScreenHeight = (float)realSize.y;
                }
                catch (Exception err) {
                }
            }
            else if (Build.VERSION.SDK_INT >= 14) {
                // 14: Build.VERSION_CODES.ICE_CREAM_SANDWICH
                try {
                    sScreenWidth = ((Integer)Display.class.getMethod("getRawWidth")
                                .invoke(dp)).intValue();
                    sScreenHeight = ((Integer)Display.class.getMethod("getRawHeight")
                                .invoke(dp)).intValue();
                }
                catch (Exception err) {
                }
            }

            // Only in this fallback path is the width forced to be the shorter side.
            if(sScreenWidth > sScreenHeight){
                float temp               = sScreenWidth;
                sScreenWidth            = sScreenHeight;
                sScreenHeight            = temp;
            }
        }

        //screen density
        sScreenDensity = metrics.density;
        sScreenDensityDPI = metrics.densityDpi;
        //device id
        String deviceId = "";
        // getDeviceId can throw, for example without the phone-state permission; the catch keeps
        // the empty default, and a null result also leaves sDeviceIMEI unchanged.
        try {
            deviceId = ((TelephonyManager)sApplicationContext
                    .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            //err, deviceId use default string:""
        }

        if (deviceId != null) {
            sDeviceIMEI = deviceId;
        }

        // sandbox root path
        sandboxFilesPath = sApplicationContext.getFilesDir().getAbsolutePath();
        // sandbox cache path
        sandboxCachePath = sApplicationContext.getCacheDir().getAbsolutePath();

        // sdcard root path
        String sSDCardState = Environment.getExternalStorageState();

        // sdcardPath stays null when external storage is not mounted, and then both log file paths
        // below stay null as well.
        if (sSDCardState.equals(Environment.MEDIA_MOUNTED)) {
            sdcardPath = Environment.getExternalStorageDirectory().toString();
        }

        OBFileSysUtil.createDir(JarEnv.sandboxFilesPath);
        OBFileSysUtil.createDir(JarEnv.sandboxCachePath);

        if (sdcardPath != null) {
            portfolioQLogPath    = sdcardPath + "/" + "portfolio_log.txt";
            portfolioSnifferPath = sdcardPath + "/" + "portfolio_net.txt";
        }

        //application max heap size
        sAppHeapMB = getMemHeapMB();
    }

    /**
     * Returns the memory class from ActivityManager, the per-app heap limit in MB; it needs
     * sApplicationContext, so a call before initEnv fails.
     */
    private static int getMemHeapMB() {
        ActivityManager am = (ActivityManager)sApplicationContext.getSystemService(Context.ACTIVITY_SERVICE);

        return am.getMemoryClass();
    }

    /**
     * gen sandbox full file name
     * @param name file name
     * @return full path in the sandbox files directory
     */
    public static String genSandboxFilesPath(String name) {
        assert(sandboxFilesPath != null);
        return sandboxFilesPath + "/" + name;
    }

    /**
     * gen sandbox full cache name
     * @param name file name
     * @return full path in the sandbox cache directory
     */
    public static String genSandboxCachePath(String name) {
        assert(sandboxFilesPath != null);
        return sandboxCachePath + "/" + name;
    }

    /**
     * transform px to dp
     * @param px pixels
     * @return dp
     */
    public static int pix2dip(float px) {
        // Truncates toward zero, e.g. 45 px at density 2.0 gives 22; sScreenDensity is 0 until
        // initEnv, so call this only after it has run.
        return (int)(px / sScreenDensity);
    }

    /**
     * transform dp to px
     * @param dip dp
     * @return pixels
     */
    public static int dip2pix(float dip) {
        //0.5 is for add .5 round not float2int's truncation
        return (int)((dip * sScreenDensity) + 0.5f);
    }

    public static void shortVibrate() {
        Vibrator v = (Vibrator)sApplicationContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Wait 20 milliseconds
        // Vibrate for 800 milliseconds
        // Pause for 300 milliseconds, then vibrate for 300 milliseconds
        long[] pattern = { 20, 800, 300, 300 };
        // -1: play the pattern once, no repeat
        v.vibrate(pattern, -1);
    }

    @SuppressWarnings("deprecation")
    public static int playDefaultBell() {
        NotificationManager notificationManager =
                (NotificationManager) sApplicationContext.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        // An otherwise empty notification with only DEFAULT_SOUND set is posted just to play the
        // default sound.
        Notification notification      = new Notification();
        notification.defaults          = Notification.DEFAULT_SOUND;
        // A time-seeded Random gives a non-negative ID below Integer.MAX_VALUE; the ID is returned
        // so the caller can cancel this notification later.
        int notifyId = new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE);
        notificationManager.notify(notifyId, notification);
        return notifyId;
    }

    /**
     * is os version is OSVERSION_FROYO or onwards.
     * <ul>
     * <li>{@link Build.VERSION_CODES#FROYO}
     * </ul>
     *
     * @return true if this is OSVERSION_FROYO or onwards.
     */
    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= 11;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean isLowerMachine() {
        // True below API 11 or when the heap class is under 64 MB; before initEnv sAppHeapMB is
        // 64, so only the API check can make it true.
        return !JarEnv.hasHoneycomb() || JarEnv.sAppHeapMB < JarEnv.CONST_LOWER_MACHINE;
    }

    public static String getSDCardInfo() {
        String endStr = "SDCard: ";
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File pathFile = Environment.getExternalStorageDirectory();
            android.os.StatFs statfs = new android.os.StatFs(pathFile.getPath());


            long nTotalBlocks = 0;
            long nAvailaBlock = 0;

            // API 18 and up report bytes directly; older versions multiply block counts by the
            // block size, and because nBlockSize is a long the product is computed as a long, so
            // large cards cannot overflow an int.
            if (Build.VERSION.SDK_INT >= 18) {
                if (Build.VERSION.SDK_INT >= 18) {
                    nTotalBlocks = statfs.getTotalBytes();
                    nAvailaBlock = statfs.getAvailableBytes();
                }
            }
            else {
                // 获取SDCard上每个block的SIZE
                long nBlockSize = statfs.getBlockSize();
                // 获取可供程序使用的Block的数量
                nAvailaBlock = statfs.getAvailableBlocks() * nBlockSize;
                // 获取SDCard上BLOCK总数
                nTotalBlocks = statfs.getBlockCount() * nBlockSize;
            }

            // Two truncating divisions give whole MB, so the result reads e.g. "SDCard:
            // 1200MB/29800MB;" with available first, and it is just "SDCard: " when storage is not
            // mounted.
            long memoryMB = nAvailaBlock / 1024 / 1024;
            long totalMB = nTotalBlocks / 1024 / 1024;

            endStr += memoryMB + "MB/"
                    + totalMB + "MB;";
        }
        return endStr;
    }

    public static String getPhoneStorageInfo() {
        // Measures the partition that holds the system root directory, not the app data or
        // external storage.
        File pathFile = Environment.getRootDirectory();
        android.os.StatFs statfs = new android.os.StatFs(pathFile.getPath());

        long nBlockSize = 0;
        long nTotalBlocks = 0;
        long nAvailaBlock = 0;

        if (Build.VERSION.SDK_INT >= 18) {
            nTotalBlocks = statfs.getTotalBytes();
            nAvailaBlock = statfs.getAvailableBytes();
        }
        else {
            // 获取每个block的SIZE
            nBlockSize = statfs.getBlockSize();
            // 获取BLOCK总数
            nTotalBlocks = statfs.getBlockCount() * nBlockSize;
            // 获取可供程序使用的Block的数量
            nAvailaBlock = statfs.getAvailableBlocks() * nBlockSize;
        }

        // Uses the same available/total MB format as getSDCardInfo.
        return "Phone Storage: " + nAvailaBlock / 1024 / 1024 + "MB/" + nTotalBlocks / 1024 / 1024
                + "MB;";
    }

    public static boolean isEmulator(Context context) {
        // Any exception, such as a null telephony service or a refused device-id call, leaves the
        // result false.
        boolean result = false;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            result = (imei != null && imei.equals("000000000000000")) || Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk");
        } catch (Exception ignored) {
        }
        return result;
    }
}
