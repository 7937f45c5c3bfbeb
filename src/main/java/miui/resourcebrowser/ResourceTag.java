package miui.resourcebrowser;

/**
 * Marks the classes of the resource browser; they log under its tag.
 */
public interface ResourceTag {
    String TAG = "Theme";
}
