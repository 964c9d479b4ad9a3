/*
 * Checks the remote-control data: the work tiles per company, the preload pages, and the areas and
 * industries. It is pulled when the app starts from the launcher, cached per user, read back by a
 * new manager after stop(), and pulled again on the server's notifyRemote command. The tests seed
 * the stub server's company data under its lock, then poll RemoteControlManager until the new data
 * shows, and log out afterwards.
 */
package com.valtarix.moa.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.android.foundation.utility.OBPathUtil;
import com.valtarix.moa.MOAInitActivity;
import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.SplashActivity;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.appguide.GuideStatus;
import com.valtarix.moa.remotecontrol.RemoteControlManager;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlData;

import io.rong.imlib.RongStore;
import io.rong.imlib.model.Conversation;
import io.rong.message.CommandMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	@After
	public void logout() {
		AccountInfoManager.INSTANCE.logout();
	}

	/** From the launcher: the init screen pulls the work tiles, preload pages, areas and industries, and keeps them. */
	@Test
	public void startPullsAndKeepsTheRemoteControlData() {
		MoaTestEnv.login("13800138001");
		// With a logged-in session and the guide marked shown, the splash's chain of follow-on
		// screens leads to the init screen.
		GuideStatus.setShown(true);
		Activity main = MoaTestEnv.follow(MoaTestEnv.start(SplashActivity.class, null));
		final MOAInitActivity init = (MOAInitActivity) MoaTestEnv.follow(main);
		// The init screen finishes only after the first pull, and the screen it starts next must
		// be the main screen.
		MoaTestEnv.waitFor("the first pull", () -> init.isFinishing());
		assertTrue(MoaTestEnv.follow(init) instanceof MainActivity);

		final RemoteCtrlData data = RemoteControlManager.getInstance().getRemoteCtrlData();
		List<String> titles = new ArrayList<String>();
		// Section 1 of company 101's work table holds three tiles, in this order.
		for (RemoteCtrlData.WorkTableItem tile : data.mWorkTableMaps.get("101").get(1).mWorkTableItems) {
			titles.add(tile.mTitle);
		}
		assertEquals("[公告, 考勤, 会议室]", titles.toString());
		assertEquals(2, data.mWorkTableMaps.get("101").size());
		assertEquals(4, data.mCompanyAttrsInfo.mProvinceList.size());
		// The fourth area of the first province is checked by name, which shows the nested area
		// lists were parsed too.
		assertEquals("海淀区", data.mCompanyAttrsInfo.mProvinceList.get(0).mAreaList.get(3).mName);
		assertEquals(7, data.mCompanyAttrsInfo.mIndustryList.size());
		// The preload pages are fetched after the init screen has finished, so they are polled
		// separately.
		MoaTestEnv.waitFor("the preload pages", () -> preloaded(data));

		// The cache file lives under the logged-in user's 10001 folder.
		final File cache = new File(OBPathUtil.getFullPath("10001/" + RemoteCtrlData.LOCAL_CACHE_FILENAME, OBPathUtil.PATH_TO_ROOT));
		MoaTestEnv.waitFor("the cache file", () -> cache.length() > 0);
		// After stop(), getInstance() gives a manager whose data is a new object loaded from the
		// cache file, with the same session and the same 3 tiles.
		RemoteControlManager.getInstance().stop();
		RemoteControlManager reread = RemoteControlManager.getInstance();
		assertNotSame(data, reread.getRemoteCtrlData());
		assertEquals("10001", reread.getSession());
		assertEquals(3, reread.getRemoteCtrlData().mWorkTableMaps.get("101").get(1).mWorkTableItems.size());
	}

	/** The server's notifyRemote command pulls the data again. */
	@Test
	public void notifyRemoteCommandPullsTheNewTiles() {
		MainActivity main = MoaTestEnv.startMain("13900139006");
		State st = MoaTestEnv.server().state();
		// While the state is locked, company 102's work table gets a third section with a single
		// tile.
		synchronized (st) {
			Map<String, Object> tile = new HashMap<String, Object>();
			tile.put("typeId", "31");
			tile.put("title", "客户");
			tile.put("navtitle", "客户管理");
			tile.put("icon", "customer");
			Map<String, Object> section = new HashMap<String, Object>();
			section.put("title", "客户关系");
			section.put("defaultText", "暂无客户应用");
			section.put("showLines", 1);
			List<Object> tiles = new ArrayList<Object>();
			tiles.add(tile);
			section.put("data", tiles);
			st.companies.get("102").worktable.add(section);
		}

		RongStore.send("system", Conversation.ConversationType.SYSTEM, "10006", CommandMessage.obtain("notifyRemote", ""));

		// Company 102 had 2 sections, so a count of 3 shows that the pull happened; the new
		// section is at index 2.
		MoaTestEnv.waitFor("the new tiles", () -> RemoteControlManager.getInstance().getRemoteCtrlData().mWorkTableMaps.get("102").size() == 3);
		assertEquals("客户管理", RemoteControlManager.getInstance().getRemoteCtrlData().mWorkTableMaps.get("102").get(2).mWorkTableItems.get(0).mNavTitle);
		final View workTab = main.findViewById(R.id.viewpager_workflow_content);
		// The work tab is rebuilt from the new data, so its whole view tree is searched for the
		// section's title.
		MoaTestEnv.waitFor("the new section on the work tab", () -> hasText(workTab, "客户关系"));
	}

	/** A reply without company attributes (unchanged version) keeps the areas and industries held. */
	@Test
	public void replyWithoutAttributesKeepsTheHeldOnes() {
		MoaTestEnv.startMain("13800138005");
		RemoteCtrlData reply = new RemoteCtrlData();
		// The reply carries no company attributes, but the manager still holds the 4 provinces
		// pulled at start.
		RemoteControlManager.getInstance().setRemoteCtrlData(reply);
		assertEquals(4, RemoteControlManager.getInstance().getRemoteCtrlData().mCompanyAttrsInfo.mProvinceList.size());
		// The reply object itself ends up holding the held attributes, version 2 included.
		assertEquals(2, reply.mCompanyAttrsInfo.mVersion);
	}

	/**
	 * Depth-first search of the whole tree that stops at the first TextView with exactly this
	 * text.
	 */
	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True only when the list has exactly 2 items and each item's file, named by its mUrlMd5,
	 * exists in the web cache folder; an empty list gives false.
	 */
	private static boolean preloaded(RemoteCtrlData data) {
		for (RemoteCtrlData.WebCacheItem item : data.mWebCacheList) {
			if (!new File(OBPathUtil.getFullPath(item.mUrlMd5, OBPathUtil.PATH_TO_WEBCACHE)).exists()) {
				return false;
			}
		}
		return data.mWebCacheList.size() == 2;
	}
}
