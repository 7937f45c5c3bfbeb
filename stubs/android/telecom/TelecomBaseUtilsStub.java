package android.telecom;

/** Stand-in for the OS telecom utility hook: the registered implementation extends {@link StubInstanceBase}. */
public class TelecomBaseUtilsStub {

    /** Base of the implementation. */
    public abstract static class StubInstanceBase {
        /** Whether private call details may appear in logs. */
        public abstract boolean canShowPrivateInfo();
    }
}
