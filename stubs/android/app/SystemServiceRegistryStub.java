package android.app;

/** Stand-in for the host framework's SystemServiceRegistryStub. */
public interface SystemServiceRegistryStub {

}
