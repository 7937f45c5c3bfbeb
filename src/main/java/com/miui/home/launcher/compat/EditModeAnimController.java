/*
 * Drives the edit-mode effect in which launcher views move along a depth axis and fade.
 * prepareEditEnterAnimation stores each view's offset from the screen center and its resting depth
 * in view tags. showEditModeAnimation later reads those tags and runs one spring on depth and one
 * on alpha, projecting the depth through CameraLite into translation and scale. When the depth
 * spring ends or is cancelled, setEndView settles visibility, alpha and blur according to the
 * view's type. All per-view state lives in tags, so the end and reset helpers work by cancelling
 * animators and clearing those tags.
 */
package com.miui.home.launcher.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PointF;
import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.miui.home.app.R;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.animate.SpringAnimator;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.gridconfig.OnGridConfigChangeListener;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.EditModeThumbnailView;
import com.miui.home.launcher.EditingEntryThumbnailView;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.SearchBar;
import com.miui.home.launcher.UninstallDropTarget;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.WorkspaceThumbnailView;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.multiselect.GroupContainer;
import com.miui.home.launcher.search.QuickSearchBarWidgetView;
import com.miui.home.launcher.util.CameraLite;

public class EditModeAnimController implements OnGridConfigChangeListener {
    protected final int[] LOCATION = new int[2];
    /**
     * Shared output buffer holding translation x, translation y and scale; each projection
     * overwrites it, so the values must be read before the next call.
     */
    private static final float[] mAnimationValue = new float[3];
    protected int mAllAnimationViewNum = 0;
    /**
     * Screen center in pixels; for example, a 1080x2400 screen gives {540, 1200}.
     */
    protected int[] mPivot;

    public EditModeAnimController() {
        changePivot();
        changeScreenSize();
    }

    @Override
    public void onGridConfigChanged() {
        // Only the pivot follows grid changes; the CameraLite screen keeps the size set at
        // construction.
        changePivot();
    }

    private void changePivot() {
        mPivot = new int[]{DeviceConfigs.getScreenWidth() / 2,
                DeviceConfigs.getScreenHeight() / 2};
    }

    private void changeScreenSize() {
        CameraLite.setScreen(DeviceConfigs.getScreenHeight(), DeviceConfigs.getScreenWidth());
    }

    private static Workspace getWorkspace() {
        BaseLauncher launcher = Application.getLauncher();
        return launcher == null ? null : launcher.getWorkspace();
    }

    /**
     * Stores the child's center minus the pivot as Integer tags and three times animationZ as the
     * Float resting depth. For example, a center of (900, 300) with pivot (540, 1200) gives
     * offsets (360, -900), and animationZ 100 gives a depth of 300. A null child is ignored.
     */
    public void prepareEditEnterAnimation(View child, float animationZ) {
        if (child == null) {
            return;
        }
        int[] center = ViewLocationCalculator.getCenterLocation(child);
        int centerDiffX = center[0] - mPivot[0];
        int centerDiffY = center[1] - mPivot[1];
        child.setTag(R.id.edit_enter_animation_child_to_pivot_x, centerDiffX);
        child.setTag(R.id.edit_enter_animation_child_to_pivot_y, centerDiffY);
        child.setTag(R.id.edit_enter_animation_child_to_pivot_z, animationZ * 3.0f);
    }

    /**
     * Hot seats end visible only when shown, outside all-apps, not in normal editing, and with no
     * folder open unless three-layer blur is supported.
     */
    private static boolean isHotSeatsShowEndState(View child, boolean show, boolean inAllApps, boolean inEdit, boolean folderOpenedAndDimSupported) {
        if (child instanceof HotSeats) {
            return show && !inAllApps && !inEdit && folderOpenedAndDimSupported;
        }
        return false;
    }

    private static boolean isSearchBarAndWidgetShowEndState(boolean show, boolean inAllApps, boolean inEdit, boolean folderOpenedAndDimSupported) {
        // Because && binds tighter than ||, all-apps state alone makes a search bar or search
        // widget end visible, whatever show is.
        return inAllApps || show && !inEdit && folderOpenedAndDimSupported;
    }

    private static boolean isSearchViewShowEndState(View child, boolean show, boolean inAllApps, boolean inEdit, boolean folderOpenedAndDimSupported) {
        if (child instanceof SearchBar) {
            return isSearchBarAndWidgetShowEndState(show, inAllApps, inEdit, folderOpenedAndDimSupported);
        }
        if (child instanceof QuickSearchBarWidgetView) {
            return isSearchBarAndWidgetShowEndState(show, inAllApps, inEdit, folderOpenedAndDimSupported);
        }
        return false;
    }

    /**
     * Runs when the depth spring ends or is cancelled. It pins the depth to its target, sets final
     * visibility and alpha by view type, switches off some blurs, and then drops the depth
     * animator tag and the show tag. It does nothing without a launcher.
     */
    private static void setEndView(View child, boolean show) {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        setCurrentZ(child, show ? 0 : getDefaultZPosition(child));
        boolean inAllApps = launcher.isInState(LauncherState.ALL_APPS);
        boolean inEdit = launcher.isInNormalEditing();
        // in all apps the view always ends hidden
        boolean isShow = show && !inAllApps;
        boolean folderOpenedAndDimSupported = !launcher.isFolderOpened() || BlurUtilities.isThreeLayerBlurSupported();
        boolean isHotSeatsShowEndState = isHotSeatsShowEndState(child, isShow, inAllApps, inEdit, folderOpenedAndDimSupported);
        boolean isSearchViewShowEndState = isSearchViewShowEndState(child, isShow, inAllApps, inEdit, folderOpenedAndDimSupported);
        if (child instanceof HotSeats) {
            child.setVisibility(isHotSeatsShowEndState ? View.VISIBLE : View.INVISIBLE);
            child.setAlpha(isHotSeatsShowEndState ? 1.0f : 0.0f);
        } else if (child instanceof SearchBar) {
            child.setVisibility(isSearchViewShowEndState ? View.VISIBLE : View.INVISIBLE);
            child.setAlpha(isSearchViewShowEndState ? 1.0f : 0.0f);
        } else if (child instanceof QuickSearchBarWidgetView) {
            child.setVisibility(isSearchViewShowEndState ? View.VISIBLE : View.INVISIBLE);
            child.setAlpha(isSearchViewShowEndState ? 1.0f : 0.0f);
        } else {
            child.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
            child.setAlpha(isShow ? 1.0f : 0.0f);
        }
        Workspace workspace = launcher.getWorkspace();
        boolean isNeedBlur = workspace == null ? false : workspace.needBlurState();
        // Blur is kept if the view ends shown or the workspace still wants blur; only when both
        // are false are the drop-target, group and thumbnail blurs removed.
        isNeedBlur = isShow || isNeedBlur;
        if (child instanceof EditingEntryThumbnailView) {
            ((EditingEntryThumbnailView) child).dealWithViewBlur(isNeedBlur);
        }
        if (child instanceof UninstallDropTarget && !isShow && !isNeedBlur) {
            ((UninstallDropTarget) child).dealWithViewBlur(false);
        }
        if (child instanceof GroupContainer && !isShow && !isNeedBlur) {
            ((GroupContainer) child).setViewBlurs(false);
        }
        if (child instanceof WorkspaceThumbnailView && !isShow && !isNeedBlur) {
            ((WorkspaceThumbnailView) child).clearBlur();
        }
        // With the tag gone, the next showEditModeAnimation builds a fresh depth spring; the alpha
        // spring clears its own tag through its end listener.
        child.setTag(R.id.edit_view_animation_z, null);
        clearShowTag(child);
        return;
    }

    /**
     * The second argument is forwarded as the show flag, and animation is always enabled.
     */
    public static void showEditModeAnimation(View child, boolean startFromHide, float zDamping, float zResponse, float alphaDamping, float alphaResponse) {
        showEditModeAnimation(child, startFromHide, zDamping, zResponse, alphaDamping, alphaResponse, true);
    }

    /**
     * Ends any running springs and records the target state. It then builds or reuses a depth
     * spring that runs from the current depth to 0 when showing or to the resting depth when
     * hiding, plus an alpha spring that runs from the current alpha to 1 or 0. When needAnimation
     * is false, both springs start and are then skipped to their end values.
     */
    public static void showEditModeAnimation(View child, boolean show, float zDamping, float zResponse, float alphaDamping, float alphaResponse, boolean needAnimation) {
        if (child == null) {
            return;
        }
        // This must come before setShowTag, because ending a running animation clears the show
        // tag.
        endAnimationIfNeeded(child);
        setShowTag(child, show);
        // The offsets default to 0 if prepareEditEnterAnimation never tagged this view.
        int pivotX = child.getTag(R.id.edit_enter_animation_child_to_pivot_x) instanceof Integer ? (int) child.getTag(R.id.edit_enter_animation_child_to_pivot_x) : 0;
        int pivotY = child.getTag(R.id.edit_enter_animation_child_to_pivot_y) instanceof Integer ? (int) child.getTag(R.id.edit_enter_animation_child_to_pivot_y) : 0;
        float defaultZPosition = getDefaultZPosition(child);
        // Starts from the last recorded depth, so a reversed animation continues from mid-flight
        // instead of jumping.
        float start = getZStart(child, show);
        SpringAnimator animZ;
        // Running animators were cancelled and untagged just above, so only an idle animator still
        // in the tag is reused and retargeted here.
        if (child.getTag(R.id.edit_view_animation_z) instanceof SpringAnimator) {
            animZ = (SpringAnimator) child.getTag(R.id.edit_view_animation_z);
            animZ.setDampingResponse(zDamping, zResponse);
            animZ.setStartEnd(start, show ? 0 : defaultZPosition);
        } else {
            animZ = new SpringAnimator(zDamping, zResponse, start, show ? 0 : defaultZPosition);
        }
        // On each frame this records the depth, projects the offset at that depth, and applies the
        // resulting translation and scale; hot seats and the search bar pass the workspace pinch
        // scale instead of 1.
        animZ.setUpdateListener(value -> {
            Workspace workspace = getWorkspace();
            if (workspace == null) {
                return;
            }
            float scale = 1.0f;
            if (child instanceof HotSeats || child instanceof SearchBar) {
                scale = workspace.getEditPinchingScale();
            }
            setCurrentZ(child, value);
            float[] out = conversionValueFrom3DTo2DWithScale(pivotX, pivotY, value, scale);
            // A negative projected scale collapses the view to zero scale and leaves its
            // translation untouched.
            if (out[2] < 0.0f) {
                child.setScaleX(0.0f);
                child.setScaleY(0.0f);
            } else {
                child.setTranslationX(out[0]);
                child.setTranslationY(out[1]);
                child.setScaleX(out[2]);
                child.setScaleY(out[2]);
            }
        });
        animZ.setAnimatorListenerAdapter(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both settle the view, so the final state is applied either way.
                setEndView(child, show);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setEndView(child, show);
            }
        });
        child.setTag(R.id.edit_view_animation_z, animZ);
        SpringAnimator animAlpha;
        if (child.getTag(R.id.edit_view_animation_alpha) instanceof SpringAnimator) {
            animAlpha = (SpringAnimator) child.getTag(R.id.edit_view_animation_alpha);
            animAlpha.setDampingResponse(alphaDamping, alphaResponse);
            // Alpha restarts from the view's current alpha, so an interrupted fade continues
            // smoothly.
            animAlpha.setStartEnd(child.getAlpha(), show ? 1 : 0);
        } else {
            animAlpha = new SpringAnimator(alphaDamping, alphaResponse, child.getAlpha(), show ? 1 : 0);
        }
        animAlpha.setUpdateListener(alpha -> {
            child.setAlpha(alpha);
        });
        animAlpha.getSpringAnimation().addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value,
                                       float velocity) {
                child.setTag(R.id.edit_view_animation_alpha, null);
            }
        });
        child.setTag(R.id.edit_view_animation_alpha, animAlpha);
        animZ.start();
        animAlpha.start();
        if (!needAnimation) {
            animZ.skipToEnd();
            animAlpha.skipToEnd();
        }
    }

    private static float getDefaultZPosition(View child) {
        Object tagValue = child.getTag(R.id.edit_enter_animation_child_to_pivot_z);
        return tagValue instanceof Float ? (float) tagValue : 0;
    }

    private static boolean isEditModeTumbnail(View child) {
        return child instanceof EditModeThumbnailView;
    }

    /**
     * Edit-mode thumbnails keep their depth through a static call on EditModeThumbnailView, so
     * they share one value; every other view keeps its own depth in a tag.
     */
    private static void setCurrentZ(View child, float z) {
        if (isEditModeTumbnail(child)) {
            EditModeThumbnailView.setCurrentZ(z);
        } else {
            child.setTag(R.id.edit_view_animation_z_position, Float.valueOf(z));
        }
    }

    /**
     * A value of -1 means no depth has been recorded: showing then starts from the resting depth
     * and hiding starts from 0. For example, the first show of a view with resting depth 300
     * springs from 300 to 0. A recorded depth of exactly -1 is treated the same way.
     */
    private static float getZStart(View child, boolean show) {
        float start;
        if (isEditModeTumbnail(child)) {
            start = EditModeThumbnailView.getCurrentZ();
        } else {
            Object value = child.getTag(R.id.edit_view_animation_z_position);
            start = value instanceof Float ? (float) value : -1.0f;
        }
        if (start != -1.0f) {
            return start;
        }
        return show ? getDefaultZPosition(child) : 0;
    }

    /**
     * Projects the point (x, y) at depth z and returns its shift from the flat position as a
     * translation, together with the depth-adjusted scale, in the shared buffer.
     */
    protected static float[] conversionValueFrom3DTo2DWithScale(int x, int y, float z, float scale) {
        PointF projected = CameraLite.to2D((float) x, (float) y, z);
        float translateX = projected.x - (float) x;
        float translateY = projected.y - (float) y;
        float zScaleTemp = CameraLite.valueTo2D(scale, z);
        mAnimationValue[0] = translateX;
        mAnimationValue[1] = translateY;
        mAnimationValue[2] = zScaleTemp;
        return mAnimationValue;
    }

    private static SpringAnimator getAnimator(View view, int tag) {
        return view.getTag(tag) instanceof SpringAnimator ? (SpringAnimator) view.getTag(tag) : null;
    }

    private static boolean isAnimatorRunning(View view, int tag) {
        SpringAnimator anim = getAnimator(view, tag);
        return anim != null && anim.isRunning();
    }

    private static boolean hasAnimatorsRunning(View view) {
        if (isAnimatorRunning(view, R.id.edit_view_animation_z)) {
            return true;
        }
        if (isAnimatorRunning(view, R.id.edit_view_animation_alpha)) {
            return true;
        }
        return false;
    }

    /**
     * Ends running animations and then always restores scale 1 and zero translation, even if
     * nothing was running.
     */
    public static void endAnimationAndReset(View child, boolean needCheckVisibilityForReset) {
        endAnimationIfNeeded(child, needCheckVisibilityForReset);
        resetView(child);
    }

    /**
     * Does nothing unless an animator is running. Otherwise it clears the show tag, cancels and
     * untags both animators, and then makes the view visible, also setting alpha to 1 when
     * three-layer blur is unsupported and no folder is shown.
     */
    public static void endAnimationIfNeeded(View child) {
        if (child == null) {
            return;
        }
        if (!hasAnimatorsRunning(child)) {
            return;
        }
        clearShowTag(child);
        endAnimation(child, R.id.edit_view_animation_alpha);
        endAnimation(child, R.id.edit_view_animation_z);
        resetVisibility(child, true);
    }

    public static void endAnimationIfNeeded(View child, boolean needCheckVisibilityForReset) {
        if (child == null) {
            return;
        }
        if (!hasAnimatorsRunning(child)) {
            return;
        }
        clearShowTag(child);
        endAnimation(child, R.id.edit_view_animation_alpha);
        endAnimation(child, R.id.edit_view_animation_z);
        resetVisibility(child, needCheckVisibilityForReset);
    }

    /**
     * Returns true when the caller should apply a new visibility. That happens when there is no
     * show tag, or when the tag disagrees with show, in which case the animation is ended first
     * without touching visibility. Returns false for a null child or when an animation toward the
     * same state is still in progress.
     */
    private static boolean endAnimIfShowStateChanged(View child, boolean show) {
        if (child == null) {
            return false;
        }
        Object animShowTag = child.getTag(R.id.edit_view_animation_show);
        if (animShowTag == null || !(animShowTag instanceof Boolean)) {
            return true;
        }
        if ((boolean)animShowTag == show) {
            return false;
        }
        endAnimationIfNeeded(child, false);
        return true;
    }

    /**
     * For example, VISIBLE during a hide animation ends that animation and shows the view, while
     * VISIBLE during a show animation changes nothing.
     */
    public static void endAnimIfShowStateChangedAndSetVisibility(View child, int visibility) {
        if (child == null) {
            return;
        }
        if (!endAnimIfShowStateChanged(child, visibility == View.VISIBLE)) {
            return;
        }
        child.setVisibility(visibility);
    }

    private static void endAnimation(View view, int tag) {
        SpringAnimator anim = getAnimator(view, tag);
        if (anim != null) {
            anim.cancel();
            view.setTag(tag, null);
        }
    }

    private static void resetVisibility(View child, boolean checkVisibility) {
        if (!checkVisibility) {
            return;
        }
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        child.setVisibility(View.VISIBLE);
        if (!BlurUtilities.isThreeLayerBlurSupported() && !launcher.isFolderShow()) {
            child.setAlpha(1.0f);
        }
    }

    public static void resetView(View child) {
        child.setScaleX(1.0f);
        child.setScaleY(1.0f);
        child.setTranslationX(0.0f);
        child.setTranslationY(0.0f);
    }

    /**
     * The show tag records the target of the current animation and is cleared when the animation
     * settles or is ended.
     */
    private static void setShowTag(View view, boolean isShow) {
        if (view == null) {
            return;
        }
        view.setTag(R.id.edit_view_animation_show, isShow);
        MiuiHomeLog.debug("Launcher.EditEnterAnimController", "setShowTag: " + view + " value: " + isShow);
    }

    private static void clearShowTag(View view) {
        if (view == null) {
            return;
        }
        view.setTag(R.id.edit_view_animation_show, null);
        MiuiHomeLog.debug("Launcher.EditEnterAnimController", "clearShowTag: " + view);
    }

}
