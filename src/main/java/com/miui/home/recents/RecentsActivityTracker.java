/*
 * Keeps static state about the fallback recents activity: a weak reference to the latest one and
 * at most one pending tracker. registerAndStartActivity installs itself as that tracker before
 * starting the activity. The activity's create and new-intent hooks then record it and pass it to
 * the tracker's predicate, with alreadyOnHome false on create and true on a new intent. Because
 * the state is static, a second registration replaces the first tracker.
 */
package com.miui.home.recents;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.miui.home.recents.util.RemoteAnimationProvider;

import java.lang.ref.WeakReference;
import java.util.function.BiPredicate;

/**
 * Follows the fallback recents activity: which one is up, and tells the listener registered when
 * starting it once it is created (or gets a new intent). The listener stays until it returns false.
 */
public class RecentsActivityTracker<T extends RecentsActivity> implements ActivityControlHelper.ActivityInitListener {
    /**
     * Weak, so this field does not keep a destroyed activity alive.
     */
    private static WeakReference<RecentsActivity> sCurrentActivity = new WeakReference<>(null);
    private static RecentsActivityTracker<? extends RecentsActivity> sTracker;

    private final BiPredicate<T, Boolean> mOnInitListener;

    public RecentsActivityTracker(BiPredicate<T, Boolean> onInitListener) {
        mOnInitListener = onInitListener;
    }

    @SuppressWarnings("unchecked")
    public static <T extends RecentsActivity> T getCurrentActivity() {
        // Unchecked cast: the caller's T must match the recorded activity, and the result is null
        // when none is recorded.
        return (T) sCurrentActivity.get();
    }

    public static void onRecentsActivityCreate(RecentsActivity activity) {
        sCurrentActivity = new WeakReference<>(activity);
        notifyTracker(activity, false);
    }

    public static void onRecentsActivityNewIntent(RecentsActivity activity) {
        sCurrentActivity = new WeakReference<>(activity);
        notifyTracker(activity, true);
    }

    public static void onRecentsActivityDestroy(RecentsActivity activity) {
        // Only cleared when the destroyed activity is still current, so a newer one that already
        // replaced it stays recorded.
        if (sCurrentActivity.get() == activity) {
            sCurrentActivity.clear();
        }
    }

    @SuppressWarnings("unchecked")
    private static void notifyTracker(RecentsActivity activity, boolean alreadyOnHome) {
        RecentsActivityTracker<RecentsActivity> tracker = (RecentsActivityTracker<RecentsActivity>) sTracker;
        if (tracker != null && !tracker.mOnInitListener.test(activity, alreadyOnHome)) {
            sTracker = null;
        }
    }

    @Override
    public void registerAndStartActivity(Intent intent, RemoteAnimationProvider provider, Context context,
            Handler handler, long maxTimeout) {
        // Set before starting, so the activity's create hook already finds this tracker.
        sTracker = this;
        Intent startIntent = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startIntent, provider.toActivityOptions(handler, maxTimeout).toBundle());
    }
}
