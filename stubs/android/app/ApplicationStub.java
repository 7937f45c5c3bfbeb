package android.app;

/** Stand-in for the host framework's ApplicationStub. */
public class ApplicationStub {

}
