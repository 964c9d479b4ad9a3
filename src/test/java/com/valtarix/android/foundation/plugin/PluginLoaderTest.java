/*
 * Tests the plugin manager's refusal path and the proxy activity's exit path under Robolectric.
 * The first test writes a jar, a plugin list naming it with its real MD5 and a certificate that
 * does not verify into the plugin directory. It starts the plugin activity through the helper,
 * runs the service with the captured intent and waits for its toast. The second test starts the
 * proxy directly on a jar that does not exist.
 */
package com.valtarix.android.foundation.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valtarix.android.foundation.cipher.OBMD5;
import com.valtarix.android.foundation.plugin.manager.OBPluginHelper2;
import com.valtarix.android.foundation.plugin.manager.OBPluginManager;
import com.valtarix.android.foundation.plugin.manager.OBPluginManagerService;
import com.valtarix.android.foundation.plugin.proxy.OBPluginProxyActivity;
import com.valtarix.android.foundation.plugin.utils.OBPluginConstants;
import com.valtarix.moa.MoaTestEnv;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginLoaderTest {

	@BeforeClass
	public static void server() {
		// Runs once before all tests of the class.
		MoaTestEnv.server();
	}

	/**
	 * A plugin list whose certificate does not verify is dropped for the list in assets, so a
	 * plugin that only it names is refused when its activity is started through the service.
	 */
	@Test
	public void wronglySignedListFallsBackToAssetsAndItsPluginIsRefused() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String dir = OBPluginConstants.getPluginPath(app);
		new File(dir).mkdirs();
		// Content that is not a dex file; the list below carries this file's own MD5, so the file
		// and list entry match.
		write(dir + "report.jar", "not a dex");
		write(dir + "prefs_plugin.ini", "{\"pref\":{\"version\":\"2\"},\"plugins\":[{\"name\":\"report.jar\",\"md5\":\""
				+ OBMD5.getFileMD5(new File(dir + "report.jar")) + "\",\"url\":\"http://127.0.0.1/report.jar\"}]}");
		write(dir + "prefs_plugin.cert", "bm90IHNpZ25lZCBieSB0aGUgc2VydmVy");

		// The helper does not start the activity itself: it starts the service, with the proxy's
		// intent as extra "activity_intent".
		OBPluginHelper2.startPluginActivity(app, new Intent(), "report.jar", "com.example.report.ReportPlugin", false);
		Intent service = shadowOf(app).getNextStartedService();
		Intent activity = service.getParcelableExtra("activity_intent");
		assertEquals(OBPluginProxyActivity.class.getName(), activity.getComponent().getClassName());
		assertEquals(dir + "report.jar", activity.getStringExtra("extra_dexpath"));

		// create followed by startCommand with flags 0 and start id 1 runs the service as if
		// started with the captured intent.
		ServiceController<OBPluginManagerService> controller = Robolectric.buildService(OBPluginManagerService.class, service).create().startCommand(0, 1);
		// Waits until one toast has been shown, the sign that the plugin check has finished.
		MoaTestEnv.waitFor("the plugin check", () -> ShadowToast.shownToastCount() == 1);
		assertEquals("该插件不存在 ！", ShadowToast.getTextOfLatestToast());
		// The manager is initialised, yet the list it now uses does not accept report.jar.
		assertTrue(OBPluginManager.getInstance(app).hasInitPlugin());
		assertFalse(OBPluginManager.getInstance(app).checkPluginJar("report.jar"));
		// No plugin activity is started after the refusal.
		assertNull(shadowOf(app).getNextStartedActivity());
		controller.destroy();
	}

	/** The proxy closes when the plugin's classes can't be loaded (here: no dex runtime, no dex). */
	@Test
	public void proxyActivityFinishesWhenThePluginDoesNotLoad() {
		// The dex path points at missing.jar in the plugin directory.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OBPluginProxyActivity.class)
				.putExtra("extra_dexpath", OBPluginConstants.getPluginPath(RuntimeEnvironment.getApplication()) + "missing.jar")
				.putExtra("extra_class", "com.example.report.ReportPlugin");
		OBPluginProxyActivity proxy = Robolectric.buildActivity(OBPluginProxyActivity.class, intent).setup().get();
		assertTrue(proxy.isFinishing());
	}

	private static void write(String path, String text) throws IOException {
		// try-with-resources closes the writer even when write throws.
		try (FileWriter writer = new FileWriter(path)) {
			writer.write(text);
		}
	}
}
