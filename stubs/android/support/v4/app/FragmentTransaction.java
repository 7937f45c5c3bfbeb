package android.support.v4.app;

/**
 * Stand-in for the v4 support FragmentTransaction (not served): the androidx one, committed
 * through its support FragmentManager.
 */
public class FragmentTransaction extends androidx.fragment.app.FragmentTransaction {
    private final FragmentManager mManager;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    @Override
    public int commit() {
        return mManager.commit(this);
    }

    @Override
    public int commitAllowingStateLoss() {
        return mManager.commit(this);
    }

    @Override
    public void commitNow() {
        mManager.commitNow(this);
    }

    @Override
    public void commitNowAllowingStateLoss() {
        mManager.commitNow(this);
    }
}
