/*
 * Connects a freeform-window stub to the system multi-window helpers. Almost every method forwards
 * its arguments unchanged to a static method or constant in MiuiMultiWindowUtils or
 * MiuiMultiWindowAdapter and returns whatever comes back. The class holds no fields, so calls
 * share no state here and need no set order. The few methods with logic of their own are a fixed
 * package-and-activity match, an orientation check widened by a forced-landscape package list, two
 * exact aspect-ratio tests, a haptic id translation and a build-flag read.
 */
package com.xiaomi.freeform;

import android.app.ActivityOptions;
import android.app.Application;
import android.app.TaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.SensorEvent;
import android.net.Uri;
import miui.os.Build;
import android.util.DisplayMetrics;
import android.util.MiuiMultiWindowAdapter;
import android.util.MiuiMultiWindowUtils;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.miui.base.annotations.MiuiStubHead;

import java.util.ArrayList;
import java.util.List;

import miui.util.HapticFeedbackUtil;

/**
 * Extends MiuiFreeformStub and overrides its methods; the annotation records the stub manifest
 * name exactly as written.
 */
@MiuiStubHead(manifestName = "com.xiaomi.freeform.MiuiFreeformStub$$")
public class MiuiFreeformImpl extends MiuiFreeformStub {

    /**
     * Device-level check that needs no Context, unlike isPadScreen further down, which decides
     * from the Context it is given.
     */
    @Override
    public boolean isTablet() {
        return MiuiMultiWindowUtils.isTablet();
    }

    /**
     * The result is the adapter's system freeform video white list, passed back exactly as the
     * adapter returns it.
     */
    @Override
    public List<String> getListAboutNoNeedInFreeform() {
        return MiuiMultiWindowAdapter.getFreeformVideoWhiteListInSystem();
    }

    /**
     * Declared with a raw List, so element types are not checked here and callers must cast the
     * entries themselves.
     */
    @Override
    public List getFixedRotationAppList() {
        return MiuiMultiWindowAdapter.getFixedRotationAppListInSystem();
    }

    /**
     * Returns nothing; any change reaches the caller only through the configuration or application
     * objects handed to the adapter.
     */
    @Override
    public void updateFreeformConfiguration(Configuration configuration, String freeformPkg, Application application) {
        MiuiMultiWindowAdapter.updateFreeformConfiguration(configuration, freeformPkg, application);
    }

    @Override
    public void updateApplicationContext(Context context, Application application, Configuration configuration) {
        MiuiMultiWindowAdapter.updateApplicationContext(context, application, configuration);
    }

    /**
     * Void, so the adapter can report only by filling the displayMetrics argument, with the
     * configuration as its input.
     */
    @Override
    public void getDisplayMetrics(DisplayMetrics displayMetrics, Configuration configuration) {
        MiuiMultiWindowAdapter.getDisplayMetrics(displayMetrics, configuration);
    }

    /**
     * outSize is the out parameter; this method adds no checks of its own before or after the
     * call.
     */
    @Override
    public void getSize(Resources resources, Point outSize) {
        MiuiMultiWindowAdapter.getSize(resources, outSize);
    }

    /**
     * cachedAppWidthCompat is passed along untouched, and the adapter's int comes back as is;
     * getHeight below mirrors this for height.
     */
    @Override
    public int getWidth(Resources resources, int cachedAppWidthCompat) {
        return MiuiMultiWindowAdapter.getWidth(resources, cachedAppWidthCompat);
    }

    @Override
    public int getHeight(Resources resources, int cachedAppHeightCompat) {
        return MiuiMultiWindowAdapter.getHeight(resources, cachedAppHeightCompat);
    }

    @Override
    public void getMetrics(Resources resources, DisplayMetrics displayMetrics) {
        MiuiMultiWindowAdapter.getMetrics(resources, displayMetrics);
    }

    /**
     * Despite the getter-style name nothing is returned; any effect is visible only through the
     * objects passed in, such as the surface transaction and the background surface.
     */
    @Override
    public void getSurfaceViewBackgroundVisibility(SurfaceView surfaceView, SurfaceControl.Transaction surfaceUpdateTransaction,
                                                   SurfaceControl backgroundColorSurface, Resources resources,
                                                   int currentOpacity, boolean forceBlack, String frameRatio) {
        MiuiMultiWindowAdapter.getSurfaceViewBackgroundVisibility(surfaceView, surfaceUpdateTransaction,
                backgroundColorSurface, resources, currentOpacity, forceBlack, frameRatio);
    }

    /**
     * Decor view, dispatch visibility, component and window mode all go to the adapter, and its
     * boolean is returned unchanged.
     */
    @Override
    public boolean isPrevent(View decor, int finalDispatchVisibility, ComponentName componentName, int windowMode) {
        return MiuiMultiWindowAdapter.isPrevent(decor, finalDispatchVisibility, componentName, windowMode);
    }

    @Override
    public void getWindowVisibleDisplayFrame(Window window, Context context, Rect frame, ComponentName componentName) {
        MiuiMultiWindowAdapter.getWindowVisibleDisplayFrame(window, context, frame, componentName);
    }

    @Override
    public List getRotationFromDisplayApp() {
        return MiuiMultiWindowAdapter.getRotationFromDisplayAppInSystem();
    }

    /**
     * Java varargs arrive here as an Object[] and are passed on as that same array, so a call with
     * no extra arguments forwards an empty array.
     */
    @Override
    public Object invoke(Object target, String methodName, Object... args) {
        return MiuiMultiWindowUtils.invoke(target, methodName, args);
    }

    /**
     * The Class<T> argument fixes the static return type, so the caller gets a T without a cast
     * here; parameterTypes and args go through as given.
     */
    @Override
    public <T> T callStaticObjectMethod(Class<?> clazz, Class<T> returnClazz, String methodName, Class<?>[] parameterTypes, Object... args) {
        return MiuiMultiWindowUtils.callStaticObjectMethod(clazz, returnClazz, methodName, parameterTypes, args);
    }

    @Override
    public List<String> getSensorDisableList() {
        return MiuiMultiWindowAdapter.getSensorDisableList();
    }

    @Override
    public boolean supportFreeform() {
        return MiuiMultiWindowUtils.supportFreeform();
    }

    /**
     * First of three getActivityOptions overloads; each maps to the helper overload with the same
     * parameter list, so the option set depends on which argument list the caller uses.
     */
    @Override
    public ActivityOptions getActivityOptions(Context context, String pkName, boolean useDefaultBounds, boolean notUsePosition) {
        return MiuiMultiWindowUtils.getActivityOptions(context, pkName, useDefaultBounds, notUsePosition);
    }

    @Override
    public ActivityOptions getActivityOptions(Context context, String pkName, boolean useDefaultBounds) {
        return MiuiMultiWindowUtils.getActivityOptions(context, pkName, useDefaultBounds);
    }

    @Override
    public ActivityOptions getActivityOptions(Context context, String pkName, boolean useDefaultBounds, int launchTargetWindowingMode, int windowMode) {
        return MiuiMultiWindowUtils.getActivityOptions(context, pkName, useDefaultBounds, launchTargetWindowingMode, windowMode);
    }

    @Override
    public boolean checkReadyForDispatch(int motionEvent, SensorEvent event) {
        return MiuiMultiWindowAdapter.checkReadyForDispatch(motionEvent, event);
    }

    /**
     * True only when both names match exactly: the browser package together with its first-run
     * activity. Calling equals on the literal means a null package or activity name gives false
     * instead of throwing, and the right package with any other activity also gives false.
     */
    @Override
    public boolean onSkipTouchActivity(String pkgName, String activityName) {
        if ("com.android.chrome".equals(pkgName) && "org.chromium.chrome.browser.firstrun.FirstRunActivity".equals(activityName)) {
            return true;
        }
         return false;
    }

    @Override
    public RectF getPossibleBounds(Context context, boolean isHotSpaceTrigger, boolean isFreeformLandscape,
                                   String packageName, boolean isResizable) {
        return MiuiMultiWindowUtils.getPossibleBounds(context, isHotSpaceTrigger, isFreeformLandscape, packageName, isResizable);
    }

    /**
     * Two overloads; this one takes no package name, and the one below adds it for the helper.
     */
    @Override
    public float getOriFreeformScale(Context context, boolean isFreeformLandscape, boolean desktopActive) {
        return MiuiMultiWindowUtils.getOriFreeformScale(context, isFreeformLandscape, desktopActive);
    }

    @Override
    public float getOriFreeformScale(Context context, boolean isFreeformLandscape, boolean desktopActive, String packageName) {
        return MiuiMultiWindowUtils.getOriFreeformScale(context, isFreeformLandscape, desktopActive, packageName);
    }

    /**
     * Void; whatever avoidance is computed must come back through the Rect arguments, since
     * nothing is returned.
     */
    @Override
    public void avoidAsPossible(Rect src, Rect dst, Rect avoidTo) {
        MiuiMultiWindowUtils.avoidAsPossible(src, dst, avoidTo);
    }

    @Override
    public float getScalingMaxValue(Context context, boolean isFreeformLandscape, boolean desktopActive) {
        return MiuiMultiWindowUtils.getScalingMaxValue(context, isFreeformLandscape, desktopActive);
    }

    @Override
    public float getScalingMinValue(boolean isLandscape, boolean desktopActive) {
        return MiuiMultiWindowUtils.getScalingMinValue(isLandscape, desktopActive);
    }

    /**
     * Reads a static constant, so the value is the same on every call and nothing is computed.
     */
    @Override
    public float getHotSpaceOffsite() {
        return MiuiMultiWindowUtils.HOT_SPACE_OFFSITE;
    }

    @Override
    public List<String> getDesktopModeLaunchFullscreenNotHideOtherAppList() {
        return MiuiMultiWindowUtils.getDesktopModeLaunchFullscreenNotHideOtherAppList();
    }

    /**
     * Unlike isTablet, this takes a Context and lets the helper decide from it.
     */
    @Override
    public boolean isPadScreen(Context context) {
        return MiuiMultiWindowUtils.isPadScreen(context);
    }

    @Override
    public float getMiniFreeformScale(Context context, boolean isFreeformLandscape, Rect bounds, String currentPackage) {
        return MiuiMultiWindowUtils.getMiniFreeformScale(context, isFreeformLandscape, bounds, currentPackage);
    }

    @Override
    public float getFreeFormScale(Context context, boolean isFreeformLandscape, boolean desktopActive, int appType, boolean isResizeable) {
        return MiuiMultiWindowUtils.getFreeFormScale(context, isFreeformLandscape, desktopActive, appType, isResizeable);
    }

    @Override
    public int getScreenType(Context context) {
        return MiuiMultiWindowUtils.getScreenType(context);
    }

    @Override
    public int getMaxNumFreeformDesktopMode() {
        return MiuiMultiWindowUtils.getMaxNumFreeformDesktopMode();
    }

    /**
     * Returns a static field of the helper rather than calling a method, so it cannot change
     * between calls.
     */
    @Override
    public boolean isFoldScreenDevice() {
        return MiuiMultiWindowUtils.IS_FOLD_SCREEN_DEVICE;
    }

    @Override
    public boolean isWideScreen(Configuration configuration) {
        return MiuiMultiWindowUtils.isWideScreen(configuration);
    }

    @Override
    public boolean multiFreeFormSupported(Context context) {
        return MiuiMultiWindowUtils.multiFreeFormSupported(context);
    }

    /**
     * The caller's feedback type is an old-style id: it is looked up in
     * PREV_HAPTIC_FEEDBACK_ID_TO_NEW_ID, and only the mapped id is performed. A new
     * HapticFeedbackUtil is built on every call from the context with false as its second
     * argument, so nothing is kept between calls.
     */
    @Override
    public void performExtHapticFeedback(Context context, int feedbackType) {
        HapticFeedbackUtil util = new HapticFeedbackUtil(context, false);
        util.performExtHapticFeedback(MiuiMultiWindowUtils.PREV_HAPTIC_FEEDBACK_ID_TO_NEW_ID.get(feedbackType));
    }

    /**
     * Passes the Rects and scaling factor through; the float result comes back unchanged, and any
     * adjusted bounds come back through the Rect arguments.
     */
    @Override
    public float reviewFreeFormBounds(Rect outBounds, Rect reviewBounds, float scalingFactor, Rect stableBounds) {
        return MiuiMultiWindowUtils.reviewFreeFormBounds(outBounds, reviewBounds, scalingFactor, stableBounds);
    }

    @Override
    public boolean isOrientationLandscape(int orientation) {
        return MiuiMultiWindowUtils.isOrientationLandscape(orientation);
    }

    /**
     * Short-circuit OR. For example, a landscape orientation returns true without reading the
     * list. A portrait orientation returns true only when the adapter's system forced-landscape
     * list contains currentPackage, and false otherwise.
     */
    @Override
    public boolean isOrientationLandscape(int orientation, String currentPackage) {
        return MiuiMultiWindowUtils.isOrientationLandscape(orientation)
                || MiuiMultiWindowAdapter.getForceLandscapeApplicationInSystem().contains(currentPackage);
    }

    /**
     * Uses its own helper rather than negating isOrientationLandscape, and has no package
     * overload, so the forced-landscape list plays no part here.
     */
    @Override
    public boolean isOrientationPortrait(int orientation) {
        return MiuiMultiWindowUtils.isOrientationPortrait(orientation);
    }

    @Override
    public boolean isNormalFreeForm(Context context, String packageName, TaskInfo taskInfo) {
        return MiuiMultiWindowUtils.isNormalFreeForm(context, packageName, taskInfo);
    }

    @Override
    public List<String> getDesktopModeLaunchFullscreenAppList() {
        return MiuiMultiWindowUtils.getDesktopModeLaunchFullscreenAppList();
    }

    @Override
    public List<String> getDesktopModeLaunchFullscreenAppListInSystem() {
        return MiuiMultiWindowUtils.getDesktopModeLaunchFullscreenAppListInSystem();
    }

    /**
     * needSystem is forwarded unchanged; the white-list and debug getters below take the same
     * flag.
     */
    @Override
    public List<String> getAbnormalFreeformBlackList(boolean needSystem) {
        return MiuiMultiWindowUtils.getAbnormalFreeformBlackList(needSystem);
    }

    @Override
    public List<String> getAbnormalFreeformWhiteList(boolean needSystem) {
        return MiuiMultiWindowUtils.getAbnormalFreeformWhiteList(needSystem);
    }

    @Override
    public int getEnableAbnormalFreeFormDebug(boolean needSystem) {
        return MiuiMultiWindowUtils.getEnableAbnormalFreeFormDebug(needSystem);
    }

    /**
     * The two lists and the debug value can come from the three getters above; this method only
     * hands them on with the package name and context.
     */
    @Override
    public boolean isEnableAbnormalFreeform(String packageName, Context context, List<String> freeformBlackList,
                                            List<String> freeformWhiteList, int enableAbnormalFreeformDebug) {
        return MiuiMultiWindowUtils.isEnableAbnormalFreeform(packageName, context, freeformBlackList, freeformWhiteList,
                enableAbnormalFreeformDebug);
    }

    @Override
    public int getTotalMem() {
        return MiuiMultiWindowUtils.getTotalMem();
    }

    @Override
    public int getHapticNormal() {
        return MiuiMultiWindowUtils.getHapticNormal();
    }

    @Override
    public void getAvoidFreeformBounds(Context context, Rect avoidFreeformBounds, String currentPackage,
                                       float freeformScale, Rect availableRect) {
        MiuiMultiWindowUtils.getAvoidFreeformBounds(context, avoidFreeformBounds, currentPackage,
                freeformScale, availableRect);
    }

    @Override
    public Rect getCustomFreeformRect(Context context, int id, int screenWidth, boolean isLandscapeFreeform,
                                      String packageName, boolean isResizeable, boolean desktopActive) {
        return MiuiMultiWindowUtils.getCustomFreeformRect(context, id, screenWidth, isLandscapeFreeform, packageName,
                isResizeable, desktopActive);
    }

    /**
     * Overloaded with the method below, which differs only in its second parameter: an int cutout
     * offset here and a boolean camera flag there. Java picks the overload from the static type of
     * that argument.
     */
    @Override
    public Rect getFreeFormAccessibleArea(Context context, int offsetCutoutTopHeightFromConfig, int nonDecorWidth,
                                          int nonDecorHeight, boolean desktopActive) {
        return MiuiMultiWindowUtils.getFreeFormAccessibleArea(context, offsetCutoutTopHeightFromConfig, nonDecorWidth,
                nonDecorHeight, desktopActive);
    }

    @Override
    public Rect getFreeFormAccessibleArea(Context context, boolean isCameraVisibleInSplitScreen, int nonDecorWidth,
                                          int nonDecorHeight, boolean desktopActive) {
        return MiuiMultiWindowUtils.getFreeFormAccessibleArea(context, isCameraVisibleInSplitScreen, nonDecorWidth,
                nonDecorHeight, desktopActive);
    }

    /**
     * Reads the adapter's system forced-landscape list, the same one the two-argument
     * isOrientationLandscape checks. getForceLandscapeApplication further down reads a different
     * adapter method.
     */
    @Override
    public List<String> getForceLandscapeApplicationInSystem() {
        return MiuiMultiWindowAdapter.getForceLandscapeApplicationInSystem();
    }

    @Override
    public Uri getCloudDataNotifyUri() {
        return MiuiMultiWindowUtils.getCloudDataNotifyUri();
    }

    /**
     * module, attr and defValue are passed through; this method does no fallback of its own, so
     * any use of defValue happens in the helper.
     */
    @Override
    public String getCloudDataString(Context context, String module, String attr, String defValue) {
        return MiuiMultiWindowUtils.getCloudDataString(context, module, attr, defValue);
    }

    /**
     * Four separate getters follow: horizontal, vertical, full and unsupported-full lists. Each
     * returns its helper's ArrayList directly.
     */
    @Override
    public ArrayList<String> getListAboutSupportCvwLevelHorizontal() {
        return MiuiMultiWindowUtils.getListAboutSupportCvwLevelHorizontal();
    }

    @Override
    public ArrayList<String> getListAboutSupportCvwLevelVertical() {
        return MiuiMultiWindowUtils.getListAboutSupportCvwLevelVertical();
    }

    @Override
    public ArrayList<String> getListAboutSupportCvwLevelFull() {
        return MiuiMultiWindowUtils.getListAboutSupportCvwLevelFull();
    }

    @Override
    public ArrayList<String> getListAboutUnsupportCvwLevelFull() {
        return MiuiMultiWindowUtils.getListAboutUnsupportCvwLevelFull();
    }

    @Override
    public String getMultiwindowNotSupportCvwString(Context context) {
        return MiuiMultiWindowUtils.getMultiwindowNotSupportCvwString(context);
    }

    /**
     * Compares with ==, so it returns true only when the requested ratio equals the float literal
     * 1.333333F exactly, with no tolerance.
     */
    @Override
    public boolean isXlargeWideRatio(String packageName) {
        return MiuiMultiWindowUtils.getRequestedAspectRatio(packageName) == 1.333333F;
    }

    /**
     * 3f / 4f is computed as 0.75f, which float represents exactly, so a requested ratio stored as
     * 0.75f matches and any other value does not.
     */
    @Override
    public boolean isXlargeGeneralRatio(String packageName) {
        return MiuiMultiWindowUtils.getRequestedAspectRatio(packageName) == 3f / 4f;
    }

    @Override
    public List<String> getForceLandscapeApplication() {
        return  MiuiMultiWindowAdapter.getForceLandscapeApplication();
    }

    @Override
    public List<String> getCvwUnsupportedFreeformWhiteList() {
        return MiuiMultiWindowAdapter.getCvwUnsupportedFreeformWhiteList();
    }

    /**
     * Two checks follow: this one asks the adapter's top game list, and the next asks its system
     * variant, so the two can answer differently for the same package.
     */
    @Override
    public boolean isInTopGameList(String packageName) {
        return MiuiMultiWindowAdapter.isInTopGameList(packageName);
    }

    @Override
    public boolean isInTopGameListInSystem(String packageName) {
        return MiuiMultiWindowAdapter.isInTopGameListInSystem(packageName);
    }

    /**
     * Reads the build flag constant, which is fixed for the life of the process.
     */
    @Override
    public boolean isMIUIProduct() {
        return Build.IS_MIUI;
    }

    /**
     * Only the view is passed to the adapter, which returns the boolean that decides interception.
     */
    @Override
    public boolean interceptedForFreeForm(View window) {
        return MiuiMultiWindowAdapter.interceptedForFreeForm(window);
    }

    /**
     * The decor view and motion event go to the adapter together, and its boolean is returned
     * unchanged.
     */
    @Override
    public boolean setFreeformProperties(View decorView, MotionEvent event) {
        return MiuiMultiWindowAdapter.setFreeformProperties(decorView, event);
    }

    /**
     * module and the caller's list go to the adapter; the list that comes back is returned as is.
     */
    @Override
    public List<String> getListFromCloud(Context context, String module, List<String> list) {
        return MiuiMultiWindowAdapter.getListFromCloud(context, module, list);
    }

    @Override
    public List<String> getTopGameListInSystem() {
        return MiuiMultiWindowAdapter.getTopGameListInSystem();
    }

    @Override
    public boolean packageSupportFreeform(Context context, String packageName) {
        return MiuiMultiWindowUtils.packageSupportFreeform(context, packageName);
    }

    public float getRequestedAspectRatio(String packageName) {
        return MiuiMultiWindowUtils.getRequestedAspectRatio(packageName);
    }
}
