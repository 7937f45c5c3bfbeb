package android.support.v4.app;

/** Stand-in for the v4 support FragmentManager (not served): the androidx one, making support transactions. */
public class FragmentManager extends androidx.fragment.app.FragmentManager {
    FragmentManager(FragmentActivity activity) {
        super(activity, null);
    }

    @Override
    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The support fragment added under tag, or null. */
    public Fragment by(String tag) {
        androidx.fragment.app.Fragment fragment = findFragmentByTag(tag);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }

    int commit(FragmentTransaction transaction) {
        return commitTransaction(transaction);
    }

    void commitNow(FragmentTransaction transaction) {
        commitTransactionNow(transaction);
    }
}
