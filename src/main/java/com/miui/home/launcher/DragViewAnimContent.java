/*
 * Contract for a dragged icon view whose badge scale and alpha, title alpha and hidden-title state
 * can be read and animated.
 */
package com.miui.home.launcher;

public interface DragViewAnimContent {
    float getIconMessageScale();

    float getIconMessageAlpha();

    float getTextAlpha();

    boolean hasIconMessage();

    void setIconMessageScale(float scale);

    void setIconMessageAlpha(float alpha);

    void setTextAlpha(float textAlpha);

    void  startShowIconMessageAnim();

    boolean getIsHideTitle();
}
