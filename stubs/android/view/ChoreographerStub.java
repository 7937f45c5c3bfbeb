package android.view;

/** Stand-in for the OS's vsync-rate side of the Choreographer. */
public interface ChoreographerStub {
    void setVsyncRate(int rate);

    void requestVsyncRate();
}
