/*
 * Hosts the recents container in its own full-screen translucent window, which it adds to or
 * removes from the WindowManager directly. Whenever a child is added, removed or changes
 * visibility, a posted check shows the frame if any child is visible and hides it otherwise, runs
 * the callback given to setup on each such change, and then recomputes touchability. Touchability
 * is also recomputed when the container reports that its exit animation has started or ended.
 * While the frame is attached, the insets listener reports either its whole bounds or an empty
 * region as touchable. setup must run before any child changes or key events, because
 * updateTouchable and dispatchKeyEvent use mRecentsContainer without a null check.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.android.systemui.shared.recents.touchableRegion.InternalInsetsInfoCompat;
import com.android.systemui.shared.recents.touchableRegion.OnComputeInternalInsetsListenerCompat;
import com.android.systemui.shared.recents.touchableRegion.TouchableRegionCompat;
import com.miui.home.recents.views.RecentsContainer;
import com.miui.launcher.utils.MiuiWindowManagerUtils;
import com.miui.launcher.views.HideExposeFrameLayout;

public class RecentsWindowFrameLayout extends HideExposeFrameLayout {
    private static final String TAG = RecentsWindowFrameLayout.class.getSimpleName();
    private WindowManager mWindowManager;
    private RecentsContainer mRecentsContainer;
    /**
     * Starts true, so until updateTouchable first changes it the insets listener reports the full
     * bounds as touchable.
     */
    private boolean mIsTouchable = true;
    private Runnable mOnVisibilityChangedListener;

    public RecentsWindowFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mWindowManager = getContext().getSystemService(WindowManager.class);
    }

    /**
     * Registers for the container's exit-animation events so touchability follows them, and builds
     * the layout params that addToWindow later hands to the WindowManager.
     */
    public void setup(RecentsContainer recentsContainer, Runnable runnable) {
        mRecentsContainer = recentsContainer;
        mOnVisibilityChangedListener = runnable;
        mRecentsContainer.setExitRecentAnimatingListener(mExitRecentAnimatingListener);
        setupLayoutParams();
    }

    private void setupLayoutParams() {
        WindowManager.LayoutParams lp =
                new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        5,
                        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);
        lp.layoutInDisplayCutoutMode = 1;
        MiuiWindowManagerUtils.addExtraFlag(lp, 1);
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        lp.setTitle("recents_window");
        setLayoutParams(lp);
    }

    /**
     * True only while the container is a direct child of this frame; it can have a different
     * parent at other times.
     */
    public boolean isRecentsViewInWindow() {
        return mRecentsContainer.getParent() == this;
    }

    @Override
    protected void onChildVisibilityChanged(View child, int oldVisibility, int newVisibility) {
        super.onChildVisibilityChanged(child, oldVisibility, newVisibility);
        Log.d(TAG, "onChildVisibilityChanged, child=" + child.getClass().getSimpleName() +
                ", newVisibility=" + newVisibility);
        updateVisible();
    }

    private void updateVisible() {
        // Posted so the check reads the children's state after the current add, remove or
        // visibility change has finished.
        post(() -> {
            int visibility = getVisibility();
            boolean wasVisible = (visibility == View.VISIBLE);
            boolean setVisible = isAtLeastOneChildViewVisible();
            Log.d(TAG, "updateVisible. visibility from " + wasVisible + " to " + setVisible);
            // The callback runs only on a real change. An INVISIBLE frame with no visible children
            // counts as not visible, so it stays INVISIBLE rather than becoming GONE.
            if (wasVisible != setVisible) {
                if (setVisible) {
                    setVisibility(View.VISIBLE);
                } else {
                    setVisibility(View.GONE);
                }
                if (mOnVisibilityChangedListener != null) {
                    mOnVisibilityChangedListener.run();
                }
            }
            updateTouchable();
        });
    }

    private void updateTouchable() {
        // During the exit animation the window lets touches through even if the container is still
        // visible and parented here.
        final boolean touchable = mRecentsContainer.getVisibility() == View.VISIBLE
                && mRecentsContainer.getParent() == this
                && !mIsRecentExitAnimating;
        Log.d(TAG,
                "updateTouchable. touchable from " + mIsTouchable
                        + " to " + touchable + ". Visibility:" + mRecentsContainer.getVisibility()
                        + " Parent:" + mRecentsContainer.getParent()
                        + " mIsRecentExitAnimating:" + mIsRecentExitAnimating);
        // setTouchable is called only on a change, which avoids scheduling an insets pass when
        // nothing differs.
        if (touchable != mIsTouchable) {
            setTouchable(touchable);
        }
    }

    @Override
    public void onViewAdded(View view) {
        super.onViewAdded(view);
        updateVisible();
    }

    @Override
    public void onViewRemoved(View view) {
        super.onViewRemoved(view);
        updateVisible();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        TouchableRegionCompat.addOnComputeInternalInsetsListener(
                viewTreeObserver,
                mOnComputeInternalInsetsListener
        );
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TouchableRegionCompat.removeOnComputeInternalInsetsListener(
                getViewTreeObserver(),
                mOnComputeInternalInsetsListener
        );
    }

    private void setTouchable(boolean touchable) {
        mIsTouchable = touchable;
        // Schedules a new pass in which the insets listener reports the region for the updated
        // flag.
        requestApplyInsets();
    }

    private boolean isAtLeastOneChildViewVisible() {
        // Walks from the last child to the first and stops at the first VISIBLE one. INVISIBLE and
        // GONE children both count as hidden, and an empty frame returns false.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View view = getChildAt(i);
            if (view.getVisibility() == View.VISIBLE) {
                Log.d(TAG, "view is visible:" + view);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled only on key release, so a single press calls onBackPressed once. The
        // event still goes on to normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            mRecentsContainer.onBackPressed();
        }
        return super.dispatchKeyEvent(event);
    }

    public void onLauncherDestroy() {
        // Removes the view whenever it is attached, whether it is shown or already GONE.
        if (getParent() != null) {
            setVisibility(View.GONE);
            mWindowManager.removeView(this);
        }
    }

    public void addToWindow() {
        // The null-parent guard makes repeated calls harmless: once added, the window gives this
        // view a parent.
        if (getParent() == null) {
            mWindowManager.addView(this, getLayoutParams());
        }
    }

    public void removeFromWindow() {
        if (getParent() != null) {
            mWindowManager.removeView(this);
        }
    }

    private OnComputeInternalInsetsListenerCompat mOnComputeInternalInsetsListener =
            new OnComputeInternalInsetsListenerCompat() {
                @Override
                public void onComputeInternalInsets(InternalInsetsInfoCompat compat) {
                    // 3: touchable area is given by the touchable region
                    compat.setTouchableInsets(3);
                    // An empty region lets every touch fall through to the windows below, while
                    // the full bounds capture all touches on the frame.
                    if (mIsTouchable) {
                        compat.setTouchableRegion(new Region(getLeft(), getTop(),
                                getLeft() + getWidth(), getTop() + getHeight()));
                    } else {
                        compat.setTouchableRegion(new Region(0, 0, 0, 0));
                    }
                }
            };

    /**
     * Written only by the listener below, which setup registers with the container.
     */
    private boolean mIsRecentExitAnimating;
    private ExitRecentAnimatingListener mExitRecentAnimatingListener =
            new ExitRecentAnimatingListener() {
                @Override
                public void onExitRecentAnimatingChanged(boolean animating) {
                    Log.d(TAG, "onExitRecentAnimatingChanged, animating=" + animating);
                    mIsRecentExitAnimating = animating;
                    updateTouchable();
                }
            };

    /**
     * The container calls this when its exit animation starts or stops.
     */
    public interface ExitRecentAnimatingListener {
        void onExitRecentAnimatingChanged(boolean animating);
    }

}
