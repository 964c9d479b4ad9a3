/*
 * Image view whose attributes RCDefDrawable and RCCornerRadius, read once in the constructor, give
 * the fallback picture and corner rounding used by setImageUri. Every public load method ends in
 * loadImage. That method cancels whatever the shared ImageLoader is still doing for this view,
 * then either shows the fallback directly or hands the url over with display options built for
 * that call.
 */
package com.valtarix.moa.im.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.valtarix.moa.R;

/**
 * Image view that loads its picture through Universal Image Loader. Callers name the same load in
 * several ways (loadImage, load, loadImageUrl, setImageUrl for a url with a fallback picture;
 * setImageUri, loadImageUri for a local or remote Uri); each name is kept and all do one load.
 */
public class AsyncImageView extends ImageView {
    private int defaultRes;
    private int cornerRadius;

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView);
        // 0 means no fallback picture. A radius of 0 means square corners.
        defaultRes = a.getResourceId(R.styleable.AsyncImageView_RCDefDrawable, 0);
        cornerRadius = a.getDimensionPixelSize(R.styleable.AsyncImageView_RCCornerRadius, 0);
        // The TypedArray is recycled once both values are read, as the platform requires.
        a.recycle();
    }

    /**
     * Shows defaultRes at once for an empty url, otherwise while the url loads and when it fails. A
     * load still running for an earlier url of this (recycled) view is dropped.
     */
    public void loadImage(String url, int defaultRes) {
        ImageLoader.getInstance().cancelDisplayTask(this);
        if (TextUtils.isEmpty(url)) {
            if (defaultRes != 0) {
                setImageResource(defaultRes);
            } else {
                // With no fallback the drawable is cleared, so a reused view does not keep the
                // previous picture.
                setImageDrawable(null);
            }
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(cornerRadius > 0 ? new RoundedBitmapDisplayer(cornerRadius) : new SimpleBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(url, this, options);
    }

    public void load(String url, int defaultRes) {
        loadImage(url, defaultRes);
    }

    public void loadImageUrl(String url, int defaultRes) {
        loadImage(url, defaultRes);
    }

    public void setImageUrl(String url, int defaultRes) {
        loadImage(url, defaultRes);
    }

    /**
     * A file://, content:// or http(s) Uri; the RCDefDrawable attribute is the fallback.
     */
    public void setImageUri(Uri uri) {
        // A null Uri becomes a null url, which takes loadImage's empty branch and shows the
        // attribute's fallback at once.
        loadImage(uri == null ? null : uri.toString(), defaultRes);
    }

    public void loadImageUri(Uri uri) {
        setImageUri(uri);
    }
}
