/*
 * Provides the search input row of the app drawer. Its icon, text, hint, clear button and
 * background colors follow the all-apps color mode and background alpha. These colors are applied
 * once after inflation and again whenever an all-apps setting message reports a change to either
 * value. The view listens to the event bus only while it is attached to a window, and it lets its
 * children take focus only in the ALL_APPS state.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miui.home.app.R;
import com.miui.home.launcher.common.messages.AllAppsSettingChangeMessage;
import com.miui.home.launcher.allapps.AllAppsColorMode;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchBarDrawerLayout extends RelativeLayout {
    private BaseLauncher mLauncher;
    private ExtendedEditText mInput;
    private ImageView mIcon;
    private TypefaceIconView mClear;

    public SearchBarDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = BaseLauncher.getLauncher(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIcon = findViewById(R.id.search_bar_input_icon);
        mInput = findViewById(R.id.search_bar_input);
        mClear = findViewById(R.id.search_bar_input_clear);
        changeColor();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The registered check avoids a second registration, which the event bus rejects with an
        // exception.
        if(!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops messages from reaching a view that is off screen.
        if(AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AllAppsSettingChangeMessage message) {
        final String key = message.getKey();
        // Only the color mode and background alpha keys trigger a recolor; all other keys are
        // ignored.
        if(TextUtils.equals(key, "color_mode") || TextUtils.equals(key, "background_alpha")) {
            changeColor();
        }
    }

    private void changeColor() {
        // Each color comes from the color mode, adjusted for the current background alpha, so
        // changing either value changes the result.
        final AllAppsColorMode colorMode = DeviceConfig.getAllAppsColorMode();
        final int alpha = DeviceConfig.getAllAppsBackgroundAlpha();

        mIcon.setImageTintList(colorMode.getSearchBarIconTintColor(getContext(), alpha));

        mInput.setTextColor(colorMode.getSearchBarInputTextColor(getContext(), alpha));
        mInput.setHintTextColor(colorMode.getSearchBarInputHintColor(getContext(), alpha));

        mClear.setPatternColor(colorMode.getSearchBarInputClearColor(getContext(), alpha));

        setBackgroundResource(colorMode.getSearchBarBackgroundResource(alpha));
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Returning false means no descendant takes focus outside the all-apps state.
        if (!mLauncher.isInState(LauncherState.ALL_APPS)) {
            return false;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    public ExtendedEditText getInput() {
        return mInput;
    }
}
