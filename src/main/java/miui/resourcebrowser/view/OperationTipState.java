package miui.resourcebrowser.view;

/**
 * The tip a button bar shows: its text and how long (0 for as long as loading lasts, negative
 * for none).
 */
public class OperationTipState {
    public int duration = -1;
    public String title;
}
