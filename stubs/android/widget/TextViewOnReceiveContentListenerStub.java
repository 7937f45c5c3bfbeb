package android.widget;

/** Stand-in for the host framework's hook on TextView's content receiving. */
public interface TextViewOnReceiveContentListenerStub {
}
