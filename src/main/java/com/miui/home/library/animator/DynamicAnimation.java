package com.miui.home.library.animator;

/**
 * Physics-driven animations; holds the state that one step of a force produces.
 */
public abstract class DynamicAnimation {
    /** Value and velocity of the animated mass after a step. */
    public static class MassState {
        public float mValue;
        public float mVelocity;
    }
}
