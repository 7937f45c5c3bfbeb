/*
 * A home-screen search bar view. A click opens search, and a long press in the normal launcher
 * state shows a settings popup. It restyles itself when wallpaper colors or search bar settings
 * change. Styling goes from refreshSearchBarExterior, which acts only when large search bars are
 * supported, to refreshStyle. refreshStyle restyles the left icon and the extra layout, then picks
 * a background drawable in a background task and sets it in onPostExecute. While the view is
 * attached, one content observer watches three settings URIs. A change reloads SearchBarStyleData
 * in the background and posts a refresh back to the view. onTouchEvent drops a tap whose
 * horizontal travel exceeds the touch slop.
 */
package com.miui.home.launcher;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.miui.home.app.R;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.common.AsyncTaskRunnable;
import com.miui.home.launcher.common.Utilities;
import com.miui.launcher.utils.MiuiSettingsUtils;

import miuix.animation.Folme;

public class SearchBarDesktopLayout extends RelativeLayout
        implements WallpaperColorChangedListener, PopupWindow.OnDismissListener,
        View.OnClickListener, View.OnLongClickListener {
    private BaseLauncher mLauncher;
    private ContentResolver mResolver;
    private SearchBarLeftIconLayout mSearchIconLayout;
    private SearchBarExtraLayout mExtraLayout;
    private ContentObserver mUpdateStyleObserver;
    /**
     * Threshold for onTouchEvent: an up event that lands farther than this in x from the down
     * point cancels both click and long press.
     */
    private final static float MAX_SLIDING_DISTANCE_ON_CLICK = ViewConfiguration.getTouchSlop();
    private int DURATION = Application.getInstance().getResources().getInteger(R.integer.window_translation_animation_duration);
    /**
     * Written by refreshStyle's background task. It is true when the theme background is not a
     * RippleDrawable, and it is passed to click handling and to analytics as 1 or 0.
     */
    private boolean mIsThemesShow = false;
    /**
     * Held so isShowingMenu, hideMenu and onDismiss can reach the popup; hideMenu clears it but
     * onDismiss does not.
     */
    private SearchBarSettingsWindow mSettingWindow;

    public SearchBarDesktopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = BaseLauncher.getLauncher(this);
        mResolver = context.getContentResolver();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSearchIconLayout = findViewById(R.id.search_bar_content_icon_layout);
        mExtraLayout = findViewById(R.id.search_bar_extra_layout);
        Folme.useAt(this).touch().setTint(0.18f, 0, 0, 0).handleTouchOf(this);
        mSearchIconLayout.setOnClickListener(this);
        setOnClickListener(this);
        setOnLongClickListener(this);
        // Runs after the children are looked up, because refreshStyle dereferences
        // mSearchIconLayout.
        refreshSearchBarExterior();
    }

    @Override
    public void onWallpaperColorChanged() {
        mSearchIconLayout.onWallpaperColorChanged();
        if (mExtraLayout != null) {
            mExtraLayout.onWallpaperColorChanged();
        }
        // Children update their button backgrounds first; the bar background is then re-chosen,
        // but only when large search bars are supported.
        refreshSearchBarExterior();
    }

    public boolean isXiaoaiShow() {
        return mExtraLayout != null && mExtraLayout.isXiaoaiShow();
    }

    public int isThemesShow() {
        return mIsThemesShow ? 1 : 0;
    }

    @Override
    public void onClick(View v) {
        SearchBarUtils.clickSearch(v, mIsThemesShow);
    }

    public void openSearch(String source) {
        SearchBarUtils.openSearch(source, this);
    }

    @Override
    public boolean onLongClick(View v) {
        // Consumes the long press only in NORMAL state with long press supported; returning false
        // otherwise leaves the event to other handlers.
        if (mLauncher.isInState(LauncherState.NORMAL) && SearchBarConfig.isSupportSearchBarLongPress()) {
            showMenu();
            return true;
        }
        return false;
    }

    public void showMenu() {
        mSettingWindow = SearchBarSettingsWindow.getSettingsWindow(this, this);
        mSettingWindow.show();
        // Sends a cancel to the shortcut menu layer's touch handling once the popup is up.
        ViewUtils.cancelTouchEvent(mLauncher.getShortcutMenuLayer());
        AnalyticalDataCollector.trackSearchBarSettingShow(mLauncher.getWorkspace().getCurrentScreenIndex(),
                mIsThemesShow ? 1 : 0);
    }

    @Override
    public void onDismiss() {
        // Scales the bar back to 1.0 over DURATION milliseconds before the popup's own dismiss
        // action runs.
        animate().scaleX(1.0f).scaleY(1.0f).setDuration(DURATION).start();
        if (mSettingWindow != null) {
            mSettingWindow.onDismissAction();
        }
    }

    public boolean isShowingMenu() {
        return mSettingWindow != null && mSettingWindow.isShowing();
    }

    public void hideMenu() {
        if (mSettingWindow != null) {
            mSettingWindow.dismiss();
            mSettingWindow = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerObserver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterObserver();
    }


    /**
     * Synchronized with unregisterObserver on this view. The null check stops a repeated attach
     * from registering a second observer. Because one observer instance serves all three URIs, a
     * single unregister removes all of them.
     */
    private synchronized void registerObserver() {
        if (mUpdateStyleObserver == null && SearchBarConfig.isSupportLargeSearchBar()) {
            try {
                mUpdateStyleObserver = new UpdateStyleObserver(new Handler(Looper.getMainLooper()));
                mResolver.registerContentObserver(Settings.System.getUriFor("key_home_screen_search_bar_show_initiate"), false, mUpdateStyleObserver);
                mResolver.registerContentObserver(Settings.System.getUriFor("key_home_screen_search_bar_engine_chain_resource"), false, mUpdateStyleObserver);
                mResolver.registerContentObserver(MiuiSettingsUtils.URI_CLOUD_ALL_DATA_NOTIFY, false, mUpdateStyleObserver);
                Log.d("Launcher.SearchBar", "register switch icon observer");
            } catch (Exception e) {
                // A failure is only logged; mUpdateStyleObserver may already be set, so
                // unregisterObserver will still try to remove it.
                Log.d("Launcher.SearchBar", "register switch icon observer exception", e);
            }
        }
    }

    private synchronized void unregisterObserver() {
        if (mUpdateStyleObserver != null) {
            mResolver.unregisterContentObserver(mUpdateStyleObserver);
            mUpdateStyleObserver = null;
            Log.d("Launcher.SearchBar", "unregister switch icon observer");
        }
    }

    private class UpdateStyleObserver extends ContentObserver {

        public UpdateStyleObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.w("SearchBarStyleUtil", "UpdateStyleObserver");
            // initData runs off the main thread. The refresh is posted back through this view's
            // queue because it touches views.
            BackgroundThread.post(() -> {
                SearchBarStyleData.getInstance().initData(false);
                post(() -> refreshSearchBarExterior());
            });
        }
    }

    public void refreshSearchBarExterior() {
        // Without large search bar support, neither inflation nor wallpaper changes alter the
        // style.
        if (!SearchBarConfig.isSupportLargeSearchBar()) {
            return;
        }
        refreshStyle();
    }

    public void refreshStyle() {
        // The icon and the extra layout restyle through their own tasks; only the bar background
        // is chosen here.
        mSearchIconLayout.refreshStyle();
        refreshExtraLayoutStyle();

        BackgroundThread.post(new AsyncTaskRunnable<Drawable>() {
            boolean isUserBlur;

            @Override
            protected Drawable doInBackground() {
                Drawable backgroundDrawable = getResources().getDrawable(R.drawable.bg_search_bar_light);
                Log.d("SearchBarStyleUtil", "drawableName=" + backgroundDrawable.getClass().getSimpleName());
                // A theme replacing the default ripple background takes precedence over the local style
                mIsThemesShow = !(backgroundDrawable instanceof RippleDrawable);
                // Choice order: with user blur, the bundled blur drawable is used if it resolves;
                // without user blur, the local drawable is used if there is one; otherwise the
                // ripple stays. Example: no blur and a null local drawable keeps the ripple. With
                // a theme drawable, the theme background is returned untouched.
                if (!mIsThemesShow) {
                    Drawable localDrawable = SearchBarStyleData.getInstance().getBackgroundDrawable();
                    isUserBlur = SearchBarStyleData.getInstance().isUserBlur();
                    if (isUserBlur) {
                        Drawable blurDrawable = Utilities.getDrawableFromUri(mLauncher,
                                Uri.parse("android.resource://com.miui.home/drawable/bg_search_bar_black8_white11"));
                        if (blurDrawable != null) {
                            backgroundDrawable = blurDrawable;
                        }
                    } else if (localDrawable != null) {
                        backgroundDrawable = localDrawable;
                    }
                }
                return backgroundDrawable;
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                setBackground(drawable);
            }
        });
    }

    public void refreshExtraLayoutStyle() {
        if (mExtraLayout != null) {
            mExtraLayout.refreshStyle();
        }
    }

    /**
     * The x coordinates of the current gesture's down and up points, read only by onTouchEvent.
     */
    private float mStartX, mEndX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mStartX = event.getX();
                // Resets the end to the start, so a value left from an earlier gesture is never
                // compared.
                mEndX = mStartX;
                break;
            }
            case MotionEvent.ACTION_UP: {
                mEndX = event.getX();
                // A horizontal drag beyond the touch slop is not treated as a click
                if (Math.abs(mEndX - mStartX) > MAX_SLIDING_DISTANCE_ON_CLICK) {
                    // Example: with a slop of 24 px, a down at x=100 and an up at x=130 give 30 >
                    // 24. The pending long press is cancelled, and returning false skips super, so
                    // no click fires.
                    cancelLongPress();
                    return false;
                }
                break;
            }
        }
        // Moves within the slop, and all other actions, reach RelativeLayout's handling, which
        // raises the click and long-click callbacks.
        return super.onTouchEvent(event);
    }
}
