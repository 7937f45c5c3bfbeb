package miuix.preference;

/** Stand-in for the miuix preference library (not served): the place of a row in its card group. */
public interface PreferencedynamicGroupController {
    int getGroupItemType();
}
