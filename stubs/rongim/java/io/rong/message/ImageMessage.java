// Stand-in for the IM SDK (io.rong.*): an image message.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * localUri is the sender's own file and stays on its side; remoteUri and thumUri travel (sending
 * uploads both and sets them).
 */
@MessageTag(value = "rc:image", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends MessageContent {
	private Uri localUri;
	private Uri remoteUri;
	private Uri thumUri;
	private boolean full;

	private ImageMessage() {
	}

	public static ImageMessage obtain() {
		return new ImageMessage();
	}

	public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
		ImageMessage message = new ImageMessage();
		message.thumUri = thumUri;
		message.localUri = localUri;
		message.full = isFull;
		return message;
	}

	public ImageMessage(byte[] data) {
		JSONObject json = ContentJson.read(data);
		remoteUri = parse(ContentJson.string(json, "remoteUri"));
		thumUri = parse(ContentJson.string(json, "thumUri"));
		full = json.optBoolean("full");
	}

	public ImageMessage(Parcel in) {
		localUri = in.readParcelable(Uri.class.getClassLoader());
		remoteUri = in.readParcelable(Uri.class.getClassLoader());
		thumUri = in.readParcelable(Uri.class.getClassLoader());
		full = in.readInt() == 1;
	}

	private static Uri parse(String uri) {
		return uri == null ? null : Uri.parse(uri);
	}

	@Override
	public byte[] encode() {
		// Only the thumbnail's URI is encoded here. The SDK's ImageMessage puts the thumbnail
		// image itself, base64, into the encoded content.
		return ContentJson.write("remoteUri", remoteUri == null ? null : remoteUri.toString(),
				"thumUri", thumUri == null ? null : thumUri.toString(), "full", full);
	}

	public Uri getLocalUri() {
		return localUri;
	}

	public void setLocalUri(Uri localUri) {
		this.localUri = localUri;
	}

	public Uri getRemoteUri() {
		return remoteUri;
	}

	public void setRemoteUri(Uri remoteUri) {
		this.remoteUri = remoteUri;
	}

	public Uri getThumUri() {
		return thumUri;
	}

	public void setThumUri(Uri thumUri) {
		this.thumUri = thumUri;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(localUri, flags);
		dest.writeParcelable(remoteUri, flags);
		dest.writeParcelable(thumUri, flags);
		dest.writeInt(full ? 1 : 0);
	}

	public static final Parcelable.Creator<ImageMessage> CREATOR = new Parcelable.Creator<ImageMessage>() {
		@Override
		public ImageMessage createFromParcel(Parcel source) {
			return new ImageMessage(source);
		}

		@Override
		public ImageMessage[] newArray(int size) {
			return new ImageMessage[size];
		}
	};
}
