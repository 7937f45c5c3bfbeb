/*
 * Lets the user choose the recents layout style (vertical, horizontal or stack) from check boxes
 * that each have an animated preview. On every bind it finds the boxes and previews, decides
 * whether the stack option is offered, and registers a one-time layout listener that sizes the
 * boxes into a row. It then checks the box that matches the stored style and loads preview
 * drawables and an aspect ratio for the current screen mode. A user check writes style 0, 1 or 2
 * through RecentsAndFSGestureUtils. The fragment calls initCheckedBox and initAnimView again on
 * resume.
 */
package com.miui.home.recents.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.customview.FixedAspectRatioLottieAnimView;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.util.RecentsLayoutUtil;
import com.miui.launcher.utils.ReflectUtils;

import miuix.preference.PreferenceStyle;
import miuix.visual.check.VisualCheckBox;
import miuix.visual.check.VisualCheckGroup;

public class TaskStackViewLayoutStyleContainerPreference extends Preference implements VisualCheckGroup.OnCheckedChangeListener, PreferenceStyle {
    private static final String TAG = TaskStackViewLayoutStyleContainerPreference.class.getSimpleName();
    private VisualCheckGroup mVisualCheckGroup;
    private VisualCheckBox mStackCheckBox;
    private VisualCheckBox mVerticalCheckBox;
    private VisualCheckBox mHorizontalCheckBox;

    private FixedAspectRatioLottieAnimView mVerticalAnimView;
    private FixedAspectRatioLottieAnimView mHorizontalAnimView;
    private FixedAspectRatioLottieAnimView mStackAnimView;

    /**
     * Refreshed on every bind from RecentsLayoutUtil. It controls whether the stack box is shown,
     * how many columns the row uses and which preview drawables are loaded, so it must be set
     * before the layout listener and initAnimView read it.
     */
    private boolean isSupportStackLayout = false;

    public TaskStackViewLayoutStyleContainerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.task_stack_view_layout_style_container);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mVisualCheckGroup = (VisualCheckGroup) holder.itemView;
        mVisualCheckGroup.setOnCheckedChangeListener(this);
        mVerticalCheckBox = (VisualCheckBox) mVisualCheckGroup.findViewById(R.id.vertical_layout);
        mHorizontalCheckBox = (VisualCheckBox) mVisualCheckGroup.findViewById(R.id.horizontal_layout);
        mStackCheckBox = (VisualCheckBox) mVisualCheckGroup.findViewById(R.id.stack_layout);
        mVerticalAnimView = (FixedAspectRatioLottieAnimView) mVisualCheckGroup.findViewById(R.id.vertical_anim_view);
        mHorizontalAnimView = (FixedAspectRatioLottieAnimView) mVisualCheckGroup.findViewById(R.id.horizontal_anim_view);
        mStackAnimView = (FixedAspectRatioLottieAnimView) mVisualCheckGroup.findViewById(R.id.stack_anim_view);

        isSupportStackLayout = RecentsLayoutUtil.INSTANCE.isSupportStackLayout();
        // When the stack layout is not supported, the stack box is hidden with GONE, so it takes
        // no space in the row.
        mStackCheckBox.setVisibility(isSupportStackLayout ? View.VISIBLE : View.GONE);

        setupLineGravityAndItemLayoutParams();
        initCheckedBox();
        initAnimView();
    }

    private void setupLineGravityAndItemLayoutParams() {
        // Waits for the first layout so that view.getWidth() returns the group's real width.
        mVisualCheckGroup.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removes the listener before doing any work, so the sizing runs once per
                // registration even though the setLayoutParams calls below lay the views out
                // again.
                view.removeOnLayoutChangeListener(this);
                // There are 2 columns by default. When the stack layout is supported there are 3,
                // unless the device is in fold large screen and the group is narrower than the
                // screen. For example, a group on that screen whose width is less than
                // DeviceConfigs.getScreenWidth() keeps 2 columns and line gravity 1, while a group
                // at least as wide as the screen uses 3 columns and gravity 4.
                int viewerStackNum = 2;
                if (isSupportStackLayout) {
                    if (!Application.getInstance().isInFoldLargeScreen() || view.getWidth() >= DeviceConfigs.getScreenWidth()) {
                        viewerStackNum = 3;
                    }
                    int gravity = 1;
                    if (viewerStackNum > 2) {
                        gravity = 4;
                    }
                    // The group has no public setter for this value, so its private mLineGravity
                    // field is written by reflection.
                    ReflectUtils.setValue(mVisualCheckGroup, "mLineGravity", int.class, gravity);
                }

                // The vertical box's LayoutParams object is given the computed width and then set
                // on all three boxes. All three therefore share one object and always have equal
                // widths.
                ViewGroup.LayoutParams layoutParams = mVerticalCheckBox.getLayoutParams();
                // The item width is computed from the group's width, the column count, the item
                // spacing dimension and the fold large screen margin dimension.
                layoutParams.width = ViewUtils.calSettingPreferenceSubItemWidth(view, viewerStackNum, R.dimen.recents_task_layout_item_spacing, R.dimen.recents_task_layout_margin_fold_large_mode);
                mStackCheckBox.setLayoutParams(layoutParams);
                mVerticalCheckBox.setLayoutParams(layoutParams);
                mHorizontalCheckBox.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onCheckedChanged(VisualCheckGroup visualCheckGroup, int checkedId) {
        // Horizontal maps to 1, vertical to 0 and stack to 2. An unknown id is only logged and
        // nothing is written.
        if (checkedId == R.id.horizontal_layout) {
            RecentsAndFSGestureUtils.setTaskStackViewLayoutStyle(getContext(), 1);
        } else if (checkedId == R.id.vertical_layout) {
            RecentsAndFSGestureUtils.setTaskStackViewLayoutStyle(getContext(), 0);
        } else if (checkedId == R.id.stack_layout) {
            RecentsAndFSGestureUtils.setTaskStackViewLayoutStyle(getContext(), 2);
        } else {
            Log.d(TAG, "onCheckedChanged error, i=" + checkedId);
        }
    }

    /*
     * 根据当前设置状态，初始化CheckedBox状态，从别处切回来时也需要更新状态。
     */
    public void initCheckedBox() {
        // The first lambda reads the stored style and passes it to the second as integer, which
        // checks only the matching box. For example, 2 checks stack and unchecks vertical and
        // horizontal. The null checks skip boxes that have not been found yet because the
        // preference is not bound.
        AsyncTaskExecutorHelper.execParallel(
                image -> RecentsAndFSGestureUtils.getTaskStackViewLayoutStyle(getContext()),
                integer -> {
                    if (null != mVisualCheckGroup) {
                        mVerticalCheckBox.setChecked(integer == 0);
                    }
                    if (null != mHorizontalCheckBox) {
                        mHorizontalCheckBox.setChecked(integer == 1);
                    }
                    if (null != mStackCheckBox) {
                        mStackCheckBox.setChecked(integer == 2);
                    }
                },
                null
        );
    }

    /**
     * Does nothing until all three preview views have been found by onBindViewHolder, so an early
     * call from the fragment's onResume is harmless.
     */
    public void initAnimView() {
        if (mVerticalAnimView != null && mHorizontalAnimView != null && mStackAnimView != null) {
            initAnimViewForFoldDevice();
        }
    }

    /**
     * In fold large screen mode, the fold drawables and the fold ratio are used whether or not
     * stack is supported. Otherwise, the vertical and horizontal previews switch to their small
     * drawables when stack is supported. All three views always get the same aspect ratio, read as
     * a float from a dimen resource.
     */
    public void initAnimViewForFoldDevice() {
        if (Application.getInstance().isInFoldLargeScreenMode()) {
            //折叠屏大屏模式下加载对应的图
            mVerticalAnimView.setImageResource(R.drawable.task_stack_view_layout_style_vertical_fold_large_screen);
            mHorizontalAnimView.setImageResource(R.drawable.task_stack_view_layout_style_horizontal_fold_large_screen);
            mStackAnimView.setImageResource(R.drawable.task_stack_view_layout_style_stack_fold_large_screen);
            float ratio = getContext().getResources().getFloat(R.dimen.recents_task_stack_view_ratio_fold_large_screen);
            mVerticalAnimView.setAspectRatio(ratio);
            mHorizontalAnimView.setAspectRatio(ratio);
            mStackAnimView.setAspectRatio(ratio);
        } else {
            mVerticalAnimView.setImageResource(isSupportStackLayout ? R.drawable.task_stack_view_layout_style_vertical_small : R.drawable.task_stack_view_layout_style_vertical);
            mHorizontalAnimView.setImageResource(isSupportStackLayout ? R.drawable.task_stack_view_layout_style_horizontal_small : R.drawable.task_stack_view_layout_style_horizontal);
            mStackAnimView.setImageResource(R.drawable.task_stack_view_layout_style_stack);
            float ratio = getContext().getResources().getFloat(R.dimen.recents_task_stack_view_ratio);
            mVerticalAnimView.setAspectRatio(ratio);
            mHorizontalAnimView.setAspectRatio(ratio);
            mStackAnimView.setAspectRatio(ratio);
        }
    }

    @Override
    public boolean isTouchAnimationEnable() {
        return false;
    }

    @Override
    public boolean enabledCardStyle() {
        return false;
    }
}
