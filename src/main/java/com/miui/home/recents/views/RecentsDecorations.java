/*
 * Android FrameLayout that overlays decorations on the recents view, holding a relay container and
 * a small-window/memory text container. After inflation it either hides the relay container or
 * initializes it, depending on a config flag. While attached to a window it is registered as a
 * listener on the state helper from the controller singleton. updateRecentsDecorationsLayout
 * writes a size and gravity, based on the helper's predict state, into this view's own layout
 * params.
 */
package com.miui.home.recents.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.home.app.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.ApplicationConfig;
import com.miui.home.recents.RecentsSoscController;
import com.miui.home.recents.RecentsSoscStateHelper;
import com.miui.home.recents.relay.RelayIconInRecents;

public class RecentsDecorations extends FrameLayout implements RecentsSoscStateHelper.RecentSoscListener {

    private RelayIconInRecents mRecentsRelayContainer;

    public RecentsDecorations(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecentsRelayContainer = findViewById(R.id.recents_relay_container);
        // When relay is unsupported the container is GONE. Otherwise it is initialized and the
        // sibling container's width switches to WRAP_CONTENT.
        if (!ApplicationConfig.sIsSupportRelayInRecents) {
            mRecentsRelayContainer.setVisibility(View.GONE);
        } else {
            mRecentsRelayContainer.initView();
            View smallWindowAndMemTextContainer = findViewById(R.id.small_window_and_mem_text_container);
            ViewGroup.LayoutParams lp = smallWindowAndMemTextContainer.getLayoutParams();
            lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            smallWindowAndMemTextContainer.setLayoutParams(lp);
        }

    }

    public RelayIconInRecents getRecentsRelayContainer() {
        return mRecentsRelayContainer;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with removal in onDetachedFromWindow, so the helper keeps no
        // reference to a detached view.
        RecentsSoscController.getInstance().getRecentStateHelp().addRecentSoscListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RecentsSoscController.getInstance().getRecentStateHelp().removeRecentSoscListener(this);
    }

    /**
     * Both listener callbacks are empty, so this view does not react to bound-change events
     * itself.
     */
    @Override
    public void onRecentsVisibleBoundChanged(Rect boundBefore, boolean isDragProgress) {
    }

    @Override
    public void onRecentsVisibleBoundChangedWithAnim(Rect boundAfter, boolean isPredict) {
    }

    /**
     * Example: a 1000x2000 rect with margins of 20 left, 20 right, 50 top and 30 bottom gives
     * 960x1920. In state 0, outside fold large-screen mode, the top margin is added back, giving
     * 960x1970 with right-leaning gravity. In state 1 the bottom margin is added back instead,
     * giving 1950, with left-leaning gravity. Any other state fills the parent.
     */
    public void updateRecentsDecorationsLayout(Rect visibleRect) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        int frameLayoutVerMargin = lp.bottomMargin + lp.topMargin;
        int frameLayoutHorMargin = lp.leftMargin + lp.rightMargin;
        int width = visibleRect.width() - frameLayoutHorMargin;
        int height = visibleRect.height() - frameLayoutVerMargin;
        boolean inFoldLargeScreenMode = Application.getInstance().isInFoldLargeScreenMode();
        if (RecentsSoscController.getInstance().getRecentStateHelp().getPredictState() == 0) {
            lp.width = width;
            lp.height = inFoldLargeScreenMode ? height : (height + lp.topMargin);
            lp.gravity = getRecentsDecorationsGravity(true);
        } else if (RecentsSoscController.getInstance().getRecentStateHelp().getPredictState() == 1) {
            lp.width = width;
            lp.height = inFoldLargeScreenMode ? height : (height + lp.bottomMargin);
            lp.gravity = getRecentsDecorationsGravity(false);
        } else {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Only minimized positions 3 and 1 override the gravity. When the view is not minimized, or at
     * any other position, the flag picks RIGHT or LEFT.
     */
    private int getRecentsDecorationsGravity(boolean isRecentsShow) {
        if (RecentsSoscController.getInstance().getRecentStateHelp().isPredictMinimized()) {
            // Minimized position 3 anchors to the top, position 1 to the bottom
            if (RecentsSoscController.getInstance().getRecentStateHelp()
                    .getPredictMinimizedPosition() == 3) {
                return Gravity.TOP;
            } else if (RecentsSoscController.getInstance().getRecentStateHelp()
                    .getPredictMinimizedPosition() == 1) {
                return Gravity.BOTTOM;
            }
        }

        return isRecentsShow ? Gravity.RIGHT : Gravity.LEFT;
    }
}
