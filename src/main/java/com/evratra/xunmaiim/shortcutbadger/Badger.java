/*
 * Contract for a badge writer: executeBadge applies badgeCount to a component or throws
 * ShortcutBadgeException, and getSupportLaunchers names its launchers.
 */
package com.evratra.xunmaiim.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public abstract interface Badger
{
	public abstract void executeBadge(Context context, ComponentName componentName, int badgeCount)
			throws ShortcutBadgeException;

	public abstract List<String> getSupportLaunchers();
}
