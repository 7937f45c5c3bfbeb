/*
 * Declares the back-gesture callbacks: start and progress events carry touch position, velocity,
 * progress and a trigger flag, followed by invoke or cancel.
 */
package com.miui.home.recents;

public interface OnBackInvokedCallbackInterface {

    void onBackInvoke();

    void onBackStart(float touchX, float touchY, float velocityX, float velocityY, float progress, int triggerBack, Object backEvent);

    void onBackProgressed(float touchX, float touchY, float velocityX, float velocityY, float progress, int triggerBack, Object backEvent);

    void onBackCancelled();

    Object getBackNavigationInfo();
}
