/*
 * Interpolator shaped like the step response of an underdamped spring with unit mass, built from a
 * damping ratio and a response period. The constants make the curve start at 0 with zero slope,
 * then ring around and settle toward 1.
 */
package com.miui.home.launcher.anim;

import android.view.animation.Interpolator;

public class PhysicBasedInterpolator implements Interpolator {
    private float damping;
    private float response;
    private float m = 1.0f;
    private float initial = -1.0f;
    private float r;
    private float c;
    private float k;
    private float c1 = initial;
    private float c2;
    private float w;

    public PhysicBasedInterpolator(float damping, float response) {
        this.damping = damping;
        this.response = response;
        this.k = m * (float) (Math.pow(2 * Math.PI / response, 2));
        this.c = m * 4 * (float) Math.PI * damping / response;
        this.w = (float) Math.sqrt(4*k*m - c*c)/(2*m);
        this.r = -(this.c/2*m);
        // c1 = -1 makes the value 0 at input 0. This c2 makes the starting slope r*c1 + w*c2 = -r
        // + r = 0.
        this.c2 = (0-r*initial)/w;
    }

    @Override
    public float getInterpolation(float input) {
        // Input 1 returns exactly 1, so the animation ends on its target.
        return input==1 ? 1:(float) (Math.pow(Math.E, r*input) * (c1*Math.cos(w*input) + c2*Math.sin(w*input)) + 1);
    }
}
