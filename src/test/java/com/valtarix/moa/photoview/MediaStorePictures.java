/*
 * install() clears the shared list and registers the provider under the MediaStore authority, so
 * each test must call it before add(). add() writes a real PNG and puts its path at the front of
 * the list. query() returns that list as rows of one DATA column, whatever is asked. The list is
 * static, so pictures stay listed until the next install().
 */
package com.valtarix.moa.photoview;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Test support: the device's pictures, as Robolectric has no MediaStore. {@link #add} writes a PNG
 * into a folder of the external storage and lists it; the provider answers the picture selector's
 * query with the listed files, newest first.
 */
public class MediaStorePictures extends ContentProvider {
	/**
	 * Absolute paths, newest first; static so that add() needs no provider instance.
	 */
	private static final List<String> paths = new ArrayList<String>();

	/** Registers the provider for this test's application, with no pictures yet. */
	public static void install() {
		paths.clear();
		Robolectric.buildContentProvider(MediaStorePictures.class).create(MediaStore.AUTHORITY);
	}

	/** A width x height picture in one colour, in the folder, listed as the newest picture. */
	public static File add(String folder, String name, int width, int height, int color) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Inserting at index 0 keeps the newest picture first: adding plan, site and team lists
		// team, site, plan.
		paths.add(0, file.getAbsolutePath());
		return file;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		for (String path : paths) {
			cursor.addRow(new Object[] {path});
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports PNG, the only format add() writes.
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
