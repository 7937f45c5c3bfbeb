package com.miui.newhome.view.gestureview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the feed app's view (not served): no feed is built in, so the view can't be made
 * (loading it by name fails and the caller's no-feed path runs) and the feed is never shown.
 */
public abstract class NewHomeView extends FrameLayout {
    /** Told of actions taken in the feed. */
    public interface FeedActionListener {
        void onFeedAction(Bundle bundle);
    }

    protected NewHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static NewHomeState getNewHomeState() {
        return NewHomeState.HIDE;
    }

    public abstract void setFeedActionListener(FeedActionListener listener);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onNewIntent(Intent intent);

    public abstract void onDestory();

    /** True when the feed handled the back press itself. */
    public abstract boolean onBackPressed();
}
