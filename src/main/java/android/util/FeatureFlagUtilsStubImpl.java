package android.util;

public class FeatureFlagUtilsStubImpl implements FeatureFlagUtilsStub {
    /**
     * Protected, so only subclasses or code in the same package can construct it.
     */
    protected FeatureFlagUtilsStubImpl() {
        // nothing to do here
    }
}
