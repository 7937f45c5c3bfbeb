package com.miui.mishare.app.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.miui.mishare.app.connect.MiShareConnectivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the share service's print entry (not served): prints through the share service, so
 * without it the status is INVALID and a click prints nothing.
 */
public class PrintPresenter {
    private static final String TAG = "PrintPresenter";

    private final List<PrintStatusListener> mListeners = new ArrayList<>();
    private final PrintStatus mStatus;
    private List<Uri> mFiles;

    public PrintPresenter(Context context) {
        mStatus = MiShareConnectivity.isAvailable(context) ? PrintStatus.ENABLED : PrintStatus.INVALID;
    }

    /** Adds the listener and tells it the current status at once. */
    public void registerPrintListener(PrintStatusListener listener) {
        mListeners.add(listener);
        listener.onStatusChanged(mStatus);
    }

    public void unregisterPrintListener(PrintStatusListener listener) {
        mListeners.remove(listener);
    }

    public void setFiles(List<Uri> files) {
        mFiles = files;
    }

    public void onPrintClick(View view) {
        Log.e(TAG, "onPrintClick but the print service is not available, files: " + mFiles);
    }

    /** Whether printing can be offered. */
    public enum PrintStatus {
        INVALID, ENABLED, DISABLE
    }

    /** Told when the print status changes. */
    public interface PrintStatusListener {
        void onStatusChanged(PrintStatus status);
    }
}
