package android.app;

import android.content.Context;

/** Stand-in for the OS download manager with its additions: the platform download manager as it is. */
public class MiuiDownloadManager extends DownloadManager {

    public MiuiDownloadManager(Context context) {
        super(context);
    }
}
