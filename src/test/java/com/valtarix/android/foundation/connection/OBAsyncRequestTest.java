/*
 * Drives OBAsyncRequest against an HttpServer on the loopback address that records the method,
 * query, Content-Type, Cookie and body of each request and replies with JSON echoing the body
 * length. Each test builds an AsyncRequestStruct and passes it to run, which starts the request
 * thread, pumps the Robolectric main looper until a callback arrives and returns the finished
 * struct. The assertions then compare the recorded fields with the expected wire format.
 */
package com.valtarix.android.foundation.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valtarix.android.foundation.connection.solution.urlconnection.LocalFileParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;

/**
 * A request through OBAsyncRequest and OBHttpRequest, as the app's request managers make it,
 * against a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class OBAsyncRequestTest {
	private HttpServer server;
	private String base;
	/**
	 * Written by the server thread for the latest request and read by the test after run returns.
	 */
	private String method, query, contentType, body, cookie;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange ex) -> {
			method = ex.getRequestMethod();
			query = ex.getRequestURI().getQuery();
			contentType = ex.getRequestHeaders().getFirst("Content-Type");
			cookie = ex.getRequestHeaders().getFirst("Cookie");
			// ISO-8859-1 maps each byte to one char, so body.length() is the byte count and binary
			// file bytes such as 0xff compare unchanged.
			body = new String(readAll(ex.getRequestBody()), "ISO-8859-1");
			// The reply is encoded as UTF-8, and its byte length, not its char count, is sent as
			// the response length.
			byte[] reply = ("{\"code\":0,\"msg\":\"成功\",\"got\":" + body.length() + "}").getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getIsAnsweredWithTheDecodedBody() throws Exception {
		// With no post fields or files the request goes out as GET with no body, so the reply
		// carries got 0.
		OBAsyncRequest.AsyncRequestStruct req = new OBAsyncRequest.AsyncRequestStruct();
		req.url = base + "/user/info?uid=42";
		OBAsyncRequest.AsyncRequestStruct done = run(req);

		assertEquals("GET", method);
		assertEquals("uid=42", query);
		// This equality holds only if the UTF-8 reply was decoded back into the same characters,
		// the Chinese message included.
		assertEquals("{\"code\":0,\"msg\":\"成功\",\"got\":0}", done.reqResultObj);
		assertEquals(OBAsyncRequest.ERequestErrorNone, done.connectionCode);
	}

	@Test
	public void multipartPostCarriesFieldsAndFile() throws Exception {
		File file = File.createTempFile("avatar", ".png");
		// Zero and non-ASCII bytes check that the file part is copied byte for byte.
		byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		LocalFileParam fileParam = new LocalFileParam();
		fileParam.localFilePathName = file.getAbsolutePath();
		fileParam.formFileName = "a.png";
		fileParam.formContentType = "application/octet-stream";
		Hashtable<String, LocalFileParam> files = new Hashtable<String, LocalFileParam>();
		files.put("image", fileParam);
		Hashtable<String, String> fields = new Hashtable<String, String>();
		fields.put("name", "a.png");

		OBAsyncRequest.AsyncRequestStruct req = new OBAsyncRequest.AsyncRequestStruct();
		req.url = base + "/avatar";
		req.postNamePair = fields;
		req.postFiles = files;
		OBAsyncRequest.AsyncRequestStruct done = run(req);

		String boundary = "------ANDROID-MULTIPART-DATA------";
		assertEquals("POST", method);
		assertEquals("multipart/form-data; boundary=" + boundary, contentType);
		// The field part comes before the file part; the file bytes are followed by CRLF and the
		// closing boundary with its trailing dashes.
		assertEquals("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"name\"\r\n\r\na.png\r\n"
				+ "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"image\"; filename=\"a.png\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n"
				+ new String(bytes, "ISO-8859-1")
				+ "\r\n--" + boundary + "--\r\n", body);
		assertEquals("{\"code\":0,\"msg\":\"成功\",\"got\":" + body.length() + "}", done.reqResultObj);
	}

	/** A request's own Cookie header is sent as it is, not replaced by a cookie stored for the host. */
	@Test
	public void ownCookieHeaderIsSentUnchanged() throws Exception {
		OBCookieManager.setCookie(base.substring("http://".length()), "sid=1");
		OBAsyncRequest.AsyncRequestStruct req = new OBAsyncRequest.AsyncRequestStruct();
		req.url = base + "/group/info";
		req.header = new Hashtable<String, String>();
		req.header.put("Cookie", "luin=7; lskey=k");
		run(req);
		assertEquals("luin=7; lskey=k", cookie);
	}

	/** Starts the request from the main thread and idles it until the callback has run. */
	private OBAsyncRequest.AsyncRequestStruct run(OBAsyncRequest.AsyncRequestStruct req) throws Exception {
		// Single-element arrays let the anonymous callback hand its result back out.
		final OBAsyncRequest.AsyncRequestStruct[] result = new OBAsyncRequest.AsyncRequestStruct[1];
		final boolean[] failed = {false};
		OBAsyncRequest request = new OBAsyncRequest(new OBAsyncRequest.OBAsyncRequestCallback() {
			@Override
			public void onRequestComplete(OBAsyncRequest.AsyncRequestStruct reqObj) {
				result[0] = reqObj;
			}

			@Override
			public void onReqeustFailed(OBAsyncRequest.AsyncRequestStruct reqObj) {
				failed[0] = true;
				result[0] = reqObj;
			}
		}) {
			// Parsing is skipped: reqResultObj is the raw response text, which the tests compare
			// as a string.
			@Override
			public Object inThreadParseResponseData(int dataSource, String responseData) {
				return responseData;
			}
		};
		// The worker thread is started before doRequest, which must accept the request.
		request.startHttpThread("test");
		assertTrue(request.doRequest(req));
		// Up to 1000 rounds of 10 ms, about ten seconds; each round idles the main looper so a
		// callback posted there can run.
		for (int i = 0; i < 1000 && result[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The worker thread is stopped and the looper idled once more before the checks.
		request.stop_working_thread();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("no callback", result[0] != null);
		assertTrue("request failed", !failed[0]);
		return result[0];
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// With a non-empty buffer read does not return 0, so the loop ends only at end of stream,
		// where it returns -1.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
