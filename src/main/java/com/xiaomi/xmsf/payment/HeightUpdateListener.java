/*
 * Drives a height animation frame by frame: each update copies the animator's current Integer
 * value into the shared layout params and reassigns those params to the view.
 */
package com.xiaomi.xmsf.payment;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final VoucherListItem listItem;
	final ViewGroup.LayoutParams layoutParams;
	final View view;

	HeightUpdateListener(VoucherListItem listItem,
			ViewGroup.LayoutParams layoutParams, View view) {
		this.listItem = listItem;
		this.layoutParams = layoutParams;
		this.view = view;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// The cast needs an int-valued animator; a float animator would throw ClassCastException
		// here. Calling setLayoutParams again is what makes the view lay out at the new height.
		layoutParams.height = (Integer) animation.getAnimatedValue();
		view.setLayoutParams(layoutParams);
	}
}
