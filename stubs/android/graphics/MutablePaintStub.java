package android.graphics;

/** Stand-in for the host framework's MutablePaintStub. */
public class MutablePaintStub {

}
