package miui.mihome.app;

/**
 * Told when the resource that a ResourceObserver watches changes.
 */
public interface ResourceChangeListener {
    void onResourceChanged(boolean isInterimChange);
}
