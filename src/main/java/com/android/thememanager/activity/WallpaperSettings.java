/*
 * Builds the wallpaper preference screen, hides the live wallpaper entry when no picker can handle
 * it, and refreshes resource state while open. The ResourceObserver listener is added in onCreate
 * and removed in onDestroy. onResume redraws the preference rows.
 */
package com.android.thememanager.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.BaseAdapter;

import com.android.launcher2.DeviceUtils;
import com.miui.home.R;

import java.util.List;

import miui.mihome.app.ResourceChangeListener;
import miui.mihome.app.ResourceObserver;
import miui.mihome.preference.PreferenceBaseActivity;
import miui.resourcebrowser.util.ResourceHelper;

public class WallpaperSettings extends PreferenceBaseActivity implements
		ResourceChangeListener {

	private ResourceObserver wallpaperObserver;

	/**
	 * SDK levels above 10 target LiveWallpaperActivity and older ones LiveWallpaperListActivity,
	 * both in the stock live picker package.
	 */
	private void updateLiveWallpaperPref() {
		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT > 10) {
			intent.setClassName("com.android.wallpaper.livepicker",
					"com.android.wallpaper.livepicker.LiveWallpaperActivity");
		} else
			intent.setClassName("com.android.wallpaper.livepicker",
					"com.android.wallpaper.livepicker.LiveWallpaperListActivity");

		PackageManager pm = getPackageManager();
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
		// If that does not resolve, HTC devices try their own picker. The entry is removed only
		// when neither resolves.
		if (infos == null || (infos.isEmpty())) {
			if (DeviceUtils.isHtc()) {
				intent.setClassName("com.htc.home.personalize", "com.htc.home.personalize.WallpaperLivePicker");
				infos = pm.queryIntentActivities(intent, 0);
			}
			if (infos == null || (infos.isEmpty())) {
				Preference pref = findPreference("live_wallpaper");
				getPreferenceScreen().removePreference(pref);
			}
		}
	}

	@Override
	public void onResourceChanged(boolean isInterimChange) {
		// Every change, interim or not, triggers a full ResourceHelper refresh.
		ResourceHelper.refresh(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.wallpaper_settings);
		updateLiveWallpaperPref();
		wallpaperObserver = ResourceObserver.getInstance(this);
		wallpaperObserver.addListener(this);
	}

	@Override
	protected void onDestroy() {
		wallpaperObserver.removeListener(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PreferenceScreen screen = getPreferenceScreen();
		// The root adapter is notified so that the rows redraw with values that may have changed
		// while the screen was away.
		if (screen != null)
			((BaseAdapter) screen.getRootAdapter()).notifyDataSetChanged();
	}
}
