/*
 * Stores and loads bitmaps in an app-private disk cache backed by DiskLruCache, one file per key.
 * The constructor opens the cache once, and put and getBitmap then share that handle. A write
 * compresses the bitmap through an editor's only output stream and commits the entry only if
 * compression succeeds. A read decodes the snapshot's only input stream and always closes the
 * snapshot. If opening fails, the stack trace is also written to a text file at the root of
 * mounted external storage.
 */
package com.valtarix.android.foundation.utility.disklrucache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;
import com.valtarix.android.foundation.utility.OBBitmapFactory;
import com.valtarix.android.foundation.utility.QLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * 磁盘图片缓存
 * 
 */
public class DiskLruImageCache {

	/**
	 * Each entry holds exactly one value, which is why index 0 is the only stream index used in
	 * newOutputStream and getInputStream.
	 */
	private static final int VALUE_COUNT = 1;

	private DiskLruCache mDiskCache;
	/**
	 * Defaults to lossless PNG at full quality; these defaults remain only when DiskLruCache.open
	 * throws, because on success the constructor's arguments replace them.
	 */
	private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.PNG;
	private int mCompressQuality = 100;

	/**
	 * 创建实例
	 * 
	 * @param context
	 *            上下文
	 * @param uniqueName
	 *            公共路径
	 * @param diskCacheSize
	 *            磁盘缓存大小
	 * @param compressFormat
	 *            文件存储格式
	 * @param quality
	 *            存储质量
	 * @param appVersion
	 *            app版本号
	 */
	public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize, Bitmap.CompressFormat compressFormat, int quality, int appVersion) {
		try {
			final File diskCacheDir = getDiskCacheDir(context, uniqueName);
			// appVersion is passed to DiskLruCache, which discards existing entries when the
			// version differs from the one recorded in its journal; diskCacheSize is the byte
			// limit for the least-recently-used eviction.
			mDiskCache = DiskLruCache.open(diskCacheDir, appVersion, VALUE_COUNT, diskCacheSize);
			mCompressFormat = compressFormat;
			mCompressQuality = quality;
		} catch (IOException e) {
			// On failure mDiskCache stays null, and the format and quality keep their field
			// defaults.
			e.printStackTrace();
			// sd卡已挂载时，将异常信息写入sd卡根目录下的文件
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				String sdcardPath = Environment.getExternalStorageDirectory().toString();
				if (sdcardPath != null){
					// Avoids a doubled separator: a root of "/mnt/sdcard/" and one of
					// "/mnt/sdcard" both end in "/portfolio_disk_lru.txt".
					if (sdcardPath.endsWith("/")) {
						sdcardPath += "portfolio_disk_lru.txt";
					}else{
						sdcardPath += "/portfolio_disk_lru.txt";
					}
				}
				try {
					File saveFile = new File(sdcardPath);
					PrintStream ps = new PrintStream(saveFile);
					e.printStackTrace(ps);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * 将Bitmap流写入文件
	 * 
	 * @param bitmap
	 *            需要写入的Bitmap
	 * @param editor
	 *            依赖key创建的编辑器
	 * @return 是否成功 true:成功 false:失败
	 * @throws IOException
	 */
	private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {
		OutputStream out = null;
		try {
			// The 8 KB buffer batches the compressor's small writes; the finally block closes the
			// stream even when compress throws, so the editor's file is released before commit or
			// abort.
			out = new BufferedOutputStream(editor.newOutputStream(0), 8 * 1024);
			return bitmap.compress(mCompressFormat, mCompressQuality, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 获取磁盘缓存存储路径
	 * 
	 * @param context
	 *            上下文
	 * @param uniqueName
	 *            公共路径名
	 * @return 实体路径
	 */
	private File getDiskCacheDir(Context context, String uniqueName) {
		// Uses the app's internal cache directory, so a uniqueName of "images" resolves to
		// "<cacheDir>/images".
		final String cachePath = context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * 放入磁盘缓存
	 * 
	 * @param key
	 *            键
	 * @param bitmap
	 *            需要缓存的位图
	 */
	public void put(String key, Bitmap bitmap) {
		DiskLruCache.Editor editor = null;
		try {
			// DiskLruCache returns null here while another edit of the same key is still open, so
			// a concurrent put for that key is silently skipped.
			editor = mDiskCache.edit(key);
			if (editor == null) {
				return;
			}

			// Flushes the cache and then commits so that the entry becomes readable only after a
			// complete write; a failed compression aborts, which discards the partial file.
			if (writeBitmapToFile(bitmap, editor)) {
				mDiskCache.flush();
				editor.commit();
				QLog.d("image put on disk cache " + key);
			} else {
				editor.abort();
				QLog.d("ERROR on: image put on disk cache " + key);
			}
		} catch (IOException e) {
			QLog.d("ERROR on: image put on disk cache " + key);
			// The abort is attempted only if edit() itself succeeded, and any IOException from the
			// abort is ignored so that put never throws.
			try {
				if (editor != null) {
					editor.abort();
				}
			} catch (IOException ignored) {
			}
		}

	}

	/**
	 * 从磁盘缓存中获取相应key对应的缓存
	 * 
	 * @param key
	 *            key
	 * @return 图片
	 */
	public Bitmap getBitmap(String key) {
		// Delegates with Integer.MAX_VALUE as both requested bounds.
		return getBitmap(key, Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * 从磁盘缓存中获取相应key对应的图片（按原尺寸解码）
	 * 
	 * @param key
	 *            键
	 * @return 对应图片
	 */
	public Bitmap getBitmap(String key, int requestWidth, int requestHeight) {

		Bitmap bitmap = null;
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = mDiskCache.get(key);
			if (snapshot == null) {
				return null;
			}
			final InputStream in = snapshot.getInputStream(0);
			// InputStream需要bufferStream优化效率
			if (in != null) {
				// Decodes at full size (inSampleSize 1) into ARGB_8888; the requested width and
				// height are not applied in this path.
				final BufferedInputStream buffIn = new BufferedInputStream(in, 8 * 1024);
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inSampleSize = 1;
				options.inJustDecodeBounds = false;
				bitmap = OBBitmapFactory.decodeStream(buffIn, null, options, "DiskLruImageCache_1#");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				// The snapshot is closed in finally whether decoding succeeds, returns null or
				// throws, which releases its open input stream.
				snapshot.close();
			}
		}

		String info = "";
		if (bitmap != null) {
			info = "image read from disk " + key;
		}
		// On a miss an empty string is logged.
		QLog.d(info);

		return bitmap;
	}

	/**
	 * Bitmap压缩比计算
	 * 
	 * @param options
	 *            Bitmap的option，用于获取原始的宽高
	 * @param reqWidth
	 *            需要的图片的Width
	 * @param reqHeight
	 *            需要的图片的Height
	 * @return SampleSize
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Worked example: for an 800x1000 (height x width) image and a 200x200 request, the halves
		// are 400 and 500; 400/1>200 gives 2, 500/2=250>200 gives 4, then 100 and 125 fit, so 4 is
		// returned. An image already within bounds returns 1.
		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Double inSampleSize until both halved dimensions divided by it
			// are no larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight || (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * 判断是否存在磁盘缓存
	 * 
	 * @param key
	 * @return
	 */
	public boolean containsKey(String key) {
		boolean contained = false;
		DiskLruCache.Snapshot snapshot = null;
		try {
			// A null key returns false without touching the cache; any snapshot that is found is
			// closed at once, because only its existence matters.
			if (key != null) {
				snapshot = mDiskCache.get(key);
				contained = snapshot != null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}
		return contained;
	}

	public void clearCache() {
		try {
			// DiskLruCache.delete closes the cache and removes every stored value; nothing in this
			// class reopens it afterward.
			mDiskCache.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public File getCacheFolder() {
		return mDiskCache.getDirectory();
	}

}
