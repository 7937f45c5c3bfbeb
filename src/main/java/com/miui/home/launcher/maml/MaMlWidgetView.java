/*
 * Hosts one MaML widget inside the launcher's widget container, built from a MaMlWidgetInfo that
 * serves as the tag of both this view and its host view. The static factory inflates a layout with
 * or without a title and creates a pending host view when resPath is empty, or a loadable one
 * otherwise. It then loads a theme or the default resPath asynchronously, and the load callback
 * sets up edit links, the title and wallpaper colors. If loading failed, the factory swaps in a
 * pending view in the CellLayout. Lifecycle, color and size calls go to the current host view,
 * while reload fades the old host view out and builds a new one, for example after an upgrade.
 */
package com.miui.home.launcher.maml;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.app.R;
import com.miui.home.common.animate.AutoLayoutAnimation;
import com.miui.home.common.autolayout.GhostView;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.dragdrop.IDragController;
import com.miui.home.icon.TitleTextView;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.HostViewContainer;
import com.miui.home.launcher.MIUIWidgetBasicInfo;
import com.miui.home.launcher.MIUIWidgetUtil;
import com.miui.home.launcher.WidgetSizeUpdater;
import com.miui.home.launcher.anim.WidgetTypeAnimTarget;
import com.miui.home.launcher.gadget.ColorUpdatable;
import com.miui.home.launcher.gadget.MaMlPendingHostView;
import com.miui.home.launcher.widget.LauncherAppWidgetHostViewContainer;
import com.miui.home.launcher.widget.MIUIWidgetCompat;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.recents.GestureSoscController;
import com.miui.maml.widget.edit.MamlutilKt;
import com.miui.maml.widget.edit.WidgetEditSave;
import com.miui.miuiwidget.LargeScreenTouchTarget;
import com.miui.miuiwidget.servicedelivery.appwidget.IMamlWidgetView;

import java.util.Locale;
import java.util.function.Consumer;

/**
 * The tag must be a MaMlWidgetInfo: getItemInfoFromTag throws otherwise, and apply, reload,
 * onUpgrade, getEditUri and getItemInfo all go through it.
 */
public class MaMlWidgetView extends LauncherAppWidgetHostViewContainer implements AutoLayoutAnimation.HostView,
        HostViewContainer, WallpaperColorChangedListener, ColorUpdatable,
        ThemeSupport, WidgetTypeAnimTarget, MIUIWidgetBasicInfo.UpgradeListener,
        LargeScreenTouchTarget, WidgetSizeUpdater, IDragController.VisualizeCalibration,
        IMamlWidgetView {

    /**
     * Last theme passed to apply, kept even when loading it failed; getTheme hides it unless
     * mThemeApplied is true, but sendEvent still uses it.
     */
    private Theme mTheme;
    /**
     * Holds the result of the latest theme load callback in apply.
     */
    private boolean mThemeApplied;
    /**
     * Replaced by setMaMl or setHostView; resumeWidget, pauseWidget, apply and getCornerRadius use
     * it without a null check, so it must be set before those run.
     */
    private MaMlHostView mHostView;
    /**
     * Static and shared by every instance: create writes it just before inflating, so
     * onFinishInflate of the freshly inflated view reads the value passed to that call.
     */
    private static boolean mHasTitle;
    private TitleTextView mTitleTextView;
    /**
     * Read and written by AutoLayoutAnimation through the HostView accessors below.
     */
    private boolean mIsAutoLayoutAnimating;
    private boolean mSkipNextAutoLayoutAnimation = false;
    private boolean mIsEnableAutoLayoutAnimation = true;

    public MaMlWidgetView(Context context) {
        super(context);
    }

    public MaMlWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the non-pending branch sets status to 1; both branches copy gadgetId onto the host view
     * as its widget id.
     */
    private MaMlHostView createMaMlHostView(Context context, MaMlWidgetInfo widgetInfo) {
        Log.i("MaMlWidgetView", "createMaMlHostView: " + widgetInfo.resPath);
        MaMlHostView mamlHostView;
        // A widget without resPath is shown as a pending view.
        if (TextUtils.isEmpty(widgetInfo.resPath)) {
            mamlHostView = new MaMlPendingHostView(context, widgetInfo.resPath);
        } else {
            widgetInfo.status = 1;
            mamlHostView = new MaMlHostView(context);
        }
        mamlHostView.setWidgetId(widgetInfo.gadgetId);
        return mamlHostView;
    }

    /**
     * Stores a local id on the host view, then derives editUri from it, so the id must be set
     * before the link below is built.
     */
    private void updateEditLinkUri(MaMlWidgetInfo widgetInfo) {
        MIUIWidgetBasicInfo.WidgetMovement widgetMovement = widgetInfo.movement;
        // A moved widget with a positive paWidgetId records the home id in the movement and stores
        // "paWidgetId,gadgetId", e.g. 12 and 40 give "12,40".
        if (widgetMovement != null && widgetMovement.paWidgetId > 0) {
            widgetInfo.movement.homeWidgetId = widgetInfo.gadgetId;
            WidgetEditSave.setLocalId(mHostView, String.format(
                    Locale.getDefault(), "%d,%d", widgetInfo.movement.paWidgetId, widgetInfo.movement.homeWidgetId));
        } else if (widgetMovement == null && widgetInfo.originWidgetId > 0) {
            WidgetEditSave.setLocalId(mHostView, String.format(
                    Locale.getDefault(), "%d,%d", widgetInfo.originWidgetId, widgetInfo.gadgetId));
        } else {
            // Otherwise the local id is gadgetId alone, e.g. "40".
            WidgetEditSave.setLocalId(mHostView, String.valueOf(widgetInfo.gadgetId));
        }

        if (widgetInfo.isEditable) {
            if (!TextUtils.isEmpty(widgetInfo.customEditUri)) {
                // A custom edit URI always rebuilds editUri, embedding the local id just stored.
                widgetInfo.editUri = MamlutilKt.createLink(
                        widgetInfo.productId, widgetInfo.type, null, null,
                        true, "home", widgetInfo.customEditUri, WidgetEditSave.getLocalId(mHostView));
            } else {
                // The config path is created on demand, and editUri is built only when a config
                // path exists and no editUri is set yet, so an existing one is kept.
                if (TextUtils.isEmpty(widgetInfo.configPath))
                    widgetInfo.configPath = MIUIWidgetCompat.createConfigPath(getContext(), widgetInfo.gadgetId);
                if (!TextUtils.isEmpty(widgetInfo.configPath) && TextUtils.isEmpty(widgetInfo.editUri))
                    widgetInfo.editUri = MIUIWidgetCompat.createEditUri(getContext(), widgetInfo);
            }
        }
    }

    /**
     * Shows the title and allows a failed load to fall back to a pending view.
     */
    public static MaMlWidgetView from(MaMlWidgetInfo widgetInfo) {
        return create(widgetInfo, true, true);
    }

    public static MaMlWidgetView from(MaMlWidgetInfo widgetInfo, boolean showTitleView) {
        return create(widgetInfo, true, showTitleView);
    }

    /**
     * Returns null when no launcher exists, so callers of from must handle null.
     */
    private static MaMlWidgetView create(MaMlWidgetInfo widgetInfo, boolean needReloadWidget, boolean showTitleView) {
        // Must precede the inflate below, since onFinishInflate reads this static to hide the
        // title.
        mHasTitle = showTitleView;
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            Log.w("MaMlWidgetView", "create: launcher is null, cannot create MaMl widget view");
            return null;
        }
        int layoutRes = showTitleView ? R.layout.launcher_maml : R.layout.launcher_maml_without_title;
        MaMlWidgetView widgetView = (MaMlWidgetView) LayoutInflater.from(launcher).inflate(layoutRes, null);
        MaMlHostView mamlHostView = widgetView.createMaMlHostView(launcher, widgetInfo);
        // Blur support is taken from the host view type chosen by createMaMlHostView, pending or
        // not.
        widgetInfo.supportBackgroundBlur = mamlHostView.supportBackgroundBlur();
        mamlHostView.setTag(widgetInfo);
        // Links the info back to this container; reload reaches the host view to fade out through
        // this link.
        widgetInfo.hostView = widgetView;
        widgetView.setMaMl(mamlHostView);
        // setTag also tags the host view again and registers this view as the info's upgrade
        // listener.
        widgetView.setTag(widgetInfo);
        widgetView.setWidgetId(widgetInfo.gadgetId);
        // No theme has applied yet, so getTheme returns null and the title stays visible; the load
        // callback runs updateTitle again.
        widgetView.updateTitle(widgetInfo);
        // The callback runs only after an async load: after a theme apply (success or fallback) or
        // a resPath load. If there is no theme and the host view is already loaded, it never runs.
        widgetView.applyThemeIfNeed(v -> {
            widgetView.updateEditLinkUri(widgetInfo);
            widgetView.updateTitle(widgetInfo);
            widgetView.onWallpaperColorChanged();
            // needReloadWidget is true from from() and false in the nested create below, so a
            // failed load swaps in a pending view at most once.
            if (needReloadWidget && !mamlHostView.isLoaded()) {
                createMaMlPendingHostView(launcher, widgetInfo, widgetView);
            }
        });
        if (!TextUtils.isEmpty(widgetInfo.getTitle())) {
            widgetView.setContentDescription(widgetInfo.getTitle());
        }

        return widgetView;
    }

    /**
     * Replaces a widget view whose MaML failed to load with a pending one, but only when the old
     * view is still a child of the CellLayout for its screenId.
     */
    private static void createMaMlPendingHostView(BaseLauncher launcher, MaMlWidgetInfo widgetInfo,
                                                  MaMlWidgetView mWidgetView) {
        Log.d("MaMlWidgetView", "maml view no add success, info = " + widgetInfo.printDetail());

        if (launcher == null) {
            Log.d("MaMlWidgetView", "launcher no exist info = " + widgetInfo.printDetail());
            return;
        }
        CellLayout cellLayout = launcher.getWorkspace().getCellLayoutById(widgetInfo.screenId);
        // 页面都不存在，不处理
        if (cellLayout == null) {
            Log.d("MaMlWidgetView", "no have maml view cellLayout info = " + widgetInfo.printDetail());
            return;
        }
        // 基于当前mWidgetView是否存在于cellLayout，再进行后续操作
        boolean mWidgetViewExistCellLayout = cellLayout.indexOfChild(mWidgetView) >= 0;
        if (!mWidgetViewExistCellLayout) {
            Log.d("MaMlWidgetView", "no add maml view info = " + widgetInfo.printDetail());
            return;
        }

        // 到这一步已经满足：mWidgetView存在于cellLayout，可以从cellLayout剔除并重新创建
        widgetInfo.resPath = null;
        MaMlWidgetView newMaMlView = create(widgetInfo, false, false);
        if (newMaMlView == null) {
            Log.w("MaMlWidgetView", "createMaMlPendingHostView: failed to create pending view, launcher may be destroyed");
            return;
        }
        // Layout params are read before removeView so the new view takes the same cells; index -1
        // appends it.
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) mWidgetView.getLayoutParams();
        cellLayout.removeView(mWidgetView);
        cellLayout.addView(newMaMlView, -1, lp);
    }

    /**
     * The product id is read now, before any reload, and the old version's MaML is uninstalled on
     * a background thread only when the versions differ.
     */
    @Override
    public void onUpgrade(int oldVersion, int newVersion) {
        String productId = getItemInfoFromTag().productId;

        Runnable runnable = () -> {
            if (oldVersion != newVersion) {
                // uninstall the old version's MaML in the background
                BackgroundThread.post(() -> MIUIWidgetCompat.uninstallMaMl(getContext(), productId, oldVersion));
            }
        };
        // With no applied theme the widget is reloaded on the next frame, and the uninstall runs
        // after the old host view has faded out. With a theme it runs at once.
        if (getTheme() == null) {
            post(() -> reload(runnable));
        } else {
            runnable.run();
        }
    }

    /**
     * Pending host views never take themes.
     */
    public boolean supportTheme() {
        return !(mHostView instanceof MaMlPendingHostView);
    }

    /**
     * Always returns true; the outcome arrives later through mThemeApplied and the callback.
     */
    @Override
    public boolean apply(Theme theme, Consumer<Void> callback) {
        mTheme = theme;
        mHostView.isResumed();
        // A loaded host view is destroyed before the new path is loaded into it.
        if (mHostView.isLoaded()) {
            mHostView.onDestroy();
        }
        MaMlWidgetInfo info = getItemInfoFromTag();
        // Theme paths are scaled with the theme, so title style 2 changes the size used.
        mHostView.applyPath(theme.getPath(), getResizeScale(info, theme), result -> {
            mThemeApplied = result;
            if (result) {
                // Tells the theme it is now in effect, before the caller's callback runs.
                mTheme.handle(this, "THEME_APPLIED");
                Log.d("MaMlWidgetView", "apply theme:" + theme.name() + " to widget id = " + info.id);
                if (callback != null) {
                    callback.accept(null);
                }
            } else {
                Log.d("MaMlWidgetView", "failure to apply theme:" + theme.name() + " to widget id = " + info.id);
                // fallback to default
                mHostView.applyPath(info.resPath, getResizeScale(info, null), pathResult -> {
                    if (callback != null) {
                        callback.accept(null);
                    }
                });
            }
        });
        return true;
    }

    private float getResizeScale(MaMlWidgetInfo info, Theme theme) {
        boolean isMiuiWidget = info.isMIUIWidget;
        // Title style 2 removes the title space, so the size is looked up as for a non-MIUI
        // widget.
        if (theme != null && theme.getTitleStyle() == 2) {
            isMiuiWidget = false;
        }
        int spanX = info.spanX;
        int spanY = info.spanY;
        long spec = DeviceConfigs.getMiuiWidgetSizeSpec(spanX, spanY, isMiuiWidget);
        // The spec packs width in its high 32 bits and height in its low 32, e.g. (400L << 32) |
        // 300 gives width 400 and height 300 before the top padding is subtracted.
        int widgetWidth = (int) (spec >> 32);
        // subtract the top padding from the widget height
        int widgetHeight = (int) spec - DeviceConfigs.getMiuiWidgetPaddingTop();
        return MIUIWidgetUtil.getMamlWidgetScaleRatio(spanX, spanY, widgetWidth, widgetHeight);
    }

    @Override
    public Theme getTheme() {
        // Null until a theme load has succeeded, which also drives onUpgrade's reload choice and
        // updateTitle's style handling.
        return mThemeApplied ? mTheme : null;
    }

    public void sendEvent(String event) {
        // Only events the current theme accepts reach its handle method.
        if (mTheme != null && mTheme.accept(event)) {
            mTheme.handle(this, event);
        }
    }

    /**
     * Resets the title to visible, sets its text unless the widget is a clock, then applies the
     * applied theme's style: 1 makes it invisible and 2 makes it gone.
     */
    private void updateTitle(MaMlWidgetInfo widgetInfo) {
        String title = getTitleByAppPackage(widgetInfo);
        mHostView.setContentDescription(title);
        getTitleView().setVisibility(View.VISIBLE);
        if (shouldDisplayTitle(widgetInfo)) {
            getTitleView().setText(title);
        }
        Theme theme = getTheme();
        if (theme != null) {
            int titleStyle = theme.getTitleStyle();
            switch (titleStyle) {
                case 1:
                    getTitleView().setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    getTitleView().setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    private String getTitleByAppPackage(MaMlWidgetInfo widgetInfo) {
        // appName is used only when both appPackage and appName are non-empty; otherwise the
        // title, or "" when that is empty.
        if (TextUtils.isEmpty(widgetInfo.appPackage) || TextUtils.isEmpty(widgetInfo.appName)) {
            return TextUtils.isEmpty(widgetInfo.getTitle()) ? "" : String.valueOf(widgetInfo.getTitle());
        } else {
            return widgetInfo.appName;
        }
    }

    private boolean shouldDisplayTitle(MaMlWidgetInfo widgetInfo) {
        return !MaMlWidgetUtilities.isClock(widgetInfo);
    }

    /**
     * Prefers a theme from ThemeFactory; with none, loads resPath only if the host view is not
     * loaded yet.
     */
    private void applyThemeIfNeed(Consumer<Void> callback) {
        MaMlWidgetInfo info = getItemInfoFromTag();
        Theme theme = getTheme(info);
        if (theme != null) {
            apply(theme, callback);
        } else if (!mHostView.isLoaded()) {
            mHostView.applyPath(info.resPath, getResizeScale(info, null), result -> {
                // Check if launcher still exists after async callback
                if (Application.getLauncher() == null) {
                    Log.w("MaMlWidgetView", "applyThemeIfNeed: launcher destroyed during async operation");
                    return;
                }
                if (callback != null) {
                    callback.accept(null);
                }
            });
        }
    }

    private Theme getTheme(MaMlWidgetInfo info) {
        return supportTheme() ? ThemeFactory.getTheme(info) : null;
    }

    /**
     * The old host view fades out while the new one fades in; both animations take 200 ms.
     */
    private void reload(Runnable callback) {
        MaMlWidgetInfo info = getItemInfoFromTag();

        // The old host view is captured before setMaMl replaces mHostView.
        MaMlHostView hostView = info.hostView.getHostView();

        // Resume state is read before the swap so the new host view can be resumed the same way
        // later.
        boolean resumed = hostView.isResumed();
        ObjectAnimator exitAnim = ObjectAnimator.ofFloat(hostView, "alpha", 0F).setDuration(200);
        exitAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                ViewGroup parent = (ViewGroup) hostView.getParent();
                if (parent != null) {
                    parent.removeView(hostView);
                }
                if (hostView != null) {
                    hostView.onDestroy();
                }
                if (callback != null) {
                    post(callback);
                }
            }
        });
        exitAnim.start();

        MaMlHostView newHostView = createMaMlHostView(getContext(), info);
        info.supportBackgroundBlur = newHostView.supportBackgroundBlur();
        newHostView.setTag(info);
        setMaMl(newHostView);
        // Runs before any theme applies, so the title starts visible, as in create.
        updateTitle(info);

        newHostView.setAlpha(0F);
        newHostView.animate().alpha(1F).setDuration(200).start();

        applyThemeIfNeed(v -> {
            this.updateEditLinkUri(info);
            this.updateTitle(info);
            this.onWallpaperColorChanged();
            // A newly created host view is not resumed, so it is resumed here if the old one was.
            if (resumed) {
                // return to previous state
                this.onResume();
            }
        });
    }

    /**
     * Adds the host view without removing the previous one; reload removes the old view when its
     * fade ends.
     */
    public void setMaMl(MaMlHostView mamlHostView) {
        Log.i("MaMlWidgetView", "setMaMl: " + mamlHostView);
        mHostView = mamlHostView;
        mWidgetContainer.addView(mHostView);
        mWidgetContainer.setIsMIUIWidget(true);
    }

    /**
     * Swaps the reference only, without adding the view to the container.
     */
    public void setHostView(MaMlHostView hostView) {
        mHostView = hostView;
    }

    @Override
    public MaMlHostView getHostView() {
        return mHostView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTitleTextView = findViewById(com.miui.home.icon.R.id.icon_title);
        // Keeps the title and its children out of the accessibility tree; create puts the title in
        // this view's content description.
        mTitleTextView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        if (!mHasTitle) {
            mTitleTextView.setVisibility(View.GONE);
        }
    }

    public void setWidgetId(int widgetId) {
        if (mHostView != null) {
            mHostView.setWidgetId(widgetId);
        }
    }

    @Override
    public int getWidgetId() {
        // -1 means no host view is set yet.
        return mHostView != null ? mHostView.getWidgetId() : -1;
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        if (mHostView != null) {
            mHostView.setTag(tag);
        }
        if (tag instanceof MaMlWidgetInfo) {
            MaMlWidgetInfo widgetInfo = (MaMlWidgetInfo) tag;
            widgetInfo.setUpgradeListener(this);
        }
    }

    /**
     * onResume and onVisible both resume the host view; onPause and onInvisible both pause it.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumeWidget();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseWidget();
    }


    @Override
    public void onVisible() {
        super.onVisible();
        resumeWidget();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        pauseWidget();
    }

    @Override
    public void onWallpaperColorChanged() {
        super.onWallpaperColorChanged();
        notifyColorChanged();
    }

    public void notifyColorChanged() {
        if (mHostView != null) {
            mHostView.notifyColorChanged();
        }
    }

    @Override
    public void updateColor(int color) {
        if (mHostView != null) {
            mHostView.updateColor(color);
        }
    }

    /**
     * An immediate update resumes the host view briefly; after 200 ms it pauses again if this view
     * is hidden or the launcher is paused. Otherwise only doRender is called.
     */
    public void requestUpdate(boolean immediately) {
        if (mHostView != null) {
            if (immediately) {
                // resume briefly, then pause again if hidden or the launcher is paused
                mHostView.onResume();
                postDelayed(() -> {
                    BaseLauncher launcher = Application.getLauncher();
                    if (!mVisible || (launcher != null && launcher.isPause())) {
                        mHostView.onPause();
                    }
                }, 200);
            } else {
                mHostView.doRender();
            }
        }
    }

    private void resumeWidget() {
        mHostView.onResume();
    }

    private void pauseWidget() {
        mHostView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHostView != null) {
            mHostView.onDestroy();
        }
    }

    @Override
    public boolean isAutoLayoutAnimating() {
        return mIsAutoLayoutAnimating;
    }

    @Override
    public void setIsAutoLayoutAnimating(boolean isAnimating) {
        mIsAutoLayoutAnimating = isAnimating;
    }

    @Override
    public void setEnableAutoLayoutAnimation(boolean isEnable) {
        mIsEnableAutoLayoutAnimation = isEnable;
    }

    @Override
    public void setSkipNextAutoLayoutAnimation(boolean skipNext) {
        mSkipNextAutoLayoutAnimation = skipNext;
    }

    @Override
    public boolean getSkipNextAutoLayoutAnimation() {
        return mSkipNextAutoLayoutAnimation;
    }

    @Override
    public boolean superSetFrame(int left, int top, int right, int bottom) {
        // Lets AutoLayoutAnimation reach View.setFrame without going back through the override
        // below.
        return super.setFrame(left, top, right, bottom);
    }

    @Override
    public boolean isEnableAutoLayoutAnimation() {
        return mIsEnableAutoLayoutAnimation;
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Every frame change goes through AutoLayoutAnimation, which can animate it using the
        // flags above.
        return AutoLayoutAnimation.setFrame(this, left, top, right, bottom);
    }

    @Override
    public void getVisionOffset(int[] offset) {
        // Reports the host view's position inside this view, not this view's own origin.
        ViewUtils.getLocationInParent(getHostView(), this, offset, true);
    }

    @Override
    public void getVisionCenter(int[] center) {
        ViewUtils.getLocationInParent(getHostView(), this, center, true);
        // The center is that offset plus half the host size, e.g. offset (10, 20) with a 200 x 100
        // host view gives (110, 70).
        center[0] += getHostView().getWidth() / 2;
        center[1] += getHostView().getHeight() / 2;
    }

    @Override
    public void getVisionRect(Rect rect) {
        int[] offset = new int[]{0, 0};
        ViewUtils.getLocationInParent(getHostView(), this, offset, true);
        // The rect covers the host view only, in this view's coordinates.
        rect.set(offset[0], offset[1], offset[0] + getHostView().getWidth(), offset[1] + getHostView().getHeight());
    }

    public String getEditUri() {
        // Non-editable widgets always yield an empty string.
        String editUri = "";
        MaMlWidgetInfo widgetInfo = getItemInfoFromTag();
        if (widgetInfo.isEditable) {
            editUri = widgetInfo.editUri;
        }
        return editUri;
    }

    public MaMlWidgetInfo getItemInfoFromTag() {
        Object object = getTag();
        if (object instanceof MaMlWidgetInfo) {
            return (MaMlWidgetInfo) object;
        }
        throw new IllegalArgumentException("wrong type of ItemInfo");
    }

    @Override
    public TitleTextView getTitleView() {
        return mTitleTextView;
    }

    @Override
    public View getAnimTargetContainerView() {
        return mHostView;
    }

    @Override
    public ItemInfo getItemInfo() {
        return getItemInfoFromTag();
    }

    @Override
    public void setIsDrawPagToContent(boolean isDrawPagToContent) {
        // Passes the flag on as the host view's floating-view drawing state.
        mHostView.setIsDrawingInFloatingView(isDrawPagToContent);
    }

    @Override
    public void setIsDrawingInScreenPreview(boolean isDrawingInScreenPreview) {
        mIsDrawingInScreenPreview = isDrawingInScreenPreview;
        mHostView.setIsDrawingInScreenPreview(isDrawingInScreenPreview);
        TitleTextView titleView = getTitleView();
        if (titleView != null) {
            titleView.setIsDrawingInScreenPreview(isDrawingInScreenPreview);
        }
    }

    @Override
    public void setIsDrawingInThumbnailView(boolean isDrawingInThumbnailView) {
        mIsDrawingInThumbnailView = isDrawingInThumbnailView;
        mHostView.setIsDrawingInThumbnailView(isDrawingInThumbnailView);
    }

    @Override
    public Bundle getTouchViewOptions(Rect outSourceBounds) {
        return null;
    }

    @Override
    public float getIconRadius() {
        return getCornerRadius();
    }

    @Override
    public View getTargetRootView() {
        return getRootView();
    }

    @Override
    public boolean isUseTransitionAnimation() {
        // Transition animation is used only when the host view keeps its rounded-corner cut.
        return mHostView != null && !mHostView.disableCutRoundCorner();
    }

    @Override
    public boolean touchIn(Rect cropBounds) {
        return false;
    }

    @Override
    public Rect getBoundsOnScreen() {
        final Rect bounds = new Rect();
        getBoundsOnScreenInternal(this, bounds);
        return bounds;
    }

    @Override
    public GhostView getGhostView() {
        return null;
    }

    @Override
    public void setGhostView(GhostView ghostView) {

    }

    @Override
    public void clear() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While split launch is forbidden, every touch is consumed here and never reaches the host
        // view.
        boolean forbidLaunchSplit = GestureSoscController.getInstance().isForbidLaunchSplit();
        if (forbidLaunchSplit) {
            Log.d("MaMlWidgetView", "dispatchTouchEvent: isForbidLaunchSplit = " + forbidLaunchSplit);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public float getCornerRadius() {
        return mHostView.getCornerRadius();
    }

    @Override
    public void updateWidgetSize() {
        // A size change is handled as an immediate update: a brief resume, then a pause if hidden.
        requestUpdate(true);
    }

    @Override
    public View getWidgetContainer() {
        return mWidgetContainer;
    }

    @Override
    public void updateSizeOnIconSizeChanged() {
        // The container and the optional title both adapt to the new icon size.
        mWidgetContainer.updateSizeOnIconSizeChanged();
        if (mTitleTextView != null) {
            mTitleTextView.updateSizeOnIconSizeChanged();
        }
    }
}
