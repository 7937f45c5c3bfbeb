package android.graphics;

/** Stand-in for the host framework's BitmapFactoryStub. */
public interface BitmapFactoryStub {

}
