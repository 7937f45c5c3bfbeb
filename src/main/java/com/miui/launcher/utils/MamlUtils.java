/*
 * Wraps the MAML rendering library in static helpers that take plain Object, View or Drawable
 * arguments and act only when the argument is the matching MAML type, so callers need not name
 * MAML classes. A typical flow builds a ScreenContext over a zip resource package, wraps it in a
 * ScreenElementRoot, loads it, and hosts it in a MiAdvancedView driven by a RenderThread. Later
 * calls push variables, commands and pause or resume events into that root, view or drawable.
 * Arguments of any other type, including null, are ignored or yield null or false. The lockscreen
 * snapshot renders a theme package once into a caller's bitmap without any view.
 */
package com.miui.launcher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.os.UserHandle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.miui.launcher.views.MamlButtonActionListener;
import com.miui.launcher.views.MamlOnExternCommandListener;
import com.miui.maml.AnimatingDrawable;
import com.miui.maml.FancyDrawable;
import com.miui.maml.MiAdvancedView;
import com.miui.maml.RenderThread;
import com.miui.maml.ResourceLoader;
import com.miui.maml.ScreenContext;
import com.miui.maml.ScreenElementRoot;
import com.miui.maml.data.Variables;
import com.miui.maml.elements.AdvancedSlider;
import com.miui.maml.elements.ButtonScreenElement;
import com.miui.maml.elements.ScreenElement;
import com.miui.maml.elements.ScreenElementFactory;
import com.miui.maml.util.AppIconsHelper;
import com.miui.maml.util.Utils;
import com.miui.maml.util.ZipResourceLoader;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Element;

public class MamlUtils {
    /**
     * Folder holding the default classic clock package, used when no lockscreen theme file exists.
     */
    public static final String DEFAULT_SYSTEM_THEME_MTZ_PACKAGE_PATH = "/system/media/theme/default/gadgets";
    /**
     * Zip package of the applied lockscreen theme; its resources are read under the advance/
     * prefix.
     */
    public static final String LOCK_SCREEN_SRC_PATH = "/data/system/theme/lockscreen";
    /**
     * Color modes for snapshootLockscreen; only LIGHT (2) changes what is rendered, DARK and
     * MEDIUM behave the same.
     */
    public static final int BITMAP_COLOR_MODE_DARK = 0;
    public static final int BITMAP_COLOR_MODE_MEDIUM = 1;
    public static final int BITMAP_COLOR_MODE_LIGHT = 2;

    static class LockscreenElementFactory extends ScreenElementFactory {
        LockscreenElementFactory() {
        }

        @Override
        public ScreenElement createInstance(Element ele, ScreenElementRoot root) {
            // The tag match ignores case, so Unlocker and unlocker both become an AdvancedSlider;
            // every other tag goes to the base factory.
            if (ele.getTagName().equalsIgnoreCase("Unlocker")) {
                return new AdvancedSlider(ele, root);
            }
            return super.createInstance(ele, root);
        }
    }

    /**
     * Renders one frame of the lockscreen theme, or the default classic clock when no theme file
     * exists, onto the given bitmap and returns that same bitmap. Returns null when neither
     * package exists, when the root fails to load, or when bitmap is null.
     */
    public static Bitmap snapshootLockscreen(Context context, int colorMode, Bitmap bitmap, boolean isAppliedLightWallpaper, int translateX, int translateY) {
        ResourceLoader loader;
        boolean isLockscreenExists = new File(LOCK_SCREEN_SRC_PATH).exists();
        int y = translateY;
        int x = translateX;
        // An applied theme is drawn at the origin and ignores the requested offset; only the
        // default clock honors translateX and translateY. Example: translate (10, 20) with no
        // theme draws the clock 10 right and 20 down, while with a theme it draws at (0, 0).
        if (isLockscreenExists) {
            x = 0;
            y = 0;
            loader = new ZipResourceLoader(LOCK_SCREEN_SRC_PATH, "advance/");
        } else if (!new File(DEFAULT_SYSTEM_THEME_MTZ_PACKAGE_PATH + "/clock_classical.mrc").exists()) {
            return null;
        } else {
            loader = new ZipResourceLoader("/system/media/theme/default/gadgets/clock_classical.mrc");
        }
        // The locale is set before the ScreenContext is built, so localized resources resolve for
        // the current configuration.
        loader.setLocal(context.getResources().getConfiguration().locale);
        ScreenContext sc = new ScreenContext(context, loader, new LockscreenElementFactory());
        ScreenElementRoot root = new ScreenElementRoot(sc);
        // load must succeed before init; on failure nothing has been initialized, so no finish is
        // needed.
        if (!root.load()) {
            return null;
        }
        root.init();
        Variables vars = sc.mVariables;
        String APPLIED_LIGHT_WALLPAPER = "applied_light_wallpaper";
        // Only BITMAP_COLOR_MODE_LIGHT (2) sets the variable to 1.0; DARK and MEDIUM both give
        // 0.0. This is the value the rendered frame sees.
        Utils.putVariableNumber(APPLIED_LIGHT_WALLPAPER, vars, colorMode == 2 ? 1.0d : 0.0d);
        // The root is already initialized at this point, so it is finished even on this early
        // exit.
        if (bitmap == null) {
            root.finish();
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.translate((float) x, (float) y);
        // A single tick at the current uptime advances time-based elements before the one render;
        // no further frames are drawn.
        root.tick(SystemClock.elapsedRealtime());
        root.render(canvas);
        root.finish();
        // Runs after finish, so it only rewrites the shared variable to isAppliedLightWallpaper
        // and does not change the bitmap already drawn.
        Utils.putVariableNumber(APPLIED_LIGHT_WALLPAPER, vars, isAppliedLightWallpaper ? 1.0d : 0.0d);
        return bitmap;
    }

    /**
     * Same as the three-argument form, using RenderThread.globalThread(true).
     */
    public static View createMiAdvancedView(Context context, Object root) {
        return createMiAdvancedView(context, root, RenderThread.globalThread(true));
    }

    public static View createMiAdvancedView(Context context, Object root, RenderThread thread) {
        // Anything other than a ScreenElementRoot, including null, yields null.
        if (!(root instanceof ScreenElementRoot)) {
            return null;
        }
        MiAdvancedView miAdvancedView = new MiAdvancedView(context, (ScreenElementRoot) root, thread);
        return miAdvancedView;
    }

    public static View createGlobalAdvancedView(Context context, Object root) {
        RenderThread thread = RenderThread.globalThread();
        // Starts the shared render thread on first use. An IllegalThreadStateException from start
        // is ignored, and the view is still attached to that thread.
        if (!thread.isStarted()) {
            try {
                thread.start();
            } catch (IllegalThreadStateException e) {
            }
        }
        return createMiAdvancedView(context, root, thread);
    }

    /**
     * Builds the same view as createMiAdvancedView(context, root).
     */
    public static View createAwesomeGadgetView(Context context, Object root) {
        if (root instanceof ScreenElementRoot) {
            return new MiAdvancedView(context, (ScreenElementRoot) root, RenderThread.globalThread(true));
        }
        return null;
    }

    public static void setFocusable(View v, boolean isFocusable) {
        if (v instanceof MiAdvancedView) {
            ((MiAdvancedView) v).setFocusable(isFocusable);
        }
    }

    /**
     * Builds a context over the whole zip at path with the current locale; the root is created
     * separately by createScreenElementRoot.
     */
    public static Object createScreenContext(Context context, String path) {
        return new ScreenContext(context, new ZipResourceLoader(path).setLocal(context.getResources().getConfiguration().locale));
    }

    /**
     * Like the two-argument form, but resources are read under prefix inside the zip.
     */
    public static Object createScreenContext(Context context, String path, String prefix) {
        return new ScreenContext(context, new ZipResourceLoader(path, prefix).setLocal(context.getResources().getConfiguration().locale));
    }

    /**
     * Returns null for anything but a ScreenContext. As in snapshootLockscreen, load is called on
     * the new root before it is used.
     */
    public static Object createScreenElementRoot(Object context) {
        if (context instanceof ScreenContext) {
            return new ScreenElementRoot((ScreenContext) context);
        }
        return null;
    }

    public static void initView(View v) {
        if (v instanceof MiAdvancedView) {
            ((MiAdvancedView) v).init();
        }
    }

    public static void clearUpView(View v) {
        if (v instanceof MiAdvancedView) {
            ((MiAdvancedView) v).cleanUp();
        }
    }

    public static void clearUpView(View v, boolean isWallpaper) {
        if (v instanceof MiAdvancedView) {
            ((MiAdvancedView) v).cleanUp(isWallpaper);
        }
    }

    /**
     * Delivers a named command to a root, or to the root inside a FancyDrawable. A FancyDrawable
     * without a root and any other object are ignored.
     */
    public static void onCommand(Object treeRoot, String command) {
        if (treeRoot instanceof ScreenElementRoot) {
            ((ScreenElementRoot) treeRoot).onCommand(command);
        } else if (treeRoot instanceof FancyDrawable) {
            FancyDrawable fancyDrawable = (FancyDrawable) treeRoot;
            if (fancyDrawable.getRoot() != null) {
                fancyDrawable.getRoot().onCommand(command);
            }
        }
    }

    /**
     * Returns null for drawables that are neither FancyDrawable nor AnimatingDrawable.
     */
    public static Drawable getStartDrawable(Drawable d) {
        if (d instanceof FancyDrawable) {
            return ((FancyDrawable) d).getStartDrawable();
        }
        if (d instanceof AnimatingDrawable) {
            return ((AnimatingDrawable) d).getStartDrawable();
        }
        return null;
    }

    /**
     * The fancy drawable is fetched right away, but the swap is posted so setImageDrawable runs
     * later on the view's UI thread. A null fancy drawable leaves the image unchanged.
     */
    public static void changeToFancyDrawable(final ImageView imageView, Drawable d) {
        if (imageView != null && (d instanceof AnimatingDrawable)) {
            final Drawable fancyDrawable = ((AnimatingDrawable) d).getFancyDrawable();
            imageView.post(new Runnable() {
                public void run() {
                    Drawable drawable = fancyDrawable;
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                    }
                }
            });
        }
    }

    /**
     * Same test as isMamlDrawable: true for either MAML drawable type.
     */
    public static boolean isPreparedForBackAnim(Drawable d) {
        return (d instanceof FancyDrawable) || (d instanceof AnimatingDrawable);
    }

    /**
     * Only an AnimatingDrawable is cleared; FancyDrawable and other drawables are left as they
     * are.
     */
    public static void clearDrawable(Drawable d) {
        if (d instanceof AnimatingDrawable) {
            ((AnimatingDrawable) d).clear();
        }
    }

    /**
     * A view is invalidated and then paused. A FancyDrawable is paused only when it has a root,
     * and other objects are ignored.
     */
    public static void onPause(Object obj) {
        if (obj instanceof MiAdvancedView) {
            MiAdvancedView view = (MiAdvancedView) obj;
            view.invalidate();
            view.onPause();
        } else if (obj instanceof FancyDrawable) {
            FancyDrawable fancyDrawable = (FancyDrawable) obj;
            if (fancyDrawable.getRoot() != null) {
                fancyDrawable.onPause();
            }
        }
    }

    /**
     * Pauses or resumes the one global render thread, which affects every view attached to it;
     * setGlobalThreadPause does the same.
     */
    public static void setRenderThreadPause(boolean isPause) {
        RenderThread.globalThread().setPaused(isPause);
    }

    /**
     * Mirrors onPause, without the invalidate.
     */
    public static void onResume(Object obj) {
        if (obj instanceof MiAdvancedView) {
            ((MiAdvancedView) obj).onResume();
        } else if (obj instanceof FancyDrawable) {
            FancyDrawable fancyDrawable = (FancyDrawable) obj;
            if (fancyDrawable.getRoot() != null) {
                fancyDrawable.onResume();
            }
        }
    }

    /**
     * A FancyDrawable with a root gets the command on its root. One without a root falls through
     * and is ignored unless it is also an AnimatingDrawable, which forwards the command through
     * sendCommand.
     */
    public static void notifyBackHome(Drawable d, String command) {
        if ((d instanceof FancyDrawable) && ((FancyDrawable) d).getRoot() != null) {
            ((FancyDrawable) d).getRoot().onCommand(command);
        } else if (d instanceof AnimatingDrawable) {
            ((AnimatingDrawable) d).sendCommand(command);
        }
    }

    public static void loadConfig(Object root) {
        if (root instanceof ScreenElementRoot) {
            ((ScreenElementRoot) root).loadConfig();
        }
    }

    /**
     * Returns the root's load result, or false for any argument that is not a root.
     */
    public static boolean load(Object root) {
        if (root instanceof ScreenElementRoot) {
            return ((ScreenElementRoot) root).load();
        }
        return false;
    }

    /**
     * Reports whether the zip at packagePath has a config.xml entry. A null path, or a zip that
     * fails to open or read, gives false.
     */
    public static boolean containsConfig(String packagePath) {
        if (packagePath == null) {
            return false;
        }
        boolean isConfigExist = false;
        ZipFile zipFile = null;
        try {
            // getEntry matches the exact entry name, so a config.xml inside a subfolder does not
            // count.
            zipFile = new ZipFile(packagePath);
            ZipEntry entry = zipFile.getEntry("config.xml");
            if (entry != null) {
                isConfigExist = true;
            }
            try {
                zipFile.close();
            } catch (IOException e) {
            }
            return isConfigExist;
        } catch (IOException e2) {
            e2.printStackTrace();
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e3) {
                }
            }
            return false;
        } catch (Throwable th) {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e4) {
                }
            }
            throw th;
        }
    }

    public static void setConfig(Object root, String config) {
        if (root instanceof ScreenElementRoot) {
            ((ScreenElementRoot) root).setConfig(config);
        }
    }

    public static void setScaleByDensity(Object root, boolean isScale) {
        if (root instanceof ScreenElementRoot) {
            ((ScreenElementRoot) root).setScaleByDensity(isScale);
        }
    }

    public static void setDefaultFramerate(Object root, float framerate) {
        if (root instanceof ScreenElementRoot) {
            ((ScreenElementRoot) root).setDefaultFramerate(framerate);
        }
    }

    public static void requestUpdate(Object root) {
        if (root instanceof ScreenElementRoot) {
            ((ScreenElementRoot) root).requestUpdate();
        }
    }

    /**
     * Writes the number into sc's variables and then asks obj to update. Each half runs on its
     * own, so if one argument has the wrong type the other still takes effect.
     */
    public static void updateVariable(Object obj, Object sc, String name, double value) {
        if (sc instanceof ScreenContext) {
            Utils.putVariableNumber(name, ((ScreenContext) sc).mVariables, value);
        }
        if (obj instanceof ScreenElementRoot) {
            ((ScreenElementRoot) obj).requestUpdate();
        }
    }

    /**
     * Unlike updateVariable, the variables come from the root's own context, and no update is
     * requested.
     */
    public static void putVariableString(Object root, String name, String value) {
        if (root instanceof ScreenElementRoot) {
            Utils.putVariableString(name, ((ScreenElementRoot) root).getContext().mVariables, value);
        }
    }

    /**
     * Reads the attribute from a root directly or from a FancyDrawable's root; returns null
     * otherwise.
     */
    public static String getRawAttr(Object root, String name) {
        if (root instanceof ScreenElementRoot) {
            return ((ScreenElementRoot) root).getRawAttr(name);
        }
        if ((root instanceof FancyDrawable) && ((FancyDrawable) root).getRoot() != null) {
            return ((FancyDrawable) root).getRoot().getRawAttr(name);
        }
        return null;
    }

    public static Drawable getQuietDrawable(Object root) {
        if (root instanceof FancyDrawable) {
            return ((FancyDrawable) root).getQuietDrawable();
        }
        return null;
    }

    public static Drawable getIconDrawable(Context context, String packageName, String className, long version, UserHandle user) {
        return AppIconsHelper.getIconDrawable(context, packageName, className, version, user);
    }

    /**
     * Returns the manifest root element of the context's resource package, or null for arguments
     * that are not a ScreenContext.
     */
    public static Element getManifestRoot(Object context) {
        if (context instanceof ScreenContext) {
            return ((ScreenContext) context).mResourceManager.getManifestRoot();
        }
        return null;
    }

    /**
     * The named element must be a ButtonScreenElement; an element of any other type fails the cast
     * with ClassCastException.
     */
    public static boolean addListenerOnElement(Object container, String name, final MamlButtonActionListener listener) {
        if (!(container instanceof ScreenElementRoot)) {
            return false;
        }
        ButtonScreenElement buttonElement = (ButtonScreenElement) ((ScreenElementRoot) container).findElement(name);
        if (buttonElement != null) {
            // Each callback forwards to the launcher listener and returns its result unchanged.
            buttonElement.setListener(new ButtonScreenElement.ButtonActionListener() {
                public boolean onButtonUp(String name) {
                    return listener.onButtonUp(name);
                }

                public boolean onButtonDown(String name) {
                    return listener.onButtonDown(name);
                }

                public boolean onButtonDoubleClick(String name) {
                    return listener.onButtonDoubleClick(name);
                }

                public boolean onButtonLongClick(String name) {
                    return listener.onButtonLongClick(name);
                }
            });
            return true;
        }
        // Only a missing element is logged; a container that is not a root returns false without a
        // log.
        Log.w("Launcher.MamlUtils", "No clock button in this clock.");
        return false;
    }

    public static void setOnExternCommandListener(Object container, MamlOnExternCommandListener listener) {
        // The root receives the listener's delegate, not the listener itself. A null listener
        // leaves any listener already set on the root unchanged.
        if ((container instanceof ScreenElementRoot) && listener != null) {
            ((ScreenElementRoot) container).setOnExternCommandListener(listener.getListenerDelegate());
        }
    }

    public static boolean isMamlDrawable(Drawable d) {
        return (d instanceof FancyDrawable) || (d instanceof AnimatingDrawable);
    }

    public static boolean isFancyDrawable(Drawable drawable) {
        return drawable instanceof FancyDrawable;
    }

    public static void setGlobalThreadPause(boolean pause) {
        RenderThread.globalThread().setPaused(pause);
    }

    /**
     * Clears AppIconsHelper's cache, the helper that getIconDrawable also goes through.
     */
    public static void clearMamlCache() {
        AppIconsHelper.clearCache();
    }
}
