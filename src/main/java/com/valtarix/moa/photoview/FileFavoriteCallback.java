/*
 * Reports the result of uploading a local image file for the favorite option in
 * ImageOptionsListener. On success it shows a toast. On failure the server status code goes to
 * AccountInfoManager first, then a failure toast appears. Progress is ignored.
 */
package com.valtarix.moa.photoview;

import android.widget.Toast;

import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;
import com.valtarix.moa.workflow.myfiles.request.MyFileRequestManager;

import java.util.List;

// 文件收藏
class FileFavoriteCallback implements MyFileRequestManager.UploadCallback {
    /**
     * The listener that created this callback; it is stored but not used by these callbacks.
     */
    final ImageOptionsListener owner;

    FileFavoriteCallback(ImageOptionsListener owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(long progress) {

    }

    @Override
    public void onSuccess(List<MFileInfo> listSuccess) {
        Toast.makeText(AppConfig.appContext, "已收藏至我的文件!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailed(int action, int errorcode, int statusCode, String message) {
        AccountInfoManager.INSTANCE.kickLoginByServer(statusCode);
        Toast.makeText(AppConfig.appContext, "文件收藏失败!", Toast.LENGTH_SHORT).show();
    }
}
