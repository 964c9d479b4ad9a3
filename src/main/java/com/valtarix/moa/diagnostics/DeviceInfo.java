/*
 * Gathers device facts for diagnostics: a stable device identifier, the Wi-Fi MAC, the subscriber
 * ID, an IPv4 address, the time zone and the active network type. getDeviceId is the main path. It
 * checks the "PushService" preferences first, then falls back through IdInfo.load, a system
 * setting and an encoded file on external storage, and finally builds a new MD5-based identifier
 * that it writes back to those stores so later calls stop earlier in the chain. The other methods
 * are independent static readers that swallow most failures and return an empty string or a
 * supplied default instead of throwing.
 */
package com.valtarix.moa.diagnostics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valtarix.android.foundation.cipher.OBDES;
import com.valtarix.android.foundation.cipher.OBMD5;
import com.valtarix.moa.config.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceInfo {

    /**
     * Pairs the telephony-derived identifier with whether writing to Settings.System succeeded;
     * getDeviceId uses the flag to choose between the preferences-only branch and the branch that
     * also persists to settings and the file.
     */
    static final class IdInfo {
        public final String id;
        public final boolean settingsAccessible;

        private IdInfo(String id, boolean settingsAccessible) {
            this.id = id;
            this.settingsAccessible = settingsAccessible;
        }

        /**
         * Returns the telephony device ID, or defaultId when the service is absent, the call
         * throws (for example without permission) or the result is null or empty; exceptions are
         * discarded.
         */
        public static String readDeviceId(Context context, String defaultId) {
            String id = "";
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
                if (tm != null) {
                    id = tm.getDeviceId();
                }
            } catch (Exception e) {
            }
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
            return defaultId;
        }

        // settingsAccessible is false when the system settings could not be written
        static IdInfo load(Context context) {
            boolean settingsAccessible = true;
            String deviceId = "";
            try {
                // A value cached under "tx_setting_i" wins over a fresh telephony read; if this
                // read succeeds but the put below throws, the cached value is kept and only the
                // flag drops to false.
                deviceId = Settings.System.getString(context.getContentResolver(), "tx_setting_i");
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = readDeviceId(context, "");
                }
                Settings.System.putString(context.getContentResolver(), "tx_setting_i", deviceId);
            } catch (Exception e) {
                settingsAccessible = false;
                // The exception may come from the read itself, before deviceId was filled, so the
                // telephony lookup is retried here; the result can still be empty.
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = readDeviceId(context, "");
                }
            }
            return new IdInfo(deviceId, settingsAccessible);
        }
    }

    public static String getDeviceId(Context context) {
        // Once any branch stores an ID in these preferences, later calls return it without
        // touching settings, telephony or storage.
        String deviceid = context.getSharedPreferences("PushService", Context.MODE_PRIVATE).getString("deviceid", "");
        if (TextUtils.isEmpty(deviceid)) {
            IdInfo idInfo = IdInfo.load(context);
            String suid = idInfo.id;
            boolean settingsAccessible = idInfo.settingsAccessible;
            String androidId = getAndroidId(context);
            // Without writable settings the ID is derived deterministically, as the MD5 of the
            // package string, the telephony ID and the Android ID, so the same inputs give the
            // same ID again; it is cached only in preferences.
            if (!settingsAccessible) {
                deviceid = OBMD5.md5String("com.valtarix.moa" + suid + androidId);
                AppConfig.appContext.getSharedPreferences("PushService", Context.MODE_PRIVATE).edit().putString("deviceid", deviceid).commit();
            } else {
                // With writable settings, an ID already stored under this key is reused; otherwise
                // one is recovered from the external file and copied back into settings.
                deviceid = Settings.System.getString(context.getContentResolver(), "com.onbank.moa.deviceid");
                if (TextUtils.isEmpty(deviceid)) {
                    deviceid = readDeviceIdFile(suid);
                    if (!TextUtils.isEmpty(deviceid)) {
                        Settings.System.putString(context.getContentResolver(), "com.onbank.moa.deviceid", deviceid);
                    }
                }
                // Nothing was found anywhere, so a random UUID makes the new ID unique even when
                // suid and androidId are empty; only this branch writes the preferences, so an ID
                // found in settings or the file is looked up again on the next call.
                if (TextUtils.isEmpty(deviceid)) {
                    deviceid = OBMD5.md5String(suid + androidId + UUID.randomUUID().toString());
                    Settings.System.putString(context.getContentResolver(), "com.onbank.moa.deviceid", deviceid);
                    writeDeviceIdFile(suid, deviceid);
                    AppConfig.appContext.getSharedPreferences("PushService", Context.MODE_PRIVATE).edit().putString("deviceid", deviceid).commit();
                }
            }
        }
        return deviceid;
    }

    /**
     * Normalises a null Android ID to "" so the concatenations in getDeviceId never embed the text
     * "null".
     */
    private static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), "android_id");
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        return id;
    }

    // The file holds "systemId=deviceId", DES-encoded
    private static String readDeviceIdFile(String systemId) {
        // Without a system ID there is nothing to match the file's key against, so the file is not
        // read; writeDeviceIdFile skips writing for the same reason.
        if (TextUtils.isEmpty(systemId)) {
            return "";
        }
        File file = new File(Environment.getExternalStorageDirectory(), "onebank/moa/" + ".deviceid");
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            StringBuilder buf = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                buf.append(line).append("\r\n");
            }
            reader.close();
            // The whole file is decoded with OBDES using the same two fixed string arguments as
            // writeDeviceIdFile and then split on "="; exactly two parts are required and the
            // first must equal systemId, so "ABC=123" with systemId "ABC" returns "123", while
            // another system ID, or an ID containing "=", returns "".
            String plain = new String(OBDES.decode("DES_KEY_PLACEHOLDER", "DES_KEY_PLACEHOLDER", buf.toString().getBytes()));
            String[] pair = plain.split("=");
            if (pair != null && pair.length == 2 && systemId.equals(pair[0])) {
                return pair[1];
            }
            return "";
        } catch (FileNotFoundException e) {
            return "";
        } catch (IOException ex) {
            return "";
        } catch (Exception e2) {
            return "";
        }
    }

    private static void writeDeviceIdFile(String systemId, String id) {
        if (!TextUtils.isEmpty(systemId)) {
            StringBuilder content = new StringBuilder();
            // Builds the "systemId=id" pair that readDeviceIdFile splits and checks.
            content.append(systemId).append("=").append(id);
            File file = new File(Environment.getExternalStorageDirectory(), "onebank/moa/" + ".deviceid");
            try {
                // Creates the parent directory first so the FileWriter does not fail on a fresh
                // device; the writer then replaces any earlier content, and all errors are
                // ignored.
                new File(file.getParent()).mkdirs();
                FileWriter writer = new FileWriter(file, false);
                writer.write(new String(OBDES.encode("DES_KEY_PLACEHOLDER", "DES_KEY_PLACEHOLDER", content.toString().getBytes())));
                writer.flush();
                writer.close();
            } catch (IOException ex) {
            } catch (Exception e) {
            }
        }
    }

    public static String getMacAddress() {
        String str = "";
        String address = "";
        try {
            // Runs cat in a child process and keeps only the first line of its output, trimmed.
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            LineNumberReader input = new LineNumberReader(new InputStreamReader(pp.getInputStream()));
            while (true) {
                if (str == null) {
                    break;
                }
                str = input.readLine();
                if (str != null) {
                    address = str.trim();
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If wlan0 gave nothing, falls back to the eth0 address file, upper-cased and cut to 17
        // characters, the length of a colon-separated MAC such as "00:11:22:33:44:55"; a shorter
        // or missing file throws, and the empty wlan0 result is returned instead.
        if (address != null) {
            if (!"".equals(address)) {
                return address;
            }
        }
        try {
            return readFileToString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return address;
        }
    }

    public static String readFileToString(String path) throws IOException {
        // Reads with the platform default charset and closes the reader only when readAll returns
        // normally.
        FileReader reader = new FileReader(path);
        String fileContents = readAll(reader);
        reader.close();
        return fileContents;
    }

    public static String readAll(Reader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int read;
        // Appends 4096-character chunks until read returns -1; closing the reader is left to the
        // caller.
        do {
            read = reader.read(buffer);
            if (read < 0) {
                break;
            }
            builder.append(buffer, 0, read);
        } while (read >= 0);
        return builder.toString();
    }

    public static String readSubscriberId(Context context, String defaultSubscriberId) {
        // Follows the same pattern as IdInfo.readDeviceId: exceptions, null and empty results all
        // fall back to defaultSubscriberId.
        String subscriberId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            if (tm != null) {
                subscriberId = tm.getSubscriberId();
            }
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(subscriberId)) {
            return subscriberId;
        }
        return defaultSubscriberId;
    }

    // Returns the first non-loopback IPv4 address of the last interface that has one
    public static String getIpAddress() {
        String ipAdress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                Enumeration<InetAddress> address = en.nextElement().getInetAddresses();
                while (address.hasMoreElements()) {
                    InetAddress ip = address.nextElement();
                    if (!(ip instanceof Inet6Address) && !"127.0.0.1".equals(ip.getHostAddress())) {
                        ipAdress = ip.getHostAddress();
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            // Any partial result is dropped when enumeration fails.
            ipAdress = "";
        }
        return ipAdress;
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static String getTimeZoneName() {
        return TimeZone.getDefault().getDisplayName();
    }

    public static String getNetworkType() {
        // Reads AppConfig.appContext, so that context must be set before this is called.
        ConnectivityManager connmgr = (ConnectivityManager) AppConfig.appContext.getSystemService("connectivity");
        NetworkInfo info = connmgr.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Type 1 (ConnectivityManager.TYPE_WIFI) gives "WIFI", type 0 (TYPE_MOBILE) gives the
        // subtype name such as "LTE", and any other type gives its type name.
        if (info.getType() == 1) {
            return "WIFI";
        }
        if (info.getType() == 0) {
            return info.getSubtypeName();
        }
        return info.getTypeName();
    }
}
