/*
 * Notification strategy: doNotify runs for each listener, then onNotifyEnd, which does nothing by
 * default.
 */
package miuix.animation.listener;

public abstract class IListenerNotifier<T> {

    public void onNotifyEnd() {
    }

    public abstract void doNotify(T listener);
}
