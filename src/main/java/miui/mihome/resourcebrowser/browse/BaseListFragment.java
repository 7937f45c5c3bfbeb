/*
 * Base fragment for list screens. It holds a loading flag that subclasses read when refreshing,
 * and empty hooks for menu preparation, menu clicks and refresh. createMenuItems returns a new
 * empty list unless it is overridden.
 */
package miui.mihome.resourcebrowser.browse;

import java.util.ArrayList;
import java.util.List;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import miui.mihome.app.BaseFragment;

public class BaseListFragment extends BaseFragment {
    private boolean loading = false;

    public void onPrepareMenu(Menu menu, boolean hasOptionsMenu) {
    }

    public List createMenuItems(Menu menu) {
        return new ArrayList();
    }

    public void onRefresh() {
    }

    public boolean isLoading() {
        return this.loading;
    }

    public void onMenuItemClick(MenuItem item) {
    }

    public void setLoading(boolean value) {
        this.loading = value;
    }
}
