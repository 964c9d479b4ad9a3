/*
 * Supplies images to the nine-grid group avatar in CollectedGroupFragment's list. Each URL is
 * loaded into an AsyncImageView with the default in-group avatar as placeholder, and the image
 * views come from the base class unchanged.
 */
package com.valtarix.moa.contact.ui;

import android.content.Context;

import com.valtarix.moa.R;
import com.valtarix.moa.im.ui.widget.AsyncImageView;
import com.valtarix.moa.im.ui.widget.HeadImageBinder;

class GroupAvatarLoader extends HeadImageBinder<String> {

    final CollectedGroupFragment.CollectedGroupAdapter owner;

    GroupAvatarLoader(CollectedGroupFragment.CollectedGroupAdapter adapter) {
        owner = adapter;
    }

    @Override
    protected void bindImage(Context context, AsyncImageView view, String url) {
        view.setImageUrl(url, R.drawable.icon_ingroup_default_avatar);
    }

    @Override
    protected AsyncImageView createImageView(Context context) {
        return super.createImageView(context);
    }
}
