/*
 * Exercises the in-app browser with Robolectric's WebView shadow, which fetches nothing, so each
 * test drives history, page callbacks and request interception by hand. open builds the intent
 * from the URL and an optional title. Offline copies live in the web cache under the MD5 of a URL.
 * The tests either wait for the app to write one after a refresh or write one themselves.
 */
package com.valtarix.moa.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.valtarix.android.foundation.cipher.OBMD5;
import com.valtarix.android.foundation.utility.OBPathUtil;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.remotecontrol.RemoteControlManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** The in-app browser: a page with its title, back, the user agent, and preloaded pages offline. */
@RunWith(RobolectricTestRunner.class)
public class CustomBrowserActivityTest {

	@BeforeClass
	public static void startServer() {
		MoaTestEnv.server();
	}

	private static CustomBrowserActivity open(String url, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomBrowserActivity.class)
				.putExtra(CustomBrowserActivity.BUNDLE_KEY_URL, url);
		if (title != null) {
			intent.putExtra(CustomBrowserActivity.BUNDLE_KEY_TITLE, title);
		}
		return MoaTestEnv.start(CustomBrowserActivity.class, intent);
	}

	private static WebView web(CustomBrowserActivity activity) {
		return (WebView) activity.findViewById(R.id.browser_detail_webview);
	}

	@Test
	public void opensPageWithTitleAndGoesBackThenCloses() {
		MoaTestEnv.login("13800138001");
		String url = MoaTestEnv.server().url() + "/web/question?id=0";
		CustomBrowserActivity activity = open(url, "常见问题");
		WebView web = web(activity);

		// The shadow records the URL the activity asked to load.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals("常见问题", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		// The user agent must end with the app's own suffix, and JavaScript must be on.
		assertTrue(web.getSettings().getUserAgentString().endsWith(" qqstock/1.0"));
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// the page loads and follows a link; back returns to the first page, then closes the browser
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.VISIBLE, web.getVisibility());
		// a download that no installed app can open leaves the page as it is
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(web).getDownloadListener().onDownloadStart(url + "&file=1", "", "", "application/octet-stream", 1);
		assertFalse(activity.isFinishing());
		shadowOf(web).pushEntryToHistory(MoaTestEnv.server().url() + "/web/question?id=1");
		// With two history entries the back button goes back a page; with one left, it closes the
		// browser.
		activity.findViewById(R.id.btn_left).performClick();
		assertEquals(url, web.getOriginalUrl());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.btn_left).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void servesPreloadedFilesFromTheirOfflineCopies() throws Exception {
		MoaTestEnv.login("13800138002");
		RemoteControlManager.getInstance().refresh(true);
		final String js = MoaTestEnv.server().url() + "/static/preload/moa-bridge.js";
		final File copy = new File(OBPathUtil.getFullPath(OBMD5.md5String(js), OBPathUtil.PATH_TO_WEBCACHE));
		// The copy is named by the MD5 of the script's exact URL, and the test waits until it has
		// content.
		MoaTestEnv.waitFor("the preloaded script", () -> copy.length() > 0);

		CustomBrowserActivity activity = open(MoaTestEnv.server().url() + "/web/question?id=1", null);
		WebView web = web(activity);
		// A URL with a query is not the stored key, so interception returns null, leaves it to the
		// WebView, and does not count it.
		WebResourceResponse response = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, js + "?v=5");
		assertNull(response);
		// The exact URL is served from the copy as JavaScript, and only this hit raises mHitNum to
		// 1.
		response = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, js);
		assertNotNull(response);
		assertEquals("application/javascript", response.getMimeType());
		assertTrue(read(response.getData()).contains("window.hyCallback"));
		assertEquals(1, activity.mHitNum);
	}

	/** Offline, a page with an offline copy still loads; one without shows the error view instead. */
	@Test
	public void offlineLoadsOnlyPagesWithAnOfflineCopy() throws Exception {
		MoaTestEnv.login("13800138003");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		String missing = MoaTestEnv.server().url() + "/web/question?id=2";
		CustomBrowserActivity activity = open(missing, null);
		// Offline and with no copy, nothing is loaded and the error view shows.
		assertNull(shadowOf(web(activity)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());

		String saved = MoaTestEnv.server().url() + "/web/question";
		// The copy is stored under the URL without its query, yet the page with ?id=3 loads. So
		// the offline check drops the query, while interception above matched exact URLs only.
		try (OutputStream out = new FileOutputStream(OBPathUtil.getFullPath(OBMD5.md5String(saved), OBPathUtil.PATH_TO_WEBCACHE))) {
			out.write("<html><body>常见问题</body></html>".getBytes(StandardCharsets.UTF_8));
		}
		activity = open(saved + "?id=3", null);
		assertEquals(saved + "?id=3", shadowOf(web(activity)).getLastLoadedUrl());
		assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
	}

	private static String read(InputStream in) throws Exception {
		// Reads to the end, decodes as UTF-8 and closes the stream.
		try (InputStream stream = in) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = stream.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
