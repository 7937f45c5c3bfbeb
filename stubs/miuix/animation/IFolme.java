package miuix.animation;

/** Stand-in for the miuix animation library (not served): the styles of one or more targets. */
public interface IFolme {
    IStateStyle state();

    ITouchStyle touch();

    IVisibleStyle visible();

    /** Stops every transition of the targets. */
    void cancel();
}
