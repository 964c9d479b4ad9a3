// Stand-in for the IM SDK (io.rong.*): a file message.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

import java.io.File;

/**
 * localPath is the file on this side (the sender's, or the recipient's after a download); fileUrl
 * is the uploaded copy, set when it is sent.
 */
@MessageTag(value = "rc:file", flag = MessageTag.ISCOUNTED)
public class FileMessage extends MessageContent {
	private String name;
	private long size;
	private String type;
	private Uri localPath;
	private Uri fileUrl;

	private FileMessage() {
	}

	/** A message for the local file at uri (file://), or null when there is no such file. */
	public static FileMessage obtain(Uri uri) {
		if (uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null) {
			return null;
		}
		File file = new File(uri.getPath());
		if (!file.isFile()) {
			return null;
		}
		FileMessage message = new FileMessage();
		message.localPath = uri;
		message.name = file.getName();
		message.size = file.length();
		return message;
	}

	public FileMessage(byte[] data) {
		JSONObject json = ContentJson.read(data);
		name = ContentJson.string(json, "name");
		size = json.optLong("size");
		type = ContentJson.string(json, "type");
		String url = ContentJson.string(json, "fileUrl");
		fileUrl = url == null ? null : Uri.parse(url);
	}

	public FileMessage(Parcel in) {
		name = ParcelUtils.readFromParcel(in);
		size = in.readLong();
		type = ParcelUtils.readFromParcel(in);
		localPath = in.readParcelable(Uri.class.getClassLoader());
		fileUrl = in.readParcelable(Uri.class.getClassLoader());
	}

	@Override
	public byte[] encode() {
		return ContentJson.write("name", name, "size", size, "type", type,
				"fileUrl", fileUrl == null ? null : fileUrl.toString());
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Uri getLocalPath() {
		return localPath;
	}

	public void setLocalPath(Uri localPath) {
		this.localPath = localPath;
	}

	public Uri getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(Uri fileUrl) {
		this.fileUrl = fileUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, name);
		dest.writeLong(size);
		ParcelUtils.writeToParcel(dest, type);
		dest.writeParcelable(localPath, flags);
		dest.writeParcelable(fileUrl, flags);
	}

	public static final Parcelable.Creator<FileMessage> CREATOR = new Parcelable.Creator<FileMessage>() {
		@Override
		public FileMessage createFromParcel(Parcel source) {
			return new FileMessage(source);
		}

		@Override
		public FileMessage[] newArray(int size) {
			return new FileMessage[size];
		}
	};
}
