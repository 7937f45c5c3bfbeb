package android.support.v4.app;

/** Stand-in for the v4 support Fragment (not served): the androidx Fragment under the support library's names. */
public class Fragment extends androidx.fragment.app.Fragment {
}
