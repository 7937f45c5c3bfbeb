package miui.resourcebrowser.view;

/**
 * The actions of a resource's button bar.
 */
public interface OperationListener {
    void refresh();

    void onBuy();

    void onPick();

    void onDownload();

    void onApply();

    void onDelete();

    void onCancel();
}
