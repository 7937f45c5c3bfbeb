/*
 * Shows selected apps as a grid of icon items in a RecyclerView, turning package names into items
 * with label, icon and activity class name. initView must run before setData, because setData's
 * result callback writes into the adapter that initView creates. setData resolves every package
 * through getItemInfo inside AsyncTaskExecutorHelper.execParallel, then hands the built list to
 * the adapter and redraws all rows.
 */
package com.miui.home.smallwindow;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.Process;
import android.os.UserHandle;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.library.IconProviderHelper;
import com.miui.home.library.compat.LauncherAppsCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public class SmallWindowSelectedView extends RecyclerView {
    private LauncherAppsCompat mLauncherApps;
    private SmallWindowSelectedAdapter mItemAdapter;
    private IconProviderHelper mIconProvider;

    public SmallWindowSelectedView(Context context) {
        this(context, null);
    }

    public SmallWindowSelectedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both helpers are created here rather than in initView, so getItemInfo can be called even
     * before the view is initialised.
     */
    public SmallWindowSelectedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLauncherApps = LauncherAppsCompat.getInstance(context);
        mIconProvider = IconProviderHelper.newInstance(context);
    }

    public void initView(Context context, BadgeCheckedListener badgeCheckedListener, boolean isPortrait) {
        // Column count is half the selected-list maximum by integer division: a maximum of 8 gives
        // 4 columns, 7 gives 3.
        int blockNum = SmallWindowSelectedAdapter.SELECTED_LIST_MAX_SIZE / 2;
        // Orientation 1 is RecyclerView.VERTICAL, so items fill rows of blockNum columns and wrap
        // downward; false keeps normal, non-reversed order.
        GridLayoutManager layoutManager = new GridLayoutManager(context, blockNum, 1, false);

        int left = getContext().getResources().getDimensionPixelSize(R.dimen.selected_left_padding);
        int right = getContext().getResources().getDimensionPixelSize(R.dimen.selected_right_padding);
        int top = getContext().getResources().getDimensionPixelSize(R.dimen.selected_top_padding);
        int bottom = getContext().getResources().getDimensionPixelSize(R.dimen.selected_bottom_padding);

        // Every icon gets the same padding on each side, so the gap between two neighbours is left
        // plus right, or top plus bottom.
        this.addItemDecoration(new SpacesItemDecoration(left, top, right, bottom));

        mItemAdapter = new SmallWindowSelectedAdapter(getContext(), R.layout.small_window_seclected_icon, badgeCheckedListener);
        this.setLayoutManager(layoutManager);
        this.setAdapter(mItemAdapter);
        this.setItemAnimator(new MiuiScaleItemAnimator());
    }

    public void setData(final List<String> packageNames) {
        AsyncTaskExecutorHelper.execParallel(
                new Function<Void, ArrayList>() {
                    @Override
                    public ArrayList apply(Void aVoid) {
                        ArrayList list = new ArrayList();
                        for (String packageName : packageNames) {
                            // Items are resolved only for the current process's user, and packages
                            // without a launcher activity are dropped, so the result can be
                            // shorter than packageNames.
                            ItemInfo itemInfo = getItemInfo(packageName, Process.myUserHandle());
                            if (itemInfo != null) {
                                list.add(itemInfo);
                            }
                        }
                        return list;
                    }
                },
                new Consumer<ArrayList>() {
                    @Override
                    public void accept(ArrayList itemList) {
                        // The whole list is replaced and every row rebound at once.
                        mItemAdapter.setItemInfoList(itemList);
                        mItemAdapter.notifyDataSetChanged();
                    }
                }, null);
    }

    public ItemInfo getItemInfo(String pkg, UserHandle userHandle) {
        List<LauncherActivityInfo> list = mLauncherApps.getActivityList(pkg, userHandle);
        // Only the first launcher activity of the package is used
        for (LauncherActivityInfo info : list) {
            // The loading drawable is the same fixed resource for every item, while the package
            // and activity class name identify it.
            return new ItemInfo(info.getLabel().toString(), mIconProvider.getActivityIcon(info), this.getResources().getDrawable(R.drawable.sample_footer_loading), pkg, info.getComponentName().getClassName());
        }

        // Reached only when the package has no launcher activity for that user.
        return null;
    }
}
