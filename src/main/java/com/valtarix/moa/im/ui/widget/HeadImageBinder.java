/*
 * Base for binders that put an image of a T into an AsyncImageView. Subclasses implement
 * bindImage, and createImageView supplies a center-cropped view inflated from group_headimg_item.
 */
package com.valtarix.moa.im.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;

public abstract class HeadImageBinder<T> {

    protected AsyncImageView createImageView(Context context) {
        AsyncImageView imageView;
        // Inflates with the application-wide context held by AppConfig rather than the passed-in
        // context.
        LayoutInflater inflater = LayoutInflater.from(AppConfig.appContext);
        imageView = (AsyncImageView) inflater.inflate(R.layout.group_headimg_item, null);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    protected abstract void bindImage(Context context, AsyncImageView imageView, T userInfo);
}
