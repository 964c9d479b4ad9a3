/*
 * Builds a multipart/form-data request body made of text fields plus one JPEG part, and sets the
 * matching Content-Type into the caller's headers. The text and closing delimiter are encoded as
 * UTF-8 and joined around the raw image bytes in one exactly sized buffer.
 */
package com.valtarix.android.foundation.connection;

import com.valtarix.android.foundation.connection.apache.ByteArrayBuffer;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class OBImageMultiPartFormHelper {
	public static final String PREFIX = "--";
	public static final String LINE_END = "\r\n";
	public static final String BOUNDARY = "------ANDROID-MULTIPART-DATA------";
	public static final String CHARTSET = "utf-8";
	
	/*
	 * Builds a multipart/form-data body from the text params followed by one JPEG part
	 * named by key, and sets the matching Content-Type into headers.
	 */
	public static byte[] generateImageMultiPartForm(Hashtable<String, String> params, String key, byte[] imageData, Hashtable<String, String> headers) {
		// Any null argument returns null, and the headers are left untouched.
		if (params == null 
				|| imageData == null
				|| key == null 
				|| headers == null) {
			return null;
		}
		
		byte[] contentData = null;
		do {
			byte[] prefixData, postfixData;
			
			StringBuffer sb = new StringBuffer();
			Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				// Each text field becomes one part. For example, {"uid":"7"} gives "--" + BOUNDARY
				// + CRLF + "Content-Disposition: form-data; name=\"uid\"" + CRLF + CRLF + "7" +
				// CRLF. Field order follows Hashtable iteration, which is unspecified.
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"");
				sb.append(LINE_END);
				
				sb.append(LINE_END);
				sb.append(entry.getValue());
				sb.append(LINE_END);
			}
			
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"" + key + "\"; " + "filename=\"image.jpg\"");
			sb.append(LINE_END);
			sb.append("Content-Type: image/pjpeg");
			sb.append(LINE_END);
			
			// The blank line ends the image part's headers, so the raw image bytes follow
			// directly.
			sb.append(LINE_END);
			
			try {
				prefixData = sb.toString().getBytes(CHARTSET);
				// The closing delimiter is CRLF, then "--" + BOUNDARY + "--", then CRLF. It ends
				// the image bytes and the whole body.
				String posfixString = LINE_END + PREFIX + BOUNDARY + PREFIX + LINE_END;
				postfixData = posfixString.getBytes(CHARTSET);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// Breaking out leaves contentData null, and Content-Type is not set.
				break;
			}

			if (prefixData == null || postfixData == null) {
				break;
			}
			
			ByteArrayBuffer sendData;
			
			// For example, a 200-byte prefix, a 5000-byte image and a 40-byte postfix give a
			// capacity of 5240.
			int capacity = prefixData.length + imageData.length + postfixData.length;
			sendData = new ByteArrayBuffer(capacity);
			sendData.append(prefixData, 0, prefixData.length);
			sendData.append(imageData, 0, imageData.length);
			sendData.append(postfixData, 0, postfixData.length);
			
			// Content-Type is set only once the body has been built, so a null return never leaves
			// a stale multipart header behind.
			headers.put("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			
			contentData = sendData.toByteArray();
		} while (false);
		
		return contentData;
	}
}
