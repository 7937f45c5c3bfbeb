/*
 * An image view for widget thumbnails that fades its drawable by a stored alpha and, while
 * pressed, tints its drawn pixels with a mask color. Press state can be mirrored onto linked
 * views: setPressed forwards to them while sync mode is on, and still forwards a pending release
 * after sync is switched off.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class WidgetThumbnailIcon extends ImageView {
    private float mMaskAlpha = 1.0f;
    private int mMaskColor;
    private boolean mDrawTouchMask;
    private ArrayList<View> mTouchStateSyncIcon = new ArrayList();
    private boolean mSyncEnabled=false;
    private boolean mNeedResetToDefault=false;
    public WidgetThumbnailIcon(Context context) {
        super(context);
    }

    public WidgetThumbnailIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetThumbnailIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void enableTouchStateSyncMode(boolean enable){
        mSyncEnabled = enable;
    }

    void addLinkedIcon(View v){
        if (v!=null){
            mTouchStateSyncIcon.add(v);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Forwards either while syncing or for a release owed by an earlier synced press; e.g.
        // press with sync on sets the flag, sync is disabled, then release still unpresses linked
        // views and clears the flag.
        if (mTouchStateSyncIcon!=null&&(mSyncEnabled||(!pressed&&mNeedResetToDefault))){
            for(View v : mTouchStateSyncIcon){
                v.setPressed(pressed);
            }
            if (pressed&&mSyncEnabled){
                mNeedResetToDefault=true;
            } else {
                mNeedResetToDefault = false;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        // Runs only after inflation, so a view built in code keeps mask color 0.
        mMaskColor = getResources().getColor(R.color.widget_icon_preview_color);
        setLayerType(View.LAYER_TYPE_HARDWARE,null);
    }

    // Alpha is applied to the drawable in onDraw instead of to the whole view.
    public void setAlpha(float alpha){
        mMaskAlpha = alpha;
        invalidate();
    }
    public float getAlpha(){
        return mMaskAlpha;
    }

    @Override
    protected void drawableStateChanged() {
        int[] stateSets = getDrawableState();
        // Redraw only when the pressed match actually flips.
        boolean drawMask = StateSet.stateSetMatches(PRESSED_STATE_SET,stateSets);
        if(mDrawTouchMask!=drawMask){
            mDrawTouchMask = drawMask;
            invalidate();
        }
        super.drawableStateChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if(d!=null) {
            // For example, 0.5 gives 127 after truncation; set on the drawable each frame, so the
            // mask drawn below is not faded.
            int alpha = (int)(255*mMaskAlpha);
            d.setAlpha(alpha);
        }
        super.onDraw(canvas);
        canvas.save();
        if (mDrawTouchMask){
            // SRC_ATOP tints only pixels the drawable already covered, leaving transparent areas
            // clear.
            canvas.drawColor(mMaskColor, PorterDuff.Mode.SRC_ATOP);
        }
        canvas.restore();
    }
}
