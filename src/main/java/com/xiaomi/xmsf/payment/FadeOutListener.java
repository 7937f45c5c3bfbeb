/*
 * Chains the removal animation for a row: when this animator ends, it asks the VoucherListItem to
 * collapse the view, handing it a RestoreViewRunnable that reads back the saved start alpha, start
 * translation and end action.
 */
package com.xiaomi.xmsf.payment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FadeOutListener extends AnimatorListenerAdapter {
	final VoucherListItem listItem;
	final View view;
	final float startAlpha;
	final float startTranslationX;
	final Runnable endAction;

	FadeOutListener(VoucherListItem listItem, View view, float startAlpha,
			float startTranslationX, Runnable endAction) {
		this.listItem = listItem;
		this.view = view;
		this.startAlpha = startAlpha;
		this.startTranslationX = startTranslationX;
		this.endAction = endAction;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		listItem.collapseView(view, new RestoreViewRunnable(this));
	}
}
