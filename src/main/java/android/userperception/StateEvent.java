/*
 * Parcelable holder for one Bundle of state-event data, written and read as a single Bundle so it
 * can cross a binder call.
 */
package android.userperception;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * @hide
 * StateEvent 事件的类
 */
public class StateEvent implements Parcelable {

    /**
     * Stays null when the no-argument constructor is used, and is then written as a null Bundle.
     */
    private Bundle event;

    public StateEvent() {

    }

    public StateEvent(Bundle event) {
        this.event = event;
    }

    public StateEvent(Parcel in) {
        this.event = in.readBundle(getClass().getClassLoader());
    }

    public Bundle getEvent() {
        return event;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(event);
    }

    public static final Creator<StateEvent> CREATOR = new Creator<StateEvent>() {

        @Override
        public StateEvent createFromParcel(Parcel source) {
            // Reads the Bundle with the creator's own class loader and wraps it, giving the same
            // result as the Parcel constructor.
            return new StateEvent(source.readBundle(getClass().getClassLoader()));
        }

        @Override
        public StateEvent[] newArray(int size) {
            return new StateEvent[size];
        }
    };

}
