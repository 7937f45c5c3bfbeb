package android.view;

/** Stand-in for the host framework's BackFocusKeeperStub: keeps the focus when the window regains it. */
public interface BackFocusKeeperStub extends ViewTreeObserver.OnWindowFocusChangeListener {
}
