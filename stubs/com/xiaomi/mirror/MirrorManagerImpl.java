package com.xiaomi.mirror;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the mirror SDK's app-side manager (not served): no mirror service runs, so no menu
 * is ever queried and activity starts are told to nobody.
 */
public class MirrorManagerImpl {
    private static MirrorManagerImpl sInstance;

    private MirrorManagerImpl() {
    }

    public static synchronized MirrorManagerImpl get(Context context) {
        if (sInstance == null) {
            sInstance = new MirrorManagerImpl();
        }
        return sInstance;
    }

    /** No mirror service will query the listener. */
    public void setOnMirrorMenuQueryListener(View view, OnMirrorMenuQueryListener listener) {
    }

    /** No mirror service to tell. */
    public void notifyStartActivity(Intent intent) {
    }

    /** No mirror service to tell. */
    public void notifyStartActivityFromRecents(int taskId, Bundle options) {
    }
}
