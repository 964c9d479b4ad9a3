/*
 * Reports how uploading a saved image to the user's files turned out. Success shows a short toast.
 * Failure passes the error code to AccountInfoManager.kickLoginByServer and then shows a failure
 * toast. Progress updates are ignored.
 */
package com.valtarix.moa.im.ui.provider;

import android.widget.Toast;

import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;
import com.valtarix.moa.workflow.myfiles.request.MyFileRequestManager;

import java.util.List;

class FavoriteCallback implements MyFileRequestManager.UploadCallback {

    final ImageSaveListener saver;

    FavoriteCallback(ImageSaveListener saver) {
        this.saver = saver;
    }

    @Override
    public void onSuccess(List<MFileInfo> uploadFileInfoList) {
        Toast.makeText(AppConfig.appContext, "已收藏至我的文件!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailed(int type, int requestId, int errorCode, String errorMsg) {
        // The server error code is handed to the account manager first, so that call runs before
        // the failure toast appears.
        AccountInfoManager.INSTANCE.kickLoginByServer(errorCode);
        Toast.makeText(AppConfig.appContext, "文件收藏失败!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProgress(long progress) {

    }
}
