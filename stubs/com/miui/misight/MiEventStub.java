package com.miui.misight;

import com.miui.base.MiuiStubRegistry;
import com.miui.base.annotations.MiuiStubHead;

/**
 * Stand-in for the OS diagnostics event stub (not served): a new event per call from the registered
 * implementation; the base keeps only the event id.
 */
@MiuiStubHead(manifestName = "com.miui.misight.MiSightStub$$")
public class MiEventStub {
    private int mEventId;

    /** A new event from the registered implementation, or a bare one when none is registered. */
    public static MiEventStub newInstance() {
        MiEventStub impl = MiuiStubRegistry.get(MiEventStub.class, false);
        return impl != null ? impl : new MiEventStub();
    }

    public int getEventId() {
        return mEventId;
    }

    public MiEventStub init(int eventId) {
        mEventId = eventId;
        return this;
    }

    public MiEventStub addInt(String name, int value) {
        return this;
    }

    public MiEventStub addLong(String name, long value) {
        return this;
    }

    public MiEventStub addBool(String name, boolean value) {
        return this;
    }

    public MiEventStub addStr(String name, String value) {
        return this;
    }

    public String getMiEventStr() {
        return "";
    }
}
