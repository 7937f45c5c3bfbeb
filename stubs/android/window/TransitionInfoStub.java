package android.window;

/** Stand-in for the host framework's TransitionInfoStub. */
public class TransitionInfoStub {

}
