/*
 * Plain holder of an element's type, class name, ID and minimum version strings.
 */
package com.valtarix.android.foundation.plugin.data;

public class ElementEntity {
	public String mElementType;
	public String mElementClassName;
	public String mElementID;
	public String mElementMinVer;
}
