package android.os;

/** Stand-in for the host framework's haptic pattern event: one vibration event of a dynamic effect. */
public abstract class Event {
    public int mType;
    public byte mVibId;
    public int mRelativeTime;
    public int mIntensity;
    public int mFreq;

    /** Number of ints {@link #serialize} writes. */
    public int getEventDataLen() {
        return 5;
    }

    /** Writes the event into {@code out} from {@code offset}; returns the offset after it. */
    public int serialize(int[] out, int offset) {
        out[offset++] = mType;
        out[offset++] = mVibId;
        out[offset++] = mRelativeTime;
        out[offset++] = mIntensity;
        out[offset++] = mFreq;
        return offset;
    }
}
