/*
 * Clears the manager's uploading flag when an upload ends, whether it succeeded or failed, so the
 * next uploadFiles pass can start another batch.
 */
package com.valtarix.moa.diagnostics;

class StatisticsUploadListener implements StatisticsUploader.UploadCallback {
    final StatisticsManager owner;

    StatisticsUploadListener(StatisticsManager manager) {
        owner = manager;
    }

    @Override
    public void onSuccess(Object arg0, boolean arg1, long arg2) {
        owner.uploading = false;
    }

    @Override
    public void onError(int arg0, int arg1, int arg2, String arg3,
                              boolean arg4) {
        owner.uploading = false;
    }

}
