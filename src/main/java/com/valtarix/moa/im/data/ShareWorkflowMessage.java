/*
 * Defines a chat message content that carries four workflow fields as strings and converts it both
 * ways between two forms. One form is a UTF-8 JSON byte array, made by encode and read back by the
 * byte[] constructor. The other is an Android Parcel, written by writeToParcel and read by CREATOR
 * through the Parcel constructor. A new field must be added to all four methods, with matching
 * JSON keys and the same Parcel position.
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
 * The tag value names this message type to the IM library, and the flags mark its messages as
 * counted and persisted.
 */
@MessageTag(value = "app:shareworkflow", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ShareWorkflowMessage extends MessageContent {
    /**
     * 流程名称
     */
    public String wfName;
    /**
     * 流程描述
     */
    public String wfDesc;
    /**
     * 流程Url
     */
    public String wfUrl;
    /**
     * 流程Url图标路径
     */
    public String wfImgurl;

    public ShareWorkflowMessage(byte[] data) {

        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            // optString gives an empty string for a missing key, so after a successful parse no
            // field here is null.
            wfName = jsonObject.optString("wfName");
            wfDesc = jsonObject.optString("wfDesc");
            wfUrl = jsonObject.optString("wfUrl");
            wfImgurl = jsonObject.optString("wfImgurl");

        } catch (JSONException e) {
            QLog.e("MOA_IMModule", "CollectedFileMessage -- " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        try {
            // A null field is removed rather than stored by put, so it is absent from the JSON and
            // decodes back as "".
            jsonObject.put("wfName", wfName);
            jsonObject.put("wfDesc", wfDesc);
            jsonObject.put("wfUrl", wfUrl);
            jsonObject.put("wfImgurl", wfImgurl);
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
        // Parcel values carry no names, so these four writes must stay in the same order as the
        // reads in the Parcel constructor.
        ParcelUtils.writeToParcel(dest, wfName);
        ParcelUtils.writeToParcel(dest, wfDesc);
        ParcelUtils.writeToParcel(dest, wfUrl);
        ParcelUtils.writeToParcel(dest, wfImgurl);
    }

    public static final Parcelable.Creator<ShareWorkflowMessage> CREATOR = new Parcelable.Creator<ShareWorkflowMessage>() {
        @Override
        public ShareWorkflowMessage createFromParcel(Parcel source) {
            return new ShareWorkflowMessage(source);
        }

        @Override
        public ShareWorkflowMessage[] newArray(int size) {
            return new ShareWorkflowMessage[size];
        }
    };

    public ShareWorkflowMessage(Parcel in) {
        wfName = ParcelUtils.readFromParcel(in);
        wfDesc = ParcelUtils.readFromParcel(in);
        wfUrl = ParcelUtils.readFromParcel(in);
        wfImgurl = ParcelUtils.readFromParcel(in);
    }
}
