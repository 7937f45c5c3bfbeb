package miuix.animation.listener;

import java.util.Collection;

import miuix.animation.property.FloatProperty;
import miuix.animation.property.IIntValueProperty;

/**
 * Stand-in for the miuix animation library (not served): callbacks of one transition, each with
 * the transition's tag. Every callback does nothing unless overridden.
 */
public abstract class TransitionListener {
    public void onBegin(Object toTag) {
    }

    public void onBegin(Object toTag, UpdateInfo update) {
    }

    /** One call per frame with every property that changed in it. */
    public void onUpdate(Object toTag, Collection<UpdateInfo> updateList) {
    }

    public void onUpdate(Object toTag, FloatProperty property, float value, boolean isCompleted) {
    }

    public void onUpdate(Object toTag, FloatProperty property, float value, float velocity, boolean isCompleted) {
    }

    public void onUpdate(Object toTag, IIntValueProperty property, int value, float velocity, boolean isCompleted) {
    }

    public void onComplete(Object toTag) {
    }

    public void onComplete(Object toTag, UpdateInfo update) {
    }

    public void onCancel(Object toTag) {
    }

    public void onCancel(Object toTag, UpdateInfo update) {
    }
}
