/*
 * Tests the contact rules in two ways: directly on hand-built Person and Department objects, and
 * through the contact picker on a running screen. The helper person fills in a Person and lets
 * ContactUtils.fillPinyin derive its pinyin fields, so every matching assertion depends on that
 * call. uids turns results into sets of ids, so assertions ignore the order in which persons are
 * returned. The picker test drives SelectContactActivity with ContactScreens clicks and reads its
 * chosen count from the counter view after each step.
 */
package com.valtarix.moa.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.data.Department;
import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.contact.ui.SelectContactActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The rules under the contact jobs: pinyin matching, the picker's limit and exclusions. */
@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest {

	/**
	 * Runs once before the first test of the class, so all its tests share one MoaTestEnv.server
	 * setup.
	 */
	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	/**
	 * Runs after every test, so the account one test logs in with does not carry into the next.
	 */
	@After
	public void logout() {
		AccountInfoManager.INSTANCE.logout();
	}

	/**
	 * Only uid, name and real name are set. fillPinyin runs after they are assigned because the
	 * pinyin fields asserted below are derived from mName and mRealName.
	 */
	private static Person person(String uid, String name, String realName) {
		Person p = new Person();
		p.mUid = uid;
		p.mName = name;
		p.mRealName = realName;
		ContactUtils.fillPinyin(p);
		return p;
	}

	/**
	 * A set drops order and repeats, so a person returned twice would still count once here; the
	 * tree test checks counts with size() instead.
	 */
	private static HashSet<String> uids(Iterable<Person> persons) {
		HashSet<String> out = new HashSet<String>();
		for (Person p : persons) {
			out.add(p.mUid);
		}
		return out;
	}

	/** A name matches by the start of its pinyin, of its initials or of itself, and so does the real name behind a nickname. */
	@Test
	public void pinyinMatchesFullPinyinInitialsNameAndRealName() {
		// The first person has a nickname that differs from the real name. The second checks the
		// lv spelling of its first syllable. The third mixes Latin letters with a character and
		// has no real name.
		Person zhang = person("1", "小张", "张伟");
		Person lv = person("2", "吕方", "吕方");
		Person tom = person("3", "Tom李", null);
		assertEquals("xiaozhang", zhang.mPinyin);
		assertEquals("xz", zhang.mPinyinCapital);
		assertEquals("zhangwei", zhang.mRealPinyin);
		assertEquals("lvfang", lv.mPinyin);
		assertEquals("tomli", tom.mPinyin);
		ArrayList<Person> all = new ArrayList<Person>(Arrays.asList(zhang, lv, tom));

		// Each query reaches one person by a different route: a prefix of the nickname's pinyin,
		// the initials of the real name (zw from zhangwei), the real name itself, and Latin
		// letters lower-cased into the pinyin.
		assertEquals(new HashSet<String>(Arrays.asList("1")), uids(ContactUtils.matchPersonsByName(all, "xiaoz")));
		assertEquals(new HashSet<String>(Arrays.asList("1")), uids(ContactUtils.matchPersonsByName(all, "zw")));
		assertEquals(new HashSet<String>(Arrays.asList("1")), uids(ContactUtils.matchPersonsByName(all, "张伟")));
		assertEquals(new HashSet<String>(Arrays.asList("2")), uids(ContactUtils.matchPersonsByName(all, "lvf")));
		assertEquals(new HashSet<String>(Arrays.asList("3")), uids(ContactUtils.matchPersonsByName(all, "tomli")));
		// Only starts count: wei lies inside zhangwei but not at its start, so nobody matches. An
		// empty query matches nobody rather than everybody.
		assertEquals(new HashSet<String>(), uids(ContactUtils.matchPersonsByName(all, "wei")));
		assertEquals(new HashSet<String>(), uids(ContactUtils.matchPersonsByName(all, "")));
	}

	/** A search of a tree counts a person in two departments once, stops at the limit, and an empty query finds nobody. */
	@Test
	public void treeSearchCountsEachPersonOnceUpToTheLimit() {
		// The person with uid 1 is added to both a and b, so a walk over both departments meets
		// the same object twice.
		Department root = new Department();
		Department a = new Department();
		Department b = new Department();
		Person wang = person("1", "王强", "王强");
		a.mPersons.addAll(Arrays.asList(wang, person("2", "王芳", "王芳"), person("3", "李娜", "李娜")));
		b.mPersons.addAll(Arrays.asList(wang, person("4", "王磊", "王磊")));
		root.mDepartments.addAll(Arrays.asList(a, b));

		// With a limit of -1, all three persons whose pinyin starts with wang are returned; the
		// shared one is counted once and uid 3 is left out.
		assertEquals(new HashSet<String>(Arrays.asList("1", "2", "4")), uids(ContactUtils.findPersonsInDepartment(root, "wang", -1)));
		// Three distinct persons start with w (uids 1, 2 and 4), and the limit of 2 cuts the
		// result to two.
		assertEquals(2, ContactUtils.findPersonsInDepartment(root, "w", 2).size());
		assertEquals(0, ContactUtils.findPersonsInDepartment(root, "", -1).size());
	}

	/**
	 * The picker takes no one past its limit: a department that would pass it stays unchosen;
	 * excluded persons are not offered, and a department is complete without them; a chosen
	 * person's avatar takes them out again.
	 */
	@Test
	public void pickerKeepsItsLimitAndLeavesOutTheExcluded() {
		// The picker opens on top of a logged-in main screen with a limit of two and one excluded
		// person id.
		MoaTestEnv.startMain("13800138002");
		Intent intent = new Intent().putExtra("param_intent_choice_maxnum", 2)
				.putStringArrayListExtra("param_intent_exclude_person_ids", new ArrayList<String>(Arrays.asList("10004")));
		SelectContactActivity picker = MoaTestEnv.start(SelectContactActivity.class, intent);
		// Tapping a department in the picker's first list opens the tree list below it at that
		// department.
		ContactScreens.click(ContactScreens.row((RecyclerView) picker.findViewById(R.id.contact_list), "研发中心"));
		RecyclerView tree = (RecyclerView) picker.findViewById(R.id.select_organization_list_list);
		ContactScreens.click(ContactScreens.row(tree, "后端开发组"));
		// This subdepartment's only member is the excluded person, so the list is empty rather
		// than showing an unselectable row.
		assertEquals(new ArrayList<String>(), ContactScreens.rows(tree));
		RecyclerView crumbs = (RecyclerView) picker.findViewById(R.id.select_organization_list_navigation);
		// The breadcrumb goes back up one level so the person in the other subdepartment can be
		// picked.
		ContactScreens.click(ContactScreens.row(crumbs, "研发中心"));
		ContactScreens.click(ContactScreens.row(tree, "移动开发组"));
		ContactScreens.click(ContactScreens.row(tree, "王强"));
		// Back returns to the first list with one person chosen; idle lets the pending UI work
		// finish before that list is read.
		picker.onBackPressed();
		MoaTestEnv.idle();

		RecyclerView first = (RecyclerView) picker.findViewById(R.id.contact_list);
		// Checking a one-person department brings the count to the limit: 1 chosen before plus 1
		// gives 2/2.
		ContactScreens.click(ContactScreens.row(first, "总经办").findViewById(R.id.checkbox_select_contact));
		assertEquals("(2/2)", count(picker));
		// The department above the two subdepartments now counts as complete: one member is chosen
		// and the other is excluded, so nobody left to choose remains.
		assertTrue(box(first, "研发中心").isChecked());
		// Checking another department would pass the limit of two, so the tap leaves its box
		// unchecked and the count unchanged.
		ContactScreens.click(box(first, "财务部"));
		assertFalse(box(first, "财务部").isChecked());
		assertEquals("(2/2)", count(picker));

		RecyclerView chosen = (RecyclerView) picker.findViewById(R.id.select_contact_selected_list);
		// rows is called only for its layout pass, so the chosen list has children before
		// getChildAt(0) reads one.
		ContactScreens.rows(chosen);
		// The first avatar is the person chosen in the tree. Removing them drops the count to 1/2
		// and makes their department incomplete again.
		ContactScreens.click(chosen.getChildAt(0));
		assertEquals("(1/2)", count(picker));
		assertFalse(box(first, "研发中心").isChecked());
	}

	/**
	 * The counter is shown as (chosen/limit), e.g. (2/2) at the limit.
	 */
	private static String count(SelectContactActivity picker) {
		return ((TextView) picker.findViewById(R.id.select_contact_count)).getText().toString();
	}

	private static CheckBox box(RecyclerView list, String row) {
		return (CheckBox) ContactScreens.row(list, row).findViewById(R.id.checkbox_select_contact);
	}
}
