package android.graphics;

/**
 * Typeface builder hook registered for MutableTypefaceBuilderStub; the framework calls no member of it.
 */
public class MutableTypefaceBuilderStubImpl implements MutableTypefaceBuilderStub {
}
