/*
 * Stand-in for LuaJava's org.keplerproject.luajava.LuaState (a JNI binding of C Lua 5.1), with
 * only the members the foundation calls. It runs the scripts on luaj-jse (org.luaj:luaj-jse), a
 * Lua 5.2 interpreter in Java; Java objects pushed here are seen by Lua as luaj's coerced
 * userdata, so a script calls their methods as obj:method(...).
 */
package org.keplerproject.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;

public class LuaState {

	/** The pseudo-index of the table of globals (Lua 5.1). */
	public static final int LUA_GLOBALSINDEX = -10002;

	private final Globals globals = JsePlatform.standardGlobals();

	/** The Lua stack; its top is the end of the list. */
	private final ArrayList<LuaValue> stack = new ArrayList<LuaValue>();

	LuaState() {
	}

	/**
	 * Loads and runs a chunk. Returns 0, or 1 when it does not compile or fails while running.
	 */
	public int LdoString(String str) {
		try {
			// Unlike luaL_dostring, this leaves nothing on the stack: neither the chunk's results
			// nor an error message.
			globals.load(str).call();
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * Pushes t[k], where t is the value at index (LUA_GLOBALSINDEX, or a negative index counted
	 * from the top of the stack).
	 */
	public void getField(int index, String k) {
		// Unlike lua_getfield, a positive (absolute) index isn't supported: it reads past the end
		// of the list and throws.
		LuaValue table = index == LUA_GLOBALSINDEX ? globals : stack.get(stack.size() + index);
		stack.add(table.get(k));
	}

	public void pushJavaObject(Object obj) {
		stack.add(CoerceJavaToLua.coerce(obj));
	}

	/**
	 * Pops nArgs arguments and the function below them, calls it and pushes nResults results. A
	 * Lua error is thrown as luaj's LuaError (a RuntimeException).
	 */
	public void call(int nArgs, int nResults) {
		int base = stack.size() - nArgs - 1;
		LuaValue function = stack.get(base);
		LuaValue[] args = stack.subList(base + 1, stack.size()).toArray(new LuaValue[nArgs]);
		stack.subList(base, stack.size()).clear();
		Varargs results = function.invoke(args);
		for (int i = 1; i <= nResults; i++) {
			stack.add(results.arg(i));
		}
	}

	/** Closes the state: its stack is emptied. */
	public void close() {
		stack.clear();
	}
}
