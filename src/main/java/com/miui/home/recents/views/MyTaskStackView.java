/*
 * Extends the recents task stack view with selectable per-view effects (pivot, rotation, scale,
 * alpha, depth) that are applied after the base class positions each task view. updateSettings
 * reads the layout orientation and a stored style number. It shares whether style 2 is active with
 * MyTaskStackViewsAlgorithmHorizontal through that class's static flag. updateTaskViewToTransform
 * then routes every view through updateTransformation to one effect method. Several superclass
 * fields and methods are reached by name through ReflectionUtil, and loadFields caches them. A
 * settings receiver registered while attached resets and reapplies effects, and task removal or
 * closing the menu replays a short synthetic swipe.
 */
package com.miui.home.recents.views;

import android.Utils.ReflectionUtil;
import android.Utils.Utils;
import android.content.Context;
import android.content.res.Resources;
import android.preference.CustomUpdater;
import android.preference.SettingsONEHelper;
import android.support.annotation.NonNull;
import android.util.ArrayMap;
import android.util.ArraySet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskStack;
import com.android.systemui.shared.recents.utilities.AnimationProps;
import com.miui.home.launcher.RecentsAndFSGestureUtils;

import java.util.ArrayList;
import java.util.List;

public class MyTaskStackView extends TaskStackView implements CustomUpdater.CustomReceiver {


    static float DEFAULT_ROTATE_CAMERA_DISTANCE;
    /**
     * This is static, so every instance shares it, and the most recently constructed view's
     * loadFields overwrites it.
     */
    public static ArrayList<TaskViewTransform> mCurrentTaskTransforms;

    static {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Camera distance is 2^density × heightPixels / density / 320 × 1280. For example, density
        // 2 and height 2000 give 4 × 2000 / 2 = 4000, then 4000 / 320 = 12.5, then × 1280 = 16000.
        DEFAULT_ROTATE_CAMERA_DISTANCE = (float) (Math.pow(2d, (double) displayMetrics.density) * displayMetrics.heightPixels / displayMetrics.density / 320d * 1280d);
    }


    private boolean isVertical;
    /**
     * True only until the first updateSettings call. The constructor's call therefore just reads
     * settings, and only later changes trigger a layout-style refresh.
     */
    private boolean firstStart = true;
    private final int mVerticalGap;
    private final int mHorizontalGap;
    /**
     * -2 marks "not yet captured". updateTaskViewToTransform replaces it with the first task
     * view's camera distance it sees.
     */
    private float mDefCameraDistance = -2f;

    private int mStyleAnim;
    private ArraySet<Task.TaskKey> mIgnoreTasks;
    private TaskStackViewTouchHandler mTouchHandler;
    private ViewPool<TaskView, Task> mViewPool;
    private TaskStackViewScroller mStackScroller;

    public MyTaskStackView(@NonNull Context context) {
        super(context);
        mVerticalGap = getResources().getDimensionPixelSize(Utils.DimenToID(context, "recents_task_view_header_height"));
        mHorizontalGap = getResources().getDimensionPixelSize(Utils.DimenToID(context, "recents_horizontal_layout_task_view_gap"));
        updateSettings();
        // loadFields must run before any touch replay or resetTransform, since those use the
        // cached handler and transform list.
        loadFields();
    }


    /**
     * Forwards to the superclass method of the same name by reflection.
     */
    private void computeVisibleTaskTransforms(ArrayList<TaskViewTransform> mCurrentTaskTransforms, ArrayList<Task> visibleTaskViews, float stackScroll, float stackAlgorithmChange) {
        ReflectionUtil.invokeInSuperClass(this, "computeVisibleTaskTransforms", 1, mCurrentTaskTransforms, visibleTaskViews, stackScroll, stackAlgorithmChange);
    }

    /**
     * Repeated calls post duplicate runnables, but fakeEvent removes every pending mFakeRun when
     * the first one fires, so only one swipe is replayed.
     */
    public void fakeEventWithDelay() {
        postDelayed(mFakeRun, 250L);
    }

    // Feeds a short synthetic horizontal swipe to the touch handler to refresh the layout.
    private void fakeEvent() {
        // Clearing pending delayed runs here also lets a direct call cancel an already-scheduled
        // one.
        removeCallbacks(mFakeRun);
        long now = System.currentTimeMillis();
        // Down at (300,300), then ACTION_MOVE (2) to x=330 after 100 ms, then ACTION_UP (1) at
        // x=360 after 300 ms. This is a 60 px rightward drag.
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0);
        mTouchHandler.onTouchEvent(event);
        event = MotionEvent.obtain(now, now + 100, 2, 330, 300, 0);
        mTouchHandler.onTouchEvent(event);
        event = MotionEvent.obtain(now, now + 300, 1, 360, 300, 0);
        mTouchHandler.onTouchEvent(event);
    }

    private void fakeEventAfterTouch() {
        postDelayed(mFakeRun, 250);
    }

    private Runnable mFakeRun = new Runnable() {
        @Override
        public void run() {
            fakeEvent();
        }
    };

    /**
     * Finds where a task view for newTask should go so the view list stays in stack order. It
     * returns the list index of the first other view whose task comes later in the stack than
     * newTaskIndexInStack, or -1 if the stack index is -1 or no such view exists. If newTask
     * already has a view earlier in the list, the result is one less. Example: views at stack
     * indices [new, 2, 5] with newTaskIndexInStack 3 returns 2 − 1 = 1.
     */
    private int findTaskViewInsertIndex(Task newTask, int newTaskIndexInStack) {
        if (newTaskIndexInStack != -1) {
            boolean found = false;
            List<TaskView> taskViews = getTaskViews();
            int taskViewCount = taskViews.size();
            for (int i = 0; i < taskViewCount; i++) {
                Task task = taskViews.get(i).getTask();
                if (task == newTask) {
                    found = true;
                } else {
                    int stackIndex = mStack.indexOfStackTask(task);
                    if (newTaskIndexInStack < stackIndex) {
                        if (found) {
                            return i - 1;
                        }
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Superclass fields are read once per instance by name. All later code in this class uses
     * these cached values.
     */
    private void loadFields() {
        mStackScroller = (TaskStackViewScroller) ReflectionUtil.getFieldFromSuperClass(this, "mStackScroller", 1);
        mCurrentTaskTransforms = (ArrayList<TaskViewTransform>) ReflectionUtil.getFieldFromSuperClass(this, "mCurrentTaskTransforms", 1);
        mIgnoreTasks = (ArraySet<Task.TaskKey>) ReflectionUtil.getFieldFromSuperClass(this, "mIgnoreTasks", 1);
        mViewPool = (ViewPool<TaskView, Task>) ReflectionUtil.getFieldFromSuperClass(this, "mViewPool", 1);
        mTouchHandler = (TaskStackViewTouchHandler) ReflectionUtil.getFieldFromSuperClass(this, "mTouchHandler", 1);
    }

    private ArrayMap<Task.TaskKey, TaskView> recalculateVisibleTaskView(ArrayList<TaskViewTransform> transforms) {
        ArrayMap<Task.TaskKey, TaskView> taskViewMap = new ArrayMap<>();
        return (ArrayMap<Task.TaskKey, TaskView>) ReflectionUtil.invokeInSuperClass(this, "recalculateVisibleTaskView", 1, transforms);
    }

    /**
     * Restores identity rotation, pivot, scale and alpha on views and their transforms, so a newly
     * chosen style does not inherit leftovers from the previous one. onCustomChanged runs this
     * before updateSettings.
     */
    private void resetTransform() {
        List<TaskView> taskViews = getTaskViews();
        for (TaskView view : taskViews) {
            view.setRotationY(0f);
            view.setRotation(0f);
            view.setRotationX(0f);
            view.resetPivot();
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setAlpha(1f);
        }
        for (TaskViewTransform transform : mCurrentTaskTransforms) {
            transform.visible = true;
            transform.alpha = 1f;
            transform.scale = 1f;
            transform.translationZ = 0f;
        }
    }

    private void updateSettings() {
        // Layout style 0 is treated as vertical; any other value counts as horizontal.
        isVertical = RecentsAndFSGestureUtils.getTaskStackViewLayoutStyle(getContext()) == 0;
        String styleAnim = !isVertical ? "recent_horizontal_style" : "recent_vertical_style";
        mStyleAnim = SettingsONEHelper.getIntofSettings(styleAnim);
        // This static flag switches the horizontal algorithm for every instance, not just this
        // view.
        MyTaskStackViewsAlgorithmHorizontal.isIos = mStyleAnim == 2;
        // The layout-style update and relayout run only on calls after the constructor's first
        // one.
        if (!firstStart) {
            ReflectionUtil.invokeInSuperClass(this, "updateLayoutStyle", 1);
            requestLayout();
        }
        firstStart = false;
    }

    /**
     * For horizontal layouts, style 1, 3 and 2 choose the Cub, OldSchool and Ios effects, and any
     * other value uses updateTransformationVertical. For vertical layouts, style 1 uses
     * VerticalCub and anything else uses updateTransformationHorizontal.
     */
    private void updateTransformation(TaskView view, TaskViewTransform transform) {
        int style = mStyleAnim;
        if (!isVertical) {
            if (style == 1) {
                updateTransformationHorizontalCub(view, transform);
            } else if (style == 3) {
                updateTransformationOldSchool(view, transform);
            } else if (style == 2) {
                updateTransformationIos(view, transform);
            } else {
                updateTransformationVertical(view, transform);
            }
        } else {
            if (style == 1) {
                updateTransformationVerticalCub(view, transform);
            } else {
                updateTransformationHorizontal(view, transform);
            }
        }
    }

    private void updateTransformationHorizontal(TaskView view, TaskViewTransform transform) {
        float height = view.getMeasuredHeight();
        float childWidth = transform.rect.width();
        // This is the slot width: child width plus half the gap. For example, width 600 and gap 40
        // give 620, and the pivot sits at that offset from the left edge.
        float halfScreenWidth = childWidth + ((float) mHorizontalGap) / 2f;
        if (view.getLayerType() != LAYER_TYPE_HARDWARE) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        view.setPivotY(height / 2f);
        view.setPivotX(halfScreenWidth);
        view.setRotation(0f);
        view.setRotationX(0f);
        view.setRotationY(0f);
        view.setCameraDistance(DEFAULT_ROTATE_CAMERA_DISTANCE);
    }

    private void updateTransformationHorizontalCub(TaskView view, TaskViewTransform transform) {
        float childWidth = transform.rect.width();
        float halfScreenWidth = childWidth + ((float) mHorizontalGap) / 2f;
        // Delta is the viewport centre (half width plus scrollX) minus the view's left edge, minus
        // half the slot. Example: width 1080, scrollX 0, left 230 and slot 620 give 540 − 230 −
        // 310 = 0, so there is no rotation. Left −390 gives 620, so progress is 1 and the rotation
        // is 90°.
        float delta =
                ((((float) getMeasuredWidth()) / 2f + ((float) view.getScrollX())) - ((float) view.getLeft()))
                        - (halfScreenWidth / 2f);
        float progress = delta / (halfScreenWidth);
        if (view.getLayerType() != LAYER_TYPE_HARDWARE) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        float pivotY = view.getMeasuredHeight() / 2f;
        // Negative progress hinges the view on its left edge and positive on the slot's right
        // edge, which gives the cube-face look.
        float pivotX = progress < 0 ? 0 : halfScreenWidth;
        view.setPivotY(pivotY);
        view.setPivotX(pivotX);
        view.setRotation(0f);
        view.setRotationX(0f);
        float rotationCoeff = progress * 90f;
        // abs/value is ±1, so clamping keeps the sign, e.g. 1.5 × 90 = 135 becomes 90 and −135
        // becomes −90.
        if (Math.abs(rotationCoeff) > 90) {
            rotationCoeff = 90 * (Math.abs(rotationCoeff) / rotationCoeff);
        }
        view.setRotationY(-rotationCoeff);
        view.setCameraDistance(DEFAULT_ROTATE_CAMERA_DISTANCE);
    }

    /**
     * Scale, alpha and translationZ come straight from the transform that the horizontal algorithm
     * fills in when isIos is set. The pivot at the right edge makes the views shrink toward that
     * side.
     */
    private void updateTransformationIos(TaskView view, TaskViewTransform transform) {
        if (view.getLayerType() != LAYER_TYPE_HARDWARE) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        view.setPivotY(view.getMeasuredHeight() / 2f);
        view.setPivotX(view.getMeasuredWidth());
        view.setScaleX(transform.scale);
        view.setScaleY(transform.scale);
        view.setAlpha(transform.alpha);
        view.setRotation(0f);
        view.setRotationX(0f);
        view.setTranslationZ(transform.translationZ);
        view.setRotationY(0f);
        view.setCameraDistance(DEFAULT_ROTATE_CAMERA_DISTANCE);
    }

    private void updateTransformationOldSchool(TaskView view, TaskViewTransform transform) {
        float childWidth = transform.rect.width();
        float halfScreenWidth = childWidth + ((float) mHorizontalGap) / 2f;
        float delta =
                ((((float) getMeasuredWidth()) / 2f + ((float) view.getScrollX())) - ((float) view.getLeft()))
                        - (halfScreenWidth / 2f);
        float progress = delta / (halfScreenWidth);
        if (view.getLayerType() != LAYER_TYPE_HARDWARE) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        float pivotY = view.getMeasuredHeight() / 2f;
        // Unlike the cube effect, the pivot stays fixed at a quarter of the slot width, and the
        // rotation sign is not negated. For example, progress 0.5 gives +30°.
        float pivotX = halfScreenWidth / 2f;
        view.setPivotY(pivotY);
        view.setPivotX(pivotX);
        view.setRotation(0f);
        view.setRotationX(0f);
        float rotationCoeff = progress * 60f;
        // Rotations are clamped to ±60°.
        if (Math.abs(rotationCoeff) > 60) {
            rotationCoeff = 60 * (Math.abs(rotationCoeff) / rotationCoeff);
        }
        view.setRotationY(rotationCoeff);
        view.setCameraDistance(DEFAULT_ROTATE_CAMERA_DISTANCE);
    }

    private void updateTransformationVertical(TaskView view, TaskViewTransform transform) {
        float childHeight = transform.rect.height() + mVerticalGap;
        float delta =
                ((((float) getMeasuredHeight()) / 2f + ((float) view.getScrollY())) - ((float) view.getTop()))
                        - (childHeight / 2f);
        float progress = delta / (childHeight);
        if (view.getLayerType() != LAYER_TYPE_HARDWARE) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        view.setPivotX(view.getMeasuredWidth() / 2f);
        // The pivot sits at the bottom of the slot, including the header gap, not at the view's
        // own bottom.
        view.setPivotY(childHeight);
        view.setRotation(0f);
        view.setRotationY(0f);
        view.setRotationX(0f);
        view.setCameraDistance(DEFAULT_ROTATE_CAMERA_DISTANCE);
    }

    private void updateTransformationVerticalCub(TaskView view, TaskViewTransform transform) {
        float childHeight = transform.rect.height() + mVerticalGap;
        float delta =
                ((((float) getMeasuredHeight()) / 2f + ((float) view.getScrollY())) - ((float) view.getTop()))
                        - (childHeight / 2f);
        float progress = delta / (childHeight);
        if (view.getLayerType() != LAYER_TYPE_HARDWARE) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        float pivotX = view.getMeasuredWidth() / 2f;
        // Negative progress hinges on the top edge and positive on the slot bottom; the X rotation
        // is clamped to ±90°. For example, progress −0.3 gives −27°.
        float pivotY = progress < 0 ? 0 : childHeight;
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        view.setRotation(0f);
        view.setRotationY(0f);
        float rotationCoeff = progress * 90f;
        if (Math.abs(rotationCoeff) > 90) {
            rotationCoeff = 90 * (Math.abs(rotationCoeff) / rotationCoeff);
        }
        view.setRotationX(rotationCoeff);
        view.setCameraDistance(DEFAULT_ROTATE_CAMERA_DISTANCE);
    }

    @Override
    void bindVisibleTaskViews(float stackScroll) {
        super.bindVisibleTaskViews(stackScroll);
        Log.d("mCurrentTaskTransforms", "bindVisibleTaskViews: ");
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration here is paired with removal in onDetachedFromWindow, so only attached views
        // react to setting changes.
        super.onAttachedToWindow();
        CustomUpdater.getInstance().addCustomReceiver(this, "recent_panel_animation");
    }

    public void onCustomChanged(String key) {
        if ("recent_panel_animation".equals(key)) {
            // Transforms are reset before the new style is read, so the relayout in updateSettings
            // starts from identity.
            resetTransform();
            updateSettings();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CustomUpdater.getInstance().removeCustomReceiver(this, "recent_panel_animation");
    }

    @Override
    public void onStackTaskRemoved(TaskStack taskStack, Task removedTask) {
        super.onStackTaskRemoved(taskStack, removedTask);
        // The swipe is replayed immediately after removal, not through the delayed path.
        fakeEvent();
    }

    @Override
    public void onStackTasksRemoved(TaskStack taskStack) {
        super.onStackTasksRemoved(taskStack);
        fakeEvent();
    }

    @Override
    public void setIsShowingMenu(boolean isShowingMenu) {
        super.setIsShowingMenu(isShowingMenu);
        // On menu close the view relays out and reloads. The extra swipe runs only for the
        // horizontal style 2 effect.
        if (!isShowingMenu) {
            requestLayout();
            onReload(true);
            if (!isVertical && mStyleAnim == 2)
                fakeEvent();
        }
    }


    @Override
    public void updateTaskViewToTransform(TaskView tv, TaskViewTransform transform, AnimationProps animation) {
        // The effect is applied after the superclass has set the transform, so the rotation and
        // pivot set here win over the base values.
        super.updateTaskViewToTransform(tv, transform, animation);
        if (mDefCameraDistance == -2f) {
            mDefCameraDistance = tv.getCameraDistance();
        }
        updateTransformation(tv, transform);
        Log.d("TaskViewToTransform", "updateTaskViewToTransform: ");
    }


}
