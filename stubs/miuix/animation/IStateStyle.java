package miuix.animation;

import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.FloatProperty;
import miuix.animation.utils.EaseManager;

/**
 * Stand-in for the miuix animation library (not served): moves targets between states. The
 * arguments of setTo and to are read in order: an {@link AnimState}, the tag of a state made with
 * {@link #setup}, or pairs of a property (a FloatProperty or a name) and its value, where a
 * number right after a pair is that property's velocity and a number with no property before it
 * belongs to the property named "defaultProperty"; any {@link AnimConfig} (or array of them)
 * says how to run.
 */
public interface IStateStyle extends FolmeStyle {
    String DEFAULT_PROPERTY = "defaultProperty";

    /** Makes the state with this tag the one that add, setTo and to work on. */
    IStateStyle setup(Object tag);

    IStateStyle add(FloatProperty property, float value);

    IStateStyle add(FloatProperty property, int value);

    IStateStyle add(String name, float value);

    IStateStyle add(String name, int value);

    /** The ease of the state made with {@link #setup}. */
    IStateStyle setEase(EaseManager.EaseStyle ease);

    IStateStyle fromTo(Object from, Object to, AnimConfig... configs);

    IStateStyle addListener(TransitionListener listener);

    IStateStyle removeListener(TransitionListener listener);

    /** A config used by every later transition of this style. */
    IStateStyle setConfig(AnimConfig config);

    /** The state made with {@link #setup}, or a new one. */
    AnimState getCurrentState();
}
