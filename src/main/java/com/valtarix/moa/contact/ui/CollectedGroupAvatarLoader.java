/*
 * Binds a group avatar URL to an AsyncImageView for the collected-group list adapter, passing a
 * default in-group avatar drawable along with the URL; creating the image view is left to the base
 * binder.
 */
package com.valtarix.moa.contact.ui;

import android.content.Context;

import com.valtarix.moa.R;
import com.valtarix.moa.im.ui.widget.AsyncImageView;
import com.valtarix.moa.im.ui.widget.HeadImageBinder;

class CollectedGroupAvatarLoader extends HeadImageBinder<String>
{
    final CollectedGroupActivity.GroupAdapter adapter;

    CollectedGroupAvatarLoader(CollectedGroupActivity.GroupAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    protected AsyncImageView createImageView(Context context)
    {
        return super.createImageView(context);
    }

    @Override
    protected void bindImage(Context context, AsyncImageView imageView, String url)
    {
        imageView.loadImage(url, R.drawable.icon_ingroup_default_avatar);
    }
}
