/*
 * Hosts one list fragment for a resource context passed in the intent. onCreate finishes at once
 * if the shared config has no controller. Otherwise it stores the context in the config and
 * replaces the config's controller with a new one that keeps the old local data manager. It then
 * titles the action bar from the context and adds the fragment from createListFragment. Subclasses
 * can supply their own controller or fragment through the two factory methods.
 */
package miui.mihome.resourcebrowser.browse;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import com.miui.home.R;

import miui.mihome.resourcebrowser.ResourceBrowserConfig;
import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.ResourceController;

public class ResourceListActivity extends ResourceBaseActivity {

    protected BaseListFragment listFragment;

    protected ResourceContext resourceContext;

    @Override
    protected int getLayoutId() {
        return R.layout.resource_list_container;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The item is always passed on to ResourceBaseActivity as well, which also handles home.
        return super.onOptionsItemSelected(item);
    }

    protected ResourceController createController(ResourceContext resourcecontext) {
        return new ResourceController(resourcecontext);
    }

    protected BaseListFragment createListFragment() {
        return new OnlineResourceListFragment();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ResourceBrowserConfig resourcebrowserconfig = ResourceBrowserConfig.getInstance();
        // Without a controller already in the config, there is no local data manager to carry
        // over, so the activity closes.
        if (resourcebrowserconfig.getController() == null) {
            finish();
            return;
        }
        // Same layout that getLayoutId returns and the base onCreate has already set.
        setContentView(R.layout.resource_list_container);

        resourceContext = (ResourceContext) getIntent().getSerializableExtra("REQUEST_RES_CONTEXT");
        // The context goes into the shared config before the controller is built from it.
        resourcebrowserconfig.setResourceContext(resourceContext);
        ResourceController resourcecontroller = createController(resourceContext);
        // Reuses the previous controller's local data manager, so local data carries across the
        // swap.
        resourcecontroller.setLocalDataManager(resourcebrowserconfig.getController().getLocalDataManager());
        resourcebrowserconfig.setController(resourcecontroller);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(resourceContext.getResourceTitle());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        listFragment = createListFragment();
        fragmentTransaction.add(R.id.container, listFragment);
        fragmentTransaction.commit();
        // Called right after commit, before the transaction has run, since commit only schedules
        // it.
        listFragment.setLoading(true);

    }
}
