package android.graphics;

/** Stand-in for the host framework's LayoutEngineStub. */
public class LayoutEngineStub {

}
