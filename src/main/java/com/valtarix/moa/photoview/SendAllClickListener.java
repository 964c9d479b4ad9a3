package com.valtarix.moa.photoview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;

class SendAllClickListener implements View.OnClickListener {
    final PictureSelectorActivity activity;

    SendAllClickListener(PictureSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        final ArrayList<Uri> uris = new ArrayList<Uri>();
        // Collects selected pictures from every folder, not only the one shown.
        for (String key : activity.folderItems.keySet()) {
            for (PictureSelectorActivity.PicItem item : activity.folderItems.get(key)) {
                if (item.selected) {
                    uris.add(Uri.parse("file://" + item.uri));
                }
            }
        }
        intent.putExtra("sendOrigin", activity.originalChecked);
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, uris);
        // RESULT_OK here, while the preview's send button returns code 1.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
