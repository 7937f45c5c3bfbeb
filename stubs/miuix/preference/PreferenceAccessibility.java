package miuix.preference;

/** Stand-in for the miuix preference library (not served): whether a preference row is exposed to accessibility. */
public interface PreferenceAccessibility {
    boolean isAccessibilityEnabled();
}
