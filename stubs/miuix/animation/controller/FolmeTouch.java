package miuix.animation.controller;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import miuix.animation.IAnimTarget;
import miuix.animation.ITouchStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.property.ViewProperty;
import miuix.animation.property.ViewPropertyExt;

/**
 * Stand-in for the miuix animation library (not served): press feedback. A press shrinks the
 * view to 0.9 unless told otherwise, and applies any alpha or tint given; a release goes back.
 */
public class FolmeTouch extends FolmeState implements ITouchStyle {
    private static final float DEFAULT_DOWN_SCALE = 0.9f;

    private float mDownScale = DEFAULT_DOWN_SCALE;
    private float mUpScale = 1f;
    private Float mDownAlpha;
    private float mUpAlpha = 1f;
    private Integer mTint;

    public FolmeTouch(IAnimTarget... targets) {
        super(targets);
    }

    @Override
    public ITouchStyle setAlpha(float alpha, TouchType... types) {
        if (isType(TouchType.UP, types)) {
            mUpAlpha = alpha;
        } else {
            mDownAlpha = alpha;
        }
        return this;
    }

    @Override
    public ITouchStyle setScale(float scale, TouchType... types) {
        if (isType(TouchType.UP, types)) {
            mUpScale = scale;
        } else {
            mDownScale = scale;
        }
        return this;
    }

    @Override
    public ITouchStyle setTint(float a, float r, float g, float b) {
        // Factors of at most 1 are fractions of full intensity.
        boolean fractions = a <= 1 && r <= 1 && g <= 1 && b <= 1;
        float scale = fractions ? 255f : 1f;
        return setTint(Color.argb(Math.round(a * scale), Math.round(r * scale),
                Math.round(g * scale), Math.round(b * scale)));
    }

    @Override
    public ITouchStyle setTint(int color) {
        mTint = color;
        return this;
    }

    @Override
    public void handleTouchOf(View view, AnimConfig... configs) {
        view.setOnTouchListener((v, event) -> {
            onMotionEvent(event, configs);
            return false;
        });
    }

    @Override
    public void onMotionEvent(MotionEvent event) {
        onMotionEvent(event, new AnimConfig[0]);
    }

    private void onMotionEvent(MotionEvent event, AnimConfig... configs) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(configs);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchUp(configs);
                break;
            default:
                break;
        }
    }

    @Override
    public void touchDown(AnimConfig... configs) {
        AnimState state = new AnimState("touchDown")
                .add(ViewProperty.SCALE_X, mDownScale)
                .add(ViewProperty.SCALE_Y, mDownScale);
        if (mDownAlpha != null) {
            state.add(ViewProperty.ALPHA, (float) mDownAlpha);
        }
        if (mTint != null) {
            state.add(ViewPropertyExt.FOREGROUND, (int) mTint);
        }
        to(state, configs);
    }

    @Override
    public void touchUp(AnimConfig... configs) {
        AnimState state = new AnimState("touchUp")
                .add(ViewProperty.SCALE_X, mUpScale)
                .add(ViewProperty.SCALE_Y, mUpScale);
        if (mDownAlpha != null) {
            state.add(ViewProperty.ALPHA, mUpAlpha);
        }
        if (mTint != null) {
            state.add(ViewPropertyExt.FOREGROUND, Color.TRANSPARENT);
        }
        to(state, configs);
    }

    private static boolean isType(TouchType type, TouchType... types) {
        for (TouchType t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }
}
