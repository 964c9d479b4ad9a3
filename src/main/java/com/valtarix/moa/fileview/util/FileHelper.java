/*
 * Stateless helpers for the file screens, reached through one shared instance. Icons are chosen by
 * matching the lower-cased file name against the suffix string arrays in TYPES, in table order,
 * where the first hit wins. Size text uses binary units with two decimals. The open intent takes
 * its MIME type from the file's extension and is returned only when some app can handle it.
 */
package com.valtarix.moa.fileview.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.fileview.data.FileInfo;

import java.io.File;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 文件类型工具: size texts, icons by file suffix, and the intent that opens a file.
 */
public class FileHelper {
    /**
     * Created when the class loads; it holds no state, so one instance serves every caller.
     */
    private static final FileHelper instance = new FileHelper();

    /**
     * Suffix arrays in the order they are tried, each with its list icon and the large icon of the
     * preview screens. A name that matches none gets the "else" icons.
     */
    private static final int[][] TYPES = {
            {R.array.rc_image_file_suffix, R.drawable.rc_file_icon_picture, R.drawable.rc_file_icon_picture_big},
            {R.array.rc_word_file_suffix, R.drawable.rc_file_icon_word, R.drawable.rc_file_icon_word_big},
            {R.array.rc_excel_file_suffix, R.drawable.rc_file_icon_excel, R.drawable.rc_file_icon_excel_big},
            {R.array.rc_ppt_file_suffix, R.drawable.rc_file_icon_ppt, R.drawable.rc_file_icon_ppt_big},
            {R.array.rc_pdf_file_suffix, R.drawable.rc_file_icon_pdf, R.drawable.rc_file_icon_pdf_big},
            {R.array.rc_html_file_suffix, R.drawable.rc_file_icon_html, R.drawable.rc_file_icon_html_big},
            {R.array.rc_zip_file_suffix, R.drawable.rc_file_icon_zip, R.drawable.rc_file_icon_zip_big},
            {R.array.rc_rar_file_suffix, R.drawable.rc_file_icon_zip, R.drawable.rc_file_icon_zip_big},
            {R.array.rc_audio_file_suffix, R.drawable.rc_ad_list_audio_icon, R.drawable.rc_ac_audio_file_icon},
            {R.array.rc_video_file_suffix, R.drawable.rc_ad_list_video_icon, R.drawable.rc_ac_video_file_icon},
            {R.array.rc_text_file_suffix, R.drawable.rc_ad_list_file_icon, R.drawable.rc_ac_text_file_icon},
            {R.array.rc_file_file_suffix, R.drawable.rc_ad_list_file_icon, R.drawable.rc_ac_text_file_icon},
            {R.array.rc_other_file_suffix, R.drawable.rc_ad_list_other_icon, R.drawable.rc_ac_other_file_icon}};

    private FileHelper() {
    }

    public static FileHelper getInstance() {
        return instance;
    }

    /**
     * 1023 gives "1023B", 1536 gives "1.50KB", 5 * 1024 * 1024 gives "5.00MB".
     */
    public String formatFileSize(long size) {
        // "0.00" always prints two decimals, so 1024 gives "1.00KB".
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    public String formatSize(long size) {
        return formatFileSize(size);
    }

    /**
     * List icon; a folder gets the folder icon.
     */
    public int getFileIcon(FileInfo fileInfo) {
        // Folders never reach suffix matching.
        return fileInfo.isDirectory() ? R.drawable.rc_ad_list_folder_icon : getFileIconRes(fileInfo.getFileName());
    }

    /**
     * Large icon of the file preview screen.
     */
    public int getFileIcon(String fileName) {
        // Column 2 of a TYPES row holds the large icon.
        return iconOf(fileName, 2, R.drawable.rc_file_icon_else_big);
    }

    /**
     * List icon.
     */
    public int getFileIconRes(String fileName) {
        // Column 1 of a TYPES row holds the list icon.
        return iconOf(fileName, 1, R.drawable.rc_file_icon_else);
    }

    /**
     * Large icon of the collected file preview screen.
     */
    public int getFileIconResId(String fileName) {
        return getFileIcon(fileName);
    }

    /**
     * Walks TYPES in order and returns the given column of the first row with a suffix that ends
     * the name, so earlier rows win when suffixes overlap. A null name, or a name that matches
     * nothing, gets the fallback.
     */
    private int iconOf(String fileName, int column, int fallback) {
        if (fileName != null) {
            // Locale.US keeps lower-casing the same on every device; under a Turkish locale, "I"
            // would become a dotless i.
            String name = fileName.toLowerCase(Locale.US);
            for (int[] type : TYPES) {
                // Loads the arrays from AppConfig.appContext on every call, so appContext must be
                // set before any icon is looked up.
                for (String suffix : AppConfig.appContext.getResources().getStringArray(type[0])) {
                    if (name.endsWith(suffix.toLowerCase(Locale.US))) {
                        return type[column];
                    }
                }
            }
        }
        return fallback;
    }

    /**
     * A view intent for the file with the MIME type of its suffix, or null when the type is unknown
     * or no app on the device opens it.
     */
    public Intent getOpenIntent(String fileName, String path, Context context) {
        int dot = fileName.lastIndexOf('.');
        // MimeTypeMap looks up lower-case extensions without the dot, so "Report.PDF" is looked up
        // as "pdf".
        String mimeType = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.US));
        if (mimeType == null) {
            // A second table tried when the Android map has no entry, or when the name has no dot.
            mimeType = URLConnection.guessContentTypeFromName(fileName);
        }
        if (mimeType == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the intent may be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
        // resolveActivity is null when no installed app takes this type, so callers get null
        // instead of a launch failure.
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }

    /**
     * Number of entries in a folder, hidden ones left out as in the file list.
     */
    public static int countChildren(FileInfo fileInfo) {
        // listFiles gives null for a path that is not a readable folder, which counts as 0.
        File[] children = new File(fileInfo.getFilePath()).listFiles();
        int count = 0;
        if (children != null) {
            for (File child : children) {
                if (!child.isHidden()) {
                    count++;
                }
            }
        }
        return count;
    }
}
