package android.app;

/** Stand-in for the host framework's IMiuiWindowConfiguration. */
public interface IMiuiWindowConfiguration {
    int compareTo(IMiuiWindowConfiguration that);

    boolean isInSplitScreen();

    boolean isLetterBoxed();
}
