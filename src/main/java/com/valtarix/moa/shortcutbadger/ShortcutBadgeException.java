/*
 * Checked exception raised when an icon badge cannot be set, optionally wrapping the underlying
 * cause.
 */
package com.valtarix.moa.shortcutbadger;

/**
 * 创建角标异常
 */
public class ShortcutBadgeException extends Exception {
	public ShortcutBadgeException(String message) {
        super(message);
    }

    public ShortcutBadgeException(String message, Exception e) {
        super(message, e);
    }

}
