/*
 * Decides, for each app process, whether its windows and views are drawn with force dark, and
 * feeds per-view settings into that drawing. initialize must run first. It reads debug flags, the
 * night bit of the configuration, manifest metadata and several uiMode service binder calls, and
 * these fill the flags and the app config that every later hook reads. When origin mode ends up
 * set, most hooks return at once so the platform's own force dark path applies. At draw time,
 * updateForceDarkMode picks the window-level on/off, updateForceDarkDecorView walks dirty view
 * subtrees applying activity and view rules from the config, and the draw hooks turn stored
 * per-view configs and rule bits into usage hints, canvas flags and black masks. A binder observer
 * and debug config loading replace this shared state later and post refreshes to each visible
 * root's handler.
 */
package android.view;

import android.app.Activity;
import android.app.IAppDarkModeObserver;
import android.config.ForceDarkActivityConfig;
import android.config.ForceDarkAppConfig;
import android.config.ForceDarkConfigUtils;
import android.config.ForceDarkViewConfig;
import android.config.ForceDarkViewPositionInfo;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BaseCanvas;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ColorSpace;
import android.graphics.DrawableProxy;
import android.graphics.MiuiForceDarkConfigManagerImpl;
import android.graphics.MiuiForceDarkConfigManagerStub;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RecordingCanvas;
import android.graphics.RectF;
import android.graphics.RenderNode;
import android.graphics.RenderNodeStubImpl;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.MiuiBinderProxy;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Slog;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.window.SplashScreenView;

import com.android.internal.policy.DecorView;
import com.android.internal.policy.DecorViewStub;
import com.android.internal.policy.PhoneWindow;
import com.android.internal.policy.PhoneWindowStub;
import com.miui.base.annotations.MiuiStubHead;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@MiuiStubHead(manifestName = "android.view.ForceDarkHelperStub$$")
public class ForceDarkHelperStubImpl extends ForceDarkHelperStub {
    private static String TAG = "ForceDarkHelperStubImpl";
    /**
     * Bits tested against mForceDarkDebug; each enables one debug behaviour, and several can be
     * set together, e.g. 0x0006 turns on both timing logs and debug rectangles.
     */
    private static final int FORCE_DARK_DEBUG_TIME = 0x0002;
    private static final int FORCE_DARK_DEBUG_DRAW = 0x0004;
    private static final int FORCE_DARK_DEBUG_UPDATE = 0x0008;
    private static final int FORCE_DARK_DEBUG_CONFIG = 0x0010;
    private static final int FORCE_DARK_DEBUG_GLOBAL_MODE = 0x0020;

    private static final boolean DEBUG = false;

    private int mForceDarkDebug = 0; // debug flags read from prop sys.forcedark.debug

    private boolean mForceDarkOrigin; // app uses the platform's original force dark instead of this one

    private boolean mIsInputMethod; // app is inputMethod;
    private boolean mIsDarkModeSupported; // app support dark mode;

    private ForceDarkAppConfig mForceDarkAppConfig; // config for this app using force dark;

    private boolean mIsAppDarkModeEnable = true; // per-app setting from the uimode service
    private boolean mIsDarkModeEnabled; // value of configuration
    /**
     * Both are derived in initialize from the app config's isForceDark and are always opposite
     * when a config exists; with no config both stay false and updateForceDarkMode falls through
     * to the theme checks.
     */
    private boolean mIsBlackAppDarkMode;
    private boolean mIsWhiteAppDarkMode;
    /**
     * Guards registerAppDarkModeObserver so the observer is registered at most once per instance.
     */
    private boolean mAppDarkModeObserverRegisted;

    /**
     * Package name to splash screen setting, loaded only in the system UI process or pushed by the
     * observer; null means no lookup has happened and every package reads as 2.
     */
    private HashMap<String,Integer> mSplashScreenMap;

    /**
     * Shared between updateForceDarkDecorView, which sets it before walking the tree, and
     * updateForceDarkForView, which reads it for every view during that walk.
     */
    private String mDecorActivityName = "";

    private static final int FORCE_DARK_ALGORITHM_DEFAULT = 0;
    private Context mContext;
    /**
     * Connectors built once and reused by makeLight and both makeDark overloads to go between sRGB
     * and CIE Lab, where index 0 of a Lab triple is lightness.
     */
    private ColorSpace.Connector mRgbToLab = ColorSpace.connect(
            ColorSpace.get(ColorSpace.Named.SRGB), ColorSpace.get(ColorSpace.Named.CIE_LAB));
    private ColorSpace.Connector mLabToRgb = ColorSpace.connect(
            ColorSpace.get(ColorSpace.Named.CIE_LAB), ColorSpace.get(ColorSpace.Named.SRGB));
    /**
     * Created only when the draw debug bit is set; drawDebugRect checks the same bit before using
     * it, and mForceDarkDebug is only assigned in initialize, so the two stay in step.
     */
    private Paint mDebugPaint;
    private Handler mMainThreadHandler;
    private boolean mHardwareAccelerationExcluded;
    /**
     * Cached result of getInterceptRelaunchType for this process's own package, so relaunch
     * decisions for it need no binder call.
     */
    private int mInterceptRelaunchType;

    /**
     * Fills every flag the other methods depend on; the order matters because the origin state
     * decides whether the app setting and app config are fetched at all.
     */
    public void initialize(Context context) {
        long t1 = SystemClock.uptimeMillis();
        mContext = context;
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        // Read once here; later changes to the property have no effect until the next initialize.
        mForceDarkDebug = SystemProperties.getInt("sys.forcedark.debug", 0);
        if ((mForceDarkDebug & FORCE_DARK_DEBUG_DRAW) != 0) {
            mDebugPaint = new Paint();
            mDebugPaint.setAntiAlias(true);
            mDebugPaint.setColor(Color.RED);
            mDebugPaint.setStyle(Paint.Style.STROKE);
        }
        // Only the night bits of uiMode count; onConfigurationChanged keeps this value current
        // afterwards.
        mIsDarkModeEnabled = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        String basePackage = context.getPackageName();
        try {
            ApplicationInfo info = context
                    .getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // A manifest meta-data boolean lets the app opt into origin mode without any
                // service call.
                mForceDarkOrigin = info.metaData.getBoolean("force_dark_google");
                if (mForceDarkOrigin) {
                    Log.i(TAG, basePackage + " configured with force_dark_google");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The service is asked only when the manifest did not already choose origin mode, since ||
        // stops at the first true.
        mForceDarkOrigin = mForceDarkOrigin || getForceDarkOriginState(basePackage);
        if (!mForceDarkOrigin) {
            mIsAppDarkModeEnable = getDarkModeAppSetting(basePackage);
            mForceDarkAppConfig = getForceDarkAppConfig(basePackage);
            if (mForceDarkAppConfig != null) {
                mIsBlackAppDarkMode = !mForceDarkAppConfig.isForceDark();
                mIsWhiteAppDarkMode = mForceDarkAppConfig.isForceDark();
            }
            Log.i(TAG, "initialize for "+ basePackage +" , ForceDarkAppConfig: " + mForceDarkAppConfig);
        } else {
            // An empty config keeps mForceDarkAppConfig non-null in origin mode, so the rule setup
            // below takes the config branch rather than the system property branch.
            mForceDarkAppConfig = new ForceDarkAppConfig();
            Log.i(TAG, "initialize for "+ basePackage + " , ForceDarkOrigin");
        }
        // Input method packages are matched by substring, so any package name containing one of
        // these fragments counts, and such apps skip the dark mode support check.
        mIsInputMethod = basePackage.contains("baidu.input") || basePackage.contains(".inputmethod")
                || basePackage.contains("com.tencent.qqpinyin");
        if (!mIsInputMethod) {
            Resources resources = context.getResources();
            AssetManager assets = resources.getAssets();
            if (assets instanceof AssetManager) {
                // Apps that report their own dark resources get mIsDarkModeSupported true, which
                // later keeps force dark off by default and stops forced hardware acceleration.
                mIsDarkModeSupported = ((AssetManager) assets).isDarkModeSupported();
                if (mIsDarkModeSupported) {
                    Slog.d(TAG, context.getPackageName() + " mIsDarkModeSupported = " + mIsDarkModeSupported);
                }
            }
        }
        if ((mForceDarkDebug & FORCE_DARK_DEBUG_TIME) != 0) {
            long t2 = SystemClock.uptimeMillis() - t1;
            // The timing log is skipped when initialization took under one millisecond.
            if (t2 > 0) {
                Slog.d(TAG, context.getPackageName() + " initialize time: " + t2
                        + ", isAppDarkModeEnabled: " + mIsAppDarkModeEnable
                        + ", isInWhiteAppDarkModeList: " + mIsWhiteAppDarkMode
                        + ", isInBlackAppDarkModeList: " + mIsBlackAppDarkMode
                );
            }
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The rule values set here are read back through the config manager by nearly every
        // drawing hook, so they must be pushed before the first draw.
        if (mForceDarkAppConfig != null) {
            MiuiForceDarkConfigManagerImpl.getInstance().setConfig(metrics.density, mForceDarkAppConfig.getMainRule(), mForceDarkAppConfig.getSecondaryRule(), mForceDarkAppConfig.getTertiaryRule());
        } else {
            // Without an app config only the main rule can come from a system property; secondary
            // and tertiary rules are zero.
            int mainRule = SystemProperties.getInt("sys.forcedark.mainrule",0);
            MiuiForceDarkConfigManagerImpl.getInstance().setConfig(metrics.density, mainRule, 0, 0);
        }
        // Only the system UI process draws splash screens for other packages, so only it loads the
        // full splash screen map.
        if (isSystemUiProcess(context.getPackageName())) {
            mSplashScreenMap = getAllForceDarkSettingsForSplashScreen();
        }
        mInterceptRelaunchType = getInterceptRelaunchType(basePackage);
    }

    private boolean isSystemUiProcess(String packageName) {
        return ("com.android.systemui").equals(packageName);
    }

    public void onConfigurationChanged(Configuration config) {
        mIsDarkModeEnabled = (config.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Returns false only when the caller should keep its own handling (origin mode or no
     * ViewRootImpl); otherwise it applies a choice and returns true. The checks form a priority
     * chain, so e.g. an input method stays light even if it is on the white list, and a
     * user-disabled app stays light even when the system is dark.
     */
    public boolean updateForceDarkMode(ViewRootImpl viewRootImpl) {
        if (mForceDarkOrigin) {
            return false;
        }
        if (viewRootImpl == null) {
            return false;
        }
        // input method app global black, disable force dark
        if (mIsInputMethod) {
            setViewRootImplForceDark(viewRootImpl, false, "InputMethod");
            return true;
        }
        // disable force dark when system not darkmode
        if (!mIsDarkModeEnabled) {
            setViewRootImplForceDark(viewRootImpl, false, "DarkModeEnabled");
            return true;
        }
        // disable force dark when app darkmode disabled by user
        if (!mIsAppDarkModeEnable) {
            setViewRootImplForceDark(viewRootImpl, false, "AppDarkModeEnable");
            return true;
        }
        // disable force dark for black app dark mode;
        if (mIsBlackAppDarkMode) {
            setViewRootImplForceDark(viewRootImpl, false, "BlackAppDarkMode");
            return true;
        }
        // enable force dark for white app dark mode;
        if (mIsWhiteAppDarkMode) {
            setViewRootImplForceDark(viewRootImpl, true, "WhiteAppDarkMode");
            return true;
        }
        // Reached only for apps on neither list, with system and app dark mode both on; the
        // decision then comes from the theme.
        Context context = viewRootImpl.mContext;
        boolean isSystemApp = (context.getApplicationInfo().isSystemApp()
                            || context.getApplicationInfo().isUpdatedSystemApp());
        TypedArray ta = context.obtainStyledAttributes(com.android.internal.R.styleable.Theme);
        // system or updated system apps whose theme clears this attribute do not use force dark
        if (isSystemApp && !ta.getBoolean(279, true)) {
            // The typed array is recycled on both exits before any further work.
            ta.recycle();
            setViewRootImplForceDark(viewRootImpl, false, "LightTheme");
            return true;
        }
        // when the attribute is undefined, force dark only if the app does not support dark mode itself
        boolean forceDarkAllowed = ta.getBoolean(278, !mIsDarkModeSupported);
        ta.recycle();
        setViewRootImplForceDark(viewRootImpl, forceDarkAllowed, "forceDarkAllowed");
        return true;
    }

    /**
     * Applies one decision to both the ViewRootImpl and its threaded renderer, passing 1 or 0 as
     * the renderer's int form of the flag.
     */
    private void setViewRootImplForceDark(ViewRootImpl viewRootImpl, boolean isForceDark, String reason) {
        viewRootImpl.setUseForceDark(isForceDark);
        if (viewRootImpl.mAttachInfo.mThreadedRenderer != null) {
            viewRootImpl.mAttachInfo.mThreadedRenderer.setForceDark(isForceDark?1:0);
        }
        String activityName = null;
        if (viewRootImpl.mView != null) {
            // Invalidating the whole tree makes every view record again, so content already
            // recorded with the old setting is redrawn.
            viewRootImpl.invalidateWorld(viewRootImpl.mView);
            activityName = getActivityName(viewRootImpl.mView);
        }
        // The log is written only when an activity can be found for the root view.
        if (reason != null && !TextUtils.isEmpty(activityName)) {
            Slog.i(TAG, "setViewRootImplForceDark: "+ isForceDark + " for " + activityName + ", reason: " + reason);
        }
    }

    /**
     * A true result puts the whole instance in origin mode. The global-mode debug bit forces false
     * so this implementation is used regardless of the service.
     */
    private boolean getForceDarkOriginState(String basePackage) {
        if ((mForceDarkDebug & FORCE_DARK_DEBUG_GLOBAL_MODE) != 0) {
            return false;
        }
        IBinder binder = ServiceManager.getService(Context.UI_MODE_SERVICE);
        // Transaction codes and argument order must match what the uiMode service reads; the same
        // pattern repeats in the other binder helpers below.
        int code = 16777209;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.app.IUiModeManager");
            _data.writeString(basePackage);
            // A missing service and a failed transact are treated alike; returning true makes the
            // app use the platform path, the same as the RemoteException branch.
            if (!(binder != null && binder.transact(code, _data, _reply, 0))) {
                Slog.e(TAG, "getForceDarkOriginState transact failed , mService: " + binder);
                return true;
            } else {
                // readException must be read before the result because the reply begins with the
                // exception header.
                _reply.readException();
                return _reply.readBoolean();
            }
        } catch (RemoteException e) {
            Slog.e(TAG,"callBinderTransact android.app.IUiModeManager " + code + " failed. " + e);
            // make sure app will not use force dark;
            return true;
        } finally {
            // Both parcels are recycled in finally, so they are released on every return path,
            // including the early ones.
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * A false result keeps force dark off through updateForceDarkMode; the global-mode debug bit
     * forces true.
     */
    private boolean getDarkModeAppSetting(String basePackage) {
        if ((mForceDarkDebug & FORCE_DARK_DEBUG_GLOBAL_MODE) != 0) {
            return true;
        }
        IBinder binder = ServiceManager.getService(Context.UI_MODE_SERVICE);
        int code = 16777213;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.app.IUiModeManager");
            _data.writeString(basePackage);
            // The algorithm value 0 is written after the package name, the order the service is
            // expected to read them.
            _data.writeInt(FORCE_DARK_ALGORITHM_DEFAULT);
            if (!(binder != null && binder.transact(code, _data, _reply, 0))) {
                Slog.e(TAG, "getDarkModeAppSetting transact failed , mService: " + binder);
                // make sure app will not use force dark;
                return false;
            } else {
                _reply.readException();
                return _reply.readBoolean();
            }
        } catch (RemoteException e) {
            Slog.e(TAG, "callBinderTransact android.app.IUiModeManager " + code + " failed. " + e);
            // make sure app will not use force dark;
            return false;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * No global-mode debug shortcut exists here; a failed call gives 2, which setConfigChanged
     * passes through without changing configChanges.
     */
    private int getInterceptRelaunchType(String basePackage) {
        IBinder binder = ServiceManager.getService(Context.UI_MODE_SERVICE);
        int code = 16777208;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.app.IUiModeManager");
            _data.writeString(basePackage);
            _data.writeInt(FORCE_DARK_ALGORITHM_DEFAULT);
            if (!(binder != null && binder.transact(code, _data, _reply, 0))) {
                // default is non-translation
                return 2;
            } else {
                _reply.readException();
                return _reply.readInt();
            }
        } catch (RemoteException e) {
            Slog.e(TAG, "callBinderTransact android.app.IUiModeManager " + code + " failed. " + e);
            // default is non-translation
            return 2;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Returns the hardware acceleration decision for a window. Force dark in this class works
     * through the threaded renderer, so a non-system app without its own dark resources gets
     * acceleration forced on while dark mode is on.
     */
    public boolean enableHardwareAccelerationIfNeeded(android.view.WindowManager.LayoutParams attrs) {
        boolean useHardwareAccelerated = (attrs.flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0;
        if(mForceDarkOrigin) {
            return useHardwareAccelerated;
        }
        // if app hasn't enabled hardware acceleration, but dark mode on and app doesn't support dark mode, enable it;
        if (!useHardwareAccelerated && mIsDarkModeEnabled && !mIsDarkModeSupported
                && !(mContext.getApplicationInfo().isSystemApp()
                || mContext.getApplicationInfo().isUpdatedSystemApp() )) {
            Slog.d(TAG, mContext.getPackageName() + " force enable hardware acceleration");
            return true;
        }
        // A set exclusion flag is consumed once: it is cleared and false returned for this single
        // call. The forced-enable branch above is checked first, so it takes precedence.
        if (mHardwareAccelerationExcluded) {
            mHardwareAccelerationExcluded = false;
            return false;
        }
        return useHardwareAccelerated;
    }

    /**
     * Reapplies config rules only while the window's renderer is in force dark mode; with force
     * dark off the view tree flags are left untouched.
     */
    public void updateForceDarkDecorView(View decorView) {
        if(mForceDarkOrigin) {
            return;
        }
        long t1 = SystemClock.uptimeMillis();
        if (decorView.mAttachInfo != null && decorView.mAttachInfo.mThreadedRenderer != null
                && decorView.mAttachInfo.mThreadedRenderer.isForceDark()) {
            // Must be set before applyForceDarkConfigDecorView, because updateForceDarkForView
            // reads this field for each view it visits.
            mDecorActivityName = getActivityName(decorView);
            boolean hasDebugConfig = (mForceDarkDebug & FORCE_DARK_DEBUG_UPDATE) != 0;
            // The update debug bit forces a full reapply on every call even when nothing is marked
            // dirty.
            if (decorView.getForceDarkState().isForceDarkViewTreeDirty() || hasDebugConfig) {
                applyForceDarkConfigDecorView(mDecorActivityName, decorView, hasDebugConfig);
            }
        }
        if ((mForceDarkDebug & FORCE_DARK_DEBUG_TIME) != 0) {
            long t2 = SystemClock.uptimeMillis() - t1;
            if (t2 > 0) {
                Slog.d(TAG, mDecorActivityName + " updateForceDarkDecorView time " + t2);
            }
        }
    }

    /**
     * Finds the activity config whose name is contained in the activity's toString text. The loop
     * does not stop at a match, so when several configs match, the last one in the list is the one
     * passed down.
     */
    private void applyForceDarkConfigDecorView(String activityContextName, View decorView, boolean forceUpdate) {
        ForceDarkActivityConfig activityConfig = null;
        if (!TextUtils.isEmpty(activityContextName) && mForceDarkAppConfig != null && mForceDarkAppConfig.getForceDarkActivityConfigList() != null) {
            for (ForceDarkActivityConfig config : mForceDarkAppConfig.getForceDarkActivityConfigList()) {
                if (activityContextName.contains(config.getActivityName())) {
                    // no need to apply all force dark view config under this activity
                    if (!config.getForceDark()) {
                        ForceDarkViewConfig rootConfig = new ForceDarkViewConfig();
                        rootConfig.setForceDark(false);
                        rootConfig.setBlackMask(config.hasBlackMask());
                        applyForceDarkViewConfig(decorView, rootConfig);
                        if (decorView.getForceDarkState() instanceof ViewForceDarkStateImpl) {
                            ViewForceDarkStateImpl impl = (ViewForceDarkStateImpl)decorView.getForceDarkState();
                            // Marking the decor as applied keeps the recursion from overwriting
                            // this root config unless a debug update is forced; the last call is
                            // markForceDarkViewTreeDirty, the flag the recursion tests through
                            // isForceDarkViewTreeDirty.
                            impl.markApplyForceDarkConfig();
                            impl.cleanForceDarkViewTreeDirty();
                            impl.markForceDarkViewTreeDirty();
                        }
                    }
                    activityConfig = config;
                }
            }
        }
        applyUpdateForceDarkViewRecursion(decorView, forceUpdate, activityConfig);
    }

    /**
     * Returns the Activity's toString text, or "" when no Activity is reached; config matching
     * relies on this text containing the activity class name.
     */
    private String getActivityName(View view) {
        if (view == null) {
            return "";
        }
        // just find first context for activity
        Context context = view.getContext();
        // if decorView, mContext is not activity, try get current activity
        if (view instanceof DecorView) {
            try {
                // A DecorView's own context is not the activity, so its window is read by
                // reflection and DecorViewStub supplies the window context; any failure is logged
                // and the view's context is used instead.
                Field window = DecorView.class.getDeclaredField("mWindow");
                window.setAccessible(true);
                context = DecorViewStub.getInstance().getWindowContext((PhoneWindow) window.get(view));
            } catch (Exception e) {
                Slog.i(TAG, e.getMessage(), e);
            }
        }
        // Walks base contexts until an Activity appears; the set stops the walk if a wrapper chain
        // loops back on itself. A context that is not a ContextWrapper ends the walk with "".
        HashSet<Context> contextLinkSet = new HashSet<>();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return context.toString();
            }
            if (contextLinkSet.contains(context)) {
                Slog.i(TAG, "cycle when get activity name for " + context);
                break;
            }
            contextLinkSet.add(context);
            context = ((ContextWrapper)context).getBaseContext();
        }
        return "";
    }

    /**
     * Depth-first walk that skips clean subtrees. Once a view is forced (debug flag or dirty
     * root), hasDebugConfig is passed to every descendant, so each of them is reset and reapplied
     * even if already marked applied.
     */
    private void applyUpdateForceDarkViewRecursion(View view, boolean debugAppConfig, ForceDarkActivityConfig activityConfig) {
        if (!view.getForceDarkState().isForceDarkViewTreeDirty() && !debugAppConfig) {
            return;
        }
        boolean hasDebugConfig = debugAppConfig || view.getForceDarkState().isForceDarkViewDirtyRoot();
        ViewForceDarkStateStub forceDarkState = view.getForceDarkState();
        if (forceDarkState instanceof ViewForceDarkStateImpl
                && (!((ViewForceDarkStateImpl) forceDarkState).isApplyForceDarkConfig() || hasDebugConfig)) {
            // State is reset before applying so hints and flags from an earlier pass do not linger
            // when the matching config changes.
            view.getForceDarkState().resetForceDarkState();
            updateForceDarkForView(view, activityConfig);
            ((ViewForceDarkStateImpl) forceDarkState).markApplyForceDarkConfig();
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view;
            int count = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < count; ++i) {
                String parentLayoutXmlName = view.getForceDarkState().getLayoutXmlName();
                View child = viewGroup.getChildAt(i);
                // Builds the layout name children are matched against before recursing into them.
                // Example: a parent named "item_row" with a child at xml index 2 gives the child
                // "item_row_2", and that child's child at index 0 becomes "item_row_2_0". Children
                // with index -1 keep their own name.
                if (!TextUtils.isEmpty(parentLayoutXmlName) && child.getForceDarkState().getXmlIndex() != -1) {
                    child.getForceDarkState().setLayoutXmlName(parentLayoutXmlName + "_" + child.getForceDarkState().getXmlIndex());
                }
                applyUpdateForceDarkViewRecursion(child, hasDebugConfig, activityConfig);
            }
        }
        // Cleared only after all children are processed, so a dirty flag set on this view still
        // covers the whole subtree during the walk.
        view.getForceDarkState().cleanForceDarkViewTreeDirty();
    }

    public boolean updateBackgroundRenderNode(View view, RenderNode backgroundRenderNode) {
        if (mForceDarkOrigin) {
            return false;
        }
        // Uses the config stored on the view during the tree walk; a background usage of -1 means
        // none was given, and false leaves the caller's default handling.
        ForceDarkViewConfig config = ForceDarkViewTagUtils.getForceDarkViewConfig(view);
        if (config != null && config.getBackgroundUsage() != -1) {
            backgroundRenderNode.setUsageHint(config.getBackgroundUsage());
            return true;
        }
        return false;
    }

    public boolean updateBackgroundDrawable(View view, Drawable background, Canvas canvas) {
        if (mForceDarkOrigin) {
            return false;
        }
        ThreadedRenderer renderer = view.getThreadedRenderer();
        // The canvas is told to darken only when the window renderer is in force dark and this
        // view's render node allows it.
        if (renderer != null && renderer.isForceDark() && view.mRenderNode.isForceDarkAllowed()) {
            canvas.setForceDark(true);
        }
        // Rule bit 0x40 targets image views with no foreground drawable whose background was
        // classified as "Dark"; they get usage hint 2 on the view's node.
        if ((MiuiForceDarkConfigManagerStub.getMainRule() & 0x40) != 0 && view instanceof ImageView && ((ImageView) (view)).getDrawable() == null &&
                "Dark".equals(view.getForceDarkState().getBackgroundBitmapPalette())) {
            view.mRenderNode.setUsageHint(2);
            return true;
        }
        else if ((MiuiForceDarkConfigManagerStub.getMainRule() & 0x20) != 0) {
            if (background != null && this.isLoadedFromResources(background) && background instanceof StateListDrawable) {
                view.mRenderNode.setUsageHint(103);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true whenever the window renders in force dark outside origin mode; only views
     * carrying a stored config get a debug outline, and only when the draw debug bit is set.
     */
    public boolean dispatchDraw(View view, Canvas canvas) {
        if (view.mAttachInfo != null && view.mAttachInfo.mThreadedRenderer != null
                && view.mAttachInfo.mThreadedRenderer.isForceDark()) {
            if(mForceDarkOrigin) {
                return false;
            }
            ForceDarkViewConfig flag = ForceDarkViewTagUtils.getForceDarkViewConfig(view);
            if (flag != null) {
                drawDebugRect(view, canvas);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true only when a mask was drawn. Color #50000000 is black at alpha 0x50, about 31
     * percent opacity, laid over the view's content.
     */
    public boolean drawBlackMask(View view, Canvas canvas) {
        if (view.mAttachInfo != null && view.mAttachInfo.mThreadedRenderer != null
                && view.mAttachInfo.mThreadedRenderer.isForceDark()) {
            if (mForceDarkOrigin) {
                return false;
            }
            ForceDarkViewConfig config = ForceDarkViewTagUtils.getForceDarkViewConfig(view);
            if (config != null) {
                drawDebugRect(view, canvas);
            }
            if (config != null && !config.getForceDark() && config.hasBlackMask()) {
                // draw black mask
                canvas.drawColor(Color.parseColor("#50000000"));
                return true;
            } else if (config == null && (MiuiForceDarkConfigManagerImpl.getInstance().getSecondaryRule() & 0x00000020) != 0 && view instanceof WebView) {//WebView
                view.setForceDarkAllowed(false);
                canvas.drawColor(Color.parseColor("#50000000"));
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The stroke is drawn centered on the rectangle edge, so the rectangle is inset by half the
     * stroke. Example: a 200 by 150 view gets width 10 and rect (5, 5, 195, 145); a 100 by 100
     * view gets width 4 and rect (2, 2, 98, 98).
     */
    private void drawDebugRect(View view, Canvas canvas) {
        if ((mForceDarkDebug & FORCE_DARK_DEBUG_DRAW) == 0) {
            return;
        }
        RectF rectF = new RectF();
        int paintWidth = 4;
        if (view.getWidth() > 100 && view.getHeight() > 100) {
            paintWidth = 10;
        }
        mDebugPaint.setStrokeWidth(paintWidth);
        rectF.left = paintWidth / 2;
        rectF.right = view.getWidth() - paintWidth / 2;
        rectF.top = paintWidth / 2;
        rectF.bottom = view.getHeight() - paintWidth / 2;
        canvas.drawRect(rectF, mDebugPaint);
    }

    private void updateForceDarkForView(View view, ForceDarkActivityConfig activityConfig) {
        String viewName = view.getClass().getName();
        String activityContextName = mDecorActivityName;
        // Configured rules win; the name and class heuristics below run only when no config
        // matched this view.
        if (!applyForceDarkConfigView(view, viewName, activityContextName, activityConfig)) {
            if ((MiuiForceDarkConfigManagerImpl.getInstance().getMainRule() & 0x00000001) != 0) {
                // Resource entry names are lowercased and checked for background or button words;
                // lookups that throw, such as ids not found in resources, are ignored and leave
                // the hint unset.
                if (view.mID != View.NO_ID) {
                    try {
                        String entryName = view.getResources().getResourceEntryName(view.mID);
                        if (entryName != null) {
                            entryName = entryName.toLowerCase();
                            if (entryName.contains("bg") || entryName.contains("background")) {
                                view.mRenderNode.setUsageHint(1);
                            } else if (entryName.contains("btn") || entryName.contains("button")) {
                                view.mRenderNode.setUsageHint(101);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // The class name checks run after the id checks and can override them. Example: a
                // TextView with id "title_bg" first gets hint 1 from its id, then 101 from its
                // class.
                if (viewName.contains("Blur")) {
                    view.mRenderNode.setUsageHint(1);
                } else if (view instanceof TextView || viewName.contains("Button")) {
                    view.mRenderNode.setUsageHint(101);
                } else if (viewName.contains("LottieAnimationView")) {
                    view.mRenderNode.setUsageHint(1);
                }
            } else if (view instanceof ImageView && (MiuiForceDarkConfigManagerStub.getMainRule() & 0x20) != 0) {
                ImageView imageView = (ImageView) view;
                Drawable d = imageView.getDrawable();
                if (d != null && this.isLoadedFromResources(d) && d instanceof StateListDrawable) {
                    view.mRenderNode.setUsageHint(103);
                }
            }
        }
    }

    /**
     * Returns true when a config decided this view. The activity config counts only while it still
     * matches the current decor activity name; an activity with force dark off disables every view
     * in it, otherwise its own view list is tried before the app's global list.
     */
    private boolean applyForceDarkConfigView(View view, String viewName, String activityContextName, ForceDarkActivityConfig activityConfig) {
        if (viewName != null && activityContextName != null && mForceDarkAppConfig != null) {
            if (activityConfig != null && activityConfig.getActivityName() != null && activityContextName.contains(activityConfig.getActivityName())) {
                if (!activityConfig.getForceDark()) {
                    view.setForceDarkAllowed(false);
                    return true;
                }
                if (applyForceDarkViewConfigList(view, viewName, activityConfig.getForceDarkViewConfigList())) {
                    return true;
                }
            }
            return applyForceDarkViewConfigList(view, viewName, mForceDarkAppConfig.getForceDarkViewGlobalConfigList());
        }
        return false;
    }

    /**
     * The first matching config wins. A config without position info applies on a class, id and
     * layout match alone; one with position info also needs every positional condition to hold.
     */
    private boolean applyForceDarkViewConfigList(View view, String viewName, List<ForceDarkViewConfig> forceDarkViewConfigList) {
        if (view == null || viewName == null || forceDarkViewConfigList == null) {
            return false;
        }
        for (ForceDarkViewConfig config : forceDarkViewConfigList) {
            if (checkForceDarkViewConfigSuccess(view, config)) {
                List<ForceDarkViewPositionInfo> positionInfoList = config.getForceDarkViewPositionInfoList();
                if (positionInfoList == null || positionInfoList.size() <= 0) {
                    applyForceDarkViewConfig(view, config);
                    return true;
                }
                if (checkViewConditionSuccess(view, positionInfoList)) {
                    applyForceDarkViewConfig(view, config);
                    return true;
                }
            }
        }
        return false;
    }

    private void applyForceDarkViewConfig(View view, ForceDarkViewConfig config) {
        // Storing the config on the view lets the draw-time hooks (updateBackgroundRenderNode,
        // dispatchDraw, drawBlackMask) read it back later.
        ForceDarkViewTagUtils.setForceDarkViewConfig(view, config);
        if (!config.getForceDark()) {
            view.setForceDarkAllowed(false);
        } else {
            view.setForceDarkAllowed(true);
            // we just apply usage hint, not algorithm or others
            if (config.getUsage() != -1) {
                view.mRenderNode.setUsageHint(config.getUsage());
            }
        }
    }

    /**
     * The class name check is a substring test, so a config naming "Button" matches every class
     * whose full name contains it. The id and the layout name must each match exactly when the
     * config sets them; an empty value skips that check.
     */
    private boolean checkForceDarkViewConfigSuccess(View view, ForceDarkViewConfig config) {
        String viewName = view.getClass().getName();
        if (!viewName.contains(config.getViewName())) {
            return false;
        }
        String id = ForceDarkViewTagUtils.getViewId(view);
        if (!TextUtils.isEmpty(config.getId()) && !config.getId().equals(id)) {
            return false;
        } else if (!TextUtils.isEmpty(config.getXmlIndexId()) && !config.getXmlIndexId().equals(view.getForceDarkState().getLayoutXmlName())) {
            return false;
        }
        return true;
    }

    /**
     * Level -1 returns the view itself, 0 its direct parent, 1 the grandparent, and so on. null is
     * returned when the chain runs out or reaches a parent that is not a View, such as the
     * ViewRootImpl.
     */
    private View getParentView(View view, int parentLevel) {
        if (parentLevel < 0) {
            return view;
        }
        if (view != null && view.getParent() instanceof View) {
            View parent = (View)view.getParent();
            return getParentView(parent, parentLevel - 1);
        }
        return null;
    }

    /**
     * Every position entry must match for the config to apply. Each entry climbs to an ancestor,
     * optionally picks that ancestor's child at index (-1 keeps the ancestor itself), then checks
     * class name, id and layout name like the config itself.
     */
    private boolean checkViewConditionSuccess(View view, List<ForceDarkViewPositionInfo> positionInfoList) {
        for (ForceDarkViewPositionInfo info : positionInfoList) {
            int parentLevel = info.getParent();
            int index = info.getIndex();
            View parentView = getParentView(view,parentLevel);
            View resultView;
            if (parentView == null) {
                return false;
            }
            if (index == -1) {
                resultView = parentView;
            } else {
                // ViewGroup.getChildAt returns null for an index outside the child count, which
                // the null check below turns into a failed match.
                resultView = ((ViewGroup)parentView).getChildAt(index);
            }
            if (resultView == null) {
                return false;
            }
            String viewName = resultView.getClass().getName();
            if (!viewName.contains(info.getViewName())) {
                return false;
            }
            if (!TextUtils.isEmpty(info.getId())) {
                String id = ForceDarkViewTagUtils.getViewId(resultView);
                if (TextUtils.isEmpty(id)) {
                    return false;
                }
                if (!info.getId().equals(id)) {
                    return false;
                }
            }
            String parentLayoutXmlName = info.getXmlIndexId();
            if (!TextUtils.isEmpty(parentLayoutXmlName) &&
                    !parentLayoutXmlName.equals(resultView.getForceDarkState().getLayoutXmlName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the config object is replaced; the black and white list flags and the rules given to
     * the config manager keep their values from initialize, and nothing is redrawn here.
     */
    public void onForceDarkConfigChanged(String forceDarkAppConfigString) {
        if (mForceDarkOrigin) {
            return;
        }
        Slog.i(TAG, "onForceDarkConfigChanged");
        mForceDarkAppConfig = ForceDarkConfigUtils.parseForceDarkAppConfig(forceDarkAppConfigString);
    }

    /**
     * Runs updateForceDarkMode for each attached root whose app window is visible, posted to that
     * root's own handler rather than run on the calling thread. Roots without a handler are
     * skipped.
     */
    private void refreshForceDarkMode(boolean add) {
        ArrayList<View> rootList = WindowManagerGlobal.getInstance().getWindowViews();
        for (View root : rootList) {
            if (root.isAttachedToWindow() && root.mAttachInfo != null && root.mAttachInfo.mViewRootImpl != null && root.mAttachInfo.mViewRootImpl.mAppVisible) {
                Handler handler = root.getHandler();
                final boolean forceUpdateConfigModle = add;
                if (handler != null) {
                    handler.post(() -> {
                        if (forceUpdateConfigModle) {
                            // With add set, each root gets markForceDarkDirtyRoot first; the
                            // recursion reads isForceDarkViewDirtyRoot to force reapplying config
                            // below a root.
                            root.getForceDarkState().markForceDarkDirtyRoot();
                        }
                        updateForceDarkMode(root.mAttachInfo.mViewRootImpl);
                    });
                }
            }
        }
    }

    /**
     * The system UI process registers even in origin mode, so it keeps receiving splash screen map
     * updates for other packages.
     */
    public void registerAppDarkModeObserver(Context context) {
        if (context == null || (mForceDarkOrigin && !isSystemUiProcess(context.getPackageName()))
                || mAppDarkModeObserverRegisted)
            return;
        if (context.getPackageName() != null && context.getApplicationInfo().processName != null) {
            MiuiBinderProxy ui = new MiuiBinderProxy(ServiceManager.getService(Context.UI_MODE_SERVICE),
                    "android.app.IUiModeManager");
            // The one-way call sends the observer binder with package name, pid and user id, and
            // returns without waiting; the registered flag is set right after.
            ui.callOneWayTransact(16777212,
                    new AppDarkModeObserver().asBinder(), context.getPackageName(), android.os.Process.myPid(), context.getUserId());
            mAppDarkModeObserverRegisted = true;
        } else {
            Slog.i(TAG, "registAppDarkModeObserver, packageName: " + context.getPackageName()
            + " processName: " + context.getApplicationInfo().processName + " UserId: " + context.getUserId());
        }
    }

    /**
     * Receives uiMode service callbacks; they arrive on a binder thread, not the main thread.
     */
    private class AppDarkModeObserver extends IAppDarkModeObserver.Stub {

        @Override
        public void onAppDarkModeChanged(boolean enable) throws RemoteException {
            Slog.i(TAG, mContext.getPackageName() + " " + mContext.getUserId() + " onAppDarkModeChanged " + enable);
            // The flag is set before the refresh so each posted updateForceDarkMode sees the new
            // value.
            mIsAppDarkModeEnable = enable;
            refreshForceDarkMode(false);
            updateNavigationBarColor();
        }

        @Override
        public void onAppSplashScreenChanged(Map splashScreenMap) throws RemoteException {
            // The incoming map is copied and the field swapped in one assignment, so readers see
            // either the old or the new map.
            mSplashScreenMap = new HashMap<String, Integer>(splashScreenMap);
        }

        /**
         * Exposes the decision flags for debugging; the full app config is included only when the
         * config debug bit is set.
         */
        public void onDump(Bundle dumpBundle) {
            /* add for force dark debug dump */
            dumpBundle.putString("  mDecorActivityName", mDecorActivityName );
            dumpBundle.putString("  mForceDarkOrigin", String.valueOf(mForceDarkOrigin));
            dumpBundle.putString("  mForceDarkDebug", String.valueOf(mForceDarkDebug));
            dumpBundle.putString("  mIsDarkModeEnabled", String.valueOf(mIsDarkModeEnabled));
            dumpBundle.putString("  mIsDarkModeSupported", String.valueOf(mIsDarkModeSupported));
            dumpBundle.putString("  mIsAppDarkModeEnable", String.valueOf(mIsAppDarkModeEnable));
            dumpBundle.putString("  mIsBlackAppDarkMode", String.valueOf(mIsBlackAppDarkMode));
            dumpBundle.putString("  mIsWhiteAppDarkMode", String.valueOf(mIsWhiteAppDarkMode));
            dumpBundle.putString("  mIsInputMethod", String.valueOf(mIsInputMethod));

            if ((mForceDarkDebug & FORCE_DARK_DEBUG_CONFIG) != 0) {
                dumpBundle.putString("  mForceDarkAppConfig", String.valueOf(mForceDarkAppConfig));
            }
        }
    }

    @Override
    public void updateForceDarkBeginRecording(View view, boolean lastForceDarkAllowed, RecordingCanvas recordingCanvas ) {
        if (mForceDarkOrigin) {
            return;
        }
        if (view == null || recordingCanvas == null) {
            return;
        }

        ViewRootImpl viewRootImpl = view.getViewRootImpl();
        if (viewRootImpl == null) {
            return;
        }
        // All four conditions must hold: user setting, system night mode, the view's own allowance
        // and the window-level decision from updateForceDarkMode.
        boolean forceDark = mIsAppDarkModeEnable && mIsDarkModeEnabled && lastForceDarkAllowed && viewRootImpl.getUseForceDark();
        recordingCanvas.setForceDark(forceDark);
    }

    @Override
    public void updateForceDarkEndRecording(View view, boolean lastForceDarkAllowed, RecordingCanvas recordingCanvas) {
        if (mForceDarkOrigin) {
            return;
        }
        if (view == null || recordingCanvas == null) {
            return;
        }

        ViewRootImpl viewRootImpl = view.getViewRootImpl();
        if (viewRootImpl == null) {
            return;
        }
        // The mask is drawn on the recording canvas after the content recorded before this call,
        // so it lies on top of that content.
        drawBlackMask(view, recordingCanvas);
    }


    public void updateBeforeViewDraw(View view, Canvas canvas) {
        if (mForceDarkOrigin) {
            return;
        }

        ViewRootImpl viewRootImpl = view.getViewRootImpl();
        // A view without a ViewRootImpl is never darkened on this path.
        boolean rootViewForceDark = viewRootImpl != null && viewRootImpl.getUseForceDark();
        boolean viewForceDark = view.isForceDarkAllowed();
        // On software canvases a view whose force dark was turned off by updateAfterViewDraw still
        // counts as allowed through the software force dark flag.
        if (!viewForceDark && !canvas.isHardwareAccelerated()
                && view.getForceDarkState() instanceof ViewForceDarkStateImpl) {
            viewForceDark = ((ViewForceDarkStateImpl) view.getForceDarkState()).isUseSoftwareForceDark();
        }
        boolean forceDark = mIsAppDarkModeEnable && mIsDarkModeEnabled && rootViewForceDark && viewForceDark;
        canvas.setForceDark(forceDark);
    }

    public void updateAfterViewDraw(View view, Canvas canvas) {
        if (mForceDarkOrigin) {
            return;
        }

        // After a software draw that used force dark, the render node's force dark is switched off
        // and the view is flagged, and updateBeforeViewDraw reads that flag back on later software
        // draws.
        if (canvas.hasForceDark() && !canvas.isHardwareAccelerated()) {
            view.mRenderNode.setForceDarkAllowed(false);
            if (view.getForceDarkState() instanceof ViewForceDarkStateImpl) {
                ((ViewForceDarkStateImpl) view.getForceDarkState()).setUseSoftwareForceDark(true);
            }
        }
    }
        
    public boolean changePaintWhenDrawText(BaseCanvas canvas, Paint paint) {
        if (mForceDarkOrigin) {
            return false;
        }
        // The three paint hooks below all leave paints unchanged in origin mode and otherwise
        // delegate to ForceDarkSoftWareDrawUtils.
        return ForceDarkSoftWareDrawUtils.changePaintWhenDrawText(canvas,paint);
    }

    public boolean changePaintWhenDrawPatch(BaseCanvas canvas, Paint paint) {
        if (mForceDarkOrigin) {
            return false;
        }
        return ForceDarkSoftWareDrawUtils.changePaintWhenDrawPatch(canvas,paint);
    }

    public boolean changePaintWhenDrawRect(BaseCanvas canvas, Paint paint) {
        if (mForceDarkOrigin) {
            return false;
        }
        return ForceDarkSoftWareDrawUtils.changePaintWhenDrawRect(canvas,paint);
    }

    /**
     * Reflects lightness around 55: the new L is 110 minus the old, capped at 100, and applied
     * only when it makes the color lighter. Example: black (L 0) becomes L 100, white; L 50
     * becomes 60; L 55 or above is left alone and false is returned. Alpha is kept.
     */
    public boolean makeLight(Paint paint){
        if(paint == null){
            return false;
        }
        long color = paint.getColorLong();
        // L min is 0 and L max is 100.
        // Large values of L will just result in white color
        // Small values of L give deeper dark values
        final float L = 110.0F;

        float[] lab = mRgbToLab.transform(android.graphics.Color.red(color), android.graphics.Color.green(color), android.graphics.Color.blue(color));
        float originalL = lab[0];
        float updatedL = Math.min(L-originalL, 100.0F);
        if (updatedL > originalL) {
            lab[0] = updatedL;
            float[] rgb = mLabToRgb.transform(lab);
            paint.setColor(Color.pack(rgb[0], rgb[1], rgb[2], Color.alpha(color)));
            return true;
        }
    
        return false;
    }

    /**
     * Same reflection as makeLight but applied only when it darkens. Example: white (L 100)
     * becomes L 10, near black; L 60 becomes 50; L 55 and below are unchanged and false is
     * returned.
     */
    public boolean makeDark(Paint paint){
        if(paint == null){
            return false;
        }
        long color = paint.getColorLong();
        // L min is 0 and L max is 100.
        // Large values of L will just result in white color
        // Small values of L give deeper dark values
        final float L = 110.0F;

        float[] lab = mRgbToLab.transform(Color.red(color), Color.green(color), Color.blue(color));
        float originalL = lab[0];
        float updatedL = Math.min(L-originalL, 100.0F);
        if (updatedL < originalL) {
            lab[0] = updatedL;
            float[] rgb = mLabToRgb.transform(lab);
            paint.setColor(Color.pack(rgb[0], rgb[1], rgb[2], Color.alpha(color)));
            return true;
        }

        return false;
    }

    /**
     * Int form of makeDark for ARGB colors; the color is returned unchanged when reflecting
     * lightness would not darken it, e.g. a dark gray at L 30 would become 80, so it is kept.
     */
    public int makeDark(int colorInt) {
        long color = android.graphics.Color.pack(colorInt);
        final float L = 110.0F;
        float[] lab = mRgbToLab.transform(android.graphics.Color.red(color), android.graphics.Color.green(color), android.graphics.Color.blue(color));
        float originalL = lab[0];
        float updatedL = Math.min(L-originalL, 100.0F);
        if (updatedL < originalL) {
            lab[0] = updatedL;
            float[] rgb = mLabToRgb.transform(lab);
            return android.graphics.Color.toArgb(android.graphics.Color.pack(rgb[0], rgb[1], rgb[2], android.graphics.Color.alpha(color)));
        }

        return colorInt;
    }

    /**
     * Returns null when the service is missing, the call fails or throws RemoteException; the
     * parsed config is returned otherwise.
     */
    private ForceDarkAppConfig getForceDarkAppConfig(String pkgName) {
        IBinder binder = ServiceManager.getService(Context.UI_MODE_SERVICE);
        int code = 16777211;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ForceDarkAppConfig forceDarkAppConfig = null;
        try {
            data.writeInterfaceToken("android.app.IUiModeManager");
            data.writeString(pkgName);
            if (!(binder != null && binder.transact(code, data, reply, 0))) {
                return null;
            }   
            reply.readException();
            String forceDarkAppConfigJsonString = reply.readString();
            forceDarkAppConfig = ForceDarkConfigUtils.parseForceDarkAppConfig(forceDarkAppConfigJsonString);
        } catch (RemoteException e) {
            Slog.e(TAG, "callBinderTransact android.app.IUiModeManager " + code + " failed. " + e);
            return null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return forceDarkAppConfig;
    }
    
    public boolean updateForceDarkAllowedAttr(View view, TypedArray typedArray) {
        // apply forceDarkAllowed attr
        if (mForceDarkOrigin) {
            return false;
        }
        // Starts from the view's typed attribute with true as default; rule bit 0x80 forces every
        // view on, and bit 0x8 forces text views on, including classes that only end in "TextView"
        // without extending TextView.
        boolean forceDarkAllowed = typedArray.getBoolean(102, true);
        if ((MiuiForceDarkConfigManagerStub.getMainRule() & 0x00000080) != 0) {
            forceDarkAllowed = true;
        } else if ((MiuiForceDarkConfigManagerStub.getMainRule() & 0x00000008) != 0 && (view instanceof TextView ||
                view.getClass().getName().endsWith("TextView"))) {
            forceDarkAllowed = true;
        }
        // The decision goes straight to the render node, and true tells the caller it was handled.
        view.mRenderNode.setForceDarkAllowed(forceDarkAllowed);
        return true;
    }

    /**
     * A setting of 2, which is also the value for unknown packages, leaves the splash screen
     * alone; otherwise it is darkened only while the system is in night mode.
     */
    public boolean updateForceDarkSplashScreen(SplashScreenView view, Drawable mOverlayDrawable , int mBackgroundColor, String mPackageName) {
        // apply forceDark attr for splashscreen
        if (getForceDarkForSplashScreen(mPackageName) == 2) {
            return false;
        }
        if (!mIsDarkModeEnabled) {
            return false;
        }
        if (mOverlayDrawable != null) {
            if (mOverlayDrawable instanceof ColorDrawable) {
                ((ColorDrawable)mOverlayDrawable).setColor(makeDark(((ColorDrawable) mOverlayDrawable).getColor()));
            } else {
                // Multiplying by 0xFF444444 scales each color channel by 0x44 / 0xFF, about 0.27,
                // e.g. a white channel of 255 becomes 68.
                mOverlayDrawable.setColorFilter(0xFF444444, PorterDuff.Mode.MULTIPLY);
            }
        } else {
            // Without an overlay the background color is darkened through makeDark, so already
            // dark backgrounds stay as they are.
            view.setBackgroundColor(makeDark(mBackgroundColor));
        }
        return true;
    }

    private int getForceDarkForSplashScreen(String pkg) {
        if (mSplashScreenMap == null) {
            return 2;
        }
        return mSplashScreenMap.getOrDefault(pkg, 2);
    }

    /**
     * Returns an empty map on any failure, which makes every package read as 2 in
     * getForceDarkForSplashScreen.
     */
    private HashMap<String, Integer> getAllForceDarkSettingsForSplashScreen() {
        IBinder binder = ServiceManager.getService(Context.UI_MODE_SERVICE);
        int code = 16777207;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.app.IUiModeManager");
            if (!(binder != null && binder.transact(code, data, reply, 0))) {
                return new HashMap<String, Integer>();
            } else {
                reply.readException();
                return reply.readHashMap(HashMap.class.getClassLoader(), String.class, Integer.class);
            }
        } catch (RemoteException e) {
            Slog.e(TAG, "callBinderTransact android.app.IUiModeManager " + code + " failed. " + e);
            return new HashMap<String, Integer>();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Debug-only path that replaces the app config from a JSON file named after the package in the
     * app's data directory, then pushes the new rules and refreshes every visible root.
     */
    public void loadForceDarkConfig(ViewRootImpl viewRootImpl) {
        if (viewRootImpl == null) {
            Slog.i(TAG, "can not debug load config without a ViewRoot");
            return;
        }
        // Loading is refused unless the config debug bit was set at initialize.
        if ((mForceDarkDebug & FORCE_DARK_DEBUG_CONFIG) == 0) {
            Slog.i(TAG, "loading debug config is not allowed except debugging config");
            return;
        }
        String configStr = null;
        String debugConfigFile = viewRootImpl.mContext.getDataDir() + "/" + viewRootImpl.mContext.getPackageName() + ".json";
        try (FileInputStream inputStream = new FileInputStream(debugConfigFile)) {
            // The buffer is sized from available() and filled by one read call.
            int len = inputStream.available();
            byte[] bytes = new byte[len];
            inputStream.read(bytes);
            configStr = new String(bytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // configStr stays null when opening or reading the file failed.
        if (configStr == null) {
            Slog.i(TAG, debugConfigFile + " is not available");
            return;
        }
        ForceDarkAppConfig config = ForceDarkConfigUtils.parseForceDarkAppConfig(configStr);
        if (config != null) {
            Toast.makeText(viewRootImpl.mContext, "apply debug config", Toast.LENGTH_SHORT).show();
            mForceDarkAppConfig = config;
            DisplayMetrics metrics = viewRootImpl.mContext.getResources().getDisplayMetrics();
            // The new rules must reach the config manager before the refresh so redrawn views see
            // them.
            MiuiForceDarkConfigManagerImpl.getInstance().setConfig(metrics.density, mForceDarkAppConfig.getMainRule(), mForceDarkAppConfig.getSecondaryRule(), mForceDarkAppConfig.getTertiaryRule());
            // add set to true marks every root as a dirty root, so configs are reapplied even to
            // views already marked applied.
            refreshForceDarkMode(true);
            Slog.i(TAG, "load debug config from " + debugConfigFile);
        } else {
            Slog.i(TAG,"can not load null config");
        }
    }

    /**
     * Adds force dark state to the view hierarchy dump; the render node stubs are cast to
     * RenderNodeStubImpl to reach their usage hint and bitmap stream data.
     */
    public void addForceDarkProperty(View view, ViewHierarchyEncoder stream) {
        stream.addProperty("miui:viewClasses", view.getForceDarkState().getViewClass());
        stream.addProperty("miui:backgroundDrawableName",view.getForceDarkState().getBackgroundDrawableName());
        stream.addProperty("miui:backgroundPalette", view.getForceDarkState().getBackgroundBitmapPalette());
        stream.addProperty("miui:backgroundFromRes",view.getForceDarkState().isBackgroundLoadedFromResources());
        stream.addProperty("miui:isForceDarkAllowed", view.isForceDarkAllowed());
        //add view background color property
        Drawable backgroundDrawable = view.getBackground();
        if (backgroundDrawable != null && backgroundDrawable instanceof ColorDrawable) {
            // Integer.toHexString drops leading zeros, e.g. 0xFFFFFFFF gives "ffffffff" while
            // 0x0000FF00 gives "ff00".
            stream.addProperty("miui:backgroundColor",
                    Integer.toHexString(((ColorDrawable) backgroundDrawable).getColor()));
        }
        stream.addProperty("miui:usageHint",view.getForceDarkState().getUsageHint());
        stream.addProperty("miui:forceDarkUsageHint",view.getForceDarkState().getForceDarkUsageHint());
        if (view.mBackgroundRenderNode != null) {
            stream.addProperty("miui:backgroundUsageHint",
                    ((RenderNodeStubImpl)view.mBackgroundRenderNode.getRenderNodeStub()).getUsageHint());
        }
        stream.addProperty("miui:foregroundBitmapStreams",
                ((RenderNodeStubImpl)view.getRenderNode().getRenderNodeStub()).getBitmapStreams());
        if (view.mBackgroundRenderNode != null) {
            stream.addProperty("miui:backgroundBitmapStreams",
                    ((RenderNodeStubImpl)view.mBackgroundRenderNode.getRenderNodeStub()).getBitmapStreams());
        }
        // The generated matching conditions are added only with the config debug bit.
        if ((mForceDarkDebug & FORCE_DARK_DEBUG_CONFIG ) != 0) {
            stream.addProperty("miui:conditions",
                    ForceDarkViewTagUtils.generateViewConditions(view).toString());
        }
    }

    /**
     * Applies only when the change is exactly the uiMode bit and only the night bits of uiMode
     * differ. Example: switching light to dark with the same type bits qualifies; a change that
     * also alters screen size does not.
     */
    public boolean shouldInterceptUiModeRelaunch(String pkgName, int changes, Configuration newConfig, Configuration lastConfig) {
        if (changes == ActivityInfo.CONFIG_UI_MODE
                && (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                != (lastConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                && (newConfig.uiMode & (~Configuration.UI_MODE_NIGHT_MASK))
                == (lastConfig.uiMode & (~Configuration.UI_MODE_NIGHT_MASK))) {
            if (TextUtils.equals(pkgName, mContext.getPackageName())) {
                // For this process's own package the cached type is used, and interception also
                // needs the current configuration to be in night mode.
                return mInterceptRelaunchType == 1
                        && mIsDarkModeEnabled;
            } else {
                // Other packages cost a binder call on each check.
                return getInterceptRelaunchType(pkgName) == 1;
            }
        }
        return false;
    }

    /**
     * Shares the trigger test with shouldInterceptUiModeRelaunch but skips the night mode
     * requirement, returning configChanges adjusted by setConfigChanged.
     */
    public int adaptUiModeConfigChanged(String pkgName, int changes, int configChanges, Configuration newConfig, Configuration lastConfig) {
        if (changes == ActivityInfo.CONFIG_UI_MODE
                && (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                != (lastConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                && (newConfig.uiMode & (~Configuration.UI_MODE_NIGHT_MASK))
                == (lastConfig.uiMode & (~Configuration.UI_MODE_NIGHT_MASK))) {
            if (TextUtils.equals(pkgName, mContext.getPackageName())) {
                return setConfigChanged(mInterceptRelaunchType, configChanges);
            } else {
                return setConfigChanged(getInterceptRelaunchType(pkgName), configChanges);
            }
        }
        return configChanges;
    }

    // relaunch type 1 handles the ui mode change in place, 3 forces a relaunch, 2 leaves it unchanged
    private int setConfigChanged(int relaunchType, int configChanges) {
        // Example with configChanges 0: type 1 returns CONFIG_UI_MODE, type 3 returns 0, and type
        // 2 or any other value returns 0 unchanged.
        if (relaunchType == 2) {
            return configChanges;
        } else if (relaunchType == 1){
            configChanges = configChanges | ActivityInfo.CONFIG_UI_MODE;
        } else if(relaunchType == 3) {
            configChanges = configChanges & (~ActivityInfo.CONFIG_UI_MODE);
        }
        return configChanges;
    }

    /**
     * Adds a color filter to a bitmap-shader paint drawn into a recording canvas when one of the
     * rule or hint cases below matches; every other case returns without touching the paint.
     */
    public void updateForceDarkBeforeDrawPath(Boolean forceDark, Paint paint, Canvas canvas) {
        if (!forceDark) {
            return;
        }
        if (paint == null || canvas == null) {
            return;
        }
        // Nothing is done unless secondary rule bit 0x40 or main rule bit 0x4 is set.
        if ((MiuiForceDarkConfigManagerImpl.getInstance().getSecondaryRule() & 0x00000040) == 0
                && (MiuiForceDarkConfigManagerImpl.getInstance().getMainRule() & 0x00000004) == 0) {
            return;
        }
        Shader shader = paint.getShader();
        if (shader == null) {
            return;
        }
        if (!(shader instanceof BitmapShader)) {
            return;
        }
        Bitmap bitmap = ((BitmapShader) shader).getBitmap();
        if (bitmap == null) {
            return;
        }

        RenderNode renderNode = null;
        if (canvas instanceof RecordingCanvas) {
            renderNode = ((RecordingCanvas)canvas).mNode;
        }

        if (renderNode == null) {
            return;
        }
        boolean needHandleShader = false;
        // The hint comes from the node being recorded, as set earlier through setUsageHint during
        // config application.
        int usageHint = ((RenderNodeStubImpl)renderNode.getRenderNodeStub()).getUsageHint();
        // inverts RGB and keeps alpha
        ColorMatrix matrix = new ColorMatrix(
                new float[] {
                        -1f, 0,    0,    0, 0,
                        0, -1f, 0,    0, 0,
                        0,    0, -1f, 0, 0,
                        0,    0,    0,    1f, 0,
                }
        );
        // Three independent cases can enable the filter: rule bit 0x400 for palette-1 asset
        // bitmaps on a hint-107 node, rule bit 0x4 for an opaque black paint color, and palette-1
        // bitmaps on a hint-1 node.
        if ((MiuiForceDarkConfigManagerStub.getMainRule() & 0x00000400) != 0 && bitmap.isAsset()
                && bitmap.palette() == 1 && usageHint == 107) {
            needHandleShader = true;
        }
        if ((MiuiForceDarkConfigManagerStub.getMainRule() & 0x00000004) != 0) {
            if (paint.getColor() == Color.BLACK) {
                needHandleShader = true;
            }
        }
        if (bitmap.palette() == 1 && usageHint == 1) {
            needHandleShader = true;
        }
        if (needHandleShader) {
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
    }

    public void setLoadedFromResources(Drawable drawable){
        if (drawable == null){
            return;
        }
        // Records the mark on the drawable through DrawableProxy so isLoadedFromResources can read
        // it back later.
        DrawableProxy.mLoadedFromResources.set(drawable,true);
    }

    @Override
    public boolean isLoadedFromResources(Drawable drawable){
        return DrawableProxy.mLoadedFromResources.get(drawable);
    }
    
    /**
     * Tags the inflated layout with its resource entry name as the root of the layout name chain
     * that applyUpdateForceDarkViewRecursion extends. With attachToRoot the inflated content was
     * added as the root's last child, so that child is tagged; otherwise the returned view is.
     */
    public android.view.View markViewForceDarkState(int resource, ViewGroup root, boolean attachToRoot,
            Resources resources, View view) {
        String xmlName = null;
        try {
            // Lookup failures leave xmlName null and the view is returned untagged.
            xmlName = resources.getResourceEntryName(resource);
        } catch (Exception e) {
        }
        if (xmlName == null) {
            return view;
        }
        if (root != null && attachToRoot) {
            int count = root.getChildCount();
            if (count > 0 && root.getChildAt(count - 1) != null) {
                root.getChildAt(count - 1).getForceDarkState().setLayoutXmlName(xmlName);
            }
        } else {
            view.getForceDarkState().setLayoutXmlName(xmlName);
        }
        return view;
    }

    public void updateNavigationBarColor() {
        // Delegates the navigation bar update to PhoneWindowStub.
        PhoneWindowStub.getInstance().updateNavigationBarColorByDockMode();
    }

    @Override
    public boolean isDarkModeEnabled() {
        return mIsDarkModeEnabled;
    }

    @Override
    public boolean isAppDarkModeEnable() {
        return mIsAppDarkModeEnable;
    }

    @Override
    public boolean isForceDarkOrigin() {
        return mForceDarkOrigin;
    }
}
