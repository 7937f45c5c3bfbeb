package com.xiaomi.dist.handoff.system;

/** Stand-in for the handoff package's logger (not served): the SDK logger under this package's name. */
final class Log extends com.xiaomi.dist.utils.Log {
    private Log() {
    }
}
