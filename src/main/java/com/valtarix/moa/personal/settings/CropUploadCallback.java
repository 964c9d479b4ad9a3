package com.valtarix.moa.personal.settings;

import com.valtarix.android.foundation.framework.OBToast;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.personal.request.RequestManager;

class CropUploadCallback implements RequestManager.AvatarCallback {

    final CropPictureActivity activity;

    CropUploadCallback(CropPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final String filePath, boolean isSuc, long requestId) {
        OBToast.longTimeShow("上传成功");
        activity.okButton.setEnabled(true);
        activity.dismissProgressDialog();
        AccountInfoManager.INSTANCE.updateUserPortrait(filePath);
        activity.finish();
    }

    @Override
    public void onFailed(int exceptionType, int httpCode, int localExceptionType, String desc) {
        // On failure the activity stays open, and the re-enabled button lets the user save again.
        activity.showRequestFail(exceptionType, httpCode, localExceptionType, desc);
        activity.okButton.setEnabled(true);
        activity.dismissProgressDialog();
    }
}
