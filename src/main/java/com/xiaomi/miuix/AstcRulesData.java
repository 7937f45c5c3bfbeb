/*
 * Holds a version, a scale and two int flags for ASTC rules, exposed only through getters.
 */
package com.xiaomi.miuix;

public class AstcRulesData {

    private float scale;
    private long version;
    private int enableASTC;
    private int compressASTC;

    public long getVersion() {
        return this.version;
    }
    public int shouldEnableASTC() {
        return this.enableASTC;
    }

    public int shouldCompressASTC() {
        return this.compressASTC;
    }

    public float getScale() {
        return this.scale;
    }
}
