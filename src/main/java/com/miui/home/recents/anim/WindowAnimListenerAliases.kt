package com.miui.home.recents.anim

/*
 * The window animation listeners under the names the params provider and the window element use
 * for them.
 */

typealias OpeningElementAnimListener = OpeningWindowsFromElementAnimListener

typealias QuickOpeningAnimListener = QuickOpeningWindowsAnimListener

typealias OpeningAnimListener = OpeningWindowsAnimListener

typealias RecentOpeningRectFParamsCallback = RecentOpeningWindowListener

typealias InterruptInfoRectFCallback = OpeningInterruptInfoListener

typealias ClosingToRecentAnimListener = ClosingWindowToRecentAnimListener

typealias ClosingAnimListener = ClosingWindowAnimParamsListener

internal typealias AnimationEndFloatingIconsCallback<T> = FloatingIconResetOnEnd<T>

internal typealias AnimationCancelFloatingIconsCallback<T> = FloatingIconResetOnCancel<T>
