package com.valtarix.moa.im;

/**
 * Events for the home and personal pages.
 */
public class PersonalCenterEvent {
	/** A to-do notice arrived: the unread dot is to be refreshed. */
	public static class RefreshPersonalCenterEvent {
	}
}
