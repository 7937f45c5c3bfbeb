package android.support.v4.app;

/** Stand-in for the v4 support FragmentActivity (not served): the androidx one, with a support fragment manager. */
public class FragmentActivity extends androidx.fragment.app.FragmentActivity {
    @Override
    protected androidx.fragment.app.FragmentManager newFragmentManager() {
        return new FragmentManager(this);
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        return (FragmentManager) super.getSupportFragmentManager();
    }
}
