/*
 * Shares the activity's image with one conversation when the share dialog confirms. If a local URI
 * is set, it builds an ImageMessage from the local URI plus any remote and thumbnail URIs and
 * sends it at once. If only a remote URI is set, it downloads the image off-screen and hands the
 * bitmap to ImageSaveListener, which saves and sends it. In both cases the note, if any, is sent
 * after the image.
 */
package com.valtarix.moa.contact.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.im.utils.RongIMHelper;
import com.valtarix.moa.widget.ShareDialog;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

class ImageShareListener implements ShareDialog.ShareCallback{
    final SelectContactActivity mActivity;
    final String mTargetId;
    final Conversation.ConversationType mType;

    ImageShareListener(SelectContactActivity activity, String targetId, Conversation.ConversationType type){
        mActivity = activity;
        mTargetId = targetId;
        mType = type;
    }

    @Override
    public void onShare(String message) {
        ImageMessage imageMessage = ImageMessage.obtain();
        // The local URI decides the path; the remote and thumbnail URIs are optional extras, each
        // set only when non-empty.
        if (mActivity.imageInfo != null && !TextUtils.isEmpty(mActivity.imageInfo.mLocalUri)) {
            imageMessage.setLocalUri(Uri.parse(mActivity.imageInfo.mLocalUri));
            if (mActivity.imageInfo != null && !TextUtils.isEmpty(mActivity.imageInfo.mRemoteUri)) {
                imageMessage.setRemoteUri(Uri.parse(mActivity.imageInfo.mRemoteUri));
            }
            if (mActivity.imageInfo != null && !TextUtils.isEmpty(mActivity.imageInfo.mThumUri)) {
                imageMessage.setThumUri(Uri.parse(mActivity.imageInfo.mThumUri));
            }
            RongIMHelper.sendImageMessage2(Message.obtain(mTargetId, mType, imageMessage), null, null, null);
            if (!TextUtils.isEmpty(message)) {
                RongIMHelper.sendTextMessage(Message.obtain(mTargetId, mType, TextMessage.obtain(message)), AccountInfoManager.INSTANCE.getUserName() + ":" + message, null);
            }
            Toast.makeText(mActivity, "发送成功", Toast.LENGTH_SHORT).show();
            // On the direct path the activity finishes here; on the download path
            // ImageSaveListener finishes it. With neither URI set, nothing is sent.
            mActivity.finish();
        } else if (!TextUtils.isEmpty(mActivity.imageInfo.mRemoteUri)) {
            // No local copy: download the remote image first, then send it
            com.nostra13.universalimageloader.core.imageaware.ImageViewAware imageAware = new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(new ImageView(AppConfig.appContext));
            ImageLoader.getInstance().displayImage(mActivity.imageInfo.mRemoteUri, imageAware, new ImageSaveListener(this,message));
        }
    }
}
