/*
 * Supplies WallpaperCropperImpl instances to MiuiStubRegistry. provideSingleton returns one shared
 * instance, created when the nested holder class is first initialized, and provideNewInstance
 * builds a fresh one on every call.
 */
package com.android.server.wallpaper;

import com.miui.base.MiuiStubRegistry;

public final class WallpaperCropperImpl$Provider implements MiuiStubRegistry.ImplProvider<WallpaperCropperImpl> {
  public WallpaperCropperImpl provideSingleton() {
    return SINGLETON.INSTANCE;
  }

  public WallpaperCropperImpl provideNewInstance() {
    return new WallpaperCropperImpl();
  }

  public static final class SINGLETON {
    public static final WallpaperCropperImpl INSTANCE = new WallpaperCropperImpl();
  }
}
