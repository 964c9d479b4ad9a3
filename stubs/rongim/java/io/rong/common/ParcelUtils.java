// Stand-in for the IM SDK (io.rong.*): parcel helpers for message contents.
package io.rong.common;

import android.os.Parcel;

public class ParcelUtils {
	/** Writes a string that may be null; readFromParcel reads it back. */
	public static void writeToParcel(Parcel out, String value) {
		out.writeString(value);
	}

	public static String readFromParcel(Parcel in) {
		return in.readString();
	}
}
