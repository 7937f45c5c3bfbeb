/*
 * Serves list item views to an AbsListView from a small per-view-type cache of views built ahead
 * of time, falling back to the list's recycler and adapter. init asks
 * AbsListViewOptimizationHelper whether the current app's package and version name are enabled,
 * and only then creates the worker. Views handed to addView are kept per item view type. getView
 * takes a cached view for its position and drops it from the cache. Views evicted or cleared go to
 * the recycler's scrap views.
 */
package android.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import miui.util.ReflectionUtils;

public class AbsListViewStubImpl implements AbsListViewStub {
    private static final String TAG = "AbsListViewStubImpl";
    /**
     * At most two cached views are kept per view type; addView moves the oldest extras to the
     * recycler.
     */
    private static final int L1_CACHE_SIZE_WATER_LINE = 2;
    private AbsListView mAbsListView;
    private L1CacheWorker mL1CacheWorker;
    private boolean mEnablePrefetch;
    /**
     * Keyed by adapter item view type; each list is in insertion order, oldest first.
     */
    private Map<Integer, List<L1CacheInfo>> mL1Cache = new HashMap<>();

    public void init(AbsListView absListView) {
        mAbsListView = absListView;
        mEnablePrefetch = fetchOptEnableStateFromHelper();
        if (mEnablePrefetch) {
            mL1CacheWorker = new L1CacheWorker(this);
        }
    }

    /**
     * Any failure, including a package the PackageManager cannot find, yields false, so prefetch
     * stays off.
     */
    private boolean fetchOptEnableStateFromHelper() {
        boolean enable = false;
        try {
            Context context = mAbsListView.getContext();
            AbsListViewOptimizationHelper helper = new AbsListViewOptimizationHelper(context);
            String packageName = context.getPackageName();
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 16384);
            String version = packageInfo.versionName;
            enable = helper.checkOptimizationShouldBeEnable(packageName, version);
            Log.i(TAG, packageName + ", version: " + version + ", Enable Prefetch: " + enable);
        } catch (Exception e) {
            Log.e(TAG, "enablePrefetchOptIfNeed: RemoteException calling PackageManager");
        }
        return enable;
    }

    public boolean getPrefetchEnableState() {
        return mEnablePrefetch;
    }

    /**
     * The second view in the bean is either the scrap view the cached view was built from, or the
     * scrap view just passed to the adapter as convertView.
     */
    public AbsListViewStub.ViewBean getView(int position) {
        View l1CacheView;
        View l2CacheView;
        L1CacheInfo info = getL1CacheInfoInner(position);
        if (info != null) {
            l1CacheView = info.getL1CacheView();
            l2CacheView = info.getL2CacheView();
            removeL1CacheInfoInner(position);
        } else {
            l2CacheView = mAbsListView.mRecycler.getScrapView(position);
            l1CacheView = mAbsListView.mAdapter.getView(position, l2CacheView, mAbsListView);
        }

        return new AbsListViewStub.ViewBean(l1CacheView, l2CacheView);
    }

    public void postFromTraversal(int direction) {
        if (mL1CacheWorker != null) {
            mL1CacheWorker.postFromTraversal(direction);
        }
    }

    @Override
    public AbsListView getAbsListView() {
        return mAbsListView;
    }

    /**
     * Negative positions and null views are ignored. Example: type 0 holds positions 5 and 6;
     * adding 7 makes three entries, so position 5's view is removed and pushed to the scrap views.
     */
    @Override
    public void addView(int position, View l1CacheView, View l2CacheView) {
        if (position < 0 || l1CacheView == null) {
            return;
        }

        L1CacheInfo l1CacheInfo = new L1CacheInfo(position, l1CacheView, l2CacheView);
        int type = mAbsListView.mAdapter.getItemViewType(position);
        List<L1CacheInfo> list = mL1Cache.get(type);
        if (list == null) {
            list = new ArrayList<>();
            mL1Cache.put(type, list);
        }
        list.add(l1CacheInfo);
        while (list.size() > L1_CACHE_SIZE_WATER_LINE) {
            L1CacheInfo info = list.remove(0);
            if (info != null) {
                addToL2Cache(info.getL1CacheView(), info.getPosition());
            }
        }
    }

    /**
     * Does nothing when prefetch is off. Otherwise every cached view goes to the recycler before
     * the map is emptied, so none are lost for reuse.
     */
    public void clearCache() {
        if (!mEnablePrefetch) {
            return;
        }

        for (Integer key : mL1Cache.keySet()) {
            List<L1CacheInfo> list = mL1Cache.get(key);
            if (list != null) {
                list.forEach(info -> addToL2Cache(info.getL1CacheView(), info.getPosition()));
            }
        }
        mL1Cache.clear();
    }

    @Override
    public boolean hasL1CacheInfo(int position) {
        return getL1CacheInfoInner(position) != null;
    }

    /**
     * Looks up by the adapter's current view type for the position, so an entry stored under a
     * different type is not found. The scan is short because lists hold at most two entries after
     * addView.
     */
    private L1CacheInfo getL1CacheInfoInner(int position) {
        if (position < 0) {
            return null;
        }

        int type = mAbsListView.mAdapter.getItemViewType(position);
        List<L1CacheInfo> list = mL1Cache.get(type);
        if (list == null) {
            return null;
        }

        for (int i = 0; i < list.size(); i++) {
            L1CacheInfo info = list.get(i);
            if (info.getPosition() == position) {
                return info;
            }
        }
        return null;
    }

    private void removeL1CacheInfoInner(int position) {
        L1CacheInfo deleted = getL1CacheInfoInner(position);
        if (deleted == null) {
            return;
        }

        int type = mAbsListView.mAdapter.getItemViewType(position);
        List<L1CacheInfo> list = mL1Cache.get(type);
        if (list == null) {
            return;
        }

        // L1CacheInfo does not override equals, so this removes the exact object found above.
        list.remove(deleted);
    }

    /**
     * Calls setItemViewLayoutParams on the list by reflection, with the view and position, before
     * adding the view as scrap.
     */
    private void addToL2Cache(View l1CacheView, int position) {
        if (l1CacheView == null) {
            return;
        }

        ReflectionUtils.tryCallMethod(mAbsListView, "setItemViewLayoutParams", Object.class, l1CacheView, position);
        mAbsListView.mRecycler.addScrapView(l1CacheView, position);
    }

    /**
     * Pairs a prefetched view, for one adapter position, with the scrap view used to build it.
     */
    class L1CacheInfo {
        private View mL1CacheView;
        private View mL2CacheView;
        private int mPosition;

        public L1CacheInfo(int position, View l1View, View l2View) {
            mPosition = position;
            mL1CacheView = l1View;
            mL2CacheView = l2View;
        }

        public int getPosition() {
            return mPosition;
        }

        public View getL1CacheView() {
            return mL1CacheView;
        }

        public View getL2CacheView() {
            return mL2CacheView;
        }
    }
}
