/*
 * Maps scroll positions past [leftBound, rightBound] through a damping curve and back again. An
 * overshoot that is a fraction p of overScrollSize (capped at 1) lands at the bound plus
 * overScrollSize·(13/75)((p−1)³+1), and reverseDampingEffect inverts this. Values inside the
 * range, null bounds and a zero overScrollSize pass through unchanged.
 */
package com.miui.home.launcher;

public class OverscrollCalculateUtil {

    public static class ScrollBounds {
        final float leftBound;
        final int overScrollSize;
        final float rightBound;

        ScrollBounds(float leftBound, float rightBound, int overScrollSize) {
            this.leftBound = leftBound;
            this.rightBound = rightBound;
            this.overScrollSize = overScrollSize;
        }
    }

    private enum ScrollDirection {
        LEFT,
        RIGHT,
    }

    private static class OverScrollData {
        final float distance;
        final ScrollDirection direction;

        OverScrollData(float distance, ScrollDirection direction) {
            this.distance = distance;
            this.direction = direction;
        }
    }

    /**
     * With rightBound 0 and overScrollSize 100, an input of 17.33 gives a percent of 0.1733. That
     * maps back to 1, so the raw position returned is 100.
     */
    public static float reverseDampingEffect(float value, ScrollBounds bounds) {
        OverScrollData overScrollData = getValidScrollData(value, bounds);
        if (overScrollData == null) {
            return value;
        }
        float compensation = calDelta(dampingPerToRealPer(getValidPercent(overScrollData, bounds)), bounds);
        switch (overScrollData.direction) {
            case LEFT:
                return bounds.leftBound - compensation;
            case RIGHT:
                return bounds.rightBound + compensation;
            default:
                return value;
        }
    }

    /**
     * With rightBound 0 and overScrollSize 100, a value of 100 gives percent 1 and a damping
     * percent of 13/75, so the result is about 17.33. Because of the cap, any value farther out
     * also yields about 17.33.
     */
    public static float applyDampingEffect(float value, ScrollBounds bounds) {
        OverScrollData overScrollData = getValidScrollData(value, bounds);
        if (overScrollData == null) {
            return value;
        }
        float compensation = calDelta(realPerToDampingPer(getValidPercent(overScrollData, bounds)), bounds);
        switch (overScrollData.direction) {
            case LEFT:
                return (overScrollData.distance - compensation) + value;
            case RIGHT:
                return value - (overScrollData.distance - compensation);
            default:
                return value;
        }
    }

    private static float calDelta(float percent, ScrollBounds bounds) {
        return bounds.overScrollSize * percent;
    }

    private static float getValidPercent(OverScrollData overScrollData, ScrollBounds bounds) {
        return Math.min(overScrollData.distance / bounds.overScrollSize, 1.0F);
    }

    // Inverts realPerToDampingPer by solving its cubic with Cardano's formula.
    private static float dampingPerToRealPer(float dampingPer) {
        // Since realPerToDampingPer(x) equals (13/75)((x−1)³+1), this solves y³+q=0 with y=x−1 and
        // p=0, whose real root is cbrt(−q). For example, a damping percent of 13/75 gives q=0, so
        // the method returns 1.
        double q = 1.0d - (dampingPer * 75.0d / 13.0d);
        double p = 0.0d;
        double t = ((q * q) / 4.0d) + ((p * p * p) / 27.0d);
        double realPer;
        if (t >= 0.0d) {
            double w = Math.sqrt(t);
            realPer = Math.cbrt((-(q / 2.0d)) + w) + Math.cbrt((-(q / 2.0d)) - w);
        } else {
            double u = Math.sqrt(-(p / 3.0d));
            realPer = ((2.0d * u) * Math.cos(Math.acos(-q / (u * 2.0d)) / 3.0d));
        }
        return (float) (realPer + 1.0d);
    }

    private static OverScrollData getValidScrollData(float value, ScrollBounds bounds) {
        if (bounds == null || bounds.overScrollSize == 0) {
            return null;
        }
        return calculateOverScrollData(value, bounds);
    }

    private static OverScrollData calculateOverScrollData(float value, ScrollBounds bounds) {
        if (value > bounds.rightBound) {
            return new OverScrollData(value - bounds.rightBound, ScrollDirection.RIGHT);
        }
        if (value < bounds.leftBound) {
            return new OverScrollData(bounds.leftBound - value, ScrollDirection.LEFT);
        }
        return null;
    }

    /**
     * Starts at 0 for input 0 and reaches 13/75 at input 1, rising throughout with zero slope at
     * 1.
     */
    private static float realPerToDampingPer(float percent) {
        return (((percent * 13.0f) * percent) * percent) / 75.0f - (((13.0f * percent) * percent) / 25.0f) + ((percent * 13.0f) / 25.0f);
    }
}
