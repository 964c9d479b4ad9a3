/*
 * Wraps a media download callback so every stage is also posted as a DownloadEvent on ImManager's
 * bus. Each handler posts first and then forwards to the caller's callback, if there is one. The
 * event carries a state constant and a progress value. Success always reports 100 and error or
 * cancel report 0, so subscribers can draw progress from the events alone.
 */
package com.valtarix.moa.im;

import com.valtarix.moa.im.data.ImMessageEvents;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * Posts each step of a media download as a DownloadEvent, then relays it to the caller's callback,
 * which may be null.
 */
class DownloadMediaCallback implements IRongCallback.IDownloadMediaMessageCallback {
	final RongIM manager;
	final IRongCallback.IDownloadMediaMessageCallback callback;

	DownloadMediaCallback(RongIM manager, IRongCallback.IDownloadMediaMessageCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onSuccess(Message message) {
		// Success is reported as 100 whatever the last progress value was.
		ImManager.getInstance().getEventBus().post(new ImMessageEvents.DownloadEvent(message, ImMessageEvents.DownloadEvent.SUCCESS, 100));
		if (callback != null) {
			callback.onSuccess(message);
		}
	}

	@Override
	public void onProgress(Message message, int progress) {
		// The library's progress value is passed on unchanged.
		ImManager.getInstance().getEventBus().post(new ImMessageEvents.DownloadEvent(message, ImMessageEvents.DownloadEvent.PROGRESS, progress));
		if (callback != null) {
			callback.onProgress(message, progress);
		}
	}

	@Override
	public void onError(Message message, RongIMClient.ErrorCode errorCode) {
		// Error reports progress 0; the error code goes only to the caller's callback, not into
		// the event.
		ImManager.getInstance().getEventBus().post(new ImMessageEvents.DownloadEvent(message, ImMessageEvents.DownloadEvent.ERROR, 0));
		if (callback != null) {
			callback.onError(message, errorCode);
		}
	}

	@Override
	public void onCanceled(Message message) {
		// Cancel also reports progress 0, like an error, but with the CANCELED state so the two
		// can be told apart.
		ImManager.getInstance().getEventBus().post(new ImMessageEvents.DownloadEvent(message, ImMessageEvents.DownloadEvent.CANCELED, 0));
		if (callback != null) {
			callback.onCanceled(message);
		}
	}
}
