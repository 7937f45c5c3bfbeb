/*
 * An AspectJ aspect woven into the launcher. Before the application's attachBaseContext runs, it
 * passes the base context to SafeModeManager. While safe mode is on, it skips a listed set of
 * launcher methods by returning null. Around and after AbstractFunc.onCreate, it redirects to
 * SafeLauncher and finishes the activity when safe mode is on. aspectOf hands every woven call the
 * same static instance.
 */
package com.miui.home.safemode;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class SafeModeAspect {
    private static final SafeModeAspect sInstance = new SafeModeAspect();

    /** The single instance that woven advice calls go to. */
    public static SafeModeAspect aspectOf() {
        return sInstance;
    }

    @Pointcut("execution(* com.miui.home.application.job.MiuiHomeApplication.attachBaseContext(android.content.Context))")
    public void applicationAttachBaseContext() {
    }

    @Before("applicationAttachBaseContext()")
    public void applicationAttachBaseContextAdvice(JoinPoint point) {
        try {
            // The pointcut matches only attachBaseContext(Context), so the first argument is the
            // base context.
            Context base = (Context) point.getArgs()[0];
            SafeModeManager.INSTANCE.onAttachProcess(base);
        } catch (Exception e) {
            Log.e("SafeModeAspect", "applicationAttachBaseContextAdvice: ", e);
        }
    }

    @Pointcut("execution(* com.miui.home.launcher.AbstractFunc.onCreate(..))")
    public void onCreateMethodBody() {}

    @After("onCreateMethodBody()")
    public void onActivityMethodAfter(JoinPoint joinPoint) throws Throwable {
        if (joinPoint.getThis() instanceof Activity) {
            injectCode((Activity)joinPoint.getThis());
        }
    }

    /**
     * Methods that are skipped while safe mode is on.
     */
    @Pointcut("execution(* com.miui.home.application.compat.DragEventCompat.fixRom10WebViewDragEvent(..)) ||" +
              "execution(* com.miui.home.launcher.CleanUpMonitor.init(..)) ||" +
              "execution(* com.miui.home.application.os.MiuiBlur.*(..)) ||" +
              "execution(* com.miui.home.launcher.wallpaper.WallpaperManagerCompat.addOnColorsChangedListener(..)) ||" +
              "execution(* com.miui.home.launcher.wallpaper.WallpaperManagerCompat.removeOnColorsChangedListener(..)) ||" +
              "execution(* com.miui.home.launcher.wallpaper.WallpaperManagerCompat.setDefaultColorHints(..)) ||" +
              "execution(* com.miui.home.launcher.ui.widget.CropImageView.setImageDrawable(..)) ||" +
              "execution(* com.miui.home.launcher.common.DeviceConfig.init(..)) ||" +
              "execution(* com.miui.home.launcher.common.DeviceLevel.isLowPerformanceDeviceStatic(..)) ||" +
              "execution(* com.miui.home.launcher.Workspace.notifyWidgetSizeChanged(..)) ||" +
              "execution(* com.miui.home.launcher.allapps.AllAppsSearchHome.hasModeList(..)) ||" +
              "execution(* com.miui.home.launcher.allapps.AllAppsSearchHome.processResult(..)) ||" +
              "execution(* com.miui.home.launcher.allapps.AllAppsSearchHome.pinAppShortcut(..)) ||" +
              "execution(* com.miui.home.launcher.allapps.searchcenter.MiuiBaseServerProvider.onCreate(..)) ||" +
              "execution(* com.miui.home.launcher.allapps.searchcenter.MiuiServerQueryProvider.onCreate(..)) ||" +
              "execution(* com.miui.home.launcher.allapps.searchcenter.MiuiServerBannerProvider.refresh(..)) ||" +
              "execution(* com.miui.home.launcher.allapps.searchcenter.MiuiServerHotProvider.onCreate(..))" +
              "")
    public void safeMethodPointcut() {
    }

    /**
     * When safe mode is off, the method runs normally; any Throwable it throws is logged and
     * swallowed, and null is returned instead.
     */
    @Around("safeMethodPointcut()")
    public Object replaceSafeMethod(ProceedingJoinPoint joinPoint) {
        try {
            if (SafeModeManager.INSTANCE.isSafeMode()) {
                Log.e("SafeModeAspect", "skip method for SafeMode");
                return null;
            } else {
                return joinPoint.proceed();
            }
            /*
             * Notice: ProceedingJoinPoint.proceed() may throw Throwable,
             *         using try {} catch(Throwable) {} to instead of catch(Exception) {}
             */
        } catch (Throwable e) {
            Log.e("SafeModeAspect", "replaceSafeMethod: ", e);
        }
        return null;
    }

    @Pointcut("execution(* com.miui.home.launcher.AbstractFunc.onCreate(..))")
    public void onCreateMethod() {}

    /**
     * If onCreate succeeds, proceed returns at once, so the redirect below runs only after
     * onCreate has thrown and the exception has been logged and swallowed.
     */
    @Around("onCreateMethod()")
    public Object replaceActivityOnCreate(ProceedingJoinPoint joinPoint) {
        try {
            return joinPoint.proceed();
        } catch (Throwable e) {
            Log.e("SafeModeAspect", "replaceActivityOnCreate error: ", e);
        }
        try {
            if (joinPoint.getThis() instanceof Activity) {
                injectCode((Activity) joinPoint.getThis());
            }
        } catch (Throwable e) {
            Log.e("SafeModeAspect", "replaceActivityOnCreate error2: ", e);
        }
        return null;
    }

    /**
     * Starts SafeLauncher through the application context and then finishes the launcher activity;
     * when safe mode is off, it does nothing.
     */
    private static void injectCode(Activity activity) {
        if (SafeModeManager.INSTANCE.isSafeMode()) {
            SafeModeUtil.launchSafeLauncher(activity.getApplicationContext());
            activity.finish();
        }
    }
}
