/*
 * Runnable whose run turns the shared RemoteControlManager on, keeping the listener that created
 * it as a field.
 */
package com.valtarix.moa.im;

import com.valtarix.moa.remotecontrol.RemoteControlManager;

class IMManagerCenter$1$5 implements Runnable {
	final ReceiveMessageListener this$1;

	IMManagerCenter$1$5(ReceiveMessageListener listener) {
		this$1 = listener;
	}

	@Override
	public void run() {
		RemoteControlManager.getInstance().setEnabled(true);
	}
}
