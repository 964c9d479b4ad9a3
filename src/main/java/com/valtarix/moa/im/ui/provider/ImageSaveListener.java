/*
 * Image-loader listener that acts only when an image finishes loading. It writes the bitmap as a
 * full-quality JPEG into a directory under external storage. It then copies that file to the path
 * FileUtils2 derives from the file name and MD5, and uploads it with a FavoriteCallback reporting
 * the result. Start, failure and cancel events do nothing. I/O errors are printed and swallowed,
 * and the stream is closed in finally.
 */
package com.valtarix.moa.im.ui.provider;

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

class ImageSaveListener implements ImageLoadingListener {

    final ImageMenuListener provider;

    ImageSaveListener(ImageMenuListener provider) {
        this.provider = provider;

    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    // 图片加载完成：保存到本地并收藏至我的文件
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Declared outside the try so the finally block can close it even when compress or flush
        // throws.
        FileOutputStream fileOutputStream = null;
        try {
            // 获取文件路径
            File savedImgDir = Environment.getExternalStorageDirectory();
            String savedPath = AppConfig.appContext.getString(R.string.rc_image_default_saved_path);
            File savedDir = new File(savedImgDir, savedPath);
            // If the directory cannot be created, opening the output stream throws
            // FileNotFoundException, which the first catch prints.
            if (!savedDir.exists()) {
                savedDir.mkdirs();
            }

            // The name comes from TimeFormatter.currentTimeStamp(), so two saves with the same
            // stamp target one file; the older one is deleted before writing.
            File imgFile = new File(savedDir, "图片_" + TimeFormatter.currentTimeStamp() + ".jpeg");
            if (imgFile.exists()) {
                imgFile.delete();
            }

            fileOutputStream = new FileOutputStream(imgFile);
            loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();

            File file = imgFile;
            if(file != null) {
                // The MD5 is computed after flush, so it covers the bytes just written.
                String md5 = OBMD5.getFileMD5(file);
                String filePath = FileUtils2.getMyFilePath(file.getName(), md5);
                // When getMyFilePath returns an empty path, the local copy is skipped, but the
                // upload below still runs.
                if (!TextUtils.isEmpty(filePath)) {
                    File targetFile = new File(filePath);
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    FileUtils2.copyFile(file, filePath);
                }
                // The upload sends the file saved under external storage, not the copy.
                MyFileRequestManager.getInstance().uploadFile(file, new FavoriteCallback(this));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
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
