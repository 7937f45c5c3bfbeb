package android.support.v4.app;

/** Stand-in for the v4 support fragment manager under its short name (not served). */
public class u extends FragmentManager {
    u(FragmentActivity activity) {
        super(activity);
    }
}
