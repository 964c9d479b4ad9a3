/*
 * Opens the preview screen showing only the selected pictures, gathered from every folder in
 * folderItems. It places them in the static PreviewCache and starts PicturePreviewActivity for a
 * result.
 */
package com.valtarix.moa.photoview;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

class PreviewAllClickListener implements View.OnClickListener {
    final PictureSelectorActivity activity;

    PreviewAllClickListener(PictureSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Unlike PhotoItemClickListener, no "index" extra is sent, and the order of pictures
        // follows folderItems' key iteration order.
        PictureSelectorActivity.PreviewCache.items = new ArrayList<PictureSelectorActivity.PicItem>();
        for (String key : activity.folderItems.keySet()) {
            for (PictureSelectorActivity.PicItem item : activity.folderItems.get(key)) {
                if (item.selected) {
                    PictureSelectorActivity.PreviewCache.items.add(item);
                }
            }
        }
        Intent intent = new Intent(activity, PicturePreviewActivity.class);
        intent.putExtra("limit", activity.limit);
        intent.putExtra("sendOrigin", activity.originalChecked);
        activity.startActivityForResult(intent, 0);
    }
}
