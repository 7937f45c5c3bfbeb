/*
 * A plain preference that uses its own row layout, paints the chosen background on each bind and
 * shows or hides the right arrow.
 */
package com.android.launcher2;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.R;

public class V5Preference extends Preference {

	private int itemBackground = R.drawable.v5_preference_single_item_bg;

	public V5Preference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor sets the custom layout.
		setLayoutResource(R.layout.v5_preference);
	}

	public V5Preference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setItemBackground(int background) {
		itemBackground = background;
		// notifyChanged makes the list rebind the row, so the new background appears without
		// waiting for a scroll.
		notifyChanged();
	}

	public int getItemBackground() {
		return this.itemBackground;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		view.setBackgroundResource(getItemBackground());
		RightArrowHelper.updateRightArrow(this, view);
	}
}
