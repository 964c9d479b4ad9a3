package com.valtarix.moa.photoview;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;

class SendSelectedClickListener implements View.OnClickListener {
    final PicturePreviewActivity activity;

    SendSelectedClickListener(PicturePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        final ArrayList<Uri> uris = new ArrayList<Uri>();
        for (PictureSelectorActivity.PicItem item : activity.picItems) {
            if (item.selected) {
                uris.add(Uri.parse("file://" + item.uri));
            }
        }
        intent.putExtra("sendOrigin", activity.originalBox.isChecked());
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, uris);
        // Result code 1 equals Activity.RESULT_FIRST_USER and differs from the RESULT_OK (-1)
        // returned by ConfirmClickListener, so the caller can tell sending apart from confirming.
        activity.setResult(1, intent);
        activity.finish();
    }
}
