/*
 * Footer of the all-apps work tab. It shows a pause button while the work profile runs, and a
 * full-height paused message with an enable button while any profile is in quiet mode. Views are
 * bound and styled once after inflation. Both buttons flip the local state and request the new
 * quiet mode through an AsyncTask that disables the buttons until it finishes. While attached, the
 * view listens on the event bus: a quiet-mode change re-reads the profile state, and a color mode
 * or background alpha setting change restyles it.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.miui.home.app.R;
import com.miui.home.launcher.common.messages.AllAppsSettingChangeMessage;
import com.miui.home.launcher.common.messages.UserQuietModeChangeMessage;
import com.miui.home.common.workprofile.WorkProfileHelper;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.library.compat.UserManagerCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorkFooterContainer extends RelativeLayout implements View.OnClickListener {

    /**
     * True while any profile is in quiet mode; refreshViewStatus reloads it and onClick flips it
     * ahead of the request.
     */
    private boolean mIsWorkModeOff;

    private ImageView mIcon;

    private LinearLayout mWorkModeOff;
    private LinearLayout mWorkModeToggleOff;

    private TextView mWorkModeToggleOffText;
    private TextView mWorkModeOffText;
    private TextView mWorkModeOffDetailText;
    private TextView mWorkModeToggleOn;

    public WorkFooterContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Texts come from the shared work profile string cache. The shadow is set on the pause button
     * only. Status and colors are applied last, because both need every view found here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIcon = findViewById(android.R.id.icon);
        mWorkModeOff = findViewById(R.id.work_mode_off_linear);
        mWorkModeToggleOffText = findViewById(R.id.work_mode_toggle_off_text);
        mWorkModeToggleOff = findViewById(R.id.work_mode_toggle_off);
        mWorkModeToggleOn = findViewById(R.id.work_mode_toggle_on);

        mWorkModeOffText = findViewById(R.id.work_mode_off_text);
        mWorkModeOffDetailText = findViewById(R.id.work_mode_off_detailed_text);

        mWorkModeToggleOff.setOnClickListener(this);
        mWorkModeToggleOn.setOnClickListener(this);

        mWorkModeToggleOffText.setText(WorkProfileHelper.STRING_CACHE.workProfilePauseButton);
        mWorkModeOffText.setText(WorkProfileHelper.STRING_CACHE.workProfilePausedTitle);
        mWorkModeOffDetailText.setText(WorkProfileHelper.STRING_CACHE.workProfilePausedDescription);
        mWorkModeToggleOn.setText(WorkProfileHelper.STRING_CACHE.workProfileEnableButton);

        mWorkModeToggleOff.setElevation(getResources().getDimensionPixelSize(R.dimen.work_mode_toggle_off_shadow));
        mWorkModeToggleOff.setOutlineAmbientShadowColor(ContextCompat.getColor(getContext(), R.color.work_mode_toggle_off_shadow_color));
        mWorkModeToggleOff.setOutlineSpotShadowColor(ContextCompat.getColor(getContext(), R.color.work_mode_toggle_off_shadow_color));
        refreshViewStatus();
        refreshViewColorAndBackground();
    }

    /**
     * Reads the quiet-mode state again rather than trusting the local flag, so outside changes are
     * picked up.
     */
    public void refreshViewStatus() {
        mIsWorkModeOff = UserManagerCompat.getInstance(getContext()).isAnyProfileQuietModeEnabled();

        // Before the view is attached the params may be null, so a wrap-content set is created to
        // carry the height.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        }
        // The paused state fills the parent to make room for the message; the running state only
        // wraps the pause button.
        layoutParams.height = mIsWorkModeOff ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        setLayoutParams(layoutParams);

        if (mWorkModeOff != null) {
            mWorkModeOff.setVisibility(mIsWorkModeOff ? View.VISIBLE : View.GONE);
        }

        if (mWorkModeToggleOff != null) {
            mWorkModeToggleOff.setVisibility(mIsWorkModeOff ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Without a color mode the current colors stay. isLightMode depends on the background alpha as
     * well as the mode; light backgrounds use the dark color variants and the reverse.
     */
    private void refreshViewColorAndBackground() {
        AllAppsColorMode colorMode = DeviceConfig.getAllAppsColorMode();
        if (colorMode == null) {
            return;
        }
        int alpha = DeviceConfig.getAllAppsBackgroundAlpha();
        boolean isLightMode = colorMode.isLightMode(alpha);
        mWorkModeOffText.setTextColor(ContextCompat.getColor(getContext(), isLightMode ? R.color.work_mode_off_text_color_dark : R.color.work_mode_off_text_color_light));
        mWorkModeOffDetailText.setTextColor(ContextCompat.getColor(getContext(), isLightMode ? R.color.work_mode_off_detailed_text_color_dark : R.color.work_mode_off_detailed_text_color_light));

        mWorkModeToggleOn.setTextColor(ContextCompat.getColor(getContext(), isLightMode ? R.color.work_mode_toggle_on_color_dark : R.color.work_mode_toggle_on_color_light));
        mWorkModeToggleOn.setBackground(ContextCompat.getDrawable(getContext(), isLightMode ? R.drawable.work_mode_toggle_on_background_dark : R.drawable.work_mode_toggle_on_background_light));

        mWorkModeToggleOff.setBackground(ContextCompat.getDrawable(getContext(), isLightMode ? R.drawable.work_mode_toggle_off_background_dark : R.drawable.work_mode_toggle_off_background_light));
    }

    /**
     * Both buttons share this handler: whichever is shown, the flag flips and the opposite quiet
     * mode is requested.
     */
    @Override
    public void onClick(View v) {
        mIsWorkModeOff = !mIsWorkModeOff;
        // The task holds the view weakly so a detached view can be collected while the request
        // runs.
        new SetQuietModeEnabledAsyncTask(mIsWorkModeOff, new WeakReference<>(this)).execute();
    }

    /**
     * Each step re-reads the reference; if the view is gone, the request and the button updates
     * are skipped.
     */
    private static final class SetQuietModeEnabledAsyncTask extends AsyncTask<Void, Void, Void> {

        private final boolean enabled;
        private final WeakReference<WorkFooterContainer> reference;

        SetQuietModeEnabledAsyncTask(boolean enabled, WeakReference<WorkFooterContainer> reference) {
            this.enabled = enabled;
            this.reference = reference;
        }

        /**
         * Disables both buttons so a second tap cannot send another request while this one runs.
         */
        @Override
        protected void onPreExecute() {
            WorkFooterContainer container = reference.get();
            if (container != null) {
                container.mWorkModeToggleOn.setEnabled(false);
                container.mWorkModeToggleOff.setEnabled(false);
            }
        }

        /**
         * The quiet-mode request runs off the main thread; the on-screen state updates later
         * through the quiet-mode message.
         */
        @Override
        protected Void doInBackground(Void... params) {
            WorkFooterContainer container = reference.get();
            if (container != null) {
                UserManagerCompat.getInstance(container.getContext()).requestQuietModeEnabled(container.getContext(), enabled);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            WorkFooterContainer container = reference.get();
            if (container != null) {
                container.mWorkModeToggleOn.setEnabled(true);
                container.mWorkModeToggleOff.setEnabled(true);
            }
        }
    }

    /**
     * The isRegistered check keeps repeated attaches from registering twice.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }

    /**
     * Runs on the main thread because it changes layout params and visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserQuietModeChangeMessage message) {
        refreshViewStatus();
    }

    /**
     * Only the color mode and background alpha keys affect the colors, so other setting changes
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AllAppsSettingChangeMessage message) {
        if (TextUtils.equals(message.getKey(), "color_mode") || TextUtils.equals(message.getKey(), "background_alpha")) {
            refreshViewColorAndBackground();
        }
    }
}
