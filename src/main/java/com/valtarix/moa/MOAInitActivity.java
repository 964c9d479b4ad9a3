/*
 * Startup screen with a transparent background and no title bar. On creation it registers a
 * remote-control callback with RemoteCtrlManager and keeps the returned request id so that it can
 * cancel the request on re-registration or destroy. handleInitFailure hides the content and either
 * logs out and opens the relogin screen for an expired login, or shows a retry prompt that cannot
 * be dismissed by cancelling. Releasing the back key does nothing here.
 */
package com.valtarix.moa;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.valtarix.android.foundation.framework.OBActivityHelper;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.collection.CollectedRequestManager;
import com.valtarix.moa.remotecontrol.sync.RemoteCtrlManager;
import com.valtarix.moa.widget.CustomPromptDialog;

/**
 * 初始化信息界面
 */

public class MOAInitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moa_init_layout);
        initViews();
        // Runs after setContentView and initViews, so initContainer is already looked up when a
        // failure is handled.
        registerRemoteControlListener();
    }

    View initContainer;
    private void initViews(){
        initContainer = findViewById(R.id.init_container);
    }


    @Override
    protected boolean needGeneralHeader() {
        return false;
    }

    @Override
    protected boolean needTransparentBg() {
        return true;
    }

    private Integer remoteControlListenerId;
    /**
     * 请求响应id
     */
    Integer contactListenerId;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(remoteControlListenerId != null){
            // Cancels any pending remote-control or contact request on destroy so that callbacks
            // stop arriving for a finished screen; each id is reset to null so it is not cancelled
            // twice.
            RemoteCtrlManager.getInstance().cancelRequest(remoteControlListenerId.intValue());
            remoteControlListenerId = null;
        }
        if(contactListenerId != null){
            CollectedRequestManager.getInstance().cancel(contactListenerId.intValue());
            contactListenerId=null;
        }
    }

    /**
     * 注册远程控制请求响应
     */
    final void registerRemoteControlListener(){
        // Any earlier request is cancelled before a new one is made, so at most one remote-control
        // callback is registered per activity.
        if(remoteControlListenerId != null){
            RemoteCtrlManager.getInstance().cancelRequest(remoteControlListenerId.intValue());
            remoteControlListenerId = null;
        }
        remoteControlListenerId = RemoteCtrlManager.getInstance().requestRemoteCtrl(new RemoteControlCallback(this));
    }

    final void handleInitFailure(int caller, int action, int errcode, String errstr){
        if(initContainer != null){
            initContainer.setVisibility(View.GONE);
        }
        // An expired login clears the account and opens the relogin screen; any other error shows
        // a fixed network-retry prompt whose confirm button goes to InitViewListener, and
        // setCancelable(false) prevents dismissing it with back.
        if(errcode == RESPONSE_LOGIN_FAILED_CODE){
            AccountInfoManager.INSTANCE.logout();
            OBActivityHelper.showActivity(this, MOAReloginActivity.class, null);
        }else{
            CustomPromptDialog localCustomPromptDialog = CustomPromptDialog.createDialog(this).setContentText("初始数据拉取失败,请检查网络后重试").setPositiveButton("确定", new InitViewListener(this));
            localCustomPromptDialog.setCancelable(false);
            localCustomPromptDialog.show();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Consumes the back key release without calling super, so the default back
                // handling on key release does not run and the screen cannot be left that way.
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
}
