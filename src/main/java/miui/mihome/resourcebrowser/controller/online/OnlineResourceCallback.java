package miui.mihome.resourcebrowser.controller.online;

/**
 * Marks a screen or list whose resources come from the store, so it may be asked to load more.
 */
public interface OnlineResourceCallback {
}
