package com.miui.home.dragdrop;

/**
 * Animation hooks that a dragged view's content exposes for its title alpha and its icon message
 * badge.
 */
public interface DragViewAnimContent {
    /**
     * Get text alpha.
     */
    float getTextAlpha();

    /**
     * Set text alpha.
     */
    void setTextAlpha(float textAlpha);

    /**
     * Whether has icon message.
     */
    boolean hasIconMessage();

    /**
     * Get icon message scale.
     */
    float getIconMessageScale();

    /**
     * Set icon message scale.
     */
    void setIconMessageScale(float scale);

    /**
     * Get icon message alpha.
     */
    float getIconMessageAlpha();

    /**
     * Set icon message alpha.
     */
    void setIconMessageAlpha(float alpha);

    /**
     * Start to show icon message anim.
     */
    void startShowIconMessageAnim();

    /**
     * Whether hide title
     */
    boolean getIsHideTitle();
}
