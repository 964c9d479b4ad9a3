/*
 * Runnable whose run asks the shared BacklogManager to cancel and refetch, keeping the listener
 * that built it.
 */
package com.valtarix.moa.im;

import com.valtarix.moa.workflow.manager.BacklogManager;

class IMManagerCenter$1$3 implements Runnable {
	final ReceiveMessageListener this$1;

	IMManagerCenter$1$3(ReceiveMessageListener listener) {
		this$1 = listener;
	}

	@Override
	public void run() {
		BacklogManager.getInstance().cancelAndRefetch();
	}
}
