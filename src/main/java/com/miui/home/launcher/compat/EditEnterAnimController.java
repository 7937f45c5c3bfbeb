/*
 * Runs the spring animations that move launcher views into or out of edit mode along a depth axis
 * centred on the screen middle. prepareEditEnterAnimation waits for the view's next layout, then
 * stores as view tags the view's offset from the pivot and its target depth.
 * showEditEnterAnimation reads those tags and runs two SpringAnimators per view: a depth spring,
 * projected into translation and scale through CameraLite, and an alpha spring. Each animator is
 * kept in a view tag so a later call can reuse or cancel it. When the depth spring ends or is
 * cancelled, setEndView sets the final visibility, alpha and blur from the launcher's state.
 */
package com.miui.home.launcher.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PointF;
import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.EditModeThumbnailView;
import com.miui.home.launcher.EditingEntryThumbnailView;
import com.miui.home.launcher.GridConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.SearchBar;
import com.miui.home.launcher.UninstallDropTarget;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.WorkspaceThumbnailView;
import com.miui.home.launcher.animate.SpringAnimator;
import com.miui.home.launcher.common.BlurUtilities;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.multiselect.GroupContainer;
import com.miui.home.launcher.util.CameraLite;

public class EditEnterAnimController implements GridConfig.OnGridConfigChangeListener {
    /**
     * Reused buffer for getLocationInWindow, shared by every layout callback of this instance.
     */
    protected final int[] LOCATION = new int[2];
    /**
     * Screen centre in pixels, recomputed whenever the grid config changes.
     */
    protected int[] mPivot;
    protected int mAllAnimationViewNum = 0;

    /**
     * Static result buffer of conversionValueFrom3DTo2DWithScale; every call overwrites it, so
     * read the values before the next call.
     */
    private final static float[] mAnimationValue = new float[3];

    public EditEnterAnimController() {
        // The pivot and CameraLite's screen size must be set before any offset is measured or
        // projected.
        changePivot();
        changeScreenSize();
    }

    @Override
    public void onGridConfigChanged(GridConfig gridConfig) {
        // Only the pivot is refreshed here; the CameraLite screen size is set just once, in the
        // constructor.
        changePivot();
    }

    private void changePivot() {
        // For example, a 1080x2400 screen gives a pivot of (540, 1200).
        mPivot = new int[]{DeviceConfig.getScreenWidth() / 2, DeviceConfig.getScreenHeight() / 2};
    }

    private void changeScreenSize() {
        // CameraLite.setScreen takes the height first, then the width.
        CameraLite.setScreen(DeviceConfig.getScreenHeight(), DeviceConfig.getScreenWidth());
    }

    private static Workspace getWorkspace() {
        Launcher launcher = Application.getLauncher();
        return launcher == null ? null : launcher.getWorkspace();
    }

    /**
     * Offsets are measured in the next layout pass, when the view has its final position;
     * viewInvis, if given, gets the same three tags so it can animate in step.
     */
    public void prepareEditEnterAnimation(View view, View viewInvis, float scale) {
        if (view == null)
            return;
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Passing false cancels running springs without forcing the view visible;
                // resetView then clears leftover translation and scale, so the location measured
                // below is not shifted by them.
                endAnimationIfNeeded(view, false);
                resetView(view);
                // One-shot: the listener removes itself so each prepare measures exactly once.
                view.removeOnLayoutChangeListener(this);
                view.getLocationInWindow(LOCATION);
                // Offset of the view centre from the pivot, e.g. left 100, width 200, pivot x 540
                // gives 100 + 100 - 540 = -440.
                int left2Pivot = LOCATION[0] + view.getWidth() / 2 - mPivot[0];
                int top2Pivot = LOCATION[1] + view.getHeight() / 2 - mPivot[1];
                view.setTag(R.id.edit_enter_animation_child_to_pivot_x, left2Pivot);
                view.setTag(R.id.edit_enter_animation_child_to_pivot_y, top2Pivot);
                // Depth reached when leaving edit mode, e.g. scale 1 gives 3.
                view.setTag(R.id.edit_enter_animation_child_to_pivot_z, 3 * scale);
                if (viewInvis != null) {
                    viewInvis.setTag(R.id.edit_enter_animation_child_to_pivot_x, left2Pivot);
                    viewInvis.setTag(R.id.edit_enter_animation_child_to_pivot_y, top2Pivot);
                    viewInvis.setTag(R.id.edit_enter_animation_child_to_pivot_z, 3 * scale);
                }
            }
        });
    }

    /**
     * Settles a view's final state once its depth spring stops; does nothing if no launcher
     * exists.
     */
    private static void setEndView(View view, boolean edit) {
        Launcher launcher = Application.getLauncher();
        if (launcher == null)
            return;
        boolean isAllApps = launcher.isInState(LauncherState.ALL_APPS);
        boolean isInAnimation = launcher.isInNormalEditing();
        // In the all-apps state the view is treated as leaving edit mode.
        edit = edit && !isAllApps;
        // The deeper blur counts as available when no folder is open or three-layer blur is
        // supported.
        boolean isSupportSuperBlur = !launcher.isFolderOpened() || BlurUtilities.isThreeLayerBlurSupported();
        // Hotseats stay visible only when editing outside all-apps, outside the normal-editing
        // state and with the deeper blur available.
        boolean isHideHotSeats = !edit || isAllApps || isInAnimation || !isSupportSuperBlur;
        // The search bar is shown in all-apps, or under the same editing conditions that keep
        // hotseats visible.
        boolean isHideSearchBar = !(isAllApps || edit && !isInAnimation && isSupportSuperBlur);
        if(view instanceof HotSeats) {
            view.setVisibility(isHideHotSeats ? View.INVISIBLE : View.VISIBLE);
            view.setAlpha(isHideHotSeats ? 0f : 1f);
        } else if (view instanceof SearchBar) {
            view.setVisibility(isHideSearchBar ? View.INVISIBLE : View.VISIBLE);
            view.setAlpha(isHideSearchBar ? 0f : 1f);
        } else {
            view.setVisibility(edit ? View.VISIBLE : View.INVISIBLE);
            view.setAlpha(edit ? 1f : 0f);
        }
        Workspace workspace = launcher.getWorkspace();
        boolean needBlur = workspace == null ? false : workspace.needBlurState();
        // Blur stays on if editing, or if the workspace still needs its blur state.
        boolean addBlur = edit || needBlur;

        if (view instanceof EditingEntryThumbnailView) {
            ((EditingEntryThumbnailView) view).dealWithViewBlur(addBlur);
        }
        if (view instanceof UninstallDropTarget) {
            // For these views blur is only removed here, never added, and only when neither
            // editing nor the workspace needs it.
            if (!edit && !needBlur) {
                ((UninstallDropTarget) view).dealWithViewBlur(false);
            }
        }
        if (view instanceof GroupContainer) {
            if (!edit && !needBlur) {
                ((GroupContainer) view).setViewBlurs(false);
            }
        }
        if (view instanceof WorkspaceThumbnailView) {
            if (!edit && !needBlur) {
                ((WorkspaceThumbnailView) view).clearBlur();
            }
        }
        // Drops the finished depth animator, so the next show call builds a new one.
        view.setTag(R.id.edit_view_animation_z, null);
    }

    /**
     * Animates the view toward depth 0 and alpha 1 when edit is true, and toward its tagged depth
     * and alpha 0 otherwise; a missing offset or depth tag counts as 0.
     */
    public static void showEditEnterAnimation(
            final View view, boolean edit,
            float stiffness, float dampingRatio, float alphaStiffness, float alphaDampingRatio) {
        // The one-argument form cancels springs still running and forces the view visible again
        // before the new run starts.
        endAnimationIfNeeded(view);
        int xp2Pivot = view.getTag(R.id.edit_enter_animation_child_to_pivot_x) instanceof Integer ? (int) view.getTag(R.id.edit_enter_animation_child_to_pivot_x) : 0;
        int yp2Pivot = view.getTag(R.id.edit_enter_animation_child_to_pivot_y) instanceof Integer ? (int) view.getTag(R.id.edit_enter_animation_child_to_pivot_y) : 0;
        float zpEndValue = view.getTag(R.id.edit_enter_animation_child_to_pivot_z) instanceof Float ? (float) view.getTag(R.id.edit_enter_animation_child_to_pivot_z) : 0f;

        boolean isEditModeThumbnailView = view instanceof EditModeThumbnailView;
        // Edit-mode thumbnails share one static current depth; other views resume from their last
        // animated depth, or 0, so an interrupted animation continues from where it stopped.
        float zStartValue = isEditModeThumbnailView ? EditModeThumbnailView.getCurrentZ() :
                view.getTag(R.id.edit_view_animation_z_position) == null
                        || !(view.getTag(R.id.edit_view_animation_z_position) instanceof Float) ? 0f : (float) view.getTag(R.id.edit_view_animation_z_position);

        SpringAnimator scaleAnimation;
        // An animator still stored in the tag is retuned and given the new range instead of being
        // replaced.
        if (view.getTag(R.id.edit_view_animation_z) instanceof SpringAnimator) {
            scaleAnimation = (SpringAnimator) view.getTag(R.id.edit_view_animation_z);
            scaleAnimation.setDampingResponse(stiffness, dampingRatio);
            scaleAnimation.setStartEnd(zStartValue, edit ? 0 : zpEndValue);
        } else {
            scaleAnimation = new SpringAnimator(stiffness, dampingRatio, zStartValue, edit ? 0 : zpEndValue);
        }
        scaleAnimation.setUpdateListener(value -> {
            Workspace workspace = getWorkspace();
            if (workspace == null)
                return;

            // Hotseats and the search bar also follow the workspace's edit pinching scale.
            float scale = view instanceof HotSeats || view instanceof SearchBar ?
                    workspace.getEditPinchingScale() : 1.0f;
            if (isEditModeThumbnailView) {
                EditModeThumbnailView.setCurrentZ(value);
            } else {
                view.setTag(R.id.edit_view_animation_z_position, value);
            }

            float[] values = conversionValueFrom3DTo2DWithScale(xp2Pivot, yp2Pivot, value, scale);
            // A negative projected scale collapses the view to zero size and leaves its
            // translation unchanged.
            if (values[2] < 0f) {
                view.setScaleX(0f);
                view.setScaleY(0f);
            } else {
                view.setTranslationX(values[0]);
                view.setTranslationY(values[1]);
                view.setScaleX(values[2]);
                view.setScaleY(values[2]);
            }
        });
        scaleAnimation.setAnimatorListenerAdapter(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Both the end and the cancel paths settle the view, so an interrupted animation
                // still leaves a consistent state.
                setEndView(view, edit);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setEndView(view, edit);
            }
        });

        // Storing the animator lets hasAnimatorsRunning and endAnimation find it later.
        view.setTag(R.id.edit_view_animation_z, scaleAnimation);
        scaleAnimation.start();

        SpringAnimator spaceAlphaAnimator;
        if (view.getTag(R.id.edit_view_animation_alpha) instanceof SpringAnimator) {
            spaceAlphaAnimator = (SpringAnimator) view.getTag(R.id.edit_view_animation_alpha);
            spaceAlphaAnimator.setDampingResponse(alphaStiffness, alphaDampingRatio);
            // Alpha always starts from the current alpha, so a fade that was cut short continues
            // smoothly.
            spaceAlphaAnimator.setStartEnd(view.getAlpha(), edit ? 1.0f : 0.0f);
        } else {
            spaceAlphaAnimator = new SpringAnimator(alphaStiffness, alphaDampingRatio, view.getAlpha(), edit ? 1.0f : 0.0f);
        }
        spaceAlphaAnimator.setUpdateListener(value -> view.setAlpha(value));
        spaceAlphaAnimator.start();
        // When the alpha spring ends or is cancelled, its tag is cleared.
        spaceAlphaAnimator.getSpringAnimation().addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                view.setTag(R.id.edit_view_animation_alpha, null);
            }
        });
        view.setTag(R.id.edit_view_animation_alpha, spaceAlphaAnimator);
    }

    /**
     * Projects a point at the given pivot offset and depth, and returns the shift of the projected
     * point from the unprojected one, plus the scale projected at that depth.
     */
    protected static float[] conversionValueFrom3DTo2DWithScale(int x, int y, float z, float scale) {
        PointF view3DPosition = CameraLite.to2D(x, y, z);
        float xGap = view3DPosition.x - x;
        float yGap = view3DPosition.y - y;
        float scaleGap = CameraLite.valueTo2D(scale, z);
        mAnimationValue[0] = xGap;
        mAnimationValue[1] = yGap;
        mAnimationValue[2] = scaleGap;
        return mAnimationValue;
    }

    private static SpringAnimator getAnimator(View view, int tag) {
        // Returns null when the tag is empty or holds another type.
        return view.getTag(tag) instanceof SpringAnimator ? (SpringAnimator) view.getTag(tag) : null;
    }

    private static boolean isAnimatorRunning(View view, int tag) {
        SpringAnimator animator = getAnimator(view, tag);
        return animator != null && animator.isRunning();
    }

    private static boolean hasAnimatorsRunning(View view) {
        return isAnimatorRunning(view, R.id.edit_view_animation_z) || isAnimatorRunning(view, R.id.edit_view_animation_alpha);
    }

    /**
     * Cancels any running springs, then clears translation and scale; alpha and visibility are
     * left to resetVisibility.
     */
    public static void endAnimationAndReset(View view, boolean edit) {
        endAnimationIfNeeded(view, edit);
        resetView(view);
    }

    public static void endAnimationIfNeeded(View view) {
        if (!hasAnimatorsRunning(view)) {
            return;
        }
        // Alpha is cancelled before depth, and each tag is cleared once its animator is cancelled.
        endAnimation(view, R.id.edit_view_animation_alpha);
        endAnimation(view, R.id.edit_view_animation_z);
        resetVisibility(view, true);
    }

    /**
     * With edit false, the springs are cancelled but the view's visibility and alpha are left as
     * they are.
     */
    public static void endAnimationIfNeeded(View view, boolean edit) {
        if (!hasAnimatorsRunning(view)) {
            return;
        }
        endAnimation(view, R.id.edit_view_animation_alpha);
        endAnimation(view, R.id.edit_view_animation_z);
        resetVisibility(view, edit);
    }

    private static void endAnimation(View view, int tag) {
        SpringAnimator animator = getAnimator(view, tag);
        if (animator != null) {
            animator.cancel();
            view.setTag(tag, null);
        }
    }

    /**
     * Only restores the view when it should stay in edit mode and a launcher exists.
     */
    private static void resetVisibility(View view, boolean edit) {
        if (!edit)
            return;

        Launcher launcher = Application.getLauncher();
        if (launcher == null)
            return;

        view.setVisibility(View.VISIBLE);
        // Alpha is forced to 1 only when three-layer blur is unsupported and no folder is showing.
        if (!BlurUtilities.isThreeLayerBlurSupported() && !launcher.isFolderShow()) {
            view.setAlpha(1.0f);
        }
    }

    /**
     * Clears the depth projection's transform; alpha and visibility are not touched.
     */
    public static void resetView(View view) {
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setTranslationX(0);
        view.setTranslationY(0);
    }
}
