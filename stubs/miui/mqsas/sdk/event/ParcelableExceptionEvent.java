package miui.mqsas.sdk.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the OS's parcel wrapper of report events: writes the event's class name and then
 * the event itself, and reads it back through that class's CREATOR.
 */
public class ParcelableExceptionEvent implements Parcelable {
    private final ExceptionEvent mEvent;

    private ParcelableExceptionEvent(ExceptionEvent event) {
        mEvent = event;
    }

    /** A wrapper of the event, or null when the event can't be parceled. */
    public static ParcelableExceptionEvent obtain(ExceptionEvent event) {
        return event instanceof Parcelable ? new ParcelableExceptionEvent(event) : null;
    }

    public ExceptionEvent getEvent() {
        return mEvent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEvent.getClass().getName());
        ((Parcelable) mEvent).writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<ParcelableExceptionEvent> CREATOR =
            new Parcelable.Creator<ParcelableExceptionEvent>() {
        @Override
        public ParcelableExceptionEvent createFromParcel(Parcel in) {
            String className = in.readString();
            try {
                Parcelable.Creator<?> creator = (Parcelable.Creator<?>) Class.forName(className)
                        .getField("CREATOR").get(null);
                return new ParcelableExceptionEvent((ExceptionEvent) creator.createFromParcel(in));
            } catch (ReflectiveOperationException | ClassCastException | NullPointerException e) {
                return new ParcelableExceptionEvent(null);
            }
        }

        @Override
        public ParcelableExceptionEvent[] newArray(int size) {
            return new ParcelableExceptionEvent[size];
        }
    };
}
