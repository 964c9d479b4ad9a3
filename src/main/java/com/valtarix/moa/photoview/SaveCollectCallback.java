/*
 * Reports the upload that BitmapSaveListener starts after writing a downloaded image. Success
 * shows a short toast. Failure passes the server error code to
 * AccountInfoManager.kickLoginByServer and then shows a failure toast. Progress updates are
 * ignored.
 */
package com.valtarix.moa.photoview;

import android.widget.Toast;

import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;
import com.valtarix.moa.workflow.myfiles.request.MyFileRequestManager;

import java.util.List;

class SaveCollectCallback implements MyFileRequestManager.UploadCallback {
    final BitmapSaveListener saveListener;

    SaveCollectCallback(BitmapSaveListener bitmapSaveListener) {
        this.saveListener = bitmapSaveListener;
    }

    @Override
    public void onSuccess(List<MFileInfo> list) {
        Toast.makeText(AppConfig.appContext, "已收藏至我的文件!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProgress(long percent) {
    }

    @Override
    public void onFailed(int operation, int isSecurityFailed, int errorCode, String errorMessage) {
        AccountInfoManager.INSTANCE.kickLoginByServer(errorCode);
        // Both toasts use AppConfig.appContext rather than an activity, so they do not depend on
        // the photo screen still being open.
        Toast.makeText(AppConfig.appContext, "文件收藏失败!", Toast.LENGTH_SHORT).show();
    }
}
