package com.miui.misight;

/** Stand-in for the OS diagnostics service client (not served): events are built but reach no service. */
public final class MiSight {

    private MiSight() {
    }

    public static MiEvent constructEvent(int eventId, Object... params) {
        return new MiEvent(eventId);
    }

    /** No diagnostics service is reachable, so the event is dropped. */
    public static void sendEvent(MiEvent event) {
    }
}
