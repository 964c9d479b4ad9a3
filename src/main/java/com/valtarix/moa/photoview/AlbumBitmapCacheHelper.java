/*
 * Decodes image files at a requested size on a worker pool, applies the EXIF orientation,
 * optionally cuts a centred square, and keeps the results in an LRU cache keyed by path and size.
 * getBitmap answers from the cache at once and returns null on a miss. On a miss it hands the work
 * to loadAsync, which decodes with decodeSampledBitmap and may crop with cropCenterSquare. It then
 * stores the result under the same key and posts message 1 with the bitmap to a BitmapLoadHandler
 * that holds the caller's callback. One shared instance is created lazily by getInstance, and
 * every caller shares its cache, executor and loadingKeys list.
 */
package com.valtarix.moa.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.v4.util.LruCache;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.config.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 处理相册图片编码解码的
 */
public class AlbumBitmapCacheHelper {

    /**
     * Receives the decoded bitmap, the source path and the extra objects that were passed to
     * getBitmap; the bitmap can be null when the file could not be decoded.
     */
    public interface LoadCallback {

        void onBitmapLoaded(Bitmap bitmap, String path, Object... obj);
    }

    /**
     * Entries are keyed "path_width_height", so one file requested at two sizes takes two entries.
     */
    LruCache<String, Bitmap> bitmapCache;
    Context context = AppConfig.appContext;
    private static volatile AlbumBitmapCacheHelper instance = null;
    /**
     * Plain list: add keeps duplicates, and remove drops only the first equal entry.
     */
    ArrayList<String> loadingKeys;
    /**
     * The queue is unbounded, so ThreadPoolExecutor never starts threads beyond the core size: at
     * most two decodes run at once and the rest wait in order.
     */
    ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 5, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    private AlbumBitmapCacheHelper() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // A quarter of the maximum heap divided by 1024; for a 256 MB heap this is 268435456 /
        // 1024 / 4 = 65536.
        int cacheSize = (int) (maxMemory / 1024 / 4);

        bitmapCache = new ImageCache2(this, cacheSize);
        loadingKeys = new ArrayList<String>();
    }

    /**
     * Double-checked locking on the class; the volatile field makes a fully built instance visible
     * to threads that skip the lock.
     */
    public static AlbumBitmapCacheHelper getInstance() {
        if (instance == null) {
            synchronized (AlbumBitmapCacheHelper.class) {
                if (instance == null) {
                    instance = new AlbumBitmapCacheHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the cached bitmap or null; on null the result arrives later through callback. A
     * second miss for the same key before the first decode finishes queues another decode.
     */
    public Bitmap getBitmap(final String path, final int width, final int height, LoadCallback callback,
                            Object... obj) {

        Bitmap bitmap = getCachedBitmap(path, width, height);
        if (bitmap != null) {
            QLog.e("AlbumBitmapCacheHelper", "getBitmap from cache");
        } else {
            loadAsync(path, width, height, callback, obj);
        }
        return bitmap;
    }

    private void loadAsync(final String path, final int width, final int height, final LoadCallback callback, final
    Object... obj) {
        // The handler is built on the calling thread before the task is queued, and it carries
        // callback, path and obj to the result.
        final BitmapLoadHandler handler = new BitmapLoadHandler(this, callback, path, obj);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                /**
                 * 压缩图片
                 */
                // Sampled and scaled to fit the requested size. A square request (a grid cell) is
                // then cut to a centred square of that side; other requests keep the whole picture.
                Bitmap bitmap = decodeSampledBitmap(path, width, height);
                if (width == height && width > 0) {
                    bitmap = cropCenterSquare(bitmap, width);
                }
                // The key must match getCachedBitmap: path, width and height joined by "_". Each
                // size of one file is therefore cached separately. A file that can't be decoded
                // is not cached (LruCache refuses null) and reaches the callback as null.
                if (bitmap != null) {
                    bitmapCache.put(path + "_" + width + "_" + height, bitmap);
                }
                // The message is sent even when bitmap is null, so the callback always hears back
                // once per queued load.
                handler.obtainMessage(1, bitmap).sendToTarget();
            }
        });
    }

    /**
     * Returns a centered size-by-size crop; for 400x300 and size 300, left is 50 and top 0. A
     * bitmap whose shorter side is not size is first scaled so that it is (200x150 becomes 400x300
     * for size 300). The source is recycled when a crop is made, so callers must use only the
     * return value. If no offset is needed, or the crop runs out of memory, the source comes back
     * unchanged. Null input or a non-positive size gives null.
     */
    public static Bitmap cropCenterSquare(Bitmap bitmap, int size) {
        if (bitmap == null || size <= 0) {
            return null;
        } else {
            // Scaling is driven by the shorter side so the square fits; e.g. 150 for a 200x150
            // source gives scale 2.0 for size 300.
            int shorter = Math.min(bitmap.getWidth(), bitmap.getHeight());
            if (shorter != size) {
                float scale = size / (float) shorter;
                // Math.max keeps both sides at least size after rounding, so the crop rectangle
                // below never runs past the bitmap's edge.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(size, Math.round(bitmap.getWidth() * scale)),
                        Math.max(size, Math.round(bitmap.getHeight() * scale)), true);
                // createScaledBitmap can hand back the same object when nothing changes; recycling
                // it then would destroy the bitmap still in use.
                if (scaled != bitmap) {
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }
            int srcWidth = bitmap.getWidth();
            int srcHeight = bitmap.getHeight();
            // Integer division floors an odd difference; 401 wide for size 300 gives left 50.
            int left = (srcWidth - size) / 2;
            int top = (srcHeight - size) / 2;
            if (left != 0 || top != 0) {
                try {
                    Bitmap newBitmap = Bitmap.createBitmap(bitmap, left, top, size, size);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    return newBitmap;
                } catch (OutOfMemoryError e) {
                }
            }
            return bitmap;
        }
    }


    /**
     * Uses the same "path_width_height" key that loadAsync stores under, so a lookup hits only for
     * the exact width and height.
     */
    private Bitmap getCachedBitmap(String path, int width, int height) {
        Bitmap bitmap = bitmapCache.get(path + "_" + width + "_" + height);
        return bitmap;
    }

    public void addLoadingKey(String key) {
        loadingKeys.add(key);
    }

    public void removeLoadingKey(String key) {
        loadingKeys.remove(key);
    }

    /**
     * Returns null if the file can't be decoded or ExifInterface throws IOException, which happens
     * before the full decode. A zero width or height skips the final fit-to-size scaling, and both
     * zero also skip sampling.
     */
    final Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options;
        Bitmap bitmap = null;
        try {
            int inSampleSize = 1;

            options = new BitmapFactory.Options();
            // Bounds-only pass: it fills outWidth and outHeight without allocating pixels, and its
            // return value is null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            if (reqWidth != 0 || reqHeight != 0) {
                int tempVal;
                // For these orientations the stored pixels are turned a quarter relative to the
                // displayed picture, so the request is swapped; 300x400 for a ROTATE_90 photo is
                // matched against 400x300 of raw pixels.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                        || orientation == ExifInterface.ORIENTATION_ROTATE_270
                        || orientation == ExifInterface.ORIENTATION_TRANSPOSE
                        || orientation == ExifInterface.ORIENTATION_TRANSVERSE) {
                    tempVal = reqWidth;
                    reqWidth = reqHeight;
                    reqHeight = tempVal;
                }

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                int outWidth = options.outWidth;
                int outHeight = options.outHeight;
                int sX = 1;
                int sY = 1;
                // Trace for outWidth 4000 and reqWidth 300: 4000→2000 (sX 2), →1000 (4), →500 (8),
                // then 250 is not above 300, so sX is 8 and the decoded width is 500.
                while (outWidth / 2 > reqWidth) {
                    outWidth /= 2;
                    sX = sX << 1;
                }
                while (outHeight / 2 > reqHeight) {
                    outHeight /= 2;
                    sY = sY << 1;
                }

                if (reqWidth == Integer.MAX_VALUE || reqHeight == Integer.MAX_VALUE) {
                    // The larger of the two factors is used, so the side that needed less
                    // reduction is sampled just as much as the other.
                    inSampleSize = Math.max(sX, sY);
                } else {
                    inSampleSize = Math.max(sX, sY);
                }
            }

            try {
                // Decode bitmap with inSampleSize set
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inSampleSize = inSampleSize;
                bitmap = BitmapFactory.decodeFile(path, options);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // Retry with inSampleSize in order to shrink the image.
                options.inSampleSize <<= 1;
                bitmap = BitmapFactory.decodeFile(path, options);
            }

            Matrix matrix = new Matrix();
            // A null bitmap skips the transform, so an undecodable file returns null.
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                        || orientation == ExifInterface.ORIENTATION_ROTATE_270
                        || orientation == ExifInterface.ORIENTATION_TRANSPOSE
                        || orientation == ExifInterface.ORIENTATION_TRANSVERSE) {
                    width = bitmap.getHeight();
                    height = bitmap.getWidth();
                }

                // With preScale the flip is applied to the pixels before the rotation, so
                // TRANSPOSE is a vertical flip followed by a 90° turn.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.setRotate(90, width / 2f, height / 2f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.setRotate(180, width / 2f, height / 2f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.setRotate(270, width / 2f, height / 2f);
                        break;
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                        matrix.preScale(-1, 1);
                        break;
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        matrix.preScale(1, -1);
                        break;
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                        matrix.setRotate(90, width / 2f, height / 2f);
                        matrix.preScale(1, -1);
                        break;
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        matrix.setRotate(270, width / 2f, height / 2f);
                        matrix.preScale(1, -1);
                        break;
                }


                // Uniform factor that fits the picture inside the request; 500x375 for 300x300
                // gives fX 0.6 and fY 0.8, so f is 0.6 and the result is 300x225. The factor can
                // exceed 1 and enlarge a small decode.
                if (reqWidth != 0 && reqHeight != 0) {
                    float fX = reqWidth / (float) bitmap.getWidth();
                    float fY = reqHeight / (float) bitmap.getHeight();
                    float f = Math.min(fX, fY);
                    matrix.postScale(f, f);
                }

                // Rotation, flip and scaling are applied in this one copy, so the result already
                // has display orientation and the fitted size.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
