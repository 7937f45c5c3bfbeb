package com.xiaomi.market.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the market update SDK (not served): no market is reachable, so every check reports
 * on the main thread that it failed, with no update, and there is never an update to arrange.
 */
public final class XiaomiUpdateAgent {
    /** The status of a check that could not reach the market. */
    private static final int STATUS_NO_MARKET = 3;

    private static XiaomiUpdateListener sListener;

    private XiaomiUpdateAgent() {
    }

    public static void setUpdateListener(XiaomiUpdateListener listener) {
        sListener = listener;
    }

    public static void update(Context context, boolean onlyWifi) {
        XiaomiUpdateListener listener = sListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onUpdateReturned(STATUS_NO_MARKET, null));
        }
    }

    /** Installs the update found by the last check: never one here. */
    public static void arrange() {
    }

    /** The check's options change nothing, as no check reaches the market. */
    public static void enableDebug(boolean debug) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setCheckUpdateOnlyWifi(boolean onlyWifi) {
    }
}
