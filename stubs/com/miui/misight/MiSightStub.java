package com.miui.misight;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS diagnostics event stub (not served): with no implementation registered, events go nowhere. */
public class MiSightStub {
    public static MiSightStub get() {
        return MiuiStubUtil.getInstance(MiSightStub.class);
    }

    public void sendEvent(MiEventStub event) {
    }

    public MiEventStub constructEvent(int eventId, Object... object) {
        return MiEventStub.newInstance().init(eventId);
    }
}
