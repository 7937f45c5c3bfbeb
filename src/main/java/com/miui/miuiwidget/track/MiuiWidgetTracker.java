package com.miui.miuiwidget.track;

import android.content.Context;

import java.util.Map;

/**
 * Reports ad and user-action events. Implementations take a Context for each call and keep no
 * state in this interface.
 */
public interface MiuiWidgetTracker {

	/**
	 * track ads events
	 * 
	 * @param context context
	 * @param params  AdvertParams for track ads event
	 */
	void trackAd(Context context, AdvertParams params);

	/**
	 * track user action event
	 *
	 * @param context context
	 * @param eventName target event type
	 * @param params event extra data.
	 */
	void track(Context context, String eventName, Map<String, Object> params);
}
