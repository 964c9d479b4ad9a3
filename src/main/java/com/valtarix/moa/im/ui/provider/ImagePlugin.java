/*
 * Adds an image button to the chat input panel. Tapping it opens PictureSelectorActivity for a
 * result, and the picked images are sent to the current conversation through SendImageManager.
 */
package com.valtarix.moa.im.ui.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.valtarix.moa.R;
import com.valtarix.moa.im.ImManager;
import com.valtarix.moa.im.manager.SendImageManager;
import com.valtarix.moa.photoview.PictureSelectorActivity;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

public class ImagePlugin extends InputPlugin.TextInputPlugin {

  public ImagePlugin(ImManager inputProvider)
  {
    super(inputProvider);
  }

  @Override
  public Drawable getIcon(Context context) {
    return context.getResources().getDrawable(R.drawable.rc_ic_picture);
  }

  @Override
  public CharSequence getTitle(Context context) {
    return context.getString(R.string.rc_plugins_image);
  }

  @Override
  public void onClick(View view) {
    Intent intent = new Intent();
    intent.setClass(view.getContext(), PictureSelectorActivity.class);
    startActivityForResult(intent, 23);
  }


  @Override
  public void onActivityResult( int requestCode, int resultCode, Intent data ) {
    super.onActivityResult(requestCode, resultCode, data);
    // -1 is Activity.RESULT_OK, so a cancelled picker sends nothing. sendOrigin defaults to false
    // when the picker did not set it, and the chosen images arrive as a parcelable list under the
    // Intent.EXTRA_RETURN_RESULT key.
    if ( resultCode == -1 ) {
      boolean origin = data.getBooleanExtra("sendOrigin", false);
      
      ArrayList urlList = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
      
      // The conversation is read when the result arrives and supplies both the conversation type
      // and the target id for sending.
      Conversation conversation = getConversation();
      SendImageManager.getInstance().sendImages( conversation.getConversationType(), conversation.getTargetId(), urlList, origin );
    }
  }
}
