package miuix.animation;

import miuix.animation.utils.EaseManager;

/** Stand-in for the miuix animation library (not served): named ease styles. */
public class FolmeEase {
    public static EaseManager.EaseStyle spring(float damping, float response) {
        return EaseManager.getStyle(EaseManager.EaseStyleDef.SPRING_PHY, damping, response);
    }

    public static EaseManager.EaseStyle linear(long duration) {
        return EaseManager.getStyle(EaseManager.EaseStyleDef.LINEAR, duration);
    }

    public static EaseManager.EaseStyle quadIn(long duration) {
        return EaseManager.getStyle(EaseManager.EaseStyleDef.QUAD_IN, duration);
    }

    public static EaseManager.EaseStyle quadOut(long duration) {
        return EaseManager.getStyle(EaseManager.EaseStyleDef.QUAD_OUT, duration);
    }

    public static EaseManager.EaseStyle sinIn(long duration) {
        return EaseManager.getStyle(EaseManager.EaseStyleDef.SIN_IN, duration);
    }

    public static EaseManager.EaseStyle sinOut(long duration) {
        return EaseManager.getStyle(EaseManager.EaseStyleDef.SIN_OUT, duration);
    }
}
