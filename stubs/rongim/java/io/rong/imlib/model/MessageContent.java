// Stand-in for the IM SDK (io.rong.*): the content of a message.
package io.rong.imlib.model;

import android.os.Parcelable;

/**
 * A content type carries @MessageTag, encodes itself to bytes for transit and has a (byte[])
 * constructor that decodes them (used for the recipients' copies), plus Parcelable support.
 */
public abstract class MessageContent implements Parcelable {
	public MessageContent() {
	}

	public abstract byte[] encode();
}
