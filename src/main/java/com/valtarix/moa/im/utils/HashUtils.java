/*
 * Collects small helpers: a check of a conversation against the first cached ConversationInfo, a
 * dp-to-pixel conversion, and an MD5 hex digest of an object's Java-serialized bytes.
 */
package com.valtarix.moa.im.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.valtarix.moa.im.ImManager;
import com.valtarix.moa.im.data.ConversationInfo;

import io.rong.imlib.model.Conversation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class HashUtils {


    /**
     * Returns false when the list is empty. The loop breaks after one pass, so the result reflects
     * only the first entry. A null targetId throws NullPointerException when the list is not
     * empty.
     */
    public static boolean isConversationMatch(String targetId, Conversation.ConversationType conversationType) {

        List<ConversationInfo> list = ImManager.getInstance().getConversationInfos();

        boolean isMath = false;
        // 只检查列表中的第一项
        for (ConversationInfo conversationInfo : list) {
            isMath = targetId.equals(conversationInfo.getTargetId()) && conversationType == conversationInfo.getConversationType();
            break;
        }

        return isMath;
    }

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics2 = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. Example:
        // 10dp at density 2.75 gives 27.5+0.5, which becomes 28.
        return (int) (dp * displayMetrics2.density + 0.5f);
    }

    /**
     * Hashes the serialized form, so the input must be Serializable, and the digest covers the
     * stream's class metadata as well as the field values.
     */
    public static String md5(Object input) {
        byte[] bytes = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            bytes = md5.digest(serialize(input));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }

        StringBuilder hexString = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps negative bytes to 0..255. Values under 0x10 get a leading
            // zero, so 0x0a becomes "0a" and the result is always 32 lowercase hex characters.
            if ((bytes[i] & 0xFF) < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(0xFF & bytes[i]));
        }
        return hexString.toString();
    }

    /**
     * Writes the object with ObjectOutputStream and flushes before toByteArray so that buffered
     * data is in the array. Any IOException, including NotSerializableException, is printed and
     * null is returned.
     */
    public static byte[] serialize(Object object) {
        ObjectOutputStream objectOutputStream;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] bytes = null;
        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            objectOutputStream.flush();
            bytes = byteArrayOutputStream.toByteArray();
            objectOutputStream.close();
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
