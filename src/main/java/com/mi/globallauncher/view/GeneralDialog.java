/*
 * Builds launcher dialogs through a Builder that collects settings into a CommonDialogParam, which
 * createDialog turns into a configured dialog. It either inflates a caller layout or fills the
 * common_dialog layout's title, content and buttons. setContentView wraps the content in a
 * full-size FrameLayout and measures it once to record its natural size. When onCreate runs, the
 * window is stretched to full width with wrapped height at the chosen gravity, and the dialog
 * starts listening for the home key and for an EventBus close-all message. Both events go to one
 * callback, and dismiss undoes both registrations.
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
import com.mi.globallauncher.branchInterface.IHomeKeyWatcher;
import com.mi.globallauncher.messages.CommercialCloseAllOverLauncherWindowMessage;
import com.mi.globallauncher.util.CommercialAsyncTaskExecutorHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own home-key listener: the watcher created in onCreate calls onHomeKeyPressed on
 * this instance.
 */
public class GeneralDialog extends Dialog implements IHomeKeyWatcher.HomeKeyWatcher.HomePressListener {

    /**
     * Natural size of the content view, measured in setContentView with no constraints; both stay
     * 0 until setContentView runs.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Window gravity, applied in onCreate; the Builder defaults it to Gravity.BOTTOM.
     */
    private int mGravity;
    private View mView;
    /**
     * Created and registered only in onCreate, so it is still null if the dialog is dismissed
     * before it was ever created; dismiss checks for that.
     */
    private IHomeKeyWatcher.HomeKeyWatcher homeWatcherReceiver;
    /**
     * The one receiver for both home-key presses and close-all messages; while it is null, both
     * events are ignored.
     */
    private GeneralDialogCallBack dialogCallBack;

    /**
     * The constructors are private, so instances come only from Builder.create via createDialog.
     */
    private GeneralDialog(Context context) {
        this(context, Gravity.BOTTOM);
    }

    private GeneralDialog(Context context, int gravity) {
        super(context, R.style.GeneralDialogStyle);
        mGravity = gravity;
    }


    /**
     * Wraps the content in a FrameLayout so that the content fills it; the container, not the
     * content, becomes the dialog's view.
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
        // Inflated with no parent, so the resource's root layout params are dropped; the container
        // supplies match-parent params in their place.
        View contentView = li.inflate(layoutResID, null);
        setContentView(contentView);
    }

    @Override
    public void setContentView(View view) {
        mView = view;
        FrameLayout contentViewContainer = addContentView(view);
        // UNSPECIFIED in both directions asks for the view's wanted size with no limit, before it
        // is attached. getWidth and getHeight report this value, not the final on-screen size.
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
        // Window sizing is done here: width fills the screen, height wraps the content, and
        // FLAG_DIM_BEHIND dims what lies behind by the amount passed to setDisAmount.
        super.onCreate(savedInstanceState);
        // 设置布局参数
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(mGravity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // These registrations are undone in dismiss.
        homeWatcherReceiver = new IHomeKeyWatcher.HomeKeyWatcher(this);
        homeWatcherReceiver.register(getContext());
        // EventBus throws if the same subscriber registers twice, so this check keeps a repeated
        // onCreate from failing.
        if (!CommercialAsyncTaskExecutorHelper.getEventBus().isRegistered(this)){
            CommercialAsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    /**
     * Replaces any earlier callback; only one is kept.
     */
    public void addNaviCallbackListener(GeneralDialogCallBack callBack) {
        dialogCallBack = callBack;
    }

    @Override
    public void onHomeKeyPressed() {
        if (dialogCallBack != null) {
            dialogCallBack.onHomeKeyPressed();
        }
    }

    @Override
    public void dismiss() {
        // The window is closed first. The home watcher and the EventBus subscription are then
        // released, so this dialog stops receiving presses and messages.
        super.dismiss();
        if (homeWatcherReceiver != null) {
            homeWatcherReceiver.unRegister(getContext());
        }
        if (CommercialAsyncTaskExecutorHelper.getEventBus().isRegistered(this)){
            CommercialAsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }

    /**
     * ThreadMode.MAIN delivers the message on the main thread, whatever thread posted it. A
     * close-all message reaches the callback the same way a home press does, and the dialog does
     * not dismiss itself here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CommercialCloseAllOverLauncherWindowMessage commercialCloseAllOverLauncherWindowMessage) {
        if (dialogCallBack != null) {
            dialogCallBack.onHomeKeyPressed();
        }
    }

    /**
     * Steps run in order: window animation, content inflation and wiring, then setContentView, dim
     * amount and listeners. Each of these touches the window before show, so onCreate later only
     * sets size, gravity and flags.
     */
    private static GeneralDialog createDialog(CommonDialogParam params) {
        final GeneralDialog dialog = new GeneralDialog(params.activity, params.gravity);

        LayoutInflater layoutInflater = LayoutInflater.from(params.activity);
        View mContentView;

        // 动画
        if (params.hasAnimation()) {
            // animation defaults to 0, not -1, so this line runs unless -1 was set, and it applies
            // 0 when no animation was given.
            dialog.setAnimation(params.animation);
        }
        // A custom layout is used as it is: none of the title, content or button settings below
        // are applied to it.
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
                    // params is read at click time, so a listener changed on the Builder after
                    // create still takes effect. The dialog is dismissed even when no listener was
                    // given.
                    if (params.positiveButtonListener != null) {
                        params.positiveButtonListener.onClick(v);
                    }
                    dialog.dismiss();
                });
                // -1 keeps the layout's own color; any other value is read as a color resource id.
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
            // -1 means no title; GONE hides the view so that it takes no space.
            if (params.title != -1) {
                title.setText(params.title);
            } else {
                title.setVisibility(View.GONE);
            }

            TextView content = mContentView.findViewById(R.id.txt_content);
            // 0 means no content resource was set.
            if (params.contentRes != 0) {
                content.setText(params.contentRes);
            }

            // Applied after contentRes, so a non-empty string wins when both are set; a null or
            // empty string leaves the resource text in place.
            if (!TextUtils.isEmpty(params.content)) {
                content.setText(params.content);
            }
        }
        // Called after every view is filled, so the stored width and height include the final
        // texts.
        dialog.setContentView(mContentView);
        // disAmount defaults to 0f, so without setDisAmount the dim flag added in onCreate dims by
        // nothing.
        dialog.setDisAmount(params.disAmount);
        dialog.setOnShowListener(params.onShowListener);
        dialog.setOnDismissListener(params.onDismissListener);
        return dialog;
    }

    private void setDisAmount(float dis) {
        getWindow().setDimAmount(dis);
    }

    /**
     * Holder for the Builder's settings; -1 marks an unset resource id for the button texts,
     * button colors, title and custom layout.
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
        DialogInterface.OnDismissListener onDismissListener;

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
         * The activity is the dialog's context, the inflater source and the lookup for button
         * color resources.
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
         * Passes -1 as the color, so the layout's own button color is kept.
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
        public GeneralDialog create() {
            // 1:new Dialog
            // 2:parse contentView
            return createDialog(params);
        }

        public Builder setCustomView(int contentView) {
            params.customView = contentView;
            return this;
        }

        public Builder setWindowAnimation(int animations) {
            params.animation = animations;
            return this;
        }

        public Builder enableMask(boolean enable) {
            params.enableMask = enable;
            return this;
        }

        public Builder setOnShowListener(DialogInterface.OnShowListener onShowListener) {
            params.onShowListener = onShowListener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            params.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setDisAmount(float disAmount) {
            params.disAmount = disAmount;
            return this;
        }

    }

    /**
     * Implemented by the caller to react to a home-key press or a close-all message once the
     * dialog has been created.
     */
    public interface GeneralDialogCallBack {
        void onHomeKeyPressed();
    }
}
