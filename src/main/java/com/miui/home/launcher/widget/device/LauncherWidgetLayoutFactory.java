/*
 * Scales widget layouts during inflation by rewriting the DisplayMetrics density of the context
 * used to inflate them. Baseline density values are read from the application resources when the
 * class loads. syncOriginDensityInfo can replace them with the unscaled values from
 * DensityConfigManager, and every instance shares them. Before each child view is created,
 * onPreCreateView gets a scale ratio from mNeedScale, tags the parent with it, and sets the
 * context's density to the baseline times that ratio. After creation, onPostCreateView copies the
 * parent's scale tags onto the new view.
 */
package com.miui.home.launcher.widget.device;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.miui.home.customview.miuiwidget.HomeMIUIWidgetLayoutFactory;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.LauncherAppWidgetHostView;
import com.miui.home.launcher.MIUIWidgetUtil;
import com.miui.miuiwidget.R;

import miuix.autodensity.DensityConfigManager;
import miuix.view.DisplayConfig;

public class LauncherWidgetLayoutFactory extends HomeMIUIWidgetLayoutFactory {
    private static final String TAG = "LauncherWidgetLayoutFactory";
    /**
     * Static and not final, so the two defaults below are shared by every instance, and
     * syncOriginDensityInfo changes them for all instances.
     */
    private static DisplayMetrics DM = Application.getInstance().getResources().getDisplayMetrics();
    private static float DEFAULT_DENSITY = DM.density;
    private static float DEFAULT_SCALED_DENSITY = DM.scaledDensity;
    private final int mAutoScaleFactorTag = R.id.miui_widget_auto_scale_factor_tag;
    private final int mAutoScaleTag = R.id.miui_widget_auto_scale_tag;
    /**
     * Passed to MIUIWidgetUtil.getAppWidgetScaleRatio; false until setNeedScale is called.
     */
    private boolean mNeedScale;

    /**
     * 从DensityConfigManager同步原始density信息
     */
    public static void syncOriginDensityInfo() {
        // On a null manager or a null origin config, the previous defaults stay in effect.
        DensityConfigManager densityConfigManager = DensityConfigManager.getInstance();
        if (densityConfigManager == null) {
            Log.e(TAG, "densityConfigManager == null");
            return;
        }
        DisplayConfig densityConfig = densityConfigManager.getOriginConfig();
        if (densityConfig == null) {
            Log.e(TAG, "densityConfig == null");
            return;
        }
        DEFAULT_DENSITY = densityConfig.density;
        DEFAULT_SCALED_DENSITY = densityConfig.scaledDensity;
        Log.i(TAG, "DEFAULT_DENSITY = " + DEFAULT_DENSITY + ", DEFAULT_SCALED_DENSITY " + DEFAULT_SCALED_DENSITY);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Returning null for the two listed packages makes LayoutInflater create that view itself,
        // skipping the superclass's handling.
        if (context.getPackageName().equals("com.miui.home")
                || context.getPackageName().equals("com.mi.android.globallauncher")) {
            return null;
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onPreCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // A view inflated with no parent is neither tagged nor scaled.
        if (parent == null) {
            return;
        }
        float scale = MIUIWidgetUtil.getAppWidgetScaleRatio(this.mNeedScale);
        // Read only for the log here; onPostCreateView passes this tag on to the child.
        Object autoScale = parent.getTag(this.mAutoScaleTag);
        Log.i(TAG, context.getPackageName() + " autoScale " + autoScale + " scale " + scale + ",needScale = " + this.mNeedScale);
        // Stored as a boxed Float so that onPostCreateView can copy it to the child it creates.
        parent.setTag(this.mAutoScaleFactorTag, scale);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        scaleDensity(displayMetrics, scale, parent, context); // 使用onPreCreateView修改displaymetrics
    }

    /**
     * @param dm 需要缩放的DisplayMetrics
     * @param scaleFactor 缩放的比例
     * @param view 正在inflate的父View
     * @param targetContext 用于inflate的context
     */
    public void scaleDensity(DisplayMetrics dm, float scaleFactor, View view, Context targetContext) {
        Log.d(TAG, "scaleDensity : dm.density: " + dm.density + "  ,view:  " + view
                + "   ,context:  " + targetContext + "  ,context PackageName： " + targetContext.getPackageName());
        // 仅当context与View持有的context不同时才进行缩放
        if (isHostViewUpdateFirstInflate(view, targetContext) && scaleFactor > 0.0f) {
            dm.density = DEFAULT_DENSITY * scaleFactor;
            dm.scaledDensity = DEFAULT_SCALED_DENSITY * scaleFactor;
            // The remote context gets the same density, but its scaledDensity is not changed.
            setRemoteViewScaleDensityIfNeeded(view, dm.density);
            Log.d(TAG, "After scaling: dm.density:  " + dm.density + " , view: " + view);
        } else if (scaleFactor >= 1 || scaleFactor <= 0) {
            // scaleFactor >= 1 or scaleFactor <= 0: Reset to default density
            dm.density = DEFAULT_DENSITY;
            dm.scaledDensity = DEFAULT_SCALED_DENSITY;
            Log.d(TAG, "scaleFactor >= 1 or <= 0: Reset to default density:  " + dm.density);
        }
    }

    private void setRemoteViewScaleDensityIfNeeded(View view, float density) {
        if (view instanceof LauncherAppWidgetHostView) {
            // Only LauncherAppWidgetHostView has a remote context, and a null one is skipped.
            Context context = ((LauncherAppWidgetHostView) view).getRemoteContext();
            if (context != null) {
                context.getResources().getDisplayMetrics().density = density;
            }
        }
    }

    /**
     * Compares by reference, so a distinct context object always counts as different.
     */
    private boolean isHostViewUpdateFirstInflate(View view, Context targetContext) {
        //传入的context与view持有的context为不同的引用时返回true
        return view.getContext() != targetContext;
    }

    @Override
    protected void onPostCreateView(View parent, View view) {
        if (parent == null || view == null) {
            return;
        }
        // Copying both tags from parent to child lets deeper levels of inflation read the same
        // factor.
        view.setTag(this.mAutoScaleTag, parent.getTag(this.mAutoScaleTag));
        view.setTag(this.mAutoScaleFactorTag, parent.getTag(this.mAutoScaleFactorTag));
    }

    public void setNeedScale(boolean needScale) {
        this.mNeedScale = needScale;
    }

    public boolean isAndroid16OrAbove() {
        // Compares against API level 36.
        return Build.VERSION.SDK_INT >= 36;
    }
}
