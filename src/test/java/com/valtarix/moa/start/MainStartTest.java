/*
 * Follows a logged-in start from the launcher to the main screen and its tabs, then through the
 * first data pull, comparing what the app caches with what the test server holds. The guide is
 * marked seen beforehand so the splash goes straight to the main screen.
 */
package com.valtarix.moa.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valtarix.moa.MOAInitActivity;
import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.appguide.GuideStatus;
import com.valtarix.moa.contact.ContactFragment;
import com.valtarix.moa.contact.ui.ContactInfoCache;
import com.valtarix.moa.im.ui.ConversationListFragment;
import com.valtarix.moa.personal.PersonalFragment;
import com.valtarix.moa.remotecontrol.RemoteControlManager;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlData;
import com.valtarix.moa.workflow.WorkflowFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stub.server.State;

/** A logged-in user's start: the main screen with its four tabs, and the first data pull of MOAInitActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	@Test
	public void loggedInStartReachesMainWithFourTabsThroughInit() throws Exception {
		MoaTestEnv.login("13800138001");
		GuideStatus.setShown(true);
		MainActivity main = MoaTestEnv.follow(GuideStartTest.launch(), MainActivity.class);

		ViewPager pager = (ViewPager) main.findViewById(R.id.moa_main_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		HashSet<Class<?>> tabs = new HashSet<>();
		// Only fragments that have a view are counted, so the set names the tabs actually built; a
		// set also ignores their order.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.getView() != null) {
				tabs.add(f.getClass());
			}
		}
		assertEquals(new HashSet<>(Arrays.asList(ConversationListFragment.class, ContactFragment.class,
				WorkflowFragment.class, PersonalFragment.class)), tabs);
		main.findViewById(R.id.main_activity_me_rl).performClick();
		// The me tab is page 3, and it hides the shared title bar.
		assertEquals(3, pager.getCurrentItem());
		assertEquals(View.GONE, main.findViewById(R.id.title).getVisibility());
		assertEquals("张伟", ((TextView) pager.findViewById(R.id.fragment_personal_name_tv)).getText().toString());

		// nothing cached yet: the main screen opens MOAInitActivity, which pulls the data from the server
		assertNull(RemoteControlManager.getInstance().getRemoteCtrlData());
		final MOAInitActivity init = MoaTestEnv.follow(main, MOAInitActivity.class);
		MoaTestEnv.waitFor("the first data pull", () -> init.isFinishing());
		RemoteCtrlData data = RemoteControlManager.getInstance().getRemoteCtrlData();
		List<String> served = new ArrayList<>();
		List<String> names = new ArrayList<>();
		State st = MoaTestEnv.server().state();
		// Read under the state's lock; the server's version is compared as a string.
		synchronized (st) {
			assertEquals(String.valueOf(st.remote.get("version")), data.mVersion);
			// The company ids of the user's memberships, in the server's order, must equal the
			// cached company versions in the same order. The cached contact info must hold one
			// company per membership.
			for (State.Member m : st.userByPhone("13800138001").members) {
				served.add(m.companyId);
				names.add(st.companies.get(m.companyId).name);
			}
		}
		List<String> got = new ArrayList<>();
		for (RemoteCtrlData.CompanyVersion v : data.mCompanyVersions) {
			got.add(v.mCompanyId);
		}
		assertEquals(served, got);
		assertEquals(names.size(), ContactInfoCache.getInstance().getContactInfo().mCompanies.size());
		// Once its pull is done, init returns to the main screen.
		assertNotNull(MoaTestEnv.follow(init, MainActivity.class));
	}
}
