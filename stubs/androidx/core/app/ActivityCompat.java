package androidx.core.app;

import android.app.Activity;

import androidx.core.content.ContextCompat;

/** Stand-in for the androidx ActivityCompat (not served): hands on to the platform calls. */
public class ActivityCompat extends ContextCompat {
    protected ActivityCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
