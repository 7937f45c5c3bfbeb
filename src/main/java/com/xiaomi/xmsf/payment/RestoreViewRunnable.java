/*
 * After the collapse finishes, puts the view's alpha and horizontal translation back to the values
 * saved in the FadeOutListener, then runs that listener's end action.
 */
package com.xiaomi.xmsf.payment;

class RestoreViewRunnable implements Runnable {
    final FadeOutListener owner;

    RestoreViewRunnable(FadeOutListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.view.setAlpha(owner.startAlpha);
        owner.view.setTranslationX(owner.startTranslationX);
        owner.endAction.run();
    }
}
