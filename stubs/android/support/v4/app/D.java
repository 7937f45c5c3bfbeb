package android.support.v4.app;

/** Stand-in for the v4 support fragment transaction under its short name (not served). */
public class D extends FragmentTransaction {
    D(FragmentManager manager) {
        super(manager);
    }
}
