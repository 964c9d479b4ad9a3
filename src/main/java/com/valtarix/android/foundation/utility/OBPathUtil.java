/*
 * Turns a PATH_TO_* selector and a file name into an absolute path, either inside the app's
 * private files or cache directory or under external storage. getFullPath switches on the
 * selector. The external-storage branches first check Environment.getExternalStorageState(). PDF
 * and addon paths fall back to the cache directory when storage is not mounted, while APK and
 * social-image paths come back as null, which getFullPath turns into "". Every branch except ROOT,
 * CACHE and the default builds its directory path, joins it with combine, and touches the
 * directory before returning. dumpPaths logs the tree under the files or cache directory.
 */
package com.valtarix.android.foundation.utility;

import android.os.Environment;

import com.valtarix.android.foundation.JarConfig;

import java.io.File;
import java.util.Locale;

public class OBPathUtil {
    private static final String FOLDER_FOR_PDF = "alleasy";
    private static final String FOLDER_FOR_PDF_COMPONENT = "PDF";
    private static final String FOLDER_FOR_ADDON_COMPONENT = "ADDON";
    private static final String FOLDER_FOR_APK_COMPONENT = "APK";
    private static final String FOLDER_FOR_PORTFOLIO = "portfolio";
    private static final String FOLDER_FOR_SOCIAL_IMAGE = "social_image";
    private static final String FOLDER_FOR_TENCENT = "tencent";
    /**
     * The PATH_TO_* values only serve as switch labels for getFullPath and dumpPaths; what matters
     * is that they are distinct.
     */
    public static final int PATH_TO_ROOT = 8577914;    //应用文件夹根目录 /data/data
    public static final int PATH_TO_CACHE = 8577915;   //应用缓存文件夹目录 /data/data/cache
    public static final int PATH_TO_DATABASE = 8577916;   //数据库目录
    public static final int PATH_TO_PDF = 8577917;     //pdf下载路径 sdcard/alleasy/PDF
    public static final int PATH_TO_PDF_ADDON = 8577918;     //pdf附属库
    public static final int PATH_TO_APK = 8577920;     //sdcard/alleasy/APK
    public static final int PATH_TO_SOCIAL_IMAGE = 8577921;     //sd卡中的社交图片
    public static final int PATH_TO_WEBCACHE = 8577922;  //webcache目录

    /**
     * Returns where file str lives in the area chosen by n, for example PATH_TO_CACHE with "a.txt"
     * gives "<cacheDir>/a.txt". ROOT and CACHE join with a bare "/" and create no directory. An
     * unknown n falls to default and returns "", because path is never assigned before that point.
     */
    public static String getFullPath(String str, int n) {
        String path = "";
        switch (n) {
            case PATH_TO_ROOT:
                return JarConfig.sApplicationContext.getFilesDir().getAbsolutePath() + "/" + str;
            case PATH_TO_CACHE:
                return JarConfig.sApplicationContext.getCacheDir().getAbsolutePath() + "/" + str;
            case PATH_TO_PDF:
                path = getPDFPath();
                // Only the directory goes to OBFileSysUtil.createDir; the file itself is never
                // created here, and the joined string is built before that call.
                str = OBPathUtil.combine(path, str);
                OBFileSysUtil.createDir(path);
                return str;
            case PATH_TO_PDF_ADDON:
                path = getPDFAddonPath();
                str = OBPathUtil.combine(path, str);
                OBFileSysUtil.createDir(path);
                return str;
            case PATH_TO_DATABASE:
                // The returned path comes from Context.getDatabasePath. The directory handed to
                // createDir is computed separately by getDBPath, not taken from that path's
                // parent.
                path = JarConfig.sApplicationContext.getDatabasePath(str).getAbsolutePath();
                OBFileSysUtil.createDir(getDBPath());
                return path;
            case PATH_TO_APK:
                path = getSDKPath();
                // getSDKPath gives null when external storage is not mounted; unlike the PDF cases
                // there is no cache fallback, so callers must handle "".
                if (path == null) {
                    return "";
                }
                str = OBPathUtil.combine(path, str);
                OBFileSysUtil.createDir(path);
                return str;
            case PATH_TO_SOCIAL_IMAGE:
                // The file lands in
                // FOLDER_FOR_TENCENT/FOLDER_FOR_PORTFOLIO/FOLDER_FOR_SOCIAL_IMAGE under the
                // external storage root.
                path = getSdcardPortfolioPath(FOLDER_FOR_SOCIAL_IMAGE);
                if (path == null) {
                    return "";
                }
                str = OBPathUtil.combine(path, str);
                OBFileSysUtil.createDir(path);
                return str;
            case PATH_TO_WEBCACHE:
                // The webcache folder always sits under the private files directory, so it needs
                // no mount check. The result of mkdirs is not examined.
                String webcachePath = JarConfig.sApplicationContext.getFilesDir().getAbsolutePath() + "/webcache";
                File webcacheFileDir = new File(webcachePath);
                if (webcacheFileDir != null) {
                    webcacheFileDir.mkdirs();
                }
                return webcachePath + "/" + str;
            default:
                return path;
        }
    }

    /**
     * Nests portfolioFileDir two levels down, under FOLDER_FOR_TENCENT and then
     * FOLDER_FOR_PORTFOLIO, in the external storage root. It returns null when storage state is
     * anything but MEDIA_MOUNTED.
     */
    public static String getSdcardPortfolioPath(String portfolioFileDir) {
        String sdcardDir = null;
        String isSDCardExist = Environment.getExternalStorageState();
        if (isSDCardExist.equals(Environment.MEDIA_MOUNTED)) {
            sdcardDir = Environment.getExternalStorageDirectory().toString();
        }
        if (sdcardDir != null) {
            String tencentFileDir = combine(sdcardDir, FOLDER_FOR_TENCENT);
            String portfolioDir = combine(tencentFileDir, FOLDER_FOR_PORTFOLIO);
            String resultDir = combine(portfolioDir, portfolioFileDir);
            return resultDir;
        }
        return null;
    }

    public static String getRootPath() {
        return JarConfig.sApplicationContext.getFilesDir().getAbsolutePath();
    }

    public static String getCachePath() {
        return JarConfig.sApplicationContext.getCacheDir().getAbsolutePath();
    }

    /**
     * Differs from getPDFAddonPath only in letter case. This method returns the full path of a
     * fixed archive name, and its directory is touched through getFullPath. getPDFAddonPath
     * returns only the directory.
     */
    public static String getPDFAddOnPath() {
        return getFullPath("qqstock_pdf27.zip", PATH_TO_PDF_ADDON);
    }

    /**
     * Never returns null, because an unmounted card falls back to <cacheDir>/ADDON instead of
     * <external>/FOLDER_FOR_PDF/ADDON.
     */
    public static String getPDFAddonPath() {
        String path = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString();
        }
        if (path != null) {
            path = combine(path, FOLDER_FOR_PDF);
            return combine(path, FOLDER_FOR_ADDON_COMPONENT);
        } else {
            return combine(getCachePath(), FOLDER_FOR_ADDON_COMPONENT);
        }
    }

    public static String getPDFPath() {
        String path = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString();
        }
        if (path != null) {
            path = combine(path, FOLDER_FOR_PDF);
            return combine(path, FOLDER_FOR_PDF_COMPONENT);
        } else {
            return combine(getCachePath(), FOLDER_FOR_PDF_COMPONENT);
        }
    }

    /**
     * Same layout as getPDFPath but with the APK folder, and it returns null rather than a cache
     * fallback when storage is unavailable.
     */
    public static String getSDKPath() {
        String path = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString();
        }

        if (path != null) {
            path = combine(path, FOLDER_FOR_PDF);
            path = combine(path, FOLDER_FOR_APK_COMPONENT);
        }

        return path;
    }

    /**
     * combine drops the fixed suffix's leading slash, so a data directory of "/data" yields
     * "/data/data/..." with no doubled slash.
     */
    public static String getDBPath() {
        String path = Environment.getDataDirectory().toString();
        if (path != null) {
            return combine(path, "/data/com.tencent.portfolio/databases");
        } else {
            return combine(getCachePath(), "/data/com.tencent.portfolio/databases");
        }
    }

    /**
     * Removes at most one leading "/" from next and adds a "/" to parent only if it is missing. So
     * combine("/a", "/b") and combine("/a/", "b") both give "/a/b". Null arguments are checked
     * through QLog.Assert with a message.
     */
    public static String combine(String parent, String next) {
        QLog.Assert(parent != null && next != null, "参数错误");
        int index = next.indexOf("/");
        if (index == 0) {
            next = next.substring(1, next.length());
        }
        if (!parent.endsWith("/")) {
            parent += "/";
        }

        return parent + next;
    }

    /**
     * output all files under the path in application directory
     */
    public static void dumpPaths(int pathType) {
        // Only ROOT and CACHE are walked; any other selector logs nothing.
        switch (pathType) {
            case PATH_TO_ROOT:
                dumpPaths(JarConfig.sApplicationContext.getFilesDir());
                break;
            case PATH_TO_CACHE:
                dumpPaths(JarConfig.sApplicationContext.getCacheDir());
                break;
            default:
                break;
        }
    }

    /**
     * Walks depth-first, logging each entry with folder:1 for directories and folder:0 for files,
     * before recursing into it.
     */
    private static void dumpPaths(File dir) {
        if (dir != null) {
            QLog.d(String.format(Locale.US, "folder:%d, path:%s", dir.isDirectory() ? 1 : 0, dir.getAbsolutePath()));
            if (dir.isDirectory()) {
                for (File subDir : dir.listFiles()) {
                    dumpPaths(subDir);
                }
            }
        }
    }
}
