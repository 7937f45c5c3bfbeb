package android.os;

/** Stand-in for the OS's binder allocation tracking hook: tracking is on in debuggable builds only. */
public class BinderStub {
    public static final boolean ENABLED = Build.IS_DEBUGGABLE;

    public boolean isEnabled() {
        return ENABLED;
    }
}
