package miui.resourcebrowser.controller.online;

/**
 * Names used with the account manager.
 */
public interface AccountConstants {
    String AUTH_TOKEN_TYPE = "thememarket";
}
