/*
 * Opens the tapped grid picture. In mode 2, the picture's URI goes to CropPictureActivity and the
 * selector closes. Otherwise the current folder's items go into PreviewCache, and
 * PicturePreviewActivity is started for a result at the tapped item.
 */
package com.valtarix.moa.photoview;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.valtarix.moa.personal.settings.CropPictureActivity;

import java.util.ArrayList;

class PhotoItemClickListener implements AdapterView.OnItemClickListener {
    final PictureSelectorActivity activity;

    PhotoItemClickListener(PictureSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is ignored, and every other position is shifted down by one to index the item
        // lists, so grid cell 3 maps to item 2.
        if (position != 0) {
            if (activity.mode == 2) {
                Intent intent = new Intent(activity, CropPictureActivity.class);
                // An empty folder name means all items; otherwise getItemInFolder finds the item
                // within the named folder.
                Uri uri = Uri.parse((activity.folder.isEmpty()
                        ? activity.allItems.get(position - 1)
                        : activity.getItemInFolder(activity.folder, position - 1)).uri);
                intent.setData(uri);
                activity.startActivity(intent);
                activity.finish();
            } else {
                // A new list replaces whatever the static cache held before, and it is filled with
                // the same PicItem objects rather than copies.
                PictureSelectorActivity.PreviewCache.items = new ArrayList<PictureSelectorActivity.PicItem>();
                if (activity.folder.isEmpty()) {
                    PictureSelectorActivity.PreviewCache.items.addAll(activity.allItems);
                } else {
                    PictureSelectorActivity.PreviewCache.items.addAll(activity.folderItems.get(activity.folder));
                }
                Intent intent = new Intent(activity, PicturePreviewActivity.class);
                intent.putExtra("limit", activity.limit);
                intent.putExtra("index", position - 1);
                intent.putExtra("sendOrigin", activity.originalChecked);
                activity.startActivityForResult(intent, 0);
            }
        }
    }
}
