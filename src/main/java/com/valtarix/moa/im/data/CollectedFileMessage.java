/*
 * Defines a chat message content that carries five file fields as strings and converts it both
 * ways between two forms. One form is a UTF-8 JSON byte array, made by encode and read back by the
 * byte[] constructor. The other is an Android Parcel, written by writeToParcel and read by CREATOR
 * through the Parcel constructor. The two paths share only the public fields, so adding a field
 * means changing all four methods while keeping the JSON keys and the Parcel order matched.
 */
package com.valtarix.moa.im.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.valtarix.android.foundation.utility.QLog;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value names this message type to the IM library, and the flags mark its messages as both
 * counted and persisted.
 */
@MessageTag(value = "app:collectedfile", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CollectedFileMessage extends MessageContent {
    /**
     * 文件类别
     */
    public String fileType;
    /**
     * 文件名称
     */
    public String fileName;
    /**
     * 文件Url
     */
    public String fileUrl;
    /**
     * 文件大小
     */
    public String fileSize;
    /**
     * 文件md5验证码
     */
    public String fileMd5;

    public CollectedFileMessage(byte[] data) {

        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            // optString gives an empty string for a missing key, so no field decoded here is null;
            // a field that was null at encode time reads back as "".
            fileType = jsonObject.optString("fileType");
            fileName = jsonObject.optString("fileName");
            fileUrl = jsonObject.optString("fileUrl");
            fileSize = jsonObject.optString("fileSize");
            fileMd5 = jsonObject.optString("fileMd5");

        } catch (JSONException e) {
            QLog.e("MOA_IMModule", "CollectedFileMessage -- " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        try {
            // Android's JSONObject.put removes the key when the value is null, so a null field is
            // simply absent from the encoded JSON.
            jsonObject.put("fileType", fileType);
            jsonObject.put("fileName", fileName);
            jsonObject.put("fileUrl", fileUrl);
            jsonObject.put("fileSize", fileSize);
            jsonObject.put("fileMd5", fileMd5);
        } catch (JSONException e) {
            QLog.e("MOA_IMModule", "CollectedFileMessage encode -- " + e.getMessage());
        }

        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values carry no names, so this write order must match the read order in the
        // Parcel constructor exactly.
        ParcelUtils.writeToParcel(dest, fileType);
        ParcelUtils.writeToParcel(dest, fileName);
        ParcelUtils.writeToParcel(dest, fileUrl);
        ParcelUtils.writeToParcel(dest, fileSize);
        ParcelUtils.writeToParcel(dest, fileMd5);
    }

    public static final Parcelable.Creator<CollectedFileMessage> CREATOR = new Parcelable.Creator<CollectedFileMessage>() {
        @Override
        public CollectedFileMessage createFromParcel(Parcel source) {
            return new CollectedFileMessage(source);
        }

        @Override
        public CollectedFileMessage[] newArray(int size) {
            return new CollectedFileMessage[size];
        }
    };

    public CollectedFileMessage(Parcel in) {
        fileType = ParcelUtils.readFromParcel(in);
        fileName = ParcelUtils.readFromParcel(in);
        fileUrl = ParcelUtils.readFromParcel(in);
        fileSize = ParcelUtils.readFromParcel(in);
        fileMd5 = ParcelUtils.readFromParcel(in);
    }
}
