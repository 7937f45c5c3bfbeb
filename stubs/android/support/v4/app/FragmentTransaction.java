package android.support.v4.app;

/**
 * Stand-in for the v4 support FragmentTransaction (not served): the androidx one, with the short
 * names its callers use, committed through its support FragmentManager.
 */
public class FragmentTransaction extends androidx.fragment.app.FragmentTransaction {
    private final FragmentManager mManager;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    /** add. */
    public FragmentTransaction a(int containerViewId, Fragment fragment, String tag) {
        add(containerViewId, fragment, tag);
        return this;
    }

    /** add. */
    public FragmentTransaction a(int containerViewId, Fragment fragment) {
        add(containerViewId, fragment);
        return this;
    }

    /** replace. */
    public FragmentTransaction b(int containerViewId, Fragment fragment, String tag) {
        replace(containerViewId, fragment, tag);
        return this;
    }

    /** detach. */
    public FragmentTransaction h(Fragment fragment) {
        detach(fragment);
        return this;
    }

    /** attach. */
    public FragmentTransaction i(Fragment fragment) {
        attach(fragment);
        return this;
    }

    /** setTransition. */
    public FragmentTransaction bz(int transit) {
        setTransition(transit);
        return this;
    }

    /** addToBackStack. */
    public FragmentTransaction cm(String name) {
        addToBackStack(name);
        return this;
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
