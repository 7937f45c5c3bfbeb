package miuix.animation;

import miuix.animation.base.AnimConfig;

/** Stand-in for the miuix animation library (not served): shows and hides a view with alpha and scale. */
public interface IVisibleStyle extends FolmeStyle {
    enum VisibleType {
        SHOW, HIDE
    }

    IVisibleStyle setAlpha(float alpha, VisibleType... types);

    IVisibleStyle setScale(float scale, VisibleType... types);

    /** Puts the view on the shown state at once. */
    IVisibleStyle setShow();

    /** Puts the view on the hidden state at once. */
    IVisibleStyle setHide();

    void show(AnimConfig... configs);

    void hide(AnimConfig... configs);
}
