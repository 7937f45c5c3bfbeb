package miui.resourcebrowser;

/**
 * Marks the classes that act on the resources of the resource browser.
 */
public interface ResourceCallback {
}
