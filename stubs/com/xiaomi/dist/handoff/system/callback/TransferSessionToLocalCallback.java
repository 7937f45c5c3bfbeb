package com.xiaomi.dist.handoff.system.callback;

/** Stand-in for the handoff SDK's transfer result callback (not served). */
public interface TransferSessionToLocalCallback {
    void onComplete(int resultCode);

    void onError(int errorCode, String message);
}
