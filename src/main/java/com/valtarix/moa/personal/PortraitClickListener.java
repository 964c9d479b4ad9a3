/*
 * Opens the full portrait view for the signed-in user. Each click packs the account's user id and
 * portrait URL into a Bundle and launches PortraitPictureActivity through OBActivityHelper.
 */
package com.valtarix.moa.personal;

import android.os.Bundle;
import android.view.View;

import com.valtarix.android.foundation.framework.OBActivityHelper;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.photoview.PortraitPictureActivity;

class PortraitClickListener implements View.OnClickListener {
    final PersonalFragment fragment;
    PortraitClickListener(PersonalFragment personalFragment) {
        this.fragment = personalFragment;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_picture_userid",
                AccountInfoManager.INSTANCE.getUserID());
        // The account portrait is sent as the thumbnail URL even when it is empty.
        // PersonalFragment itself only loads it when it is non-empty.
        bundle.putString("bundle_picture_thumburl",
                AccountInfoManager.INSTANCE.getUserPortrait());
        OBActivityHelper.showActivity(fragment.getActivity(),
                PortraitPictureActivity.class, bundle);
    }
}
