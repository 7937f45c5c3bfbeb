package android.view;

/** Stand-in for the host framework's VsyncRateControllerStub. */
public interface VsyncRateControllerStub {

}
