/*
 * Wraps an ImageView with a PhotoViewAttacher created in the constructor. The tap and long-press
 * setters pass their listeners to the attacher, and the image setters ask it to fit the new
 * picture again through update().
 */
package com.valtarix.moa.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that zooms and drags its picture through a PhotoViewAttacher.
 */
public class PhotoView extends ImageView implements PhotoViewListener {
    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The attacher is created after super(). It switches the view to MATRIX scaling and
        // installs itself as the touch and layout listener.
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.PhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    public void setOnViewTapListener(PhotoViewAttacher.ViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    /**
     * The attacher takes every touch, so the long press reaches this listener through its gesture
     * detector.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        // super is not called, so View's own long-click handling never sees this listener.
        attacher.longClickListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // ImageView.setImageBitmap also goes through setImageDrawable, so bitmaps set by the
        // pagers are fitted here too.
        super.setImageDrawable(drawable);
        // Null while the ImageView constructor sets a picture from XML.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }
}
