/*
 * Reports the outcome of uploading a locally stored image into my files. Success shows a short
 * toast. Failure passes the server error code to AccountInfoManager.kickLoginByServer and then
 * shows a failure toast. Progress updates are ignored.
 */
package com.valtarix.moa.photoview;

import android.widget.Toast;

import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;
import com.valtarix.moa.workflow.myfiles.request.MyFileRequestManager;

import java.util.List;

class MyFilesCollectCallback implements MyFileRequestManager.UploadCallback {
    final PhotoOptionListener optionListener;

    MyFilesCollectCallback(PhotoOptionListener photoOptionListener) {
        this.optionListener = photoOptionListener;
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
        // The account manager sees the error code on every failure, before the toast is shown.
        Toast.makeText(AppConfig.appContext, "文件收藏失败!", Toast.LENGTH_SHORT).show();
    }
}
