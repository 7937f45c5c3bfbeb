package android.graphics;

/**
 * Text layout hook registered for MutableLayoutStub; the framework calls no member of it.
 */
public class MutableLayoutStubImpl implements MutableLayoutStub {
}
