/*
 * Declares what a host of the contact-selection screens provides: an insertion-ordered set of
 * selected persons with add and remove operations for single persons and sets, exclusion by list
 * and by ids, fragment switching with optional history, and membership checks by department or
 * uid.
 */
package com.valtarix.moa.contact.ui;

import android.os.Bundle;

import com.valtarix.moa.contact.data.Department;
import com.valtarix.moa.contact.data.Person;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public interface SelectContactHost {
	public LinkedHashSet<Person> getList();

	public void removeList(Set<Person> personSet);

	public boolean putList(Set<Person> personSet);

	public boolean putPerson(Person person);

	public void removePerson(Person person);

	public void excludePerson(ArrayList<Person> excludeList);

	public void onSwitchFragment(String backStackName, Bundle args);

	public void onSwitchFragment(String backStackName, Bundle args,
			boolean addToHistory);

	public void onClickSingleDisplay(Object item);

	public boolean isAlreadyIn(Department group);

	public boolean isAlreadyIn(String uid);

	public ArrayList<String> getExcludeIds();
}
