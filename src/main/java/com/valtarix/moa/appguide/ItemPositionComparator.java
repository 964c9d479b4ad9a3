/*
 * Orders pager item records by ascending position, using integer subtraction of the two positions;
 * for example positions 2 and 5 give -3.
 */
package com.valtarix.moa.appguide;

import java.util.Comparator;

/**
 * compare item by position.
 * 
 */
final class ItemPositionComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		return compareByIndex((ViewPager.ItemInfo) o1, (ViewPager.ItemInfo) o2);
	}

	public int compareByIndex(ViewPager.ItemInfo a, ViewPager.ItemInfo b) {
		return a.position - b.position;
	}
}
