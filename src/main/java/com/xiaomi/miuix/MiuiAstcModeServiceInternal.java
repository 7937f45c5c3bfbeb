/*
 * Defines the ASTC mode queries and dump that the stub implementation forwards to.
 */
package com.xiaomi.miuix;

import java.io.PrintWriter;

public interface MiuiAstcModeServiceInternal {
    void dump(PrintWriter pw, String prefix);

    AstcConfig getAstcConfig();

    boolean isAstcEnabled();

    boolean shouldCompressAstc();
}
