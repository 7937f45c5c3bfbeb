/*
 * Applies per-activity handwriting page configs from MiuiHandwritingManager to views, and widens
 * the stylus target search with configured expand views. When a view attaches, config entries that
 * match it by id resource name and simple class name set its auto-handwriting, forced-disable,
 * disabled-gesture and undo/redo flags. When the stock candidate search finds nothing,
 * getBestCandidateViewAfterExpand looks for handwritable views whose configured relative views
 * contain the touch point, and picks the nearest. Both paths use ensureConfigInitialized, which
 * caches one config keyed by the activity class name found from the view's context. Both paths
 * skip the config entirely unless native handwriting is supported.
 */
package android.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.Slog;
import android.view.inputmethod.InputMethodManagerStub;

import com.android.internal.policy.DecorView;
import com.android.internal.policy.DecorViewStub;
import com.android.internal.policy.PhoneWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import miui.hardware.input.InputFeature;
import miui.hardware.input.handwriting.MiuiHandwritingManager;
import miui.hardware.input.handwriting.config.HandwritingDisabledGestureConfig;
import miui.hardware.input.handwriting.config.HandwritingDisabledUndoRedoConfig;
import miui.hardware.input.handwriting.config.HandwritingEnabledViewConfig;
import miui.hardware.input.handwriting.config.HandwritingExpandViewConfig;
import miui.hardware.input.handwriting.config.HandwritingExpandViewInfo;
import miui.hardware.input.handwriting.config.HandwritingPageConfig;

public class HandwritingInitiatorStubImpl extends HandwritingInitiatorStub {

    private static final String TAG = "MiuiHandwritingConfig";

    /**
     * Set by init. onViewAttachedToWindow uses it to refresh a view's areas after disabling
     * handwriting, so init must come first.
     */
    private HandwritingInitiator mHandwritingInitiator;
    /**
     * Loaded for the activity of the view seen and reloaded when a later view belongs to another
     * activity.
     */
    private HandwritingPageConfig mHandwritingPageConfig;
    /**
     * Activity class name the cached config was fetched for; it is an empty string when no
     * Activity was found in the context chain.
     */
    private String mPageConfigActivityName;
    /**
     * Scratch objects reused by every isInHandwritingAreaMiui call instead of being allocated on
     * each call.
     */
    private final RectF mTempRectF = new RectF();
    private final Region mTempRegion = new Region();
    private final Matrix mTempMatrix = new Matrix();

    public HandwritingInitiatorStubImpl() {
    }

    @Override
    void init(HandwritingInitiator handwritingInitiator) {
        mHandwritingInitiator = handwritingInitiator;
    }

    /**
     * Only fills in a missing result: a non-null candidate from the caller is returned as is. A
     * handwritable view qualifies when the point hits one of its expand views and the view may
     * trigger handwriting. Among qualifying views, a distance of 0 ends the search; otherwise the
     * strictly smallest distance wins. For distances 12, 5 and 5, the first view at 5 is kept.
     */
    @Override
    View getBestCandidateViewAfterExpand(View bestCandidate, float x, float y, boolean isHover,
            List<HandwritingInitiator.HandwritableViewInfo> handwritableViewInfos) {
        if (bestCandidate != null) {
            return bestCandidate;
        }

        // The expanded handwriting areas only apply when native handwriting is supported
        if (!InputFeature.supportNativeHandwriting()) {
            return null;
        }

        float minDistance = Float.MAX_VALUE;
        for (HandwritingInitiator.HandwritableViewInfo viewInfo : handwritableViewInfos) {
            View view = viewInfo.getView();
            List<View> expandViews = getExpandViewList(view);
            if (expandViews.isEmpty()) {
                continue;
            }
            // Reused across expand views: getViewHandwritingArea fills it for each one, and a
            // false return skips that expand view.
            Rect handwritingArea = new Rect();
            boolean isMatchAnyExpandView = false;
            for (View expandView : expandViews) {
                if (!HandwritingInitiator.getViewHandwritingArea(expandView, handwritingArea)) {
                    continue;
                }
                if (isInHandwritingAreaMiui(handwritingArea, x, y, view, isHover, expandView)) {
                    if (HandwritingInitiator.shouldTriggerHandwritingOrShowUnavailableMessageForView(view)) {
                        isMatchAnyExpandView = true;
                        break;
                    }
                }
            }
            if (!isMatchAnyExpandView) {
                continue;
            }
            // The distance is measured to the candidate's own handwriting area, not to the expand
            // view that matched.
            handwritingArea = viewInfo.getHandwritingArea();
            float distance = HandwritingInitiator.distance(handwritingArea, x, y);
            if (distance == 0) {
                bestCandidate = view;
                break;
            }
            if (distance < minDistance) {
                minDistance = distance;
                bestCandidate = view;
            }
        }

        return bestCandidate;
    }

    /**
     * Collects the relatives named by every expand config that matches the view. For each expand
     * info, it climbs from the view's parent by getLevel more parents, then adds the first direct
     * child of that ancestor that matches the info. Level 0 searches the view's siblings, the view
     * included; level 2 searches the children of its great-grandparent. A climb that runs past the
     * root, or ends on something that is not a ViewGroup, adds nothing.
     */
    private List<View> getExpandViewList(View view) {
        if (view == null) {
            return Collections.emptyList();
        }
        List<View> result = new ArrayList<>();
        ensureConfigInitialized(view);
        Set<HandwritingExpandViewConfig> expandConfigs = mHandwritingPageConfig.getExpandConfigs();
        if (expandConfigs.isEmpty()) {
            return result;
        }
        for (HandwritingExpandViewConfig expandViewConfig : expandConfigs) {
            if (!matchView(expandViewConfig, view)) {
                continue;
            }
            Set<HandwritingExpandViewInfo> handwritingExpandViewInfos = expandViewConfig.getExpandViewConfigs();
            for (HandwritingExpandViewInfo handwritingExpandViewInfo : handwritingExpandViewInfos) {
                ViewParent parent = view.getParent();
                if (parent == null) {
                    continue;
                }
                for (int i = 0; i < handwritingExpandViewInfo.getLevel(); i++) {
                    parent = parent.getParent();
                    if (parent == null) {
                        break;
                    }
                }
                if (parent instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) parent;
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        View child = viewGroup.getChildAt(i);
                        if (matchView(handwritingExpandViewInfo, child)) {
                            result.add(child);
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reloads whenever the view's activity differs from the cached one, so views from activities
     * A, B and then A again fetch the config three times.
     */
    private void ensureConfigInitialized(View view) {
        String activityName = getActivityName(view);
        if (mHandwritingPageConfig == null
                || !TextUtils.equals(activityName, mPageConfigActivityName)) {
            mHandwritingPageConfig = MiuiHandwritingManager.getInstance()
                    .getPageConfig(activityName);
            mPageConfigActivityName = activityName;
        }
    }

    /**
     * The point must lie in the handwriting area grown by the view's four offsets. If the expand
     * view has a parent, a small rectangle around the point must also meet the hit region the
     * parent reports for it. That rectangle inverts the offsets (left uses the right offset, and
     * so on) and is widened to at least 1 pixel, so with zero offsets and point (50, 80) it is
     * (50, 80, 51, 81).
     */
    private boolean isInHandwritingAreaMiui(
            Rect handwritingArea, float x, float y, View view, boolean isHover, View expandView) {
        if (handwritingArea == null) {
            return false;
        }
        if (!HandwritingInitiator.contains(handwritingArea, x, y,
                view.getHandwritingBoundsOffsetLeft(), view.getHandwritingBoundsOffsetTop(),
                view.getHandwritingBoundsOffsetRight(), view.getHandwritingBoundsOffsetBottom())) {
            return false;
        }

        ViewParent parent = expandView.getParent();
        if (parent == null) {
            // Without a parent there is no hit region to check, so the area test alone decides.
            return true;
        }
        Region region = mTempRegion;
        region.set(0, 0, expandView.getWidth(), expandView.getHeight());
        Matrix matrix = mTempMatrix;
        matrix.reset();
        // The parent narrows region to where the expand view can receive events and fills matrix;
        // a false result rejects the point.
        if (!parent.getChildLocalHitRegion(expandView, region, matrix, isHover)) {
            return false;
        }
        float left = x - view.getHandwritingBoundsOffsetRight();
        float top = y - view.getHandwritingBoundsOffsetBottom();
        float right = x + view.getHandwritingBoundsOffsetLeft();
        float bottom = y + view.getHandwritingBoundsOffsetTop();
        right = Math.max(right, left + 1);
        bottom = Math.max(bottom, top + 1);
        RectF rectF = mTempRectF;
        rectF.set(left, top, right, bottom);
        // Maps the point rectangle with that matrix and rounds it to whole pixels; Region.op then
        // returns true only when the intersection is non-empty.
        matrix.mapRect(rectF);
        int l = Math.round(rectF.left);
        int t = Math.round(rectF.top);
        int r = Math.round(rectF.right);
        int b = Math.round(rectF.bottom);
        return region.op(l, t, r, b, Region.Op.INTERSECT);
    }

    /**
     * Applies each matching entry in turn, so when several entries of one kind match the view, the
     * one iterated last decides that flag.
     */
    @Override
    void onViewAttachedToWindow(View v) {
        // Page configs only apply when native handwriting is supported
        if (!InputFeature.supportNativeHandwriting()) {
            return;
        }

        ensureConfigInitialized(v);
        Set<HandwritingEnabledViewConfig> handwritingEnabledViewConfigs =
                mHandwritingPageConfig.getEnabledConfigs();
        for (HandwritingEnabledViewConfig enabledViewConfig : handwritingEnabledViewConfigs) {
            if (matchView(enabledViewConfig, v)) {
                boolean isHandwritingEnabled = enabledViewConfig.isAutoHandwritingEnabled();
                v.setAutoHandwritingEnabled(isHandwritingEnabled);
                v.setForceDisableHandwriting(!isHandwritingEnabled);
                // Only the disabling case asks the initiator to refresh its stored areas for v
                // right away.
                if (!isHandwritingEnabled) {
                    mHandwritingInitiator.updateHandwritingAreasForView(v);
                }
            }
        }
        Set<HandwritingDisabledGestureConfig> handwritingDisabledGestureConfigs =
                mHandwritingPageConfig.getDisabledGestureConfigs();
        for (HandwritingDisabledGestureConfig gestureConfig : handwritingDisabledGestureConfigs) {
            if (matchView(gestureConfig, v)) {
                v.setDisabledGestures(gestureConfig.getDisabledGestures());
            }
        }
        Set<HandwritingDisabledUndoRedoConfig> undoRedoConfigs =
                mHandwritingPageConfig.getDisabledUndoRedoConfigs();
        for (HandwritingDisabledUndoRedoConfig undoRedoConfig : undoRedoConfigs) {
            if (matchView(undoRedoConfig, v)) {
                v.setDisableUndoRedo(true);
            }
        }
    }

    @Override
    boolean isHandwritingEnabled() {
        return InputMethodManagerStub.getInstance().isHandwritingEnabled();
    }

    /**
     * An entry matches a view only when both its id and its class name match; the other overloads
     * apply the same rule to the other config types.
     */
    private static boolean matchView(HandwritingEnabledViewConfig enabledViewConfig, View v) {
        return matchId(v, enabledViewConfig.getId())
                && matchClassName(v, enabledViewConfig.getClassName());
    }

    private static boolean matchView(HandwritingExpandViewConfig expandViewConfig, View v) {
        return matchId(v, expandViewConfig.getId())
                && matchClassName(v, expandViewConfig.getClassName());
    }

    private static boolean matchView(HandwritingExpandViewInfo handwritingExpandViewInfo, View v) {
        return matchId(v, handwritingExpandViewInfo.getId())
                && matchClassName(v, handwritingExpandViewInfo.getClassName());
    }

    private static boolean matchView(HandwritingDisabledGestureConfig disabledGestureConfig, View v) {
        return matchId(v, disabledGestureConfig.getId())
                && matchClassName(v, disabledGestureConfig.getClassName());
    }

    private static boolean matchView(HandwritingDisabledUndoRedoConfig disabledUndoRedoConfig, View v) {
        return matchId(v, disabledUndoRedoConfig.getId())
                && matchClassName(v, disabledUndoRedoConfig.getClassName());
    }

    /**
     * "*" matches any class. Otherwise only the simple name is compared, so classes with the same
     * simple name in different packages all match.
     */
    private static boolean matchClassName(View v, String className) {
        if ("*".equals(className)) {
            return true;
        }
        return TextUtils.equals(v.getClass().getSimpleName(), className);
    }

    /**
     * "*" matches any id. Otherwise the string form of ViewDebug.resolveId for the view's id must
     * equal the configured id.
     */
    private static boolean matchId(View v, String id) {
        if ("*".equals(id)) {
            return true;
        }
        return TextUtils.equals(getIdResourceName(v), id);
    }

    private static String getIdResourceName(View v) {
        return ViewDebug.resolveId(v.getContext(), v.getId()).toString();
    }

    /**
     * For a DecorView, the context is taken from its window, which is read by reflection from the
     * mWindow field; any failure keeps the view's own context.
     */
    private static String getActivityName(View v) {
        Context context = v.getContext();
        if (v instanceof DecorView) {
            try {
                Field mWindowField = DecorView.class.getDeclaredField("mWindow");
                mWindowField.setAccessible(true);
                context = DecorViewStub.getInstance().getWindowContext(
                        (PhoneWindow) mWindowField.get(v));
            } catch (Exception e) {
                Slog.i(TAG, e.getMessage(), e);
            }
        }
        // Unwraps ContextWrapper layers until an Activity is found and returns its full class
        // name. The set stops the walk if a base context repeats, and a chain with no Activity
        // yields an empty name.
        Context ctx = context;
        HashSet<Context> set = new HashSet<>();
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                Class<? extends Context> cls = ((Activity) ctx).getClass();
                return cls.getName();
            }
            if (set.contains(ctx)) {
                Slog.i(TAG, "cycle when get activity name for " + ctx);
                break;
            }
            set.add(ctx);
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return "";
    }
}
