package com.xiaomi.miuix;

/** Stand-in for the OS ASTC texture mode configuration (not served). */
public class AstcConfig {
}
