package android.os;

/** Stand-in for the host framework's haptic curve point: time, intensity and frequency at one moment of an event. */
public class Point {
    public int mTime;
    public int mIntensity;
    public int mFreq;
}
