package com.evratra.xunmaiim.shortcutbadger;

/**
 * Thrown by a Badger that cannot set the launcher badge.
 */
public class ShortcutBadgeException extends Exception {
	private static final long serialVersionUID = 1L;

	public ShortcutBadgeException(String message) {
		super(message);
	}

	public ShortcutBadgeException(String message, Exception e) {
		super(message, e);
	}
}
