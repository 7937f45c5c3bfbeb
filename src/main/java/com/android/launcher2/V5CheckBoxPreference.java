/*
 * A checkbox preference with its own row layout and a background for each item. When a row is
 * bound, the checkable child gets the stored state and any pending click announcement. A sliding
 * button child gets a listener that sends its toggles back through onClick. Then the summary text
 * is synced and the background resource is applied to the whole row.
 */
package com.android.launcher2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.android.launcher2.gadget.SlidingButton;
import com.miui.home.R;

public class V5CheckBoxPreference extends CheckablePreference {
    private int itemBackground = R.drawable.v5_preference_single_item_bg;

    public V5CheckBoxPreference(Context context) {
        this(context, null);
    }

    public V5CheckBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkBoxPreferenceStyle);
        // Only this path sets the custom layout; the three-argument constructor keeps whatever
        // layout the style supplies.
        setLayoutResource(R.layout.v5_preference_information);
    }

    public V5CheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Reads the platform's checkbox preference attributes, falling back to defStyle for values
        // not given in attrs.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                com.android.internal.R.styleable.CheckBoxPreference, defStyle, 0);
        // Indices: 0 = summaryOn, 1 = summaryOff, 2 = disableDependentsState
        setSummaryOn(typedArray.getString(0));
        setSummaryOff(typedArray.getString(1));
        setDisableDependentsState(typedArray.getBoolean(2, false));
        // recycle comes after the last read, because the array must not be used once returned.
        typedArray.recycle();
    }

    private void bindSlidingButtonListener(View view) {

        // instanceof already rejects null, so only sliding buttons get a listener and every other
        // view is ignored.
        if (view != null && view instanceof SlidingButton) {
            final SlidingButton slidingButton = (SlidingButton) view;
            slidingButton.setOnCheckedChangedListener(new CheckBoxListener(this, slidingButton));
        }
    }

    public void setItemBackground(int background) {
        // Unlike V5Preference, this setter does not call notifyChanged, so the new background
        // shows only at the next bind.
        this.itemBackground = background;
    }

    public int getItemBackground() {
        return this.itemBackground;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        View checkboxView = view.findViewById(R.id.checkbox);
        if (checkboxView != null && checkboxView instanceof Checkable) {
            ((Checkable) checkboxView).setChecked(mChecked);
            // Announces the click only if onClick armed the pending flag, and clears the flag in
            // either case.
            sendAccessibilityEvent(checkboxView);
        }
        // Runs even when the checkbox view is missing or not Checkable; the helper itself filters
        // for sliding buttons.
        bindSlidingButtonListener(checkboxView);
        syncSummaryView(view);
        view.setBackgroundResource(getItemBackground());
    }

    @Override
    public void setLayoutResource(int layoutResId) {
        super.setLayoutResource(layoutResId);
    }
}
