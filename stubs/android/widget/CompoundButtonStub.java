package android.widget;

/** Stand-in for the host framework's compound button hook (no members are called). */
public interface CompoundButtonStub {
}
