/*
 * Implements the ASTC helper stub by sending each query to the MiuiAstcModeServiceInternal local
 * service. While that service is not registered, the boolean queries return false, getAstcConfig
 * returns null and dump writes nothing.
 */
package com.xiaomi.miuix;

import com.android.server.LocalServices;

import java.io.PrintWriter;

// Forwards to the ASTC mode local service, looked up lazily on first use.
public class MiuiAstcModeStubImpl extends MiuiAstcModeHelperStub {
    private static final String TAG = "MiuiAstcModeHelperImpl";
    /**
     * Stays null until LocalServices returns a service, so every call retries the lookup until one
     * succeeds, and later calls reuse it.
     */
    private MiuiAstcModeServiceInternal mIMiuiAstcModeService = null;

    /**
     * Being synchronized, the null check and the cache write cannot interleave between threads, so
     * the lookup result is stored once per success.
     */
    public synchronized boolean isAstcEnabled() {
        if (this.mIMiuiAstcModeService == null) {
            this.mIMiuiAstcModeService = (MiuiAstcModeServiceInternal) LocalServices.getService(MiuiAstcModeServiceInternal.class);
        }
        // Null here means the lookup just failed, so the call falls through to the default result.
        MiuiAstcModeServiceInternal miuiAstcModeServiceInternal = this.mIMiuiAstcModeService;
        if (miuiAstcModeServiceInternal != null) {
            return miuiAstcModeServiceInternal.isAstcEnabled();
        }
        return false;
    }

    public synchronized boolean shouldCompressAstc() {
        if (this.mIMiuiAstcModeService == null) {
            this.mIMiuiAstcModeService = (MiuiAstcModeServiceInternal) LocalServices.getService(MiuiAstcModeServiceInternal.class);
        }
        MiuiAstcModeServiceInternal miuiAstcModeServiceInternal = this.mIMiuiAstcModeService;
        if (miuiAstcModeServiceInternal != null) {
            return miuiAstcModeServiceInternal.shouldCompressAstc();
        }
        return false;
    }

    public synchronized AstcConfig getAstcConfig() {
        if (this.mIMiuiAstcModeService == null) {
            this.mIMiuiAstcModeService = (MiuiAstcModeServiceInternal) LocalServices.getService(MiuiAstcModeServiceInternal.class);
        }
        MiuiAstcModeServiceInternal miuiAstcModeServiceInternal = this.mIMiuiAstcModeService;
        if (miuiAstcModeServiceInternal != null) {
            return miuiAstcModeServiceInternal.getAstcConfig();
        }
        // Callers get null rather than a default config when the service is missing, so they must
        // check for it.
        return null;
    }

    public synchronized void dump(PrintWriter pw, String prefix) {
        if (this.mIMiuiAstcModeService == null) {
            this.mIMiuiAstcModeService = (MiuiAstcModeServiceInternal) LocalServices.getService(MiuiAstcModeServiceInternal.class);
        }
        MiuiAstcModeServiceInternal miuiAstcModeServiceInternal = this.mIMiuiAstcModeService;
        // With no service, nothing is written to pw.
        if (miuiAstcModeServiceInternal != null) {
            miuiAstcModeServiceInternal.dump(pw, prefix);
        }
    }
}
