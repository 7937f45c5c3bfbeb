package miui.mihome.app;

import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import miui.resourcebrowser.view.ResourceOperationHandler;

/**
 * Activity base of the resource browser screens, on the action bar compat activity. A screen with
 * a resource button bar hands it its operation handler, which then hears the results of the
 * screens it starts and is paused with the activity.
 */
public class BaseActivity extends SherlockFragmentActivity {
    private ResourceOperationHandler mOperationHandler;

    /** The action bar of this screen, whatever the platform offers. */
    public ActionBar getActionBarCompat() {
        return getSupportActionBar();
    }

    public void setOperationHandler(ResourceOperationHandler handler) {
        mOperationHandler = handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mOperationHandler != null) {
            mOperationHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        if (mOperationHandler != null) {
            mOperationHandler.onPause();
        }
        super.onPause();
    }
}
