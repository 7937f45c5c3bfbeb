package miuix.animation.utils;

import android.animation.TimeInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.Arrays;

/**
 * Stand-in for the miuix animation library (not served): ease styles. Negative styles are
 * physics (spring, acceleration, friction); the others are timed curves whose first factor is
 * the duration in ms (the spring curve takes damping and response instead).
 */
public class EaseManager {
    public static final long DEFAULT_DURATION = 300;

    public interface EaseStyleDef {
        int FRICTION = -4;
        int ACCELERATE = -3;
        int SPRING_PHY = -2;
        int SPRING = 0;
        int LINEAR = 1;
        int QUAD_IN = 2;
        int QUAD_OUT = 3;
        int QUAD_INOUT = 4;
        int CUBIC_IN = 5;
        int CUBIC_OUT = 6;
        int CUBIC_INOUT = 7;
        int QUART_IN = 8;
        int QUART_OUT = 9;
        int QUART_INOUT = 10;
        int QUINT_IN = 11;
        int QUINT_OUT = 12;
        int QUINT_INOUT = 13;
        int SIN_IN = 14;
        int SIN_OUT = 15;
        int SIN_INOUT = 16;
        int EXPO_IN = 17;
        int EXPO_OUT = 18;
        int EXPO_INOUT = 19;
    }

    public static class EaseStyle {
        public final int style;
        public double[] factors;

        public EaseStyle(int style, float... factors) {
            this.style = style;
            this.factors = new double[factors.length];
            for (int i = 0; i < factors.length; i++) {
                this.factors[i] = factors[i];
            }
        }

        public void setFactors(double... factors) {
            this.factors = factors != null ? factors : new double[0];
        }

        public double factor(int index, double def) {
            return index < factors.length ? factors[index] : def;
        }

        public boolean isPhysics() {
            return style < 0;
        }

        @Override
        public String toString() {
            return "EaseStyle{style=" + style + ", factors=" + Arrays.toString(factors) + "}";
        }
    }

    /** A timed curve: {@link #getDuration()} and {@link EaseManager#getInterpolator} give its shape. */
    public static class InterpolateEaseStyle extends EaseStyle {
        public InterpolateEaseStyle(int style, float... factors) {
            super(style, factors);
        }

        public long getDuration() {
            if (style == EaseStyleDef.SPRING) {
                return Math.round(SpringInterpolator.settleSeconds(
                        (float) factor(0, 0.95), (float) factor(1, 0.35)) * 1000);
            }
            return Math.round(factor(0, DEFAULT_DURATION));
        }
    }

    public static EaseStyle getStyle(int style, float... factors) {
        return style < 0 ? new EaseStyle(style, factors) : new InterpolateEaseStyle(style, factors);
    }

    public static TimeInterpolator getInterpolator(InterpolateEaseStyle style) {
        return getInterpolator(style.style, style.factors);
    }

    public static TimeInterpolator getInterpolator(int style, double... factors) {
        switch (style) {
            case EaseStyleDef.SPRING:
                return new SpringInterpolator(factors.length > 0 ? (float) factors[0] : 0.95f,
                        factors.length > 1 ? (float) factors[1] : 0.35f);
            case EaseStyleDef.QUAD_IN:
            case EaseStyleDef.QUAD_OUT:
            case EaseStyleDef.QUAD_INOUT:
                return power(2, (style - EaseStyleDef.QUAD_IN) % 3);
            case EaseStyleDef.CUBIC_IN:
            case EaseStyleDef.CUBIC_OUT:
            case EaseStyleDef.CUBIC_INOUT:
                return power(3, (style - EaseStyleDef.CUBIC_IN) % 3);
            case EaseStyleDef.QUART_IN:
            case EaseStyleDef.QUART_OUT:
            case EaseStyleDef.QUART_INOUT:
                return power(4, (style - EaseStyleDef.QUART_IN) % 3);
            case EaseStyleDef.QUINT_IN:
            case EaseStyleDef.QUINT_OUT:
            case EaseStyleDef.QUINT_INOUT:
                return power(5, (style - EaseStyleDef.QUINT_IN) % 3);
            case EaseStyleDef.SIN_IN:
                return t -> (float) (1 - Math.cos(t * Math.PI / 2));
            case EaseStyleDef.SIN_OUT:
                return t -> (float) Math.sin(t * Math.PI / 2);
            case EaseStyleDef.SIN_INOUT:
                return t -> (float) (-(Math.cos(Math.PI * t) - 1) / 2);
            case EaseStyleDef.EXPO_IN:
                return t -> t <= 0 ? 0 : (float) Math.pow(2, 10 * t - 10);
            case EaseStyleDef.EXPO_OUT:
                return t -> t >= 1 ? 1 : (float) (1 - Math.pow(2, -10 * t));
            case EaseStyleDef.EXPO_INOUT:
                return t -> t <= 0 ? 0 : t >= 1 ? 1 : t < 0.5f
                        ? (float) (Math.pow(2, 20 * t - 10) / 2)
                        : (float) ((2 - Math.pow(2, -20 * t + 10)) / 2);
            default:
                return new LinearInterpolator();
        }
    }

    /** kind 0: ease in, 1: ease out, 2: in and out. */
    private static TimeInterpolator power(int n, int kind) {
        switch (kind) {
            case 0:
                return t -> (float) Math.pow(t, n);
            case 1:
                return t -> (float) (1 - Math.pow(1 - t, n));
            default:
                return t -> t < 0.5f ? (float) (Math.pow(2, n - 1) * Math.pow(t, n))
                        : (float) (1 - Math.pow(-2 * t + 2, n) / 2);
        }
    }
}
