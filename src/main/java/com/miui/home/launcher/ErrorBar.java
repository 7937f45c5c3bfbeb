package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.common.ConflictsListenerAdapter;
import com.miui.home.launcher.common.ConflictsManager;

/**
 * Shows one error message at the top of the launcher for a few seconds. While it shows it holds
 * the tip lock, so the drop target bar and the uninstall dialog give way to it.
 */
public class ErrorBar extends FrameLayout implements WallpaperColorChangedListener {
    private static final long SHOW_DURATION = 3000;

    private final TextView mMessageView;
    private final Runnable mHideRunnable = this::forceToHide;
    private BaseLauncher mLauncher;
    private boolean mShowing;

    private final ConflictsManager.ConflictsListener mConflictsListener = new ConflictsListenerAdapter() {
        @Override
        public void onGainLock() {
            setVisibility(VISIBLE);
        }

        @Override
        public void onLoseLock() {
            removeCallbacks(mHideRunnable);
            mShowing = false;
            setVisibility(GONE);
        }

        @Override
        public void onReleaseLock() {
            setVisibility(GONE);
        }

        @Override
        public boolean onSomeoneReleaseLock() {
            return false;
        }
    };

    public ErrorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMessageView = new TextView(context);
        mMessageView.setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        mMessageView.setPadding(padding, padding, padding, padding);
        addView(mMessageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setVisibility(GONE);
        onWallpaperColorChanged();
    }

    public void setLauncher(BaseLauncher launcher) {
        mLauncher = launcher;
    }

    public ConflictsManager.ConflictsListener getConflictsListener() {
        return mConflictsListener;
    }

    /** Shows the message of the string resource, replacing one that shows, and hides it after a while. */
    public void showError(int messageResId) {
        mMessageView.setText(messageResId);
        removeCallbacks(mHideRunnable);
        mShowing = true;
        if (mLauncher != null) {
            mLauncher.getTipConflictsManager().obtainLock(mConflictsListener);
        } else {
            setVisibility(VISIBLE);
        }
        postDelayed(mHideRunnable, SHOW_DURATION);
    }

    public void forceToHide() {
        removeCallbacks(mHideRunnable);
        if (!mShowing) {
            return;
        }
        mShowing = false;
        if (mLauncher != null) {
            mLauncher.getTipConflictsManager().releaseLock(mConflictsListener);
        }
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return mShowing;
    }

    /** Dark text over a light wallpaper, light text otherwise. */
    @Override
    public void onWallpaperColorChanged() {
        mMessageView.setTextColor(WallpaperUtils.hasAppliedLightWallpaper() ? Color.BLACK : Color.WHITE);
    }
}
