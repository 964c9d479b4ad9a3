/*
 * Receives the result of uploading an image into the user's files and reports it with a short
 * toast. On failure, the server error code goes to the account manager's kick-login check before
 * the toast is shown.
 */
package com.valtarix.moa.im.ui.provider;

import android.widget.Toast;

import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;
import com.valtarix.moa.workflow.myfiles.request.MyFileRequestManager;

import java.util.List;

class FileCollectCallback2 implements MyFileRequestManager.UploadCallback {
  final ImageMenuListener listener;

FileCollectCallback2( ImageMenuListener listener ) {
    this.listener = listener;
  }

@Override
  public void onSuccess( List<MFileInfo> fileInfos ) {
    Toast.makeText( AppConfig.appContext, "已收藏至我的文件!", Toast.LENGTH_SHORT).show();
  }

/**
 * Upload progress is ignored, so no progress is shown while an image is being collected.
 */
@Override
  public void onProgress( long totalSize ) {}

@Override
  public void onFailed( int response, int rescode, int errorCode, String errorDesc ) {
    AccountInfoManager.INSTANCE.kickLoginByServer( errorCode );
    Toast.makeText( AppConfig.appContext, "文件收藏失败!", Toast.LENGTH_SHORT).show();
  }
}
