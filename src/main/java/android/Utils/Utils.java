/*
 * Static helpers that inject key presses, build a Context for a named package by reflecting on the
 * process's initial Application, and register receivers or send broadcasts across all users. They
 * also turn resource names into ids, read or write fields declared on an ancestor class, and
 * report the real screen size. The no-argument createContext() targets the "android" package, and
 * getPrimSecTextColor, getMetrics and injectAndroidKeyEvent depend on it returning a Context.
 * Screen size is measured once and then served from static fields.
 */
package android.Utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Utils {

    /**
     * Both sizes start at the sentinel -0x64 (-100), meaning not yet measured; the first getter
     * call replaces it with a real measurement that is returned from then on.
     */
    private static int sWidth = -0x64;         //屏幕宽
    private static int sHeight = -0x64;

    /**
     * Both events share one down and event time from uptimeMillis, come from the virtual keyboard
     * device with FLAG_FROM_SYSTEM, and are injected in ASYNC mode, so the call does not wait for
     * dispatch. With both flags set the down goes before the up, forming one press; one flag lets
     * a caller send the halves separately, and neither injects nothing.
     */
    public static void injectKeyEvent(int keyCode, boolean upEvent, boolean downEvent) {
        Log.d("SettingsHelper", "injectKeyEvent keyCode:" + keyCode);
        long now = SystemClock.uptimeMillis();
        KeyEvent keyEvent;
        if (downEvent) {
            keyEvent = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0,
                    0, KeyCharacterMap.VIRTUAL_KEYBOARD,
                    0, KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_KEYBOARD);
            InputManager.getInstance().injectInputEvent(keyEvent,
                    InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
        }
        if (upEvent) {
            keyEvent = new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0,
                    0, KeyCharacterMap.VIRTUAL_KEYBOARD,
                    0, KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_KEYBOARD);
            InputManager.getInstance().injectInputEvent(keyEvent,
                    InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
        }
    }

    @SuppressLint("NewApi")
    private static Context createContext() {
        return createContext("android");
    }

    /**
     * Registers for UserHandle.ALL, which needs cross-user permission; registerReceiverAsUser
     * checks that before choosing this path.
     */
    @SuppressLint("NewApi")
    public static void MyRegisterReceiverAsUser(Context context, BroadcastReceiver broadcastReceiver,
                                                IntentFilter intentFilter,
                                                String broadcastPermission, Handler handler) {
        context.registerReceiverAsUser(broadcastReceiver, UserHandle.ALL, intentFilter, broadcastPermission, handler);
    }

    @SuppressLint("PrivateApi")
    private static Context createContext(String packageName) {
        // getInitialApplication is static, so the new Object() receiver given to invoke is
        // ignored. A failed reflection step, an unknown package name, or an initial application
        // that is not an Application leaves context null, and the failure is only logged.
        Context context = null;
        try {
            Class<?> mClass = Class.forName("android.app.AppGlobals");
            Method getMethod = mClass.getMethod("getInitialApplication");
            Object tempObject = getMethod.invoke(new Object());
            if(tempObject instanceof Application) {
                Application application = ((Application) tempObject);
                context = application.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            }
        } catch (ClassNotFoundException e) {
            Log.d("myapp", "No find AppGlobals.class");
        } catch (NoSuchMethodException e) {
            Log.d("myapp", "No find getInitialApplication method ");
        } catch (IllegalAccessException e) {
            Log.d("myapp", "No invoke metod ");
        } catch (InvocationTargetException e) {
            Log.d("myapp", "No invoke metod ");
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("myapp", "CreateContext error");
        }
        return context;
    }

    public static void sendBroadcastAsUser(Context context, Intent intent) {
        context.sendBroadcastAsUser(intent, UserHandle.ALL);
    }

    /**
     * Same event sequence as injectKeyEvent, but the InputManager comes from the INPUT_SERVICE of
     * the "android" package Context; when that service is null nothing is injected.
     */
    public static void injectAndroidKeyEvent(int keyCode, boolean upEvent, boolean downEvent) {
        InputManager inputManager = (InputManager) createContext().getSystemService(Context.INPUT_SERVICE);
        if(inputManager != null) {
            long now = SystemClock.uptimeMillis();
            KeyEvent keyEvent;
            if (downEvent) {
                keyEvent = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0,
                        0, KeyCharacterMap.VIRTUAL_KEYBOARD,
                        0, KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_KEYBOARD);
                inputManager.injectInputEvent(keyEvent, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
            }
            if (upEvent) {
                keyEvent = new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0,
                        0, KeyCharacterMap.VIRTUAL_KEYBOARD,
                        0, KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_KEYBOARD);
                inputManager.injectInputEvent(keyEvent, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
            }
        }
    }

    /**
     * Every *ToID helper is a getIdentifier lookup by name and resource type and returns 0 when no
     * such resource exists; this two-argument form searches the caller's own package.
     */
    public static int DrawableToID(Context mContext, String mName) {
        return mContext.getResources().getIdentifier(mName, "drawable", mContext.getPackageName());
    }

    /**
     * The name is looked up under packageName but through mContext's Resources, so the result
     * depends on which packages those Resources can resolve.
     */
    public static int DrawableToID(Context mContext, String mName, String packageName) {
        return mContext.getResources().getIdentifier(mName, "drawable", packageName);
    }

    public static int IDtoID(Context mContext, String mName) {
        return mContext.getResources().getIdentifier(mName, "id", mContext.getPackageName());
    }

    public static int IDtoID(Context mContext, String mName, String packageName) {
        return mContext.getResources().getIdentifier(mName, "id", packageName);
    }

    public static int LayoutToID(Context mContext, String mName) {
        return mContext.getResources().getIdentifier(mName, "layout", mContext.getPackageName());
    }

    public static int LayoutToID(Context mContext, String mName, String packageName) {
        return mContext.getResources().getIdentifier(mName, "layout", packageName);
    }

    /**
     * The all-users registration is used only when INTERACT_ACROSS_USERS_FULL is granted. If it is
     * denied, or the check itself throws, a plain registerReceiver for the current user is used,
     * and broadcastPermission and handler are not applied.
     */
    public static void registerReceiverAsUser(Context context, BroadcastReceiver broadcastReceiver,
                                              IntentFilter intentFilter, String broadcastPermission,
                                              Handler handler) {
        boolean granted;
        try {
            int status = context.checkSelfPermission(Manifest.permission.INTERACT_ACROSS_USERS_FULL);
            if (status == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                granted = false;
            }
        } catch (Exception e) {
            Log.d(Utils.class.getSimpleName(), "registerReceiverAsUser: not granted " + e);
            granted = false;
        }
        if (granted) {
            MyRegisterReceiverAsUser(context, broadcastReceiver,
                    intentFilter, broadcastPermission, handler);
        } else {
            context.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    public static int StyleToID(Context mContext, String mName) {
        return mContext.getResources().getIdentifier(mName, "style", mContext.getPackageName());
    }

    public static int PluralsToID(Context mContext, String mName) {
        return mContext.getResources().getIdentifier(mName, "plurals", mContext.getPackageName());
    }

    public static int RawToID(Context mContext, String mName) {
        return mContext.getResources().getIdentifier(mName, "raw", mContext.getPackageName());
    }

    public static int DimenToID(Context mContext, String mName) {
        return mContext.getResources().getIdentifier(mName, "dimen", mContext.getPackageName());
    }

    public static int StringToID(Context mContext, String mName) {
        return mContext.getResources().getIdentifier(mName, "string", mContext.getPackageName());
    }

    /**
     * An unknown name gives id 0, getString(0) throws, and the catch turns that into an empty
     * string.
     */
    public static String getString(Context context, String varName) {
        String varValue = "";
        try {
            int id = StringToID(context, varName);
            varValue = context.getString(id);
        } catch (Exception ignored) {
        }
        return varValue;
    }

    public static int BoolToID(Context mContext, String mName) {
        return mContext.getResources().getIdentifier(mName, "bool", mContext.getPackageName());
    }

    public static int ColorToID(Context mContext, String mName) {
        return mContext.getResources().getIdentifier(mName, "color", mContext.getPackageName());
    }

    public static int StyleToID(Context mContext, String mName, String pkg) {
        return mContext.getResources().getIdentifier(mName, "style", pkg);
    }

    /**
     * Null when the name does not resolve or loading fails, since every exception is swallowed.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public static Drawable getDrawable(Context context, String varName) {
        Drawable drawable = null;
        try {
            int id = DrawableToID(context, varName);
            drawable = context.getDrawable(id);
        } catch (Exception ignored) {
        }
        return drawable;
    }

    /**
     * Resolves the attribute against the theme of the "android" package Context, following
     * references, and loads the color by the resulting resource id; 0 when the attribute does not
     * resolve.
     */
    public static int getPrimSecTextColor(boolean prim) {
        int attrId = prim ? android.R.attr.textColorPrimary : android.R.attr.textColorSecondary;
        Context context = createContext();
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(attrId, tv, true)) {
            return context.getResources().getColor(tv.resourceId);
        }
        return 0;
    }

    /**
     * Reads the system-wide Configuration and compares only the night bits: uiMode 0x21
     * (UI_MODE_NIGHT_YES 0x20 plus UI_MODE_TYPE_NORMAL 0x01) masks to 0x20, so this returns true.
     */
    public static boolean isNightMode() {
        Configuration mConfiguration = Resources.getSystem().getConfiguration();
        int currentNightMode = mConfiguration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Whole pixels as getDimensionPixelSize computes them, or 0 when the name does not resolve.
     */
    public static int getDimen(Context context, String varName) {
        int varValue = 0;
        try {
            int id = DimenToID(context, varName);
            varValue = context.getResources().getDimensionPixelSize(id);
        } catch (Exception ignored) {
        }
        return varValue;
    }

    /**
     * The cast truncates toward zero: 10 dp at density 2.75 gives 27.5 and returns 27.
     */
    public static int convertDpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * hierarchy counts upward from the direct superclass: 1 is the immediate superclass and 2 its
     * parent, and 0 or less also means the immediate superclass because the loop does not run.
     * Only a field declared in exactly that class is found. Walking past Object, or a missing
     * field, returns false. A value of the wrong type makes Field.set throw
     * IllegalArgumentException, which is not caught.
     */
    public static boolean setFieldForSuperClass(Object mObj, String objName, Object objValue, int hierarchy) {
        Class<?> superClass = mObj.getClass().getSuperclass();
        for (int i = 0; i < hierarchy-1; i++) {
            if (superClass != null) {
                superClass = superClass.getSuperclass();
            }
        }
        if (superClass != null) {
            try {
                Field field = superClass.getDeclaredField(objName);
                field.setAccessible(true);
                field.set(mObj, objValue);
                return true;
            } catch (NoSuchFieldException no) {
                Log.d(mObj.getClass().getSimpleName(), "setFieldForSuperClass: " + no);
            } catch (IllegalAccessException il) {
                Log.d(mObj.getClass().getSimpleName(), "setFieldForSuperClass: " + il);
            }
        }
        return false;
    }

    /**
     * 获取Context
     * @param instanse:String类型：直接使用createContext(String packageName)来获取Context
     *                 类对象：使用类名的包名去调用createContext(String packageName)来获取Context
     */
    public static Context getContext(Object instanse) {
        // A String is used as the package name; any other object gives the Java package of its
        // class, which yields a Context only if an installed package has exactly that name, else
        // null.
        Context context;
        if (instanse instanceof String) {
            String packageName = (String) instanse;
            context = createContext(packageName);
        } else {
            String packageName = instanse.getClass().getPackage().getName();
            context = createContext(packageName);
        }
        return context;
    }

    /**
     * Same ancestor walk as setFieldForSuperClass; null means the field was missing, unreadable,
     * or really holds null, and callers cannot tell these apart.
     */
    public static Object getFieldFromSuperClass(Object mObj, String objName, int hierarchy) {
        Object result = null;
        Class<?> superClass = mObj.getClass().getSuperclass();
        for (int i = 0; i < hierarchy-1; i++) {
            if (superClass != null) {
                superClass = superClass.getSuperclass();
            }
        }
        if (superClass != null) {
            try {
                Field field = superClass.getDeclaredField(objName);
                field.setAccessible(true);
                result = field.get(mObj);
            } catch (NoSuchFieldException no) {
                Log.d(mObj.getClass().getSimpleName(), "getFieldFromSuperClass: " + no);
            } catch (IllegalAccessException il) {
                Log.d(mObj.getClass().getSimpleName(), "getFieldFromSuperClass: " + il);
            }
        }
        return result;
    }

    /**
     * getRealMetrics reports the full default display, including areas taken by system
     * decorations.
     */
    private static DisplayMetrics getMetrics() {
        Context c = createContext();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return metrics;
    }

    /**
     * The orientation at the first call fixes the value: measured as 2400 high in portrait, it
     * stays 2400 after rotating.
     */
    public static int getRealHeight() {
        if (sHeight == -0x64) {
            DisplayMetrics metrics = getMetrics();
            sHeight = metrics.heightPixels;
        }
        return sHeight;
    }

    public static int getRealWidth() {
        if (sWidth == -0x64) {
            DisplayMetrics metrics = getMetrics();
            sWidth = metrics.widthPixels;
        }
        return sWidth;
    }

    /**
     * A single 20 millisecond vibration through the Vibrator system service.
     */
    public static void vibrate(Context context) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(20);
    }
}
