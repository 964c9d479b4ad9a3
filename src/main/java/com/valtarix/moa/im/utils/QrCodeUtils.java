/*
 * Encodes a string as a QR code with ZXing and shows it as a 600 by 600 bitmap in an ImageView.
 * All of the work runs on the calling thread.
 */
package com.valtarix.moa.im.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeUtils {

    /**
     * Used both as the size requested from the encoder and as the bitmap size, so matrix cells map
     * one to one onto pixels.
     */
    private static int qrWidth = 600;
    private static int qrHeight = 600;

    /**
     * 生成二维码
     */
    public static void createQrCode(String content, ImageView imageView) {

        try {
            // Null or empty content returns early and leaves the ImageView showing whatever it
            // had.
            if (content == null || "".equals(content) || content.length() < 1) {
                return;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // The UTF-8 hint lets non-ASCII text, such as Chinese, be encoded.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");// 设置二维码的字符编码
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hst);
            int[] pixels = new int[qrWidth * qrHeight];
            // The array is filled row by row, matching setPixels with a stride of qrWidth. The
            // cell at x = 5, y = 2 goes to index 2 * 600 + 5 = 1205. Set cells become black and
            // all others white.
            for (int y = 0; y < qrHeight; y++) {
                for (int x = 0; x < qrWidth; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * qrWidth + x] = Color.BLACK;
                    } else {
                        pixels[y * qrWidth + x] = Color.WHITE;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
            imageView.setImageBitmap(bitmap);

        } catch (WriterException e) {
            // An encoding failure is only logged, and the view keeps its previous image.
            e.printStackTrace();
        }
    }
}
