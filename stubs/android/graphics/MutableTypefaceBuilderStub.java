package android.graphics;

/** Stand-in for the host framework's typeface builder hook (no members are called). */
public interface MutableTypefaceBuilderStub {
}
