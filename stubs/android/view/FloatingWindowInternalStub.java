package android.view;

/** Stand-in for the host framework's FloatingWindowInternalStub. */
public class FloatingWindowInternalStub {

}
