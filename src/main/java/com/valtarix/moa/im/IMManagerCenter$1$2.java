/*
 * Runnable whose run reloads the shared MessageBoxManager, keeping the listener that created it as
 * a field.
 */
package com.valtarix.moa.im;

import com.valtarix.moa.workflow.manager.MessageBoxManager;

class IMManagerCenter$1$2 implements Runnable {
	final ReceiveMessageListener this$1;

	IMManagerCenter$1$2(ReceiveMessageListener listener) {
		this$1 = listener;
	}

	@Override
	public void run() {
		MessageBoxManager.getInstance().reload();
	}
}
