/*
 * Loads bitmaps by URL through two cache levels: an in-memory LRU of BitmapDrawables sized in
 * kilobytes, and files on disk in a cache folder, each named from the MD5 of its URL.
 * asyncGetImageByUrl sends a memory hit through the main-thread handler. On a miss it records an
 * ImageTask in mWorkingTask under the URL and starts a download, with this object as the callback.
 * The download callbacks take the task out of the map and post it to the handler, which decodes
 * the file, optionally caches it in memory and calls the delegate's imageLoaded or imageFailed.
 * Delegates are held through SoftReference, so a collected delegate gets no callback.
 */
package com.valtarix.android.foundation.utility;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.valtarix.android.foundation.JarConfig;
import com.valtarix.android.foundation.cipher.OBMD5;
import com.valtarix.android.foundation.connection.OBFileDownloadManager;
import com.valtarix.android.foundation.connection.OBFileDownloadTask;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class OBImageCache implements OBFileDownloadManager.FileDownloadCallback {
	/**
	 * Capacity in the units returned by sizeOf, which are kilobytes, so the LRU holds about 1024
	 * KB of bitmap memory.
	 */
	private static final int DEFAULT_MEM_CACHE_SIZE = 1024;
	private static OBImageCache sImageCache = null;
	/**
	 * In-flight requests keyed by URL. A second request for the same URL replaces the earlier task
	 * in the map, so the download callbacks can only reach the later task's delegate.
	 */
	private HashMap<String, ImageTask> mWorkingTask = null;

	public static final String kFolderName = "imagecache";

	private static final String kCachedFileExt = ".cache";
	private Handler mMainHandler = null;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public static int getBitmapSize(BitmapDrawable bitmap) {
		if (Build.VERSION.SDK_INT >= 12) {
			return bitmap.getBitmap().getByteCount();
		} else {
			// Pre HC-MR1
			return bitmap.getBitmap().getRowBytes() * bitmap.getBitmap().getHeight();
		}
	}

	/**
	 * Returns the instance made in the static block; the constructor is public, so other instances
	 * can exist with their own maps and LRU.
	 */
	public static OBImageCache shared() {
		return sImageCache;
	}

	static {
		sImageCache = new OBImageCache();
	}

	public OBImageCache() {
		mWorkingTask = new HashMap<String, OBImageCache.ImageTask>();
		mMainHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {

				ImageTask task = (ImageTask) msg.obj;
				// The delegate may already be collected; each branch then does nothing, and for
				// STATE_COMPLETE even the decode and the memory caching are skipped.
				ImageCacheDelegate dele = task.mDelegate.get();
				switch (msg.what) {
				case ImageTask.STATE_MEMCACHE_COMPLETE:

					if (dele != null)
						dele.imageLoaded(task.mMemBmp, task.mUrl);
					break;
				case ImageTask.STATE_COMPLETE:
					if (dele != null) {
						Bitmap bmp = null;
						// The downloaded file may not be readable yet, so retry a few times
						for (int retry = 0; retry < 3; retry++) {
							try {
								bmp = OBBitmapFactory.decodeFile(task.mSaveTo, "TPImageCache_1#");
								if (bmp == null)
									Thread.sleep(50);
								else
									break;
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						// The file could not be decoded after the retries, so it is deleted to
						// keep getCacheBitmapByUrl from reading it later.
						if (bmp == null) {
							OBFileSysUtil.deleteFile(task.mSaveTo);
							dele.imageFailed(task.mUrl);
						} else {
							// Only requests made with cache true go into memory; the downloaded
							// file stays on disk either way.
							if (task.mCached)
								mMemoryCache.put(task.mUrl,
										new BitmapDrawable(JarConfig.sApplicationContext.getResources(), bmp));
							dele.imageLoaded(bmp, task.mUrl);
						}
					}
					break;
				case ImageTask.STATE_FAILED:
					if (dele != null) {
						dele.imageFailed(task.mUrl);
					}
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			}

		};
		mMemoryCache = new LruCache<String, BitmapDrawable>(DEFAULT_MEM_CACHE_SIZE) {
			@Override
			protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
				if (RecyclingBitmapDrawable.class.isInstance(oldValue)) {
					// The removed entry is a recycling drawable, so notify it
					// that it has been removed from the memory cache
					((RecyclingBitmapDrawable) oldValue).setIsCached(false);
				}
			}

			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				// Rounds down to whole kilobytes with a minimum of 1, so a tiny bitmap still
				// counts; 20000 bytes gives 19.
				final int bitmapSize = getBitmapSize(value) / 1024;
				return bitmapSize == 0 ? 1 : bitmapSize;
			}
		};
	}

	/**
	 * Per-request state. The handler reads mMemBmp for memory hits and mSaveTo for finished
	 * downloads.
	 */
	public class ImageTask {
		public static final int STATE_INIT = 0;
		public static final int STATE_COMPLETE = 1;
		public static final int STATE_FAILED = 2;
		public static final int STATE_MEMCACHE_COMPLETE = 3;
		public int mState = STATE_INIT;
		public String mUrl;
		public boolean mCached = false;
		public String mSaveTo;
		public OBFileDownloadTask mDldTask;
		/**
		 * Soft reference, so a pending request does not keep its delegate alive.
		 */
		public SoftReference<ImageCacheDelegate> mDelegate;
		public Bitmap mMemBmp;
	}

	LruCache<String, BitmapDrawable> mMemoryCache;

	/**
	 * Null URL or bitmap is ignored; the bitmap is wrapped so the LRU can size it.
	 */
	public void addBitmapToCache(String url, Bitmap bmp) {
		if (url != null && bmp != null) {
			if (mMemoryCache != null)
				mMemoryCache.put(url, new BitmapDrawable(JarConfig.sApplicationContext.getResources(), bmp));
		}
	}

	/**
	 * Null when the key is absent or has been evicted.
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache != null && mMemoryCache.get(key) != null ? mMemoryCache.get(key).getBitmap() : null;
	}

	public void clearMemoryCache() {
		if (mMemoryCache != null)
			mMemoryCache.evictAll();
	}

	/**
	 * Posts the task to the main handler with its current state as the message code.
	 */
	private void handleTask(ImageTask task) {
		mMainHandler.obtainMessage(task.mState, task).sendToTarget();
	}

	/**
	 * Looks up "key=<id>" in memory and falls back to decoding the resource. The decoded bitmap is
	 * not stored, so a hit needs an earlier addBitmapToCache under that key.
	 */
	public Bitmap getBitmapByResID(int resID) {
		Bitmap bitmap = getBitmapFromMemCache(String.format(Locale.US, "key=%d", resID));
		if (bitmap == null) {
			bitmap = OBBitmapFactory.decodeResource(JarConfig.sApplicationContext.getResources(), resID,
					"TPImageCache_2#");
		}
		return bitmap;
	}

	/**
	 * Builds the path cache folder/imagecache/<md5 of url>.cache and creates the folder on every
	 * call; a null URL gives null.
	 */
	public String getFilePathByUrl(String url) {
		String filePath;
		if (url == null)
			filePath = null;
		else {
			filePath = OBPathUtil.getFullPath(kFolderName + File.separator + OBMD5.md5String(url) + kCachedFileExt,
					OBPathUtil.PATH_TO_CACHE);
			OBFileSysUtil.createDir(OBPathUtil.getFullPath(kFolderName, OBPathUtil.PATH_TO_CACHE));
		}
		return filePath;
	}

	/**
	 * Synchronous lookup, memory first and then the disk file. A disk hit is not added to memory,
	 * and a null or empty URL gives null.
	 */
	public Bitmap getCacheBitmapByUrl(String url) {
		Bitmap bmp = null;
		if ((url != null) && (url.length() != 0)) {
			bmp = getBitmapFromMemCache(url);
			if (bmp == null) {
				String savePath = getFilePathByUrl(url);
				if (OBFileSysUtil.isDirFileExist(savePath))
					bmp = OBBitmapFactory.decodeFile(savePath, "TPImageCache_3#");
			}
		}
		return bmp;
	}

	/**
	 * Returns true for any non-empty URL, even with a null delegate. A memory hit is still
	 * delivered later through the handler and ignores the cache flag.
	 */
	public boolean asyncGetImageByUrl(String url, boolean cache, ImageCacheDelegate dele) {
		boolean result = false;
		if ((url != null) && (url.length() != 0)) {
			ImageTask task = new ImageTask();
			task.mUrl = url;
			task.mSaveTo = getFilePathByUrl(url);
			task.mState = ImageTask.STATE_INIT;
			task.mDelegate = new SoftReference<OBImageCache.ImageCacheDelegate>(dele);
			Bitmap bmp = getBitmapFromMemCache(url);
			if (bmp != null) {
				task.mState = ImageTask.STATE_MEMCACHE_COMPLETE;
				task.mMemBmp = bmp;
				handleTask(task);
			} else {
				task.mCached = cache;
				mWorkingTask.put(url, task);
				task.mDldTask = OBFileDownloadManager.startDownload(task.mUrl, task.mSaveTo, false, this);
			}

			result = true;
		}
		return result;
	}

	/**
	 * Cancels each listed download and drops its task; URLs with no task are skipped. Callers
	 * collect the URLs first so the map is not changed while they iterate its values.
	 */
	private void removeTasks(ArrayList<String> wouldBeRemoved) {
		for (String url : wouldBeRemoved) {
			ImageTask task = (ImageTask) mWorkingTask.get(url);
			if (task != null) {
				OBFileDownloadManager.removeDownload(task.mDldTask, url);
				mWorkingTask.remove(task.mUrl);
			}
		}
	}

	public void cancelAsyncGetImageByUrl(String url) {
		if ((url != null) && (url.length() != 0)) {
			ImageTask task = (ImageTask) mWorkingTask.get(url);
			if (task != null) {
				OBFileDownloadManager.removeDownload(task.mDldTask, url);
				mWorkingTask.remove(task.mUrl);
			}
		}
	}

	/**
	 * Cancels tasks whose delegate is dele, and also tasks whose delegate has been collected.
	 */
	public void cancelAsyncGetImageByDelegate(ImageCacheDelegate dele) {
		if (dele != null) {
			ArrayList<String> wouldBeRemoved = new ArrayList<String>();
			Iterator<ImageTask> it = mWorkingTask.values().iterator();
			while (it.hasNext()) {
				ImageTask task = it.next();
				ImageCacheDelegate litecoreDele = task.mDelegate.get();
				if (litecoreDele == null)
					wouldBeRemoved.add(task.mUrl);
				else if (litecoreDele == dele) {
					wouldBeRemoved.add(task.mUrl);
				}
			}
			removeTasks(wouldBeRemoved);
		}
	}

	public void cancelAllAsyncGetImage() {
		ArrayList<String> wouldBeRemoved = new ArrayList<String>();
		Iterator<ImageTask> it = mWorkingTask.values().iterator();
		while (it.hasNext()) {
			ImageTask task = it.next();
			wouldBeRemoved.add(task.mUrl);
		}
		removeTasks(wouldBeRemoved);
	}

	/**
	 * Both callbacks run on the main thread from the handler.
	 */
	public interface ImageCacheDelegate {

		public void imageLoaded(Bitmap bmp, String url);

		public void imageFailed(String url);

	}

	@Override
	public void onDownloadStart(String url) {

	}

	@Override
	public void onDownloadComplete(String url, String filePath) {
		// The task is removed before it is posted, so a later cancel for this URL finds nothing; a
		// URL with no task (already cancelled) is ignored.
		ImageTask task = (ImageTask) mWorkingTask.remove(url);
		if (task != null) {
			task.mState = ImageTask.STATE_COMPLETE;
			handleTask(task);
		}
	}

	@Override
	public void onDownloadFailed(String url, int statusCode, int errorType) {
		// The status code and error type are not passed on; the delegate only gets the URL.
		ImageTask task = (ImageTask) mWorkingTask.remove(url);
		if (task != null) {
			task.mState = ImageTask.STATE_FAILED;
			handleTask(task);
		}
	}

}
