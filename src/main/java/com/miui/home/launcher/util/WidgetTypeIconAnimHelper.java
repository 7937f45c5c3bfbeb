/*
 * Decides whether an activity launch started from a workspace widget should use that widget for
 * its launch animation, and remembers the chosen widget for later animation code.
 * defaultStartActivityAction reads the widget's screen rect from an intent extra.
 * resetStartActivityExtraOptions then finds the CellLayout and the widget whose bounds contain
 * that rect. It either hands the click to StateManager and marks the bundle skip_start, or merges
 * launch options into the bundle and caches the info in mLaunchAppWidgetViewInfo.
 * getWidgetViewInfo, isOpenAppFromWidget and LaunchAppWidgetViewInfo read that cache, which is
 * reset by clearWidgetTypeIconCache, by a detached widget view, or by the next non-skip launch.
 */
package com.miui.home.launcher.util;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;

import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.anim.WidgetTypeAnimTarget;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.WidgetClickEvent;
import com.miui.home.recents.event.WidgetClickEventInfo;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import com.miui.launcher.utils.ActivityUtilsCompat;
import com.miui.launcher.utils.LauncherUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public class WidgetTypeIconAnimHelper {
    private LaunchAppWidgetViewInfo mLaunchAppWidgetViewInfo;
    private final BaseLauncher mLauncher;
    public static final String[] FIT_PARENT_AND_TRANSLUCENT_PACKAGE = new String[]{"com.miui.player"};

    public WidgetTypeIconAnimHelper(BaseLauncher baseLauncher) {
        mLauncher = baseLauncher;
    }

    /**
     * Returns the bundle for startActivity: the caller's bundle, or a new one if that is null,
     * plus any widget launch options, or with skip_start set when StateManager took over the
     * launch. The unchanged bundle, possibly null, comes back early if mLauncher or intent is
     * null.
     */
    public Bundle resetStartActivityExtraOptions(Intent intent, Rect rect, Bundle bundle, WidgetClickEventInfo widgetClickEventInfo) {
        Bundle whenEmptyCreateNew;
        if (mLauncher == null || intent == null) {
            return bundle;
        }
        // With no rect, the loop is skipped and the search block ends with null info.
        CellLayout findTargetCellLayout = rect != null ? findTargetCellLayout(rect) : null;
        LaunchAppWidgetViewInfo launchAppWidgetViewInfo;
        boolean skipStart = false;
        // Only a widget that took over the launch keeps its info; every other outcome ends with null
        search:
        {
            if (rect != null) {
                int[] location = new int[2];
                // Children are tested in order, and a matching widget that does not use the
                // transition animation does not end the loop. For example, a widget at (100,200)
                // sized 300x150 spans 100..400 by 200..350, so rect (120,220,380,340) fits but a
                // right edge of 410 does not.
                for (int i = 0; i < findTargetCellLayout.getChildCount(); i++) {
                    View childAt = findTargetCellLayout.getChildAt(i);
                    if (childAt instanceof WidgetTypeAnimTarget) {
                        WidgetTypeAnimTarget widgetTypeAnimTarget = (WidgetTypeAnimTarget) childAt;
                        childAt.getLocationOnScreen(location);
                        int left = location[0];
                        int width = childAt.getWidth() + left;
                        int top = location[1];
                        int height = childAt.getHeight() + top;
                        if (rect.left >= left && rect.right <= width && rect.top >= top && rect.bottom <= height) {
                            launchAppWidgetViewInfo = new LaunchAppWidgetViewInfo();
                            launchAppWidgetViewInfo.mAppPackage = widgetTypeAnimTarget.getBindAppPackage();
                            if (intent.getComponent() != null) {
                                if (TextUtils.isEmpty(launchAppWidgetViewInfo.mAppPackage)) {
                                    launchAppWidgetViewInfo.mAppPackage = intent.getComponent().getPackageName();
                                }
                                launchAppWidgetViewInfo.mAppClass = intent.getComponent().getClassName();
                            }
                            // Counts as a small window only when the widget names a bound package.
                            boolean inSmallWindow = !TextUtils.isEmpty(widgetTypeAnimTarget.getBindAppPackage()) && SmallWindowStateHelper.getInstance().isPkgInSmallWindowMode(widgetTypeAnimTarget.getBindAppPackage(), LauncherUtils.getUserId(Process.myUserHandle()));
                            // Without the shell feature, an app shown in a small window is first
                            // brought to full screen.
                            if (!SmallWindowConfig.hasShellFeature() && inSmallWindow) {
                                SmallWindowStateHelper.getInstance().launchFullScreenFromFreeform(mLauncher, -1, widgetTypeAnimTarget.getBindAppPackage(), LauncherUtils.getUserId(Process.myUserHandle()));
                            }
                            if (widgetTypeAnimTarget.isUseTransitionAnimation()) {
                                Rect animTargetOriginalLocation = widgetTypeAnimTarget.getAnimTargetOriginalLocation();
                                launchAppWidgetViewInfo.mStartActivityWidgetView = widgetTypeAnimTarget;
                                launchAppWidgetViewInfo.mScreenId = mLauncher.getWorkspace().getCurrentScreenId();
                                launchAppWidgetViewInfo.mStartActivityWidgetRect = animTargetOriginalLocation;
                                if (inSmallWindow) {
                                    // This plain break leaves only the for loop, so a small-window
                                    // app ends with null info and no options.
                                    break;
                                } else if (mLauncher.getAppTransitionManager() != null) {
                                    // widgetClickEventInfo must be non-null on this path.
                                    widgetClickEventInfo.setRect(animTargetOriginalLocation);
                                    widgetClickEventInfo.setViewRef(new WeakReference(childAt));
                                    widgetClickEventInfo.setLaunchAppWidgetViewInfo(launchAppWidgetViewInfo);
                                    childAt.playSoundEffect(0);
                                    StateManager.Companion.getInstance().sendEvent(new WidgetClickEvent(widgetClickEventInfo));
                                    // Tells the caller not to start the activity itself; the
                                    // cached info stays as it was.
                                    skipStart = true;
                                    break search;
                                } else {
                                    // Options come from the child's current screen rect, not from
                                    // the animation target's original location.
                                    launchAppWidgetViewInfo.mOptions = ActivityUtilsCompat.getLaunchActivityOptions(childAt, getViewLocationRect(childAt));
                                    break search;
                                }
                            }
                        }
                    }
                }
            }
            // Reached when rect is null, when no widget matched, or after the small-window break.
            launchAppWidgetViewInfo = null;
        }
        if (bundle == null) {
            whenEmptyCreateNew = new Bundle();
        } else {
            whenEmptyCreateNew = bundle;
        }
        // putAll overwrites keys that the caller's bundle shares with the widget options.
        if (launchAppWidgetViewInfo != null && launchAppWidgetViewInfo.mOptions != null) {
            whenEmptyCreateNew.putAll(launchAppWidgetViewInfo.mOptions);
        }
        if (skipStart) {
            whenEmptyCreateNew.putBoolean("skip_start", true);
        } else {
            // Every non-skip path replaces the cache, with null too, which clears a previous
            // launch.
            mLaunchAppWidgetViewInfo = launchAppWidgetViewInfo;
        }
        return whenEmptyCreateNew;
    }

    public void setLaunchAppWidgetViewInfo(LaunchAppWidgetViewInfo launchAppWidgetViewInfo) {
        mLaunchAppWidgetViewInfo = launchAppWidgetViewInfo;
    }

    /**
     * Dropped when no info is cached.
     */
    public void setOptions(Bundle bundle) {
        LaunchAppWidgetViewInfo launchAppWidgetViewInfo = mLaunchAppWidgetViewInfo;
        if (launchAppWidgetViewInfo != null) {
            launchAppWidgetViewInfo.mOptions = bundle;
        }
    }

    public void clearWidgetTypeIconCache(boolean clearCache) {
        if (clearCache) {
            mLaunchAppWidgetViewInfo = null;
        }
    }

    /**
     * Only a Rect under maml_view_location_on_screen together with an explicit component takes the
     * widget path. A Rect with no component returns the bundle untouched and keeps the cache. Any
     * other intent clears the cache unless the bundle sets extra_is_clear_cache_agent to false; a
     * null bundle always clears it.
     */
    public Bundle defaultStartActivityAction(Intent intent, Bundle bundle) {
        Parcelable parcelableExtra;
        if (intent != null) {
            parcelableExtra = intent.getParcelableExtra("maml_view_location_on_screen");
        } else {
            parcelableExtra = null;
        }
        if (parcelableExtra instanceof Rect) {
            if (intent.getComponent() != null) {
                return resetStartActivityExtraOptions(intent, (Rect) parcelableExtra, bundle, new WidgetClickEventInfo(intent, bundle));
            }
        } else {
            clearWidgetTypeIconCache(bundle == null || bundle.getBoolean("extra_is_clear_cache_agent", true));
        }
        return bundle;
    }

    public LaunchAppWidgetViewInfo getWidgetViewInfo() {
        LaunchAppWidgetViewInfo launchAppWidgetViewInfo = mLaunchAppWidgetViewInfo;
        if (launchAppWidgetViewInfo != null) {
            LaunchAppAndBackHomeAnimTarget startActivityWidgetView = launchAppWidgetViewInfo.getStartActivityWidgetView();
            // Once the widget view is detached, the cache is dropped so callers don't animate from
            // a view that is off screen.
            if ((startActivityWidgetView instanceof View) && !((View) startActivityWidgetView).isAttachedToWindow()) {
                mLaunchAppWidgetViewInfo = null;
            }
        }
        return mLaunchAppWidgetViewInfo;
    }

    /**
     * True only for exactly one target with info cached; the target's package is not compared.
     */
    public boolean isOpenAppFromWidget(RemoteAnimationTargetCompat[] remoteAnimationTargetCompatArr) {
        if (remoteAnimationTargetCompatArr == null || remoteAnimationTargetCompatArr.length != 1 || mLaunchAppWidgetViewInfo == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns the first screen whose horizontal span holds the rect, ignoring vertical position.
     * With screens at x 0..1080 and 1080..2160, a rect from 1200 to 1500 picks the second. If none
     * matches, the current cell layout is returned.
     */
    private CellLayout findTargetCellLayout(Rect rect) {
        List currentAllScreenIndex = mLauncher.getWorkspace().getCurrentAllScreenIndex();
        if (currentAllScreenIndex != null && !currentAllScreenIndex.isEmpty()) {
            Iterator it = currentAllScreenIndex.iterator();
            while (it.hasNext()) {
                CellLayout cellLayout = mLauncher.getWorkspace().getCellLayout(((Integer) it.next()).intValue());
                if (cellLayout != null) {
                    int[] location = new int[2];
                    cellLayout.getLocationOnScreen(location);
                    int left = location[0];
                    int width = cellLayout.getWidth() + left;
                    if (rect.left >= left && rect.right <= width) {
                        return cellLayout;
                    }
                }
            }
        }
        return mLauncher.getWorkspace().getCurrentCellLayout();
    }

    /**
     * Null for a null view; otherwise the view's current screen position at its full width and
     * height.
     */
    private static Rect getViewLocationRect(View view) {
        if (view == null) {
            return null;
        }
        Rect rect = new Rect();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        rect.left = location[0];
        rect.top = location[1];
        rect.right = rect.left + view.getWidth();
        rect.bottom = rect.top + view.getHeight();
        return rect;
    }

    /**
     * Filled in by resetStartActivityExtraOptions; fields are package-private so this class sets
     * them directly.
     */
    public static class LaunchAppWidgetViewInfo {
        String mAppClass;
        String mAppPackage;
        Bundle mOptions;
        String mPendingStartAppPackage;
        long mScreenId;
        Rect mStartActivityWidgetRect;
        WidgetTypeAnimTarget mStartActivityWidgetView;

        public long getScreenId() {
            return mScreenId;
        }

        public void setPendingStartAppPackage(String packageName) {
            mPendingStartAppPackage = packageName;
        }

        public LaunchAppAndBackHomeAnimTarget getStartActivityWidgetView() {
            return mStartActivityWidgetView;
        }

        public Bundle getOptions() {
            return mOptions;
        }

        /**
         * Matches the bound or intent package, the pending package, or any substring of the
         * activity class name. So "com.foo.app" matches class "com.foo.app.MainActivity"; an empty
         * or null name never matches.
         */
        public boolean isMatchClosingAppPackage(String packageName) {
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }
            if (packageName.equals(mAppPackage) || packageName.equals(mPendingStartAppPackage) || (!TextUtils.isEmpty(mAppClass) && mAppClass.contains(packageName))) {
                return true;
            }
            return false;
        }
    }
}
