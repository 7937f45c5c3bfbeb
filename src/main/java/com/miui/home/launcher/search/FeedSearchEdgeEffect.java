/*
 * Edge swipe effect with a feed icon that can always show and, when triggered, opens the feed
 * screen in its own task with a fade transition.
 */
package com.miui.home.launcher.search;

import android.content.Context;
import android.content.Intent;

import com.miui.home.app.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;

public class FeedSearchEdgeEffect extends SearchEdgeEffect {
    FeedSearchEdgeEffect(Context context, Position position, int edgeWidth, int offset) {
        super(context, position, edgeWidth, offset);
    }

    @Override
    int getDrawableResource() {
        return R.drawable.ic_feed;
    }

    @Override
    void open() {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null) {
            Intent intent = new Intent("com.miui.newhome.MAIN_FEED");
            // Starts or brings forward the feed in a separate task, resetting that task if needed,
            // then replaces the default transition with a fade.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launcher.startActivity(intent);
            launcher.overridePendingTransition(R.anim.fade_in_search, R.anim.fade_no);
        }
    }

    @Override
    boolean canShowEffect() {
        return true;
    }
}
