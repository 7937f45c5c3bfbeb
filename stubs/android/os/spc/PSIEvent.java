package android.os.spc;

/** Stand-in for the OS's kernel pressure-stall event: when it happened and how much the stall grew, in nanoseconds. */
public class PSIEvent {
    public final long timeNs;
    public final long growthNs;

    public PSIEvent(long timeNs, long growthNs) {
        this.timeNs = timeNs;
        this.growthNs = growthNs;
    }

    /** Reads "timeNs growthNs" as sent by the monitor socket; null when the text is not that. */
    public static PSIEvent parse(String line) {
        String[] parts = line.trim().split("\\s+");
        if (parts.length < 2) {
            return null;
        }
        try {
            return new PSIEvent(Long.parseLong(parts[0]), Long.parseLong(parts[1]));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
