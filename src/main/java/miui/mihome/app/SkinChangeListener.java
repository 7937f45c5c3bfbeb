package miui.mihome.app;

/**
 * Told when the system switches between the light and the dark skin.
 */
public interface SkinChangeListener {
    void onSkinChanged(boolean dark);
}
