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

    int commit(FragmentTransaction transaction) {
        return commitTransaction(transaction);
    }

    void commitNow(FragmentTransaction transaction) {
        commitTransactionNow(transaction);
    }
}
