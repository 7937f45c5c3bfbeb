/*
 * Base for top-menu buttons that move between gone, normal and pressed states, each state carrying
 * its own color pair. `updateContainer` records the new state, sets visibility, then hands the
 * visual change to an animation strategy. That strategy is picked once per instance: Folme if
 * `FolmeUtils` says it is enabled, otherwise a plain `ValueAnimator`. Touch events move the button
 * from normal to pressed and back, and a wallpaper color change refreshes every state's colors and
 * then replays the current state. The strategy reads back the state this class holds, so the state
 * is set before the strategy is called.
 */
package com.miui.home.launcher.multiselect;

import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.folme.FolmeUtils;

import java.util.Arrays;
import java.util.List;

public abstract class TopMenuContainer extends LinearLayout implements WallpaperColorChangedListener {
    /**
     * Each color is built from a light and a dark color resource id.
     */
    private static final TopMenuColor GONE_COLOR = new TopMenuColor(R.color.top_menu_gone_light_color, R.color.top_menu_gone_dark_color);
    private static final TopMenuColor NORMAL_COLOR = new TopMenuColor(R.color.top_menu_normal_light_color, R.color.top_menu_normal_dark_color);
    private static final TopMenuColor PRESSED_COLOR = new TopMenuColor(R.color.top_menu_pressed_light_color, R.color.top_menu_pressed_dark_color);

    /**
     * The states are static, so every button shares the same objects. Identity checks compare
     * against them, and a wallpaper refresh from one button also updates the colors the other
     * buttons use.
     */
    private static final TopMenuState GONE_STATE = new TopMenuState(GONE_COLOR, "gone");
    private static final TopMenuState NORMAL_STATE = new TopMenuState(NORMAL_COLOR, "normal");
    private static final TopMenuState PRESSED_STATE = new TopMenuState(PRESSED_COLOR, "pressed");

    protected String TAG = "Launcher.TopMenuButton";

    private ArgbEvaluator mArgbEvaluator;
    private TopMenuContainerAnim mTopMenuContainerAnim;

    protected TopMenuState mTopMenuContainerTopMenuState;
    private ImageView mImageView;
    public TopMenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArgbEvaluator = new ArgbEvaluator();
        // Replaced with the concrete class name, for example "Launcher.FinishContainer".
        TAG = "Launcher." + getClass().getSimpleName();
        mTopMenuContainerAnim = FolmeUtils.isEnable() ? new TopMenuContainerFolmeAnim(this) : new TopMenuContainerGoogleAnim(this);
        // Starts hidden in the gone state. The image view is not found until `onFinishInflate`, so
        // this step must not touch it.
        reset();
    }

    /**
     * `ArgbEvaluator` blends each channel. Fraction 0 gives the start color, 1 gives the end
     * color, 0.5 the midpoint.
     */
    public void updateImageAndTextColor(float fraction, int imageViewStartColor, int imageViewEndColor, int textViewStartColor, int textViewEndColor) {
        updateImageAndTextColor((int) mArgbEvaluator.evaluate(fraction, imageViewStartColor, imageViewEndColor), (int) mArgbEvaluator.evaluate(fraction, textViewStartColor, textViewEndColor));
    }

    /**
     * Only the icon is tinted. `SRC_IN` keeps the drawable's shape and fills it with the given
     * color.
     */
    public void updateImageAndTextColor(int imageViewColor, int textViewColor) {
        mImageView.setColorFilter(imageViewColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageView = findViewById(R.id.top_menu_container_imageView);
    }

    protected void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }

    private void reset() {
        setVisibility(GONE);
        setTopMenuContainerTopMenuState(GONE_STATE);
    }

    protected void updateContainer(TopMenuState newTopMenuContainerState, boolean hasAnim) {
        TopMenuState lastTopMenuContainerState = mTopMenuContainerTopMenuState;
        // A null target or a repeat of the current state is ignored, so repeated calls don't
        // restart animations.
        if (lastTopMenuContainerState == newTopMenuContainerState || newTopMenuContainerState == null) {
            return;
        }
        setTopMenuContainerTopMenuState(newTopMenuContainerState);
        // Visible when the target is not gone. With Folme and an animation, showing is left to the
        // Folme visibility animation.
        if (!isGoneState() && (!(mTopMenuContainerAnim instanceof TopMenuContainerFolmeAnim) || !hasAnim)) {
            setVisibility(VISIBLE);
        }
        Log.d(TAG, "update top menu container state" + " (" + lastTopMenuContainerState.getStateName() + "->" + mTopMenuContainerTopMenuState.getStateName() + ")");
        if (hasAnim) {
            mTopMenuContainerAnim.changeStateWithAnim(lastTopMenuContainerState, mTopMenuContainerTopMenuState);
        } else {
            mTopMenuContainerAnim.changeStateWithoutAnim(lastTopMenuContainerState, mTopMenuContainerTopMenuState);
        }
    }

    public void changeToPressedState(boolean hasAnim){
        updateContainer(getPressedState(), hasAnim);
    }

    public void changeToNormalState(boolean hasAnim) {
        updateContainer(getNormalState(), hasAnim);
    }

    public void changeToGoneState(boolean hasAnim) {
        updateContainer(getGoneState(), hasAnim);
    }

    protected TopMenuState getNormalState() {
        return NORMAL_STATE;
    }

    protected TopMenuState getGoneState() {
        return GONE_STATE;
    }

    protected boolean isGoneState() {
        return mTopMenuContainerTopMenuState == getGoneState();
    }

    protected boolean isNormalState() {
        return mTopMenuContainerTopMenuState == getNormalState();
    }

    protected boolean isState(TopMenuState topMenuState) {
        return mTopMenuContainerTopMenuState == topMenuState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The state is changed before `super` dispatches the click, so on release the click
        // listener already sees the normal state.
        changeStateWhenPressed(event);
        return super.onTouchEvent(event);
    }


    protected TopMenuState getPressedState() {
        return PRESSED_STATE;
    }


    protected boolean isPressedState() {
        return mTopMenuContainerTopMenuState == getPressedState();
    }

    private void setTopMenuContainerTopMenuState(TopMenuState topMenuState) {
        mTopMenuContainerTopMenuState = topMenuState;
    }

    protected void changeStateWhenPressed(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a normal button reacts, so a gone one gets no press state. Both switches
                // skip the color animation and also hand the event to the strategy's touch
                // handling.
                if (isNormalState()) {
                    changeToPressedState(false);
                    mTopMenuContainerAnim.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isPressedState()) {
                    changeToNormalState(false);
                    mTopMenuContainerAnim.onTouchEvent(event);
                }
                break;
        }
    }

    private List<TopMenuState> getAllTopMenuStates() {
        // Uses the getters, so overrides in subclasses are included.
        return Arrays.asList(getGoneState(), getNormalState(), getPressedState());
    }

    @Override
    public void onWallpaperColorChanged() {
        // Refreshes the wallpaper-dependent colors of all three shared states.
        Utilities.stream(getAllTopMenuStates()).forEach(TopMenuState::onWallpaperColorChanged);
        TopMenuState topMenuState = mTopMenuContainerTopMenuState;
        // Passing through gone forces a real transition, because `updateContainer` ignores the
        // current state. For example, normal goes to gone (hidden) and then back to normal (shown,
        // new colors), with no animation. If the button is already gone, both calls do nothing.
        updateContainer(GONE_STATE, false);
        updateContainer(topMenuState, false);
    }
}
