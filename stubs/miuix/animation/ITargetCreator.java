package miuix.animation;

/** Stand-in for the miuix animation library (not served): makes the target for an object. */
public interface ITargetCreator<T> {
    IAnimTarget createTarget(T targetObject);
}
