package android.graphics;

/** Stand-in for the host framework's ImageDecoderStub. */
public interface ImageDecoderStub {

}
