/*
 * Activity that shows search results. On create it takes the resource context from the intent's
 * app_data bundle. It installs a new controller for that context in the shared config, reusing the
 * existing controller's local data manager. It then sets up an action bar titled with the query
 * and a search button, and adds the content fragment with loading turned on. Both the search
 * button and the search key reopen search carrying the same context.
 */
package miui.mihome.resourcebrowser.browse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import miui.mihome.resourcebrowser.ResourceBrowserConfig;
import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.ResourceController;

public class SearchResultActivity extends ResourceBaseActivity {
    protected BaseListFragment contentFragment;
    protected ResourceContext resourceContext;

    /**
     * The returned controller's local data manager is replaced with the shared one right after
     * creation.
     */
    protected ResourceController createController(ResourceContext resContext) {
        return new ResourceController(resContext);
    }

    @Override
    protected int getLayoutId() {
        return com.miui.home.R.layout.resource_list_container;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes the activity; the item still goes to super, and that result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    protected BaseListFragment createContentFragment() {
        return new SearchResultFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceBrowserConfig appState = ResourceBrowserConfig.getInstance();
        // With no controller in the shared config there is no local data manager to share, so the
        // activity closes at once.
        if (appState.getController() == null) {
            finish();
            return;
        }
        Intent intent = getIntent();
        // Expects an app_data bundle holding the serialized context under REQUEST_RES_CONTEXT,
        // which onSearchRequested puts there.
        this.resourceContext = (ResourceContext) intent.getBundleExtra("app_data").getSerializable("REQUEST_RES_CONTEXT");
        appState.setResourceContext(this.resourceContext);
        ResourceController controller = createController(this.resourceContext);
        controller.setLocalDataManager(appState.getController().getLocalDataManager());
        appState.setController(controller);
        ActionBar actionBar = getSupportActionBar();
        ImageView searchMenuView = new ImageView(this);
        searchMenuView.setImageResource(com.miui.home.R.drawable.ic_menu_search);
        // The right padding is 18 raw pixels, since setPadding does not scale by density.
        searchMenuView.setPadding(0, 0, 18, 0);
        searchMenuView.setOnClickListener(new SearchClickListener(this));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(searchMenuView, new ActionBar.LayoutParams(Gravity.RIGHT));
        actionBar.setHomeButtonEnabled(true);
        String query = intent.getStringExtra("query");
        if (!TextUtils.isEmpty(query)) {
            actionBar.setTitle(query);
        } else {
            actionBar.setTitle(com.miui.home.R.string.search_result);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        this.contentFragment = createContentFragment();
        transaction.add(com.miui.home.R.id.container, this.contentFragment);
        transaction.commit();
        // The flag is set after commit, which runs asynchronously, so it is already set when the
        // fragment's onResume calls onRefresh.
        this.contentFragment.setLoading(true);
    }

    @Override
    public boolean onSearchRequested() {
        Bundle params = new Bundle();
        params.putSerializable("REQUEST_RES_CONTEXT", this.resourceContext);
        // The context goes in as app search data, so the next results activity finds it under
        // app_data. Returning true marks the request as handled.
        startSearch(null, false, params, false);
        return true;
    }
}
