package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import android.support.v4.content.LocalBroadcastManager;
import com.miui.home.launcher.interfaces.EventBusHandlerHolder;

/**
 * The two-page layer in front of the workspace: page 0 holds the minus-one screen, page 1 is the
 * see-through page over the workspace. Swiping right from the workspace brings the minus-one
 * screen in.
 */
public class MinusOneScreenView extends ScreenView implements EventBusHandlerHolder {
    public static final String ACTION_MINUS_SCREEN_UPDATE = "miui.intent.action.MINUS_SCREEN_UPDATE";

    public MinusOneScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getScreenCount() == 0) {
            FrameLayout minusContainer = new FrameLayout(getContext());
            minusContainer.setId(R.id.minus_container);
            addView(minusContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(new FrameLayout(getContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setCurrentScreen(1);
    }

    /** A long press reaches the workspace only when the workspace page shows and nothing moves. */
    public boolean allowLongPress() {
        return getCurrentScreenIndex() == 1 && !isScrolling();
    }

    /** While the see-through workspace page shows at rest, touches go on to the workspace behind. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !allowLongPress() && super.onTouchEvent(ev);
    }

    /** Whether the layer has moved off the workspace page. */
    public boolean isAlreadyScrolled() {
        return getScrollX() != getScreenLayoutX(1) - getPaddingLeft();
    }

    /** How far the minus-one screen has come in: 0 on the workspace page, 1 on the minus-one page. */
    public float getMinusBlurRatio() {
        int width = getChildScreenMeasureWidth();
        if (width == 0) {
            return getCurrentScreenIndex() == 0 ? 1f : 0f;
        }
        return Math.max(0f, Math.min(1f, 1f - getScrollX() / (float) width));
    }

    /** Scrolls to the minus-one page. */
    public void openMinusOne() {
        snapToScreen(0);
    }

    public boolean isAllowUseBlurAnimation() {
        return getScreenCount() > 1;
    }

    /** Tells the minus-one screen whether it is now the page shown. */
    public void sendMinusScreenUpdateBroadcast(boolean showing) {
        Intent intent = new Intent(ACTION_MINUS_SCREEN_UPDATE);
        intent.putExtra("showing", showing);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /** This view itself handles no event bus messages. */
    @Override
    public java.util.List<Object> getEventBusHandlers() {
        return java.util.Collections.emptyList();
    }
}
