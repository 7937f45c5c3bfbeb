package android.widget;

/** Stand-in for the host framework's TextViewStub. */
public class TextViewStub {

}
