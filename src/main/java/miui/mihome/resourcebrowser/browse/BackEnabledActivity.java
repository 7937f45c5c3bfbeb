/*
 * Base activity that makes the action bar's home icon act as a back control. onCreate enables the
 * home button when a support action bar exists, and choosing that item finishes the activity
 * instead of passing it to the superclass.
 */
package miui.mihome.resourcebrowser.browse;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class BackEnabledActivity extends SherlockFragmentActivity {
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar = getSupportActionBar();
        // The null check covers windows with no action bar. All other menu items still go to the
        // superclass.
        if (bar != null) {
            bar.setHomeButtonEnabled(true);
        }
    }
}
