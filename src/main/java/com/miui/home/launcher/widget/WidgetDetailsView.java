/*
 * Shows a widget's details: title, description, and either a live widget view or a fallback image,
 * plus a back button. setDetailsView fills these each time it is called. The back button forwards
 * taps to WidgetDetailsCallback.onButtonClick, but only once a callback has been set.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;

public class WidgetDetailsView extends LinearLayout {
    public Button mButton;
    public TextView mDescription;
    public FrameLayout mDetailsView;
    public TextView mItemTitle;
    public ImageView mSamePreview;
    public WidgetDetailsCallback mWidgetDetailsCallback;

    public WidgetDetailsView(Context context) {
        super(context);
    }

    public WidgetDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWidgetDetailsCallback(WidgetDetailsCallback widgetDetailsCallback) {
        this.mWidgetDetailsCallback = widgetDetailsCallback;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Views are looked up after inflation, so setDetailsView must not run before
        // onFinishInflate.
        mItemTitle = (TextView) this.findViewById(R.id.item_title);
        mDescription = (TextView) this.findViewById(R.id.item_details_text);
        mDetailsView = (FrameLayout) this.findViewById(R.id.item_details_preview);
        mSamePreview = (ImageView) this.findViewById(R.id.item_same_preview);

        mButton = (Button) this.findViewById(R.id.back_button);

        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before a callback is set are ignored.
                if (mWidgetDetailsCallback != null) {
                    mWidgetDetailsCallback.onButtonClick();
                }
            }
        });
    }

    public void setDetailsView(String description, String title, View widgetView, Drawable viewBg) {
        mItemTitle.setText(title);
        mDescription.setText(description);
        // The fallback image is set even when a live view is supplied; it is only hidden in that
        // case.
        mSamePreview.setImageDrawable(viewBg);
        // Clears the container so it holds at most one widget view. A widgetView that already has
        // a different parent would make addView throw.
        mDetailsView.removeAllViews();
        if (widgetView != null) {
            mDetailsView.addView(widgetView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mSamePreview.setVisibility(GONE);
            mDetailsView.setVisibility(VISIBLE);
        } else {
            // mDetailsView keeps its previous visibility here, but it is empty after
            // removeAllViews.
            mSamePreview.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
