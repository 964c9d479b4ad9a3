/*
 * Shows the folder popup; FolderDismissTouchListener and FolderItemClickListener hide it again.
 */
package com.valtarix.moa.photoview;

import android.view.View;

class FolderToggleClickListener implements View.OnClickListener {
    final PictureSelectorActivity activity;

    FolderToggleClickListener(PictureSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.folderPopup.setVisibility(View.VISIBLE);
    }
}
