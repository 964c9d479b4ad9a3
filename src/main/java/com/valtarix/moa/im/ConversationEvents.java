package com.valtarix.moa.im;

/**
 * Events for the conversation list.
 */
public class ConversationEvents {
	/** A message or desktop notice setting changed: the list and its switches are to be reloaded. */
	public static class RefreshConversationListEvent {
	}
}
