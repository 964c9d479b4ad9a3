/*
 * Receives the remote image loaded for the favorite option in ImageOptionsListener and turns it
 * into an upload. When loading completes, it writes the bitmap as a JPEG at quality 100 into the
 * external save folder. It then copies the file into the my-files folder, keyed by name and MD5,
 * and uploads it with BitmapFavoriteCallback. Start, failure and cancel events are ignored, so a
 * failed load produces no message.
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

class ImageSaveListener implements ImageLoadingListener {
    /**
     * The creating listener, passed on to BitmapFavoriteCallback.
     */
    final ImageOptionsListener owner;

    ImageSaveListener(ImageOptionsListener owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // 先将Bitmap压缩写入文件, 再复制到收藏文件夹并上传
        FileOutputStream out = null;
        try {
            File folder = Environment.getExternalStorageDirectory();
            String downloadPath = AppConfig.appContext.getString(R.string.rc_image_default_saved_path);
            File saveLocation = new File(folder, downloadPath);

            if (!saveLocation.exists()) {
                saveLocation.mkdirs();
            }

            // The name is a fixed prefix plus TimeFormatter's current time stamp, so two saves
            // with the same stamp share one name; the delete below removes the earlier file first.
            String fileMiddleName = "图片_" + TimeFormatter.currentTimeStamp();

            //保存图片到图片存储目录
            File file = new File(saveLocation, fileMiddleName + ".jpeg");
            if (file.exists()) {
                file.delete();
            }

            out = new FileOutputStream(file);
            loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // Flushing before the MD5 and copy read the file makes sure the compressed bytes have
            // been written out; the stream itself is closed only in finally.
            out.flush();
            if(file != null){
                // 先把文件拷贝到WorkFlow下, 再走WorkFlow的上传
                String fileMD5 = OBMD5.getFileMD5(file);
                String cloneFileDirPath = FileUtils2.getMyFilePath(file.getName(), fileMD5);
                if(!TextUtils.isEmpty(cloneFileDirPath)){
                    File cloneFileDir = new File(cloneFileDirPath);
                    if(cloneFileDir.exists()){
                        cloneFileDir.delete();
                    }

                    FileUtils2.copyFile(file, cloneFileDirPath);
                }

                // 上传WorkFlow
                MyFileRequestManager.getInstance().uploadFile(file, new BitmapFavoriteCallback(this));
            }
        } catch (FileNotFoundException e) {
            // An exception thrown before the upload call skips the upload, is only printed, and
            // shows no toast.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not writing failed; errors on close are only
            // printed.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
