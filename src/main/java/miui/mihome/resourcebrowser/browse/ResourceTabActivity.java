/*
 * Base activity that shows one list fragment per action-bar tab inside a ViewPager and keeps the
 * tab bar, the pager and the fragments' loading state in step. onCreate builds the pager, then the
 * tabs from createTabs, then the fragments. That order matters, because setupTabs counts the
 * action bar's tabs and adds fragments into the pager's id. Only the selected tab's fragment is
 * marked loading, and selectTab moves that flag and triggers refreshes. Menu items are collected
 * per tab, hidden for unselected tabs, and clicks are routed to the tab that owns the item id.
 */
package miui.mihome.resourcebrowser.browse;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.miui.home.util.DeviceFeatures;

public abstract class ResourceTabActivity extends miui.mihome.app.BaseActivity implements ViewPager.OnPageChangeListener, ActionBar.TabListener {

    protected ResourcePagerAdapter tabAdapter;

    protected ViewPager viewPager;

    protected ActionBar actionBar;

    protected List tabFragments = new ArrayList();

    protected List tabMenuItemIds = new ArrayList();

    /**
     * Starts at 0, matching the fragment that setupTabs marks as loading.
     */
    protected int selectedTab;

    static {
        // Runs once when the class loads. When the device feature asks for it, later
        // AsyncTask.execute calls in the process use the parallel thread pool.
        if (DeviceFeatures.useThreadPoolExecutor()) {
            AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Selecting the current tab again does nothing. The old tab is deactivated before selectedTab
     * changes. scroll is true only when the call comes from onTabSelected.
     */
    private void selectTab(int position, boolean scroll) {
        if (position != selectedTab) {
            setTabActive(selectedTab, false);
            selectedTab = position;
            // A pager swipe and a tab click both end here. The swipe syncs the tab bar, and the
            // click also scrolls the pager. If setSelectedNavigationItem fires onTabSelected
            // again, that call returns early because selectedTab is already updated.
            actionBar.setSelectedNavigationItem(position);
            if (scroll) {
                viewPager.setCurrentItem(position, true);
            }
            // Leads to onPrepareOptionsMenu, which hides the old tab's items.
            invalidateOptionsMenu();
            setTabActive(selectedTab, true);
        }
    }

    /**
     * position must be a valid index into tabFragments.
     */
    private void setTabActive(int position, boolean active) {
        BaseListFragment baselistfragment = (BaseListFragment) tabFragments.get(position);
        baselistfragment.setLoading(active);
        // onRefresh runs both when a tab is deactivated and when it is activated.
        baselistfragment.onRefresh();
    }

    private void setupPager() {
        viewPager = new ViewPager(this);
        // Id 1 is also the container id that setupTabs adds fragments to, so the two must match.
        viewPager.setId(1);
        setContentView(viewPager);
        tabAdapter = createPagerAdapter();
        viewPager.setAdapter(tabAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    protected abstract BaseListFragment createTabFragment(int position);

    private void setupActionBar() {
        actionBar = getSupportActionBar();
        // Each tab gets this activity as its listener before it is added.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        ActionBar.Tab tab;
        for (Iterator iterator = createTabs().iterator(); iterator.hasNext(); actionBar.addTab(tab)) {
            tab = (ActionBar.Tab) iterator.next();
            tab.setTabListener(this);
        }

    }

    protected abstract List createTabs();

    private void setupTabs() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        tabFragments.clear();
        // Each fragment is tagged by tab index, such as "tag-0" and "tag-1". A fragment the
        // manager already holds under that tag is reused instead of created again.
        for (int n = 0; n < actionBar.getTabCount(); n++) {
            String tag = (new StringBuilder()).append("tag-").append(n).toString();
            Fragment fragment = (Fragment) fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = createTabFragment(n);
                fragmentTransaction.add(1, fragment, tag);
                // New fragments are added and detached at once, so this transaction leaves them
                // detached.
                fragmentTransaction.detach(fragment);
            }
            tabFragments.add((BaseListFragment) fragment);
        }

        // commitAllowingStateLoss does not throw if state is already saved.
        // executePendingTransactions runs the transaction now, so the fragments exist before
        // setLoading below.
        fragmentTransaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        ((BaseListFragment) tabFragments.get(0)).setLoading(true);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setupPager();
        setupActionBar();
        setupTabs();
    }

    protected ResourcePagerAdapter createPagerAdapter() {
        return new ResourcePagerAdapter(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int position) {
        selectTab(position, false);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        selectTab(tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Records each fragment's menu item ids per tab index. onPrepareOptionsMenu and the click
        // handler below read these lists by tab index.
        tabMenuItemIds.clear();
        List list;
        for (Iterator iterator = tabFragments.iterator(); iterator.hasNext(); tabMenuItemIds.add(list)) {
            BaseListFragment baselistfragment = (BaseListFragment) iterator.next();
            list = baselistfragment.createMenuItems(menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        for (int n = 0; n < tabMenuItemIds.size(); n++) {
            // Every tab's list is checked, so if two tabs share an id, both receive the click. The
            // base class is still called afterwards.
            if (((List) tabMenuItemIds.get(n)).contains(item.getItemId())) {
                ((BaseListFragment) tabFragments.get(n)).onMenuItemClick(item);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Every fragment prepares its items and is told whether it is the selected tab. The ids of
        // the other tabs are then passed through setVisible(false).
        for (int n = 0; n < tabFragments.size(); n++) {
            BaseListFragment baselistfragment = (BaseListFragment) tabFragments.get(n);
            boolean isSelected;
            if (selectedTab == n) {
                isSelected = true;
            } else {
                isSelected = false;
            }
            baselistfragment.onPrepareMenu(menu, isSelected);
            if (!isSelected) {
                Integer integer;
                // Relies on tabMenuItemIds holding one list per fragment, in the same order, as
                // built by onCreateOptionsMenu.
                for (Iterator iterator = ((List) tabMenuItemIds.get(n)).iterator(); iterator.hasNext(); menu.findItem(integer).setVisible(false)) {
                    integer = (Integer) iterator.next();
                }

            }
        }

        return super.onPrepareOptionsMenu(menu);
    }
}
