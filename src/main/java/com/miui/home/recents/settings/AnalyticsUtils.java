/*
 * Records fixed-name events through OneTrackInterfaceUtils.trackEvent for the gesture tutorial
 * dialog and for tutorial choices; each method is a stateless static wrapper.
 */
package com.miui.home.recents.settings;

import com.miui.home.common.utils.OneTrackInterfaceUtils;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtils {
	public static void trackShowLearnGesturesDialogEvent() {
		OneTrackInterfaceUtils.trackEvent("show_learn_gestures_popup_window");
	}

	public static void trackClickLearnBtnEvent() {
		OneTrackInterfaceUtils.trackEvent("click_learn_button");
	}

	/**
	 * The type string goes into the map unchanged under tutorial_type, and a null type is stored
	 * as null.
	 */
	public static void trackClickSingleTurorialEvent(String type) {
		Map<String, Object> params = new HashMap<>();
		params.put("tutorial_type", type);
		OneTrackInterfaceUtils.trackEvent("fullscreen_settings_state", params);
	}

}
