/*
 * Wraps each android.graphics.BitmapFactory decode overload so that a bitmap that decodes
 * successfully is passed to JarEnv.refBitmap along with a caller-supplied cache key before it is
 * returned. Every method forwards its arguments to the matching BitmapFactory call unchanged and
 * returns exactly the Bitmap that call produced. When decoding fails and yields null, nothing is
 * registered and null is returned.
 */
package com.valtarix.android.foundation.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.TypedValue;

import com.valtarix.android.foundation.JarEnv;

import java.io.FileDescriptor;
import java.io.InputStream;

public class OBBitmapFactory {
	/**
	 * Same decode-then-register pattern as every other method here, with options forwarded to
	 * BitmapFactory.decodeFile.
	 */
	public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts, String cachekey){
		Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
		// The null check keeps failed decodes out of JarEnv, so only real bitmaps are ever
		// referenced under cachekey.
		if (bitmap!=null) {
			JarEnv.refBitmap(bitmap, cachekey);
		}
		return bitmap;
	}
	
	public static Bitmap decodeFile(String pathName, String cachekey){
		Bitmap bitmap = BitmapFactory.decodeFile(pathName);
		if (bitmap!=null) {
			JarEnv.refBitmap(bitmap, cachekey);
		}
		return bitmap;
	}
	
	/**
	 * The TypedValue and pad arguments go straight to BitmapFactory.decodeResourceStream.
	 * Registration happens only after that call returns a bitmap.
	 */
	public static Bitmap decodeResourceStream(Resources res, TypedValue value, InputStream is, Rect pad,
	        BitmapFactory.Options opts, String cachekey){
		Bitmap bitmap = BitmapFactory.decodeResourceStream(res, value, is, pad, opts);
		if (bitmap!=null) {
			JarEnv.refBitmap(bitmap, cachekey);
		}
		return bitmap;
	}
	
	public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options opts, String cachekey){
		Bitmap bitmap = BitmapFactory.decodeResource(res, id, opts);
		if (bitmap!=null) {
			JarEnv.refBitmap(bitmap, cachekey);
		}
		return bitmap;
	}
	
	public static Bitmap decodeResource(Resources res, int id, String cachekey){
		Bitmap bitmap = BitmapFactory.decodeResource(res, id);
		if (bitmap!=null) {
			JarEnv.refBitmap(bitmap, cachekey);
		}
		return bitmap;
	}
	
	/**
	 * Only the bytes from offset to offset+length are decoded, as BitmapFactory defines. The cache
	 * key applies to the resulting bitmap, whatever part of the array it came from.
	 */
	public static Bitmap decodeByteArray(byte[] data, int offset, int length,
			BitmapFactory.Options opts, String cachekey){
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length, opts);
		if (bitmap!=null) {
			JarEnv.refBitmap(bitmap, cachekey);
		}
		return bitmap;
	}
	
	public static Bitmap decodeByteArray(byte[] data, int offset, int length, String cachekey){
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		if (bitmap!=null) {
			JarEnv.refBitmap(bitmap, cachekey);
		}
		return bitmap;
	}
	
	public static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts, String cachekey){
		Bitmap bitmap = BitmapFactory.decodeStream(is, outPadding, opts);
		if (bitmap!=null) {
			JarEnv.refBitmap(bitmap, cachekey);
		}
		return bitmap;
	}
	
	public static Bitmap decodeStream(InputStream is, String cachekey){
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		if (bitmap!=null) {
			JarEnv.refBitmap(bitmap, cachekey);
		}
		return bitmap;
	}
	
	/**
	 * The file descriptor is read by BitmapFactory. This wrapper does not open or close it, so the
	 * caller keeps ownership.
	 */
	public static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, BitmapFactory.Options opts, String cachekey){
		Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd, outPadding, opts);
		if (bitmap!=null) {
			JarEnv.refBitmap(bitmap, cachekey);
		}
		return bitmap;
	}
	
	public static Bitmap decodeFileDescriptor(FileDescriptor fd, String cachekey){
		Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd);
		if (bitmap!=null) {
			JarEnv.refBitmap(bitmap, cachekey);
		}
		return bitmap;
	}
	
}
