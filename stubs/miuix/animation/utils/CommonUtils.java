package miuix.animation.utils;

/** Stand-in for the miuix animation library (not served): small helpers of the engine. */
public class CommonUtils {
    public static <T> boolean isArrayEmpty(T[] array) {
        return array == null || array.length == 0;
    }
}
