/*
 * Starts an activity derived from OBBaseActivity under an application that installs an ILuaAdapter
 * for version "2.1" and records every script code it is asked for. Only the unversioned onResume
 * code returns a script, which sets the content root's tag to the activity, so the tag shows the
 * script ran with both arguments. The test then checks the lookup order and that destroying the
 * activity asks for the onDestroy script.
 */
package com.valtarix.android.foundation.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The base activity runs the Lua hook of a lifecycle step through the adapter the application
 * hands in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OBBaseActivityLuaTest.LuaApp.class)
public class OBBaseActivityLuaTest {

	public static class LuaApp extends OBApplication {
		/**
		 * Every scriptCode passed to getLuaScript, in call order.
		 */
		final List<String> asked = new ArrayList<String>();

		/**
		 * Runs as a secondary process: the main process also builds the debug overlays, whose
		 * layouts src/main/res does not hold yet.
		 */
		@Override
		protected String getCurrentProcessName() {
			return getPackageName() + ":lua";
		}

		@Override
		public void onCreate() {
			super.onCreate();
			setAppLuaAdapter("2.1", new ILuaAdapter() {
				@Override
				public String getLuaScript(String scriptCode) {
					asked.add(scriptCode);
					// Only this exact code gets a script; the versioned "/2.1/..." code and all
					// others get null.
					if (scriptCode.equals("/QQStock/HookedActivity/onResume")) {
						return "function main(activity, root)\n"
								+ "  root:setTag(activity)\n"
								+ "end\n";
					}
					return null;
				}
			});
		}
	}

	public static class HookedActivity extends OBBaseActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(new FrameLayout(this));
		}
	}

	@Test
	public void onResumeAndOnDestroyRunTheirScripts() {
		// setup runs create, start and resume, so the onResume hook has run when it returns.
		ActivityController<HookedActivity> controller = Robolectric.buildActivity(HookedActivity.class).setup();
		HookedActivity activity = controller.get();

		// The first child of the content view is the FrameLayout set in onCreate, the root the
		// script received.
		View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertSame(activity, root.getTag());
		// The script under the app version is looked up first.
		List<String> asked = ((LuaApp) RuntimeEnvironment.getApplication()).asked;
		// The entry just before "/QQStock/HookedActivity/onResume" must be
		// "/2.1/QQStock/HookedActivity/onResume".
		assertEquals("/2.1/QQStock/HookedActivity/onResume", asked.get(asked.indexOf("/QQStock/HookedActivity/onResume") - 1));
		// The onDestroy lookup returns null, so only the request for it is checked.
		controller.destroy();
		assertTrue(asked.contains("/QQStock/HookedActivity/onDestroy"));
	}
}
