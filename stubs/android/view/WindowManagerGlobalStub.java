package android.view;

/** Stand-in for the host framework's WindowManagerGlobalStub. */
public class WindowManagerGlobalStub {

}
