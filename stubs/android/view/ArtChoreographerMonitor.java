package android.view;

/** Stand-in for the host framework's ArtChoreographerMonitor. */
public interface ArtChoreographerMonitor {

}
