/*
 * Tests PersonInfoActivity opened directly with a person id after a login, in three cases that
 * reach the data by different routes. For a colleague the screen is read without waiting, since
 * its data comes from the organisation already at hand. For anyone else the user is fetched, and
 * the tests wait until the container becomes visible. The layout then shows company cards, a
 * freelancer block for a person without a company, or a notice that the person cannot be seen.
 */
package com.valtarix.moa.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.ui.PersonInfoActivity;
import com.valtarix.moa.photoview.PortraitPictureActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A person's details: from the organisation at hand, or fetched from the server. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	@After
	public void logout() {
		AccountInfoManager.INSTANCE.logout();
	}

	private static PersonInfoActivity open(String uid) {
		return MoaTestEnv.start(PersonInfoActivity.class, new Intent().putExtra("param_intent_person_id", uid));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * A colleague's card comes from the organisation: company, department path and job, numbers;
	 * the mobile dials, the avatar opens the portrait, "send message" the chat.
	 */
	@Test
	public void colleagueShowsCompanyCardAndOpensDialerPortraitAndChat() {
		MoaTestEnv.startMain("13800138001");
		PersonInfoActivity info = open("10003");
		assertEquals("王强", text(info.getWindow().getDecorView(), R.id.person_info_nickname));
		// The first card is the shared company's. Its department line joins the path with a hyphen
		// and adds the job after a space.
		View card = ((ViewGroup) info.findViewById(R.id.recyclerview_person_info_company)).getChildAt(0);
		assertEquals("华信科技", text(card, R.id.person_info_company));
		assertEquals("研发中心-移动开发组 高级工程师", text(card, R.id.person_info_department));
		assertEquals("13800138003", text(card, R.id.person_info_mobile));
		assertEquals("010-65001121", text(card, R.id.person_info_tel));

		// The mobile on the card is tappable and starts a tel: intent with that number.
		ContactScreens.click(card.findViewById(R.id.person_info_mobile));
		assertEquals("tel:13800138003", shadowOf(info).getNextStartedActivity().getDataString());
		ContactScreens.click(info.findViewById(R.id.person_info_avatar));
		Intent portrait = shadowOf(info).getNextStartedActivity();
		assertEquals(PortraitPictureActivity.class.getName(), portrait.getComponent().getClassName());
		assertEquals("10003", portrait.getStringExtra("bundle_picture_userid"));
		ContactScreens.click(info.findViewById(R.id.layout_person_info_send_message));
		assertEquals("10003", shadowOf(info).getNextStartedActivity().getData().getQueryParameter("targetId"));
	}

	/** Someone outside one's companies is fetched: a person without a company shows name and mobile. */
	@Test
	public void personWithoutCompanyIsFetchedWithNameAndMobile() {
		MoaTestEnv.startMain("13800138001");
		PersonInfoActivity info = open("10008");
		MoaTestEnv.waitFor("the user", () -> info.findViewById(R.id.person_info_container).getVisibility() == View.VISIBLE);
		View freelancer = info.findViewById(R.id.layout_person_info_freelancer);
		assertEquals(View.VISIBLE, freelancer.getVisibility());
		assertEquals("周婷", text(freelancer, R.id.person_info_name));
		assertEquals("13700137008", text(freelancer, R.id.person_info_mobile));
		// Without a company, the cards list is hidden and only the freelancer block is shown.
		assertEquals(View.GONE, info.findViewById(R.id.recyclerview_person_info_company).getVisibility());
	}

	/** A person of another company is fetched but shows no card, only that they can't be seen. */
	@Test
	public void personOfAnotherCompanyCannotBeSeen() {
		MoaTestEnv.startMain("13800138002");
		PersonInfoActivity info = open("10006");
		MoaTestEnv.waitFor("the user", () -> info.findViewById(R.id.person_info_container).getVisibility() == View.VISIBLE);
		assertEquals("赵敏", text(info.getWindow().getDecorView(), R.id.person_info_nickname));
		// The name still shows, but neither the cards nor the freelancer block appear, only the
		// notice.
		assertEquals(View.VISIBLE, info.findViewById(R.id.tv_person_info_cant_see).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.layout_person_info_freelancer).getVisibility());
	}
}
