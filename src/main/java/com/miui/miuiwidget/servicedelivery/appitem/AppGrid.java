/*
 * A vertical LinearLayout of rowCount rows, each a horizontal LinearLayout of colCount ImageViews,
 * that shows one app icon per cell and opens the app on click. init builds the cells once.
 * onDataSetChanged filters a data set on the background executor, stores the result in appItems
 * and posts a pass that fills each cell; icon loading and scaling again run in the background, and
 * the final drawable is posted back. While the view is attached, a package receiver swaps out a
 * removed app for an installed built-in app and refills the grid. Clicks pass the cell's AppItem
 * through a route chain, and the outcome goes to the tracker.
 */
package com.miui.miuiwidget.servicedelivery.appitem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;

import com.miui.miuiwidget.R;
import com.miui.miuiwidget.servicedelivery.model.AppItem;
import com.miui.miuiwidget.servicedelivery.model.AppItemDataSet;
import com.miui.miuiwidget.servicedelivery.track.ServiceDeliveryTracker;
import com.miui.miuiwidget.servicedelivery.utils.IconScaleUtils;
import com.miui.miuiwidget.servicedelivery.utils.LauncherContentProviderHelper;
import com.miui.miuiwidget.servicedelivery.utils.PackageUtils;
import com.miui.miuiwidget.servicedelivery.view.ServiceDeliveryLayoutHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

public class AppGrid extends LinearLayout {
    private static final String TAG = "AppGrid";
    /**
     * Grid size, set by the first init call. Both stay 0 before it, so traversal visits no cell
     * until then.
     */
    private int rowCount = 0;
    private int colCount = 0;
    /**
     * Guards init so the cells are built only once; later calls are ignored even when they pass
     * other sizes or spacing.
     */
    private boolean initialized = false;
    private final AppIconLoader iconLoader = new AppIconLoader();
    private ServiceDeliveryTracker tracker;
    private ServiceDeliveryLayoutHost layoutHost;
    private Executor backgroundExecutor;
    /**
     * Items shown in row-major order, one per cell. onDataSetChanged replaces the whole list, and
     * onAppChanged edits it in place.
     */
    private List<AppItem> appItems = new ArrayList<>();

    /**
     * Acts only on a package that is gone for good. It ignores broadcasts without data,
     * PACKAGE_REPLACED, and removals flagged EXTRA_REPLACING, which are the removal half of an app
     * update.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getData() == null) {
                return;
            }
            if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())
                    || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            // For a package: URI the scheme-specific part is the bare package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            Log.i(TAG, "appChanged, packageName: " + packageName);
            onAppChanged(packageName);
        }
    };
    private Context mContext;

    private boolean isReceiverRegister = false;

    public AppGrid(Context context) {
        super(context);
        mContext = context;
        setOrientation(VERTICAL);
    }

    public int getColCount() {
        return colCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    /**
     * Must run before onDataSetChanged, which uses the executor and layout host stored here.
     */
    public void init(int rows, int col, int colSpace, int rowSpace, ServiceDeliveryLayoutHost layoutHost, ServiceDeliveryTracker tracker, Executor executor) {
        if (initialized) return;
        initialized = true;
        this.tracker = tracker;
        this.layoutHost = layoutHost;
        backgroundExecutor = executor;
        rowCount = rows;
        colCount = col;
        initializeGrid(colSpace, rowSpace);
    }

    /**
     * isReceiverRegister makes repeated attaches harmless. A registration that throws leaves the
     * flag false, so the next attach tries again.
     */
    private void registerReceiver() {
        if (isReceiverRegister) {
            return;
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
            isReceiverRegister = true;
        } catch (Exception e) {
            Log.e(TAG, "registerReceiver", e);
        }
    }

    private void unRegisterReceiver() {
        if (!isReceiverRegister) {
            return;
        }
        try {
            mContext.unregisterReceiver(mReceiver);
            isReceiverRegister = false;
        } catch (Exception e) {
            Log.e(TAG, "unRegisterReceiver: mReceiver, " + e.getMessage());
        }
    }

    private void initializeGrid(int colSpace, int rowSpace) {
        // Rows are created lazily: the first column of each row finds no child at index row and
        // adds one, so cells are appended row by row in traversal order.
        traversal((row, col) -> {
            LinearLayout linearLayout = (LinearLayout) getChildAt(row);
            if (linearLayout == null) {
                linearLayout = addRow(row, rowSpace);
            }
            addCol(col, linearLayout, colSpace);

        });
    }

    /**
     * Reapplies weights and margins to the existing rows and cells without rebuilding them. The
     * casts hold because only addRow and addCol add children.
     */
    public void updateItemSpacing(int colSpace, int rowSpace) {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout linearLayout = (LinearLayout) getChildAt(i);
            setRowLayoutParams(linearLayout, i, rowSpace);
            for (int j = 0; j < linearLayout.getChildCount(); j++) {
                setColLayoutParams((ImageView) linearLayout.getChildAt(j), j, colSpace);
            }
        }
    }


    private void setRowLayoutParams(LinearLayout linearLayout, int row, int rowSpace) {
        // Height 0 with weight 1 splits the grid's height evenly among rows. Only rows after the
        // first get rowSpace above them, so 3 rows with 8px spacing add 16px of gaps.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1.0f;
        if (row > 0) {
            layoutParams.topMargin = rowSpace;
        }
        linearLayout.setLayoutParams(layoutParams);
    }

    private void setColLayoutParams(ImageView imageView, int col, int colSpace) {
        // Width 0 with weight 1 splits a row evenly. The start margin goes only between cells, so
        // the first cell sits flush with the row's start edge.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1.0f;
        if (col > 0) {
            layoutParams.setMarginStart(colSpace);
        }
        imageView.setLayoutParams(layoutParams);
    }


    private LinearLayout addRow(int row, int rowSpace) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        setRowLayoutParams(linearLayout, row, rowSpace);
        addView(linearLayout);
        return linearLayout;
    }

    private void addCol(int col, LinearLayout row, int colSpace) {
        ImageView imageView = new ImageView(getContext());
        setColLayoutParams(imageView, col, colSpace);
        row.addView(imageView);
    }


    /**
     * Expects row and col to lie inside the built grid.
     */
    private ImageView getItemViewAt(int row, int col) {
        LinearLayout linearLayout = (LinearLayout) getChildAt(row);
        return (ImageView) linearLayout.getChildAt(col);
    }

    public List<AppItem> getAppItems() {
        return appItems;
    }

    /**
     * Runs the filter and its launcher queries off the main thread, asking AppFilter for rowCount
     * * colCount items. It then posts the fill so that views are touched on the main thread. A
     * failure is logged and the grid keeps its old content.
     */
    public void onDataSetChanged(AppItemDataSet dataSet, boolean forceUpdate) {
        backgroundExecutor.execute(() -> {
            try {
                int screenIndex = layoutHost.screenIndex();
                boolean isFold = layoutHost.isFoldDevice();
                List<AppItem> list = new AppFilter(dataSet, rowCount * colCount).getResult(getContext(), screenIndex, isFold, forceUpdate);
                appItems = list;
                post(() -> traversal((i, j) -> setAppIconData(list, i, j)));
            } catch (Exception e) {
                Log.e(TAG, "onDataSetChanged ", e);
            }
        });
    }

    /**
     * Fills one cell on the main thread. Cell (row, col) shows list[row * colCount + col]; with 4
     * columns, cell (1, 2) uses index 6. A list shorter than the grid makes get throw; the catch
     * logs it and that cell stays as it was.
     */
    private void setAppIconData(final List<AppItem> list, final int row, final int col) {
        try {
            int index = row * colCount + col;
            AppItem appItem = list.get(index);
            ImageView imageView = getItemViewAt(row, col);
            if (imageView == null) {
                Log.w(TAG, "setAppIconData, imageView == null, index : " + index);
                return;
            }
            // An empty slot shows the placeholder and drops its tag and click handler, so tapping
            // it does nothing.
            if (appItem == null) {
                Log.w(TAG, "setAppIconData, appItem == null, index : " + index);
                imageView.setTag(null);
                imageView.setOnClickListener(null);
                post(() -> imageView.setImageDrawable(AppCompatResources.getDrawable(imageView.getContext(), R.drawable.app_item_icon_placeholder)));
                return;
            }
            // Label and icon lookups query the package manager or a content URI, so they run in
            // the background. Each result is posted back before it touches the view.
            backgroundExecutor.execute(() -> {
                String labelText = PackageUtils.getAppName(imageView.getContext(), appItem.packageName);
                post(() -> imageView.setContentDescription(labelText));
                Drawable drawable = iconLoader.load(imageView.getContext(), appItem.packageName, appItem.localIconPath, index);
                if (drawable != null) {
                    // Width and height are 0 until the view is laid out. That makes targetSize 0,
                    // which skips scaling.
                    int viewWidth = imageView.getWidth();
                    int viewHeight = imageView.getHeight();
                    int iconWidth = drawable.getIntrinsicWidth();
                    int iconHeight = drawable.getIntrinsicHeight();
                    // The larger view side sets the bound. A 120x100 cell gives 120, so a 192x192
                    // icon is scaled to 120, while a 96x96 icon is left as is.
                    int targetSize = Math.max(viewWidth, viewHeight);
                    // Only square icons larger than the view are scaled down
                    if (targetSize != 0 && iconWidth == iconHeight && iconHeight != 0 && targetSize < iconHeight) {
                        drawable = IconScaleUtils.scaleIconDrawable(imageView.getContext(), drawable, targetSize);
                    }
                    Drawable finalDrawable = drawable;
                    post(() -> {
                        imageView.setImageDrawable(finalDrawable);
                    });
                } else {
                    Log.e(TAG, "drawable == null, index : " + index);
                }
            });
            // Tag and listener are set at once, before the icon arrives, so a click in the
            // meantime already finds this item.
            imageView.setTag(appItem);
            imageView.setOnClickListener(itemClickListener);
        } catch (Exception e) {
            Log.e(TAG, "onDataSetChanged", e);
        }
    }

    /**
     * Visits cells row by row and left to right, calling action with (row, col).
     */
    private void traversal(BiConsumer<Integer, Integer> action) {
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < colCount; j++) {
                action.accept(i, j);
            }
        }
    }

    /**
     * Runs in the background. It maps each shown package name to all of its slot indexes, so a
     * package shown twice is replaced at every slot.
     */
    private void onAppChanged(String packageName) {
        backgroundExecutor.execute(() -> {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            boolean shouldRefresh = false;
            Map<String, List<Integer>> packageMap = new HashMap<>();
            for (int i = 0; i < appItems.size(); i++) {
                AppItem appItem = appItems.get(i);
                if (appItem == null) continue;
                String curPackageName = appItem.packageName;
                if (packageMap.containsKey(curPackageName)) {
                    packageMap.get(curPackageName).add(i);
                } else {
                    List<Integer> list = new ArrayList<>();
                    list.add(i);
                    packageMap.put(curPackageName, list);
                }
            }
            boolean isInScreen = packageMap.containsKey(packageName);
            if (isInScreen) {
                // Replace each slot of the changed package with the next installed built-in app not already shown
                int pos = 0;
                List<Integer> removePositions = packageMap.get(packageName);
                for (int removePos : removePositions) {
                    // pos carries over between slots, so each built-in candidate is tried at most
                    // once. Example: package X sits at slots 1 and 3, and the built-ins are A
                    // (already shown), B and C (both installed). Slot 1 gets B and pos becomes 2,
                    // then slot 3 starts at C and gets it. If the candidates run out, a slot keeps
                    // its old item.
                    int p = pos;
                    while (p < AppFilter.BUILT_IN_APP_ITEMS.size()) {
                        pos = p + 1;
                        AppItem availableApp = AppFilter.BUILT_IN_APP_ITEMS.get(p);
                        if (!packageMap.containsKey(availableApp.packageName)
                                && PackageUtils.checkInstall(mContext, availableApp.packageName)) {
                            appItems.set(removePos, availableApp);
                            Log.i(TAG, "onAppChanged replace index:" + removePos + ", packageName: " + availableApp.packageName);
                            shouldRefresh = true;
                            break;
                        }
                        p = pos;
                    }
                }
            }
            // Nothing changed if the package was not shown or no candidate fit, so the grid is
            // left untouched.
            if (!shouldRefresh) {
                return;
            }
            // The whole grid is refilled, not only the replaced slots.
            post(() -> {
                traversal((i, j) -> setAppIconData(appItems, i, j));
            });
        });
    }

    private boolean isAppInSameScreen(String packageName, int screenIndex, boolean isFold) {
        List<String> list = screenIndex >= 0 ? LauncherContentProviderHelper.getAppsAtScreen(mContext, screenIndex, isFold) : Collections.emptyList();
        return list.contains(packageName) && LauncherContentProviderHelper.getAppsInDocker(mContext).contains(packageName);
    }

    /**
     * Each cell carries its AppItem as the view tag. Routing tries NativeRoute first and then
     * GeneralRoute. The reported position comes from appItems.indexOf, the first slot holding an
     * equal item.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        private final AppRoute appRoute = new AppRoute.NativeRoute(new AppRoute.GeneralRoute());

        @Override
        public void onClick(View v) {
            if (!(v.getTag() instanceof AppItem)) {
                return;
            }
            AppItem appItem = (AppItem) v.getTag();
            boolean success = appRoute.route(v.getContext(), appItem);
            tracker.trackAppItemClick(appItem, appItems.indexOf(appItem), success);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver is registered only while the view is attached; onDetachedFromWindow
        // unregisters it.
        registerReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unRegisterReceiver();
    }
}
