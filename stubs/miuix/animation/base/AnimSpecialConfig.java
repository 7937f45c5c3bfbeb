package miuix.animation.base;

/** Stand-in for the miuix animation library (not served): the ease, delay and start velocity of one property. */
public class AnimSpecialConfig extends AnimConfig {
}
