/*
 * Random integers from Math.random, scaled by the range width and truncated toward zero; the
 * shorter overloads pass isLeftClose as true.
 */
package com.valtarix.android.foundation.utility;

public class OBRandom {

	public static int getRandomNum(int n, boolean isLeftClose) {
		int rnd = 0;
		if (isLeftClose)
			rnd = (int) (Math.random() * n);
		else
			rnd = (int) (Math.random() * (n - 1));
		return rnd;
	}

	public static int getRandomNum(int n) {
		return getRandomNum(n, true);
	}

	public static int getRandomNum(int sNum, int eNum) {
		return getRandomNum(sNum, eNum, true);
	}

	// get [sNum, eNum) random number
	public static int getRandomNum(int sNum, int eNum, boolean isLeftClose) {
		if (isLeftClose) {
			// For sNum 3 and eNum 7 this is 3 + (int)(r * 4), giving 3 to 6.
			return (int) (Math.random() * (eNum - sNum)) + sNum;
		}
		return (int) (Math.random() * (eNum - sNum - 2)) + sNum + 1;
	}
}
