/*
 * Handles the three bottom-sheet choices for an image, reaching the activity's messageInfo through
 * owner.adapter.activity. Row 0 forwards the image: it packs the local, remote and thumbnail URIs
 * into an MImageInfo and starts SelectContactActivity. Row 1 favorites the image. A local file is
 * copied into the my-files folder and uploaded with FileFavoriteCallback, while a remote-only
 * image is first loaded by ImageLoader and handed to ImageSaveListener. Row 2 copies the file
 * given at construction into the external save folder and asks the media scanner to index the
 * copy.
 */
package com.valtarix.moa.photoview;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.valtarix.android.foundation.cipher.OBMD5;
import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.contact.ui.SelectContactActivity;
import com.valtarix.moa.im.data.MImageInfo;
import com.valtarix.moa.widget.BottomSheetDialog;
import com.valtarix.moa.workflow.myfiles.fileio.FileUtils2;
import com.valtarix.moa.workflow.myfiles.request.MyFileRequestManager;

import io.rong.common.FileUtils;

import java.io.File;

/**
 * Listener for the image options in the bottom sheet.
 */
class ImageOptionsListener implements BottomSheetDialog.ItemClickListener {
    final ImageLongClickListener owner;
    /**
     * The image file used by the save option; if it is null or missing, the save option shows a
     * not-found toast instead.
     */
    final File file;

    ImageOptionsListener(ImageLongClickListener owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void onItemClick(int position) {
        // Positions outside 0 to 2 match no case and do nothing.
        switch (position) {
            case 0: {//转发
                MImageInfo mImageInfo = new MImageInfo();
                // Each URI is copied only when present, so any missing one keeps MImageInfo's
                // default value.
                if (owner.adapter.activity.messageInfo.getLocalUri() != null) {
                    mImageInfo.mLocalUri = owner.adapter.activity.messageInfo.getLocalUri().toString();
                }

                if (owner.adapter.activity.messageInfo.getRemoteUri() != null) {
                    mImageInfo.mRemoteUri = owner.adapter.activity.messageInfo.getRemoteUri().toString();
                }

                if(owner.adapter.activity.messageInfo.getThumUri() != null){
                    mImageInfo.mThumUri = owner.adapter.activity.messageInfo.getThumUri().toString();
                }

                Intent intent = new Intent(owner.adapter.activity, SelectContactActivity.class);
                intent.putExtra("param_intent_from_mimage", mImageInfo);
                intent.putExtra("param_intent_select_contact_display_type", 2);
                owner.adapter.activity.startActivity(intent);
                break;
            }
            case 1:{//收藏
                // A local URI takes priority; the remote branch runs only when there is no local
                // URI.
                if (owner.adapter.activity.messageInfo.getLocalUri() != null){
                    String imageFilePath = FileUtils2.getPathFromUri(AppConfig.appContext, owner.adapter.activity.messageInfo.getLocalUri());
                    // If the URI resolves to an empty path, or the file no longer exists, nothing
                    // is uploaded and no toast reports it.
                    if(!TextUtils.isEmpty(imageFilePath)){
                        File originImgFile = new File(imageFilePath);
                        if(originImgFile.exists()){
                            // 先把文件拷贝到WorkFlow下, 再走WorkFlow的上传
                            String fileMD5 = OBMD5.getFileMD5(originImgFile);
                            // The destination path is built from the file name and its MD5. Any
                            // existing file there is deleted before copying, and an empty path
                            // skips the copy but not the upload.
                            String cloneFileDirPath = FileUtils2.getMyFilePath(originImgFile.getName(), fileMD5);
                            if(!TextUtils.isEmpty(cloneFileDirPath)){
                                File cloneFileDir = new File(cloneFileDirPath);
                                if(cloneFileDir.exists()){
                                    cloneFileDir.delete();
                                }

                                FileUtils2.copyFile(originImgFile, cloneFileDirPath);
                            }

                            // 上传WorkFlow
                            MyFileRequestManager.getInstance().uploadFile(originImgFile, new FileFavoriteCallback(this));
                        }
                    }

                }else if(owner.adapter.activity.messageInfo.getRemoteUri() != null){
                    // The throwaway ImageView only gives ImageLoader a target; the work happens in
                    // ImageSaveListener once the bitmap arrives.
                    ImageView v = new ImageView(AppConfig.appContext);
                    ImageViewAware imageAware = new ImageViewAware(v);
                    ImageLoader.getInstance().displayImage(owner.adapter.activity.messageInfo.getRemoteUri().toString(), imageAware, new ImageSaveListener(this));
                }
                break;
            }
            case 2:{//保存
                File folder = Environment.getExternalStorageDirectory();
                String downloadPath = owner.adapter.activity.getString(R.string.rc_image_default_saved_path);
                File saveLocation = new File(folder, downloadPath);

                if (!saveLocation.exists()) {
                    saveLocation.mkdirs();
                }

                if (file != null && file.exists()) {
                    // The copy is named from the current millisecond count followed by ".jpg".
                    String fileName = System.currentTimeMillis() + ".jpg";
                    FileUtils.copyFile(file, saveLocation.getPath() + File.separator, fileName);

                    // Scanning the new path makes the copy visible to media queries; the same full
                    // path is then formatted into the confirmation toast.
                    MediaScannerConnection.scanFile(owner.adapter.activity, new String[]{saveLocation.getPath() + File.separator + fileName},
                            null, null);

                    String toast = owner.adapter.activity.getString(R.string.rc_save_picture_at);
                    Toast.makeText(owner.adapter.activity, String.format(toast, saveLocation.getPath() + File.separator + fileName), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(owner.adapter.activity, owner.adapter.activity.getString(R.string.rc_src_file_not_found), Toast.LENGTH_SHORT).show();
                }
                break;
            }

        }
    }
}
