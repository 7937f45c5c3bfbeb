package com.xiaomi.mirror.synergy;

import android.content.ContentResolver;
import android.os.Bundle;

/** Stand-in for the synergy SDK's call to the mirror service (not served): no mirror service runs, so no call is sent and no reply comes back. */
final class CallMethod {
    private CallMethod() {
    }

    static Bundle doCall(ContentResolver resolver, String method, String arg, Bundle extras) {
        return null;
    }
}
