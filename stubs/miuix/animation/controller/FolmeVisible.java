package miuix.animation.controller;

import miuix.animation.IAnimTarget;
import miuix.animation.IVisibleStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.property.ViewProperty;

/**
 * Stand-in for the miuix animation library (not served): shows and hides views. Shown is alpha 1
 * and scale 1, hidden alpha 0 and scale 1, unless told otherwise; the view turns invisible at
 * alpha 0.
 */
public class FolmeVisible extends FolmeState implements IVisibleStyle {
    private float mShowAlpha = 1f;
    private float mHideAlpha = 0f;
    private float mShowScale = 1f;
    private float mHideScale = 1f;

    public FolmeVisible(IAnimTarget... targets) {
        super(targets);
    }

    @Override
    public IVisibleStyle setAlpha(float alpha, VisibleType... types) {
        if (isType(VisibleType.HIDE, types)) {
            mHideAlpha = alpha;
        } else {
            mShowAlpha = alpha;
        }
        return this;
    }

    @Override
    public IVisibleStyle setScale(float scale, VisibleType... types) {
        if (isType(VisibleType.HIDE, types)) {
            mHideScale = scale;
        } else {
            mShowScale = scale;
        }
        return this;
    }

    @Override
    public IVisibleStyle setShow() {
        setTo(showState());
        return this;
    }

    @Override
    public IVisibleStyle setHide() {
        setTo(hideState());
        return this;
    }

    @Override
    public void show(AnimConfig... configs) {
        to(showState(), configs);
    }

    @Override
    public void hide(AnimConfig... configs) {
        to(hideState(), configs);
    }

    private AnimState showState() {
        return new AnimState("show").add(ViewProperty.AUTO_ALPHA, mShowAlpha)
                .add(ViewProperty.SCALE_X, mShowScale).add(ViewProperty.SCALE_Y, mShowScale);
    }

    private AnimState hideState() {
        return new AnimState("hide").add(ViewProperty.AUTO_ALPHA, mHideAlpha)
                .add(ViewProperty.SCALE_X, mHideScale).add(ViewProperty.SCALE_Y, mHideScale);
    }

    private static boolean isType(VisibleType type, VisibleType... types) {
        for (VisibleType t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }
}
