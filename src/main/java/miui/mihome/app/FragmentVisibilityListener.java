package miui.mihome.app;

/**
 * Told when its fragment's page is shown or hidden.
 */
public interface FragmentVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
