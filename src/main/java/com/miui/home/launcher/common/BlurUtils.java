/*
 * Applies and animates blur on launcher windows, and picks per device and state how recents,
 * folders and app transitions blur. Every blur request funnels into fastBlur. It clamps the ratio,
 * cancels the one shared animator, and then either animates from the current ratio or applies the
 * ratio at once through fastBlurDirectly. fastBlurDirectly chooses between the window manager blur
 * flag and a ViewRootImpl blur call, and records the applied ratio in sBlurRatioValue. On Android
 * S and later it also remembers each window's last ratio for restoreBlurRatioAfterAndroidS.
 * getBlurType maps multi-window mode, device lists, OS versions and device level to no, simple or
 * complete recents blur.
 */
package com.miui.home.launcher.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.ArraySet;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.recents.TouchInteractionService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.WeakHashMap;

import miui.os.Build;

public class BlurUtils {
    /**
     * Values getBlurType returns for recents: no blur, simple blur and complete blur.
     */
    public static int RECENTS_BLUR_TYPE_NO = 0;
    public static int RECENTS_BLUR_TYPE_SIMPLE = 1;
    public static int RECENTS_BLUR_TYPE_COMPLETE = 2;
    /**
     * Duration for a full 0-to-1 change; startBlurAnim scales it by the distance between ratios.
     */
    public static long DEFAULT_BLUR_ANIM_DURATION = 250;
    public static long LONG_BLUR_ANIM_DURATION = 350;

    /**
     * Last ratio applied to a window; fastBlur compares against it to skip repeat requests.
     */
    private static float sBlurRatioValue;
    /**
     * Reflective handle to LayoutParams.blurRatio, looked up once and reused.
     */
    private static Field sBlurRatio;
    // blur ratio set for the minus one screen
    private static float sMinusOneBlurRatio;
    /**
     * Reflective getViewRootImpl, resolved from the class of the first view passed in and then
     * cached.
     */
    private static Method getViewRootImplMethod;

    /**
     * Last ratio per window on Android S and later; weak keys let windows be collected without
     * removal.
     */
    private static WeakHashMap<Window, Float> sWindowBlurRatio = new WeakHashMap<>();

    /**
     * Entries are compared with Utilities.getMd5 of the Build.DEVICE bytes; a match turns off blur
     * when a folder opens.
     */
    public static ArraySet<String> NOT_SUPPORT_BLUR_WHEN_OPEN_FOLDER_DEVICE_LIST = new ArraySet<String>();
    static {
        NOT_SUPPORT_BLUR_WHEN_OPEN_FOLDER_DEVICE_LIST.add("c77c94c20edf86a105433f4bc671d348");
        NOT_SUPPORT_BLUR_WHEN_OPEN_FOLDER_DEVICE_LIST.add("ee85a4dafbc7b06dc199d81b9719bb6d");
        NOT_SUPPORT_BLUR_WHEN_OPEN_FOLDER_DEVICE_LIST.add("e9c89c65810858c3c7fd7b34d0aa3e86");
        NOT_SUPPORT_BLUR_WHEN_OPEN_FOLDER_DEVICE_LIST.add("aa622d1829f3f68127c00e2df48320b5");
        NOT_SUPPORT_BLUR_WHEN_OPEN_FOLDER_DEVICE_LIST.add("1dc47431416c67a3a53be5779aa31308");
    }

    /**
     * Build.DEVICE names for which getBlurType can choose complete recents blur.
     */
    public static ArraySet<String> USE_COMPLETE_BLUR_DEVICE_LIST = new ArraySet<>();
    static {
        USE_COMPLETE_BLUR_DEVICE_LIST.add("cmi");
        USE_COMPLETE_BLUR_DEVICE_LIST.add("cas");
        USE_COMPLETE_BLUR_DEVICE_LIST.add("umi");
        USE_COMPLETE_BLUR_DEVICE_LIST.add("lmi");
        USE_COMPLETE_BLUR_DEVICE_LIST.add("lmipro");
        USE_COMPLETE_BLUR_DEVICE_LIST.add("cepheus");
        USE_COMPLETE_BLUR_DEVICE_LIST.add("crux");
        USE_COMPLETE_BLUR_DEVICE_LIST.add("raphael");
    }

    /**
     * Device names that qualify for complete blur only on development builds.
     */
    public static ArraySet<String> USE_COMPLETE_BLUR_ON_DEV_DEVICE_LIST = new ArraySet<>();
    static {
        USE_COMPLETE_BLUR_ON_DEV_DEVICE_LIST.add("venus");
        USE_COMPLETE_BLUR_ON_DEV_DEVICE_LIST.add("apollo");
    }

    /**
     * The single animator for all windows; cancelling it or letting it end sets it back to null
     * through its end listener.
     */
    private static ValueAnimator sBlurAnim;
    /**
     * Counts update callbacks of the current animation so only alternate frames are applied.
     */
    private static int sBlurCount;

    public static void restoreBlurRatioAfterAndroidS(Window window) {
        if (!com.android.systemui.shared.recents.utilities.Utilities.atLeastAndroidS()) {
            return;
        }
        // The entry is removed before reapplying, and fastBlurDirectly saves the ratio again; a
        // missing entry means there is nothing to restore.
        Float blurRatio = sWindowBlurRatio.remove(window);
        if (blurRatio == null) {
            return;
        }
        Log.w("BlurUtils", "restore blur ratio:" + blurRatio + " for window: " + window);
        fastBlurDirectly(blurRatio, window);
    }

    private static void saveBlurRatioAfterAndroidS(Window window, float ratio) {
        if (!com.android.systemui.shared.recents.utilities.Utilities.atLeastAndroidS()) {
            return;
        }
        Log.w("BlurUtils", "save blur ratio:" + ratio + " for window: " + window);
        sWindowBlurRatio.put(window, ratio);
    }

    private static Object getViewRootImpl(View view) {
        try {
            // Returns null for a null view or when the reflective call throws.
            if (view != null) {
                if (getViewRootImplMethod == null) {
                    getViewRootImplMethod = view.getClass().getMethod("getViewRootImpl");
                }
                return getViewRootImplMethod.invoke(view);
            }
        } catch (Exception e) {
            Log.e("BlurUtils", "get ViewRootImpl failed");
        }
        return null;
    }

    public static ValueAnimator fastBlur(float ratio, Window window, boolean withAnim) {
        return fastBlur(ratio, window, withAnim, DEFAULT_BLUR_ANIM_DURATION);
    }

    public static ValueAnimator fastBlur(float ratio, Window win, boolean withAnim, long duration) {
        Log.e("BlurUtils", "fastBlur ratio=" + ratio + "   withAnim=" + withAnim + "   sBlurRatioValue=" + sBlurRatioValue);
        // The ratio is clamped to 0..1 and values below 0.01 snap to 0; for example, 1.3 becomes 1
        // and 0.005 becomes 0.
        float blurRatio = Math.min(1f, Math.max(0f, ratio));
        if (blurRatio < 0.01) {
            blurRatio = 0;
        }
        if (sBlurAnim != null && sBlurAnim.isRunning()) {
            // cancel fires onAnimationEnd, which nulls sBlurAnim, so a later animated call builds
            // a fresh animator.
            sBlurAnim.cancel();
        }

        // Skipped only when both the main ratio and the minus-one ratio already equal the target.
        if (sBlurRatioValue == blurRatio && sMinusOneBlurRatio == blurRatio) {
            return null;
        }
        if (withAnim) {
            // The animation starts from the minus-one screen's ratio when that screen is showing,
            // otherwise from the last applied ratio.
            float curBlurRatio = getCurrentBlurRatio();
            startBlurAnim(win, curBlurRatio, blurRatio, duration);
            return sBlurAnim;
        } else {
            fastBlurDirectly(blurRatio, win);
            return null;
        }
    }

    private static float getCurrentBlurRatio() {
        float curBlurRatio = sBlurRatioValue;
        Launcher launcher = Application.getLauncher();
        if (launcher != null && launcher.isMinusScreenShowing()) {
            curBlurRatio = launcher.getMinusBlurRatio();
        }
        return curBlurRatio;
    }

    private static void startBlurAnim(Window win, float fromRatio, float toRatio, long duration) {
        // Equal start and target ratios are applied directly with no animator, so fastBlur can
        // then return null.
        if (fromRatio == toRatio) {
            fastBlurDirectly(fromRatio, win);
            return;
        }
        if (sBlurAnim == null) {
            sBlurAnim = new ValueAnimator();
        }
        sBlurAnim.setFloatValues(fromRatio, toRatio);
        // The duration scales with distance; for example, the 250 ms default for a move from 0 to
        // 0.4 gives 100 ms.
        sBlurAnim.setDuration((long) (duration * Math.abs(fromRatio - toRatio)));
        sBlurAnim.removeAllUpdateListeners();
        sBlurAnim.addUpdateListener(animation -> {
            // With the count reset to 0 before start, updates 1, 3, 5 and so on are applied, and
            // the starting value is skipped because it is already on screen.
            sBlurCount++;
            float animRatio = (float)animation.getAnimatedValue();
            // apply only every other update, but always apply the final value
            if ((sBlurCount % 2 == 1 && animRatio != fromRatio) || animRatio == toRatio) {
                fastBlurDirectly(animRatio, win);
            }
        });
        sBlurAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the shared reference lets fastBlur treat the animation as done.
                sBlurAnim = null;
            }
        });
        sBlurCount = 0;
        sBlurAnim.start();
    }

    private static void fastBlurDirectly(float ratio, Window win) {
        Log.e("BlurUtils", "fastBlurDirectly ratio=" + ratio + "   win=" + win);
        boolean launchedWindowState = com.android.systemui.shared.recents.utilities.Utilities.atLeastAndroidS();
        // launchedWindowState == true 表示目前已经到 Android S
        // 这个版本及之后版本默认不支持 byWindowManager
        boolean byWindowManager = !launchedWindowState && (ratio == 1 || ratio == 0 || !Utilities.ATLEAST_Q);
        // Below Android S, the window manager path handles full or zero blur, or any ratio before
        // Q. A partial ratio on Q or later goes to setBlur; for example, 0.5 on Android R uses
        // setBlur, while 1 uses the window manager.
        if (byWindowManager) {
            blurByWindowManager(ratio, win);
        } else {
            com.miui.launcher.utils.BlurUtils.setBlur(getViewRootImpl(win.getDecorView()), ratio,
                    launchedWindowState ? (blurState) -> {
                        Launcher launcher = Application.getLauncher();
                        if (launcher != null) {
                            launcher.updateLauncherBackgroundAlpha(blurState);
                        }
                    } : null);
            sBlurRatioValue = ratio;
        }
        // Saved on both paths; the save itself does nothing below Android S.
        saveBlurRatioAfterAndroidS(win, ratio);
    }

    /**
     * Clears FLAG_BLUR_BEHIND at ratio 0 and sets it otherwise, writes blurRatio by reflection,
     * then applies both with setAttributes; on Q and later setBlur also receives the ratio.
     * sBlurRatioValue changes only if every step succeeds.
     */
    private static void blurByWindowManager(float ratio, Window win) {
        try {
            WindowManager.LayoutParams lp = win.getAttributes();
            if (sBlurRatio == null) {
                sBlurRatio = lp.getClass().getField("blurRatio");
                sBlurRatio.setAccessible(true);
            }
            if (ratio == 0) {
                lp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
            } else {
                lp.flags |= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
            }
            sBlurRatio.set(lp, (float) ratio);
            win.setAttributes(lp);
            if (Utilities.ATLEAST_Q) {
                com.miui.launcher.utils.BlurUtils.setBlur(getViewRootImpl(win.getDecorView()), ratio, null);
            }
            sBlurRatioValue = ratio;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ValueAnimator fastBlurWhenStartOpenOrCloseApp(boolean withAnim, Launcher launcher) {
        ValueAnimator animator = null;
        // In complete mode with animation, the window blurs fully. Without animation, it jumps to
        // full blur and then animates down to the launcher's own blur, and that animator is
        // returned. Other modes return null.
        if (isUseCompleteRecentsBlurAnimation()) {
            if (withAnim) {
                animator = fastBlur(1f, launcher.getWindow(), true);
            } else {
                fastBlur(1f, launcher.getWindow(), false);
                animator = fastBlur(getLauncherBlur(launcher), launcher.getWindow(), true);
            }
        }
        return animator;
    }

    public static void fastBlurWhenEnterMultiWindowMode(Launcher launcher, boolean withAnim) {
        // Acts only in overview; when recents use no blur, the window is unblurred instead.
        if(launcher != null && launcher.isInState(LauncherState.OVERVIEW)) {
            if(!isUseNoRecentsBlurAnimation()) {
                fastBlur(1f, launcher.getWindow(), withAnim);
            } else {
                fastBlur(0f, launcher.getWindow(), withAnim);
            }
        }
    }

    public static void fastBlurWhenEnterRecents(Launcher launcher, LauncherState fromState, boolean withAnim) {
        // Skipped when the from state was reached by a full-screen gesture.
        if (!fromState.mIsFromFsGesture && !isUseNoRecentsBlurAnimation()) {
            fastBlur(1f, launcher.getWindow(), withAnim);
        }
    }

    public static void fastBlurWhenExitRecents(Launcher launcher, LauncherState fromState, boolean withAnim) {
        if (!fromState.mIsFromFsGesture && !isUseNoRecentsBlurAnimation()) {
            fastBlur(getLauncherBlur(launcher), launcher.getWindow(), withAnim);
        }
    }

    public static void fastBlurWhenFinishOpenOrCloseApp(Launcher launcher) {
        if (isUseCompleteRecentsBlurAnimation()) {
            fastBlur(getLauncherBlur(launcher), launcher.getWindow(), false);
        }
    }

    public static void fastBlurWhenGestureResetTaskView(Launcher launcher, boolean withAnim) {
        if (!isUseNoRecentsBlurAnimation() && launcher.isInState(LauncherState.OVERVIEW)) {
            fastBlur(1f, launcher.getWindow(), withAnim);
        }
    }

    public static void fastBlurWhenGestureAppModeStart(Launcher launcher) {
        // Outside complete mode, the blur drops to 0 at once as gesture app mode starts.
        if (!isUseCompleteRecentsBlurAnimation()) {
            fastBlur(0f, launcher.getWindow(), false);
        }
    }

    public static void fastBlurWhenUseCompleteRecentsBlur(final Launcher launcher, final float ratio, final boolean withAnim) {
        // Posted to the main-thread executor so sBlurAnim and the ratios are changed on the main
        // thread; the blur type is checked when the task runs, not when it is posted.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (isUseCompleteRecentsBlurAnimation() && launcher != null) {
                fastBlur(ratio, launcher.getWindow(), withAnim);
            }
        });
    }

    public static void resetBlurWhenUseCompleteRecentsBlur(final Launcher launcher, final boolean withAnim) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (isUseCompleteRecentsBlurAnimation() && launcher != null) {
                fastBlur(getLauncherBlur(launcher), launcher.getWindow(), withAnim);
            }
        });
    }

    /** Blurs the launcher window to the ratio in recents unless recents use no blur. */
    public static void fastBlurWhenDontUseNoBlurTypeWhenRecents(final Launcher launcher, final float ratio, final boolean withAnim) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (!isUseNoRecentsBlurAnimation() && launcher != null) {
                fastBlur(ratio, launcher.getWindow(), withAnim);
            }
        });
    }

    /** Takes the launcher window back to its own blur unless recents use no blur. */
    public static void resetBlurWhenDontUseNoBlurTypeWhenRecents(final Launcher launcher, final boolean withAnim) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (!isUseNoRecentsBlurAnimation() && launcher != null) {
                fastBlur(getLauncherBlur(launcher), launcher.getWindow(), withAnim);
            }
        });
    }

    public static void resetBlur(final Launcher launcher, final boolean withAnim) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            // Unlike the other reset helpers, this restores the launcher's blur whatever the
            // recents blur type.
            if (launcher != null) {
                fastBlur(getLauncherBlur(launcher), launcher.getWindow(), withAnim);
            }
        });
    }

    /** Blurs the launcher window to the given ratio over the given time as the folder picker comes in. */
    public static void fastBlurWhenEnterFolderPicker(BaseLauncher launcher, float ratio, boolean withAnim, int duration) {
        fastBlur(ratio, launcher.getWindow(), withAnim, duration);
    }

    /** Takes the launcher window blur to the given ratio over the given time as the folder picker leaves. */
    public static void fastBlurWhenExitFolderPicker(BaseLauncher launcher, float ratio, boolean withAnim, int duration) {
        fastBlur(ratio, launcher.getWindow(), withAnim, duration);
    }

    /** Blurs the launcher window while a folder is open over it, or takes the blur away once it closes. */
    public static void fastBlurWhenOpenOrCloseFolder(BaseLauncher launcher, boolean withAnim) {
        if (isUserBlurWhenOpenFolder()) {
            // A closed folder takes the blur to 0, not to the launcher's own blur.
            fastBlur(launcher.isFolderOpened() ? 1f : 0f, launcher.getWindow(), withAnim);
        }
    }

    public static void setMinusOneBlurRatio(float ratio) {
        // Read by fastBlur's skip check together with sBlurRatioValue.
        sMinusOneBlurRatio = ratio;
    }

    public static boolean isUseNoRecentsBlurAnimation() {
        return getBlurType() == RECENTS_BLUR_TYPE_NO;
    }

    public static boolean isUseCompleteRecentsBlurAnimation() {
        return getBlurType() == RECENTS_BLUR_TYPE_COMPLETE;
    }

    public static boolean isUserBlurWhenOpenFolder() {
        // Requires a high-level device whose name digest is not in the exclusion list.
        return DeviceLevelUtils.isHighLevelDeviceFromFolme()
                && !NOT_SUPPORT_BLUR_WHEN_OPEN_FOLDER_DEVICE_LIST.contains(Utilities.getMd5(Build.DEVICE.getBytes()));
    }

    private static boolean isUseCompleteBlurOnDev() {
        // Needs both a listed device and a development build.
        return USE_COMPLETE_BLUR_ON_DEV_DEVICE_LIST.contains(Build.DEVICE) && Build.IS_DEVELOPMENT_VERSION;
    }

    private static int getBlurType() {
        // Multi-window mode always gives no blur. Qualifying devices on R or later with MIUI 12.5
        // get complete blur, lowered to simple on Android S. Other devices get none when simple
        // animations are used, else simple.
        if (DeviceConfig.isInMultiWindowMode()) {
            return RECENTS_BLUR_TYPE_NO;
        }
        if ((USE_COMPLETE_BLUR_DEVICE_LIST.contains(Build.DEVICE) || isUseCompleteBlurOnDev())
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R
                && Utilities.ATLEAST_MIUI_12_5) {
            if (com.android.systemui.shared.recents.utilities.Utilities.atLeastAndroidS()) {
                return RECENTS_BLUR_TYPE_SIMPLE;
            }
            return RECENTS_BLUR_TYPE_COMPLETE;
        } else if (DeviceLevelUtils.isUseSimpleAnim()) {
            return RECENTS_BLUR_TYPE_NO;
        } else {
            return RECENTS_BLUR_TYPE_SIMPLE;
        }
    }

    /**
     * 当前launcher应处于的模糊程度
     */
    private static float getLauncherBlur(Launcher launcher) {
        // The minus-one screen's own ratio takes precedence; otherwise the blur is full or none
        // according to isShouldBlur.
        if (launcher.isMinusUseBlurAnimation()) {
            return launcher.getMinusBlurRatio();
        }
        return launcher.isShouldBlur() ? 1f : 0f;
    }
}
