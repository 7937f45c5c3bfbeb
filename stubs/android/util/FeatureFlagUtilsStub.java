package android.util;

/** Stand-in for the host framework's FeatureFlagUtilsStub. */
public interface FeatureFlagUtilsStub {

}
