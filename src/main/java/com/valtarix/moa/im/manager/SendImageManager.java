/*
 * Queues pictures for sending so only one upload runs at a time. sendImages compresses each
 * picture and inserts it into the store; each insert's callback marks the message SENDING, posts
 * it on the event bus, appends it to pending and calls sendNext, which starts it only if nothing
 * is in flight. The sending field marks the upload in flight; when it ends, sent clears it and
 * pulls the next picture. pending and sending are shared by callbacks that may run on other
 * threads, so they change only while the manager's lock is held.
 */
package com.valtarix.moa.im.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.im.ImManager;
import com.valtarix.moa.im.utils.RongIMHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.utils.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Sends picked pictures one at a time. Each picture is first stored as a message of the
 * conversation, so it shows at once as sending, and waits in the queue until the one before it
 * has been sent or has failed.
 */
public class SendImageManager {
	/**
	 * One app-wide instance, so every screen shares a single queue.
	 */
	private static final SendImageManager instance = new SendImageManager();
	private static final int THUMB_SIZE = 240;
	private static final int IMAGE_SIZE = 960;
	/**
	 * Inserted messages waiting to upload, oldest first; sendNext takes them from the head.
	 */
	private final LinkedList<Message> pending = new LinkedList<>();
	/**
	 * The message being uploaded, or null when none is; while it is non-null sendNext starts
	 * nothing.
	 */
	private Message sending;

	private SendImageManager() {
	}

	public static SendImageManager getInstance() {
		return instance;
	}

	/**
	 * Every picture gets a thumbnail; unless isFull, a copy scaled down to IMAGE_SIZE is sent instead
	 * of the original.
	 */
	public void sendImages(Conversation.ConversationType type, String targetId, List<Uri> localUris, boolean isFull) {
		for (Uri uri : localUris) {
			// compress runs here on the calling thread, once per picture, before the insert is
			// requested.
			RongIMClient.getInstance().insertMessage(type, targetId, null, compress(uri, isFull), new RongIMClient.ResultCallback<Message>() {
				@Override
				public void onSuccess(Message message) {
					// The status is set on both the object and the store, so the posted message
					// and a later reload both show it as sending.
					message.setSentStatus(Message.SentStatus.SENDING);
					RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.SENDING, null);
					ImManager.getInstance().getEventBus().post(message);
					// Locked on the same object as sendNext, sent and the cancel methods, since
					// insert callbacks may arrive while another thread reads the queue.
					synchronized (SendImageManager.this) {
						pending.add(message);
					}
					// Starts this picture only if nothing is in flight; otherwise it waits until
					// sent pulls it.
					sendNext();
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					// A failed insert is only logged: the picture never enters the queue and
					// nothing is posted for it.
					QLog.e("MOA_IMModule", "sendImages insertMessage -- onError: " + errorCode);
				}
			});
		}
	}

	/** Takes a waiting picture out of the queue; one already being sent goes on. */
	public synchronized void cancelSendingImage(Conversation.ConversationType type, String targetId, int messageId) {
		// A message is removed only when id, type and target all match; the message in sending is
		// no longer in pending, so its upload runs on, and the removed message is neither marked
		// nor posted here.
		for (Iterator<Message> it = pending.iterator(); it.hasNext(); ) {
			Message message = it.next();
			if (message.getMessageId() == messageId && message.getConversationType() == type && message.getTargetId().equals(targetId)) {
				it.remove();
			}
		}
	}

	/** Empties the queue (the connection is lost): the waiting pictures are marked failed. */
	public void cancelPending() {
		List<Message> cancelled;
		synchronized (this) {
			// The copy is taken under the lock and the statuses are written after it is released,
			// so event-bus subscribers never run while the lock is held.
			cancelled = new LinkedList<>(pending);
			pending.clear();
		}
		for (Message message : cancelled) {
			message.setSentStatus(Message.SentStatus.FAILED);
			RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED, null);
			ImManager.getInstance().getEventBus().post(message);
		}
	}

	private void sendNext() {
		Message next;
		synchronized (this) {
			if (sending != null || pending.isEmpty()) {
				return;
			}
			// The head is claimed under the lock, so two concurrent callers can't both start the
			// same picture.
			sending = next = pending.poll();
		}
		// RongIMHelper's own callbacks post the progress and the result; here only the queue moves on.
		RongIMHelper.sendImageMessage2(next, null, null, new RongIMClient.SendImageMessageCallback() {
			@Override
			public void onAttached(Message message) {
			}

			@Override
			public void onProgress(Message message, int progress) {
			}

			// Success and failure both free the slot; a failed picture is not retried.
			@Override
			public void onSuccess(Message message) {
				sent();
			}

			@Override
			public void onError(Message message, RongIMClient.ErrorCode errorCode) {
				sent();
			}
		});
	}

	private void sent() {
		synchronized (this) {
			// Cleared under the lock, then sendNext takes the lock again to pick the next picture.
			sending = null;
		}
		sendNext();
	}

	private static ImageMessage compress(Uri uri, boolean isFull) {
		Context context = ImManager.getInstance();
		File dir = new File(context.getCacheDir(), "image");
		dir.mkdirs();
		// Thumbnail: fitted into 240 by 240 pixels at JPEG quality 30; null when the picture can't
		// be read.
		Uri thumb = save(context, uri, THUMB_SIZE, 30, dir);
		// Unless isFull, a copy fitted into 960 by 960 at quality 85; when that copy can't be
		// made, the original uri is sent instead.
		Uri local = isFull ? null : save(context, uri, IMAGE_SIZE, 85, dir);
		return ImageMessage.obtain(thumb, local != null ? local : uri, isFull);
	}

	/** The picture scaled to fit size x size, as a JPEG file in dir; null when it can't be read. */
	private static Uri save(Context context, Uri uri, int size, int quality, File dir) {
		try {
			Bitmap bitmap = BitmapUtil.getResizedBitmap(context, uri, size, size);
			if (bitmap == null) {
				return null;
			}
			// createTempFile gives each copy its own name in dir, so many pictures sent together
			// don't overwrite each other.
			File file = File.createTempFile("image", ".jpg", dir);
			OutputStream out = new FileOutputStream(file);
			// The finally closes the file even if compress throws; an IOException from writing or
			// closing lands in the catch and the result is null.
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				out.close();
			}
			return Uri.fromFile(file);
		} catch (IOException e) {
			QLog.e("MOA_IMModule", "compress image -- " + e.getMessage());
			return null;
		}
	}
}
