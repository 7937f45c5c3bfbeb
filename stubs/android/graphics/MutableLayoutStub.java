package android.graphics;

/** Stand-in for the host framework's text layout hook (no members are called). */
public interface MutableLayoutStub {
}
