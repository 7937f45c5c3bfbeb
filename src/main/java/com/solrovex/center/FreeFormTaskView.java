/*
 * Provides a frame layout for a recents task card that, in stacked mode, rotates, scales and casts
 * a drawn shadow. It also supplies a set of static wrappers that the instance methods route nearly
 * every platform and helper call through. Each wrapper gates on a helper state value and returns
 * null, zero or false when the gate fails. updateFreeFormTaskViewProperties_New copies values from
 * a TaskViewTransform into the public *_New fields and the header, then sets pivots before the
 * transform is refreshed. The scale overrides keep the raw requested scale in fields and apply a
 * blended scale derived from the helper's free-form scale.
 */
package com.solrovex.center;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherViewHelper;
import com.miui.home.launcher.common.HapticFeedbackCompat;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.hotseats.HotseatChecker;
import com.miui.home.launcher.transitioneffects.TransitionEffectSwitcher;
import com.miui.home.recents.BaseRecentsImpl;
import com.miui.home.recents.NavStubView;
import com.miui.home.recents.settings.RecentsSettingsHelper;
import com.miui.home.recents.settings.RecentsViewHelper;
import com.miui.home.recents.views.FixedSizeFrameLayout;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskView;
import com.miui.home.recents.views.TaskViewHeader;
import com.miui.home.recents.views.TaskViewThumbnail;
import com.miui.home.recents.views.TaskViewTransform;

/**
 * Represents free form Task View.
 */
public class FreeFormTaskView extends FixedSizeFrameLayout {
    // Encoded string table, decoded by the helper classes.
    private static final short[] ENCODED_STRINGS = {2465, 2438, 2446, 2439, 2504, 2501, 2504, 2468, 2441, 2449, 2445, 2458, 2504,
            2441, 2438, 2433, 2437, 2504, 2501, 2504, 2444, 2439, 2438, 2460, 2504, 2432, 2433, 2444, 2445, 2504, 2446,
            2433, 2458, 2459, 2460, 2504, 2460, 2441, 2459, 2435, 2462, 2433, 2445, 2463, 2504, 2501, 2504, 2444, 2445,
            2436, 2441, 2449, 2504, 2460, 2439, 2504, 2456, 2458, 2445, 2462, 2445, 2438, 2460, 2504, 2442, 2436, 2433,
            2438, 2435, 2433, 2438, 2447, 1701, 1666, 1674, 1667, 1740, 1729, 1740, 1704, 1694, 1677, 1691, 1740, 1695,
            1668, 1677, 1672, 1667, 1691, 3273, 3310, 3302, 3311, 3232, 3245, 3232, 3285, 3312, 3300, 3297, 3316, 3301,
            3232, 3304, 3301, 3297, 3300, 3301, 3314, 3232, 3297, 3308, 3312, 3304, 3297, 1155, 1188, 1196, 1189, 1258,
            1255, 1258, 1208, 1189, 1214, 1195, 1214, 1187, 1189, 1188, 1209, 1557, 1588, 1587, 1577, 1661, 1648, 1661,
            1550, 1598, 1596, 1585, 1592, 1661, 1595, 1588, 1573, 1661, 1648, 1661, 1556, 1595, 1661, 1587, 1586, 1577,
            1649, 1661, 1582, 1598, 1596, 1585, 1592, 1661, 1584, 1596, 1572, 1661, 1587, 1586, 1577, 1661, 1599, 1592,
            1661, 1596, 1581, 1581, 1585, 1588, 1592, 1593, 1661, 1588, 1587, 1661, 1577, 1588, 1584, 1592, 1661, 1648,
            1661, 24799, 25515, 29557, 18512, 18519};
    /**
     * Header and text values cached from the last transform applied in the non-gesture branch of
     * updateFreeFormTaskViewProperties_New; they stay at their previous values while an in-app
     * gesture is active.
     */
    public float headerScale_New;
    public float headerXOffset_New;
    public float headerYOffset_New;
    public float iconAlpha_New;
    public AlphaBlendMaskView mAlphaBlendMaskView;
    public float mAlphaBlendMaskViewCornerRadius;
    public float mAlphaFactor;
    public float mAlphaWithoutFactor;
    /**
     * Written from the transform in updateFreeFormTaskViewProperties_New just before the pivot is
     * set and the transform is refreshed.
     */
    public float mScaleFactor;
    /**
     * Raw scale passed to setScaleX in stacked mode, stored before any blending, so it differs
     * from the value actually handed to the superclass.
     */
    public float mScaleXWithoutFactor;
    /**
     * Raw scale passed to setScaleY in stacked mode; it is stored even when the free-form scale
     * equals it and no superclass call is made.
     */
    public float mScaleYWithoutFactor;
    /**
     * Set only by addShadowlayer in stacked mode, so it stays null when the view was built outside
     * that mode.
     */
    public ImageView mShadowLayer_New;
    /**
     * Target camera distance and rotations read from the transform; they are stored here but not
     * applied within this method.
     */
    public float mTargetCameraDistance_New;
    public float mTargetRotationX_New;
    public float mTargetRotationY_New;
    public float mTargetRotationZ_New;
    public int misShadowVisible_New;
    public float textAlpha_New;
    public float textScale_New;
    public float textXOffset_New;
    public float textYOffset_New;

    // Static wrappers; each only acts when its helper's state check passes.

    public static BaseRecentsImpl getRecentsImpl(Object application) {
        // Returns null when the gate fails, so callers such as
        // updateFreeFormTaskViewProperties_New must null-check before chaining.
        return LauncherViewHelper.launcherState() > 0 ? ((Application) application).getRecentsImpl() : null;
    }

    public static short[] getEncodedStrings() {
        // Hands out the shared static array itself rather than a copy, or null when the gate
        // fails; the decode wrappers then receive that null.
        return RecentsViewHelper.recentsState() > 0 ? ENCODED_STRINGS : null;
    }

    public static void performGestureReadyBack(Object hapticFeedback) {
        if (LauncherViewHelper.launcherState() >= 0) {
            ((HapticFeedbackCompat) hapticFeedback).performGestureReadyBack();
        }
    }

    /**
     * Passes the width and height straight to addView, so -1 in either argument is the platform's
     * match-parent size.
     */
    public static void addViewAt(Object parent, Object child, int width, int height) {
        if (LauncherViewHelper.launcherState() > 0) {
            ((FreeFormTaskView) parent).addView((View) child, width, height);
        }
    }

    public static void updateIconAndTitleProperties(Object header, float iconAlpha, float textAlpha, float headerScale,
            float textScale, float headerXOffset, float textXOffset, float headerYOffset, float textYOffset) {
        if (RecentsViewHelper.recentsState() >= 0) {
            ((TaskViewHeader) header).updateIconAndTitleProperties_New(iconAlpha, textAlpha, headerScale, textScale,
                    headerXOffset, textXOffset, headerYOffset, textYOffset);
        }
    }

    /**
     * Returns null without decoding when the gate fails; otherwise it forwards the table, start,
     * end and key unchanged.
     */
    public static String decodeSettingsString(Object data, int start, int end, int key) {
        return RecentsViewHelper.recentsState() >= 0
                ? RecentsSettingsHelper.decodeChars((short[]) data, start, end, key) : null;
    }

    public static int getViewLeft(Object view) {
        // Unlike most wrappers, this gate requires a strictly negative hotseat state, so a zero
        // state yields 0 instead of the real left edge.
        return HotseatChecker.hotseatState() < 0 ? ((FreeFormTaskView) view).getLeft() : 0;
    }

    public static void resetViewPivot(Object view) {
        if (RecentsViewHelper.recentsState() >= 0) {
            ((FreeFormTaskView) view).resetPivot();
        }
    }

    public static int getViewTop(Object view) {
        return LauncherViewHelper.launcherState() >= 0 ? ((FreeFormTaskView) view).getTop() : 0;
    }

    public static HapticFeedbackCompat getHapticFeedback() {
        return HotseatChecker.hotseatState() <= 0 ? HapticFeedbackCompat.getInstance() : null;
    }

    public static int getScreenWidth() {
        return HotseatChecker.hotseatState() < 0 ? DeviceConfigs.getScreenWidth() : 0;
    }

    public static void setCameraDistanceIfEnabled(Object view, float distance) {
        if (RecentsViewHelper.recentsState() > 0) {
            ((FreeFormTaskView) view).setCameraDistance(distance);
        }
    }

    public static String decodeCommonString(Object data, int start, int end, int key) {
        return HotseatChecker.hotseatState() <= 0
                ? LauncherCommonUtils.decodeShorts((short[]) data, start, end, key) : null;
    }

    public static int getHeaderHeight(Object header) {
        return HotseatChecker.hotseatState() <= 0 ? ((TaskViewHeader) header).getHeight() : 0;
    }

    /**
     * Chains the two haptic wrappers. When the hotseat gate yields a null feedback object and the
     * launcher gate passes, performGestureReadyBack dereferences that null.
     */
    public static void hatpicTestForDebug() {
        performGestureReadyBack(getHapticFeedback());
    }

    public static void prepareStubViewIfEnabled(Object view) {
        if (RecentsViewHelper.recentsState() >= 0) {
            ((FreeFormTaskView) view).prepareStubView();
        }
    }

    public static int getViewBottom(Object view) {
        return LauncherViewHelper.launcherState() >= 0 ? ((FreeFormTaskView) view).getBottom() : 0;
    }

    public static RecentsView getRecentsView(Object launcher) {
        return HotseatChecker.hotseatState() <= 0 ? ((BaseLauncher) launcher).getRecentsView() : null;
    }

    public static Context getContextForView(Object view) {
        return LauncherViewHelper.launcherState() >= 0 ? ((FreeFormTaskView) view).getContext() : null;
    }

    public static boolean isInAppModeGesture(Object navStubView) {
        return LauncherViewHelper.launcherState() > 0 ? ((NavStubView) navStubView).isInAppModeGesture() : false;
    }

    public static float getThumbnailAlpha(Object thumbnail) {
        // Returns 0.0 when the gate fails. showFirstTaskViewForLayerAnim treats that the same as a
        // fully transparent thumbnail.
        return LauncherCommonUtils.commonState() >= 0 ? ((TaskViewThumbnail) thumbnail).getAlpha() : 0.0F;
    }

    public static TaskViewHeader getTaskHeader(Object taskView) {
        return LauncherViewHelper.launcherState() >= 0 ? ((TaskView) taskView).getHeaderView() : null;
    }

    public static TaskViewThumbnail getTaskThumbnail(Object taskView) {
        return RecentsViewHelper.recentsState() > 0 ? ((TaskView) taskView).getThumbnailView() : null;
    }

    public static BaseLauncher getLauncherInstance() {
        return HotseatChecker.hotseatState() <= 0 ? Application.getLauncher() : null;
    }

    public static int getViewHeight(Object view) {
        return LauncherCommonUtils.commonState() >= 0 ? ((FreeFormTaskView) view).getHeight() : 0;
    }

    public static Application getLauncherApplication() {
        return HotseatChecker.hotseatState() < 0 ? Application.getLauncherApplication() : null;
    }

    public static void setRotationXIfEnabled(Object view, float rotation) {
        if (HotseatChecker.hotseatState() <= 0) {
            ((FreeFormTaskView) view).setRotationX(rotation);
        }
    }

    public static void onDrawDetectForDebug(View view) {
        // Advances the debug draw state by 17 modulo 512. For example, a state of 500 becomes 517
        // % 512 = 5, so non-negative states cycle within 0 to 511.
        LauncherCommonUtils.setDebugDrawState(view,
                ((int) RecentsSettingsHelper.getDebugDrawState(view) + 17) % 512);
    }

    public static void setRotationYIfEnabled(Object view, float rotation) {
        if (HotseatChecker.hotseatState() < 0) {
            ((FreeFormTaskView) view).setRotationY(rotation);
        }
    }

    public static TaskViewThumbnail getSecondThumbnail(Object taskView) {
        return HotseatChecker.hotseatState() <= 0 ? ((TaskView) taskView).getSecondThumbnailView() : null;
    }

    public static void setRotationZIfEnabled(Object view, float rotation) {
        if (RecentsViewHelper.recentsState() > 0) {
            ((FreeFormTaskView) view).setRotation(rotation);
        }
    }

    public static int getScreenHeight() {
        return LauncherViewHelper.launcherState() > 0 ? DeviceConfigs.getScreenHeight() : 0;
    }

    public static int getViewWidth(Object view) {
        return LauncherViewHelper.launcherState() > 0 ? ((FreeFormTaskView) view).getWidth() : 0;
    }

    public static void showFirstTaskViewForLayerAnim(TaskView view) {
        // Decodes a string table entry; the result is not used.
        short[] data = getEncodedStrings();
        // The key and both bounds come from fixed constants XORed with seedOf values; when
        // seedOf's gate fails it returns 0 and the constant is used unchanged.
        int key = 0x1aa232 ^ seedOf(RecentsViewHelper.layerAnimKeySeed());
        decodeSettingsString(data,
                0x1ab9c6 ^ seedOf(RecentsSettingsHelper.layerAnimStartSeed()),
                0x1ac887 ^ seedOf(RecentsSettingsHelper.layerAnimEndSeed()), key);
        // Only stacked recents needs this, because only that mode hides the first card while its
        // layer animation runs.
        if (RecentsSettingsHelper.isStackedRecent()) {
            TaskView firstTaskView = RecentsSettingsHelper.getFirstTaskView(getRecentsView(getLauncherInstance()));
            // The (int) cast truncates, so any thumbnail alpha below 1.0 counts as hidden. For
            // example, 0.99 becomes 0 and passes, while 1.0 becomes 1 and skips.
            if (firstTaskView != null && view == firstTaskView
                    && (int) getThumbnailAlpha(getTaskThumbnail(firstTaskView)) == 0) {
                // Sets the shared countdown on RecentsView to 5 before making the card opaque;
                // RecentsView reads this static field, not this instance.
                RecentsView.sActiveTaskViewChangeCD = 5;
                RecentsSettingsHelper.setTaskViewAlpha(view, 1.0F);
            }
        }
    }

    public static void startShowFirstTaskViewShadowAnim() {
        // Does nothing when there is no first task view or it has no shadow layer. Both checks are
        // needed because the helpers can return null.
        TaskView taskView = RecentsSettingsHelper.getFirstTaskView(getRecentsView(getLauncherInstance()));
        if (taskView != null) {
            ImageView shadowLayer = RecentsViewHelper.getShadowLayer(taskView);
            if (shadowLayer != null) {
                ViewPropertyAnimator animator = LauncherCommonUtils.animate(shadowLayer);
                // Cancels any running animation on the shadow first, so a second call restarts the
                // fade instead of competing with the first one.
                LauncherViewHelper.cancelAnimator(animator);
                // Fades the shadow layer to full alpha over 256 ms, starting from whatever alpha
                // it currently has.
                RecentsViewHelper.startAnimator(LauncherCommonUtils.setAnimatorAlpha(
                        LauncherCommonUtils.setAnimatorDuration(animator, 256L), 1.0F));
            }
        }
    }

    public static NavStubView getNavStubView(Object recentsImpl) {
        return RecentsViewHelper.recentsState() > 0 ? ((BaseRecentsImpl) recentsImpl).getNavStubView() : null;
    }

    public static void setThumbnailTransitionAlpha(Object thumbnail, float alpha) {
        if (LauncherViewHelper.launcherState() >= 0) {
            ((TaskViewThumbnail) thumbnail).setTransitionAlpha(alpha);
        }
    }

    public static float getRotateCameraDistance() {
        return LauncherCommonUtils.commonState() > 0
                ? TransitionEffectSwitcher.DEFAULT_ROTATE_CAMERA_DISTANCE : 0.0F;
    }

    public static int seedOf(Object source) {
        // Returning 0 on a failed gate makes XOR with 0 leave each caller's constant as is.
        return HotseatChecker.hotseatState() <= 0 ? RecentsViewHelper.computeSeed(source) : 0;
    }

    public static int getViewRight(Object view) {
        return RecentsViewHelper.recentsState() >= 0 ? ((FreeFormTaskView) view).getRight() : 0;
    }

    public void updateRotationTransformsByFullScreenProgress() {
        // Decodes a string table entry; the result is not used.
        short[] data = getEncodedStrings();
        int key = 0x1aaf49 ^ seedOf(RecentsSettingsHelper.rotationKeySeed());
        decodeSettingsString(data, 0x1ab768 ^ seedOf(RecentsSettingsHelper.rotationStartSeed()),
                0x1aaed7 ^ seedOf(RecentsViewHelper.rotationEndSeed()), key);
        // The factor falls as the task moves to full screen. A progress of 0.25 gives 0.75, so
        // rotations are 75 times their factors. The progress is not clamped here, unlike
        // setRotationsByF.
        float factor = 1.0f - RecentsViewHelper.getFullScreenProgress((TaskView) this);
        setRotationXIfEnabled(this, RecentsSettingsHelper.getRotationXFactor(this) * factor * 100.0f);
        setRotationYIfEnabled(this, RecentsViewHelper.getRotationYFactor(this) * factor * 100.0f);
        setRotationZIfEnabled(this, LauncherCommonUtils.getRotationZFactor(this) * factor * 100.0f);
        // Blends the camera distance multiplier from 1 at full screen toward the free-form
        // multiplier, then scales it by the default rotate distance. With a multiplier of 3 and a
        // factor of 0.5 the result is (2 × 0.5 + 1) = 2 times that distance.
        setCameraDistanceIfEnabled(this,
                ((RecentsSettingsHelper.getFreeFormCameraDistance(this) - 1.0f) * factor + 1.0f)
                * getRotateCameraDistance());
    }

    public void updateScale() {
        // Decodes a string table entry; the result is not used.
        short[] data = getEncodedStrings();
        int key = 0x1ac331 ^ seedOf(RecentsViewHelper.scaleKeySeed());
        decodeCommonString(data,
                0x1ab265 ^ seedOf(RecentsSettingsHelper.scaleStartSeed()),
                0x1ab208 ^ seedOf(LauncherCommonUtils.scaleEndSeed()), key);
        // The pivot is reset before the new X and Y are set, so the refreshed scale is applied
        // about the free-form pivot rather than a stale one.
        resetViewPivot(this);
        LauncherViewHelper.setViewPivotX(this, LauncherCommonUtils.getFreeFormPivotX(this));
        RecentsSettingsHelper.setViewPivotY(this, RecentsSettingsHelper.getFreeFormPivotY(this));
        LauncherCommonUtils.refreshScale(this);
    }

    public void setRotationsByF(float rotationProgressF) {
        // Clamps the progress to the range 0 to 1. The negated >= test also maps NaN to 0, because
        // a plain < 0 check would let NaN through.
        if (rotationProgressF > 1.0f) {
            rotationProgressF = 1.0f;
        }
        if (!(rotationProgressF >= 0.0f)) {
            rotationProgressF = 0.0f;
        }
        // Each axis angle is its factor times progress × 100. For example, progress 0.4 with an X
        // factor of 0.5 gives 20 degrees, and the Y and Z setters each pass through their own
        // gate.
        float angle = rotationProgressF * 100.0f;
        setRotationXIfEnabled(this, RecentsSettingsHelper.getRotationXFactor(this) * angle);
        setRotationYIfEnabled(this, RecentsViewHelper.getRotationYFactor(this) * angle);
        setRotationZIfEnabled(this, LauncherCommonUtils.getRotationZFactor(this) * angle);
        // Interpolates the camera distance multiplier from 1 at progress 0 to the free-form
        // multiplier at progress 1, then multiplies by the default rotate camera distance.
        setCameraDistanceIfEnabled(this,
                ((RecentsSettingsHelper.getFreeFormCameraDistance(this) - 1.0f) * rotationProgressF + 1.0f)
                * getRotateCameraDistance());
    }

    public FreeFormTaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyle) {
        super(context, attrs, defStyleAttr, defStyle);
    }

    /**
     * In stacked mode, creates an ImageView one third of the screen wide and match-parent tall. It
     * is placed at translation Z -32 so it draws below the card, then styled and stored in
     * mShadowLayer_New. prepareStubViewIfEnabled runs in every mode.
     */
    protected void addShadowlayer() {
        if (RecentsSettingsHelper.isStackedRecent()) {
            Context mContext = getContextForView(this);
            ImageView shadowLayer = new ImageView(mContext);
            // Integer division, so a screen 1080 wide gives a 360-pixel shadow and any remainder
            // is dropped; drawShadow uses the same width for its bitmap.
            int shadowLayerWidth = getScreenWidth() / 3;
            getHeaderHeight(getTaskHeader((TaskView) this));
            addViewAt(this, shadowLayer, shadowLayerWidth, -1);
            LauncherCommonUtils.setViewTranslationZ(shadowLayer, -32.0f);
            LauncherViewHelper.applyShadow(this, shadowLayer);
            this.mShadowLayer_New = shadowLayer;
        }
        prepareStubViewIfEnabled(this);
    }

    protected void prepareStubView() {
    }

    @Override // android.view.View
    public void setTranslationZ(float translationZ) {
        // Outside stacked mode, or for values of 10 or less, the call is ignored and the previous
        // Z is kept. For example, 8 leaves the elevation unchanged.
        if (RecentsSettingsHelper.isStackedRecent() && translationZ > 10.0f) {
            super.setTranslationZ(translationZ);
        }
    }

    @Override // android.view.View
    public float getScaleX() {
        if (!RecentsSettingsHelper.isStackedRecent()) {
            return super.getScaleX();
        }
        // In stacked mode the reported scale comes from the helper, not from the superclass value
        // that setScaleX actually applied.
        return LauncherCommonUtils.getFreeFormScaleX(this);
    }

    @Override // android.view.View
    public void setScaleX(float scaleX) {
        if (!RecentsSettingsHelper.isStackedRecent()) {
            super.setScaleX(scaleX);
            return;
        }
        this.mScaleXWithoutFactor = scaleX;
        float freeFormScale = RecentsSettingsHelper.getFreeFormScale(this);
        // The blend weight is 1 when scaleX is 1.0004883 and 0 when it is 1.8359375, clamped just
        // outside that range. With a free-form scale of 0.9 and scaleX 1.0004883, the applied
        // scale is 1.0004883 × (1 − 0.1004883) ≈ 0.9, which is the free-form scale.
        float scaleFactor = freeFormScale - 1.0004883f;
        float scaleFactor2 = (1.8359375f - scaleX) / (1.8359375f - 1.0004883f);
        if (scaleFactor2 > 1.0004883f) {
            scaleFactor2 = 1.0004883f;
        }
        if (!(scaleFactor2 >= -0.00048828125f)) {
            scaleFactor2 = -0.00048828125f;
        }
        // The weight goes to the helpers even when the scales match and the superclass call is
        // skipped, so the scale factor and shadow scale stay current.
        LauncherCommonUtils.setScaleFactorX(this, scaleFactor2);
        RecentsViewHelper.setFreeFormShadowScale(this, scaleFactor2);
        // When the requested scale already equals the free-form scale, the superclass scale is
        // left as it was rather than set to scaleX. A midpoint scaleX of about 1.418 with a
        // free-form scale of 0.9 gets weight 0.5 and is applied as about 1.347.
        if (freeFormScale != scaleX) {
            super.setScaleX(scaleX * ((scaleFactor2 * scaleFactor) + 1.0f));
        }
    }

    @Override // android.view.View
    public float getScaleY() {
        if (!RecentsSettingsHelper.isStackedRecent()) {
            return super.getScaleY();
        }
        // As with getScaleX, stacked mode returns a helper value rather than the superclass scale
        // set in setScaleY.
        return LauncherViewHelper.getScaledHeight(this);
    }

    @Override // android.view.View
    public void setScaleY(float scaleY) {
        if (!RecentsSettingsHelper.isStackedRecent()) {
            super.setScaleY(scaleY);
            return;
        }
        this.mScaleYWithoutFactor = scaleY;
        float freeFormScale = RecentsSettingsHelper.getFreeFormScale(this);
        // Uses the same weight and clamp as setScaleX but does not notify the helpers. It also
        // skips the superclass call when the requested scale equals the free-form scale.
        if (freeFormScale != scaleY) {
            float scaleYSubtractX = freeFormScale - 1.0004883f;
            float scaleFactor = (1.8359375f - scaleY) / (1.8359375f - 1.0004883f);
            if (scaleFactor > 1.0004883f) {
                scaleFactor = 1.0004883f;
            }
            if (!(scaleFactor >= -0.00048828125f)) {
                scaleFactor = -0.00048828125f;
            }
            super.setScaleY(((scaleFactor * scaleYSubtractX) + 1.0f) * scaleY);
        }
    }

    public void drawAlphaMaskView(Canvas canvas) {
        Paint paint = new Paint();
        // The paint is fully transparent and carries the helper's Porter-Duff mode, so drawing
        // with it composites through that mode instead of painting a color.
        LauncherViewHelper.setPaintAlpha(paint, 0);
        LauncherCommonUtils.setPaintXfermode(paint, new PorterDuffXfermode(RecentsViewHelper.getPorterDuffMode()));
        getHeaderHeight(getTaskHeader((TaskView) this));
        RectF rect = new RectF(0.0f, 0.0f, (float) getViewWidth(this), (float) getViewHeight(this));
        // Layer type 2 is the platform's hardware layer type, and the mask paint is attached to
        // that layer.
        LauncherCommonUtils.setViewLayerType(this, 2, paint);
        // Draws a circle of radius 64 centred at (64, 64), which fills a 128-pixel square at the
        // canvas origin.
        RecentsSettingsHelper.drawCircle(canvas, 64.0f, 64.0f, 64.0f, paint);
    }

    public void drawShadow(ImageView view) {
        Paint paint = new Paint();
        LauncherCommonUtils.setPaintColor(paint, RecentsViewHelper.getShadowKey());
        LauncherViewHelper.setPaintAlpha(paint, 0);
        // Decodes a string table entry; the result is not used.
        short[] data = getEncodedStrings();
        int key = 0x1ab88a ^ seedOf(RecentsSettingsHelper.shadowKeySeed());
        decodeCommonString(data, 0x1ac257 ^ seedOf(RecentsViewHelper.shadowStartSeed()),
                0x1ab6f6 ^ seedOf(RecentsViewHelper.shadowEndSeed()), key);
        // The shadow radius is 64, with no offset. The color packs to alpha 80 and zero RGB, a
        // translucent black.
        RecentsViewHelper.setShadowLayer(paint, 128 / 2, 0.0f, 0.0f, 0 | 0 << 8 | 0 << 16 | 80 << 24);
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();
        // The geometry below uses integer divisions. For a 1080×2400 screen: width 360, offsetX
        // 45, offsetY 160, and a rect from 135 to 225 across and 160 to 2240 down, a narrow bar
        // centred in the bitmap.
        int shadowLayerWidth = screenWidth / 3;
        Bitmap bitmap = RecentsViewHelper.createBitmap(shadowLayerWidth, screenHeight,
                RecentsViewHelper.getBitmapConfig());
        int offsetX = shadowLayerWidth / 8;
        int offsetY = screenHeight / 15;
        RectF rect = new RectF();
        rect.left = (float) (offsetX * 3);
        rect.top = (float) offsetY;
        rect.right = (float) (offsetX * 5);
        rect.bottom = (float) (offsetY * 14);
        RecentsViewHelper.drawRoundRect(new Canvas(bitmap), rect, 32.0f, 32.0f, paint);
        // (offsetX / 2) is integer division, so an offsetX of 45 gives -(22 × 5) = -110 rather
        // than -112.5.
        float translationX = -((float) ((offsetX / 2) * 5));
        LauncherCommonUtils.setImageBitmap(view, bitmap);
        LauncherCommonUtils.setImageAlpha(view, 3.0f);
        RecentsViewHelper.setShadowScaleY(view, 1.046875f);
        LauncherViewHelper.setImageTranslationX(view, translationX);
        // Shifts the shadow down by one forty-eighth of the screen height, for example 50 pixels
        // on a 2400-pixel screen.
        RecentsViewHelper.setShadowOffsetY(view, getScreenHeight() / 48);
    }

    public void setShadowAlpha(float alpha) {
        ImageView shadowLayer = RecentsViewHelper.getShadowLayer(this);
        // The alpha is applied only when a shadow layer exists and the helper's visibility flag is
        // nonzero; otherwise the call does nothing.
        if (shadowLayer != null && LauncherViewHelper.getFreeFormShadowVisible(this) != 0) {
            LauncherViewHelper.setImageTransitionAlpha(shadowLayer, alpha);
        }
    }

    public void setShadowScaleY() {
        ImageView shadowLayer = RecentsViewHelper.getShadowLayer(this);
        if (shadowLayer != null) {
            // Cards that are taller than wide, or square, get the 1.046875 stretch that drawShadow
            // also applies. Wider cards get 0.9375 instead.
            if (getViewWidth(this) <= getViewHeight(this)) {
                RecentsViewHelper.setShadowScaleY(shadowLayer, 1.046875f);
                return;
            }
            RecentsViewHelper.setShadowScaleY(shadowLayer, 0.9375f);
        }
    }

    public void updateFreeFormTaskViewProperties_New(TaskViewTransform transform) {
        // Decodes a string table entry; the result is not used.
        short[] data = getEncodedStrings();
        int key = 0x1ab65d ^ seedOf(LauncherCommonUtils.propertiesKeySeed());
        decodeSettingsString(data, 0x1ab346 ^ seedOf(RecentsViewHelper.propertiesStartSeed()),
                0xdce5 ^ seedOf(LauncherViewHelper.propertiesEndSeed()), key);
        // Each step of this chain can return null through its gate, and any null ends the update
        // with no changes to the view.
        Application application = getLauncherApplication();
        if (application != null) {
            BaseRecentsImpl recentsImpl = getRecentsImpl(application);
            if (recentsImpl != null) {
                NavStubView navStubView = getNavStubView(recentsImpl);
                // During an in-app gesture, only the thumbnail alphas are forced to 1 and no
                // transform values are copied. This keeps the card visible while the gesture
                // drives it.
                if (navStubView != null && isInAppModeGesture(navStubView)) {
                    TaskViewThumbnail thumbnail = getTaskThumbnail((TaskView) this);
                    if (thumbnail != null) {
                        setThumbnailTransitionAlpha(thumbnail, 1.0f);
                        // The second thumbnail is only checked when the first exists, so a card
                        // without a first thumbnail keeps its second thumbnail's alpha.
                        TaskViewThumbnail secondThumbnail = getSecondThumbnail((TaskView) this);
                        if (secondThumbnail != null) {
                            setThumbnailTransitionAlpha(secondThumbnail, 1.0f);
                        }
                    }
                } else {
                    mTargetRotationX_New = RecentsSettingsHelper.getTargetRotationX(transform);
                    mTargetRotationY_New = LauncherCommonUtils.getTargetRotationY(transform);
                    mTargetRotationZ_New = LauncherCommonUtils.getTargetRotationZ(transform);
                    mTargetCameraDistance_New = RecentsViewHelper.getTargetCameraDistance(transform);
                    // Each value is written to its field and kept in a local, so the header
                    // receives the same numbers the fields record.
                    float iconAlpha = iconAlpha_New = LauncherCommonUtils.getIconAlpha(transform);
                    float textAlpha = textAlpha_New = RecentsViewHelper.getTextAlpha(transform);
                    float headerScale = headerScale_New = LauncherCommonUtils.getHeaderScale(transform);
                    float textScale = textScale_New = RecentsViewHelper.getTextScale(transform);
                    float headerXOffset = headerXOffset_New = LauncherViewHelper.getHeaderXOffset(transform);
                    float textXOffset = textXOffset_New = RecentsViewHelper.getTextXOffset(transform);
                    float headerYOffset = headerYOffset_New = RecentsViewHelper.getHeaderYOffset(transform);
                    float textYOffset = textYOffset_New = RecentsSettingsHelper.getTextYOffset(transform);
                    TaskViewHeader header = getTaskHeader((TaskView) this);
                    updateIconAndTitleProperties(header, iconAlpha, textAlpha, headerScale, textScale,
                            headerXOffset, textXOffset, headerYOffset, textYOffset);
                    getHeaderHeight(header);
                    float thumbnailAlpha = LauncherCommonUtils.getTransformThumbnailAlpha(transform);
                    TaskView taskView = (TaskView) this;
                    TaskViewThumbnail secondThumbnail = getSecondThumbnail(taskView);
                    if (secondThumbnail != null) {
                        // Both thumbnails receive the same transform alpha here, and each one is
                        // updated only if it exists.
                        setThumbnailTransitionAlpha(secondThumbnail, thumbnailAlpha);
                    }
                    TaskViewThumbnail thumbnail = getTaskThumbnail(taskView);
                    if (thumbnail != null) {
                        setThumbnailTransitionAlpha(thumbnail, thumbnailAlpha);
                    }
                    mScaleFactor = RecentsSettingsHelper.getScaleFactor(transform);
                    // The pivot is reset and set before refreshTransform so that the refreshed
                    // scale and rotation use the free-form pivot. The view alpha is applied last.
                    resetViewPivot(this);
                    LauncherViewHelper.setViewPivotX(this, LauncherCommonUtils.getFreeFormPivotX(this));
                    RecentsSettingsHelper.setViewPivotY(this, RecentsSettingsHelper.getFreeFormPivotY(this));
                    RecentsSettingsHelper.refreshTransform(this);
                    RecentsViewHelper.applyViewAlpha(this, RecentsViewHelper.getTransformViewAlpha(transform));
                }
            }
        }
    }

    /**
     * Returns the layout top from getTop through its gate, not a scale-adjusted value; it is 0
     * when the gate fails.
     */
    public int getScaledTop() {
        return getViewTop(this);
    }

    /**
     * Returns getLeft through a gate that passes only for a negative hotseat state, so it is often
     * 0.
     */
    public int getScaledLeft() {
        return getViewLeft(this);
    }

    /**
     * Returns the unscaled layout right edge, or 0 when the recents gate fails.
     */
    public int getScaledRight() {
        return getViewRight(this);
    }

    /**
     * Returns the unscaled layout bottom edge, or 0 when the launcher gate fails.
     */
    public int getScaledBottom() {
        return getViewBottom(this);
    }
}
