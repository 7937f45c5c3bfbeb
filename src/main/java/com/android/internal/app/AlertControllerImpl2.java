/*
 * Controls an alert for a DialogInterface host. It prefers a dialog built by static methods of
 * miuix.stub.MiuixStub via reflection, and falls back to inflating a layout into the host window.
 * Callers set the title, custom view and buttons, then call installContent: this prepares a title
 * bar, tries createMiuiShareAlertDialog, and inflates and wires the top, custom and button panels
 * only if that returns null. Button clicks become Messages on a ButtonHandler, which runs the
 * stored listener and then dismisses the host. Resources are looked up by name in
 * mMiuixPackageName.
 */
package com.android.internal.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Slog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class AlertControllerImpl2 {
    private static final String TAG = "AlertControllerImpl2";

    /**
     * Possibly wrapped by getAutoDensityContextWrapper. All resource lookups go through this
     * context.
     */
    private Context mContext;
    private DialogInterface mDialogInterface;
    private final Window mWindow;

    private CharSequence mTitle;

    private ListView mListView;
    private View mView;

    private Button mButtonPositive;
    private CharSequence mButtonPositiveText;
    private Message mButtonPositiveMessage;
    private Button mButtonNeutral;
    private CharSequence mButtonNeutralText;
    private Message mButtonNeutralMessage;
    private Button mButtonNegative;
    private CharSequence mButtonNegativeText;
    private Message mButtonNegativeMessage;

    private ScrollView mScrollView;

    /**
     * Layout id resolved by name in mMiuixPackageName. It is 0 if the name is not found.
     */
    private final int mAlertDialogLayout;
    private Handler mHandler;

    private String mMiuixPackageName;

    /**
     * Click handler for the fallback layout. Positive and negative always go through handleClick,
     * so they always dismiss. Neutral does so only when a message was set, so a neutral button
     * without one neither fires nor dismisses.
     */
    private View.OnClickListener mButtonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mButtonPositive) {
                handleClick(DialogInterface.BUTTON_POSITIVE);
            } else if (v == mButtonNegative){
                handleClick(DialogInterface.BUTTON_NEGATIVE);
            } else if (v == mButtonNeutral) {
                if (mButtonNeutralMessage != null) {
                    handleClick(DialogInterface.BUTTON_NEUTRAL);
                }
            }
        }
    };

    /**
     * Listeners handed to the reflectively built dialog. Each one queues the click and a dismissal
     * of the host through handleClick, then starts the animated dismissal of mBaseUI.
     */
    private DialogInterface.OnClickListener mPositiveButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            handleClick(DialogInterface.BUTTON_POSITIVE);
            recycle();
        }
    };

    private DialogInterface.OnClickListener mNeutralButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            handleClick(DialogInterface.BUTTON_NEUTRAL);
            recycle();
        }
    };

    private DialogInterface.OnClickListener mNegativeButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            handleClick(DialogInterface.BUTTON_NEGATIVE);
            recycle();
        }
    };

    private void recycle() {
        dismissWithAnim();
    }

    /**
     * Only the dismissal of the reflectively built dialog is forwarded to the host
     * DialogInterface. Any other dialog passed here is ignored.
     */
    private DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (dialog == mBaseUI) {
                mDialogInterface.dismiss();
            }
        }
    };

    /**
     * Returns the context wrapped by the stub. If reflection fails it returns the same context, so
     * construction goes on without the wrapper.
     */
    public Context getAutoDensityContextWrapper(Context context) {
        try {
            Class<?> clazz = Class.forName("miuix.stub.MiuixStub", true, context.getClassLoader());
            Method declaredMethod = clazz.getDeclaredMethod("getAutoDensityContextWrapper", Context.class);
            declaredMethod.setAccessible(true);
            return (Context) declaredMethod.invoke(null, context);
        } catch (Exception e) {
            Slog.w(TAG, "reflect getAutoDensityContextWrapper fail: ", e);
            return context;
        }
    }
    public AlertControllerImpl2(Context context, DialogInterface dialogInterface, Window window) {
        mContext = getAutoDensityContextWrapper(context);
        mWindow = window;
        mDialogInterface = dialogInterface;
        // The handler holds the host only weakly. It is bound to the Looper of the thread running
        // this constructor.
        mHandler = new ButtonHandler(dialogInterface);

        // Checks the unwrapped context's package. Callers in the android package resolve resources
        // from miuix.stub; all other callers use their own package.
        if ("android".equals(context.getPackageName())) {
            mMiuixPackageName = "miuix.stub";
        } else {
            mMiuixPackageName = context.getPackageName();
        }

        mAlertDialogLayout = mContext.getResources().getIdentifier("miuix_appcompat_alert_dialog", "layout", mMiuixPackageName);
        mContext.getPackageResourcePath();
    }

    /**
     * The order matters: the title bar is prepared before the dialog is created so it can be
     * passed in. The host window's layout is inflated only when the reflective dialog comes back
     * null.
     */
    public void installContent() {
        // A title view set through setCustomTitle is kept. Otherwise the default title bar is
        // used, and its close button acts as the negative button.
        if (mCustomTitleView == null) {
            mCustomTitleView = prepareCutomTitle(mNegativeButtonListener);
        }
        // A non-null dialog ends setup here, leaving the host window's content untouched.
        mBaseUI = createMiuixShareAlertDialog(mContext);
        if (mBaseUI != null) {
            return;
        }
        // Replaces the window content with the alert layout and hides the view named
        // dialog_dim_bg.
        ensureSurDecor();
        int id = mContext.getResources().getIdentifier("parentPanel", "id",
                mMiuixPackageName);
        mAlertDialogView = mWindow.findViewById(id);
        // If the layout has no parentPanel view, none of the panels are set up.
        if (mAlertDialogView != null) {
            setupView();
        }
    }

    private void ensureSurDecor() {
        mWindow.setContentView(mAlertDialogLayout);
        int id = mContext.getResources().getIdentifier("dialog_dim_bg", "id",
                mMiuixPackageName);
        mWindow.findViewById(id).setVisibility(View.GONE);
    }

    /**
     * Passed as the last argument to the reflective dialog. It is set through setOpenStyle.
     */
    private boolean mIsOpenStyle = false;
    /**
     * Returns false while mScrollView is unset, which leaves the key to the caller.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mScrollView != null && mScrollView.executeKeyEvent(event);
    }

    /**
     * Root of the fallback layout, found by the parentPanel id. It stays null when the reflective
     * dialog is used.
     */
    private ViewGroup mAlertDialogView;

    /**
     * Each panel is looked up by name in mMiuixPackageName and skipped when absent. contentPanel
     * is hidden whenever it is found.
     */
    public void setupView() {
        int id = mContext.getResources().getIdentifier("topPanel", "id",
                mMiuixPackageName);
        ViewGroup topPanle = (ViewGroup)mAlertDialogView.findViewById(id);
        if(topPanle != null) {
            setupTitle(topPanle);
        }

        id = mContext.getResources().getIdentifier("contentPanel", "id",
                mMiuixPackageName);
        ViewGroup contentPanel = (ViewGroup) mAlertDialogView.findViewById(id);
        if(contentPanel != null) {
            contentPanel.setVisibility(View.GONE);
        }

        id = mContext.getResources().getIdentifier("customPanel", "id",
                mMiuixPackageName);

        FrameLayout customPanel = (FrameLayout)mAlertDialogView.findViewById(id);
        if(customPanel != null) {
            setupCustom(customPanel);
        }

        id = mContext.getResources().getIdentifier("buttonPanel", "id",
                mMiuixPackageName);
        ViewGroup buttonPanel = (ViewGroup)mAlertDialogView.findViewById(id);
        if(buttonPanel != null) {
            setupButtons(buttonPanel);
        }
    }

    public void setView(View view) {
        mView = view;
    }

    /**
     * When only a listener is given, it is wrapped in a Message whose what is the button constant
     * and whose obj is the listener; ButtonHandler unpacks these later. An unknown button constant
     * throws IllegalStateException. Stored text and messages take effect only when installContent
     * runs.
     */
    public void setButton(int whichButton, CharSequence text,
                          DialogInterface.OnClickListener listener, Message msg) {

        if (msg == null && listener != null) {
            msg = mHandler.obtainMessage(whichButton, listener);
        }

        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                mButtonPositiveText = text;
                mButtonPositiveMessage = msg;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                mButtonNegativeText = text;
                mButtonNegativeMessage = msg;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                mButtonNeutralText = text;
                mButtonNeutralMessage = msg;
                break;
            default:
                throw new IllegalStateException("Button does not exist");
        }

    }

    /**
     * Updates the fallback title view at once if it exists. The reflective dialog and the default
     * title bar read mTitle only when installContent runs.
     */
    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void setCustomTitle(View customTitleView) {
        mCustomTitleView = customTitleView;
    }

    private TextView mTitleView;

    /**
     * A null or empty title hides the whole top panel.
     */
    private void setupTitle(ViewGroup topPanel) {
        boolean hasTextTitle = !TextUtils.isEmpty(mTitle);

        if (hasTextTitle) {
            int id = mContext.getResources().getIdentifier("alertTitle", "id",
                    mMiuixPackageName);
            mTitleView = (TextView)topPanel.findViewById(id);
            mTitleView.setText(mTitle);
        } else {
            topPanel.setVisibility(View.GONE);
        }
    }

    /**
     * These fields are filled only by setupButtons. They are null before installContent and
     * whenever the reflective dialog is used.
     */
    public Button getButton(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return mButtonPositive;
            case DialogInterface.BUTTON_NEGATIVE:
                return mButtonNegative;
            case DialogInterface.BUTTON_NEUTRAL:
                return mButtonNeutral;
            default:
                return null;
        }
    }

    /**
     * Keeps the scroll view for onKeyUp, stops it taking focus and hides contentPanel.
     */
    private void setupContent(ViewGroup contentPanel) {
        int id = mContext.getResources().getIdentifier("scrollView", "id",
                mMiuixPackageName);
        mScrollView = (ScrollView)mAlertDialogView.findViewById(id);
        mScrollView.setFocusable(false);
        contentPanel.setVisibility(View.GONE);
    }

    /**
     * mView is first removed from any previous parent, because a view can have only one parent. It
     * is then added to the android.R.id.custom frame at full size.
     */
    private void setupCustom(FrameLayout customPanel) {
        if(mView != null) {
            android.view.ViewGroup par = (android.view.ViewGroup) mView.getParent();
            if (par != null) {
                par.removeView(mView);
            }
            FrameLayout custom = (FrameLayout)mAlertDialogView.findViewById(android.R.id.custom);
            custom.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if(mListView != null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)customPanel.getLayoutParams();
                layoutParams.weight = 0.0f;
            }
            // With no button text at all, setupButtons hides the button panel, so the bottom
            // margin under the custom panel is dropped.
            if (needRemoveCustomMargin()) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) customPanel.getLayoutParams();
                layoutParams.bottomMargin = 0;
            }
            // Both branches clear the panel's padding. The custom view's own padding is cleared
            // too, unless it contains an android.R.id.progress view that is not a ProgressBar.
            if (mView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup)mView;
                View progressView = (View)viewGroup.findViewById(android.R.id.progress);
                if(progressView != null && !(progressView instanceof ProgressBar)) {
                    customPanel.setPadding(0, 0, 0, 0);
                }else{
                    customPanel.setPadding(0, 0, 0, 0);
                    viewGroup.setPadding(0, 0, 0, 0);
                }
            }

        }else{
            customPanel.setVisibility(View.GONE);
        }
    }

    /**
     * True only when all three button texts are null or empty.
     */
    private boolean needRemoveCustomMargin() {
        return TextUtils.isEmpty(mButtonPositiveText)
                && TextUtils.isEmpty(mButtonNegativeText)
                && TextUtils.isEmpty(mButtonNeutralText);
    }

    /**
     * Each button that is found gets the shared click handler and is shown only when its text is
     * non-empty. Shown buttons set bits 1, 2 and 4 in whichButtons, and the bit count picks the
     * layout. Example: showing positive and negative gives 1|2 = 3, which is two bits, so the
     * width check runs.
     */
    private void setupButtons(ViewGroup buttonPanel) {
        int BIT_BUTTON_POSITIVE = 1;
        int BIT_BUTTON_NEGATIVE = 2;
        int BIT_BUTTON_NEUTRAL = 4;
        int whichButtons = 0;
        mButtonPositive = buttonPanel.findViewById(android.R.id.button1);
        if (mButtonPositive == null) {
        } else {
            mButtonPositive.setOnClickListener(mButtonHandler);
            if (TextUtils.isEmpty(mButtonPositiveText)) {
                mButtonPositive.setVisibility(View.GONE);
            } else {
                mButtonPositive.setText(mButtonPositiveText);
                mButtonPositive.setVisibility(View.VISIBLE);
                whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
            }
        }

        mButtonNegative = buttonPanel.findViewById(android.R.id.button2);
        if (mButtonNegative == null) {

        } else {
            mButtonNegative.setOnClickListener(mButtonHandler);
            if (TextUtils.isEmpty(mButtonNegativeText)) {
                mButtonNegative.setVisibility(View.GONE);
            } else {
                mButtonNegative.setText(mButtonNegativeText);
                mButtonNegative.setVisibility(View.VISIBLE);
                whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
            }
        }

        mButtonNeutral = buttonPanel.findViewById(android.R.id.button3);
        if (mButtonNeutral == null) {

        } else {
            mButtonNeutral.setOnClickListener(mButtonHandler);
            if (TextUtils.isEmpty(mButtonNeutralText)) {
                mButtonNeutral.setVisibility(View.GONE);
            } else {
                mButtonNeutral.setText(mButtonNeutralText);
                mButtonNeutral.setVisibility(View.VISIBLE);
                whichButtons = whichButtons | BIT_BUTTON_NEUTRAL;
            }
        }

        if (whichButtons != 0) {
            int id = mContext.getResources()
                    .getIdentifier("buttonGroup", "id", mMiuixPackageName);
            LinearLayout buttonGroup = (LinearLayout) buttonPanel.findViewById(id);
            int visibleButtons = Integer.bitCount(whichButtons);
            // Three buttons always stack vertically and one stays as laid out. Two stack only when
            // a visible label would not fit in half the panel width.
            if (visibleButtons > 2) {
                relayoutButtons(buttonGroup);
            } else if (visibleButtons == 1){
                // do nothing
            } else {
                int windowWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) buttonPanel.getLayoutParams();
                int marginH = params.getMarginStart() + params.getMarginEnd();
                // Example: a 1080 px window with 48 px margins on each side gives (1080 - 96) / 2
                // = 492 px per button.
                int buttonAvailableWidth = (windowWidth - marginH) / 2;
                boolean ellipsized = false;
                // ellipsized is reassigned for each visible child, so the break is what keeps a
                // true result once a label overflows.
                for (int i = 0; i < buttonGroup.getChildCount(); i++) {
                    TextView child = (TextView) ((ViewGroup) buttonGroup).getChildAt(i);
                    if (child.getVisibility() == View.VISIBLE) {
                        ellipsized = isEllipsized(child, buttonAvailableWidth);
                    }

                    if (ellipsized) {
                        break;
                    }
                }
                if (ellipsized) {
                    relayoutButtons(buttonGroup);
                }
            }
        } else {
            buttonPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the group as a column of positive, neutral, then negative. Buttons that were found
     * but hidden are added back and stay GONE.
     */
    private void relayoutButtons(LinearLayout buttonGroup) {
        buttonGroup.setOrientation(LinearLayout.VERTICAL);
        buttonGroup.removeAllViews();
        if (mButtonPositive != null) {
            buttonGroup.addView(mButtonPositive);
        }
        if (mButtonNeutral != null) {
            buttonGroup.addView(mButtonNeutral);
        }
        if (mButtonNegative != null) {
            buttonGroup.addView(mButtonNegative);
        }
    }

    /**
     * Compares the measured single-line text width with the button width minus its horizontal
     * padding. Example: 492 px with 24 px padding on each side leaves 444 px, so a 450 px label
     * counts as ellipsized.
     */
    private boolean isEllipsized(TextView textView, int buttonWidth) {
        int spaceWidth = buttonWidth - textView.getPaddingStart() - textView.getPaddingEnd();
        int textWidth = (int) textView.getPaint().measureText(textView.getText().toString());
        boolean ellipsized = textWidth > spaceWidth;
        return ellipsized;
    }

    private View mCustomTitleView;

    /**
     * The reflectively created dialog. When it is non-null, the fallback layout was never
     * installed; dismissWithAnim, onConfigurationChanged and the close button all act on it.
     */
    private Dialog mBaseUI;

    /**
     * Passes the state gathered by the setters as sixteen arguments in the order of the Class
     * array. The message slot is null and the boolean after it is true. Any reflection failure
     * returns null, which sends installContent to the window layout.
     */
    private Dialog createMiuixShareAlertDialog(Context context) {
        try {
            Class<?> builderClazz = Class.forName("miuix.stub.MiuixStub", true, context.getClassLoader());
            Method declaredMethod = builderClazz.getDeclaredMethod("createMiuiShareAlertDialog", new Class[]{Context.class, int.class, CharSequence.class, CharSequence.class, boolean.class, View.class, View.class, CharSequence.class, DialogInterface.OnClickListener.class, CharSequence.class, DialogInterface.OnClickListener.class, CharSequence.class, DialogInterface.OnClickListener.class, DialogInterface.OnDismissListener.class, boolean.class, boolean.class});
            declaredMethod.setAccessible(true);
            Object[] os = new Object[16];
            int miuiAlertDialogThemeId = context.getResources().getIdentifier("AlertDialog.Theme.DayNight", "style", "miuix.stub");
            // Detaches mView first so the dialog can add it to its own view hierarchy.
            prepareCustomView();
            os[0] = context;
            os[1] = miuiAlertDialogThemeId;
            os[2] = mTitle;
            os[3] = null;
            os[4] = Boolean.valueOf(true);
            os[5] = mCustomTitleView;
            os[6] = mView;
            os[7] = mButtonPositiveText;
            os[8] = mPositiveButtonListener;
            os[9] = mButtonNeutralText;
            os[10] = mNeutralButtonListener;
            os[11] = mButtonNegativeText;
            os[12] = mNegativeButtonListener;
            os[13] = mDismissListener;
            os[14] = Boolean.valueOf(isPrivacyProctected());
            os[15] = Boolean.valueOf(mIsOpenStyle);
            return (Dialog) declaredMethod.invoke(null, os);
        } catch (Exception e) {
            Slog.i(TAG, "createMiuixAlertDialog failed: ", e);
            return null;
        }
    }

    private void prepareCustomView() {
        if (mView != null) {
            android.view.ViewGroup par = (android.view.ViewGroup) mView.getParent();
            if (par != null) {
                par.removeView(mView);
            }

        }
    }

    /**
     * True only when mView contains a TextView with that id whose visibility is not GONE.
     * INVISIBLE still counts as true.
     */
    private boolean isPrivacyProctected() {
        if (mView == null) {
            return false;
        }
        TextView privacy = ((View)mView).findViewById(285868226);
        if (privacy == null) {
            return false;
        }
        return privacy.getVisibility() != View.GONE;
    }

    /**
     * Shows mTitle in the inflated bar and makes the close button call the given listener with
     * mBaseUI and BUTTON_NEGATIVE. mBaseUI is read at click time, so it refers to the dialog
     * created after this view.
     */
    private View prepareCutomTitle(DialogInterface.OnClickListener closeButtonListener) {
        // framework resource ids of the dialog title bar layout
        View customTitle = mWindow.getLayoutInflater().inflate(285999144, null);
        TextView titleView = customTitle.findViewById(285868100);
        titleView.setText(mTitle);
        Button closeButton = customTitle.findViewById(285868099);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeButtonListener != null) {
                    closeButtonListener.onClick(mBaseUI, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        return customTitle;
    }

    /**
     * Measures with unspecified width and height, which gives the view's desired height without
     * any parent limits.
     */
    private int getViewHeight(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int height = view.getMeasuredHeight();
        return height;
    }

    /**
     * Sends a copy of the stored button message so the original can be reused for later clicks. It
     * then always queues a dismissal of the host, so a click with no message still closes the
     * dialog. When the button message targets mHandler, the listener runs before the dismissal
     * because both are queued in order.
     */
    private void handleClick(int what) {
        Message m = null;
        if (what == DialogInterface.BUTTON_POSITIVE && mButtonPositiveMessage != null) {
            m = Message.obtain(mButtonPositiveMessage);
        } else if (what == DialogInterface.BUTTON_NEGATIVE && mButtonNegativeMessage != null) {
            m = Message.obtain(mButtonNegativeMessage);
        } else if (what == DialogInterface.BUTTON_NEUTRAL && mButtonNeutralMessage != null) {
            m = Message.obtain(mButtonNeutralMessage);
        }
        if (m != null) {
            m.sendToTarget();
        }

        mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, mDialogInterface)
                .sendToTarget();
    }

    /**
     * For button messages, obj is the listener rather than a DialogInterface, so the weakly held
     * host is checked instead. For dismiss messages, obj is the dialog itself.
     */
    private static final class ButtonHandler extends Handler {
        // Button clicks have Message.what as the BUTTON{1,2,3} constant
        private static final int MSG_DISMISS_DIALOG = 1;

        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            DialogInterface dlg;
            if (msg.obj instanceof DialogInterface) {
                dlg = (DialogInterface) msg.obj;
            } else {
                dlg = mDialog.get();
            }
            // Messages for a Dialog that is no longer showing are dropped, so late clicks and
            // repeated dismissals do nothing.
            if (dlg instanceof Dialog) {
                if (!((Dialog) dlg).isShowing()) {
                    return;
                }
            }
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    break;
                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Acts only on the reflective dialog; the fallback layout is not updated here. Reflection
     * failures are logged and ignored.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mBaseUI == null) {
            return;
        }
        try {
            Class<?> builderClazz = Class.forName("miuix.stub.MiuixStub", true, mContext.getClassLoader());
            Method declaredMethod = builderClazz.getDeclaredMethod("onConfigurationChanged", new Class[] { Dialog.class, Configuration.class });
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(null, mBaseUI, newConfig);
        } catch (Exception e) {
            Slog.i(TAG, "call miuix onConfigurationChanged failed: ", e);
            return;
        }
    }

    /**
     * Does nothing when the fallback layout is in use. Otherwise it asks the stub to dismiss
     * mBaseUI with animation, and logs any failure.
     */
    public void dismissWithAnim() {
        if (mBaseUI == null) {
            return;
        }
        try {
            Class<?> builderClazz = Class.forName("miuix.stub.MiuixStub", true, mContext.getClassLoader());
            Method declaredMethod = builderClazz.getDeclaredMethod("dismissWithAnim", new Class[] { Dialog.class });
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(null, mBaseUI);
        } catch (Exception e) {
            Slog.i(TAG, "call miuix dismissWithAnim failed: ", e);
            return;
        }
    }

    /**
     * Must be set before installContent, because the flag is read only when the reflective dialog
     * is built.
     */
    public void setOpenStyle(boolean openStyle) {
        mIsOpenStyle = openStyle;
    }
}
