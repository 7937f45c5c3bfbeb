package miuix.popupwidget.internal.strategy;

/** Stand-in for the miuix popup widgets (not served): how a popup sizes and places itself. */
public interface IPopupWindowStrategy {
    void measureContentSize(PopupWindowSpec spec);

    boolean isNeedScroll(int line, PopupWindowSpec spec);

    int getXInWindow(PopupWindowSpec spec);

    int getYInWindow(PopupWindowSpec spec);
}
