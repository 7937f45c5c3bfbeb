/*
 * Shows one entry of a horizontal widget list: title, "X x Y" size label, preview image, badge and
 * an optional "more" icon. applyFromCellItem sets the tag and size text at once, then queries the
 * preview through a parallel executor. It applies the result only if the view holder still holds
 * the same item, so a recycled cell never shows another item's preview. When the preview offers
 * details, tapping the layout passes description, title and images to the WidgetDetailsCallback.
 * setImageDrawable fits the image into the cell through the passed-in matrix.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.LauncherAppWidgetProviderInfo;
import com.miui.home.launcher.WidgetPreviewLoader;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.launcher.views.LauncherWidgetHostView;

public class WidgetCell extends RelativeLayout {
    /**
     * Low-level or lite devices request previews at 80% of the item size; for example, a 200 px
     * item asks for 160 px.
     */
    private static final float BITMAP_MAX_SIZE_SCALE = DeviceLevelUtils.isLowLevelOrLiteDevice() ? 0.8f : 1.0f;
    public ImageView mBadge;
    /**
     * Must be set through setWidgetDetailsCallback before a details-capable entry is tapped,
     * because the click listener calls it without a null check.
     */
    public WidgetDetailsCallback mClickCallBack;
    public Context mContext;
    public ImageView mItemMore;
    public ImageView mItemPreview;
    public TextView mItemTitle;
    public LauncherWidgetHostView mLauncherWidgetHostView;
    public LinearLayout mLinearLayout;
    public TextView mSpan;
    public WidgetDetailsView mWidgetDetailsView;

    public WidgetCell(Context context) {
        super(context);
        mContext = context;
    }

    public WidgetCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public WidgetCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These fields stay null until inflation finishes, so applyFromCellItem must not run
        // before then.
        mItemTitle = (TextView) this.findViewById(R.id.item_title);
        mItemPreview = (ImageView) this.findViewById(R.id.item_preview);
        mSpan = (TextView) this.findViewById(R.id.item_span);
        mBadge = (ImageView) this.findViewById(R.id.item_badge);
        mWidgetDetailsView = (WidgetDetailsView) this.findViewById(R.id.widget_details_view);
        mLinearLayout = (LinearLayout) this.findViewById(R.id.item_layout);
        mItemMore = (ImageView) this.findViewById(R.id.item_more);
    }

    public void setWidgetDetailsCallback(WidgetDetailsCallback clickCallback) {
        this.mClickCallBack = clickCallback;
    }

    void applyFromCellItem(ItemInfo info, WidgetsHorizontalAdapter.ViewHolder holder, Matrix iconMatrix, WidgetPreviewLoader previewLoader) {
        applyPreviewOnAppWidgetHostView(info);
        this.setTag(info);
        mSpan.setText(String.format("%d x %d", info.spanX, info.spanY));
        Resources resources = Application.getInstance().getResources();
        mSpan.setContentDescription(resources.getString(R.string.widget_size, info.spanX, info.spanY));

        int maxWidthAndHeight = (int) (resources.getDimensionPixelSize(R.dimen.external_widget_item_size) * BITMAP_MAX_SIZE_SCALE);

        WidgetCell layout = this;

        // Exceptions from the query are printed and turned into null, which the result callback
        // handles as "no preview".
        AsyncTaskExecutorHelper.execParallel(taskExecutor -> {
            try {
                return previewLoader.queryPreview(info, maxWidthAndHeight, maxWidthAndHeight);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }, preview -> {
            // Identity comparison: if the holder was rebound to another item while the query ran,
            // the result is dropped.
            if (holder.mItemInfo == info) {
                if (preview == null) {
                    // Clears every field so content from the item this cell showed before does not
                    // remain.
                    layout.mItemTitle.setText("");
                    layout.setContentDescription("");

                    layout.mItemPreview.setImageDrawable(null);
                    layout.mBadge.setImageDrawable(null);
                    layout.mItemMore.setImageDrawable(null);
                } else {
                    layout.mItemTitle.setText(preview.mTitle);
                    layout.setContentDescription(preview.mTitle);
                    // add details
                    if (preview.mIsShowDetails) {
                        layout.mItemMore.setImageDrawable(layout.mContext.getDrawable(R.drawable.widget_more));
                        // Replaced on every bind. The title is read from the view when the tap
                        // happens, not when the listener is created.
                        layout.mLinearLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                layout.mClickCallBack.onJumpClick(
                                        preview.mDescription, layout.mItemTitle.getText().toString(),
                                        preview.mDetailsPreview,
                                        preview.mPreview);
                            }
                        });
                    } else {
                        layout.mItemMore.setImageDrawable(null);
                        // Removes the listener so a recycled cell does not open the previous
                        // item's details.
                        layout.mLinearLayout.setOnClickListener(null);
                    }
                    layout.mBadge.setImageDrawable(preview.mBadge);
                    setImageDrawable(info.spanX, info.spanY, iconMatrix, layout.mItemPreview, preview.mPreview);
                }
            }
        }, null);
    }

    private void applyPreviewOnAppWidgetHostView(ItemInfo info) {
        // Only applies on Android S or later, and only to provider infos that declare a preview
        // layout.
        if (Utilities.ATLEAST_S && info instanceof LauncherAppWidgetProviderInfo) {
            LauncherAppWidgetProviderInfo providerInfo = (LauncherAppWidgetProviderInfo) info;
            if (providerInfo.providerInfo.previewLayout == 0) {
                return;
            }
            mLauncherWidgetHostView = new LauncherWidgetHostView(mContext);

            // Writes previewLayout into the providerInfo object itself, so the host view inflates
            // the preview layout instead of the normal one.
            providerInfo.providerInfo.initialLayout = providerInfo.providerInfo.previewLayout;
            setAppWidgetHostViewPreview(mLauncherWidgetHostView, providerInfo, null);
        }
    }

    public void setAppWidgetHostViewPreview(LauncherWidgetHostView hostView, LauncherAppWidgetProviderInfo info,
                                            RemoteViews remoteViews) {
        hostView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        hostView.setAppWidget(-1, info.providerInfo);
        hostView.updateAppWidget(remoteViews);
    }

    private void setImageDrawable(int spanX, int spanY, Matrix matrix, ImageView imageView, Drawable drawable) {
        // With a null drawable, both the matrix and the image view are left unchanged.
        if (drawable == null) {
            return;
        }
        // The matrix arrives from the caller and is reset here because it may still hold a
        // previous bind's transform.
        matrix.reset();
        Resources resources = Application.getInstance().getResources();
        int bgSize = resources.getDimensionPixelSize(R.dimen.external_widget_item_size);
        // For 1x1 or square drawables, the image is scaled to the icon size and centered in the
        // background square. For example, bg 200, icon 100 and a 50x50 drawable give scale 2 and
        // deltaX 50. preTranslate runs before the scale, so it moves 25 drawable units, which
        // becomes 50 px on screen.
        if ((spanX == 1 && spanY == 1) || drawable.getIntrinsicHeight() == drawable.getIntrinsicWidth()) {
            int iconWidthAndHeight = resources.getDimensionPixelSize(R.dimen.external_widget_icon_size);
            float scaleX = iconWidthAndHeight / (float) (drawable.getIntrinsicWidth());
            float scaleY = iconWidthAndHeight / (float) (drawable.getIntrinsicHeight());
            matrix.preScale(scaleX, scaleY);
            float deltaX = (bgSize - iconWidthAndHeight) / 2f;
            matrix.preTranslate(deltaX / scaleX, deltaX / scaleY);
        } else {
            // Otherwise the scale is uniform and set by width, so the image spans the background's
            // width and keeps its aspect ratio. For example, a 400x200 drawable with bg 200 gives
            // scale 0.5 and a 200x100 image.
            float scaleX1 = bgSize / (float) (drawable.getIntrinsicWidth());
            matrix.preScale(scaleX1, scaleX1);
        }
        // The image matrix only takes effect when the view's scale type is MATRIX.
        imageView.setImageMatrix(matrix);
        imageView.setImageDrawable(drawable);
    }
}
