package android.window;

/** Stand-in for the host framework's MiSightHelperStub. */
public interface MiSightHelperStub {

}
