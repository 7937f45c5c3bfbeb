/*
 * Builds a horizontal row with an icon view and a single-line title that is cut off with an
 * ellipsis at its end. bindToTask copies a task's icon, title and content description into the
 * row. unbindFromTask clears the icon and title so the view can be reused. The dismiss and reset
 * animations fade the whole header to alpha 0 or 1 over 150 ms, and each cancels any running fade
 * first so the two never overlap.
 */
package com.miui.home.recents.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.systemui.shared.recents.model.Task;

/** The bar above a task's thumbnail: the app icon and the task title. */
public class TaskViewHeader extends LinearLayout {
    private static final long DISMISS_ANIM_DURATION = 150;
    private final ImageView mIconView;
    private final TextView mTitleView;

    public TaskViewHeader(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mIconView = new ImageView(context);
        mTitleView = new TextView(context);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        // 24 dp in pixels: at density 3.0 the icon is 72 px square and the title's start margin is
        // 24 px.
        int iconSize = (int) (getResources().getDisplayMetrics().density * 24);
        addView(mIconView, new LayoutParams(iconSize, iconSize));
        // Zero width with weight 1 gives the title all the width the icon leaves.
        LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        titleParams.setMarginStart(iconSize / 3);
        addView(mTitleView, titleParams);
    }

    public void bindToTask(Task task) {
        mIconView.setImageDrawable(task.icon);
        mTitleView.setText(task.title);
        setContentDescription(task.titleDescription);
    }

    public void unbindFromTask() {
        mIconView.setImageDrawable(null);
        mTitleView.setText(null);
    }

    public ImageView getIconView() {
        return mIconView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    /** The header fades out while its card is swiped away. */
    public void startDismissTaskAnim() {
        animate().cancel();
        animate().alpha(0f).setDuration(DISMISS_ANIM_DURATION).start();
    }

    public void startResetTaskAnim() {
        animate().cancel();
        animate().alpha(1f).setDuration(DISMISS_ANIM_DURATION).start();
    }
}
