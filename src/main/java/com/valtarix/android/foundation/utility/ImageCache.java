/*
 * Keeps decoded bitmaps in a process-wide two-level cache: an in-memory LRU sized from the device
 * memory class, backed by a disk LRU of compressed PNGs. Writes go to both levels. Reads try
 * memory first and fall back to disk, and a disk hit is not copied back into memory. All
 * operations share one read-write lock; because it is reentrant, addBitmap can hold the write lock
 * while calling the per-level add methods, which lock again. Exceptions inside the locked sections
 * are swallowed, so failures show up only as false, null or a skipped write.
 */
package com.valtarix.android.foundation.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.valtarix.android.foundation.JarConfig;
import com.valtarix.android.foundation.utility.disklrucache.DiskLruImageCache;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ImageCache {
	/**
	 * Created eagerly when the class loads, so JarConfig.sApplicationContext must already be set
	 * by then, since the constructor and getMemCacheSize dereference it.
	 */
	private static ImageCache sInstance = new ImageCache();
	private LruCache<String, Bitmap> mMemoryCache;
	private DiskLruImageCache mDiskCache;
	/**
	 * Nothing in this class changes these two flags, so both cache levels are always consulted.
	 */
	private boolean mUseMemoryCache = true;
	private boolean mUseDiskCache = true;
	private final ReentrantReadWriteLock mOperationSeqReadWriteLock = new ReentrantReadWriteLock();
	private final Lock mReadSeqLock = mOperationSeqReadWriteLock.readLock();
	private final Lock mWriteSeqLock = mOperationSeqReadWriteLock.writeLock();

	private ImageCache() {
		int iMemCacheSize = getMemCacheSize();
		mMemoryCache = new LruCache<String, Bitmap>(iMemCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are counted in KB to match the capacity unit returned by getMemCacheSize,
				// so a bitmap under 1 KB counts as 0 toward the limit.
				return (bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};

		final int iDiskSize = 200 * 1024 * 1024;
		// The disk level stores entries as PNG under a 200 MB limit.
		mDiskCache = new DiskLruImageCache(JarConfig.sApplicationContext, "PortfolioImageDiskCache", iDiskSize,
				Bitmap.CompressFormat.PNG, 100, 66);

	}

	public int getMemCacheSize() {
		ActivityManager am = ((ActivityManager) JarConfig.sApplicationContext.getSystemService(Context.ACTIVITY_SERVICE));
		int iMem = am.getMemoryClass();
		// Memory cache size in KB: a fraction of the memory class, larger share on bigger devices
		int iDefNormalMemCacheSize = iMem > 128 ? 8 : iMem > 64 ? 16 : iMem > 32 ? 32 : 64;
		// Example: a memory class of 48 MB picks divisor 32, giving 1024 * 48 / 32 = 1536 KB; a
		// memory class of 256 MB picks divisor 8, giving 32768 KB.
		int iMemCacheSize = 1024 * iMem / iDefNormalMemCacheSize;
		return iMemCacheSize;
	}

	public static ImageCache shared() {
		return sInstance;
	}

	public void addBitmap(String sKey, Bitmap bitmap) {
		mWriteSeqLock.lock();
		try {
			final int iBitmapSize = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			// Only bitmaps under 1 MB enter memory: a 512x512 ARGB_8888 bitmap has 2048 row bytes,
			// so 2048 * 512 / 1024 = 1024 KB, and it goes to disk only.
			if (mUseMemoryCache == true && iBitmapSize < 1024) {
				addBitmapToMemoryCache(sKey, bitmap);
			}
			if (mUseDiskCache == true) {
				addBitmapToDiskCache(sKey, bitmap);
			}
		} catch (Exception ex) {
		} finally {
			mWriteSeqLock.unlock();
		}
	}

	public boolean containsBitmap(String sKey) {
		mReadSeqLock.lock();
		try {
			if (mUseMemoryCache == true) {
				// The read lock is reentrant, so the nested lock taken inside
				// getBitmapFromMemCache does not block.
				Bitmap b = getBitmapFromMemCache(sKey);
				if (b != null) {
					return true;
				}
			}
			if (mUseDiskCache == true) {
				return (mDiskCache.containsKey(sKey));
			}
		} catch (Exception ex) {
		} finally {
			mReadSeqLock.unlock();
		}
		return false;
	}

	public Bitmap getBitmap(String sKey) {
		mReadSeqLock.lock();
		try {
			Bitmap b = null;
			if (mUseMemoryCache == true) {
				b = getBitmapFromMemCache(sKey);
			}
			if (b != null) {
				return b;
			}
			if (mUseDiskCache == true) {
				return getBitmapFromDiskCache(sKey);
			}
		} catch (Exception ex) {
		} finally {
			mReadSeqLock.unlock();
		}
		return null;
	}

	public boolean containsBitmapInMemoryCache(String sKey) {
		boolean bContains = false;
		if (sKey != null) {
			mReadSeqLock.lock();
			try {
				Bitmap b = mMemoryCache.get(sKey);
				if (b != null) {
					bContains = true;
				}
			} catch (Exception ex) {
			} finally {
				mReadSeqLock.unlock();
			}
		}
		return bContains;
	}

	public boolean containsBitmapInDiskCache(String sKey) {
		boolean bContains = false;
		if (sKey != null) {
			mReadSeqLock.lock();
			try {
				bContains = mDiskCache.containsKey(sKey);
			} catch (Exception ex) {
			} finally {
				mReadSeqLock.unlock();
			}
		}
		return bContains;
	}

	public void addBitmapToMemoryCache(String sKey, Bitmap bitmap) {
		if (sKey != null && bitmap != null) {
			mWriteSeqLock.lock();
			try {
				// Removing first replaces any older bitmap under the same key, so the memory level
				// always holds the latest one.
				mMemoryCache.remove(sKey);
				mMemoryCache.put(sKey, bitmap);
			} catch (Exception ex) {
			} finally {
				mWriteSeqLock.unlock();
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String sKey) {
		Bitmap b = null;
		if (sKey != null) {
			mReadSeqLock.lock();
			try {
				b = mMemoryCache.get(sKey);
			} catch (Exception ex) {
				b = null;
			} finally {
				mReadSeqLock.unlock();
			}
		}
		return b;
	}

	public void addBitmapToDiskCache(String sKey, Bitmap bitmap) {
		if (sKey != null && bitmap != null) {
			mWriteSeqLock.lock();
			try {
				// Unlike the memory level, an existing disk entry is kept, so adding the same key
				// again does not overwrite what is already on disk.
				if (!mDiskCache.containsKey(sKey)) {
					mDiskCache.put(sKey, bitmap);
				}
			} catch (Exception ex) {
			} finally {
				mWriteSeqLock.unlock();
			}
		}
	}

	public Bitmap getBitmapFromDiskCache(String sKey) {
		Bitmap b = null;
		if (sKey != null) {
			mReadSeqLock.lock();
			try {
				b = mDiskCache.getBitmap(sKey);
			} catch (Exception ex) {
			} finally {
				mReadSeqLock.unlock();
			}
		}
		return b;
	}

	public Bitmap getBitmapFromDiskCache(String sKey, int iWidth, int iHeight) {
		Bitmap b = null;
		if (sKey != null) {
			mReadSeqLock.lock();
			try {
				// Passes the requested dimensions through to DiskLruImageCache.getBitmap; the
				// result is null on a miss or on any exception.
				b = mDiskCache.getBitmap(sKey, iWidth, iHeight);
			} catch (Exception ex) {
			} finally {
				mReadSeqLock.unlock();
			}
		}
		return b;
	}

	public void clearMemoryCache() {
		mWriteSeqLock.lock();
		try {
			mMemoryCache.evictAll();
		} catch (Exception ex) {
		} finally {
			mWriteSeqLock.unlock();
		}
	}

	public void clearFileCache() {
		mWriteSeqLock.lock();
		try {
			mDiskCache.clearCache();
		} catch (Exception ex) {
		} finally {
			mWriteSeqLock.unlock();
		}
	}
}
