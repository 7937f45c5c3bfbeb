package miuix.animation.listener;

import java.util.Collection;
import java.util.Objects;

import miuix.animation.property.FloatProperty;
import miuix.animation.property.IIntValueProperty;

/** Stand-in for the miuix animation library (not served): the state of one property in a transition frame. */
public class UpdateInfo {
    public final FloatProperty property;
    public final boolean useInt;
    /** Units per second. */
    public float velocity;
    public boolean isCompleted;
    private double mValue;

    public UpdateInfo(FloatProperty property) {
        this.property = property;
        useInt = property instanceof IIntValueProperty;
    }

    public void setValue(double value) {
        mValue = value;
    }

    public float getFloatValue() {
        return (float) mValue;
    }

    public int getIntValue() {
        return (int) Math.round(mValue);
    }

    public static UpdateInfo findByName(Collection<UpdateInfo> list, String name) {
        if (list != null) {
            for (UpdateInfo info : list) {
                if (info.property != null && Objects.equals(info.property.getName(), name)) {
                    return info;
                }
            }
        }
        return null;
    }

    public static UpdateInfo findBy(Collection<UpdateInfo> list, FloatProperty property) {
        if (list != null) {
            for (UpdateInfo info : list) {
                if (Objects.equals(info.property, property)) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "UpdateInfo{" + property + ", value=" + mValue + ", velocity=" + velocity
                + ", completed=" + isCompleted + "}";
    }
}
