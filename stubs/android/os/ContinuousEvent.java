package android.os;

/** Stand-in for the host framework's long haptic event: lasts a duration and follows a curve of points. */
public class ContinuousEvent extends Event {
    public int mDuration;
    public byte mPointNum;
    public Point[] mPoint;

    @Override
    public int getEventDataLen() {
        return super.getEventDataLen() + 2 + 3 * mPointNum;
    }

    @Override
    public int serialize(int[] out, int offset) {
        offset = super.serialize(out, offset);
        out[offset++] = mDuration;
        out[offset++] = mPointNum;
        for (int i = 0; i < mPointNum; i++) {
            out[offset++] = mPoint[i].mTime;
            out[offset++] = mPoint[i].mIntensity;
            out[offset++] = mPoint[i].mFreq;
        }
        return offset;
    }
}
