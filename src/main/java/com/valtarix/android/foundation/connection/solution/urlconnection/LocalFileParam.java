/*
 * Plain holder for a local file sent as a form part: form field name, file path, content type and
 * encoding method.
 */
package com.valtarix.android.foundation.connection.solution.urlconnection;

public class LocalFileParam {
    public static final int ENCODE_FILE_METHOD_NONE         = 0;
    public static final int ENCODE_FILE_METHOD_BASE64       = 1;

    public String   formFileName            = null;         // eg "请上传...内容"
    public String   localFilePathName       = null;         // eg "/mnt(/sdcard)/location 文件地址"
    public String   formContentType         = null;         // eg "image/jpeg", "image/png"
    /**
     * Takes ENCODE_FILE_METHOD_NONE (0, the default) or ENCODE_FILE_METHOD_BASE64 (1).
     */
    public int      encodeMethod            = 0;            // 对象内容编码形式
}
