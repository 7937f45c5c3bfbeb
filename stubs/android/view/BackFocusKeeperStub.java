package android.view;

/** Stand-in for the host framework's BackFocusKeeperStub. */
public interface BackFocusKeeperStub {
    void onWindowFocusChanged(boolean isFocus);
}
