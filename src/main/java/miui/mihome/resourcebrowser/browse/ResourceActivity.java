/*
 * Two-tab resource browser activity, with the local list at position 0 and the online list at
 * position 1. onCreate takes the ResourceContext from the launch intent or builds one, and stores
 * it and a new controller in the shared ResourceBrowserConfig before calling super.onCreate. It
 * then adds search and settings buttons to the action bar and posts a delayed ringtone-type check.
 * In picker mode, any result that comes back with data is returned to the caller and the activity
 * finishes.
 */
package miui.mihome.resourcebrowser.browse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.miui.home.main.LockerSettingPreferenceActivity;

import java.util.ArrayList;
import java.util.List;

import miui.mihome.resourcebrowser.ResourceBrowserConfig;
import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.ResourceController;
import miui.resourcebrowser.util.ResourceHelper;

public class ResourceActivity extends ResourceTabActivity {
    /**
     * Set in onCreate and also handed to searches through the app search data.
     */
    protected ResourceContext resourceContext;

    protected ResourceController createController(ResourceContext resourceContext) {
        return new ResourceController(resourceContext);
    }

    protected BaseListFragment createLocalFragment() {
        return new LocalResourceController();
    }

    @Override
    protected BaseListFragment createTabFragment(int position) {
        // Any position other than 0 or 1 gets null.
        if (position == 0) {
            return createLocalFragment();
        }
        if (position == 1) {
            return createOnlineFragment();
        }
        return null;
    }

    protected BaseListFragment createOnlineFragment() {
        return new OnlineResourceListFragment();
    }

    @Override
    protected List createTabs() {
        List tabs = new ArrayList();
        ActionBar bar = getSupportActionBar();
        String title = resourceContext.getResourceTitle();
        // Both tab labels are format strings that take the resource title.
        tabs.add(bar.newTab().setText(getString(com.miui.home.R.string.resource_local, title)));
        tabs.add(bar.newTab().setText(getString(com.miui.home.R.string.resource_online, title)));
        return tabs;
    }

    protected ResourceContext initContext(ResourceContext resourceContext) {
        // Subclasses can change how a missing context is built. The default passes a new context,
        // the intent and this activity to ResourceHelper.
        return ResourceHelper.buildResourceContext(resourceContext, getIntent(), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Outside picker mode, or when there is no data, only the superclass handles the result.
        if (resourceContext.isPicker() && data != null) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ResourceBrowserConfig config = ResourceBrowserConfig.getInstance();
        config.setApplicationContext(getApplicationContext());
        resourceContext = (ResourceContext) getIntent().getSerializableExtra("REQUEST_RES_CONTEXT");
        // Without the extra, a fresh context is built from the intent.
        if (resourceContext == null) {
            resourceContext = initContext(new ResourceContext());
        }
        config.setResourceContext(resourceContext);
        config.setController(createController(resourceContext));
        super.onCreate(savedInstanceState);
        // The custom buttons appear for non-picker use and for pickers whose resource code
        // contains clock_ or photoframe_.
        if (!resourceContext.isPicker() || resourceContext.getResourceCode().contains("clock_")
                || resourceContext.getResourceCode().contains("photoframe_")) {
            ActionBar bar = getSupportActionBar();
            LinearLayout customView = (LinearLayout) LayoutInflater.from(this).inflate(com.miui.home.R.layout.resource_tab_action_bar, null);
            ((ImageView) customView.findViewById(com.miui.home.R.id.search)).setOnClickListener(new SearchClickListener2(this));
            ImageView settings = (ImageView) customView.findViewById(com.miui.home.R.id.settings);
            settings.setOnClickListener(new SettingsClickListener(this));
            // The settings button is visible only when REQUEST_RESOURCE_TYPE is exactly 4096. A
            // missing extra gives -1, which hides it.
            if (4096 == getIntent().getLongExtra("REQUEST_RESOURCE_TYPE", -1)) {
                settings.setVisibility(View.VISIBLE);
            } else {
                settings.setVisibility(View.GONE);
            }
            bar.setDisplayShowCustomEnabled(true);
            bar.setCustomView(customView, new ActionBar.LayoutParams(Gravity.RIGHT));
        }
        // A Handler created here runs on the main thread, so the ringtone-type check happens there
        // 800 ms later.
        new Handler().postDelayed(new InitialTypeRunnable(this), 800);
    }

    protected void openSettings() {
        startActivity(new Intent(this, LockerSettingPreferenceActivity.class));
    }

    @Override
    public boolean onSearchRequested() {
        Bundle appSearchData = new Bundle();
        // The search starts with no initial query and no global search, carrying this context in
        // the app search data.
        appSearchData.putSerializable("REQUEST_RES_CONTEXT", resourceContext);
        startSearch(null, false, appSearchData, false);
        return true;
    }
}
