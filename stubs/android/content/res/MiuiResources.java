package android.content.res;

import android.util.DisplayMetrics;

/** Stand-in for the OS's themed Resources subclass; plain Resources here are never one. */
public class MiuiResources extends Resources {

    public MiuiResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }
}
