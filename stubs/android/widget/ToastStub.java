package android.widget;

/** Stand-in for the host framework's ToastStub. */
public interface ToastStub {

}
