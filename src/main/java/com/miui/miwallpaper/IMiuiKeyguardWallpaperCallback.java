/*
 * A binder interface type that declares nothing beyond IInterface.
 */
package com.miui.miwallpaper;

import android.os.IInterface;

public interface IMiuiKeyguardWallpaperCallback extends IInterface {
}
