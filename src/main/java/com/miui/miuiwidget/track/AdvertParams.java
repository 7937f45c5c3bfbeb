package com.miui.miuiwidget.track;

import java.util.List;

/**
 * Tells a MiuiWidgetTracker which events to report for an ad and how to report them.
 */
public class AdvertParams {

	public static class Strategy {
		/**
		 * 同时使用 OneTrack 和网盟 SDK 上报
		 */
		public static final String BOTH = "checkdata";

		/**
		 * 只是使用 OneTrack 上报
		 */
		public static final String ONE_TRACK = "useonetrack";

		/**
		 * 只是使用网盟 SDK 上报
		 */
		public static final String ANALYTICS = "";
	}

	public String oneTrackEvent;

	public String analyticsEvent;

	public List<String> monitorUrls;

	/**
	 * provide extra data for OneTrack
	 */
	public String ex;

	/**
	 * define tracking strategy, value type is {@link Strategy}
	 */
	public String trackingStrategy = "";
}
