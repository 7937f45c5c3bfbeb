/*
 * Posted task that asks the held ThemeTabActivity to rebuild its options menu when run.
 */
package com.android.thememanager.activity;

class ThemeTabMenuRefresher implements Runnable {
	final ThemeTabActivity themeTabActivity;

    ThemeTabMenuRefresher(ThemeTabActivity activity) {
		this.themeTabActivity = activity;
	}

	@Override
	public void run() {
		themeTabActivity.invalidateOptionsMenu();
	}
}
