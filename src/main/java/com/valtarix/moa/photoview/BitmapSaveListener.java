/*
 * Turns a bitmap downloaded by the image loader into a collected file. When loading completes, the
 * bitmap is written as a JPEG under the configured external-storage folder, copied to a local path
 * derived from its name and MD5, and uploaded, with SaveCollectCallback reporting the upload
 * result. PhotoOptionListener creates it for images that have only a remote URI, and the started,
 * failed and cancelled events do nothing.
 */
package com.valtarix.moa.photoview;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valtarix.android.foundation.cipher.OBMD5;
import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.timeformat.TimeFormatter;
import com.valtarix.moa.workflow.myfiles.fileio.FileUtils2;
import com.valtarix.moa.workflow.myfiles.request.MyFileRequestManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class BitmapSaveListener implements ImageLoadingListener {
    final PhotoOptionListener optionListener;

    BitmapSaveListener(PhotoOptionListener photoOptionListener) {
        this.optionListener = photoOptionListener;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The stream is declared outside the try so the finally block can close it after any
        // exception.
        FileOutputStream fos = null;
        try {
            File sdcard = Environment.getExternalStorageDirectory();
            File dir = new File(sdcard, AppConfig.appContext.getString(R.string.rc_image_default_saved_path));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The name joins a prefix with the current timestamp, so two saves within the same
            // timestamp unit share a name; the existing file is deleted first so the new JPEG
            // replaces it.
            File file = new File(dir, "图片_" + TimeFormatter.currentTimeStamp() + ".jpeg");
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // Flushing pushes the compressed bytes to the file before its MD5 is computed from the
            // file's contents.
            fos.flush();
            if (file != null) {
                String md5 = OBMD5.getFileMD5(file);
                String destPath = FileUtils2.getMyFilePath(file.getName(), md5);
                // An empty destination path skips only the local copy; the upload below still
                // runs.
                if (!TextUtils.isEmpty(destPath)) {
                    File destFile = new File(destPath);
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                    FileUtils2.copyFile(file, destPath);
                }
                MyFileRequestManager.getInstance().uploadFile(file, new SaveCollectCallback(this));
            }
        } catch (FileNotFoundException e) {
            // Write errors are only logged, and because the upload sits inside the try, it is
            // skipped and no toast appears.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
