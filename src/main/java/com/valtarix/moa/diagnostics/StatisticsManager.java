/*
 * Collects analytics events and exception records as JSON lines in temp files under a statistics
 * directory. It then renames those files into upload-ready names and hands batches of them to
 * StatisticsUploader. The event methods post messages to one HandlerThread, so writing, rolling
 * and uploading for events run in order there; reportException writes on the caller's thread
 * instead. The uploading flag, cleared by StatisticsUploadListener, stops uploadFiles from
 * starting a new batch while one is pending. StatisticsResponseParser deletes acknowledged files
 * and moves the last-upload time that rolling depends on.
 */
package com.valtarix.moa.diagnostics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.valtarix.android.foundation.JarEnv;
import com.valtarix.android.foundation.connection.OBNetworkMonitor;
import com.valtarix.android.foundation.utility.OBFileSysUtil;
import com.valtarix.android.foundation.utility.OBPathUtil;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.timeformat.TimeFormatter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsManager {

    private Handler handler;

    private static StatisticsManager instance;

    /**
     * Started in the constructor. HandlerThread.getLooper waits until the thread's looper exists,
     * so the handler can be built right after start.
     */
    private HandlerThread thread = new HandlerThread("Statistics");

    /**
     * Set before a batch goes to the uploader and cleared by StatisticsUploadListener on success
     * or error. While it is true, uploadFiles sends nothing.
     */
    boolean uploading = false;

    private StatisticsManager() {
        thread.start();
        handler = new StatisticsHandler(this, thread.getLooper());
    }

    public static synchronized StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    /**
     * The event type is fixed at 1000. The map is handed to the handler thread, where
     * handleStatistics adds the common fields and writes it.
     */
    public void logEvent(String event) {
        HashMap<String, String> data = new HashMap<>();
        data.put("ei", event);
        data.put("et", "1000");
        Message msg = new Message();
        msg.obj = data;
        msg.what = 1;
        handler.sendMessage(msg);
    }

    public void logEventWithParams(String event,HashMap<String, String> params) {
        HashMap<String, String> data = new HashMap<>();
        data.put("ei", event);
        data.put("et", "1000");
        // params become a JSON string here; toJson in handleStatistics parses the kv entry back,
        // so it is stored as a nested object. A null params gives an empty kv, which is stored as
        // a plain empty string.
        data.put("kv", toJson(params));
        Message msg = new Message();
        msg.obj = data;
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Runs on the handler thread. Rolling and uploading right after the append lets a file that
     * just crossed the size or age limit go out in the same pass.
     */
    void handleStatistics(HashMap<String, String> data) {
        addCommonParams(data);
        String destFilePath = getStatsDir() + File.separator
                + "statistics.tmp";
        String jsonString = toJson(data);
        writeToFile(destFilePath, jsonString);
        cleanStaleFiles();
        uploadFiles();
    }

    /**
     * Only the kv key is parsed as JSON text. Any JSONException, including a kv value that is not
     * a JSON object, discards the whole result and returns an empty string. Null input also
     * returns an empty string.
     */
    private String toJson(HashMap<String, String> data) {
        String result = "";
        try {
            if (data != null) {
                JSONObject jsonObject = new JSONObject();
                String key = null;
                String value = null;
                for (Map.Entry<String, String> it : data.entrySet()) {
                    key = it.getKey();
                    value = it.getValue();
                    if (!TextUtils.isEmpty(key) && key.equals("kv")
                            && !TextUtils.isEmpty(value)) {
                        jsonObject.put(key, new JSONObject(value));
                    } else {
                        jsonObject.put(key, value);
                    }
                }
                result = jsonObject.toString();
            }
        } catch (JSONException exp) {

        }
        return result;
    }

    public void reportException(String errorType, String errorCode) {
        recordException(errorType, errorCode);
    }

    /**
     * Writes to exception.tmp with event type 3. Unlike an event, it triggers no roll or upload;
     * the record waits for the next cleanStaleFiles and uploadFiles pass.
     */
    final void recordException(String errorType, String errorCode) {
        HashMap<String, String> data = new HashMap<>();
        data.put("et", "3");
        data.put("er", errorType);
        data.put("ec", errorCode);
        addCommonParams(data);
        String destFilePath = getStatsDir() + File.separator
                + "exception.tmp";
        String jsonString = toJson(data);
        writeToFile(destFilePath, jsonString);
    }

    private String getStatsDir() {
        return OBPathUtil.getFullPath("statistics" + File.separator,
                OBPathUtil.PATH_TO_ROOT);
    }

    /**
     * Appends one record per line, ending with CRLF, and creates the directory first if it is
     * missing. On an I/O failure the stack trace is printed and the record is lost.
     */
    private void writeToFile(String filePath, String text) {
        File destFile = new File(filePath);
        File parentDir = destFile.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        FileWriter writer = null;
        try {
            writer = new FileWriter(filePath, true);
            writer.write(text);
            writer.write("\r\n");
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Triggers a roll-and-upload pass on the handler thread without writing a new record.
     */
    public void requestUpload() {
        handler.sendEmptyMessage(4);
    }

    /**
     * The first call stores the current time, so the one-hour window in cleanStaleFiles starts
     * from first use rather than from zero.
     */
    private long getLastTime() {
        Context context = AppConfig.appContext;
        SharedPreferences preferences = context.getSharedPreferences("statistics",
                Context.MODE_PRIVATE);
        long time = preferences.getLong("statistics_last_time", 0);
        if (time == 0) {
            time = System.currentTimeMillis();
            preferences.edit().putLong("statistics_last_time", time).commit();
        }
        return time;
    }

    public void updateLastTime() {
        Context context = AppConfig.appContext;
        SharedPreferences preferences = context.getSharedPreferences("statistics",
                Context.MODE_PRIVATE);
        preferences.edit()
                .putLong("statistics_last_time", System.currentTimeMillis())
                .commit();
    }

    /**
     * Renames a .tmp file to its base name plus an underscore and the current millis. This drops
     * the suffix, so uploadFiles picks the file up and the next write starts a fresh temp file. A
     * file rolls when it is over 1,000,000 bytes or when more than 3,600,000 ms (one hour) have
     * passed since the stored time. For example, statistics.tmp at 1,200,000 bytes becomes
     * statistics_<millis>. Until updateLastTime moves the mark, every pass after the hour rolls
     * each temp file, whatever its size.
     */
    final void cleanStaleFiles() {
        File logDir = new File(getStatsDir());
        if (logDir.exists() && logDir.isDirectory()) {
            String[] logFiles = logDir.list();
            if (logFiles != null && logFiles.length > 0) {
                for (int i = 0; i < logFiles.length; ++i) {
                    if (logFiles[i].endsWith(".tmp")) {
                        File logFile = new File(logDir.getAbsolutePath(), logFiles[i]);
                        if (logFile.length() > 1000000L
                                || System.currentTimeMillis() - getLastTime() > 3600000L) {
                            logFile.renameTo(new File(logDir.getAbsolutePath(), logFiles[i]
                                    .substring(0, logFiles[i].length() - 4)
                                    + "_"
                                    + System.currentTimeMillis()));// 改名
                        }
                    }
                }
            }
        }
    }

    /**
     * Gathers up to five non-.tmp files, in the unspecified order File.list returns, and reads
     * each one fully into memory. If an upload is already pending, the files stay for a later
     * pass. Files are removed only when the server lists them as succeeded.
     */
    final void uploadFiles() {
        File logDir = new File(getStatsDir());
        if (logDir.exists() && logDir.isDirectory()) {
            String[] logFiles = logDir.list();
            if (logFiles != null && logFiles.length > 0) {
                ArrayList<StatisticsRecord> lis = new ArrayList<StatisticsRecord>();
                for (int i = 0; i < logFiles.length && lis.size() != 5; ++i) {
                    if (!logFiles[i].endsWith(".tmp")) {
                        StatisticsRecord record = new StatisticsRecord();
                        record.data = OBFileSysUtil.readDataFromFile(logDir.getAbsolutePath()
                                + File.separator + logFiles[i]);
                        record.fileName = logFiles[i];
                        record.path = logDir.getAbsolutePath() + File.separator + logFiles[i];
                        lis.add(record);
                    }
                }
                if (lis.size() > 0) {
                    if (!uploading) {
                        uploading = true;
                        StatisticsUploader.getInstance().upload(lis, new StatisticsUploadListener(this));
                    }
                }
            }
        }
    }

    /**
     * path is a name relative to the statistics directory, in the same form as
     * StatisticsRecord.fileName. A name that resolves outside that directory, such as ../other, is
     * ignored.
     */
    public void deleteFile(String path) {
        File baseDir = new File(getStatsDir());
        File file = new File(getStatsDir() + File.separator + path);
        if (!isInsideDir(baseDir, file)) {
            return;
        }
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Appending the separator before the prefix test keeps a sibling such as statistics2 from
     * matching statistics. A failed canonical resolution returns false, so nothing is deleted.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Overwrites same-named keys already in data. "op" is the operator (MCC+MNC), the first five
     * characters of the subscriber id when it is longer than five; otherwise it is empty. "sr" is whole pixels, e.g.
     * 1080*1920. "uid" is empty when the user is not logged in.
     */
    public void addCommonParams(HashMap<String, String> data) {
        data.put("cdate", TimeFormatter.currentTimeStampSeconds());
        data.put("ch", "01018");
        data.put("av", "1.0");
        data.put("ui", DeviceInfo.IdInfo.readDeviceId(AppConfig.appContext, ""));
        data.put("mc", DeviceInfo.getMacAddress());
        String imei = DeviceInfo.readSubscriberId(AppConfig.appContext, "");
        data.put("im", imei);
        data.put("mf", Build.MANUFACTURER);
        data.put("md", android.os.Build.MODEL);
        data.put("ip", DeviceInfo.getIpAddress());
        data.put("cn", OBNetworkMonitor.getNetworkTypeDesc());
        data.put("ov", JarEnv.sOsVersionString);
        data.put("lg", AppConfig.appContext.getResources().getConfiguration().locale.getLanguage());
        data.put("sr", (int) JarEnv.sScreenWidth + "*" + (int) JarEnv.sScreenHeight);
        data.put("ts", String.valueOf(System.currentTimeMillis()));
        data.put("fm", "moa_android");
        String deviceId = DeviceInfo.getDeviceId(AppConfig.appContext);
        data.put("di", deviceId);
        data.put("uid", AccountInfoManager.INSTANCE.isLogin() ? AccountInfoManager.INSTANCE.getUserID() : "");
        if (!TextUtils.isEmpty(imei) && imei.length() > 5) {
            data.put("op", imei.substring(0, 5));
        } else {
            data.put("op", "");
        }
        data.put("tz", DeviceInfo.getTimeZoneId());
        data.put("tn", DeviceInfo.getTimeZoneName());
        data.put("ky", "moa_android");
        data.put("id", "001");
    }

    /**
     * One file queued for upload: its full contents, its name inside the statistics directory and
     * its absolute path.
     */
    class StatisticsRecord {
        public byte[] data;

        public String fileName;

        public String path;
    }

}
