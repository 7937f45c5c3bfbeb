/*
 * The voice assistant button on the search bar. refreshXiaoAi sets its visibility, enabled and
 * clickable state after checking in the background that the feature is supported and that
 * com.miui.voiceassist is installed. That check runs after inflation, when the watched show-icon
 * setting changes, and when EventBus reports the package was added or removed. While attached, the
 * view holds a content observer and an EventBus registration and releases both on detach.
 * refreshStyle picks the icon drawable. A click launches the assistant and records analytics when
 * a launcher is found.
 */
package com.miui.home.launcher;

import com.miui.home.common.utils.WallpaperUtils;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.home.app.R;
import com.miui.home.common.ContextProvider;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.common.messages.PackageAddMessage;
import com.miui.home.launcher.common.messages.PackageRemoveMessage;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.common.utils.PackageUtils;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.common.AsyncTaskRunnable;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import miuix.animation.Folme;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchBarXiaoaiLayout extends FrameLayout implements View.OnClickListener,
        WallpaperColorChangedListener {
    private ImageView mXiaoai;
    private ContentObserver mXiaoaiObserver;
    /**
     * Written by refreshStyle's background task. It is true when the chosen icon is not a
     * LayerDrawable, and it is sent to click analytics as 1 or 0.
     */
    private boolean mIsThemesShow = false;

    public SearchBarXiaoaiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mXiaoai = (ImageView) findViewById(R.id.xiaoai_button);
        setOnClickListener(this);
        refreshXiaoAi();
        Folme.useAt(mXiaoai).touch().handleTouchOf(this);
    }

    @Override
    public void onClick(View v) {
        BaseLauncher launcher = BaseLauncher.getLauncher(this);
        // The launch happens even without a launcher; only the analytics need the workspace.
        DeviceConfigs.launchXiaoAi("large");
        if (launcher != null) {
            AnalyticalDataCollector.trackSearchBarXiaoAiClick(launcher.getWorkspace().getCurrentScreenIndex(),
                    mIsThemesShow ? 1 : 0);
        }
    }

    @Override
    public void onWallpaperColorChanged() {
        setBackgroundResource(WallpaperUtils.isSearchBarAreaLight()
                ? R.drawable.bg_search_bar_button_light : R.drawable.bg_search_bar_button_dark);
    }

    public void refreshStyle() {
        BackgroundThread.post(new AsyncTaskRunnable<Drawable>() {
            @Override
            protected Drawable doInBackground() {
                boolean supportSuperXiaoai = DeviceConfigs.isSupportSuperXiaoai();
                int resId = supportSuperXiaoai ? R.drawable.icon_super_xiaoai_light : R.drawable.icon_xiaoai_light;
                Drawable drawableXiaoai = getResources().getDrawable(resId);
                // For a LayerDrawable, the local right icon decides. If one exists,
                // super-assistant devices use the bundled colorful drawable and other devices use
                // the local icon. If none exists, the default stays.
                mIsThemesShow = !(drawableXiaoai instanceof LayerDrawable);
                if (!mIsThemesShow) {
                    Log.d("SearchBarStyleUtil", "drawableXiaoai=" + drawableXiaoai.getClass().getSimpleName());
                    Drawable localXiaoai = SearchBarStyleData.getInstance().getRightIconDrawable(getContext());
                    if (localXiaoai != null) {
                        drawableXiaoai = supportSuperXiaoai
                                ? getResources().getDrawable(R.drawable.search_bar_super_xiaoai_colorful) : localXiaoai;
                    }
                }
                return drawableXiaoai;
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                mXiaoai.setImageDrawable(drawable);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Observer registration is posted to BackgroundThread, while EventBus registration happens
        // here; the isRegistered check prevents a double registration.
        BackgroundThread.post(() -> registerObserver());
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BackgroundThread.post(() -> unregisterObserver());
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }

    private void registerObserver() {
        // The application context's resolver is used for both register and unregister, so removal
        // reaches the same resolver.
        Context context = ContextProvider.INSTANCE.getAppContext();
        // Returns early without large search bar support, or when an observer already exists.
        if (!SearchBarConfig.isSupportLargeSearchBar() || mXiaoaiObserver != null) {
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();
        // Callbacks arrive on the main looper; onChange only starts another background check.
        mXiaoaiObserver = new XiaoaiObserver(new Handler(Looper.getMainLooper()));
        contentResolver.registerContentObserver(
                Settings.System.getUriFor("key_home_screen_search_bar_show_xiaoai_icon"),
                false, mXiaoaiObserver);
    }

    private void unregisterObserver() {
        if (mXiaoaiObserver != null) {
            ContextProvider.INSTANCE.getAppContext().getContentResolver().unregisterContentObserver(mXiaoaiObserver);
            mXiaoaiObserver = null;
        }
    }

    private void refreshXiaoAi() {
        BackgroundThread.post(new AsyncTaskRunnable<Boolean>() {
            @Override
            protected  Boolean doInBackground() {
                // True only when both the feature flag and the installed package hold. Example:
                // uninstalling the assistant makes this false, which hides the icon and disables
                // the frame.
                return (SearchBarConfig.isSupportSearchBarXiaoAi()
                    && PackageUtils.isAlreadyInstalled("com.miui.voiceassist", Application.getInstance()));
            }

            @Override
            protected void onPostExecute(Boolean ret) {
                mXiaoai.setVisibility(ret ? VISIBLE : GONE);
                // Disabling the frame, together with setClickable(false), keeps a hidden button
                // from launching the assistant.
                setEnabled(ret);
                setClickable(ret);
            }
        });
    }

    private class XiaoaiObserver extends ContentObserver {

        private XiaoaiObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshXiaoAi();
        }
    }

    public boolean isXiaoaiShow() {
        // Reflects the visibility set by the last completed refreshXiaoAi.
        return mXiaoai.getVisibility() == VISIBLE;
    }

    /**
     * Delivered on the main thread; refreshXiaoAi still moves the install check to a background
     * task.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageAddMessage message) {
        onPackageChange(message.getPackageName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageRemoveMessage message) {
        onPackageChange(message.getPackageName());
    }

    private void onPackageChange(String packageName) {
        // TextUtils.equals accepts a null package name, which simply doesn't match.
        if (TextUtils.equals(packageName, "com.miui.voiceassist")) {
            refreshXiaoAi();
        }
    }
}
