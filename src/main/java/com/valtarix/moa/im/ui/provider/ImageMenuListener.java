/*
 * Acts on the choice made in an image message's long-press sheet, keeping the message, its image
 * content and the pressed view. Code 0 cancels any pending send of the image and deletes the
 * message. Code 1 copies the image's local, remote and thumbnail URIs into an MImageInfo and opens
 * contact selection to forward it. Code 2 collects the image into the user's files: a local image
 * is copied into the file store and uploaded, with FileCollectCallback2 reporting the result. An
 * image with only a remote URI is loaded through ImageLoader with ImageSaveListener as the
 * listener.
 */
package com.valtarix.moa.im.ui.provider;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.valtarix.android.foundation.cipher.OBMD5;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.contact.ui.SelectContactActivity;
import com.valtarix.moa.im.RongIM;
import com.valtarix.moa.im.data.MImageInfo;
import com.valtarix.moa.im.data.UIMessage;
import com.valtarix.moa.im.manager.SendImageManager;
import com.valtarix.moa.widget.ActionSheetDialog;
import com.valtarix.moa.workflow.myfiles.fileio.FileUtils2;
import com.valtarix.moa.workflow.myfiles.request.MyFileRequestManager;

import io.rong.imlib.RongIMClient;
import io.rong.message.ImageMessage;

import java.io.File;

class ImageMenuListener implements ActionSheetDialog.OnItemClickListener {
final ImageMessageProvider provider;
  
final UIMessage message;
  
final ImageMessage image;
  
final View view;

ImageMenuListener( ImageMessageProvider provider, UIMessage message, ImageMessage image, View view) {
    this.provider = provider;
    this.message = message;
    this.image = image;
    this.view = view;
  }


@Override
  public void onItemClick( int which ) {
    switch ( which ) {
      case 0: {//删除
        final int mId = message.getMessageId();
        // SendImageManager is asked to cancel sending for this conversation, target and message id
        // before the stored message is deleted; the delete passes a null callback.
        SendImageManager.getInstance().cancelSendingImage(message.getConversationType(), message.getTargetId(), message.getMessageId());
        RongIM.getInstance().deleteMessages(new int[] { mId }, (RongIMClient.ResultCallback) null);
      }
      break;
      
      case 1: {//转发
        MImageInfo imageInfo = new MImageInfo();
        // Each URI is copied only when present, so fields for missing URIs stay unset in the
        // MImageInfo.
        if (image.getLocalUri() != null) {
          imageInfo.mLocalUri = image.getLocalUri().toString();
        }

        if (image.getRemoteUri() != null) {
          imageInfo.mRemoteUri = image.getRemoteUri().toString();
        }

        if (image.getThumUri() != null) {
          imageInfo.mThumUri = image.getThumUri().toString();
        }
        
        Intent intent = new Intent(view.getContext(), SelectContactActivity.class);
        intent.putExtra("param_intent_from_mimage", imageInfo);
        // The image travels as the param_intent_from_mimage extra; display type 2 is passed
        // unchanged to SelectContactActivity.
        intent.putExtra("param_intent_select_contact_display_type", 2);
        view.getContext().startActivity(intent);
        
      }
      break;
      
      case 2: {//收藏
        // A local URI takes priority; the remote branch runs only when there is none.
        if ( image.getLocalUri() != null) {//有本地路径
          
          String filePath = FileUtils2.getPathFromUri( AppConfig.appContext, image.getLocalUri() );
          if (!TextUtils.isEmpty(filePath)) {
            
            final File file = new File( filePath );
            
            if ( file.exists() ) {
              // The file's MD5 and name give its target path in the user's files. Any file already
              // at that path is deleted before the copy.
              String md5 = OBMD5.getFileMD5(file);
              String fullP = FileUtils2.getMyFilePath(file.getName(), md5);
              
              if (!TextUtils.isEmpty(fullP)) {
                final File file2 = new File(fullP);
                if ( file2.exists() ) {
                  file2.delete();
                }
                
                FileUtils2.copyFile(file, fullP);
              }
              
              // The upload sends the original file, not the copy, and runs even when no target
              // path was found.
              MyFileRequestManager.getInstance().uploadFile(file, new FileCollectCallback2(this));
            }
          }
          
        } else if (image.getRemoteUri() != null) {//远程图片
          // A throwaway ImageView serves only as the load target; ImageSaveListener is the
          // listener for this load.
          ImageView imageView = new ImageView(AppConfig.appContext);
          ImageViewAware imageViewAware = new ImageViewAware(imageView);
          
          ImageLoader.getInstance().displayImage(image.getRemoteUri().toString(), imageViewAware, new ImageSaveListener(this));
        }
        
      }
      break;
    }
  }

}
