/*
 * Maps "my files" entries to local copies under their md5 and name, and resolves picked uris to
 * file paths, copying content that has no path. openMyFile decides between the local copy and the
 * download screen, and openFileWithViewer hands the file to another app.
 */
package com.valtarix.moa.workflow.myfiles.fileio;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.widget.Toast;

import com.valtarix.android.foundation.utility.OBFileSysUtil;
import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.fileview.util.FileHelper;
import com.valtarix.moa.workflow.myfiles.CollectedFilePreviewActivity;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Local copies of "my files": each file is kept under its md5 and name, so the same file is
 * downloaded once and opened from disk afterwards.
 */
public class FileUtils2 {

    /**
     * Path of the local copy, <app files>/myfiles/<md5>/<name>, with its folder created. Empty when
     * there is no name.
     */
    public static String getMyFilePath(String fileName, String md5) {
        // Callers treat the empty string as "no local path".
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        // External app storage may be unavailable, hence the internal fallback.
        File base = AppConfig.appContext.getExternalFilesDir(null);
        if (base == null) {
            base = AppConfig.appContext.getFilesDir();
        }
        // An empty md5 adds no folder, so such files sit directly in myfiles.
        File dir = new File(new File(base, "myfiles"), TextUtils.isEmpty(md5) ? "" : md5);
        // The folder is created even when the caller only checks for the file.
        OBFileSysUtil.makeSureDirExist(dir.getAbsolutePath());
        // Only the last part of fileName is used, so "a/b.pdf" becomes b.pdf inside the md5
        // folder.
        return new File(dir, new File(fileName).getName()).getAbsolutePath();
    }

    public static boolean copyFile(File src, String destPath) {
        // Returns false without copying when the source is null or missing.
        return src != null && src.exists() && OBFileSysUtil.copyFile(src.getAbsolutePath(), destPath);
    }

    /**
     * File path of a file:// or content:// uri. A content uri without a file path is copied into
     * the cache folder under its display name. Empty when the uri can't be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        // A uri with no scheme is treated as a plain path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        // Any scheme other than file or content, such as http, gives "".
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return "";
        }
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The data column is trusted only when it names a file that exists.
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0 && !TextUtils.isEmpty(cursor.getString(dataIndex))
                        && new File(cursor.getString(dataIndex)).exists()) {
                    return cursor.getString(dataIndex);
                }
                // The display name is kept as the name of the copy.
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    name = cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            // unreadable provider: fall through to the copy
        } finally {
            if (cursor != null) {
                // Runs also after the early return, so the cursor is always closed.
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(name)) {
            // Without a display name, the uri's last segment is used.
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Names are stripped to the last part, and copies with the same name overwrite each other
        // in cache/shared.
        File dest = new File(new File(context.getCacheDir(), "shared"), new File(name).getName());
        dest.getParentFile().mkdirs();
        InputStream input = null;
        OutputStream output = null;
        try {
            // Any failure to open, read or write returns "".
            input = context.getContentResolver().openInputStream(uri);
            output = new FileOutputStream(dest);
            // Copied in 4096-byte chunks until read reports end of stream.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            // The finally block still runs, closing both streams before the path is returned.
            return dest.getAbsolutePath();
        } catch (Exception e) {
            return "";
        } finally {
            // Close errors are ignored; the copy result has already been decided.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Opens the file in an app that views its type, or tells that no app can.
     */
    public static void openFileWithViewer(String fileName, String path, Context context) {
        Intent intent = FileHelper.getInstance().getOpenIntent(fileName, path, context);
        // A null intent goes straight to the toast.
        if (intent != null) {
            try {
                // startActivity throws when no app handles the intent; the catch falls through to
                // the toast.
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                // no viewer after all
            }
        }
        Toast.makeText(context, context.getString(R.string.rc_ac_file_preview_can_not_open_file), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the local copy when it is there; otherwise the download screen, which fetches the file
     * and then opens it.
     */
    public static void openMyFile(Context context, MFileInfo fileInfo) {
        // Same name and md5 give the same path, which makes the exists check below a cache lookup.
        String path = getMyFilePath(fileInfo.name, fileInfo.md5);
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            openFileWithViewer(fileInfo.name, path, context);
        } else {
            Intent intent = new Intent(context, CollectedFilePreviewActivity.class);
            // The whole file entry goes along as a Serializable extra.
            intent.putExtra(CollectedFilePreviewActivity.BUNDLE_FILE_INFO, fileInfo);
            context.startActivity(intent);
        }
    }
}
