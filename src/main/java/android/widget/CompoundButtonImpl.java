package android.widget;

/**
 * Compound button hook registered for CompoundButtonStub; the framework calls no member of it.
 */
public class CompoundButtonImpl implements CompoundButtonStub {
}
