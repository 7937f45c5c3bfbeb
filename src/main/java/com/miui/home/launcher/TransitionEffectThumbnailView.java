/*
 * Lets the user pick a screen transition effect. prepareToShow reads the effect names and integer
 * values from two parallel string arrays and the saved choice from preferences, then adds one
 * centred text item per effect and marks the saved one. Tapping an item records its type,
 * refreshes every item's selected state and calls the finish listener. saveSelectedMode writes the
 * type back and applies it to the launcher's workspace. prepareToShow must run before any tap,
 * because select matches screen positions against mTypes.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.home.launcher.common.PreferenceUtils;

/**
 * The choice of screen transition effects: one item for each effect, the saved one selected; the
 * selection is saved as the workspace's effect.
 */
public class TransitionEffectThumbnailView extends ThumbnailView {
    /**
     * Read by prepareToShow and written by saveSelectedMode; the stored value is the effect type
     * as a decimal string.
     */
    private static final String PREF_KEY_TRANSFORMATION_TYPE = "pref_key_transformation_type";

    private View.OnClickListener mOnFinishButtonClickListener;
    /**
     * Effect type for each item, indexed like the screens prepareToShow adds; it stays empty until
     * then.
     */
    private int[] mTypes = new int[0];
    /**
     * Type 1 matches the fallback prepareToShow uses when nothing is saved.
     */
    private int mSelectedType = 1;

    /** Made in code for the launcher menu's sheet: as tall as the strip of its layout. */
    public TransitionEffectThumbnailView(Context context) {
        this(context, null);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.transition_effect_strip_height)));
    }

    public TransitionEffectThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFinishButtonClickListener(View.OnClickListener listener) {
        mOnFinishButtonClickListener = listener;
    }

    /** Builds one item for each effect, side by side, and selects the saved one. */
    public void prepareToShow() {
        String[] names = getResources().getStringArray(R.array.transformation_entries);
        String[] values = getResources().getStringArray(R.array.transformation_values);
        // A missing preference falls back to "1"; a stored value that is not a decimal integer
        // makes parseInt throw NumberFormatException.
        mSelectedType = Integer.parseInt(PreferenceUtils.getString(getContext(), PREF_KEY_TRANSFORMATION_TYPE, String.valueOf(1)));
        // Clears the previous items, so calling this again does not add them twice.
        removeAllScreens();
        setScreenLayoutMode(SCREEN_LAYOUT_MODE_UNIFORM);
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.transition_effect_item_width);
        // Names pair with values by index, and the extra entries of the longer array are ignored;
        // for example, 10 names and 9 values give 9 items.
        int count = Math.min(names.length, values.length);
        mTypes = new int[count];
        for (int i = 0; i < count; i++) {
            mTypes[i] = Integer.parseInt(values[i]);
            TextView item = new TextView(getContext());
            item.setText(names[i]);
            item.setTextColor(getContext().getColor(R.color.alpha90black));
            item.setGravity(Gravity.CENTER);
            item.setSelected(mTypes[i] == mSelectedType);
            // Copied into a final local because the lambda cannot capture mTypes[i].
            final int type = mTypes[i];
            item.setOnClickListener(v -> select(type));
            addView(item, new FrameLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            // When no value matches the saved type, no item is selected and the current screen is
            // left where it was.
            if (mTypes[i] == mSelectedType) {
                setCurrentScreen(i);
            }
        }
    }

    private void select(int type) {
        mSelectedType = type;
        // Screen i must be the item built from mTypes[i]; any other view added as a screen would
        // break this index match.
        for (int i = 0; i < getScreenCount(); i++) {
            getScreen(i).setSelected(mTypes[i] == type);
        }
        if (mOnFinishButtonClickListener != null) {
            mOnFinishButtonClickListener.onClick(this);
        }
    }

    /** Saves the selected effect and sets it on the workspace. */
    public void saveSelectedMode() {
        // The preference is saved even when the launcher or its workspace is missing, so the next
        // prepareToShow still reads the new choice.
        PreferenceUtils.putString(getContext(), PREF_KEY_TRANSFORMATION_TYPE, String.valueOf(mSelectedType));
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null && launcher.getWorkspace() != null) {
            launcher.getWorkspace().setTransitionEffect(mSelectedType);
        }
    }
}
