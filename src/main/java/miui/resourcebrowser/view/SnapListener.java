package miui.resourcebrowser.view;

/**
 * Told which screen a screen view is about to settle on.
 */
public interface SnapListener {
    void snapToScreen(int whichScreen);
}
