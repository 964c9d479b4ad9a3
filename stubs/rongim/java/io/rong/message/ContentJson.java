// Stand-in for the IM SDK (io.rong.*): JSON coding shared by the built-in message contents.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

final class ContentJson {
	private ContentJson() {
	}

	/** The object that data holds; an empty one when data is null or not JSON. */
	static JSONObject read(byte[] data) {
		if (data != null) {
			try {
				return new JSONObject(new String(data, StandardCharsets.UTF_8));
			} catch (JSONException e) {
				io.rong.common.RLog.e("MessageContent", "decode: " + e.getMessage());
			}
		}
		return new JSONObject();
	}

	/** The string under key, null when absent. */
	static String string(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	/** Encodes key/value pairs; null values are left out. */
	static byte[] write(Object... pairs) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				if (pairs[i + 1] != null) {
					json.put((String) pairs[i], pairs[i + 1]);
				}
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}
}
