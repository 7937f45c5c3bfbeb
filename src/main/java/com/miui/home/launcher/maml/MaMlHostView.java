/*
 * Hosts one MaML widget in the launcher. It shows a placeholder icon until applyPath loads a
 * ScreenElementRoot through the parallel executor, then installs that root, removes the
 * placeholder and resumes. onResume and onPause use isResumed and isLoaded so the root gets one
 * "resume" or "pause" command per change. Attach and detach register and unregister with the event
 * bus, and toggle background blur. Each layout sets a rounded-corner outline from
 * mEnforcedRectangle and mEnforcedCornerRadius. The view's tag must be a MaMlWidgetInfo, because
 * getItemInfo throws otherwise and is called from attach, layout, resume and command handling.
 */
package com.miui.home.launcher.maml;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.common.messages.WidgetBlurStateMessage;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.HyperOsVersionUtils;
import com.miui.home.common.widget.RoundedCornerEnforcement;
import com.miui.home.isolate.wallpaper.WallpaperUtil;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.LauncherWidgetContainerView;
import com.miui.home.launcher.MIUIWidgetBasicInfo;
import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.launcher.WidgetPermissionAction;
import com.miui.home.launcher.gadget.ColorUpdatable;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.IIconCache;
import com.miui.home.model.api.IModel;
import com.miui.home.model.api.ItemInfo;
import com.miui.maml.ResourceManager;
import com.miui.maml.ScreenContext;
import com.miui.maml.ScreenElementRoot;
import com.miui.maml.component.MamlView;
import com.miui.maml.util.ZipResourceLoader;
import com.miui.maml.widget.edit.WidgetEditSave;

import java.util.function.Consumer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MaMlHostView extends MamlView
        implements ColorUpdatable, MamlView.OnExternCommandListener, LauncherWidgetContainerView.OnWidgetContainerClickListener {
    /**
     * These three flags are set only through their setters. drawChild reads them to tell the MaML
     * content that it is being drawn in a preview.
     */
    private boolean mIsDrawingInFolderView;
    private boolean mIsDrawingInScreenPreview;
    private boolean mIsDrawingInThumbnailView;
    /**
     * Stops onResume and onPause from repeating. applyPath resets it after loading so that the new
     * root gets a full resume.
     */
    private boolean isResumed;
    private int mWidgetId;
    private float mEnforcedCornerRadius;
    private final Rect mEnforcedRectangle = new Rect();
    /**
     * Stays null if the icon cache is missing, and is cleared once it has been removed after a
     * successful load.
     */
    private ImageView placeholderImageView;

    public MaMlHostView(Context context) {
        this(context, null);
    }

    public MaMlHostView(Context context, String fontDir) {
        this(context, fontDir, 1);
    }

    protected MaMlHostView(Context context, String fontDir, int numCells) {
        super(context, fontDir, numCells);
        initDefaultIcon(context);
        // This is only a first value; enforceRoundedCorners recomputes it on every layout.
        this.mEnforcedCornerRadius = RoundedCornerEnforcement.computeEnforcedRadius(context);
        setOnExternCommandListener(this);
    }

    private void initDefaultIcon(Context context) {
        IIconCache iconCache = IModel.Companion.getInstance().getIconCache();
        if (iconCache == null) {
            return;
        }
        // If the drawable is null, the ImageView is kept but never added, so
        // removePlaceholderIfNeeded later finds no child to remove.
        Drawable drawable = iconCache.getDrawable(4102);
        this.placeholderImageView = new ImageView(context);
        this.placeholderImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.placeholderImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (drawable != null) {
            this.placeholderImageView.setImageDrawable(drawable);
            addView(this.placeholderImageView);
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BlurUtilities.setMaMlBlurIfSupported(this, supportBackgroundBlur());
        // This reaches getItemInfo, so the MaMlWidgetInfo tag must be set before the view is
        // attached.
        invalidateConfig();
        // The isRegistered check keeps repeated attaches from registering this view twice.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            Log.d("MaMlHostView", "onAttachedToWindow: register");
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BlurUtilities.clearMaMlBlurIfSupported(this, supportBackgroundBlur());
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            Log.d("MaMlHostView", "onDetachedFromWindow: unregister");
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
        Context context = getContext();
        // Full cleanup happens only when the host activity is finishing or destroyed. A plain
        // detach, such as a move between parents, keeps the loaded root.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                Log.d("MaMlHostView", "onDetachedFromWindow: host activity destroyed, cleanUp(true)");
                cleanUp(true);
            }
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after super.onLayout so the outline uses the new bounds.
        enforceRoundedCorners();
    }

    public void notifyColorChanged() {
        if (mRoot != null) {
            WallpaperUtils.updateLauncherComponentColorByWallpaper(this);
        }
    }

    public void updateColor(int colorMode) {
        int appliedLightWallpaper = 0;
        Log.d("MaMlHostView", "updateColor :" + colorMode);
        if (mRoot != null) {
            BlurUtilities.setMaMlBlurIfSupported(this, supportBackgroundBlur());
            // colorMode 2 sets the variable to 1 and any other mode sets it to 0. forceTick and
            // requestUpdate then make the root redraw with the new value straight away.
            if (colorMode == 2) {
                appliedLightWallpaper = 1;
            }
            putVariableNumber("applied_light_wallpaper", (double) appliedLightWallpaper);
            forceTick();
            requestUpdate();
        }
    }

    public void setWidgetId(int widgetId) {
        this.mWidgetId = widgetId;
    }

    public int getWidgetId() {
        return this.mWidgetId;
    }

    Object getMaMlRoot() {
        return this.mRoot;
    }

    boolean isResumed() {
        return this.isResumed;
    }

    public void onResume() {
        // Before loading, or when already resumed, it only requests a redraw. This makes repeated
        // calls harmless.
        if (!isLoaded() || this.isResumed) {
            requestUpdate();
            return;
        }
        super.onResume();
        // Posted so the saved edit config is restored after the current main-thread message has
        // finished.
        post(() -> invalidateConfig());
        sendCommand("resume");
        this.isResumed = true;
        MaMlWidgetUtilities.tryUpdateMaMlWidgetVisibility(getItemInfo(), WidgetPermissionAction.VISIBLE);
    }

    public void onPause() {
        if (isLoaded() && this.isResumed) {
            super.onPause();
            sendCommand("pause");
            this.isResumed = false;
        }
    }

    public void onDestroy() {
        super.onDestroy();
        cleanUp(true);
    }

    public void applyPath(String path, float resizeRatio, Consumer<Boolean> listener) {
        // The first lambda builds and loads the root off the calling thread and returns either the
        // root or null. The second lambda receives that result.
        AsyncTaskExecutorHelper.execParallel(() -> {
            // An empty path yields null, so the listener receives false and onResume still runs.
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            ZipResourceLoader resourceLoader = new ZipResourceLoader(path, null);
            ScreenElementRoot root = new ScreenElementRoot(new ScreenContext(getContext().getApplicationContext(), new ResourceManager(resourceLoader)));
            root.setResizeRadio(resizeRatio);
            MaMlWidgetInfo itemInfo = (MaMlWidgetInfo) getItemInfo();
            // Width is packed in the high 32 bits, height in the low 32 bits.
            long size = DeviceConfigs.getMiuiWidgetSizeSpec(itemInfo.spanX, itemInfo.spanY, itemInfo.isMIUIWidget);
            Config mSize = new Config();
            // Example: size = (1080L << 32) | 540 gives viewHeight 540 from the low int and
            // viewWidth 1080 from the shift.
            mSize.viewHeight = (int) (size);
            mSize.viewWidth = (int) (size >> 32);
            Log.i("MaMlHostView", "applyPath: " + mSize.viewHeight + "   " + mSize.viewWidth);
            root.setMamlViewConfig(mSize);
            if (root.load()) {
                return root;
            }
            return null;
        }, (result) -> {
            boolean loaded = false;
            if (result != null) {
                result.setKeepResource(true);
                initMamlview(getContext(), result);
                checkColorMode();
                // The placeholder swap is posted, so the widget appears only after initMamlview
                // has returned.
                post(() -> {
                    removePlaceholderIfNeeded();
                    setVisibility(View.VISIBLE);
                });
                // Without this reset, the onResume below would return early and the new root would
                // never receive "resume".
                this.isResumed = false;
            }
            if (listener != null) {
                if (result != null) {
                    loaded = true;
                }
                listener.accept(loaded);
            }
            // Runs whether loading succeeded or failed.
            onResume();
        });
    }

    protected void removePlaceholderIfNeeded() {
        if (this.placeholderImageView != null && indexOfChild(this.placeholderImageView) != -1) {
            removeView(this.placeholderImageView);
            this.placeholderImageView = null;
        }
    }

    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The variable is 1 only while this child draw runs under a preview flag, and it is reset
        // to 0 after every draw.
        if (this.mIsDrawingInThumbnailView || this.mIsDrawingInScreenPreview || this.mIsDrawingInFolderView) {
            putVariableNumber("drawPagImageView", 1.0d);
        }
        boolean result = super.drawChild(canvas, child, drawingTime);
        putVariableNumber("drawPagImageView", 0.0d);
        return result;
    }

    public void setIsDrawingInScreenPreview(boolean isDrawingInScreenPreview) {
        this.mIsDrawingInScreenPreview = isDrawingInScreenPreview;
    }

    public void setIsDrawingInThumbnailView(boolean isDrawingInThumbnailView) {
        this.mIsDrawingInThumbnailView = isDrawingInThumbnailView;
    }

    public void setIsDrawingInFloatingView(boolean isDrawingInFolderView) {
        this.mIsDrawingInFolderView = isDrawingInFolderView;
    }

    private void checkColorMode() {
        if (this.mRoot == null) {
            return;
        }
        double value = getVariableNumber("applied_light_wallpaper");
        double appliedValue = WallpaperUtil.hasAppliedLightWallpaper() ? 1.0d : 0.0d;
        // Writes the variable only when it differs from the wallpaper state, which avoids needless
        // updates.
        if (value != appliedValue) {
            Log.d("MaMlHostView", "color mode :" + appliedValue);
            putVariableNumber("applied_light_wallpaper", appliedValue);
        }
    }

    public void setTag(Object tag) {
        if (tag instanceof MaMlWidgetInfo) {
            ((MaMlWidgetInfo) tag).supportBackgroundBlur = supportBackgroundBlur();
        }
        super.setTag(tag);
    }

    public Object getTag() {
        Object tag = super.getTag();
        if (tag instanceof MaMlWidgetInfo) {
            MaMlWidgetInfo mamlInfo = (MaMlWidgetInfo) tag;
            mamlInfo.supportBackgroundBlur = supportBackgroundBlur();
            // Calling setTag again refreshes supportBackgroundBlur on every read and stores the
            // same object back.
            setTag(mamlInfo);
        }
        return tag;
    }

    private void invalidateConfig() {
        MaMlWidgetInfo mamlInfo = (MaMlWidgetInfo) getItemInfo();
        // An empty configPath leaves the current MaML state as it is.
        if (!TextUtils.isEmpty(mamlInfo.configPath)) {
            WidgetEditSave.restoreFromConfigPath(this, mamlInfo.configPath);
        }
    }

    public ItemInfo getItemInfo() {
        Object tag = getTag();
        if (tag instanceof MaMlWidgetInfo) {
            return (ItemInfo) tag;
        }
        throw new IllegalArgumentException("wrong type of ItemInfo");
    }

    private void enforceRoundedCorners() {
        // When cutting is disabled, clipping is turned off and the outline provider is left
        // unchanged.
        if (disableCutRoundCorner()) {
            setClipToOutline(false);
            return;
        }
        // The rectangle is filled before the radius is computed, because the capsule case reads
        // its size.
        RoundedCornerEnforcement.computeRoundedRectangle(this, this, this.mEnforcedRectangle);
        this.mEnforcedCornerRadius = computeRoundedCornerRadius(getItemInfo());
        setOutlineProvider(this.mCornerRadiusEnforcementOutline);
        invalidateOutline();
        setClipToOutline(true);
    }

    private float computeRoundedCornerRadius(ItemInfo itemInfo) {
        float cornerRadius = RoundedCornerEnforcement.computeEnforcedRadius(getContext());
        // On HyperOS 2 or later, the enforced radius is used whatever the corner type is.
        if (HyperOsVersionUtils.atLeastHyperOs2()) {
            return cornerRadius;
        }
        switch (getCornerType()) {
            case "rounded_rect" :
                break;

            case "capsule_rect" :
                // Only a 2x1 widget becomes a capsule. Because spanX > spanY, the radius is half
                // the rectangle's height; integer division turns a height of 181 into 90.
                if (itemInfo.spanX == 2 && itemInfo.spanY == 1) {
                    cornerRadius = ((itemInfo.spanX > itemInfo.spanY ? this.mEnforcedRectangle.height() : this.mEnforcedRectangle.width()) / 2);
                }
                break;
        }
        return cornerRadius;
    }

    private String getCornerType() {
        String cornerType = getCornerCutType();
        // A null or empty cut type falls back to "rounded_rect". This keeps the enforced radius
        // and keeps null out of the string switch.
        return TextUtils.isEmpty(cornerType) ? "rounded_rect" : cornerType;
    }

    public float getCornerRadius() {
        // Returns 0 when cutting is disabled, matching the unclipped outline.
        return disableCutRoundCorner() ? 0 : this.mEnforcedCornerRadius;
    }

    public void onCommand(String tag, Double double1, String text) {
        // Each tracking tag is forwarded with the command text, and unknown tags are ignored. The
        // casts require the item info to be a MIUIWidgetBasicInfo.
        if (TextUtils.equals(tag, "clickMaMlTrack")) {
            AnalyticalDataCollector.trackClickMaMl(getContext(), (MIUIWidgetBasicInfo) getItemInfo(), text);
        } else if (TextUtils.equals(tag, "exposeMaMlTrack")) {
            AnalyticalDataCollector.trackExposeMaMl(getContext(), (MIUIWidgetBasicInfo) getItemInfo(), text);
        } else if (TextUtils.equals(tag, "clickMaMlAdTrack")) {
            AnalyticalDataCollector.trackClickAdvertMaMl(getContext(), (MIUIWidgetBasicInfo) getItemInfo(), text);
        } else if (TextUtils.equals(tag, "exposeMaMlAdTrack")) {
            AnalyticalDataCollector.trackExposeAdvertMaMl(getContext(), (MIUIWidgetBasicInfo) getItemInfo(), text);
        }
    }

    public void onWidgetContainerClick() {
        MaMlWidgetUtilities.tryUpdateMaMlWidgetVisibility(getItemInfo(), WidgetPermissionAction.CLICK);
    }

    private final ViewOutlineProvider mCornerRadiusEnforcementOutline = new ViewOutlineProvider() {
        public void getOutline(View view, Outline outline) {
            // An empty rectangle, for example before the first layout, or a radius of 0 or less
            // gives an empty outline instead of a zero-radius rectangle.
            if (MaMlHostView.this.mEnforcedRectangle.isEmpty() || MaMlHostView.this.mEnforcedCornerRadius <= 0) {
                outline.setEmpty();
            } else {
                outline.setRoundRect(MaMlHostView.this.mEnforcedRectangle, MaMlHostView.this.mEnforcedCornerRadius);
            }
        }
    };

    /**
     * EventBus delivers this on the main thread. Blur is reapplied only when the message's package
     * name matches this widget's appPackage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WidgetBlurStateMessage event) {
        Log.d("MaMlHostView", "onMessageEvent: message = " + (event != null ? event : "is null"));
        ItemInfo itemInfo = getItemInfo();
        if (event != null && (itemInfo instanceof MaMlWidgetInfo)) {
            String packageName = event.packageName;
            MaMlWidgetInfo mamlWidgetInfo = (MaMlWidgetInfo) itemInfo;
            Log.d("MaMlHostView", "onMessageEvent: mamlWidgetInfo.appPackage = " + mamlWidgetInfo.appPackage);
            if (!TextUtils.isEmpty(packageName) && packageName.equals(mamlWidgetInfo.appPackage)) {
                Log.d("MaMlHostView", "onMessageEvent: mamlWidgetInfo.supportBackgroundBlur " + mamlWidgetInfo.supportBackgroundBlur);
                BlurUtilities.setWidgetBlurIfSupported(this);
            }
        }
    }
}
