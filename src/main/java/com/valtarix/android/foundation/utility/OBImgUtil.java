/*
 * Static helpers for image files and bitmaps: decode with subsampling and fit-to-box scaling, read
 * raw bytes with dimensions, read EXIF rotation, encode to JPEG or PNG bytes, rescale, and write
 * to files. getBitmapFileFromMobilePhone first does a bounds-only decode to get the size. It then
 * picks a power-of-two inSampleSize with one of the two calculators, decodes the pixels, and
 * finally scales the result to fit within the limits while keeping the aspect ratio.
 */
package com.valtarix.android.foundation.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class OBImgUtil {
	/**
	 * Path, decoded dimensions and the file's raw bytes; data stays null if reading the bytes
	 * fails or comes up short.
	 */
	public static class ImgInfo {
		public byte[] data;
		public String imgurl;
		public int height;
		public int width;
	}

	/**
	 * Decodes the whole image only to get its size (no limits, so the sample size is 1), then
	 * reads the file bytes. Returns null for a null or empty path or an undecodable file.
	 */
	public static ImgInfo getImgInfo(String path) {
		ImgInfo imgInfo = null;
		if ((path != null) && (path.length() != 0)) {
			Bitmap bmp = getBitmapFileFromMobilePhone(path);
			if (bmp != null) {
				imgInfo = new ImgInfo();
				imgInfo.imgurl = path;
				imgInfo.height = bmp.getHeight();
				imgInfo.width = bmp.getWidth();
				byte[] ret = null;
				try {
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(path));
					// available() is taken as the file length; if read returns fewer bytes, data
					// stays null, and an IOException also leaves data null while imgInfo is still
					// returned.
					int size = bis.available();
					byte[] temp = new byte[size];
					if (size == bis.read(temp))
						ret = temp;
					bis.close();
					imgInfo.data = ret;
				} catch (IOException ex) {
				}
			}
		}
		return imgInfo;
	}

	public static Bitmap getBitmapFileFromMobilePhone(String filePath) {
		// Integer.MAX_VALUE limits keep the sample size at 1 and skip the final scaling.
		return getBitmapFileFromMobilePhone(filePath, Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public static Bitmap getBitmapFileFromMobilePhone(String filePath, int max_w, int max_h) {
		return getBitmapFileFromMobilePhone(filePath, max_w, max_h, true);
	}

	/**
	 * Returns null if the file is missing or cannot be decoded; bMinSize chooses
	 * calculateInSampleSizeMin over calculateInSampleSize.
	 */
	public static Bitmap getBitmapFileFromMobilePhone(String filePath, int max_w, int max_h, boolean bMinSize) {
		Bitmap bmp = null;

		File f = new File(filePath);

		if (f.exists()) {
			try {
				FileInputStream fis = new FileInputStream(f);

				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Bounds-only pass: fills outWidth and outHeight for the sample-size calculators
				// without allocating pixels.
				opts.inJustDecodeBounds = true;

				bmp = OBBitmapFactory.decodeStream(fis, null, opts, "TPImgUtil_1#");
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opts.inPurgeable = true;
				opts.inInputShareable = true;

				if (bMinSize)
					opts.inSampleSize = calculateInSampleSizeMin(opts, max_w, max_h);
				else
					opts.inSampleSize = calculateInSampleSize(opts, max_w, max_h);

				opts.inJustDecodeBounds = false;
				// The pixel decode reopens the file by path; fis was only used for the bounds
				// pass.
				bmp = OBBitmapFactory.decodeFile(filePath, opts, "TPImgUtil_2#");
				fis.close();

				// Exact fitting runs only when both limits are finite. E.g. 1000x500 into 400x400:
				// ratio 2 > 1, so width becomes 400 and height 1000/2.0... i.e. 400/2 = 200.
				if (max_w < Integer.MAX_VALUE && max_h < Integer.MAX_VALUE && bmp != null) {
					int width = bmp.getWidth();
					int height = bmp.getHeight();

					if (width > max_w || height > max_h) {
						float ratio = width / (float) height;
						float dstRatio = max_w / (float) max_h;

						if (ratio > dstRatio) {
							if (width > max_w) {
								width = max_w;
								height = (int) (width / ratio);
								// A very wide or tall image could round to 0, which
								// createScaledBitmap would reject, so the minimum is 1.
								if (height == 0)
									height = 1;
							}
						} else {
							if (height > max_h) {
								height = max_h;
								width = (int) (height * ratio);
								if (width == 0)
									width = 1;
							}
						}

						Bitmap destBmp = Bitmap.createScaledBitmap(bmp, width, height, false);
						bmp.recycle();
						bmp = destBmp;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bmp;
	}

	/**
	 * Doubles the sample while both sampled dimensions still exceed twice the request. E.g.
	 * 1200x800 for 200x200: at 1, 800 > 400 and 1200 > 400; at 2, 400 > 400 fails, so the result
	 * is 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((height / inSampleSize) > (reqHeight * 2) && (width / inSampleSize) > (reqWidth * 2)) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Doubles the sample while either half dimension, divided by it, exceeds the request. E.g.
	 * 1200x800 for 200x200: halves 600x400; at 2 they give 300 and 200, still 300 > 200; at 4 they
	 * give 150 and 100, so the result is 4 and the decode is 300x200.
	 */
	public static int calculateInSampleSizeMin(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Double inSampleSize until half of each dimension fits within the
			// requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight || (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Gives 0 for normal orientation, a missing tag, flipped orientations, or an IOException.
	 */
	public static int readJpgExifDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * quality goes straight to compress; a null bitmap gives null.
	 */
	public static byte[] bitmapToJPEGBytes(Bitmap bmp, int quality) {
		byte[] data = null;
		if (bmp != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			data = bos.toByteArray();
		}
		return data;
	}

	/**
	 * PNG is lossless, so the quality 100 has no effect on the output; a null bitmap gives null.
	 */
	public static byte[] bitmapToPNGBytes(Bitmap bmp) {
		byte[] data = null;
		if (bmp != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
			data = bos.toByteArray();
		}
		return data;
	}

	/**
	 * Scales each axis on its own to exactly maxWidth x maxHeight, so the aspect ratio is not kept
	 * (800x400 into 400x400 gives 400x400). A bitmap already within both limits is returned as is,
	 * not copied.
	 */
	public static Bitmap zoomBitmap(Bitmap origin, int maxWidth, int maxHeight) {
		Bitmap newBitmap = null;
		if (origin != null) {

			int width = origin.getWidth();
			int height = origin.getHeight();
			if (width > maxWidth || height > maxHeight) {
				Matrix matrix = new Matrix();
				float scaleWidht = ((float) maxWidth / width);
				float scaleHeight = ((float) maxHeight / height);
				matrix.postScale(scaleWidht, scaleHeight);
				newBitmap = OBBitmap.createBitmap(origin, 0, 0, width, height, matrix, true, "TPImgUtil_1#");
			} else
				newBitmap = origin;
		}
		return newBitmap;
	}

	public static boolean saveBitmapToFile(Bitmap bitmap, Bitmap.CompressFormat format, String filePath) {
		// Defaults to quality 50 and bOverwrite false.
		return saveBitmapToFile(bitmap, format, 50, filePath, false);
	}

	/**
	 * FileOutputStream truncates an existing file in any case, so bOverwrite only adds a delete
	 * first. The result is what compress returns, or false for a null bitmap or an IOException.
	 */
	public static boolean saveBitmapToFile(Bitmap bitmap, Bitmap.CompressFormat format, int q, String filePath,
			boolean bOverwrite) {
		boolean flag = false;
		if (bitmap != null) {
			try {
				File file = new File(filePath);
				if (null != file) {
					if (bOverwrite && file.exists())
						file.delete();

					FileOutputStream fos = new FileOutputStream(file);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					flag = true;

					if (bitmap != null)
						flag = bitmap.compress(format, q, bos);

					bos.flush();
					bos.close();
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				flag = false;
			}
		} else {
			flag = false;
		}

		return flag;
	}

	/**
	 * Writes a JPEG at quality 100, then appends the fixed byte string below after the image data.
	 * The result is what compress returns.
	 */
	public static boolean saveBitmapToFileWithWXTrick(Bitmap bitmap, String filePath) {
		boolean flag = false;
		if (bitmap != null) {
			try {
				File file = new File(filePath);
				if (null != file) {
					FileOutputStream fos = new FileOutputStream(file);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					flag = true;

					if (bitmap != null)
						flag = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

					bos.write("wx0000000000000000".getBytes());
					bos.flush();
					bos.close();
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				flag = false;
			}
		} else {
			flag = false;
		}

		return flag;
	}

	/**
	 * The sample factor is the smaller of the integer ratios w/width and h/height, at least 1;
	 * e.g. 1000x600 to 100x100 gives min(10, 6) = 6. extractThumbnail then crops and scales to
	 * exactly width x height.
	 */
	private Bitmap getImageThumbnail(String imagePath, int width, int height) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// 获取这个图片的宽和高，注意此处的bitmap为null
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = false;
		// 计算缩放比
		int h = options.outHeight;
		int w = options.outWidth;
		int beWidth = w / width;
		int beHeight = h / height;
		int be;
		if (beWidth < beHeight) {
			be = beWidth;
		} else {
			be = beHeight;
		}
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		// 获取缩放后图片
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

}
