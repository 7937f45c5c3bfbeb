package android.media;

/** Stand-in for the host framework's MediaFunctionStub. */
public interface MediaFunctionStub {

}
