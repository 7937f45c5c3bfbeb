/*
 * A non-cancelable, bottom-anchored dialog whose texts and button action depend on its type. The
 * bug-report type launches a bug report and writes "true" to a global setting, and the update type
 * calls XiaomiUpdateAgent.arrange. onCreate inflates the layout, binds the texts by type and
 * applies the window size. updateSize reapplies the same sizing on fold devices after a
 * configuration change.
 */
package com.miui.home.safemode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.xiaomi.market.sdk.XiaomiUpdateAgent;

public class SafeLauncherDialog extends Dialog {
    /**
     * Per instance, so each dialog binds its text and click action by its own type.
     */
    private int mDialogType = 0;
    /**
     * The type should be one of the constants below; any other value leaves all texts unset, and
     * the button then only dismisses the dialog.
     */
    public SafeLauncherDialog(Activity context, int type) {
        super(context);
        mActivity = context;
        mDialogType = type;
    }

    public static final int DIALOG_TYPE_BUG_REPORT = 1;
    public static final int DIALOG_TYPE_UPDATE = 2;

    private final Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Inflated with no parent because the dialog window's own attributes set the size.
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.dialog_safe_launcher, null, false);

        TextView title = view.findViewById(R.id.title);
        TextView content = view.findViewById(R.id.content);
        TextView commit = view.findViewById(R.id.tv_commit);

        bindContent(title, content, commit);

        commit.setOnClickListener(v -> {
            // Ignores taps once the owning activity is finishing.
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            // Dismissed before the action, so the dialog is closed when the bug report or update
            // flow starts.
            dismiss();
            if (mDialogType == DIALOG_TYPE_BUG_REPORT) {
                SafeModeUtil.launchBugReport(mActivity);
                // Writing "true" is what makes SafeLauncher's check stop showing this dialog on
                // later resumes.
                SafeModeUtil.INSTANCE.putGlobalSettingsString(mActivity, "has_safe_mode_dialog_dismissed", "true");
            } else if (mDialogType == DIALOG_TYPE_UPDATE) {
                XiaomiUpdateAgent.arrange();
            }
        });

        // Any failure while setting window attributes is logged, and setContentView still runs.
        try {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            if (getWindow() != null) {
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
            }

            // The null check above guards only the padding step; a null window here throws, and
            // the catch block logs the error.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            modifyWindowLayoutParameter(params);
            getWindow().setAttributes(params);
        } catch (Exception e) {
            Log.e("SafeLauncherDialog", "onCreateDialog: ", e);
        }
        setContentView(view);
    }

    public void updateSize() {
        try {
            // Only fold devices are resized; on other devices the size set in onCreate is kept.
            if (!SafeModeUtil.isFoldDevice()) {
                return;
            }
            Window window = getWindow();
            if (window == null) {
                return;
            }
            WindowManager.LayoutParams params = window.getAttributes();
            modifyWindowLayoutParameter(params);
            getWindow().setAttributes(params);
        } catch (Exception e) {
            Log.e("SafeLauncherDialog", "updateSize fail: ", e);
        }
    }

    private void bindContent(TextView title, TextView content, TextView commit) {
        final Resources res = mActivity.getResources();
        if (mDialogType == DIALOG_TYPE_BUG_REPORT) {
            title.setText(res.getString(R.string.dialog_safe_launcher_title));
            content.setText(res.getString(R.string.dialog_safe_launcher_content));
            commit.setText(res.getString(R.string.dialog_safe_launcher_commit_describe));
            commit.setContentDescription(res.getString(R.string.dialog_safe_launcher_commit_describe));
        } else if (mDialogType == DIALOG_TYPE_UPDATE) {
            title.setText(res.getString(R.string.safe_launcher_header_check_update_title));
            content.setText(res.getString(R.string.safe_launcher_header_check_update_available));
            commit.setText(res.getString(R.string.safe_launcher_header_check_update_btn));
            commit.setContentDescription(res.getString(R.string.safe_launcher_header_check_update_btn));
        }
    }

    /**
     * The width depends on the screen width. Below the 360 dp resource it is the screen width
     * minus 16 dp; up to and including the 394 dp resource it is the screen width minus 24 dp;
     * above that it is the max dialog width. For example, if 360 dp resolves to 1080 px, 394 dp to
     * 1182 px and 24 dp to 72 px, a 1080 px screen gives 1080 − 72 = 1008 px.
     */
    private void modifyWindowLayoutParameter(WindowManager.LayoutParams params) {
        final Resources res = mActivity.getResources();
        int screenWidth = res.getDisplayMetrics().widthPixels;
        int width360Dp = res.getDimensionPixelSize(R.dimen.safe_launch_360_dp);
        int width394Dp = res.getDimensionPixelSize(R.dimen.safe_launch_394_dp);
        int margin16dp = res.getDimensionPixelSize(R.dimen.safe_launch_16_dp);
        int margin24dp = res.getDimensionPixelSize(R.dimen.safe_launch_24_dp);
        int margin12dp = res.getDimensionPixelSize(R.dimen.safe_launch_12_dp);
        /* dialog width */
        int maxWidth = res.getDimensionPixelSize(R.dimen.safe_launch_max_dialog_width);
        int width = maxWidth;
        if (screenWidth < width360Dp) {
            width = screenWidth - margin16dp;
        } else if (screenWidth <= width394Dp) {
            width = screenWidth - margin24dp;
        }
        /* dialog height */
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        /* y offset */
        int offsetY = margin12dp;
        int gravity = Gravity.BOTTOM;
        params.gravity = gravity;
        params.width = width;
        params.height = height;
        // With BOTTOM gravity, y is the offset up from the bottom edge, so the dialog floats 12 dp
        // above it.
        params.y = offsetY;
        params.windowAnimations = 0; /* disable dialog animation */
    }

}
