package android.mysupport.v7.widget;

/** Stand-in for the repackaged v7 PagerSnapHelper (not served): the androidx one under its old package name. */
public class PagerSnapHelper extends androidx.recyclerview.widget.PagerSnapHelper {
}
