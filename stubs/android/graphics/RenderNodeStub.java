package android.graphics;

/** Stand-in for the host framework's RenderNodeStub. */
public class RenderNodeStub {

}
