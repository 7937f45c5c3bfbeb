package com.miui.home.launcher.touch;

import android.view.KeyEvent;

import com.miui.home.launcher.BaseLauncher;
import com.miui.newhome.view.gestureview.NewHomeState;
import com.miui.newhome.view.gestureview.NewHomeView;

/**
 * Holds the feed view shown over the home screen and its transition progress: 1 is the feed
 * fully shown, 0 fully hidden.
 */
public class FeedTransController {
    private final BaseLauncher mLauncher;
    private NewHomeView mNewHomeView;
    private float mProgress;

    public FeedTransController(BaseLauncher launcher) {
        mLauncher = launcher;
    }

    /** Attaches the feed view, or detaches it with null. */
    public void setupViews(NewHomeView newHomeView) {
        mNewHomeView = newHomeView;
    }

    public float getProgress() {
        return mProgress;
    }

    /** Fades the feed view with the progress. */
    public void setProgress(float progress) {
        mProgress = Math.max(0f, Math.min(1f, progress));
        if (mNewHomeView != null) {
            mNewHomeView.setAlpha(mProgress);
        }
    }

    public boolean isShow() {
        return mNewHomeView != null && NewHomeView.getNewHomeState() == NewHomeState.SHOW;
    }

    /** While the feed shows, a released back key goes to the feed first; true when it used it. */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!isShow() || event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return event.getAction() == KeyEvent.ACTION_UP && mNewHomeView.onBackPressed();
    }
}
