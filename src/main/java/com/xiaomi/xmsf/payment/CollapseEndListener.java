/*
 * Finishes a height-collapse animation: when the animator ends, it pins the view's layout height
 * to the target value and then runs the caller's end action.
 */
package com.xiaomi.xmsf.payment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

class CollapseEndListener extends AnimatorListenerAdapter {
	final VoucherListItem listItem;
	final ViewGroup.LayoutParams layoutParams;
	final int targetHeight;
	final View view;
	final Runnable endAction;

	CollapseEndListener(VoucherListItem listItem,
			ViewGroup.LayoutParams layoutParams, int targetHeight, View view,
			Runnable endAction) {
		this.listItem = listItem;
		this.layoutParams = layoutParams;
		this.targetHeight = targetHeight;
		this.view = view;
		this.endAction = endAction;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// The exact target height is written here instead of relying on the last animated frame,
		// and endAction runs only after the view has been given that final size.
		layoutParams.height = targetHeight;
		view.setLayoutParams(layoutParams);
		endAction.run();
	}
}
