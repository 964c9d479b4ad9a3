/*
 * Reads the plugin list from a JSON pref file in the plugin folder, which counts only when its
 * companion cert matches the file's MD5, and from a copy bundled in assets. It then makes the
 * plugin folder agree with that list. initPluginInfo drives the whole path: both sources are read,
 * parsePluginPref merges them into mPluginInfos, and checkPluginJars deletes files with the wrong
 * MD5, copies missing built-in plugins out of assets and removes unlisted files. checkPluginJar,
 * installPluginJar and uninstallPluginJar later read and change the hasInstalled flags in
 * mPluginInfos, so they depend on an init that has already filled it.
 */
package com.valtarix.android.foundation.plugin.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.valtarix.android.foundation.cipher.OBMD5;
import com.valtarix.android.foundation.plugin.data.PluginEntity;
import com.valtarix.android.foundation.plugin.data.PluginInfos;
import com.valtarix.android.foundation.plugin.utils.OBPluginConstants;
import com.valtarix.android.foundation.plugin.utils.SignatureUtil;
import com.valtarix.android.foundation.utility.QLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OBPluginManager {

    private final static String TAG = "OBPluginManager";

    /**
     * Lazily created process-wide instance, built under the class lock in getInstance.
     */
    private static OBPluginManager sTPPluginManager = null;
    private Context mContext;
    /**
     * Maps plugin file name to its entity; stays null until parsePluginPref assigns it.
     */
    private PluginInfos mPluginInfos;
    private boolean hasInited = false;

    /**
     * Only the context from the first call is kept; contexts passed later are ignored.
     */
    public static OBPluginManager getInstance(final Context context) {
        if (sTPPluginManager == null) {
            synchronized (OBPluginManager.class) {
                if (sTPPluginManager == null) {
                    sTPPluginManager = new OBPluginManager(context);
                }
            }
        }
        return sTPPluginManager;
    }

    private OBPluginManager(final Context context) {
        mContext = context;
    }

    /**
     * A true result can still leave mPluginInfos null, when only the asset copy exists and it
     * fails to parse; checkPluginJars then does nothing.
     */
    public boolean initPluginInfo() {
        String pluginPref = verifyPluginPref();
        String defaultPref = verifyDefaultPref();
        // Neither a verified folder pref nor a non-empty asset copy exists, so there is nothing to
        // parse.
        if (TextUtils.isEmpty(pluginPref) && TextUtils.isEmpty(defaultPref)) {
            hasInited = false;
        } else if (!parsePluginPref(pluginPref, defaultPref)) {
            hasInited = false;
        } else {
            checkPluginJars();
            hasInited = true;
        }
        return hasInited;
    }

    public boolean hasInitPlugin() {
        return hasInited;
    }

    /**
     * Returns the folder's ini content only when its cert checks out; a missing file, empty
     * content, failed check or any exception gives null, which lets init fall back to the asset
     * copy.
     */
    private String verifyPluginPref() {
        String pluginCertContent = null;
        File pluginCertFile = new File(OBPluginConstants.getPluginPath(mContext) + "prefs_plugin.cert");
        if (pluginCertFile.exists()) {
            FileReader certFr = null;
            BufferedReader certBr = null;
            try {
                certFr = new FileReader(pluginCertFile);
                certBr = new BufferedReader(new FileReader(pluginCertFile));
                StringBuffer sb = new StringBuffer();
                String line = null;
                // readLine drops line terminators, so "a\nb" is collected as "ab"; the MD5 further
                // down is taken over this joined text, not over the raw file bytes.
                while ((line = certBr.readLine()) != null) {
                    sb.append(line);
                }
                pluginCertContent = sb.toString();
            } catch (Exception e) {
                QLog.e(TAG, "parsePluginPref exception -- " + e.toString());
            } finally {
                if (certFr != null) {
                    try {
                        certFr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (certBr != null) {
                    try {
                        certBr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The ini file is read only when the cert file existed and had content.
        if (!TextUtils.isEmpty(pluginCertContent)) {
            File pluginFile =  new File(OBPluginConstants.getPluginPath(mContext) + "prefs_plugin.ini");
            String pluginContent = null;
            if (pluginFile.exists()) {
                FileReader fr = null;
                BufferedReader br = null;
                try {
                    fr = new FileReader(pluginFile);
                    br = new BufferedReader(new FileReader(pluginFile));
                    StringBuffer pluginSb = new StringBuffer();
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        pluginSb.append(line);
                    }
                    pluginContent = pluginSb.toString();
                } catch (Exception e) {
                    QLog.e(TAG, "parsePluginPref exception -- " + e.toString());
                } finally {
                    if (fr != null) {
                        try {
                            fr.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(pluginContent)) {
                try {
                    // The cert file holds the MD5 of the pref file, signed with the private key
                    String result = OBMD5.md5String(pluginContent);
                    // Base64 text of an X.509-encoded RSA key, decoded and turned into a PublicKey
                    // for the check below.
                    String modulus = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCHEVG57NA62oLwbkM61o25TtXnG0KICXEftcx0hg+liU5CwIW5NpXIJAxYXk0iDIbMBNr2Scx2SQ00cBOpeUVB2GOEisxqzJvxE9QMkuwtYOnuhogLf7YYjT+5trrZ8RXfHRZr+RJQu0S40fGRDd7ALtkN9F2JIJxvg0M6mLKuqQIDAQAB";
                    X509EncodedKeySpec pubX509 = new X509EncodedKeySpec(Base64.decode(modulus, Base64.DEFAULT));
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    PublicKey pubKey = keyFactory.generatePublic(pubX509);
                    // getBytes uses the platform default charset, so the cert text is passed on as
                    // those bytes.
                    byte[] snBytes = pluginCertContent.getBytes();
                    // The key, the cert bytes and mode 0 go to SignatureUtil.handleData; its
                    // output, read as UTF-8, must equal the MD5 string of the joined pref content.
                    byte[] encryptBytes = SignatureUtil.handleData(pubKey, snBytes, 0);
                    // An empty digest or any difference rejects the folder pref, and the method
                    // falls through to return null.
                    if (!TextUtils.isEmpty(result) && result.equals(new String(encryptBytes, "utf-8"))) {
                        QLog.d(TAG, "check md5 signiture ok!!!");
                        return pluginContent;
                    } else {
                        QLog.d(TAG, "check md5 signiture error!!! -- ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * The asset copy is read with no cert check; a missing asset, a read error or empty content
     * all give null.
     */
    private String verifyDefaultPref() {
        String defaultContent = null;
        InputStream defaultInputStream = null;
        InputStreamReader defaultReader = null;
        BufferedReader defaultBuffer = null;
        try {
            defaultInputStream = mContext.getAssets().open("prefs_plugin.ini");
            defaultReader = new InputStreamReader(defaultInputStream);
            defaultBuffer = new BufferedReader(defaultReader);
            String line = null;
            StringBuffer sb = new StringBuffer();
            while ((line = defaultBuffer.readLine()) != null) {
                sb.append(line);
            }
            defaultContent = sb.toString();
            if (TextUtils.isEmpty(defaultContent)) {
                defaultContent = null;
            }
        } catch (Exception e) {
            QLog.e(TAG, "parsePluginPref exception -- " + e.toString());
            return null;
        } finally {
            if (defaultInputStream != null) {
                try {
                    defaultInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (defaultReader != null) {
                try {
                    defaultReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (defaultBuffer != null) {
                try {
                    defaultBuffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return defaultContent;
    }

    /**
     * The asset content is parsed first so that entries in the verified pref can refer to it
     * through useBuildIn. Both sources use the shape
     * {"pref":{"version":…},"plugins":[{"name","md5","url","useBuildIn"}]}.
     */
    private boolean parsePluginPref(final String pcontent, final String dcontent) {
        PluginInfos defaultInfos = null;
        if (!TextUtils.isEmpty(dcontent)) {
            try {
                JSONObject dObject = new JSONObject(dcontent);
                defaultInfos = new PluginInfos();
                JSONObject dPrefObject = dObject.optJSONObject("pref");
                if (dPrefObject != null) {
                    defaultInfos.mPerfVersion = dPrefObject.optString("version");
                }
                JSONArray dPluginArray = dObject.optJSONArray("plugins");
                if (dPluginArray != null && dPluginArray.length() > 0) {
                    defaultInfos.mPluginEntitys = new HashMap<String, PluginEntity>();
                    // Non-object array items are skipped; a repeated name overwrites the earlier
                    // entry, and a missing name is stored under the empty key.
                    for (int i = 0; i < dPluginArray.length(); ++i) {
                        JSONObject dPluginCfg = dPluginArray.optJSONObject(i);
                        if (dPluginCfg != null) {
                            PluginEntity pluginEntity = new PluginEntity();
                            String nameMd5 = dPluginCfg.optString("md5");
                            String url = dPluginCfg.optString("url");
                            String name = dPluginCfg.optString("name");
                            pluginEntity.mFileMd5 = nameMd5;
                            pluginEntity.mDownloadUrl = url;
                            // Every asset entry is marked built-in, so checkPluginJars copies it
                            // out of assets when the file is missing from the plugin folder.
                            pluginEntity.useBuildIn = true;
                            defaultInfos.mPluginEntitys.put(name, pluginEntity);
                        }
                    }
                }
            } catch (Exception e) {
                QLog.e(TAG, "parsePluginPref exception -- " + e.toString());
                // A parse error in the asset copy only drops the defaults; when there is no folder
                // pref the method still returns true with mPluginInfos null.
                defaultInfos = null;
            }
        }

        if (!TextUtils.isEmpty(pcontent)){
            try {
                JSONObject jObject = new JSONObject(pcontent);
                PluginInfos pluginInfos = new PluginInfos();
                JSONObject prefObject = jObject.optJSONObject("pref");
                if (prefObject != null) {
                    pluginInfos.mPerfVersion = prefObject.optString("version");
                }
                JSONArray pluginArray = jObject.optJSONArray("plugins");
                if (pluginArray != null && pluginArray.length() > 0) {
                    pluginInfos.mPluginEntitys = new HashMap<String, PluginEntity>();
                    for (int i = 0; i < pluginArray.length(); ++i) {
                        JSONObject pluginCfg = pluginArray.optJSONObject(i);
                        if (pluginCfg != null) {
                            String name = pluginCfg.optString("name");
                            // A useBuildIn entry reuses the asset's entity object itself, so later
                            // hasInstalled changes affect the same object; when defaultInfos is
                            // null the plugin is left out of the list.
                            boolean buildin = pluginCfg.optBoolean("useBuildIn", false);
                            if (buildin) {
                                if (defaultInfos != null && defaultInfos.mPluginEntitys.containsKey(name)) {
                                    pluginInfos.mPluginEntitys.put(name,defaultInfos.mPluginEntitys.get(name));
                                }
                            } else {
                                PluginEntity pluginEntity = new PluginEntity();
                                String nameMd5 = pluginCfg.optString("md5");
                                String url = pluginCfg.optString("url");
                                pluginEntity.mFileMd5 = nameMd5;
                                pluginEntity.mDownloadUrl = url;
                                pluginInfos.mPluginEntitys.put(name, pluginEntity);
                            }
                        }
                    }
                }
                // mPluginInfos is replaced only after the whole verified pref has parsed; on an
                // exception the previous value stays and false is returned.
                mPluginInfos = pluginInfos;
            } catch (Exception e) {
                QLog.e(TAG, "parsePluginPref exception -- " + e.toString());
                return false;
            }
        } else {
            // With no verified folder pref, the asset list is used as it is, and may be null.
            mPluginInfos = defaultInfos;
        }
        return true;
    }

    /**
     * Copies the asset of the same name into the plugin folder in 4096-byte chunks. A file already
     * there is never overwritten, and errors are only printed. mkdir creates only the last
     * directory level.
     */
    private void copyDefaultPluginToFolder(String pluginName) {
        String pluginName2 = OBPluginConstants.getPluginPath(mContext) + pluginName;
        File f = new File(OBPluginConstants.getPluginPath(mContext));
        if (!f.exists()) {
            f.mkdir();
        }
        int byteCount = 0;
        byte[] bFile = new byte[4096];
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            File f2 = new File(pluginName2);
            if (!f2.exists()) {
                is = mContext.getResources().getAssets().open(pluginName);
                fos = new FileOutputStream(pluginName2);
                // read returns -1 at end of stream; the loop also stops on a 0-byte read.
                while ((byteCount = is.read(bFile)) > 0) {
                    fos.write(bFile, 0, byteCount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The order matters: each listed file is verified first, then copied. A built-in file that
     * fails its MD5 is deleted in the first step, re-copied from assets in the second and marked
     * installed. The copied bytes are not hashed here, and the flag is set even if the copy failed
     * quietly.
     */
    private void checkPluginJars() {
        if (mPluginInfos != null && mPluginInfos.mPluginEntitys != null) {
			for (Map.Entry<String, PluginEntity> entry : mPluginInfos.mPluginEntitys.entrySet()) {
				String name = entry.getKey();
				PluginEntity value = entry.getValue();
				if (value != null) {
					// The file is looked up in the plugin folder under its list key, so the key
					// must equal the on-disk file name.
					if (!verifyPluginFile(new File(OBPluginConstants.getPluginPath(mContext) + name), name)) {
                        deleteUnsafePluginJar(name);
                    } else {
                        value.hasInstalled = true;
                    }
                    if (value.useBuildIn) {
                        File pFile = new File(OBPluginConstants.getPluginPath(mContext) + name);
                        if (!pFile.exists()) {
                        	copyDefaultPluginToFolder(name);
                        	value.hasInstalled = true;
                        }
                    }
				}
			}

            // Remove files in the plugin folder that are not listed in the prefs
            File pluginsFolder = new File(OBPluginConstants.getPluginPath(mContext));
            // The pref and cert files are kept; any other entry whose name is not a key in the
            // list is deleted.
            if (pluginsFolder.exists() && pluginsFolder.isDirectory()) {
                File[] pluginFiles = pluginsFolder.listFiles();
                if (pluginFiles != null && pluginFiles.length > 0 && mPluginInfos.mPluginEntitys != null) {
                    for (int i = 0; i < pluginFiles.length; ++i) {
                        if (pluginFiles[i].getName() != null && pluginFiles[i].exists() && !pluginFiles[i].getName().equals("prefs_plugin.ini") &&
                                !pluginFiles[i].getName().equals("prefs_plugin.cert") && !mPluginInfos.mPluginEntitys.containsKey(pluginFiles[i].getName())) {
                            pluginFiles[i].delete();
                        }
                    }
                }
            }
		}
    }

    /**
     * Hashes the file again on every call and needs all of these: the file exists, the name is
     * listed, the entry is marked installed, and its MD5 is non-empty and equal. For example, if
     * the file is replaced after init, the MD5 differs and the result is false.
     */
    public boolean checkPluginJar(String name) {
        File pFile = new File(OBPluginConstants.getPluginPath(mContext) + name);
        if (pFile.exists() && !TextUtils.isEmpty(name) && mPluginInfos != null && mPluginInfos.mPluginEntitys != null && mPluginInfos.mPluginEntitys.containsKey(name)) {
            PluginEntity value = mPluginInfos.mPluginEntitys.get(name);
            if (value != null && value.hasInstalled && !TextUtils.isEmpty(value.mFileMd5)) {
                String fmd5 = OBMD5.getFileMD5(pFile);
                if (fmd5 != null && fmd5.equals(value.mFileMd5)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    private void deleteUnsafePluginJar(String name) {
        File pFile = new File(OBPluginConstants.getPluginPath(mContext) + name);
        if (pFile.exists()) {
            pFile.delete();
        }
    }

    /**
     * Compares the MD5 of the given file, wherever it is, with the listed MD5 for the name. Unlike
     * checkPluginJar it ignores hasInstalled, and it returns false when the list is null or the
     * name has no MD5.
     */
    private boolean verifyPluginFile(File pFile, String name) {
        if (pFile.exists() && !TextUtils.isEmpty(name) && mPluginInfos != null && mPluginInfos.mPluginEntitys != null) {
            PluginEntity value = mPluginInfos.mPluginEntitys.get(name);
            if (value != null && !TextUtils.isEmpty(value.mFileMd5)) {
                String fmd5 = OBMD5.getFileMD5(pFile);
                return fmd5 != null && fmd5.equals(value.mFileMd5);
            }
        }
        return false;
    }

    /**
     * The incoming file is checked under its own name before it is moved into the plugin folder.
     * Any existing target is deleted first, and the result is whatever File.renameTo returns,
     * which can be false, for example across filesystems.
     */
    public boolean installPluginJar(File pluginFile) {
        boolean flag = false;
        if (verifyPluginFile(pluginFile, pluginFile.getName())) {
            PluginEntity plugin = mPluginInfos.mPluginEntitys.get(pluginFile.getName());
            File target = new File(OBPluginConstants.getPluginPath(mContext) + pluginFile.getName());
            if (target.exists()) {
                target.delete();
                if (plugin != null) {
                    // Cleared before the move so that a failed rename leaves the entry marked as
                    // not installed.
                    plugin.hasInstalled = false;
                }
            }
            boolean isSuccess = pluginFile.renameTo(target);
            if (isSuccess && plugin != null) {
                plugin.hasInstalled = true;
            }
            flag = isSuccess;
        }
        return flag;
    }

    /**
     * Needs mPluginInfos and its map to be non-null, so call it only after a successful init.
     * Names not in the list are ignored and their files are left in place.
     */
    public void uninstallPluginJar(String name) {
        PluginEntity plugin = mPluginInfos.mPluginEntitys.get(name);
        if (plugin != null) {
            File file = new File(OBPluginConstants.getPluginPath(mContext) + name);
            if (file.exists()) {
            	file.delete();
            }
            plugin.hasInstalled = false;
        }
    }
}
