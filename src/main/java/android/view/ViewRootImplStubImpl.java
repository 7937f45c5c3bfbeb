/*
 * Supplies this platform's view-root hook points. It dims, and periodically shifts, the views
 * under a matched layout to limit screen burn-in, driven by per-package JSON. It also tracks views
 * that have drag listeners for each ViewRootImpl, toggles a debug log from gfxinfo dump arguments,
 * forwards events to hover-mode and content-catcher stubs, and runs spring-driven IME inset
 * animations. Anti-burn state is parsed by initScreenAntiBurn and then read by setScreenAntiBurn
 * and its timer, so setScreenAntiBurn does nothing until initialization has enabled the feature.
 * The nested MutableViewRootImplStubImpl keeps per-window state and needs init before its other
 * methods, which dereference the stored ViewRootImpl.
 */
package android.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.WindowConfiguration;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BLASTBufferQueue;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hovermode.MiuiHoverModeManager;
import android.hovermode.MiuiHoverModeStub;
import android.magicpointer.MiuiMagicPointerStub;
import android.os.Debug;
import android.os.SystemProperties;
import android.provider.Settings;
import android.sizecompat.MiuiAppSizeCompatModeStub;
import android.text.TextUtils;
import android.util.Log;
import android.util.MergedConfiguration;
import android.util.Pair;
import android.view.animation.Interpolator;
import android.view.animation.SpringInterpolator;
import android.view.inputmethod.ImeTracker;
import android.widget.ClipboardAlertDialogStub;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import miui.mqsas.sdk.MQSEventManagerDelegate;
import miui.mqsas.sdk.event.GeneralExceptionEvent;
import miui.util.ObjectReference;
import miui.util.ReflectionUtils;
import miui.utils.GetCameraOccupierStub;
import miui.window.MiuiEmbeddingWindowStub;

import miuix.system.animation.physics.DynamicAnimation;
import miuix.system.animation.physics.SpringAnimation;
import miuix.system.animation.physics.SpringForce;
import miuix.system.animation.physics.SpringStepForce;
import miuix.system.animation.property.FloatProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewRootImplStubImpl extends ViewRootImplStub {

    /**
     * TAGFG tags only the canFeasGpuEnable log lines; TAG is used by the IME animation code.
     */
    private static final String TAGFG = "feas_gpu";
    private static final String TAG = ViewRootImplStubImpl.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Fallback returned by getImeAnimationVersion when there is no application context, when no
     * cloud entry matches the package, or when parsing throws.
     */
    private static int IME_ANIMATION_VERSION_DEFAULT = 2;
    private static final String CLOUD_IME_ANIMATION_VERSION_SUPPORT_LIST = "cloud_ime_animation_version_support_list";
    /**
     * Passed to the spring as its minimum visible change; the animated value is a fraction from 0
     * to 1, so this threshold is in fraction units.
     */
    private static float MIN_VISIBLE_CHANGE_DISTANCE = 0.0015f;
    /**
     * These damping and response pairs feed both the SpringInterpolator used for the interpolator
     * and duration and the SpringStepForce in startImeFolmeAnimation, so the reported duration
     * matches the spring that actually runs.
     */
    private static float IME_ANIMATION_SHOW_DAMPINGRATIO = 0.95f;
    private static float IME_ANIMATION_SHOW_RESPONSE = 0.34f;
    private static float IME_ANIMATION_HIDE_DAMPINGRATIO = 0.96f;
    private static float IME_ANIMATION_HIDE_RESPONSE = 0.32f;
    /**
     * Packages for which removeDragView keeps the root's drag registrations while the clipboard
     * alert dialog check returns true.
     */
    private static final List<String> IME_WHITE_LIST = new ArrayList<>();
    static {
        IME_WHITE_LIST.add("com.tencent.mobileqq");
        IME_WHITE_LIST.add("com.tencent.mm");
    }

    /**
     * Null attributes give false rather than throwing.
     */
    public boolean isMiuiLayoutInCutoutAlways(WindowManager.LayoutParams wparams) {
        return wparams != null && wparams.miuiAlwaysDisplayInCutout;
    }

    /**
     * The context argument is not read; the filter data comes from the stub alone.
     */
    public String getPassWindowBlurFilterData(Context context) {
        return GetCameraOccupierStub.getInstance().getPassWindowBlurFilterData();
    }

    public boolean shouldDispatchConfigChanged(WindowManager.LayoutParams mAttributes) {
        boolean result = false;
        if (mAttributes != null && DisplayCutoutStub.get().isFlip() && !DisplayCutoutStub.get().isFlipFolded()) {
            // Only the left and right gesture stub windows on an unfolded flip device
            result = "GestureStubRight".equals(mAttributes.getTitle()) || "GestureStubLeft".equals(mAttributes.getTitle());
        }
        return result;
    }


    /* property for trim render node. @{ */

    private boolean mIsInitTrimRenderNode = false;
    /**
     * Cached answer of isEnableTrimRenderNode; it is meaningful only after mIsInitTrimRenderNode
     * has been set by the first call.
     */
    private boolean mIsEnableTrimRenderNode = false;

    /* property for screen anti burn. @{ */
    private boolean mScreenAntiBurnEnabled = false;
    /**
     * The "mode" read from the package's anti-burn JSON; only 1000, 1001 and 1002 enable the
     * feature, and each picks a different way of finding the start layout in setScreenAntiBurn.
     */
    private int mScreenAntiBurnMode = 0;
    /**
     * Mode 1000 class-name fragments; a ViewGroup whose class string contains any of them becomes
     * a start layout. The copy-on-write list lets setScreenAntiBurn iterate while
     * initScreenAntiBurn appends.
     */
    private CopyOnWriteArrayList<String> mScreenAntiBurnLayout = new CopyOnWriteArrayList<>();
    /**
     * Mode 1002 pairs of class-name fragment and dim ratio, so each matched layout dims with its
     * own ratio instead of mScreenAntiBurnDimRatio.
     */
    private CopyOnWriteArrayList<Pair<String, Float>> mScreenAntiBurnLayoutPairs = new CopyOnWriteArrayList<>();
    /**
     * Mode 1001 target geometry as {y in window, width, height}, filled from either the plain or
     * the _2k JSON keys.
     */
    private int[] mScreenAntiBurnLocation = new int[3];
    /**
     * Mode 1001 slack in pixels for the y position and the height; the width uses a fixed slack of
     * 5 instead.
     */
    private int mScreenAntiBurnTolerance = 30;
    /**
     * Ratio handed to the views' dim setter in modes 1000 and 1001; it stays 1 until the JSON
     * supplies dim_ratio.
     */
    private float mScreenAntiBurnDimRatio = 1f;
    private boolean mScreenAntiBurnEnableOffset = false;
    /**
     * Milliseconds between pixel-shift ticks, also the delay before the first tick;
     * initScreenAntiBurn overwrites it from a system property.
     */
    private int mScreenAntiBurnOffsetInterval = 60000;
    /**
     * Flips on every non-origin tick so steps alternate between 3 and 4 pixels; it is reset to
     * false at each return to the origin.
     */
    private boolean mIsLongApex = false;
    /**
     * The four diagonal unit directions the offset timer steps through, in the order (+,+), (-,+),
     * (-,-), (+,-).
     */
    private int[][] DIRECTION_VECTOR = {{1, 1}, {-1, 1}, {-1, -1}, {1, -1}};
    /**
     * Translation {x, y} computed by the latest tick.
     */
    private int[] mCurOffset = new int[2];
    /**
     * Tick counter modulo 5; the value 0 marks a return to the origin.
     */
    private int mCursor = 0;
    /**
     * Grows by one at each return to the origin, so the next cycle starts one direction further
     * round DIRECTION_VECTOR.
     */
    private int mQuadrant = 0;

    /**
     * Reflective handles on View's anti-burn accessors, looked up in initScreenAntiBurn.
     * setViewDim checks the two setters for null; the getter is only called inside a try whose
     * exceptions are ignored.
     */
    private Method mMethodSetScreenAntiBurnEnabled;
    private Method mMethodGetScreenAntiBurnEnabled;
    private Method mMethodSetScreenAntiBurnDimRatio;
    private Method mMethodGetScreenAntiBurnDimRatio;

    /**
     * Timer driving the pixel shift. There is at most one per instance while this is non-null, and
     * it is cleared when the start layout it was created for detaches.
     */
    private Timer mOffsetTimer;
    private Random mOffsetRandom;
    /** @} */


    private boolean mFeasGpuEnable = false; // Feasgpu

    /**
     * Set from the "debuglog" gfxinfo argument and combined by OR with the property value in
     * isDynamicLog.
     */
    private boolean mDynamicLog = false; // dynamic log for vri bbq after turn on/off shell command

    /**
     * Read once when this instance is created, so a later change to the property is not seen by
     * this instance.
     */
    private boolean mPropDynamicLog = SystemProperties.getBoolean("persist.sys.sf.dynamic.log", false); // dynamic log for vri bbq by setup property

    /**
     * property for drag and drop. @
     */
    private WeakHashMap<ViewRootImpl, List<WeakReference<View>>> mViewRootImplMap = new WeakHashMap<>();

    /**
     * Returns false only when the stub has no data for the base package; otherwise it returns true
     * even if the JSON fails to parse, keeping whatever fields were read before the failure. In
     * mode 1001 the window's right edge chooses between the plain and the _2k geometry keys, and
     * the navigation bar resource value can move the target y.
     */
    public boolean initScreenAntiBurn(Context context, Rect windowBounds) {
        String data = GetCameraOccupierStub.getInstance().getScreenAntiBurnData(context.getBasePackageName());
        if (data == null) {
            return false;
        }

        final int navBarMode = context.getResources().getInteger(17694934);
        Log.d("AntiBurn", "Data=" + data + " NavBarMode" + navBarMode + " windowBounds=" + windowBounds);

        try {
            // An empty string skips parsing, leaving the mode at 0 so the enable check below turns
            // the feature off.
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonData = new JSONObject(data);
                mScreenAntiBurnMode = jsonData.getInt("mode");
                if (mScreenAntiBurnMode == 1000) {
                    // "layout" holds a JSON array encoded as a string, so it is parsed a second
                    // time.
                    JSONArray layoutList = new JSONArray(jsonData.getString("layout"));
                    for (int i = 0; i < layoutList.length(); i++) {
                        mScreenAntiBurnLayout.add(layoutList.getString(i));
                    }
                    mScreenAntiBurnDimRatio = Float.parseFloat(jsonData.getString("dim_ratio"));
                    mScreenAntiBurnEnableOffset = jsonData.getBoolean("enable_offset");
                } else if (mScreenAntiBurnMode == 1001) {
                    // A window right edge below 1200 selects y, width and height; 1200 or more
                    // selects y_2k, width_2k and height_2k.
                    if (windowBounds.right < 1200) {
                        mScreenAntiBurnLocation[0] = jsonData.getInt("y");
                        mScreenAntiBurnLocation[1] = jsonData.getInt("width");
                        mScreenAntiBurnLocation[2] = jsonData.getInt("height");
                    } else {
                        mScreenAntiBurnLocation[0] = jsonData.getInt("y_2k");
                        mScreenAntiBurnLocation[1] = jsonData.getInt("width_2k");
                        mScreenAntiBurnLocation[2] = jsonData.getInt("height_2k");
                    }
                    if (navBarMode == 0) {//three buttons navigation mode
                        // For example, a target y of 2000 becomes 1914 in this navigation mode.
                        mScreenAntiBurnLocation[0] -= 86;
                    }
                    mScreenAntiBurnTolerance = jsonData.getInt("tolerance");
                    mScreenAntiBurnDimRatio = Float.parseFloat(jsonData.getString("dim_ratio"));
                    mScreenAntiBurnEnableOffset = jsonData.getBoolean("enable_offset");
                } else if (mScreenAntiBurnMode == 1002) {
                    // Here "layout" is a JSON object string that maps a class-name fragment to a
                    // ratio string; for example {"FooLayout":"0.8"} yields the pair ("FooLayout",
                    // 0.8f).
                    JSONObject layoutList = new JSONObject(jsonData.getString("layout"));
                    Iterator<String> it = layoutList.keys();
                    while (it.hasNext()) {
                        String tmpStr = it.next();
                        float tmpFloat = Float.parseFloat(layoutList.getString(tmpStr));
                        mScreenAntiBurnLayoutPairs.add(Pair.create(tmpStr, tmpFloat));
                    }
                    mScreenAntiBurnEnableOffset = jsonData.getBoolean("enable_offset");
                }
            }
        } catch (JSONException e) {
            // Parsing stops at the first missing or mistyped key; fields assigned before that
            // point keep their new values.
            Log.w("Could not parse JSON object ", e);
        }

        // Enabling needs both the property, which defaults to true, and one of the three known
        // modes; setting the property to false disables the feature even with valid data.
        mScreenAntiBurnEnabled = SystemProperties.getBoolean("persist.sys.screen_anti_burn_enabled",
                true) && (mScreenAntiBurnMode == 1000 || mScreenAntiBurnMode == 1001
                || mScreenAntiBurnMode == 1002);
        // Because of the OR, the property can turn the offset on but cannot turn off an offset the
        // JSON enabled.
        mScreenAntiBurnEnableOffset |= SystemProperties.getBoolean("persist.sys.anti_burn.offset_enable", false);
        mScreenAntiBurnOffsetInterval = SystemProperties.getInt("persist.sys.anti_burn.offset_interval", 60000);

        // These lookups run whatever the mode is, so setViewDim and the getter check can use them
        // later.
        mMethodSetScreenAntiBurnEnabled = ReflectionUtils.tryFindMethodExact(
                View.class, "setScreenAntiBurnEnabledNew", new Class[]{boolean.class});
        mMethodGetScreenAntiBurnEnabled = ReflectionUtils.tryFindMethodExact(
                View.class, "getScreenAntiBurnEnabledNew", new Class[0]);
        mMethodSetScreenAntiBurnDimRatio = ReflectionUtils.tryFindMethodExact(
                View.class, "setScreenAntiBurnDimRatioNew", new Class[]{float.class});
        mMethodGetScreenAntiBurnDimRatio = ReflectionUtils.tryFindMethodExact(
                View.class, "getScreenAntiBurnDimRatioNew", new Class[0]);

        return true;
    }

    /**
     * Walks the tree together with dispatchDimToChild. With parentNeedDim false it tests whether
     * this view is a start layout for the current mode. If it is, each descendant is visited with
     * parentNeedDim true, which dims that descendant and keeps descending. The start layout itself
     * is not dimmed, only its descendants. The method returns at once when the view has no
     * ViewRootImpl or the feature is disabled.
     */
    public void setScreenAntiBurn(final View view, boolean parentNeedDim, float parentDimRatio) {
        ViewRootImpl viewRootImpl = view.getViewRootImpl();
        if (viewRootImpl == null || !mScreenAntiBurnEnabled)
            return;
        // Inside a dimmed subtree, a view that already reports anti-burn enabled stops the descent
        // there. Otherwise the view is dimmed and its children get the same ratio. A failing
        // getter call is ignored, and the view is then dimmed anyway.
        if (parentNeedDim) {
            try {
                //Assume that the top layout has been set up, skip all child layouts
                if ((boolean) mMethodGetScreenAntiBurnEnabled.invoke(view)) {
                    return;
                }
            } catch (Exception e) {}
            setViewDim(view, parentNeedDim, parentDimRatio);
            dispatchDimToChild(view, parentNeedDim, parentDimRatio);
            return;
        }

        boolean isStartLayout = false;
        // Starts at the global ratio; only a mode 1002 match replaces it with that pair's ratio.
        float startLayoutDimRatio = mScreenAntiBurnDimRatio;
        if (mScreenAntiBurnMode == 1000) {
            if (view instanceof ViewGroup) {
                for (String tmpStr : mScreenAntiBurnLayout) {
                    // Matching is by substring of Class.toString(), which is "class " followed by
                    // the full name, so a fragment can also match part of a package name.
                    if (view.getClass().toString().contains(tmpStr)) {
                        isStartLayout = true;
                        break;
                    }
                }
            }
        } else if (mScreenAntiBurnMode == 1001) {
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                int[] coord = new int[2];
                int tolerance = mScreenAntiBurnTolerance;

                view.getLocationInWindow(coord);

                // Example with y 2000, width 1080, height 300 and tolerance 30: the window y must
                // lie strictly between 1970 and 2030, the width strictly between 1075 and 1085,
                // the height strictly between 270 and 330, and there must be exactly five
                // children.
                isStartLayout = (coord[1] > mScreenAntiBurnLocation[0] - tolerance)
                        && (coord[1] < mScreenAntiBurnLocation[0] + tolerance)
                        && view.getWidth() > mScreenAntiBurnLocation[1] - 5
                        && view.getWidth() < mScreenAntiBurnLocation[1] + 5
                        && view.getHeight() > mScreenAntiBurnLocation[2] - tolerance
                        && view.getHeight() < mScreenAntiBurnLocation[2] + tolerance
                        && group.getChildCount() == 5;
                // On top of the geometry, every direct child must itself be a ViewGroup.
                boolean allChildIsGroup = true;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    if (!(child instanceof ViewGroup)) {
                        allChildIsGroup = false;
                        break;
                    }
                }
                isStartLayout = isStartLayout && allChildIsGroup;
            }
        } else if (mScreenAntiBurnMode == 1002) {
            if (view instanceof ViewGroup) {
                for (Pair<String, Float> tmpPair : mScreenAntiBurnLayoutPairs) {
                    if (view.getClass().toString().contains(tmpPair.first)) {
                        isStartLayout = true;
                        startLayoutDimRatio = tmpPair.second;
                        break;
                    }
                }
            }
        }

        if (isStartLayout) {
            Log.d("AntiBurn", "found the start layout=" + view.getClass().toString());
            dispatchDimToChild(view, isStartLayout, startLayoutDimRatio);
        }

        // Only one timer per instance: if one is already running for an earlier start layout, none
        // is created for this one.
        if (mScreenAntiBurnEnableOffset && isStartLayout && mOffsetTimer == null) {
            mOffsetRandom = new Random();
            mOffsetTimer = new Timer();
            final Timer offsetTimer = mOffsetTimer;
            // Detaching cancels the captured timer. The field is cleared only if it still refers
            // to that timer, which lets a later start layout create a new one.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    offsetTimer.cancel();
                    if (mOffsetTimer == offsetTimer) {
                        mOffsetTimer = null;
                    }
                }
            });
            // The first tick comes one interval after scheduling and later ticks follow at a fixed
            // rate; the task runs on the Timer's own thread, not the UI thread.
            mOffsetTimer.scheduleAtFixedRate(
                    new TimerTask() {
                        @Override
                        public void run() {
                            // While the start layout is not visible to the user, the tick is
                            // skipped and the cursor and offset stay unchanged.
                            if (!view.isVisibleToUser()) {
                                return;
                            }
                            /*
                             * Every fifth tick returns to the origin and moves on to the next
                             * starting direction; the ticks in between step through the four
                             * diagonal directions, alternating offsets of 3 and 4 pixels.
                             */
                            mCursor = (mCursor + 1) % 5;
                            // Example starting from mQuadrant 0: the ticks give (3,3), (-4,4),
                            // (-3,-3) and (4,-4), then (0,0) with mQuadrant 1, and the next cycle
                            // begins at direction 1 with (-3,3).
                            if (mCursor == 0) {
                                mCurOffset[0] = 0;
                                mCurOffset[1] = 0;
                                mQuadrant += 1;
                                mIsLongApex = false;
                            } else {
                                // Adding mQuadrant rotates the starting direction; the modulo
                                // keeps the index inside DIRECTION_VECTOR.
                                int pos = ((mCursor - 1 + mQuadrant) % 4);
                                mCurOffset[0] = DIRECTION_VECTOR[pos][0]
                                        * (mIsLongApex ? 4 : 3);
                                mCurOffset[1] = DIRECTION_VECTOR[pos][1]
                                        * (mIsLongApex ? 4 : 3);
                                mIsLongApex = !mIsLongApex;
                            }
                            // The offset is computed on the timer thread and posted to the UI
                            // thread, which sets translations on the leaf views below the start
                            // layout.
                            final int offsetX = mCurOffset[0];
                            final int offsetY = mCurOffset[1];
                            // The offsets are copied into locals first, so the posted runnable
                            // applies this tick's values even if the next tick rewrites mCurOffset
                            // before the runnable runs.
                            view.post(() -> dispatchOffsetForScreenAntiBurn(view, offsetX, offsetY));
                            Log.d("AntiBurn", "CurOffset=[" + offsetX + "," + offsetY + "]");
                        }
                    },
                    mScreenAntiBurnOffsetInterval, mScreenAntiBurnOffsetInterval);
        }
    }

    /**
     * Does nothing unless both reflective setters were found. Invocation errors are swallowed, so
     * a failure in the second call can leave the enabled flag set without the ratio.
     */
    public void setViewDim(View view, boolean parentNeedDim, float parentDimRatio) {
        if (mMethodSetScreenAntiBurnEnabled != null && mMethodSetScreenAntiBurnDimRatio != null) {
            try {
                mMethodSetScreenAntiBurnEnabled.invoke(view, parentNeedDim);
                mMethodSetScreenAntiBurnDimRatio.invoke(view, parentDimRatio);
            } catch (Exception e) {}
        }
    }

    /**
     * A non-group has no children, so nothing happens for it; for a group, each child re-enters
     * setScreenAntiBurn, which makes the two methods recurse over the whole subtree.
     */
    public void dispatchDimToChild(final View view, boolean parentNeedDim, float parentDimRatio) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                setScreenAntiBurn(child, parentNeedDim, parentDimRatio);
            }
        }
    }

    /**
     * Only leaf views are translated; groups pass the same offset down, so every leaf under the
     * start layout moves by the same absolute amount, and (0,0) puts them back.
     */
    private void dispatchOffsetForScreenAntiBurn(final View view, int offsetX, int offsetY) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                dispatchOffsetForScreenAntiBurn(child, offsetX, offsetY);
            }
        } else {
            view.setTranslationX(offsetX);
            view.setTranslationY(offsetY);
        }
    }

    @Override
    public void setDragView(ViewRootImpl viewRootImpl, View view) {
        // The list for a root is created on first use, and adding the same view twice stores two
        // entries. The weak references let views be collected, and the WeakHashMap lets the root
        // key be dropped.
        List<WeakReference<View>> dragViews = mViewRootImplMap.get(viewRootImpl);
        if (dragViews == null) {
            dragViews = new ArrayList<>();
            mViewRootImplMap.put(viewRootImpl, dragViews);
        }
        dragViews.add(new WeakReference<>(view));
    }

    /**
     * Returns the live map itself, so callers see later registrations and can change them.
     */
    @Override
    public Map<ViewRootImpl, List<WeakReference<View>>> getViewRootImplMap() {
        return mViewRootImplMap;
    }

    @Override
    public void removeDragView(ViewRootImpl viewRootImpl, Activity activity) {
        // For listed packages the root's entries survive while the clipboard alert dialog check
        // returns true; otherwise the root's whole list is dropped at once.
        if (IME_WHITE_LIST.contains(activity.getPackageName()) && ClipboardAlertDialogStub.getInstance().getClipboardAlertDialog()) {
            return;
        }
        mViewRootImplMap.remove(viewRootImpl);
    }

    @Override
    public void addDragView(Activity activity) {
        // Only descendants of the decor view are checked for a drag listener; the decor view
        // itself is not.
        View decorView = activity.getWindow().getDecorView();
        addAllDragChildView(decorView);
    }

    private void addAllDragChildView(View decorView)
    {
        // A view not yet attached to a root makes the scan return, so nothing is registered before
        // attachment.
        if (decorView == null || decorView.getViewRootImpl() == null) {
            return;
        }

        if (decorView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) decorView).getChildCount(); i++) {
                View view = ((ViewGroup) decorView).getChildAt(i);
                // The listener is read by reflection from the view's listener info; a null
                // reference or a null listener leaves the view unregistered, but its children are
                // still scanned.
                ObjectReference<View.OnDragListener> mOnDragListener = ReflectionUtils.
                        tryGetObjectField(view.getListenerInfo(), "mOnDragListener", View.OnDragListener.class);
                if (mOnDragListener != null && mOnDragListener.get() != null) {
                    IViewStub.getInstance().setDragView(view.getViewRootImpl(), view);
                }
                if (view instanceof ViewGroup) {
                    addAllDragChildView(view);
                }
            }
        }
    }

    @Override
    public boolean isSupportDragAndDrop(ViewRootImpl viewRootImpl) {
        // A root that was never registered, or whose list was removed, reports false.
        List<WeakReference<View>> dragViews = mViewRootImplMap.get(viewRootImpl);
        if (dragViews == null) {
            return false;
        }
        return !dragViews.isEmpty();
    }

    public boolean isDynamicLog(){
        // Either the property or the dump argument is enough to turn the log on.
        return mPropDynamicLog || mDynamicLog;
    }

    public void dumpGfxInfo(PrintWriter pw, FileDescriptor fd, String[] args, ViewRootImpl.ViewRootHandler mHandler, String mTag, BLASTBufferQueue mBlastBufferQueue) {
        // The status line is printed only when the arguments contained "debuglog".
        if (updateGfxInfoDynamicLog(args, mHandler, mTag, mBlastBufferQueue)) {
            pw.println("\n  dynamic VRI BBQ Log. prop:" + mPropDynamicLog + " dynamic:" + mDynamicLog);
        }
    }

    /**
     * Example: {"debuglog","true"} sets mDynamicLog to true; {"debuglog","off"} sets it to false;
     * {"debuglog"} alone leaves it unchanged but still posts the status log. Matching is
     * case-insensitive, and only the first "debuglog" counts.
     */
    private boolean updateGfxInfoDynamicLog(String[] args, ViewRootImpl.ViewRootHandler mHandler, String mTag, BLASTBufferQueue mBlastBufferQueue) {
        boolean haveKey = false;
        if (args == null || args.length == 0) {
            return haveKey;
        }
        for (int i = 0; i < args.length; i++) {
            if ("debuglog".equalsIgnoreCase(args[i])) {
                haveKey = true;
                if (args.length >= (i + 2)) {
                    mDynamicLog = "true".equalsIgnoreCase(args[i+1]);
                }
                updateBbqDynamicLog(mHandler, mTag, mBlastBufferQueue);
                break;
            }
        }
        return haveKey;
    }

    private void updateBbqDynamicLog(ViewRootImpl.ViewRootHandler mHandler, String mTag, BLASTBufferQueue mBlastBufferQueue) {
        // Posting to the root's handler makes the status line appear on that handler's thread,
        // after any work already queued there.
        mHandler.post(()->Log.i(mTag, "vri.updateBbqDynamicLog prop:" + mPropDynamicLog + " dynamic:" + mDynamicLog + " bbq:" + mBlastBufferQueue));
    }

    private Activity getAttachedActivityInstance(View view) {
        // Depends on the view's stub field being set; it returns whatever activity that stub
        // reports, which may be null.
        return view.mIViewStub.getAttachedActivityInstance();
    }

    public void notifyContentChangeToContentCatcher(View view) {
        // A null view, a view with no attached activity, or an activity without a stub makes this
        // return without notifying anything.
        if (view == null) {
            return;
        }

        final Activity attachedActivity = getAttachedActivityInstance(view);
        if (attachedActivity == null) {
            return;
        }

        if (attachedActivity.mActivityStub != null) {
            attachedActivity.mActivityStub.notifyContentChange();
        }
    }

    public void dispatchKeyEventToContentCatcher(KeyEvent event, View view) {
        if (view == null) {
            return;
        }

        final Activity activity = getAttachedActivityInstance(view);
        if (activity == null) {
            return;
        }
        if (activity.mActivityStub != null) {
            activity.mActivityStub.dispatchKeyEventForCatcher(event, view, activity);
        }
    }

    public boolean isNotNeedSetFocusKey(KeyEvent event) {
        InputDevice device = event.getDevice();
        // Returns true only when the event has an input device and that device's stylus check
        // returns a positive value.
        return device != null && device.isXiaomiStylus() > 0;
    }


    /**
     * property for hover mode. @{
     */
    public void updateClientHoverState(ViewRootImpl viewRoot, boolean isHoverModeEnabled) {
        // Each hover-mode hook below returns early, or returns false, when the global hover-mode
        // flag is off, and otherwise delegates to the hover-mode stub. This one also posts to the
        // root's handler, so the update runs on that handler's thread.
        if (!MiuiHoverModeManager.IS_HOVERMODE_ENABLED) {
            return;
        }

        viewRoot.mHandler.post(() -> {
            MiuiHoverModeStub.get().updateClientHoverState(viewRoot, isHoverModeEnabled);
        });
    }

    public void onConfigurationChanged(Configuration config) {
        if (!MiuiHoverModeManager.IS_HOVERMODE_ENABLED) {
            return;
        }

        MiuiHoverModeStub.get().onConfigurationChanged(config);
    }

    public void processEventForHoverModeIfNeeded(InputEvent event) {
        if (!MiuiHoverModeManager.IS_HOVERMODE_ENABLED) {
            return;
        }

        MiuiHoverModeStub.get().processEventForHoverModeIfNeeded(event);
    }

    public boolean disableOnClickForHoverMode(View view, MotionEvent event) {
        if (!MiuiHoverModeManager.IS_HOVERMODE_ENABLED) {
            return false;
        }

        return MiuiHoverModeStub.get().disableOnClickForHoverMode(view, event);
    }

    public void notifyViewRootAdd(ViewRootImpl viewRoot) {
        if (!MiuiHoverModeManager.IS_HOVERMODE_ENABLED) {
            return;
        }

        MiuiHoverModeStub.get().notifyViewRootAdd(viewRoot);
    }

    public void notifyViewRootRemove(ViewRootImpl viewRoot) {
        if (!MiuiHoverModeManager.IS_HOVERMODE_ENABLED) {
            return;
        }

        MiuiHoverModeStub.get().notifyViewRootRemove(viewRoot);
    }

    public void notifySurfaceCreate(ViewRootImpl viewRoot, int width, int height) {
        if (!MiuiHoverModeManager.IS_HOVERMODE_ENABLED) {
            return;
        }

        MiuiHoverModeStub.get().notifySurfaceCreate(viewRoot, width, height);
    }

    public void notifySurfaceUpdate(ViewRootImpl viewRoot, int width, int height) {
        if (!MiuiHoverModeManager.IS_HOVERMODE_ENABLED) {
            return;
        }

        MiuiHoverModeStub.get().notifySurfaceUpdate(viewRoot, width, height);
    }

    public void notifySurfaceDestroy(ViewRootImpl viewRoot) {
        if (!MiuiHoverModeManager.IS_HOVERMODE_ENABLED) {
            return;
        }

        MiuiHoverModeStub.get().notifySurfaceDestroy(viewRoot);
    }

    public void drawHoverContent(ViewRootImpl viewRoot) {
        if (!MiuiHoverModeManager.IS_HOVERMODE_ENABLED) {
            return;
        }

        MiuiHoverModeStub.get().drawHoverContent(viewRoot);
    }
    /** @}*/

    public boolean isEnableTrimRenderNode(Context context) {
        // The result is cached after the first call, including a false result, so later calls with
        // another context return the first answer. If the property is off, this stays false for
        // the life of the instance.
        if (mIsInitTrimRenderNode) {
            return mIsEnableTrimRenderNode;
        }
        mIsInitTrimRenderNode = true;
        final boolean enable = SystemProperties.getBoolean("persist.sys.trim_rendernode.enable", false);
        if (enable) {
            String packagesData = Settings.System.getString(context.getContentResolver(), "trim_rendernode_pkg_list");
            if (!TextUtils.isEmpty(packagesData)) {
                // The list is matched by exact element, so for "a,b" the package "b" matches, but
                // with "a, b" the element " b" does not.
                List<String> packageList = Arrays.asList(packagesData.split(","));
                mIsEnableTrimRenderNode = packageList.contains(context.getPackageName());
            }
            Log.d("RenderLite", "trim renderNode enable: " + String.valueOf(mIsEnableTrimRenderNode));
        }
        return mIsEnableTrimRenderNode;
    }

    /**
     * Remembers an ACTION_DOWN seen while a passed view was not VISIBLE; -1 means none is pending.
     * The field is shared by every view passed in, not kept per view.
     */
    private int eventActionOnViewInvisible = -1;
    private String currentPackageName() {
        // Inside the system server, ActivityThread's package name is replaced by the literal
        // "system_server".
        return ActivityThread.isSystem() ? "system_server" : ActivityThread.currentPackageName();
    }
    public void trackInputEventOnViewInvisible(String mTag, View view, InputEvent event) {
        // Visible views and non-motion events are ignored and leave the pending state as it is.
        if (view == null || view.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!(event instanceof MotionEvent)) {
            return;
        }
        MotionEvent me = (MotionEvent) event;
        // A DOWN on an invisible view arms the check, and a later UP on an invisible view disarms
        // it and reports once. The comparison uses getAction, so actions carrying pointer-index
        // bits do not match.
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            eventActionOnViewInvisible = MotionEvent.ACTION_DOWN;
        } else if (eventActionOnViewInvisible == MotionEvent.ACTION_DOWN && me.getAction() == MotionEvent.ACTION_UP) {
            eventActionOnViewInvisible = -1;
            final String info = "trackInputEventOnViewInvisible track,view is Invisible,but MotionEvent down and up both has";
            // Formatting the time, logging and reporting all run on a newly started thread, so the
            // input path returns right after starting it.
            new Thread(new Runnable() {
                public void run() {
                    long currentTimeMillis = System.currentTimeMillis();
                    Date date = new Date(currentTimeMillis);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String eventTime = sdf.format(date);
                    String allInfo = "trackInputEventOnViewInvisible track time:" + eventTime + ",Info:" + info;
                    Log.w(mTag, allInfo);

                    String eventData = "trackInputEventOnViewInvisible";
                    String eventPackage = currentPackageName();
                    GeneralExceptionEvent exceptionEvent = new GeneralExceptionEvent();
                    exceptionEvent.setType(446);
                    exceptionEvent.setPackageName(eventPackage);
                    exceptionEvent.setTimeStamp(System.currentTimeMillis());
                    exceptionEvent.setSummary(eventData);
                    exceptionEvent.setDetails(allInfo);
                    MQSEventManagerDelegate.getInstance().reportGeneralException(exceptionEvent);
                }
            }).start();
        }
    }

    @Override
    public Interpolator getImeAnimationInterpolator(boolean show) {
        // A new interpolator is built on every call; the show flag only selects which damping and
        // response pair is used.
        return show ? new SpringInterpolator(IME_ANIMATION_SHOW_DAMPINGRATIO, IME_ANIMATION_SHOW_RESPONSE)
                : new SpringInterpolator(IME_ANIMATION_HIDE_DAMPINGRATIO, IME_ANIMATION_HIDE_RESPONSE);
    }

    @Override
    public long getImeAnimationDuration(boolean show) {
        // Duration comes from the same spring parameters as the interpolator, so both agree for a
        // given direction.
        return show ? new SpringInterpolator(IME_ANIMATION_SHOW_DAMPINGRATIO, IME_ANIMATION_SHOW_RESPONSE).getDuration()
                : new SpringInterpolator(IME_ANIMATION_HIDE_DAMPINGRATIO, IME_ANIMATION_HIDE_RESPONSE).getDuration();
    }

    @Override
    public int getImeAnimationVersion() {
        // Reads a Secure setting of comma-separated "package:version" entries. For
        // "pkg.a:3,pkg.b:1" in package pkg.a, the result is 3. Entries without exactly one colon
        // are skipped, a later duplicate package overwrites an earlier one, and a non-integer
        // version throws, which is caught and yields the default.
        try {
            ActivityThread activityThread = ActivityThread.currentActivityThread();
            Context context = null;
            if (activityThread != null && activityThread.getApplication() != null) {
                context = activityThread.getApplication().getApplicationContext();
            }

            if (context == null) {
                return IME_ANIMATION_VERSION_DEFAULT;
            }

            String cloudData = Settings.Secure.getString(
                    context.getContentResolver(),
                    CLOUD_IME_ANIMATION_VERSION_SUPPORT_LIST);

            if (!TextUtils.isEmpty(cloudData)) {
                // Entries look like "package:version", separated by commas
                String[] packageAndVersions = cloudData.split(",");
                HashMap<String, Integer> imeAnimationVersionList = new HashMap<>();

                for (String entry : packageAndVersions) {
                    String[] pairs = entry.split(":");
                    if (pairs.length == 2) {
                        String packageName = pairs[0];
                        int version = Integer.parseInt(pairs[1]);
                        imeAnimationVersionList.put(packageName, version);
                    }
                }
                if (!imeAnimationVersionList.isEmpty()) {
                    if (imeAnimationVersionList.containsKey(context.getPackageName())) {
                        Log.d(TAG, "imeAnimationVersion: "
                                + imeAnimationVersionList.get(context.getPackageName()));
                        return imeAnimationVersionList.get(context.getPackageName());
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "can't get ime animation version");
        }
        return IME_ANIMATION_VERSION_DEFAULT;
    }

    @Override
    public ValueAnimator startImeFolmeAnimation(
            final WindowInsetsAnimationController controller,
            final InsetsController.InternalAnimationControlListener listener,
            final Interpolator alphaInterpolator,
            boolean show,
            int ANIMATION_TYPE_SHOW,
            int ANIMATION_TYPE_HIDE,
            int requestedTypes) {
        Log.d(TAG,"requestedTypes: "+  requestedTypes);
        // Returns null, without touching the controller or listener, unless the requested types
        // include the IME type.
        if ((WindowInsets.Type.ime() & requestedTypes) == 0) {
            return null;
        }
        // The returned ValueAnimator subclass is never started as a ValueAnimator here; the motion
        // comes from the spring, and its cancel forwards to the spring.
        ImeValueAnimator imeValueAnimator = new ImeValueAnimator();
        imeValueAnimator.mController = controller;
        imeValueAnimator.mListener = listener;

        // Animation will starts from either hiddenInsets or shownInsets, and ends at another.
        final Insets hiddenInsets = imeValueAnimator.mController.getHiddenStateInsets();
        // When the IME has zero insets, the hidden bottom inset is replaced by the listener's
        // floating IME bottom inset, so the animation moves between that value and the shown
        // insets.
        Insets adjustedHiddenInsets = imeValueAnimator.mController.hasZeroInsetsIme()
                ? Insets.of(hiddenInsets.left, hiddenInsets.top, hiddenInsets.right,
                imeValueAnimator.mListener.mFloatingImeBottomInset)
                : hiddenInsets;
        // The direction of the inset movement follows the listener's mShow, while the spring
        // parameters and the jank animation type follow the show argument.
        final Insets start = imeValueAnimator.mListener.mShow
                ? adjustedHiddenInsets : imeValueAnimator.mController.getShownStateInsets();
        final Insets end = imeValueAnimator.mListener.mShow
                ? imeValueAnimator.mController.getShownStateInsets() : adjustedHiddenInsets;

        imeValueAnimator.mSpringAnimation =
                new SpringAnimation(new FractionObject(), new FloatProperty<FractionObject>("fraction") {
                    @Override
                    public float getValue(FractionObject fractionObject) {
                        return fractionObject.fraction;
                    }

                    @Override
                    public void setValue(FractionObject fractionObject, float fraction) {
                        fractionObject.fraction = fraction;
                    }
                });
        // The spring always runs the fraction from 0 to the final position 1; swapping start and
        // end is what turns it into a hide.
        imeValueAnimator.mSpringAnimation.setStartValue(0f);
        SpringForce stepForce = show
                ? new SpringStepForce()
                .setDampingRatio(IME_ANIMATION_SHOW_DAMPINGRATIO)
                .setResponse(IME_ANIMATION_SHOW_RESPONSE)
                : new SpringStepForce()
                        .setDampingRatio(IME_ANIMATION_HIDE_DAMPINGRATIO)
                        .setResponse(IME_ANIMATION_HIDE_RESPONSE);
        stepForce.setFinalPosition(1);
        imeValueAnimator.mSpringAnimation.setSpring(stepForce);
        // The spring settles once its changes fall below this threshold instead of running on
        // indefinitely.
        imeValueAnimator.mSpringAnimation.setMinimumVisibleChange(MIN_VISIBLE_CHANGE_DISTANCE);

        imeValueAnimator.mSpringAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                // The alpha fraction rises with the value on show and falls on hide; for example,
                // a value of 0.25 gives 0.25 when showing and 0.75 when hiding, before the alpha
                // interpolator.
                float alphaFraction = imeValueAnimator.mListener.mShow ? value : 1.0f - value;

                if(DEBUG)
                    Log.d(TAG,"onAnimationUpdate, value: "+  value);

                // The insets are evaluated linearly between start and end at the spring's value,
                // and the raw fraction is passed as the last argument.
                imeValueAnimator.mController.setInsetsAndAlpha(
                        InsetsController.sEvaluator.evaluate(value, start, end),
                        alphaInterpolator.getInterpolation(alphaFraction),
                        value);
            }
        });
        imeValueAnimator.mSpringAnimation.addStartListener(new DynamicAnimation.OnAnimationStartListener() {
            @Override
            public void onAnimationStart(DynamicAnimation animation, float value, float velocity) {
                if(DEBUG)
                    Log.d(TAG,"onAnimationStart");

                // Jank tracking is skipped when the listener has no jank context.
                if (imeValueAnimator.mListener.mInputMethodJankContext == null) {
                    return;
                }
                ImeTracker.forJank().onRequestAnimation(
                        imeValueAnimator.mListener.mInputMethodJankContext,
                        show ? ANIMATION_TYPE_SHOW : ANIMATION_TYPE_HIDE,
                        !imeValueAnimator.mListener.mHasAnimationCallbacks);
            }
        });
        imeValueAnimator.mSpringAnimation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                if(DEBUG)
                    Log.d(TAG,"onAnimationEnd,canceled: "+  canceled);

                // onAnimationFinish runs on every end, including a cancel, before the jank context
                // check.
                imeValueAnimator.mListener.onAnimationFinish();
                if (imeValueAnimator.mListener.mInputMethodJankContext == null) {
                    return;
                }
                ImeTracker.forJank().onFinishAnimation(
                        show ? ANIMATION_TYPE_SHOW : ANIMATION_TYPE_HIDE);
            }
        });
        imeValueAnimator.mSpringAnimation.start();
        return imeValueAnimator;
    }

    class ImeValueAnimator extends ValueAnimator {
        SpringAnimation mSpringAnimation;
        WindowInsetsAnimationController mController;
        InsetsController.InternalAnimationControlListener mListener;

        public void cancel() {
            // Logs the five nearest callers for tracing, then cancels the spring if one was
            // attached.
            Log.d(TAG, "springAnimation ready to cancel:" + mSpringAnimation + Debug.getCallers(5));
            if (mSpringAnimation != null)
                mSpringAnimation.cancel();
        }
    }

    /**
     * Mutable target for the spring's FloatProperty; each animation creates its own instance, so
     * concurrent animations do not share a fraction.
     */
    private static class FractionObject {
        FractionObject() {
            this.fraction = 0f;
        }

        float fraction;
    }

    public boolean canFeasGpuEnable(Context mContext) {
        // Example: {"enabled":true} returns true. Null data, an empty string, false, or a parse
        // failure return false; mFeasGpuEnable keeps the last successfully parsed value.
        String data = GetCameraOccupierStub.getInstance().getFeasGpuData(mContext.getBasePackageName());
        if (data == null) {
            return false;
        }

        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonData = new JSONObject(data);
                mFeasGpuEnable = jsonData.getBoolean("enabled");
                if (mFeasGpuEnable) {
                    Log.d(TAGFG, "targetApplication: " + mContext.getPackageName());
                    return true;
                }
            }
        } catch (JSONException e) {
            Log.w("Could not parse JSON object ", e);
        }
        return false;
    }

    /**
     * Per-window companion, one for each ViewRootImpl. init must run before the other methods,
     * since they read fields of the stored root.
     */
    public static final class MutableViewRootImplStubImpl implements MutableViewRootImplStub {
        private ViewRootImpl mViewRootImpl;
        private boolean mIsCompatPopup = false;
        private boolean mHoverEnter;

        @Override
        public void init(ViewRootImpl viewRootImpl) {
            mViewRootImpl = viewRootImpl;
        }

        @Override
        public boolean needUpdateMagicPointer() {
            // True between a hover-enter and a hover-exit seen by onPointerEvent.
            return mHoverEnter;
        }

        @Override
        public void onPointerEvent(MotionEvent event) {
            // Hover enter and exit update the flag and report focus gained or lost to the pointer
            // stub, for any input source.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_HOVER_ENTER: {
                    mHoverEnter = true;
                    MiuiMagicPointerStub.get().onWindowFocusChanged(mViewRootImpl.mView, true);
                    break;
                }
                case MotionEvent.ACTION_HOVER_EXIT: {
                    mHoverEnter = false;
                    MiuiMagicPointerStub.get().onWindowFocusChanged(mViewRootImpl.mView, false);
                    break;
                }
            }

            // Only single-pointer mouse DOWN, UP and CANCEL reach the pointer-state update; moves
            // and other actions are ignored.
            if (event.getPointerCount() == 1 && event.isFromSource(InputDevice.SOURCE_MOUSE)) {
                final int actionMasked = event.getActionMasked();
                switch (actionMasked) {
                    case MotionEvent.ACTION_DOWN:
                        // fall-through
                    case MotionEvent.ACTION_UP:
                        // fall-through
                    case MotionEvent.ACTION_CANCEL: {
                        MiuiMagicPointerStub.get().updatePointerState(mViewRootImpl.mView, actionMasked);
                        break;
                    }
                }
            }
        }

        @Override
        public void beforeDispatchMotionEvent(MotionEvent event) {
            ActivityThread temp = ActivityThread.currentActivityThread();
            // Rotation starts as the display's rotation and is replaced by the process
            // configuration's display rotation when that configuration is available.
            int mRotation = mViewRootImpl.mDisplay.getRotation();
            if (temp != null && temp.getConfiguration() != null) {
                mRotation = temp.getConfiguration().windowConfiguration.getDisplayRotation();
            }

            DisplayCutoutStub.get().processMotionEvent(event, mIsCompatPopup, mViewRootImpl, mRotation);
        }

        @Override
        public void onSetView() {
            // Evaluated once when the view is set; beforeDispatchMotionEvent then reuses this
            // cached value for each motion event.
            mIsCompatPopup = MiuiAppSizeCompatModeStub.get().isCompatPopup(mViewRootImpl.mWindowAttributes, mViewRootImpl.mView);
        }
        // Skip when the configurations differ and either one is embedded outside split screen
        @Override
        public boolean shouldSkipRelayoutAsync(MergedConfiguration mLastReportedMergedConfiguration) {
                // When the embedding feature is off, relayout is never skipped.
                if (!MiuiEmbeddingWindowStub.ENABLED) {
                    return false;
                } else {
                    WindowConfiguration mergedConfigFromWm = mLastReportedMergedConfiguration.getMergedConfiguration().windowConfiguration;
                    WindowConfiguration globalConfigFromWm = mLastReportedMergedConfiguration.getGlobalConfiguration().windowConfiguration;

                    // Identical window configurations never cause a skip.
                    if (mergedConfigFromWm.diff(globalConfigFromWm, false) == 0) {
                        return false;
                    } else {
                        // A side qualifies only with windowing mode 6, a non-null extra config,
                        // and not being in split screen; either side qualifying is enough to skip.
                        boolean isMergedConfigEmbedded = mergedConfigFromWm.getWindowingMode() == 6 && mergedConfigFromWm.extraWindowConfig != null && !mergedConfigFromWm.extraWindowConfig.isInSplitScreen();
                        boolean isGlobalConfigEmbedded = globalConfigFromWm.getWindowingMode() == 6 && globalConfigFromWm.extraWindowConfig != null && !globalConfigFromWm.extraWindowConfig.isInSplitScreen();
                        return isMergedConfigEmbedded || isGlobalConfigEmbedded;
                    }
                }
        }
    }

}
