// Stand-in for the IM SDK (io.rong.*): send and download callbacks.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {
	interface ISendMessageCallback {
		/** The message is stored locally (it has its id) and is being sent. */
		void onAttached(Message message);

		void onSuccess(Message message);

		void onError(Message message, RongIMClient.ErrorCode errorCode);
	}

	interface ISendMediaMessageCallback extends ISendMessageCallback {
		/** Upload progress in percent. */
		void onProgress(Message message, int progress);

		void onCanceled(Message message);
	}

	interface IDownloadMediaMessageCallback {
		void onSuccess(Message message);

		void onProgress(Message message, int progress);

		void onError(Message message, RongIMClient.ErrorCode errorCode);

		void onCanceled(Message message);
	}
}
