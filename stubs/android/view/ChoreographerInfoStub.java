package android.view;

/** Stand-in for the host framework's ChoreographerInfoStub. */
public class ChoreographerInfoStub {
    public void addDoFrameStartInfo(long frameTimeNanos, long vsyncInterval) { }
}
