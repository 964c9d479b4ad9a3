/*
 * Receives the bitmap that ImageShareListener downloads from a remote URI, writes it as a JPEG
 * under external storage, and sends that local file to the owner's conversation through
 * SendImageManager. The optional note follows as a text message, then a toast is shown and the
 * owner's activity finishes. The start, failure and cancel callbacks are empty, so a failed or
 * cancelled download sends nothing and leaves the activity open.
 */
package com.valtarix.moa.contact.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.im.manager.SendImageManager;
import com.valtarix.moa.im.utils.RongIMHelper;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

class ImageSaveListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener{
    final ImageShareListener mOwner;
    final String mMessage;
    ImageSaveListener(ImageShareListener owner,String message){
        this.mOwner = owner;
        this.mMessage = message;
    }
    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        FileOutputStream fos = null;
        try {
            File file = null;
            // The folder name comes from the app's saved-image path string resource; missing
            // parent folders are created.
            File dir = new File(Environment.getExternalStorageDirectory(), AppConfig.appContext.getString(R.string.rc_image_default_saved_path));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Named by the current time in milliseconds; an existing file with that name is
            // deleted before writing.
            file = new File(dir, System.currentTimeMillis() +".jpeg");
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; the flush completes the write before the
            // file is handed to the sender.
            loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            if (file != null) {
                ArrayList<Uri> localUris = new ArrayList<Uri>();
                localUris.add(Uri.fromFile(file));
                SendImageManager.getInstance().sendImages(mOwner.mType,mOwner.mTargetId,localUris,false);
                if(!TextUtils.isEmpty(mMessage)) {
                    // Unlike the other share paths, both string arguments here carry the user name
                    // and the note.
                    RongIMHelper.sendTextMessage(Message.obtain(mOwner.mTargetId, mOwner.mType, TextMessage.obtain(mMessage)),
                            AccountInfoManager.INSTANCE.getUserName() + ":" + mMessage,
                            AccountInfoManager.INSTANCE.getUserName() + ":" + mMessage);
                }
                Toast.makeText(mOwner.mActivity, "发送成功", Toast.LENGTH_SHORT).show();
                mOwner.mActivity.finish();
            }
        } catch (FileNotFoundException e) {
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
