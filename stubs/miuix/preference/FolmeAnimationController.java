package miuix.preference;

/** Stand-in for the miuix preference library (not served): whether a preference row animates when pressed. */
public interface FolmeAnimationController {
    boolean isTouchAnimationEnable();
}
