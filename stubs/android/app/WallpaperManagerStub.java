package android.app;

/** Stand-in for the host framework's WallpaperManagerStub. */
public interface WallpaperManagerStub {

}
