package miui.resourcebrowser.controller.online;

/**
 * Runs once the user is signed in.
 */
public interface LoginCallback {
    void onLoggedIn();
}
