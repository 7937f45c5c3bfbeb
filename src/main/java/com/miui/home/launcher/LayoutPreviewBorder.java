/*
 * A layout-preview container that paints its animated border before its children and forwards
 * background-type and wallpaper-color changes to a LayoutPreviewBgAnim. The animator is created in
 * onFinishInflate only after button_bg is found, because its constructor asks autoChangeBgView()
 * for that view. Calls made before inflation finishes are skipped by the null checks.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.miui.home.app.R;
import com.miui.home.launcher.anim.BackgroundType;

public class LayoutPreviewBorder extends ThumbnailContainerBorder {

    private ImageView mButtonBg;
    private LayoutPreviewBgAnim mLayoutPreviewBgAnim;
    private BackgroundType mCurType;

    public LayoutPreviewBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mButtonBg = (ImageView) findViewById(R.id.button_bg);
        mLayoutPreviewBgAnim = new LayoutPreviewBgAnim(this);
    }

    @Override
    public View autoChangeBgView() {
        return mButtonBg;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The border is drawn before super.dispatchDraw, so the children paint over it.
        drawBackground(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        if(mLayoutPreviewBgAnim != null){
            mLayoutPreviewBgAnim.drawBackground(canvas);
        }
    }

    @Override
    public void updateBackgroundType(BackgroundType backgroundType, boolean hasAnim) {
        // The type is stored even when the animator does not exist yet, so getCurType always
        // returns the latest request.
        mCurType = backgroundType;
        if(mLayoutPreviewBgAnim != null){
            mLayoutPreviewBgAnim.updateBackground(backgroundType, hasAnim);
        }
    }

    public BackgroundType getCurType(){
        return mCurType;
    }

    @Override
    public void onWallpaperColorChanged(){
        if(mLayoutPreviewBgAnim != null){
            mLayoutPreviewBgAnim.updateColor();
        }
    }



}
