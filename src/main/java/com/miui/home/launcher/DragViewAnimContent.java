package com.miui.home.launcher;

/**
 * Lets drag animations read and change an icon's message badge and title alpha.
 */
public interface DragViewAnimContent {
    float getIconMessageScale();

    float getIconMessageAlpha();

    float getTextAlpha();

    boolean hasIconMessage();

    void setIconMessageScale(float v);

    void setIconMessageAlpha(float v);

    void setTextAlpha(float v);

    void  startShowIconMessageAnim();

    boolean getIsHideTitle();
}
