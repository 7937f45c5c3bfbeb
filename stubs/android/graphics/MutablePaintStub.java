package android.graphics;

/** Stand-in for the host framework's MutablePaintStub: per-paint state of the OS font hooks. */
public class MutablePaintStub {
    /** The typeface that the paint's user last set, before any font substitution. */
    protected Typeface mShowTypeface;
}
