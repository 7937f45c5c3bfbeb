/*
 * Connects the input method service to an optional bottom-bar plugin that is loaded at runtime
 * from a separate package, and adds helpers for split-keyboard checks and reflective calls.
 * addMiuiBottomView must run first. It checks whether the host package and its version are allowed
 * and whether the bottom-area property is on, then loads the plugin dex and stores its class
 * loader. Every later bottom-view hook checks the shared static flag sIsCanLoadPlugin and forwards
 * its arguments by reflection to static methods of the plugin class, so before that first call
 * these hooks do nothing. Support and version results are cached in static fields.
 */
package android.inputmethodservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Region;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Slog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.miui.base.annotations.MiuiStubHead;

import java.lang.reflect.Method;
import java.util.HashMap;

import miui.os.Build;

@MiuiStubHead(manifestName = "android.inputmethodservice.InputMethodServiceStub$$")
public class InputMethodServiceInjector implements InputMethodServiceStub {
    public static final String TAG = "InputMethodService";
    /**
     * Set on each addMiuiBottomView call; while false, every gated bottom-view hook returns
     * without touching the plugin.
     */
    private static boolean sIsCanLoadPlugin;
    /**
     * Class loader of the plugin package context, set by addMiuiBottomView after the dex is
     * loaded; reflectModule resolves plugin classes through it.
     */
    private static ClassLoader sClassLoader;
    private static final String IME_BOTTOM_CLASS_NAME = "com.miui.inputmethod.InputMethodBottomManager";
    private static final String IME_CLIPBOARD_MANAGER_CLASS_NAME = "com.miui.inputmethod.MiuiClipboardManager";

    /**
     * Tri-state cache: -1 not checked yet, 0 unsupported, 1 supported; once it is set to 0 or 1 it
     * is never recomputed.
     */
    private static int sIsImeSupport = -1;
    /**
     * Stays -1 until a package lookup succeeds, so a failed lookup is retried on the next call.
     */
    private static int sVersionCode = -1;
    private static boolean sIsSplitIMESupport = false;
    /**
     * Minimum host version code per package name for the bottom plugin; a package missing from
     * this map is never supported.
     */
    private static HashMap<String, Integer> sImeMinVersionSupport = new HashMap<>();
    /**
     * Minimum host version code per package name for split keyboard support.
     */
    private static HashMap<String, Integer> sSplitMinVersionSupport = new HashMap<>();
    /**
     * Defaults to true and is refreshed by the property callback registered in the static block.
     */
    private static boolean mSplitImeSwitch = SystemProperties.getBoolean("persist.spltiIme", true);
    /**
     * Read once when the class loads; unlike the split switch it is not refreshed.
     */
    private static boolean sIsMiuiBottomSupport = (SystemProperties.getInt("ro.miui.support_miui_ime_bottom", 0) == 1);

    static {
        sImeMinVersionSupport.put("com.iflytek.inputmethod.miui", 7912);
        sImeMinVersionSupport.put("com.sohu.inputmethod.sogou.xiaomi", 624);
        sImeMinVersionSupport.put("com.baidu.input_mi", 477);
        sSplitMinVersionSupport.put("com.iflytek.inputmethod.miui", 8061);
        sSplitMinVersionSupport.put("com.sohu.inputmethod.sogou.xiaomi", 1782);
        sSplitMinVersionSupport.put("com.baidu.input_mi", 1415);
        // The callback is not told which property changed, so it re-reads the split switch on any
        // property change.
        SystemProperties.addChangeCallback(() -> {
            mSplitImeSwitch = SystemProperties.getBoolean("persist.spltiIme", true);
        });
    }
    public void addMiuiBottomView(LayoutInflater inflater, ViewGroup fullscreenArea, ViewGroup inputFrame, View rootView, ViewGroup miuiBottomArea, InputMethodManager inputMethodManager, InputMethodService inputMethodService) {
        //the plugin is only loaded for supported ime versions.
        sIsCanLoadPlugin = isCanLoadPlugin(inputMethodService.getApplicationContext());
        if (sIsCanLoadPlugin) {
            String phrasePackageName = "com.miui.phrase";
            // The phrase package's APK path is given to loadDex so that its code can be resolved
            // through the module context's class loader.
            String phraseApkName = InputMethodModuleManager.getApkPath(inputMethodService.getApplicationContext(), phrasePackageName);

            try {
                Context moduleContext = getModuleContext(inputMethodService);
                // getModuleContext returns null when the package cannot be found, and then nothing
                // is loaded.
                if (moduleContext != null) {
                    InputMethodModuleManager.loadDex(moduleContext.getClassLoader(), phraseApkName);
                    // Stored only after loadDex, so the later Class.forName lookups use a loader
                    // that already has the plugin code.
                    sClassLoader = moduleContext.getClassLoader();
                    // The plugin method takes the module context first, followed by the host's
                    // inflater, view containers, manager and service, in exactly this order.
                    reflectModule(IME_BOTTOM_CLASS_NAME,"addMiuiBottomView",
                            new Class[]{Context.class,LayoutInflater.class, ViewGroup.class ,ViewGroup.class , View.class,ViewGroup.class, InputMethodManager.class, InputMethodService.class},
                            moduleContext,inflater, fullscreenArea, inputFrame,rootView,miuiBottomArea,inputMethodManager,inputMethodService);
                }
            } catch (Exception e) {
                // Any loading or reflection failure is logged, so the input method keeps running
                // without the bottom view.
                Log.e(TAG, "load dex error!", e);
            }
        }
    }

    /**
     * Passes the insets the service has just computed on to the plugin, but only when the plugin
     * was enabled.
     */
    public void afterComputeInsets(InputMethodService.Insets mTmpInsets, InputMethodService inputMethodService) {
        if (sIsCanLoadPlugin) {
            reflectModule(IME_BOTTOM_CLASS_NAME,"afterComputeInsets", new Class[]{InputMethodService.Insets.class},
                    mTmpInsets);
        }
    }

    public void onWindowShown(InputMethodService inputMethodService) {
        if (sIsCanLoadPlugin) {
            reflectModule(IME_BOTTOM_CLASS_NAME,"onWindowShown", new Class[]{});
        }
    }

    public void onWindowHidden(InputMethodService inputMethodService) {
        if (sIsCanLoadPlugin) {
            reflectModule(IME_BOTTOM_CLASS_NAME,"onWindowHidden", new Class[]{});
        }
    }

    public void onDestroy(Context context) {
        if (sIsCanLoadPlugin) {
            reflectModule(IME_BOTTOM_CLASS_NAME,"onDestroy", new Class[]{});
        }
    }

    public static void showSystemClipBoard(int keyBoardType, View showParentView, int keyBoardLeftPoint,
                                            int keyBoardTopPoint, int keyBoardRightPoint, int keyBoardBottomPoint) {

        if (sIsCanLoadPlugin) {
            reflectModule(IME_BOTTOM_CLASS_NAME,"showSystemClipBoard",
                    new Class[]{int.class,View.class,int.class,int.class,int.class,int.class},keyBoardType,showParentView,keyBoardLeftPoint,keyBoardTopPoint,keyBoardRightPoint,keyBoardBottomPoint);
        }
    }

    public static void customizeBottomViewColor (boolean isCustom, int clipboardColor, int bottomColorUnpressed, int bottomColorPressed) {
        Log.i(TAG, "customizeBottomViewColor, isCustom : " + isCustom);
        if (sIsCanLoadPlugin) {
           reflectModule(IME_BOTTOM_CLASS_NAME,"customizeBottomViewColor",
                    new Class[]{boolean.class,int.class,int.class,int.class},isCustom,clipboardColor,bottomColorUnpressed,bottomColorPressed);
        }
    }

    public static void dismissSystemCLipBoard() {
        Log.i(TAG, "inputmethod dismissSystemCLipBoard");
       if (sIsCanLoadPlugin) {
         reflectModule(IME_BOTTOM_CLASS_NAME,"dismissSystemCLipBoard",new Class[]{});
       }
    }

    /**
     * Returns false when the plugin is disabled or the reflective call fails, because
     * reflectModule then yields null.
     */
    public static boolean systemCLipBoardIsShowing() {
        Log.i(TAG, "inputmethod systemCLipBoardIsShowing");
        if (sIsCanLoadPlugin) {
          Object result = reflectModule(IME_BOTTOM_CLASS_NAME,"systemCLipBoardIsShowing",new Class[]{});
          if (result!=null){
              return (boolean) result;
          }

        }
        return false;
    }

    public static void customizeTopEditorViewColor (boolean isCustom, int editorColorBg) {
        Log.i(TAG, "customizeTopEditorViewColor, isCustom : " + isCustom);
        if (sIsCanLoadPlugin) {
            reflectModule(IME_BOTTOM_CLASS_NAME,"customizeTopEditorViewColor",
                    new Class[]{boolean.class,int.class},isCustom,editorColorBg);
        }
    }

    public static void setKeyboardSkinFollowSystemEnabled(boolean enable) {
        Log.i(TAG, "setKeyboardSkinFollowSystemEnabled, enabled : " + enable);
        if (sIsCanLoadPlugin) {
            reflectModule(IME_BOTTOM_CLASS_NAME,"setKeyboardSkinFollowSystemEnabled",
                    new Class[]{boolean.class},enable);
        }

    }

    /**
     * Looks up a static method by its exact declared parameter types on a class loaded through
     * sClassLoader and calls it with a null target. Any exception is logged under the method name
     * and turned into null, so callers must treat null as "no result".
     */
    private static Object reflectModule(String className,String method, Class<?>[] parameterTypes, Object... values) {
        try {
            Class<?> clz = Class.forName(className, true, sClassLoader);
            Method m = clz.getDeclaredMethod(method, parameterTypes);
            m.setAccessible(true);
            return m.invoke(null, values);
        } catch (Exception e) {
            Log.e(TAG, method, e);
        }
        return null;
    }

    /**
     * Opens a context for the phrase module package with no flags; returns null if that package is
     * not installed.
     */
    private static Context getModuleContext(Context context) {
        try {
            return context.createPackageContext("com.miui.phrase", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getModuleContext", e);
        }
        return null;
    }

    /**
     * Reads the host package's own version code once; after a successful lookup the cached value
     * is returned without asking the package manager again.
     */
    private static int getImeVersionCode(Context context) {
        String hostPackageName = context.getPackageName();
        try {
            if (sVersionCode == -1) {
                PackageInfo info = context.getPackageManager().getPackageInfo(hostPackageName, 0);
                if (info != null) {
                    sVersionCode = info.versionCode;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "check " + hostPackageName + " Version failed", e);
        }
        return sVersionCode;
    }

    /**
     * Example: with a minimum of 624 and an installed version of 600, the cache becomes 0 and
     * later calls return false without rechecking. A package that is not listed in the map is
     * cached as 0 straight away.
     */
    private static boolean isImeSupport(Context context) {
        if (sIsImeSupport == -1) {
            String currentPackage = context.getPackageName();
            Integer minSupportVersionCode = sImeMinVersionSupport.get(currentPackage);
            if (minSupportVersionCode == null) {
                sIsImeSupport = 0;
            } else {
                int imeCurVersionCode = getImeVersionCode(context);
                if (imeCurVersionCode >= minSupportVersionCode) {
                    sIsImeSupport = 1;
                    return true;
                } else {
                    sIsImeSupport = 0;
                }
            }

        }
        return sIsImeSupport == 1;
    }

    /**
     * The host IME version and the device property must both allow the bottom plugin.
     */
    private static boolean isCanLoadPlugin(Context context) {
        return isImeSupport(context) && sIsMiuiBottomSupport;
    }
    
    /**
     * The argument is typed as Object, and anything other than InternalInsetsInfo is ignored. A
     * non-null region limits touches to that region, while null makes the whole window frame
     * touchable.
     */
    public static void setInternalInsetsInfoRegion(Object object, Region touchableRegion) {
        if (object instanceof ViewTreeObserver.InternalInsetsInfo) {
            ViewTreeObserver.InternalInsetsInfo internalInsetsInfo = (ViewTreeObserver.InternalInsetsInfo) object;
            if (touchableRegion != null) {
                internalInsetsInfo.touchableRegion.set(touchableRegion);
                internalInsetsInfo.setTouchableInsets(
                        ViewTreeObserver.InternalInsetsInfo.TOUCHABLE_INSETS_REGION);
            } else {
                internalInsetsInfo.setTouchableInsets(
                        ViewTreeObserver.InternalInsetsInfo.TOUCHABLE_INSETS_FRAME);
            }
        }
    }

    /**
     * True only when the build's device code name equals this one string.
     */
    public static boolean isFoldDevice() {
        return "babylon".equals(Build.DEVICE);
    }

    /**
     * Not cached: support is recomputed on every call, and only the version code comes from the
     * cache. Example: a listed package with a minimum of 1415 and a version of 1500 passes, but
     * the result is still false if the property switch is off or the device check fails.
     */
    public boolean isSplitImeSupport(Context context) {
        if(context == null){
            return false;
        }
        sIsSplitIMESupport = false;
        String currentPackage = context.getPackageName();
        Integer minSupportVersionCode = sSplitMinVersionSupport.get(currentPackage);
        int imeCurVersionCode = getImeVersionCode(context);
        if (minSupportVersionCode != null && imeCurVersionCode >= minSupportVersionCode) {
            sIsSplitIMESupport = true;
        }
        return mSplitImeSwitch && sIsSplitIMESupport && isFoldDevice();
    }

    /**
     * Calls a method declared directly on obj's runtime class; inherited methods are not found.
     * Failures, including a null argument element, are logged and give null.
     */
    public static Object invoke(Object obj, String methodName, Object... parasm) {
        Object object = null;
        try {
            Class IMS = obj.getClass();
            Method method = null;
            if (parasm == null) {
                method = IMS.getDeclaredMethod(methodName);
                method.setAccessible(true);
                object = method.invoke(obj);
            } else {
                Class[] argsClass = new Class[parasm.length];
                for (int i = 0, j = parasm.length; i < j; i++) {
                   // Boxed Integer, Boolean and Float arguments are matched to primitive
                   // parameters. For example, invoke(o, "m", 5, true) looks up m(int, boolean),
                   // while a Long argument is looked up as a Long parameter.
                   if (parasm[i] instanceof Integer) {
                       argsClass[i] = Integer.TYPE;
                   } else if (parasm[i] instanceof Boolean) {
                       argsClass[i] = Boolean.TYPE;
                   } else if (parasm[i] instanceof Float) {
                       argsClass[i] = Float.TYPE;
                   } else {
                       argsClass[i] = parasm[i].getClass();
                   }
                }
                method = IMS.getDeclaredMethod(methodName, argsClass);
                method.setAccessible(true);
                object = method.invoke(obj, parasm);
            }
        } catch (Exception e) {
            Slog.d("InputMethodService","getDeclaredMethod:"+e.toString());
        }
        return object;
    }

    /**
     * These clipboard calls are not gated by sIsCanLoadPlugin and depend on sClassLoader from
     * addMiuiBottomView; any reflection failure returns null.
     */
    public static String getClipItemImgType() {
       return (String) reflectModule(IME_CLIPBOARD_MANAGER_CLASS_NAME,"getClipItemImgType",null,null);
    }

    public static String supportSystemClipBoard() {
       return (String) reflectModule(IME_CLIPBOARD_MANAGER_CLASS_NAME,"supportSystemClipBoard",null,null);

    }
}
