package android.app.wallpaper;

/**
 * Test support: Robolectric 4.18.1's wallpaper shadow names this Android 16 type in its method
 * signatures, and android-all for SDK 35 lacks it, so the shadow could not load without it.
 */
public final class WallpaperDescription {
}
