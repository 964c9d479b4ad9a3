/*
 * Finishes the preview screen with RESULT_OK and a "sendOrigin" extra copied from the
 * original-image checkbox, so the caller learns that state; no picture URIs are attached.
 */
package com.valtarix.moa.photoview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final PicturePreviewActivity activity;

    ConfirmClickListener(PicturePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("sendOrigin", activity.originalBox.isChecked());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
