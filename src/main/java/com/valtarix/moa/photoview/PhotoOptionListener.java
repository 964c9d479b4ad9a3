/*
 * Runs the action chosen from the long-press bottom sheet for the photo shown in the fragment:
 * position 0 forwards it, 1 collects it into my files, and 2 copies it into a gallery folder.
 * Image URIs come from the fragment's imageInfo, reached through the owning long-click listener
 * and its adapter. The save action uses the imageFile given at construction. Collecting uploads a
 * local file directly with MyFilesCollectCallback; for a remote-only image it downloads the bitmap
 * through the image loader and lets BitmapSaveListener write, copy and upload it.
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

class PhotoOptionListener implements BottomSheetDialog.ItemClickListener {
    /**
     * File backing the save option. It may be null or missing, which case 2 checks before copying.
     */
    final File imageFile;
    final PhotoLongClickListener owner;

    PhotoOptionListener(PhotoLongClickListener photoLongClickListener, File file) {
        this.owner = photoLongClickListener;
        this.imageFile = file;
    }

    @Override
    public void onItemClick(int position) {
        switch (position) {
            case 0:
                // Forward the image to a selected contact
                MImageInfo imageInfo = new MImageInfo();
                // Each URI is copied as a string only when present, so absent ones keep
                // MImageInfo's defaults.
                if (this.owner.adapter.fragment.imageInfo.getLocalUri() != null) {
                    imageInfo.mLocalUri = this.owner.adapter.fragment.imageInfo.getLocalUri().toString();
                }
                if (this.owner.adapter.fragment.imageInfo.getRemoteUri() != null) {
                    imageInfo.mRemoteUri = this.owner.adapter.fragment.imageInfo.getRemoteUri().toString();
                }
                if (this.owner.adapter.fragment.imageInfo.getThumUri() != null) {
                    imageInfo.mThumUri = this.owner.adapter.fragment.imageInfo.getThumUri().toString();
                }
                Intent bundle = new Intent(this.owner.adapter.fragment.getActivity(), SelectContactActivity.class);
                bundle.putExtra("param_intent_from_mimage", imageInfo);
                bundle.putExtra("param_intent_select_contact_display_type", 2);
                this.owner.adapter.fragment.getActivity().startActivity(bundle);
                return;
            case 1:
                // Collect the image into "my files"
                String picPath;
                // A local URI takes precedence and the remote URI is used only when no local one
                // exists; with neither, nothing happens.
                if (this.owner.adapter.fragment.imageInfo.getLocalUri() != null) {
                    picPath = FileUtils2.getPathFromUri(AppConfig.appContext, this.owner.adapter.fragment.imageInfo.getLocalUri());
                    // An empty resolved path or a missing file ends the action silently, with no
                    // toast and no upload.
                    if (!TextUtils.isEmpty(picPath)) {
                        File sourceFile = new File(picPath);
                        if (sourceFile.exists()) {
                            String md5 = OBMD5.getFileMD5(sourceFile);
                            // The destination is derived from the file name and its MD5. Any old
                            // file at that path is deleted before copying, and an empty path skips
                            // the copy but not the upload.
                            String destPath = FileUtils2.getMyFilePath(sourceFile.getName(), md5);
                            if (!TextUtils.isEmpty(destPath)) {
                                File destFile = new File(destPath);
                                if (destFile.exists()) {
                                    destFile.delete();
                                }
                                FileUtils2.copyFile(sourceFile, destPath);
                            }
                            MyFileRequestManager.getInstance().uploadFile(sourceFile, new MyFilesCollectCallback(this));
                        }
                    }
                } else if (this.owner.adapter.fragment.imageInfo.getRemoteUri() != null) {
                    // A new, unattached ImageView serves only as the display target displayImage
                    // requires; the downloaded bitmap is handled in
                    // BitmapSaveListener.onLoadingComplete.
                    ImageLoader.getInstance().displayImage(this.owner.adapter.fragment.imageInfo.getRemoteUri().toString(), new ImageViewAware(new ImageView(AppConfig.appContext)), new BitmapSaveListener(this));
                }
                return;
            case 2:
                // Save the image to external storage
                File sdcard = Environment.getExternalStorageDirectory();
                // The folder is created before the source check, so it can exist even when the
                // copy is refused.
                File dir = new File(sdcard, this.owner.adapter.fragment.getActivity().getString(R.string.rc_image_default_saved_path));
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (this.imageFile == null || !this.imageFile.exists()) {
                    Toast.makeText(this.owner.adapter.fragment.getActivity(), this.owner.adapter.fragment.getActivity().getString(R.string.rc_src_file_not_found), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The copy is named by the current time in milliseconds plus .jpg, and the
                // directory is passed separately with a trailing separator.
                picPath = System.currentTimeMillis() + ".jpg";
                FileUtils.copyFile(this.imageFile, dir.getPath() + File.separator, picPath);
                // The media scan lets the gallery index the new file, and the toast shows the full
                // saved path through the rc_save_picture_at format string.
                MediaScannerConnection.scanFile(this.owner.adapter.fragment.getActivity(), new String[]{dir.getPath() + File.separator + picPath}, null, null);
                Toast.makeText(this.owner.adapter.fragment.getActivity(), String.format(this.owner.adapter.fragment.getActivity().getString(R.string.rc_save_picture_at), dir.getPath() + File.separator + picPath), Toast.LENGTH_SHORT).show();
                return;
            // Any other position does nothing.
            default:
        }
    }
}
