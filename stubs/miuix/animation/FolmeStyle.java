package miuix.animation;

import miuix.animation.property.FloatProperty;

/** Stand-in for the miuix animation library (not served): what every style of a target can do. */
public interface FolmeStyle {
    /** Sets values at once; see {@link IStateStyle} for the arguments. */
    IStateStyle setTo(Object... args);

    /** Starts a transition; see {@link IStateStyle} for the arguments. */
    IStateStyle to(Object... args);

    /** Stops every running transition where it is. */
    void cancel();

    void cancel(FloatProperty... properties);

    void cancel(String... propertyNames);

    /** Puts the given properties (FloatProperty or name), or all, on their end values. */
    void end(Object... properties);

    /** Stops everything and forgets the states set up so far. */
    void clean();
}
