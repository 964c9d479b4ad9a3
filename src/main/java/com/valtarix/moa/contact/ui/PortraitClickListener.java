package com.valtarix.moa.contact.ui;

import android.os.Bundle;
import android.view.View;

import com.valtarix.android.foundation.framework.OBActivityHelper;
import com.valtarix.moa.photoview.PortraitPictureActivity;

/**
 * Opens PortraitPictureActivity for the shown person, passing the user id and the current
 * thumbnail URL in a Bundle. userInfo is dereferenced at tap time, so it must be set by then.
 */
class PortraitClickListener implements View.OnClickListener {

    final PersonInfoActivity activity;

    PortraitClickListener(PersonInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_picture_userid",
                activity.userId);
        bundle.putString("bundle_picture_thumburl",
                activity.userInfo.mImgUrl);
        OBActivityHelper.showActivity(activity,
                PortraitPictureActivity.class, bundle);
    }
}
