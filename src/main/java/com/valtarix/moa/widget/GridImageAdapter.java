/*
 * Image binder for ShareDialog's group nine-grid: each item is an image URL string, loaded into an
 * AsyncImageView with icon_ingroup_default_avatar passed as the drawable argument.
 */
package com.valtarix.moa.widget;

import android.content.Context;

import com.valtarix.moa.R;
import com.valtarix.moa.im.ui.widget.AsyncImageView;
import com.valtarix.moa.im.ui.widget.HeadImageBinder;

class GridImageAdapter extends HeadImageBinder<String> {
    final ShareDialog owner;

    GridImageAdapter(ShareDialog dialog) {
        owner = dialog;
    }

    @Override
    protected void bindImage(Context context, AsyncImageView imageView, String data) {
        imageView.loadImageUrl(data, R.drawable.icon_ingroup_default_avatar);
    }

    @Override
    protected AsyncImageView createImageView(Context context) {
        return super.createImageView(context);
    }
}
