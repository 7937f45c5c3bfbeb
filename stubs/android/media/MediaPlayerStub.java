package android.media;

/** Stand-in for the host framework's MediaPlayerStub. */
public interface MediaPlayerStub {

}
