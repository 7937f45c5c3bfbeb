/*
 * Standalone activity that hosts recents when another app is the default home. It builds its own
 * RecentsContainer and RecentsView, reports creation, new intents and destruction to
 * RecentsActivityTracker, and lays its window out behind the system bars. Resume reloads the task
 * stack and stop runs the container's exit work, much like the launcher's OverviewState.
 */
package com.miui.home.recents;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miui.home.R;
import com.miui.home.launcher.BaseActivity;
import com.miui.home.recents.views.RecentsContainer;
import com.miui.home.recents.views.RecentsView;
import com.miui.launcher.utils.MiuiWindowManagerUtils;

public class RecentsActivity extends BaseActivity {
    RecentsContainer recentsContainer;
    RecentsView recentsView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Views come first: setSystemUiVisibility uses recentsContainer, which is null until
        // initViews runs.
        initViews();
        RecentsActivityTracker.onRecentsActivityCreate(this);
        setSystemUiVisibility();
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        MiuiWindowManagerUtils.setExtraFlag(window, 1, 1);
    }

    private void setSystemUiVisibility() {
        // 1792 is 0x700: the stable, hide-navigation and full-screen layout flags, so content is
        // drawn under the system bars.
        this.recentsContainer.setSystemUiVisibility(1792);
    }

    protected void initViews() {
        setContentView(R.layout.recents_activity);
        this.recentsContainer = (RecentsContainer) findViewById(R.id.recents_container);
        this.recentsContainer.setVisibility(View.VISIBLE);
        this.recentsView = (RecentsView) findViewById(R.id.recents_view);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RecentsActivityTracker.onRecentsActivityNewIntent(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stack is reloaded on every resume, so tasks changed while the activity was stopped
        // appear.
        this.recentsView.reloadStackView();
        this.recentsContainer.setOverviewStateEnabled(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop runs the container's exit work, matching OverviewState.onExitState inside the
        // launcher.
        this.recentsContainer.onExitState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RecentsActivityTracker.onRecentsActivityDestroy(this);
    }

    @Override
    public <T extends View> T getOverviewPanel() {
        // Unchecked cast: callers must ask for RecentsView or a supertype.
        return (T) this.recentsView;
    }

    @Override
    public View getRootView() {
        return this.recentsContainer;
    }
}
