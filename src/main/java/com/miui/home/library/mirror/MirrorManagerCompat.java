package com.miui.home.library.mirror;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.xiaomi.mirror.MirrorManagerImpl;
import com.xiaomi.mirror.OnMirrorMenuQueryListener;

public class MirrorManagerCompat {
    private static MirrorManagerCompat sInstance;
    private static final Object sInstanceLock = new Object();
    private MirrorManagerImpl mMirrorManager;

    /**
     * Returns a {@link MirrorManagerCompat} instance.
     *
     * @return a {@link MirrorManagerCompat} instance.
     */
    public static MirrorManagerCompat getInstance(Context context) {
        // Both the null check and the assignment sit under one lock, so concurrent callers get a
        // single instance.
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                if (context.getApplicationContext() != null) {
                    // Holding the application context keeps the singleton from pinning an
                    // activity.
                    context = context.getApplicationContext();
                }

                sInstance = new MirrorManagerCompat(context);
            }

            return sInstance;
        }
    }

    private MirrorManagerCompat(Context context) {
        try {
            // Any Throwable is caught so a device without the mirror library still gets an
            // instance; every method then does nothing.
            mMirrorManager = MirrorManagerImpl.get(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Set {@link MirrorMenuListener} to view.
     *
     * @param container {@link View} container
     * @param contextView {@link MirrorContextView}
     * @see MirrorContextView
     */
    public void setMirrorMenuListener(View container, MirrorContextView contextView) {
        setMirrorMenuQueryListener(container, contextView.getMirrorMenuListener());
    }

    private void setMirrorMenuQueryListener(View container, OnMirrorMenuQueryListener listener) {
        if (mMirrorManager != null) {
            mMirrorManager.setOnMirrorMenuQueryListener(container, listener);
        }
    }

    /**
     * Set {@link MirrorDragListener} to view.
     *
     * @param view {@link View} to set
     * @param contextView {@link MirrorContextView}
     * @see MirrorContextView
     */
    public void setDragListener(View view, MirrorContextView contextView) {
        setDragListener(view, contextView.getMirrorDragListener());
    }

    private void setDragListener(View view, View.OnDragListener listener) {
        if (mMirrorManager != null) {
            // The drag listener goes straight onto the view, but only when the mirror manager
            // loaded.
            view.setOnDragListener(listener);
        }
    }

    /**
     * Notify the mirror manager that an activity is started.
     */
    public void notifyStartActivity(Intent intent) {
        if (mMirrorManager != null) {
            mMirrorManager.notifyStartActivity(intent);
        }
    }

    /**
     * Notify the mirror manager that an activity is started from recents.
     */
    public void notifyStartActivityFromRecents(int taskId, Bundle bundle) {
        if (mMirrorManager != null) {
            // The bundle argument is forwarded as given.
            mMirrorManager.notifyStartActivityFromRecents(taskId, bundle);
        }
    }

}
