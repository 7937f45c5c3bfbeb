package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.isolate.wallpaper.WallpaperUtil;
import com.miui.home.launcher.animate.SpreadCircle;
import com.miui.home.launcher.common.messages.LongClickMessage;
import com.miui.home.launcher.interfaces.EventBusHandlerHolder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collections;
import java.util.List;

/**
 * The view behind the drag layer: shows while the desktop is being edited and spreads a circle
 * from the long press that started editing. It remembers where the last long press was made, so
 * the edit animation can start from there.
 */
public class Background extends View implements EventBusHandlerHolder, WallpaperColorChangedListener {
    private static final long SPREAD_DURATION = 400L;

    private final SpreadCircle mSpreadCircle = new SpreadCircle();
    private final int[] mLocation = new int[2];
    private float mTouchRawX;
    private float mTouchRawY;
    private boolean mInEditingMode;

    public Background(Context context) {
        this(context, null);
    }

    public Background(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpreadCircle.setCallback(this);
        mSpreadCircle.setDuraton(SPREAD_DURATION);
        onWallpaperColorChanged();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mSpreadCircle.setBounds(0, 0, w, h);
        mSpreadCircle.setMaxRadius((float) Math.hypot(w, h));
    }

    @Override
    protected boolean verifyDrawable(android.graphics.drawable.Drawable who) {
        return who == mSpreadCircle || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mSpreadCircle.draw(canvas);
    }

    /** Spreads the circle from the given screen point. */
    public void startSpreadCircle(float rawX, float rawY) {
        mTouchRawX = rawX;
        mTouchRawY = rawY;
        getLocationOnScreen(mLocation);
        mSpreadCircle.startAnimation(rawX - mLocation[0], rawY - mLocation[1]);
        invalidate();
    }

    public void setEnterEditingMode() {
        mInEditingMode = true;
        setVisibility(VISIBLE);
    }

    public void setExitEditingMode() {
        mInEditingMode = false;
        setVisibility(GONE);
    }

    public boolean isInEditingMode() {
        return mInEditingMode;
    }

    /** Whether a press at the screen x falls on this view, or on its parent while it is hidden and has no size. */
    public boolean touchedAtValidArea(float rawX) {
        View area = getWidth() == 0 && getParent() instanceof View ? (View) getParent() : this;
        area.getLocationOnScreen(mLocation);
        return rawX >= mLocation[0] && rawX <= mLocation[0] + area.getWidth();
    }

    public float getTouchrawX() {
        return mTouchRawX;
    }

    public float getTouchrawY() {
        return mTouchRawY;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LongClickMessage message) {
        mTouchRawX = message.getRawX();
        mTouchRawY = message.getRawY();
    }

    @Override
    public List<Object> getEventBusHandlers() {
        return Collections.singletonList(this);
    }

    /** The circle is light over a dark wallpaper and dark over a light one. */
    @Override
    public void onWallpaperColorChanged() {
        mSpreadCircle.setCircleColor(WallpaperUtil.hasAppliedLightWallpaper() ? 0x33000000 : 0x33ffffff);
        invalidate();
    }
}
