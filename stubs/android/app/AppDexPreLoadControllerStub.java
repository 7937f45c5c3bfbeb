package android.app;

/** Stand-in for the host framework's AppDexPreLoadControllerStub. */
public interface AppDexPreLoadControllerStub {

}
