/*
 * Lets system_server adjust the zygote's USAP pool; calls from any other process return without
 * effect. setUsapCount sends a launched-count command to the primary zygote and waits for its
 * integer reply, while setZygotesOfUsapPoolStatus keeps a count of enable and disable requests and
 * sets ZYGOTE_PROCESS's global USAP flag from it. isUsapOk reports whether both persist properties
 * were true when the class was loaded.
 */
package android.os;

import android.util.Log;
import android.util.Slog;

import com.miui.base.MiuiStubUtil;

import java.io.IOException;

public class DynamicUsap extends DynamicUsapStub {
    public static final String LOG_TAG = "DynamicUsap";

    private static final Object mUsapLock = new Object();
    private static boolean mGlobalUsapEnabled = true;
    /**
     * Starts at 1, so one disable request turns the pool off: 1 becomes 0 and the flag goes false,
     * and a later enable brings it back to 1 and true.
     */
    private static int mUsapEnableCount = 1;

    private static boolean mUsapEnable = SystemProperties.getBoolean("persist.sys.usap_pool_enabled", false)
            && SystemProperties.getBoolean("persist.sys.dynamic_usap_enabled", false);

    public static DynamicUsap getInstance() {
        return (DynamicUsap) MiuiStubUtil.getImpl(DynamicUsapStub.class);
    }

    public boolean isUsapOk() {
        return mUsapEnable;
    }

    public void setUsapCount(int count) {
        if (!Process.myProcessName().equals("system_server")) {
            return;
        }
        // An argument-count line of "1" followed by the single argument, each ended by a newline.
        final String command = "1" + '\n' + "--launched-usapcount=" + count + '\n';
        // Holding the zygote lock keeps this write and the read of its reply from interleaving
        // with other zygote commands.
        synchronized(Process.ZYGOTE_PROCESS.mLock) {
            try {
                Process.ZYGOTE_PROCESS.attemptConnectionToPrimaryZygote();
                Process.ZYGOTE_PROCESS.primaryZygoteState.mZygoteOutputWriter.write(command);
                Process.ZYGOTE_PROCESS.primaryZygoteState.mZygoteOutputWriter.flush();
            } catch (IOException ioe) {
                Log.w(LOG_TAG, "Failed to inform zygotes of USAP pool count: "
                        + ioe.getMessage());
                return;
            }

            try {
                Process.ZYGOTE_PROCESS.primaryZygoteState.mZygoteInputStream.readInt();
                Slog.i(LOG_TAG, "ZygoteServer usapcount inform finish!");
            } catch(IOException ioe) {
                Log.w(LOG_TAG, "USAP pool usapcount  cause an irrecoverable error"
                    + ioe.getMessage());
                // A failed reply read closes the primary zygote connection.
                Process.ZYGOTE_PROCESS.primaryZygoteState.close();
            }
        }
    }

    public void setZygotesOfUsapPoolStatus(boolean status) {
        if (!Process.myProcessName().equals("system_server")) {
            return;
        }
        synchronized (mUsapLock) {
            if (status) {
                ++mUsapEnableCount;
            } else {
                --mUsapEnableCount;
            }

            Slog.i(LOG_TAG, "usapEnableCount:"+mUsapEnableCount);
            // The count has already changed, so a request matching the current flag only shifts
            // the count.
            if (Process.ZYGOTE_PROCESS.mGlobalUsapEnabled == status) {
                return;
            }
            // The flag follows whether the count is positive, not the requested status.
            if (mUsapEnableCount > 0) {
                Process.ZYGOTE_PROCESS.mGlobalUsapEnabled = true;
            } else {
                Process.ZYGOTE_PROCESS.mGlobalUsapEnabled = false;
            }
        }

        // only inform the zygotes when the USAP pool property is enabled
        if (Process.ZYGOTE_PROCESS.fetchUsapPoolEnabledProp()) {
            try {
                Process.ZYGOTE_PROCESS.informZygotesOfUsapPoolStatus();
            } catch(IllegalStateException e) {
                Log.w(LOG_TAG, "USAP pool usapstatus  cause an irrecoverable error"
                    + e.getMessage());
            }
        }
    }
}
