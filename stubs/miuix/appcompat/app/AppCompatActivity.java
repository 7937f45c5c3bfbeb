package miuix.appcompat.app;

import androidx.fragment.app.FragmentActivity;

/** Stand-in for the miuix appcompat library (not served): a fragment activity with the miuix action bar. */
public class AppCompatActivity extends FragmentActivity {
    private ActionBar mActionBar;

    /** The action bar of this activity; it drives the window's platform action bar where there is one. */
    public ActionBar getAppCompatActionBar() {
        if (mActionBar == null) {
            mActionBar = new ActionBar(this);
        }
        return mActionBar;
    }
}
