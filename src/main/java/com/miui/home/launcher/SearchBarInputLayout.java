/*
 * Search input row whose icon, text, hint, clear button and background follow the all-apps color
 * mode and background alpha. Colors are applied once after inflation and again whenever an
 * all-apps setting message names one of those two keys. Bus registration is tied to window
 * attachment. Descendants can take focus only while the launcher is in the all-apps state.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miui.home.R;
import com.miui.home.launcher.allapps.AllAppsColorMode;
import com.miui.home.launcher.common.messages.AllAppsSettingChangeMessage;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchBarInputLayout extends RelativeLayout {
    private Launcher mLauncher;
    private ImageView mIcon;
    private ExtendedEditText mInput;
    private TypefaceIconView mClear;

    public SearchBarInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The launcher is looked up at construction and is used later by the focus check.
        mLauncher = Launcher.getLauncher(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIcon = findViewById(R.id.search_bar_input_icon);
        mInput = findViewById(R.id.search_bar_input);
        mClear = findViewById(R.id.search_bar_input_clear);
        // Must run after the findViewById calls above, because changeColor writes to all three
        // child views.
        changeColor();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only while attached, so a detached view gets no setting messages; the check
        // avoids registering twice.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AllAppsSettingChangeMessage message) {
        // Other setting keys are ignored; only these two affect the colors.
        if (TextUtils.equals(message.getKey(), "color_mode") || TextUtils.equals(message.getKey(), "background_alpha")) {
            changeColor();
        }
    }

    /**
     * Reads the current mode and alpha level from DeviceConfig each time, so repeated calls after
     * any change apply the latest values to every part.
     */
    private void changeColor() {
        AllAppsColorMode colorMode = DeviceConfig.getAllAppsColorMode();
        int level = DeviceConfig.getAllAppsBackgroundAlpha();
        mIcon.setImageTintList(colorMode.getSearchBarIconTintColor(getContext(), level));
        mInput.setTextColor(colorMode.getSearchBarInputTextColor(getContext(), level));
        mInput.setHintTextColor(colorMode.getSearchBarInputHintColor(getContext(), level));
        mClear.setPatternColor(colorMode.getSearchBarInputClearColor(getContext(), level));
        setBackgroundResource(colorMode.getSearchBarBackgroundResource(level));
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Outside all apps the request is refused, so focus (and likely the keyboard) stays away
        // from the input.
        if (!mLauncher.isInState(LauncherState.ALL_APPS)) {
            return false;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }
}
