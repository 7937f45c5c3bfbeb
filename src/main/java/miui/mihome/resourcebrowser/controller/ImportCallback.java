package miui.mihome.resourcebrowser.controller;

/**
 * Told when the state of an import handler (idle, copying, installing) changes.
 */
public interface ImportCallback {
    void onImportChanged();
}
