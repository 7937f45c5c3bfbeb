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
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import com.miui.base.MiuiStubUtil;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the OS freeform window stub (not served): with no implementation registered, freeform is unsupported and every query answers empty. */
public class MiuiFreeformStub {
    public static MiuiFreeformStub getInstance() {
        return MiuiStubUtil.getInstance(MiuiFreeformStub.class);
    }

    public boolean isTablet() {
        return false;
    }

    public List<String> getListAboutNoNeedInFreeform() {
        return null;
    }

    public List getFixedRotationAppList() {
        return null;
    }

    public void updateFreeformConfiguration(Configuration configuration, String freeformPkg, Application application) {
    }

    public void updateApplicationContext(Context context, Application application, Configuration configuration) {
    }

    public void getDisplayMetrics(DisplayMetrics displayMetrics, Configuration configuration) {
    }

    public void getSize(Resources resources, Point outSize) {
    }

    public int getWidth(Resources resources, int cachedAppWidthCompat) {
        return 0;
    }

    public int getHeight(Resources resources, int cachedAppHeightCompat) {
        return 0;
    }

    public void getMetrics(Resources resources, DisplayMetrics displayMetrics) {
    }

    public void getSurfaceViewBackgroundVisibility(SurfaceView surfaceView, SurfaceControl.Transaction surfaceUpdateTransaction, SurfaceControl backgroundColorSurface, Resources resources, int currentOpacity, boolean forceBlack, String frameRatio) {
    }

    public boolean isPrevent(View decor, int finalDispatchVisibility, ComponentName componentName, int windowMode) {
        return false;
    }

    public void getWindowVisibleDisplayFrame(Window window, Context context, Rect frame, ComponentName componentName) {
    }

    public List getRotationFromDisplayApp() {
        return null;
    }

    public Object invoke(Object target, String methodName, Object... args) {
        return null;
    }

    public <T> T callStaticObjectMethod(Class<?> clazz, Class<T> returnClazz, String methodName, Class<?>[] parameterTypes, Object... args) {
        return null;
    }

    public List<String> getSensorDisableList() {
        return null;
    }

    public boolean supportFreeform() {
        return false;
    }

    public ActivityOptions getActivityOptions(Context context, String pkName, boolean useDefaultBounds, boolean notUsePosition) {
        return null;
    }

    public ActivityOptions getActivityOptions(Context context, String pkName, boolean useDefaultBounds) {
        return null;
    }

    public ActivityOptions getActivityOptions(Context context, String pkName, boolean useDefaultBounds, int launchTargetWindowingMode, int windowMode) {
        return null;
    }

    public boolean checkReadyForDispatch(int motionEvent, SensorEvent event) {
        return false;
    }

    public boolean onSkipTouchActivity(String pkgName, String activityName) {
        return false;
    }

    public RectF getPossibleBounds(Context context, boolean isHotSpaceTrigger, boolean isFreeformLandscape, String packageName, boolean isResizable) {
        return null;
    }

    public float getOriFreeformScale(Context context, boolean isFreeformLandscape, boolean desktopActive) {
        return 0;
    }

    public float getOriFreeformScale(Context context, boolean isFreeformLandscape, boolean desktopActive, String packageName) {
        return 0;
    }

    public void avoidAsPossible(Rect src, Rect dst, Rect avoidTo) {
    }

    public float getScalingMaxValue(Context context, boolean isFreeformLandscape, boolean desktopActive) {
        return 0;
    }

    public float getScalingMinValue(boolean isLandscape, boolean desktopActive) {
        return 0;
    }

    public float getHotSpaceOffsite() {
        return 0;
    }

    public List<String> getDesktopModeLaunchFullscreenNotHideOtherAppList() {
        return null;
    }

    public boolean isPadScreen(Context context) {
        return false;
    }

    public float getMiniFreeformScale(Context context, boolean isFreeformLandscape, Rect bounds, String currentPackage) {
        return 0;
    }

    public float getFreeFormScale(Context context, boolean isFreeformLandscape, boolean desktopActive, int appType, boolean isResizeable) {
        return 0;
    }

    public int getScreenType(Context context) {
        return 0;
    }

    public int getMaxNumFreeformDesktopMode() {
        return 0;
    }

    public boolean isFoldScreenDevice() {
        return false;
    }

    public boolean isWideScreen(Configuration configuration) {
        return false;
    }

    public boolean multiFreeFormSupported(Context context) {
        return false;
    }

    public void performExtHapticFeedback(Context context, int feedbackType) {
    }

    public float reviewFreeFormBounds(Rect outBounds, Rect reviewBounds, float scalingFactor, Rect stableBounds) {
        return 0;
    }

    public boolean isOrientationLandscape(int orientation) {
        return false;
    }

    public boolean isOrientationLandscape(int orientation, String currentPackage) {
        return false;
    }

    public boolean isOrientationPortrait(int orientation) {
        return false;
    }

    public boolean isNormalFreeForm(Context context, String packageName, TaskInfo taskInfo) {
        return false;
    }

    public List<String> getDesktopModeLaunchFullscreenAppList() {
        return null;
    }

    public List<String> getDesktopModeLaunchFullscreenAppListInSystem() {
        return null;
    }

    public List<String> getAbnormalFreeformBlackList(boolean needSystem) {
        return null;
    }

    public List<String> getAbnormalFreeformWhiteList(boolean needSystem) {
        return null;
    }

    public int getEnableAbnormalFreeFormDebug(boolean needSystem) {
        return 0;
    }

    public boolean isEnableAbnormalFreeform(String packageName, Context context, List<String> freeformBlackList, List<String> freeformWhiteList, int enableAbnormalFreeformDebug) {
        return false;
    }

    public int getTotalMem() {
        return 0;
    }

    public int getHapticNormal() {
        return 0;
    }

    public void getAvoidFreeformBounds(Context context, Rect avoidFreeformBounds, String currentPackage, float freeformScale, Rect availableRect) {
    }

    public Rect getCustomFreeformRect(Context context, int id, int screenWidth, boolean isLandscapeFreeform, String packageName, boolean isResizeable, boolean desktopActive) {
        return null;
    }

    public Rect getFreeFormAccessibleArea(Context context, int offsetCutoutTopHeightFromConfig, int nonDecorWidth, int nonDecorHeight, boolean desktopActive) {
        return null;
    }

    public Rect getFreeFormAccessibleArea(Context context, boolean isCameraVisibleInSplitScreen, int nonDecorWidth, int nonDecorHeight, boolean desktopActive) {
        return null;
    }

    public List<String> getForceLandscapeApplicationInSystem() {
        return null;
    }

    public Uri getCloudDataNotifyUri() {
        return null;
    }

    public String getCloudDataString(Context context, String module, String attr, String defValue) {
        return null;
    }

    public ArrayList<String> getListAboutSupportCvwLevelHorizontal() {
        return null;
    }

    public ArrayList<String> getListAboutSupportCvwLevelVertical() {
        return null;
    }

    public ArrayList<String> getListAboutSupportCvwLevelFull() {
        return null;
    }

    public ArrayList<String> getListAboutUnsupportCvwLevelFull() {
        return null;
    }

    public String getMultiwindowNotSupportCvwString(Context context) {
        return null;
    }

    public boolean isXlargeWideRatio(String packageName) {
        return false;
    }

    public boolean isXlargeGeneralRatio(String packageName) {
        return false;
    }

    public List<String> getForceLandscapeApplication() {
        return null;
    }

    public List<String> getCvwUnsupportedFreeformWhiteList() {
        return null;
    }

    public boolean isInTopGameList(String packageName) {
        return false;
    }

    public boolean isInTopGameListInSystem(String packageName) {
        return false;
    }

    public boolean isMIUIProduct() {
        return false;
    }

    public boolean interceptedForFreeForm(View window) {
        return false;
    }

    public boolean setFreeformProperties(View decorView, MotionEvent event) {
        return false;
    }

    public List<String> getListFromCloud(Context context, String module, List<String> list) {
        return null;
    }

    public List<String> getTopGameListInSystem() {
        return null;
    }

    public boolean packageSupportFreeform(Context context, String packageName) {
        return false;
    }
}
