/*
 * Stand-in for LuaJava's org.keplerproject.luajava.LuaStateFactory: hands out LuaState stand-ins
 * backed by luaj-jse (see LuaState).
 */
package org.keplerproject.luajava;

public class LuaStateFactory {

	/** A new state with the standard libraries opened. */
	public static LuaState newLuaState() {
		return new LuaState();
	}
}
