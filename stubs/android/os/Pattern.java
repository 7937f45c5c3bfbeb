package android.os;

/** Stand-in for the host framework's haptic pattern: events that start at a time relative to the effect. */
public class Pattern {
    private static final int HEADER_LEN = 3;

    public int mRelativeTime;
    public Event[] mEvent;

    /** Number of ints the serialized pattern takes. */
    public int getPatternDataLen() {
        int len = HEADER_LEN;
        if (mEvent != null) {
            for (Event event : mEvent) {
                len += event.getEventDataLen();
            }
        }
        return len;
    }

    /** The pattern as ints: its index, start time, event count, then each event. */
    public int[] generateSerializationPatternData(int headId) {
        int[] data = new int[getPatternDataLen()];
        int offset = 0;
        data[offset++] = headId;
        data[offset++] = mRelativeTime;
        data[offset++] = mEvent != null ? mEvent.length : 0;
        if (mEvent != null) {
            for (Event event : mEvent) {
                offset = event.serialize(data, offset);
            }
        }
        return data;
    }
}
