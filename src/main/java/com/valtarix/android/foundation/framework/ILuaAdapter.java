/*
 * Declares one lookup that returns a Lua script for a given script code.
 */
package com.valtarix.android.foundation.framework;

public interface ILuaAdapter {
	public String getLuaScript(String scriptCode);
}
