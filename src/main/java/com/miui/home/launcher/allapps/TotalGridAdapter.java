/*
 * All-apps grid adapter. When color search is on, each data refresh loads missing icons on the
 * background thread. Once every item is accounted for, it asks the apps view to recompute color
 * info. Before each refresh it applies mNeedReverse to the layout manager.
 */
package com.miui.home.launcher.allapps;

import android.graphics.drawable.Drawable;

import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.allapps.settings.AllAppsSettingHelper;

public class TotalGridAdapter extends AllAppsGridAdapter {

    /**
     * Counts icon loads that have completed; notIconNumber counts items needing no load. Example:
     * with 10 items, 3 of another view type and 4 already holding icons, notIconNumber is 7, and
     * the third load callback makes 3 + 7 = 10, which triggers the color update.
     */
    private Integer mIconNumber = 0;
    /**
     * Callbacks update the counter and the app's icon under this lock.
     */
    private final Object mIconLock = new Object();
    private int notIconNumber = 0;
    private Runnable mBindAllAppsRunnable = () -> {
        mIconNumber = 0;
        notIconNumber = 0;
        // Load missing icons; color info is refreshed once every item has been accounted for
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (getItem(i).viewType != 2) {
                notIconNumber++;
                continue;
            }
            AppInfo appInfo = getItem(i).appInfo;
            Drawable icon = appInfo.getIconDrawable();
            if (icon != null) {
                notIconNumber++;
                continue;
            }
            appInfo.getIconAsync(mLauncher, appInfo.getIconDrawable(), drawable -> {
                synchronized (mIconLock) {
                    appInfo.setIconDrawable(drawable);
                    appInfo.setIconColorType(0);
                    mIconNumber = mIconNumber + 1;

                    if (mIconNumber + notIconNumber == itemCount
                            && null != Application.getLauncher()
                            && null != Application.getLauncher().getAppsView()) {
                        Application.getLauncher().getAppsView().updateAppsColorInfo(false);
                    }
                }
            });
        }

        // When no item needs loading no callback ever fires, so the color update must be triggered
        // here.
        boolean allSkipped = itemCount == notIconNumber;
        if (allSkipped && null != Application.getLauncher()
                && null != Application.getLauncher().getAppsView()) {
            Application.getLauncher().getAppsView().updateAppsColorInfo(false);
        }
    };

    public TotalGridAdapter(BaseLauncher launcher, AlphabeticalAppsList apps, AllAppsColorMode mAllAppsColorMode, int predictionAppsCornerWidth) {
        super(launcher, apps, mAllAppsColorMode, predictionAppsCornerWidth);
    }

    @Override
    public void afterNotifyData() {
        super.afterNotifyData();
        if (AllAppsSettingHelper.getInstance().isColorSearchEnabled()) {
            bindAllAppsForColorFilter();
        }
    }

    @Override
    public void beforeNotifyData() {
        super.beforeNotifyData();
        getLayoutManager().setReverseLayout(mNeedReverse);
    }

    /**
     * Removing before posting keeps at most one pending pass when refreshes come quickly.
     */
    public void bindAllAppsForColorFilter() {
        BackgroundThread.removeCallbacks(mBindAllAppsRunnable);
        BackgroundThread.post(mBindAllAppsRunnable);
    }
}
