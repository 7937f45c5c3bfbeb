package com.miui.maml;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

/** Stand-in for the markup renderer's scene view (not served): shows a grey placeholder instead of the scene. */
public class MiAdvancedView extends android.view.View {
    private ScreenElementRoot mRoot;

    public MiAdvancedView(Context context, ScreenElementRoot root, RenderThread thread) {
        super(context);
        mRoot = root;
    }

    public void init() {
        if (mRoot != null) {
            mRoot.init();
        }
    }

    public void onPause() {
    }

    public void onResume() {
        invalidate();
    }

    public void cleanUp() {
        cleanUp(false);
    }

    public void cleanUp(boolean keepResource) {
        if (mRoot != null) {
            mRoot.finish();
        }
        mRoot = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
    }
}
