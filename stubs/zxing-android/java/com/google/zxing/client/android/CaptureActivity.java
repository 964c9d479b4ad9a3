/*
 * Stand-in for the Barcode Scanner's com.google.zxing.client.android.CaptureActivity, the camera
 * scanner (a device, which can't be had). The picture the camera would see is an image file: the
 * path in the system property "moa.capture.image", else capture.png in the app's cache dir
 * (getCacheDir()/capture.png). onCreate decodes it with zxing core and finishes with RESULT_OK and the
 * decoded text in the extra "text" (as MainActivity.onActivityResult reads it), or with
 * RESULT_CANCELED when there is no picture or no code in it.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {

	/** The system property that names the picture; without it the scanner reads cache/capture.png. */
	public static final String PICTURE_PROPERTY = "moa.capture.image";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike zxing's activity, which runs the camera until a scan, this one finishes within
		// onCreate and ignores the starting intent's options such as formats.
		String path = System.getProperty(PICTURE_PROPERTY);
		String text = decode(TextUtils.isEmpty(path) ? new File(getCacheDir(), "capture.png") : new File(path));
		if (text == null) {
			setResult(RESULT_CANCELED);
		} else {
			// zxing's activity puts the text in the extra SCAN_RESULT, not "text", and adds the
			// code's format.
			setResult(RESULT_OK, new Intent().putExtra("text", text));
		}
		finish();
	}

	/** The text of the code in the picture, or null when there is no picture or no code in it. */
	private static String decode(File picture) {
		Bitmap bitmap = picture.isFile() ? BitmapFactory.decodeFile(picture.getPath()) : null;
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			return new MultiFormatReader().decode(image, hints).getText();
		} catch (NotFoundException e) {
			// A scanner reads frame after frame; the one still picture is read once more as a code that fills
			// it (a code on a screen held up to the camera), which zxing's finder can miss.
			hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
			try {
				return new MultiFormatReader().decode(image, hints).getText();
			} catch (NotFoundException again) {
				return null;
			}
		}
	}
}
