package com.miui.home.data;

/**
 * View that plays the back gesture animation and exposes the view methods the animation driver
 * needs.
 */
public interface IBackAnimView  extends LauncherAble{

    /**
     * stop the back animation
     */
    void onBackAnimStop();

    /**
     * start the back animation
     */
    void onBackAnimStart();

    /**
     * update the back animation when progress change
     * @param progress the current progress as text
     */
    void updateBackAnim(String progress);

    /**
     * reset the back animation
     */
    void resetBackAnim();

    int getMeasuredHeight();

    int getMeasuredWidth();

    void setTranslationY(float translationY);

    void setTranslationX(float translationX);

    Object getTag();

}
