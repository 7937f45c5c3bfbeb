package miuix.autodensity;

/** Stand-in for the miuix autodensity library (not served): an activity that says whether its density should follow the screen. */
public interface IDensity {
    boolean shouldAdaptAutoDensity();
}
