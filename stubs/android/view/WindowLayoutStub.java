package android.view;

/** Stand-in for the host framework's WindowLayoutStub. */
public interface WindowLayoutStub {

}
