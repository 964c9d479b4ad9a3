// Stand-in for the IM SDK (io.rong.*): shared constants.
package io.rong.imlib;

public class RongCommonDefine {
	/** Paging direction from a base message: FRONT = older ones, BEHIND = newer ones. */
	public enum GetMessageDirection {
		FRONT, BEHIND
	}
}
