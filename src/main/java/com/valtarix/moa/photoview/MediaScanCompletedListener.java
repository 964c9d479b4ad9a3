/*
 * Reloads the selector's image list whenever the media scanner finishes indexing a file, so a
 * newly scanned picture appears; the path and URI arguments are not used.
 */
package com.valtarix.moa.photoview;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    final PictureSelectorActivity activity;

    MediaScanCompletedListener(PictureSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        activity.reloadImages();
    }
}
