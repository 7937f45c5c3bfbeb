/*
 * Builds a dialog whose window fills the screen. It follows the same Builder, CommonDialogParam
 * and createDialog path as GeneralDialog: either a caller layout is inflated, or the common_dialog
 * layout gets its title, content and buttons filled. setContentView wraps the content in a
 * full-size FrameLayout and records its unconstrained measured size. In onCreate the window is
 * sized to match the parent in both directions, placed at the stored gravity and marked to dim
 * behind. It registers no home-key or EventBus listeners, and its Builder offers no dismiss
 * listener.
 */
package com.mi.globallauncher.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mi.globallauncher.R;

public class GeneralFullScreenDialog extends Dialog {

    /**
     * Measured size of the content with no limits, set in setContentView; both are 0 before that.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Window gravity applied in onCreate; the Builder defaults it to Gravity.BOTTOM.
     */
    private int mGravity;
    private View mView;

    /**
     * Private constructors leave Builder.create as the only way to get an instance.
     */
    private GeneralFullScreenDialog(Context context) {
        this(context, Gravity.BOTTOM);
    }

    private GeneralFullScreenDialog(Context context, int gravity) {
        super(context, R.style.GeneralDialogStyle);
        mGravity = gravity;
    }


    /**
     * The full-size container becomes the window's view, and the content fills it.
     */
    private FrameLayout addContentView(View contentView) {

        FrameLayout contentViewContainer = new FrameLayout(getContext());
        contentViewContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentViewContainer.addView(contentView, getContentLayoutParams());

        return contentViewContainer;

    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater li = LayoutInflater.from(getContext());
        // Inflated with no parent, so the root layout params are dropped; the View overload
        // stores, measures and wraps the view.
        mView = li.inflate(layoutResID, null);
        setContentView(mView);
    }

    @Override
    public void setContentView(View view) {
        mView = view;
        FrameLayout contentViewContainer = addContentView(view);
        // With UNSPECIFIED specs the view reports its wanted size before it is attached; this is
        // what getWidth and getHeight return.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mWidth = view.getMeasuredWidth();
        mHeight = view.getMeasuredHeight();

        super.setContentView(contentViewContainer);
    }

    private void setAnimation(int animations) {
        getWindow().setWindowAnimations(animations);
    }

    private FrameLayout.LayoutParams getContentLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    public View getContentView() {
        return mView;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public void show() {
        // 调用基类show（）方法
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局参数
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT in both directions, set just above, is what makes this window full screen,
        // where GeneralDialog wraps its height.
        getWindow().setGravity(mGravity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    /**
     * Same order as GeneralDialog.createDialog: animation, content, setContentView, dim amount,
     * then the show listener. No dismiss listener is attached here.
     */
    private static GeneralFullScreenDialog createDialog(GeneralFullScreenDialog.CommonDialogParam params) {
        final GeneralFullScreenDialog dialog = new GeneralFullScreenDialog(params.activity, params.gravity);

        LayoutInflater layoutInflater = LayoutInflater.from(params.activity);
        View mContentView;

        // 动画
        if (params.hasAnimation()) {
            // animation defaults to 0, so this runs unless -1 was set, and it applies 0 when no
            // animation was chosen.
            dialog.setAnimation(params.animation);
        }
        // A custom layout gets none of the title, content or button settings below.
        if (params.isCustomView()) {
            // 自定义
            mContentView = layoutInflater.inflate(params.customView, null);
        } else {
            // 通用布局
            mContentView = layoutInflater.inflate(R.layout.common_dialog, null);
            if (params.hasPositiveButton()) {
                TextView positiveButton = mContentView.findViewById(R.id.btn_ok);
                // positiveButton
                positiveButton.setOnClickListener(v -> {
                    // params is read when the button is clicked; the dialog is dismissed whether
                    // or not a listener exists.
                    if (params.positiveButtonListener != null) {
                        params.positiveButtonListener.onClick(v);
                    }
                    dialog.dismiss();
                });
                // -1 keeps the layout's color; other values are looked up as color resource ids.
                if (params.positiveButtonTextColor != -1) {
                    positiveButton.setTextColor(params.activity.getResources().getColor(params.positiveButtonTextColor));
                }
                positiveButton.setText(params.positiveButtonText);
                positiveButton.setVisibility(View.VISIBLE);

            }
            // negativeButton
            if (params.hasNegativeButton()) {
                TextView negativeButton = mContentView.findViewById(R.id.btn_cancel);
                negativeButton.setOnClickListener(v -> {
                    if (params.negativeButtonListener != null) {
                        params.negativeButtonListener.onClick(v);
                    }
                    dialog.dismiss();
                });
                if (params.negativeButtonTextColor != -1) {
                    negativeButton.setTextColor(params.activity.getResources().getColor(params.negativeButtonTextColor));
                }
                negativeButton.setText(params.negativeButtonText);
                negativeButton.setVisibility(View.VISIBLE);
            }
            // title
            TextView title = mContentView.findViewById(R.id.txt_title);
            // -1 hides the title with GONE so it takes no space.
            if (params.title != -1) {
                title.setText(params.title);
            } else {
                title.setVisibility(View.GONE);
            }

            TextView content = mContentView.findViewById(R.id.txt_content);
            // 0 means no content resource.
            if (params.contentRes != 0) {
                content.setText(params.contentRes);
            }

            // A non-empty string replaces contentRes text because it is set afterwards.
            if (!TextUtils.isEmpty(params.content)) {
                content.setText(params.content);
            }
        }
        // The content is measured here, after all texts are set.
        dialog.setContentView(mContentView);
        // Defaults to 0f, so the dim flag from onCreate dims nothing unless setDisAmount was
        // called.
        dialog.setDisAmount(params.disAmount);
        dialog.setOnShowListener(params.onShowListener);
        return dialog;
    }

    private void setDisAmount(float dis) {
        getWindow().setDimAmount(dis);
    }

    /**
     * Builder settings; -1 marks an unset resource id for the button texts, button colors, title
     * and custom layout.
     */
    private static class CommonDialogParam {

        public Activity activity;
        // 默认底部
        public int gravity = Gravity.BOTTOM;
        int positiveButtonText = -1;
        int negativeButtonText = -1;
        int positiveButtonTextColor = -1;
        int negativeButtonTextColor = -1;
        public int title = -1;

        int contentRes;
        String content;
        View.OnClickListener positiveButtonListener;
        View.OnClickListener negativeButtonListener;
        int customView = -1;
        public int animation;
        boolean enableMask;
        public float disAmount;
        DialogInterface.OnShowListener onShowListener;

        boolean hasPositiveButton() {
            return positiveButtonText != -1;
        }

        boolean hasNegativeButton() {
            return negativeButtonText != -1;
        }

        public boolean isCustomView() {
            return customView != -1;
        }

        public boolean hasAnimation() {
            return animation != -1;
        }

    }

    public static class Builder {
        CommonDialogParam params;

        /**
         * The activity supplies the dialog context, the inflater and the resources for button
         * colors.
         */
        public Builder(Activity activity) {
            params = new CommonDialogParam();
            params.activity = activity;
        }

        public Builder setGravity(int gravity) {
            params.gravity = gravity;
            return this;
        }

        /**
         * -1 as the color keeps the layout's own button color.
         */
        public Builder setPositiveButton(int textRes, View.OnClickListener ok) {
            setPositiveButton(textRes, -1, ok);
            return this;
        }

        public Builder setPositiveButton(int textRes, int textColor, View.OnClickListener ok) {
            params.positiveButtonTextColor = textColor;
            params.positiveButtonText = textRes;
            params.positiveButtonListener = ok;
            return this;
        }

        public Builder setNegativeButton(int textRes, View.OnClickListener cancel) {
            setNegativeButton(textRes, -1, cancel);
            return this;
        }

        public Builder setNegativeButton(int textRes, int textColor, View.OnClickListener cancel) {
            params.negativeButtonText = textRes;
            params.negativeButtonListener = cancel;
            params.negativeButtonTextColor = textColor;
            return this;
        }

        public Builder setTitle(int title) {
            params.title = title;
            return this;
        }

        public Builder setContentText(int contentStringRes) {
            params.contentRes = contentStringRes;
            return this;
        }

        public Builder setContent(String content) {
            params.content = content;
            return this;
        }

        /**
         * Each call builds a new dialog from the same params object.
         */
        public GeneralFullScreenDialog create() {
            // 1:new Dialog
            // 2:parse contentView
            return createDialog(params);
        }

        public GeneralFullScreenDialog.Builder setCustomView(int contentView) {
            params.customView = contentView;
            return this;
        }

        public GeneralFullScreenDialog.Builder setWindowAnimation(int animations) {
            params.animation = animations;
            return this;
        }

        public GeneralFullScreenDialog.Builder enableMask(boolean enable) {
            params.enableMask = enable;
            return this;
        }

        public GeneralFullScreenDialog.Builder setOnShowListener(DialogInterface.OnShowListener onShowListener) {
            params.onShowListener = onShowListener;
            return this;
        }

        public GeneralFullScreenDialog.Builder setDisAmount(float disAmount) {
            params.disAmount = disAmount;
            return this;
        }

    }
}
