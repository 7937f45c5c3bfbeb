package miuix.visual.check;

/** Stand-in for the miuix visual check widgets (not served): a part of a check box that shows its checked state. */
public interface VisualCheckItem {
    void onChecked(boolean checked);
}
