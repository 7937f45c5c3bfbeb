package com.android.server.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook WallpaperCropperStub: the default does nothing; a registered implementation takes over. */
public class WallpaperCropperStub {

    public static WallpaperCropperStub getInstance() {
        return MiuiStubUtil.getInstance(WallpaperCropperStub.class);
    }

    public Bitmap.CompressFormat getWallpaperCompressFormat(BitmapFactory.Options options) {
        return null;
    }
}
