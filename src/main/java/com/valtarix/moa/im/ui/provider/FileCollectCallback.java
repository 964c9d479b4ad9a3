/*
 * Handles the result of MyFileRequestManager.collectMyFile by showing a short toast on the
 * application context for both failure and success.
 */
package com.valtarix.moa.im.ui.provider;

import android.widget.Toast;

import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.workflow.myfiles.request.MyFileRequestManager;

class FileCollectCallback
    implements MyFileRequestManager.CollectCallback
{
    final FileMessageActionListener parent;
    FileCollectCallback(FileMessageActionListener filemessageactionlistener){
        parent = filemessageactionlistener;
    }
    @Override
    public void onFailed(int i, int j, int k, String s)
    {
        // Only the third failure code is used: it goes to AccountInfoManager.kickLoginByServer
        // before the failure toast is shown.
        AccountInfoManager.INSTANCE.kickLoginByServer(k);
        Toast.makeText(AppConfig.appContext, "\u6587\u4ef6\u6536\u85cf\u5931\u8d25", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(boolean flag, long l)
    {
        // Neither success argument is read, and only a fixed toast is shown.
        Toast.makeText(AppConfig.appContext, "\u5df2\u6536\u85cf\u81f3\u6211\u7684\u6587\u4ef6", Toast.LENGTH_SHORT).show();
    }
}
