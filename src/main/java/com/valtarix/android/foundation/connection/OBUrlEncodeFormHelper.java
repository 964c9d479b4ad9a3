/*
 * Writes HTTP request bodies to a stream, either as url-encoded key=value pairs joined by "&",
 * optionally followed by file contents, or as multipart/form-data parts separated by BOUNDARY.
 * File content is streamed in 3072-byte chunks. Before each chunk the owning OBHttpUrlConnection
 * is checked for cancellation; after it the stream is flushed, and a progress message (what 10008,
 * cumulative byte count) is posted to the caller's handler unless one is still pending. Only the
 * body is written here, so headers such as Content-Type come from the caller.
 */
package com.valtarix.android.foundation.connection;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.valtarix.android.foundation.connection.solution.urlconnection.LocalFileParam;
import com.valtarix.android.foundation.connection.solution.urlconnection.OBHttpUrlConnection;
import com.valtarix.android.foundation.utility.QLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * Multipart multi-data助手类
 * 
 */
public class OBUrlEncodeFormHelper {

    /**
     * Multipart separator: each part starts with PREFIX + BOUNDARY + LINE_END and the body ends
     * with PREFIX + BOUNDARY + PREFIX + LINE_END, so the request's Content-Type must name this
     * same boundary.
     */
    public static final String BOUNDARY = "------ANDROID-MULTIPART-DATA------";

    public static final String PREFIX = "--";

    public static final String LINE_END = "\r\n";

    public static final String CHARTSET = "utf-8";
    
    /**
     * 将Key/value方式的list写入到输出流
     * 
     * @param formOutputStream HttpURLconnection的输出流
     * @param formParams 输入的key/value
     */
    public static void writeUrlEncodedForm(OutputStream formOutputStream, Hashtable<String, String> formParams) throws IOException {

    	// counter puts "&" before every pair except the first; keys are written raw and only
    	// values are URL-encoded, so {a: "x y"} becomes "a=x+y". Hashtable holds no null values
    	// and has no fixed iteration order, so pair order may vary.
    	int counter = 0;
        for (String key : formParams.keySet()) {
            if (counter != 0) {
            	formOutputStream.write("&".getBytes(CHARTSET));
            }
            formOutputStream.write(key.getBytes(CHARTSET));
            formOutputStream.write("=".getBytes(CHARTSET));
            formOutputStream.write(URLEncoder.encode(formParams.get(key), "UTF-8").getBytes(CHARTSET));
            counter++;
        }
    }

    /**
     * Writes the same pairs as writeUrlEncodedForm, then one pair per file whose value is the file
     * content Base64-encoded chunk by chunk and then URL-encoded.
     */
    public static void writeUrlEncodedFormBase64(OBHttpUrlConnection httpConnection,  OutputStream formOutputStream, Hashtable<String, String> formParams,
           Hashtable<String, LocalFileParam> localFileParams, Handler handler) throws IOException {

        int counter = 0;
        for (String key : formParams.keySet()) {
            if (counter != 0) {
                formOutputStream.write("&".getBytes(CHARTSET));
            }
            formOutputStream.write(key.getBytes(CHARTSET));
            formOutputStream.write("=".getBytes(CHARTSET));
            formOutputStream.write(URLEncoder.encode(formParams.get(key), "UTF-8").getBytes(CHARTSET));
            counter++;
        }

        if (null != localFileParams && localFileParams.size() > 0) {
            // 3072 is a multiple of 3, so each full chunk Base64-encodes to 4096 characters
            // without padding and the chunks join into one continuous encoding; only a short read
            // adds '=' padding. Base64.DEFAULT also inserts line breaks, which URL encoding turns
            // into %0A.
            byte[] buffer = new byte[3072];
            // Counts bytes across all files, not per file, so progress messages report the running
            // total for the whole request.
            long hasReadLength = 0;
            for (String key : localFileParams.keySet()) {

                // counter carries over from the text pairs, so "&" separates the first file pair
                // from any preceding pair.
                if (counter != 0) {
                    formOutputStream.write("&".getBytes(CHARTSET));
                }
                formOutputStream.write(key.getBytes(CHARTSET));
                formOutputStream.write("=".getBytes(CHARTSET));
                FileInputStream fis = null;
                LocalFileParam param = localFileParams.get(key);

                try {
                    fis = new FileInputStream(param.localFilePathName);
                    int length = fis.read(buffer, 0, buffer.length);
                    hasReadLength += length;
                    while (length > 0) {
                        if (httpConnection != null && httpConnection.isRequestCancaled()) {
                            // Cancellation leaves the body partly written; the finally block still
                            // closes the file.
                            return;
                        }

                        //Base64编码
                        byte[] urlEncode = URLEncoder.encode(Base64.encodeToString(buffer, 0, length, Base64.DEFAULT), "UTF-8").getBytes(CHARTSET);
                        formOutputStream.write(urlEncode);

                        formOutputStream.flush();

                        // 发送进度更新消息
                        if (!handler.hasMessages(10008)) {
                            // At most one progress message (obj is the byte count boxed as a Long)
                            // waits in the handler's queue at a time; handler must not be null
                            // when files are sent.
                            Message msg = Message.obtain(handler);
                            msg.what = 10008;
                            msg.obj = hasReadLength;
                            msg.sendToTarget();
                        }
                        length = fis.read(buffer, 0, buffer.length);
                        hasReadLength += length;
                    }
                } catch (Exception e) {
                    // A failure for one file is logged and the loop moves on to the next key,
                    // keeping whatever was already written for this key.
                    QLog.e("OBUrlEncodeFormHelper", e.toString());
                } finally {
                    if (fis != null) {
                        fis.close();
                    }
                }
                counter++;
            }
        }
    }
    /**
     * 将大文件上传写入到输出
     * 
     * @param formOutputStream HttpURLconnection的输出流
     * @param formParams 输入的key/value
     * @param localFileParams 上传文件相关数据结构
     */
    public static void writeLargeFileMultiPartForm(OBHttpUrlConnection httpConnection, OutputStream formOutputStream, Hashtable<String, String> formParams,
            Hashtable<String, LocalFileParam> localFileParams, Handler handler)
            throws IOException {

        // Each text field becomes one part: boundary line, Content-Disposition with its name, a
        // blank line, the value and LINE_END.
        for (Map.Entry<String, String> entry : formParams.entrySet()) {

            formOutputStream.write((PREFIX + BOUNDARY + LINE_END).getBytes(CHARTSET));

            StringBuilder contentBody = new StringBuilder();
            contentBody.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);

            formOutputStream.write(contentBody.toString().getBytes(CHARTSET));

            StringBuilder contentPara = new StringBuilder();
            contentPara.append(LINE_END).append(entry.getValue()).append(LINE_END);

            formOutputStream.write(contentPara.toString().getBytes(CHARTSET));
        }

        if (null != localFileParams && localFileParams.size() > 0) {
            FileInputStream fis = null;
            byte[] buffer = new byte[3072];
            long hasReadLength = 0;
            for (String key : localFileParams.keySet()) {

                LocalFileParam param = localFileParams.get(key);
                formOutputStream.write((PREFIX + BOUNDARY + LINE_END).getBytes(CHARTSET));

                StringBuilder contentBody = new StringBuilder();
                // File parts add filename and Content-Type headers; the blank line after
                // Content-Type separates the headers from the raw or Base64 data.
                contentBody.append("Content-Disposition: form-data; name=\"").append(key).append("\";")
                        .append(" filename=\"").append(param.formFileName)
                        .append("\"").append(LINE_END);

                formOutputStream.write(contentBody.toString().getBytes(CHARTSET));
                contentBody = new StringBuilder();
                contentBody.append("Content-Type: ").append(param.formContentType).append(LINE_END).append(LINE_END);
                formOutputStream.write(contentBody.toString().getBytes(CHARTSET));

                try {
                    fis = new FileInputStream(param.localFilePathName);
                    int length = fis.read(buffer, 0, buffer.length);
                    hasReadLength += length;
                    while (length > 0) {
                        if (httpConnection != null && httpConnection.isRequestCancaled()) {
                            return;
                        }
                        // encodeMethod 1 Base64-encodes each chunk on its own with DEFAULT flags;
                        // any other value copies the bytes unchanged.
                        if(1 == param.encodeMethod){
                            //Base64编码
                            byte[] ret = Base64.encode(buffer, 0, length, Base64.DEFAULT); 
                            formOutputStream.write(ret, 0, ret.length);
                        } else {
                            formOutputStream.write(buffer, 0, length);
                        }

                        formOutputStream.flush();

                        // 发送进度更新消息
                        if (!handler.hasMessages(10008)) {
                            Message msg = Message.obtain(handler);
                            msg.what = 10008;
                            msg.obj = hasReadLength;
                            msg.sendToTarget();
                        }

                        length = fis.read(buffer, 0, buffer.length);
                        hasReadLength += length;
                    }
                } finally {
                    if (fis != null) {
                        fis.close();
                    }
                }
                // LINE_END ends the file data before the next boundary line.
                formOutputStream.write(LINE_END.getBytes(CHARTSET));
            }
            // The closing delimiter is written after the last file part, inside the file branch.
            formOutputStream.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes(CHARTSET));
        } 
    }

    /**
     * Same layout as the stream overload, but asks urlConnection for its output stream at each
     * write instead of taking the stream as an argument.
     */
    public static void writeLargeFileMultiPartForm(OBHttpUrlConnection httpConnection, HttpURLConnection urlConnection, Hashtable<String, String> formParams,
            Hashtable<String, LocalFileParam> localFileParams, Handler handler)
            throws IOException {

        for (Map.Entry<String, String> entry : formParams.entrySet()) {

            urlConnection.getOutputStream().write((PREFIX + BOUNDARY + LINE_END).getBytes(CHARTSET));

            StringBuilder contentBody = new StringBuilder();
            contentBody.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);

            urlConnection.getOutputStream().write(contentBody.toString().getBytes(CHARTSET));

            StringBuilder contentPara = new StringBuilder();
            contentPara.append(LINE_END).append(entry.getValue()).append(LINE_END);

            urlConnection.getOutputStream().write(contentPara.toString().getBytes(CHARTSET));
        }

        if (null != localFileParams && localFileParams.size() > 0) {
            FileInputStream fis = null;
            byte[] buffer = new byte[3072];
            long hasReadLength = 0;
            for (String key : localFileParams.keySet()) {

                LocalFileParam param = localFileParams.get(key);
                urlConnection.getOutputStream().write((PREFIX + BOUNDARY + LINE_END).getBytes(CHARTSET));

                StringBuilder contentBody = new StringBuilder();
                contentBody.append("Content-Disposition: form-data; name=\"").append(key).append("\";")
                        .append(" filename=\"").append(param.formFileName)
                        .append("\"").append(LINE_END);

                urlConnection.getOutputStream().write(contentBody.toString().getBytes(CHARTSET));
                contentBody = new StringBuilder();
                contentBody.append("Content-Type: ").append(param.formContentType).append(LINE_END).append(LINE_END);
                urlConnection.getOutputStream().write(contentBody.toString().getBytes(CHARTSET));

                try {
                    fis = new FileInputStream(param.localFilePathName);
                    int length = fis.read(buffer, 0, buffer.length);
                    hasReadLength += length;
                    while (length > 0) {
                        if (httpConnection != null && httpConnection.isRequestCancaled()) {
                            return;
                        }
                        if(1 == param.encodeMethod){
                            //Base64编码
                            byte[] ret = Base64.encode(buffer, 0, length, Base64.DEFAULT); 
                            urlConnection.getOutputStream().write(ret, 0, ret.length);
                        } else {
                            urlConnection.getOutputStream().write(buffer, 0, length);
                        }

                        urlConnection.getOutputStream().flush();

                        // 发送进度更新消息
                        if (!handler.hasMessages(10008)) {
                            Message msg = Message.obtain(handler);
                            msg.what = 10008;
                            msg.obj = hasReadLength;
                            msg.sendToTarget();
                        }

                        length = fis.read(buffer, 0, buffer.length);
                        hasReadLength += length;
                    }
                } finally {
                    if (fis != null) {
                        fis.close();
                    }
                }
                urlConnection.getOutputStream().write(LINE_END.getBytes(CHARTSET));
            }
            urlConnection.getOutputStream().write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes(CHARTSET));
        } 
    }
}
