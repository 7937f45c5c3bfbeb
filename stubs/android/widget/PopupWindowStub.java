package android.widget;

/** Stand-in for the host framework's PopupWindowStub. */
public interface PopupWindowStub {

}
