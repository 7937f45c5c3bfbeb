/*
 * Builds a setup-wizard page that teaches the full-screen gestures. It fills a
 * GestureTutorialProvisionFragment with three entries (home, recents, back), places the fragment
 * in the provision container and sets the page title and subtitle. Confirm finishes with RESULT_OK
 * and back goes through onBackPressed. The fragment's current page index is written to the saved
 * state and pushed into the new fragment on restore, so the tutorial reopens on the page last
 * viewed.
 */
package com.miui.home.recents.settings;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.R;

import java.util.ArrayList;
import java.util.List;

import miuix.autodensity.IDensity;
import miuix.provision.ProvisionBaseActivity;

public class GestureTutorialProvisionActivity extends ProvisionBaseActivity implements IDensity {
    private static final String TAG = "GestureTutorialProvisionActivity";
    private GestureTutorialProvisionFragment mGestureTutorialFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // Android applies a theme only to views created after setTheme, so it is set before
        // super.onCreate and any view creation in this method.
        setTheme(R.style.GestureTutorialProvisionTheme);
        super.onCreate(savedInstanceState);
        findAndSetupViews();
        final Resources resources = getResources();
        // List order fixes page order and indicator position: home is page 0, recents 1, back 2.
        // Each key must match a case in getSlidingViewDataItem, since an unmatched key yields a
        // null entry.
        List<GestureTutorialProvisionFragment.GestureTutorialSlidingViewData> gestureTutorialSlidingViewData = new ArrayList<>();
        gestureTutorialSlidingViewData.add(GestureTutorialProvisionFragment.getSlidingViewDataItem("TUTORIAL_HOME", resources, R.raw.gesture_tutorial_provision_home_no_frame));
        gestureTutorialSlidingViewData.add(GestureTutorialProvisionFragment.getSlidingViewDataItem("TUTORIAL_RECENTS", resources, R.raw.gesture_tutorial_provision_recents_no_frame));
        gestureTutorialSlidingViewData.add(GestureTutorialProvisionFragment.getSlidingViewDataItem("TUTORIAL_BACK", resources, R.raw.gesture_tutorial_provision_back_no_frame));
        mGestureTutorialFragment = GestureTutorialProvisionFragment.newInstance(this, gestureTutorialSlidingViewData);
        getFragmentManager().beginTransaction().replace(R.id.provision_container, mGestureTutorialFragment).commit();
        // Runs the replace now instead of on a later pass of the main loop, so the fragment is
        // added before onCreate continues.
        getFragmentManager().executePendingTransactions();
        setTitle(resources.getString(R.string.navigation_type_full_screen));
        setSubTitle(resources.getString(R.string.navigation_guide_provision_see_more_pad_with_virtual_key));
        // 为了去除给中段框，专门设置跟中段框不一样的padding、margin
        removeProvisionMargin();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");
        // Stores the page that last came to rest in the fragment, not one mid-swipe, since the
        // fragment's index changes only when a scroll settles.
        outState.putInt(GestureTutorialProvisionFragment.TUTORIAL_INDEX_FOR_STATE_SAVE, mGestureTutorialFragment.getCurrentIndex());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "onRestoreInstanceState");
        if (savedInstanceState != null) {
            final int tutorialIndex = savedInstanceState.getInt(GestureTutorialProvisionFragment.TUTORIAL_INDEX_FOR_STATE_SAVE);
            // The fragment here is the fresh one made in onCreate; if its pager already exists it
            // jumps without animation, otherwise the index is applied when its view is built.
            if (tutorialIndex >= 0)
            mGestureTutorialFragment.setCurrentIndex(tutorialIndex);
        }
    }

    private void removeProvisionMargin() {
        View provisionContainer = findViewById(R.id.provision_container);
        if (provisionContainer != null) {
            try {
                // The cast throws ClassCastException when the container holds plain LayoutParams;
                // that case is only logged and the container keeps its margins and padding.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) provisionContainer.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                // Start and end margins, when set, take precedence over left and right, so they
                // are zeroed too.
                lp.setMarginStart(0);
                lp.setMarginEnd(0);
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                provisionContainer.setLayoutParams(lp);
                provisionContainer.setPadding(0, 0, 0, 0);
                Log.d(TAG, "removeProvisionMargin");
            } catch (ClassCastException e) {
                Log.d(TAG, "removeProvisionMargin: ", e);
            }
        }
    }

    private void findAndSetupViews() {
        mNewBackBtn.setOnClickListener(v -> {
            Log.d(TAG, "mNewBackBtn Click");
            onBackAnimStart();
        });
        // Focusable but not focusable in touch mode: a keyboard or D-pad can reach the button,
        // while a first tap fires the click instead of only taking focus.
        mNewBackBtn.setFocusable(true);
        mNewBackBtn.setFocusableInTouchMode(false);
        mConfirmButton.setOnClickListener(v -> {
            Log.d(TAG, "mConfirmButton Click");
            onNextAminStart();
        });
        mConfirmButton.setFocusable(true);
        mConfirmButton.setFocusableInTouchMode(false);
    }

    @Override
    protected boolean isAnimEnded() {
        return true;
    }

    @Override
    public boolean hasPreview() {
        return false;
    }

    @Override
    public boolean hasSubTitle() {
        return true;
    }

    @Override
    public void onNextAminStart() {
        // Ends the page with RESULT_OK so the caller of this activity sees the tutorial as
        // completed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackAnimStart() {
        onBackPressed();
    }

    @Override
    public boolean shouldAdaptAutoDensity() {
        return true;
    }
}
