/*
 * Builds the rows of a vertical widget picker, where each row is a list of items shown by its own
 * horizontal adapter. initAllItems rebuilds every row from scratch: row 0 holds the quick-function
 * toggles and shortcuts, followed by subclass rows, gadgets, dual clocks, theme clocks and finally
 * the installed app widget providers that pass the filters. Outside row 0, an item joins the first
 * row whose leading item shares its category, or else starts a new row at the end. Binding sets
 * row 0's header directly and loads other headers through AsyncTaskExecutorHelper, dropping
 * results once the holder has been rebound to another position.
 */
package com.miui.home.launcher.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.app.R;
import com.miui.home.common.Constants;
import com.miui.home.common.utils.ScreenUtils;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.data.MiuiWidget;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.LauncherAppWidgetProviderInfo;
import com.miui.home.launcher.MIUIWidgetUtil;
import com.miui.home.launcher.ShortcutPlaceholderProviderInfo;
import com.miui.home.launcher.ShortcutProviderInfo;
import com.miui.home.launcher.common.StorageMamlClockHelper;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.gadget.DualClockUtils;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.ItemInfo;
import com.miui.launcher.utils.ToggleManagerUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import miui.os.Build;

public abstract class BaseWidgetsVerticalAdapter extends RecyclerView.Adapter<BaseWidgetsVerticalAdapter.ViewHolder> {
    public static final ComponentName ADD_CONTACTS_COMPONENT = Constants.ADD_CONTACTS_COMPONENT;
    /**
     * Toggle ids in the order they appear in row 0; each is kept only if ToggleManagerUtils
     * reports it among the available toggles.
     */
    private static final ArrayList<Integer> sToggles = new ArrayList<>();
    /**
     * Shortcut targets appended to row 0 after the toggles, each only while its activity exists.
     */
    private static final ArrayList<ShortcutProviderInfo> sShortcutProviders;
    /**
     * Matched against the provider class name, not the package name, and dropped before any row is
     * built.
     */
    private static final Collection<String> sDisabledComponents;

    /**
     * Category ids written into mWidgetCategory of providers from these packages before they are
     * grouped; protected so subclasses can read it.
     */
    protected static final HashMap<String, Integer> sCategoryMaps;

    static {
        sShortcutProviders = new ArrayList<ShortcutProviderInfo>() {
            {
                add(new ActivityShortcutProviderInfo(ADD_CONTACTS_COMPONENT));
            }
        };

        sDisabledComponents = new ArrayList<String>() {
            {
                add("com.android.alarmclock.AnalogAppWidgetProvider");
            }
        };

        // package name -> widget category id
        sCategoryMaps = new HashMap<String, Integer>() {
            {
                put("com.android.calendar", 6);
                put("com.xiaomi.calendar", 6);
                put("com.miui.notes", 7);
                put("com.miui.player", 1);
                put("com.android.calculator2", 8);
                put("com.miui.weather2", 4);
            }
        };

        // toggle ids shown in the first line
        sToggles.add(10);
        sToggles.add(15);
        sToggles.add(11);
        sToggles.add(1);
        sToggles.add(9);
        sToggles.add(2);

        // Id 24 is appended last, and only when DeviceConfig reports tethering support.
        if (DeviceConfig.isTetheringSupported()) {
            sToggles.add(24);
        }
    }

    protected Context mContext;
    private LayoutInflater mLayoutInflater;
    private AppWidgetManager mAppWidgetManager;
    private WidgetThumbnailView mWidgetThumbnailView;
    /**
     * Rows in display order; adapter position n binds row n, and row n's list is handed to that
     * holder's horizontal adapter.
     */
    protected ArrayList<ArrayList<ItemInfo>> mAllItems;
    private int mScreenType;

    public BaseWidgetsVerticalAdapter(WidgetThumbnailView widgetThumbnailView) {
        this.mContext = Application.getInstance();
        this.mLayoutInflater = LayoutInflater.from(Application.getInstance());
        this.mAppWidgetManager = AppWidgetManager.getInstance(Application.getInstance());
        this.mAllItems = new ArrayList<>();
        this.mWidgetThumbnailView = widgetThumbnailView;
    }

    /**
     * The static providers are filtered again on each call, so a shortcut whose activity no longer
     * exists drops out at the next rebuild.
     */
    private List<ShortcutProviderInfo> getValidShortcutProviderInfos() {
        return StreamUtils.stream(sShortcutProviders).filter(info -> ScreenUtils.isActivityExist(mContext, info.getComponentName())).collect(Collectors.toList());
    }

    /**
     * Clears and rebuilds every row, with the build order fixing the row order. Row 0 must be the
     * quick-function row, because onBindViewHolder special-cases it and insertItemToAllItems skips
     * it. The adapter is not notified here.
     */
    public void initAllItems() {
        mAllItems.clear();
        List<AppWidgetProviderInfo> list = Utilities.getInstalledProvidersForAllUser(mContext, mAppWidgetManager);

        // Runs before the build steps that take items from GadgetFactory.
        GadgetFactory.loadMtzGadgetList();

        // Walks backwards so removals do not shift unvisited entries; player providers moved to
        // the front are not examined again.
        int movedCount = 0;
        // Example: with [A, P, B] where P is a player provider, i=2 checks B. At i=1, P moves to
        // the front giving [P, A, B] and movedCount=1, and i++ cancels the loop's i-- so index 1,
        // now holding A, is checked next. The loop then stops at i=0 because that slot holds the
        // moved P.
        for (int i = list.size() - 1; i >= movedCount; i--) {
            AppWidgetProviderInfo item = list.get(i);
            // Player providers are handled before the size test, so they stay even with no minimum
            // size, and they are inserted ahead of the other providers.
            if ("com.miui.player".equals(item.provider.getPackageName())) {
                list.remove(i);
                list.add(0, item);
                movedCount++;
                i++;
            } else if (item.minWidth <= 0 && item.minHeight <= 0 &&
                    !TextUtils.equals("com.android.cts.verifier", item.provider.getPackageName())) {
                // A provider whose minimum width and height are both zero or less is dropped,
                // except for the CTS verifier package.
                list.remove(i);
                Log.d("WidgetsVerticalAdapter", "remove no size widget = " + item.provider);
            } else if (sDisabledComponents.contains(item.provider.getClassName())) {
                list.remove(i);
            }
        }
        buildFirstLineItems(sToggles, mAllItems);
        buildSecondLineItems(mAllItems);
        buildGadgetItems(mAllItems);
        buildDualClockItems(mAllItems);
        buildThemeClockItems(mAllItems);
        buildAppWidgetsItems(list, mAllItems);
    }

    /**
     * Adds two dual clock gadgets, only when DualClockUtils asks for the dual clock; they join
     * rows by category like any other gadget.
     */
    private void buildDualClockItems(ArrayList<ArrayList<ItemInfo>> allItems) {
        if (DualClockUtils.shouldUseDualClock()) {
            insertItemToAllItems(GadgetFactory.getDualClockInfo(6), allItems);
            insertItemToAllItems(GadgetFactory.getDualClockInfo(8), allItems);
        }
    }

    /**
     * Row 0 is built in a fixed order: the GadgetFactory.getNoMtzInfo(12) item, then the listed
     * toggles in the order given, then the existing shortcut providers. A toggle id that the
     * manager does not list is skipped silently.
     */
    private void buildFirstLineItems(List<Integer> toggles, ArrayList<ArrayList<ItemInfo>> allItems) {
        ArrayList<ItemInfo> items = new ArrayList<>();
        items.add(GadgetFactory.getNoMtzInfo(12));
        ArrayList<Integer> toggleTitles = ToggleManagerUtils.getAllToggles(mContext);
        for (int i = 0; i < toggles.size(); i++) {
            Integer id = toggles.get(i);
            int toggleId = id;
            // contains uses Integer.equals, so the boxed id matches by value.
            if (toggleTitles.contains(id)) {
                ShortcutPlaceholderProviderInfo shortcutPlaceholderProviderInfo = new ShortcutPlaceholderProviderInfo(4);
                Intent intent = new Intent("com.miui.action.TOGGLE_SHURTCUT");
                // The toggle id travels to the placeholder in the ToggleId extra of its intent.
                intent.putExtra("ToggleId", toggleId);
                shortcutPlaceholderProviderInfo.mIntent = intent;
                shortcutPlaceholderProviderInfo.loadToggleInfo(mContext);
                shortcutPlaceholderProviderInfo.mIconType = 3;
                items.add(shortcutPlaceholderProviderInfo);
                Log.d("WidgetsVerticalAdapter", "toggle id = " + toggleId + ", title = " + shortcutPlaceholderProviderInfo.getTitle() + ", name res = " + ToggleManagerUtils.getName(toggleId));
            }
        }

        for (ShortcutProviderInfo shortcutProviderInfo : getValidShortcutProviderInfos()) {
            items.add(shortcutProviderInfo);
        }
        if (!items.isEmpty()) {
            allItems.add(items);
        }
    }

    /**
     * Null entries and gadget id 12 are left out of these rows; row 0 already starts with the item
     * built by getNoMtzInfo(12).
     */
    private void buildGadgetItems(ArrayList<ArrayList<ItemInfo>> allItems) {
        for (int i = 0, j = GadgetFactory.getAllGadgetNum(); i < j; i++) {
            GadgetInfo gadgetInfo = GadgetFactory.getGadgetInfoByIndex(i);
            if (gadgetInfo != null && gadgetInfo.getGadgetId() != 12) {
                insertItemToAllItems(gadgetInfo, allItems);
            }
        }
    }

    /**
     * One gadget per stored theme clock, each grouped by category.
     */
    private void buildThemeClockItems(ArrayList<ArrayList<ItemInfo>> allItems) {
        for (StorageMamlClockHelper.MamlClock_2x4 c : StorageMamlClockHelper.getStorageClocks()) {
            GadgetInfo gadgetInfo = GadgetFactory.getThemeClockGadgetInfo(c);
            insertItemToAllItems(gadgetInfo, allItems);
        }
    }

    /**
     * Subclass rows come right after row 0 and before any gadget row, so later items of the same
     * category merge into them.
     */
    protected abstract void buildSecondLineItems(ArrayList<ArrayList<ItemInfo>> allItems);

    /**
     * Searches linearly from row 1, so row 0 never receives grouped items, and compares only each
     * row's first item while passing over empty rows. Example: with rows [quick], [clock, category
     * 3], an item of category 3 is appended to row 1, while one of category 5 opens row 2.
     */
    protected void insertItemToAllItems(ItemInfo item, ArrayList<ArrayList<ItemInfo>> allItems) {
        for (int i = 1; i < allItems.size(); ++i) {
            ArrayList<ItemInfo> row = allItems.get(i);
            if (!row.isEmpty() && isSameWidgetCategory(item, row.get(0))) {
                row.add(item);
                return;
            }
        }
        ArrayList<ItemInfo> row = new ArrayList<>();
        row.add(item);
        allItems.add(row);
    }

    /**
     * Converts each remaining provider and groups it by category; list order sets the order inside
     * a row and the order of new rows.
     */
    private void buildAppWidgetsItems(List<AppWidgetProviderInfo> providerInfoList, ArrayList<ArrayList<ItemInfo>> allItems) {
        for (int i = 0; i < providerInfoList.size(); ++i) {
            AppWidgetProviderInfo appWidgetProviderInfo = providerInfoList.get(i);
            LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo = LauncherAppWidgetProviderInfo.fromProviderInfo(mContext, appWidgetProviderInfo);
            // Skips a provider the picker should hide, one the subclass rejects for this device,
            // or one failing the middle test. A provider passes that test if it is 2x1 while the
            // minus-screen 2x1 option is off, or if it is neither a MIUI widget on a device that
            // supports them nor the global minus screen package on an international build.
            if (launcherAppWidgetProviderInfo.needsHideFromPicker()
                    || !((!MIUIWidgetUtil.isMinusScreen2x1Enabled() && launcherAppWidgetProviderInfo.spanX == 2 && launcherAppWidgetProviderInfo.spanY == 1)
                        || (!(launcherAppWidgetProviderInfo.isMIUIWidget && MIUIWidgetUtil.isMIUIWidgetSupport())
                            && !(Build.IS_INTERNATIONAL_BUILD && "com.mi.globalminusscreen".equals(appWidgetProviderInfo.provider.getPackageName()))))
                    || !isWidgetSupportCurrentDevice(appWidgetProviderInfo))
                continue;

            String packageName = launcherAppWidgetProviderInfo.providerInfo.provider.getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            // Listed packages get their fixed category id; other providers keep their current
            // mWidgetCategory.
            if (sCategoryMaps.containsKey(packageName)) {
                launcherAppWidgetProviderInfo.mWidgetCategory = sCategoryMaps.get(packageName);
            }

            insertItemToAllItems(launcherAppWidgetProviderInfo, allItems);
        }
    }

    /**
     * When either side is a gadget, the integer category ids decide, and a first id of -999 never
     * matches; otherwise the category strings are compared with equals. Only the first argument is
     * tested for the no-category value.
     */
    protected boolean isSameWidgetCategory(MiuiWidget widget1, MiuiWidget widget2) {
        if (widget1 instanceof GadgetInfo || widget2 instanceof GadgetInfo) {
            return widget1.getWidgetCategoryId() == -999 ? false : (widget1.getWidgetCategoryId() == widget2.getWidgetCategoryId() ? true : false);
        }
        return widget1.getWidgetCategoryString() == "" ? false : (widget1.getWidgetCategoryString().equals(widget2.getWidgetCategoryString()) ? true : false);
    }

    /**
     * Subclasses decide per provider; returning false leaves the provider out of the picker.
     */
    protected abstract boolean isWidgetSupportCurrentDevice(AppWidgetProviderInfo appWidgetProviderInfo);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without attaching, since RecyclerView adds the view itself.
        View view = mLayoutInflater.inflate(R.layout.widgets_list_row_view, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Row 0 uses its own top padding dimension while other rows share the line padding; left,
        // right and bottom padding are kept.
        int paddingTop = position == 0 ? mContext.getResources().getDimensionPixelSize(R.dimen.preview_view_screen_first_line_padding_top) : mContext.getResources().getDimensionPixelSize(R.dimen.widget_line_padding_top);
        viewHolder.itemView.setPadding(viewHolder.itemView.getPaddingLeft(), paddingTop, viewHolder.itemView.getPaddingRight(), viewHolder.itemView.getPaddingBottom());
        // The header is cleared first so a recycled holder never shows the previous row's title or
        // icon while the new one loads.
        viewHolder.mTitle.setText("");
        viewHolder.mSmallIcon.setImageDrawable(null);
        // Position stamp read by the task and by the result callback; rebinding to another
        // position makes earlier loads discard their result.
        viewHolder.mCurrentItemPosition = position;
        if (position == 0) {
            viewHolder.mTitle.setText(R.string.widget_quick_function);
            viewHolder.mSmallIcon.setImageResource(R.drawable.widget_toggle_small_icon);
        } else {
            // Other rows take their header from the first item; a first item of any other type
            // leaves the header empty.
            ArrayList<ItemInfo> itemInfos = mAllItems.get(position);
            if (!itemInfos.isEmpty()) {
                ItemInfo firstItemInfo = itemInfos.get(0);
                if (firstItemInfo instanceof LauncherAppWidgetProviderInfo) {
                    setViewHolderAsync(viewHolder, () -> {
                        QueryResult result = new QueryResult();
                        // Checked again when the task runs, so a holder already rebound skips the
                        // provider lookup and icon load and returns an empty result that changes
                        // nothing.
                        if (viewHolder.mCurrentItemPosition == position) {
                            LauncherAppWidgetProviderInfo info = (LauncherAppWidgetProviderInfo) firstItemInfo;
                            AppWidgetProviderInfo providerInfo = info.providerInfo;

                            result.mTitle = String.valueOf(ScreenUtils.getProviderName(mContext, providerInfo.provider.getPackageName(), providerInfo.getProfile()));
                            result.mIcon = info.providerInfo.loadIcon(mContext, 0);
                        }
                        return result;
                    });
                } else if (firstItemInfo instanceof ShortcutPlaceholderProviderInfo) {
                    setViewHolderAsync(viewHolder, () -> {
                        QueryResult result = new QueryResult();
                        if (viewHolder.mCurrentItemPosition == position) {
                            ShortcutPlaceholderProviderInfo shortcutPlaceholderProviderInfo = (ShortcutPlaceholderProviderInfo) firstItemInfo;
                            // addType 4 shows the toggle title and 5 the settings shortcut title;
                            // any other value leaves the title null, so the header text stays
                            // empty.
                            if (shortcutPlaceholderProviderInfo.addType == 4) {
                                result.mTitle = mContext.getResources().getString(R.string.toggle_title);
                            } else if (shortcutPlaceholderProviderInfo.addType == 5) {
                                result.mTitle = mContext.getResources().getString(R.string.settings_shortcut);
                            }
                            result.mIcon = null;
                        }
                        return result;
                    });
                } else if (firstItemInfo instanceof GadgetInfo) {
                    setViewHolderAsync(viewHolder, () -> {
                        QueryResult result = new QueryResult();
                        if (viewHolder.mCurrentItemPosition == position) {
                            GadgetInfo gadgetInfo = (GadgetInfo) firstItemInfo;
                            result.mTitle = gadgetInfo.getTitle(mContext);
                            result.mIcon = gadgetInfo.getIcon(mContext);
                        }
                        return result;
                    });
                }
            }
        }
        // Every position, row 0 included, hands its row to the holder's horizontal adapter and
        // refreshes it fully.
        viewHolder.mWidgetsHorizontalAdapter.setItemInfos(mAllItems.get(position));
        viewHolder.mWidgetsHorizontalAdapter.notifyDataSetChanged();
    }

    /**
     * Captures the holder's position when the task is submitted. The callback applies a result
     * only if the holder still has that position, and sets only its non-null fields. An exception
     * from the callable is printed and yields null, which the callback ignores.
     */
    protected void setViewHolderAsync(ViewHolder viewHolder, Callable<QueryResult> runnable) {
        final int boundPosition = viewHolder.mCurrentItemPosition;
        AsyncTaskExecutorHelper.execParallel(v -> {
            try {
                return runnable.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }, result -> {
            if (result != null && viewHolder.mCurrentItemPosition == boundPosition) {
                if (result.mTitle != null) viewHolder.mTitle.setText(result.mTitle);
                if (result.mIcon != null) viewHolder.mSmallIcon.setImageDrawable(result.mIcon);

            }
        }, null);
    }

    @Override
    public int getItemCount() {
        // One item per row, row 0 included.
        return mAllItems.size();
    }

    public void setScreenType(int screenType) {
        mScreenType = screenType;
    }

    /**
     * An inner class, so each holder reaches the adapter's mWidgetThumbnailView. Each holder owns
     * one horizontal adapter and layout manager, reused for every row it binds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;
        public ImageView mSmallIcon;
        public RecyclerView mRowRecyclerView;
        public WidgetsHorizontalAdapter mWidgetsHorizontalAdapter;
        public int mCurrentItemPosition;

        public ViewHolder(View itemView) {
            super(itemView);
            this.mTitle = itemView.findViewById(R.id.widget_line_title);
            this.mSmallIcon = itemView.findViewById(R.id.widget_line_title_small_icon);
            // The launcher is looked up from mWidgetThumbnailView, which also fills the second and
            // third constructor arguments and serves as the details callback.
            this.mWidgetsHorizontalAdapter = new WidgetsHorizontalAdapter(BaseLauncher.getLauncher(mWidgetThumbnailView), mWidgetThumbnailView, mWidgetThumbnailView);
            this.mWidgetsHorizontalAdapter.setWidgetDetailsCallback(mWidgetThumbnailView);
            this.mRowRecyclerView = itemView.findViewById(R.id.widgets_cell_list);
            this.mRowRecyclerView.setLayoutManager(new LinearLayoutManager(Application.getInstance(),
                    LinearLayoutManager.HORIZONTAL, false));
            this.mRowRecyclerView.setAdapter(mWidgetsHorizontalAdapter);
        }
    }

    /**
     * Header data from a background load; a null field leaves that view as it is.
     */
    static class QueryResult {
        public String mTitle;
        public Drawable mIcon;
    }
}
