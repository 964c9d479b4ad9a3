/*
 * Parses a string as a double, returning 0.0 for null, the literal text "null", or unparsable
 * input.
 */
package com.valtarix.android.foundation.utility;

public class OBDouble {
    public static double parseDouble(String value) {
    	double ret = 0.0;
        if (value != null && !value.equals("null")) {
            try {
            	ret = Double.parseDouble(value);
            } catch (Exception e) {
            	ret = 0;
            }
        }
        return ret;
    }
}
