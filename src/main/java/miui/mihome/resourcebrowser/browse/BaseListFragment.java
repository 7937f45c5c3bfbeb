package miui.mihome.resourcebrowser.browse;

import java.util.ArrayList;
import java.util.List;

import miui.mihome.app.BaseFragment;

/**
 * Default no-op hooks for list fragments. Subclasses use the loading flag to decide whether a
 * refresh loads data or clears it.
 */
public class BaseListFragment extends BaseFragment {
    private boolean loading = false;

    public void onPrepareMenu(com.actionbarsherlock.a.c menu, boolean hasOptionsMenu) {
    }

    public List createMenuItems(com.actionbarsherlock.a.c menu) {
        return new ArrayList();
    }

    public void onRefresh() {
    }

    public boolean isLoading() {
        return this.loading;
    }

    public void onMenuItemClick(com.actionbarsherlock.a.g item) {
    }

    public void setLoading(boolean value) {
        this.loading = value;
    }
}
