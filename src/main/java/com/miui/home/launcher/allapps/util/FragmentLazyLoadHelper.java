/*
 * Defers inflating a fragment's ViewStub until the fragment is visible and has a view, or until
 * forceInflate is called, then passes the inflated view to the listener. A stub with no parent
 * counts as loaded, so repeated visibility changes do nothing.
 */
package com.miui.home.launcher.allapps.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;

import com.miui.home.launcher.allapps.listener.OnLazyLoadListener;

public class FragmentLazyLoadHelper {
    private ViewStub mTargetStub;
    private OnLazyLoadListener mLoadListener;

    public FragmentLazyLoadHelper(ViewStub targetStub, OnLazyLoadListener listener) {
        mTargetStub = targetStub;
        mLoadListener = listener;
    }

    public void onUserVisibleChanged(boolean isVisible, Fragment fragment) {
        if (isLoaded()) return;
        boolean shouldInflate = isVisible && !fragment.isDetached() && fragment.getView() != null;
        if (shouldInflate) {
            inflateViewStub();
        }
    }

    public void forceInflate() {
        inflateViewStub();
    }

    public void destroy() {
        // After this, isLoaded reports false and inflateViewStub returns early, so the helper does
        // nothing further.
        mTargetStub = null;
        mLoadListener = null;
    }

    public boolean shouldNotInflate(Fragment fragment) {
        // Also true when the fragment is null, detached, removing, or its activity is finishing or
        // destroyed.
        return isLoaded() || !isFragmentValid(fragment);
    }

    private boolean isLoaded() {
        // 已 inflate 的 ViewStub 会从父布局中移除
        return mTargetStub != null && mTargetStub.getParent() == null;
    }

    private boolean isFragmentValid(Fragment fragment) {
        if (fragment == null || fragment.isDetached() || fragment.isRemoving()) {
            return false;
        }
        Activity activity = fragment.getActivity();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private void inflateViewStub() {
        try {
            if (mTargetStub == null) {
                return;
            }
            // ViewStub.inflate throws once the stub has already been inflated. Any exception is
            // swallowed, and then the listener is not called.
            View inflateView = mTargetStub.inflate();
            mLoadListener.onLazyLoaded(inflateView);
        } catch (Exception ignore) {
        }
    }
}
