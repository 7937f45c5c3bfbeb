package miuix.preference;

/** Stand-in for the miuix preference library (not served): how a preference row is drawn. */
public interface PreferenceStyle {
    /** Whether the row sits on a card. */
    boolean enabledCardStyle();

    /** Whether the row animates when pressed. */
    boolean isTouchAnimationEnable();
}
