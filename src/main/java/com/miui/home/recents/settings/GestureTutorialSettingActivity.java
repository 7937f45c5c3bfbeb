/*
 * Runs a paged gesture tutorial. onCreate builds the slide list from intent extras, either the one
 * requested tutorial or the full sequence, and hands it to a GestureTutorialFragment, which
 * reports page moves through beforeIndexChanged and afterIndexChanged. Those callbacks fade the
 * previous and next button containers and, in finish-button mode, switch the last page's button
 * between advancing and closing the activity. resetPrevAndNextText applies the same button state
 * at once, without animation, after setup and after a restore. Touches that reach the activity go
 * to an inner detector, which shows a throttled toast when a swipe starts at a screen edge.
 */
package com.miui.home.recents.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.home.R;
import com.miui.home.launcher.PreferenceContainerActivity;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.grid.GridConfig;
import com.miui.home.launcher.grid.GridController;
import com.miui.home.recents.views.FadingTextView;

import java.util.ArrayList;
import java.util.List;

import miuix.animation.Folme;

public class GestureTutorialSettingActivity extends PreferenceContainerActivity implements
        GestureTutorialFragment.IndexChangedListener {

    private GestureTutorialFragment mGestureTutorialFragment;
    private FadingTextView mNextBtn;
    private FadingTextView mNextHintFadingText;
    private FadingTextView mPrevHintFadingText;
    private View mNextBtnContainer;
    private View mPrevBtnContainer;
    private GestureDetector mGestureDetector;

    /**
     * When true, the last page keeps its next button but relabels it as a finish button that
     * closes the activity; when false, that button is hidden.
     */
    private boolean mHasFinishButtonAtLastPage = false;
    /**
     * True while the prohibit-gesture toast is showing, so repeated swipes within 2000 ms do not
     * queue more toasts.
     */
    private boolean mToasting = false;

    private View.OnClickListener mOnClickListenerBack = v -> finish();
    /**
     * Advances only when no page animation is running and a next page exists, so taps during a
     * slide cannot push the index and the hint labels out of step.
     */
    private View.OnClickListener mOnClickListenerToNextPage = v -> {
        if (mGestureTutorialFragment != null && !mGestureTutorialFragment.isAnimRunning() && mGestureTutorialFragment.hasNextItem()) {
            mGestureTutorialFragment.animToNext();
            mPrevHintFadingText.startFadingAnimForTextSwitch(mGestureTutorialFragment.getPrevTitleWithQuotation());
            mNextHintFadingText.startFadingAnimForTextSwitch(mGestureTutorialFragment.getNextTitleWithQuotation());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout picks
        // it up.
        setTheme(R.style.MIUIXPreference);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_tutorial_setting_activity);
        setActionBarStartView();
        Intent intent = getIntent();
        List<GestureTutorialFragment.GestureTutorialSlidingViewData> array = new ArrayList<>();
        Resources resources = getResources();
        int current = 0;
        boolean isGestureLineHidden = intent.getBooleanExtra("IS_GESTURE_LINE_HIDDEN", false);
        mHasFinishButtonAtLastPage = intent.getBooleanExtra("HAS_FINISH_BUTTON_AT_LAST_PAGE", false);
        String key = intent.getStringExtra("WHICH_TUTORIAL");
        boolean isSingleTutorial = intent.getBooleanExtra("IS_SINGLE_TUTORIAL", false);
        // In single mode only the slide named by WHICH_TUTORIAL is shown and the index stays 0;
        // otherwise the full sequence opens at the slide whose key matches.
        if (isSingleTutorial) {
            array.add(GestureTutorialFragment.getSlidingViewDataItem(key, resources, isGestureLineHidden));
        } else {
            array.add(GestureTutorialFragment.getSlidingViewDataItem("TUTORIAL_HOME", resources, isGestureLineHidden));
            array.add(GestureTutorialFragment.getSlidingViewDataItem("TUTORIAL_RECENTS", resources, isGestureLineHidden));
            array.add(GestureTutorialFragment.getSlidingViewDataItem("TUTORIAL_BACK", resources, isGestureLineHidden));
            // Dock and quick-switch slides are appended only when the device supports them, so the
            // full sequence has three to five slides.
            if (Utilities.isPadSupportDock()) {
                array.add(GestureTutorialFragment.getSlidingViewDataItem("TUTORIAL_DOCK", resources, isGestureLineHidden));
            }
            if (RecentsAndFSGestureUtils.isSupportQuickSwitchGesture()) {
                array.add(GestureTutorialFragment.getSlidingViewDataItem("TUTORIAL_QUICK_SWITCH", resources, isGestureLineHidden));
            }
            current = GestureTutorialFragment.GestureTutorialSlidingViewData.findIndexOfKey(array, key);
        }
        mGestureTutorialFragment = GestureTutorialFragment.newInstance(this, array, R.dimen.gesture_tutorial_lottie_width);
        mGestureTutorialFragment.setCurrentIndex(current);
        mGestureTutorialFragment.setIndexChangedListener(this);
        getFragmentManager().beginTransaction().replace(R.id.gesture_tutorial_fragment_container, mGestureTutorialFragment).commit();
        // Runs the commit now instead of later, so the fragment is already added when
        // findAndSetupViews reads its page state.
        getFragmentManager().executePendingTransactions();
        findAndSetupViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onRestoreInstanceState runs after onCreate has rebuilt the fragment at the intent's
        // start index, so this saved index overrides that start.
        outState.putInt("TUTORIAL_INDEX", mGestureTutorialFragment.getCurrentIndex());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mGestureTutorialFragment.setCurrentIndex(savedInstanceState.getInt("TUTORIAL_INDEX"));
            // The buttons are snapped, not animated, to match the restored page.
            resetPrevAndNextText();
        }
    }

    private void setActionBarStartView() {
        setTitle("");
        // The view is inflated without a parent; the action bar shows it as its custom view.
        View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.up_indecator_view, null);
        // The up indicator behaves like the system back action.
        v.setOnClickListener(it -> onBackPressed());
        getActionBar().setCustomView(v);
        getActionBar().setDisplayShowCustomEnabled(true);
    }

    private void findAndSetupViews() {
        mNextBtnContainer = findViewById(R.id.next_btn_container);
        mPrevBtnContainer = findViewById(R.id.previous_btn_container);
        mNextHintFadingText = findViewById(R.id.next_tutorial_hint);
        mPrevHintFadingText = findViewById(R.id.prev_tutorial_hint);
        mNextBtn = findViewById(R.id.next_tutorial);
        TextView mPrevBtn = findViewById(R.id.prev_tutorial);
        // Pressing a container dims its label to 0.6 alpha with no scaling, because Folme tracks
        // touches on the container rather than on the label.
        Folme.useAt(mNextBtn).touch().setAlpha(0.6f).setScale(1f).handleTouchOf(mNextBtnContainer);
        Folme.useAt(mPrevBtn).touch().setAlpha(0.6f).setScale(1f).handleTouchOf(mPrevBtnContainer);
        mNextBtnContainer.setOnClickListener(mOnClickListenerToNextPage);
        mPrevBtnContainer.setOnClickListener(v -> {
            if (mGestureTutorialFragment != null && !mGestureTutorialFragment.isAnimRunning() && mGestureTutorialFragment.hasPreviousItem()) {
                mGestureTutorialFragment.animToPrevious();
                mPrevHintFadingText.startFadingAnimForTextSwitch(mGestureTutorialFragment.getPrevTitleWithQuotation());
                mNextHintFadingText.startFadingAnimForTextSwitch(mGestureTutorialFragment.getNextTitleWithQuotation());
            }
        });
        resetPrevAndNextText();
    }

    /**
     * In finish mode, setting the advancing listener again on a page that has a next slide undoes
     * the finish listener left by an earlier visit to the last page.
     */
    private void resetPrevAndNextText() {
        if (mGestureTutorialFragment == null) return;
        if (mGestureTutorialFragment.hasNextItem()) {
            mNextBtnContainer.setAlpha(1f);
            mNextHintFadingText.resetTextSwitch(mGestureTutorialFragment.getNextTitleWithQuotation());
            if (mHasFinishButtonAtLastPage) {
                mNextBtn.setText(getResources().getString(R.string.navigation_guide_next_spec_pad));
                mNextBtnContainer.setOnClickListener(mOnClickListenerToNextPage);
            }
        } else if (mHasFinishButtonAtLastPage) {
            mNextBtn.setText(getResources().getString(R.string.navigation_guide_finish_text));
            mNextHintFadingText.setText("");
            mNextBtnContainer.setOnClickListener(mOnClickListenerBack);
        } else {
            mNextBtnContainer.setAlpha(0f);
        }
        if (mGestureTutorialFragment.hasPreviousItem()) {
            mPrevBtnContainer.setAlpha(1f);
            mPrevHintFadingText.resetTextSwitch(mGestureTutorialFragment.getPrevTitleWithQuotation());
        } else {
            mPrevBtnContainer.setAlpha(0f);
        }
    }

    /**
     * Runs while the index still points at the page being left. Leaving the first page means a
     * previous button is about to be needed, so it fades in. Leaving the last page restores the
     * next button, and in finish mode also its label and advancing listener.
     */
    @Override
    public void beforeIndexChanged() {
        if (!mGestureTutorialFragment.hasPreviousItem()) {
            // Each fade starts from the view's current alpha, so a fade that interrupts another
            // continues from where that one stopped.
            Folme.useValue(mPrevBtnContainer).setTo("alpha", Float.valueOf(mPrevBtnContainer.getAlpha())).to("alpha", Float.valueOf(1f));
        }
        if (!mGestureTutorialFragment.hasNextItem()) {
            if (mHasFinishButtonAtLastPage) {
                mNextBtnContainer.setOnClickListener(mOnClickListenerToNextPage);
                mNextBtn.startFadingAnimForTextSwitch(getResources().getString(R.string.navigation_guide_next_spec_pad));
            }
            Folme.useValue(mNextBtnContainer).setTo("alpha", Float.valueOf(mNextBtnContainer.getAlpha())).to("alpha", Float.valueOf(1f));
        }
    }

    /**
     * Runs once the new page is current. Arriving at the last page turns the next button into
     * finish in finish mode and fades it out otherwise. Arriving at the first page fades the
     * previous button out.
     */
    @Override
    public void afterIndexChanged() {
        if (!mGestureTutorialFragment.hasNextItem()) {
            if (mHasFinishButtonAtLastPage) {
                mNextBtnContainer.setOnClickListener(mOnClickListenerBack);
                mNextBtn.startFadingAnimForTextSwitch(getResources().getString(R.string.navigation_guide_finish_text));
            } else {
                Folme.useValue(mNextBtnContainer).setTo("alpha", Float.valueOf(mNextBtnContainer.getAlpha())).to("alpha", Float.valueOf(0f));
            }
        }
        if (!mGestureTutorialFragment.hasPreviousItem()) {
            Folme.useValue(mPrevBtnContainer).setTo("alpha", Float.valueOf(mPrevBtnContainer.getAlpha())).to("alpha", Float.valueOf(0f));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A fresh detector for every ACTION_DOWN keeps region and result from leaking between
            // gestures.
            mGestureDetector = new GestureDetector();
        }
        mGestureDetector.onPoint(event);
        // The toast appears only when the gesture ends. A runnable posted on the fragment's view
        // clears mToasting 2000 ms later.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && mGestureDetector.gestureDetected() && !mToasting) {
            Toast.makeText(getBaseContext(), getResources().getText(R.string.navigation_guide_prohibit_gesture_hint), Toast.LENGTH_SHORT).show();
            mToasting = true;
            mGestureTutorialFragment.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mToasting = false;
                }
            }, 2000);
        }
        // Edge detection only observes the touch; the event is still handed to the default
        // handling.
        return super.onTouchEvent(event);
    }

    /**
     * Classifies one touch sequence by where it began and where it ended, using the active grid
     * size and a 48-pixel edge band.
     */
    private class GestureDetector {
        private int mTouchRegion = 0;
        private boolean mGestureDetected = false;
        private int mScreenHeight;
        private int mScreenWidth;

        public boolean gestureDetected() {
            return mGestureDetected;
        }

        /**
         * If the touch began elsewhere or in a bottom corner (region 0), mGestureDetected stays
         * false.
         */
        public void onPoint(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchRegion = getTouchDownRegion(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    switch (mTouchRegion) {
                        case 1:
                            // A side-edge touch counts once it is released more than 48 px inside
                            // both side edges. With width 1080, a down at x=20 and an up at x=300
                            // is detected (48 < 300 < 1032); an up at x=30 is not.
                            mGestureDetected = (event.getRawX() > 48) && (event.getRawX() < (mScreenWidth - 48));
                            break;
                        case 2:
                            // A bottom-edge touch counts when it is released above the bottom
                            // band. With height 2400, an up at y=2300 is detected because 2300 <
                            // 2352.
                            mGestureDetected = (event.getRawY() < (mScreenHeight - 48));
                            break;
                    }
                    break;
            }
        }

        // 1: touch started at a side edge, 2: at the bottom edge, 0: elsewhere or in a bottom corner
        private int getTouchDownRegion(MotionEvent event) {
            // The screen size is read on each down and cached, because the up check needs the same
            // bounds.
            GridConfig config = GridController.getInstance().getActiveGridConfigNormal();
            mScreenHeight = config.getHeight();
            mScreenWidth = config.getWidth();
            int x = (event.getRawX() < 48 || event.getRawX() > mScreenWidth - 48) ? 1 : 0;
            int y = (event.getRawY() > mScreenHeight - 48) ? 1 : 0;
            // A down inside both bands, such as x=20 and y=2390 on a 1080x2400 grid, is a bottom
            // corner and is ignored.
            if (x != 0 && y != 0) {
                return 0;
            } else if (x != 0) {
                return 1;
            } else if (y != 0) {
                return 2;
            }
            return 0;
        }
    }
}
