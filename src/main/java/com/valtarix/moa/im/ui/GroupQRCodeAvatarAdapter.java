/*
 * Binds avatar images for the group QR code screen. Each image path is loaded asynchronously into
 * an AsyncImageView, with the in-group default avatar drawable passed as the default image.
 */
package com.valtarix.moa.im.ui;

import android.content.Context;

import com.valtarix.moa.R;
import com.valtarix.moa.im.ui.widget.AsyncImageView;
import com.valtarix.moa.im.ui.widget.HeadImageBinder;

class GroupQRCodeAvatarAdapter extends HeadImageBinder<String> {

     final GroupQRCodeActivity activity;

     GroupQRCodeAvatarAdapter(GroupQRCodeActivity activity) {
          this.activity = activity;
     }

     @Override
     protected void bindImage(Context context, AsyncImageView image, String path) {
          image.load(path, R.drawable.icon_ingroup_default_avatar);
     }

     @Override
     protected AsyncImageView createImageView(Context context) {
          // Keeps the base class's image view as it is; only the binding is customised.
          return super.createImageView(context);
     }
}
