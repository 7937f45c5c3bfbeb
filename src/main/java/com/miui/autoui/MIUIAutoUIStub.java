/*
 * Holds one process-wide hook object for view measure, layout, draw, touch, display-metric and
 * configuration steps. The default methods here change nothing: size and metric hooks hand back
 * the values passed in, the scale rate is 1.0, hit testing falls through to the view's own bounds
 * check, and callback hooks do nothing. Callers reach the hooks only through getInstance, which
 * returns the object picked once when the class loads.
 */
package com.miui.autoui;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewHierarchyEncoder;

import com.miui.base.MiuiStubUtil;
import com.miui.base.annotations.MiuiStubHead;

import java.util.function.Consumer;

@MiuiStubHead(manifestName = "com.miui.autoui.MIUIAutoUIStub$$", classPath = "/system_ext/framework/miui-framework.autoui.jar", internal = true)
public class MIUIAutoUIStub {
    /**
     * Fixed when the class loads: if MiuiAutoUIManager.IS_AUTO_UI_ENABLED is true, the object
     * comes from MiuiStubUtil.getInstance for this class; otherwise it is a plain instance whose
     * methods are the pass-through defaults below.
     */
    private static final MIUIAutoUIStub sInstance = MiuiAutoUIManager.IS_AUTO_UI_ENABLED ? MiuiStubUtil.getInstance(MIUIAutoUIStub.class) : new MIUIAutoUIStub();

    public static MIUIAutoUIStub getInstance() {
        return sInstance;
    }

     public void init(Context context, Consumer<Boolean> callback){

     }

    /**
     * Returns a new two-element array, width spec at index 0 and height spec at index 1; the
     * default leaves both specs exactly as given.
     */
    public int[] preViewMeasure(View view, int widthMeasureSpec, int heightMeasureSpec) {
        return new int[]{widthMeasureSpec, heightMeasureSpec};
    }

    public void postViewMeasure(View view) {
    }

    public void preViewLayout(View view, int left, int top, int right, int bottom) {
    }

    public void postViewLayout(View view) {
    }

    public void preViewDraw(View view, Canvas canvas) {
    }

    public void preViewDraw(View view, Canvas canvas, ViewGroup parent, long drawingTime) {
    }

    public void postViewDraw(View view, Canvas canvas) {
    }

    /**
     * The default hit test calls the view's own pointInView with a slop of 0, so only points
     * inside the view's bounds count as hits.
     */
    public boolean pointInView(View view, float x, float y){
        return view.pointInView(x, y, 0);
    }

    public void onViewDetached(View view) {
    }

    public void onUpdateDirtyDisplayList(View view) {
    }

    public void preDispatchTouch(ViewGroup parent, View directView, MotionEvent event) {
    }

    public void postDispatchTouch(ViewGroup parent, View directView, MotionEvent event) {
    }

    public int[] getCanvasSize(View view, int width, int height) {
        return new int[]{width, height};
    }

    public DisplayMetrics getDisplayMetrics(DisplayMetrics dm, String callPackage) {
        return dm;
    }

    public void adjustSizeIfNeeded(Point initialDisplaySize, String callPackage) {
    }

    public int getDisplayInfoWidth(int width, String callPackage) {
        return width;
    }

    /**
     * 1.0 means no scaling, which matches the defaults that return sizes, widths and clip edges
     * unchanged.
     */
    public float getRate() {
        return 1.0F;
    }

    public int getClipRight(int right) {
        return right;
    }

    public void applyConfiguration(Configuration globalConfig, String packageName) {
    }

    public void onConfigurationChanged(Context context, int orientation, int touchslop) {
    }

    public void processPointerEvent(View rootView, MotionEvent event) {
    }

    public void initAutoUIConfig(ActivityInfo aInfo, Context context, ComponentName componentName) {
    }

    public void interceptDisplayMetrics(Class<?> callerClass) {
    }

    public void getDrawLocation(View view, int[] location) {
    }

    public void addAutoUIProperty(View view, ViewHierarchyEncoder stream) {
    }

    /**
     * The default returns null, so callers must handle a missing extras string.
     */
    public String getAutoUIExtras(View view) {
        return null;
    }

}
