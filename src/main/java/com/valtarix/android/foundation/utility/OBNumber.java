/*
 * Holds a double together with the digit counts to the left and right of its decimal point, plus a
 * sign flag for formatting. stringToNumber sets the counts from the text. toString prints the
 * value with rLength decimals, and the P variants add a forced sign and/or a percent sign.
 */
package com.valtarix.android.foundation.utility;

import java.io.Serializable;
import java.util.Locale;

public class OBNumber implements Serializable {
	private static final long serialVersionUID = 1L;
	public double doubleValue = 0;
	/**
	 * Digits before the point as parsed; it is not used in formatting here.
	 */
	public byte lLength = 1;
	public byte rLength = 1;
	/**
	 * 1 forces a leading '+', 2 forces a leading '-'; any other value leaves the sign to the
	 * value.
	 */
	public byte pnz = 0;

	public OBNumber() {
		super();
	}

	public OBNumber(double value, byte left, byte right) {
		super();
		doubleValue = value;
		lLength = left;
		rLength = right;
	}

	/**
	 * pnz is not copied and stays 0.
	 */
	public OBNumber(OBNumber other) {
		super();
		doubleValue = other.doubleValue;
		lLength = other.lLength;
		rLength = other.rLength;
	}

	public int getLeftLength() {
		return lLength;
	}

	public int getRightLength() {

		return rLength;
	}

	/**
	 * Sets the lengths to 0, not the default 1.
	 */
	public void clean() {
		doubleValue = 0;
		lLength = 0;
		rLength = 0;
		pnz = 0;
	}

	public void copy(OBNumber other) {
		doubleValue = other.doubleValue;
		lLength = other.lLength;
		rLength = other.rLength;
		pnz = other.pnz;
	}

	public OBNumber clone() {
		OBNumber obj = new OBNumber();
		obj.doubleValue = doubleValue;
		obj.lLength = lLength;
		obj.rLength = rLength;
		obj.pnz = pnz;
		return obj;
	}

	/**
	 * "12.345" gives 12.345 with lLength 2 and rLength 3; "-5" gives -5, 2, 0. A leading dot
	 * (".5"), an exponent form or an unparsable string leaves the defaults 0, 1, 1, as does null
	 * or empty.
	 */
	public static OBNumber stringToNumber(String value) {
		OBNumber obj = new OBNumber();
		if (value != null && value.length() != 0) {
			int dotLoc = value.indexOf(".");

			if (dotLoc > 0) {
				try {
					obj.doubleValue = Double.valueOf(value);
					obj.lLength = (byte) dotLoc;
					obj.rLength = (byte) (value.length() - dotLoc - 1);
				} catch (Exception e) {

				}
			} else {
				try {
					obj.doubleValue = Integer.valueOf(value);
					obj.lLength = (byte) value.length();
					obj.rLength = 0;
				} catch (Exception e) {

				}
			}
		}

		return obj;
	}

	@Override
	public String toString() {
		String s = null;
		switch (rLength) {
		case 0:
			// The cast truncates, so 12.7 prints "12"; rLength 8 and above, or negative, uses the
			// default branch with 8 decimals.
			s = String.format(Locale.US, "%d", (int) doubleValue);
			break;
		case 1:
			s = String.format(Locale.US, "%.1f", doubleValue);
			break;
		case 2:
			s = String.format(Locale.US, "%.2f", doubleValue);
			break;
		case 3:
			s = String.format(Locale.US, "%.3f", doubleValue);
			break;
		case 4:
			s = String.format(Locale.US, "%.4f", doubleValue);
			break;
		case 5:
			s = String.format(Locale.US, "%.5f", doubleValue);
			break;
		case 6:
			s = String.format(Locale.US, "%.6f", doubleValue);
			break;
		case 7:
			s = String.format(Locale.US, "%.7f", doubleValue);
			break;
		default:
			s = String.format(Locale.US, "%.8f", doubleValue);
			break;

		}
		return s;
	}

	/**
	 * Positive values get '+'. Then pnz prepends its sign when the first character differs, e.g.
	 * value 0 with pnz 1 gives "+0".
	 */
	private String toStringWithPlusOrMinus() {
		String s = null;
		if (doubleValue > 0) {
			s = "+" + toString();
		} else {
			s = toString();
		}

		char ch = s.charAt(0);
		if (pnz == 1 && ch != '+') {
			s = "+" + s;
		} else if (pnz == 2 && ch != '-') {
			s = "-" + s;
		}
		return s;
	}

	/**
	 * Percent form without a forced sign; toPStringP adds both.
	 */
	public String toStringP() {
		return toString() + "%";
	}

	public String toPString() {
		return toStringWithPlusOrMinus();
	}

	public String toPStringP() {
		return toPString() + "%";
	}

}
