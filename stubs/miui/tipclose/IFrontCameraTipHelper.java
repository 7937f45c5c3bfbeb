package miui.tipclose;

/** Stand-in for the host framework's front camera tip helper: shows or hides the tip while the front camera is in use. */
public interface IFrontCameraTipHelper {
    void showTipForCamera(String callingPackageName);

    void hideTipForCamera();
}
