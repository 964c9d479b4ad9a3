/*
 * Handles messages for the main registration fragment. A message whose what equals refreshWhat (1)
 * makes RemoteControlManager refresh with true; any other message is ignored.
 */
package com.valtarix.moa.personal.registcompany;

import android.os.Handler;
import android.os.Message;

import com.valtarix.moa.remotecontrol.RemoteControlManager;

class MainFragmentHandler extends Handler {
    final RegistCompanyMainFragment fragment;

    MainFragmentHandler(RegistCompanyMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == RegistCompanyMainFragment.refreshWhat)
            RemoteControlManager.getInstance().refresh(true);
    }
}
