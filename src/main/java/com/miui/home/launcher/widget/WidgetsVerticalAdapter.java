/*
 * Builds the widget picker as a vertical list of rows, and hands each row to its own horizontal
 * WidgetsHorizontalAdapter. initAllItems fills mAllItems. Row 0 holds a gadget entry, toggle
 * shortcuts and shortcut providers. Gadgets, dual clocks, theme clocks and installed app widgets
 * are then placed by insertItemToAllItems into the first row whose leading item shares their
 * category or package, or else into a new row. onBindViewHolder gives row 0 a fixed header and
 * loads other row headers through setViewHolderAsync, using a per-bind token so that late results
 * for a recycled holder are dropped. Rows appear only after initAllItems has run, because
 * getItemCount returns the row count.
 */
package com.miui.home.launcher.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherAppWidgetProviderInfo;
import com.miui.home.launcher.MIUIWidgetUtil;
import com.miui.home.launcher.ScreenUtils;
import com.miui.home.launcher.ShortcutPlaceholderProviderInfo;
import com.miui.home.launcher.ShortcutProviderInfo;
import com.miui.home.launcher.common.StorageMamlClockHelper;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.gadget.DualClockUtils;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.launcher.utils.ToggleManagerUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import miui.os.Build;

public class WidgetsVerticalAdapter extends RecyclerView.Adapter<WidgetsVerticalAdapter.ViewHolder> {
    /**
     * Contacts shortcut activity offered in the first row; getValidShortcutProviderInfos leaves it
     * out when that activity does not exist on the device.
     */
    public static final ComponentName ADD_CONTACTS_COMPONENT = new ComponentName("com.android.contacts", "com.android.contacts.ContactShortcut");
    /**
     * Toggle ids in the order they appear in the first row; buildFirstLineItems keeps only ids
     * that ToggleManagerUtils.getAllToggles also reports.
     */
    private static final ArrayList<Integer> sToggles = new ArrayList<>();
    private static final ArrayList<ShortcutProviderInfo> sShortcutProviders = new ArrayList<>();
    /**
     * Provider class names removed in initAllItems; each is compared with the provider's full
     * class name.
     */
    private static final Collection<String> sDisabledComponents = new ArrayList<>();
    /**
     * Maps a package name to a widget category id. buildAppWidgetsItems copies the id into
     * mWidgetCategory, so widgets from these packages can join a gadget row of the same category
     * instead of forming a row keyed by their package.
     */
    private static final HashMap<String, Integer> sCategoryMaps = new HashMap<>();
    private Context mContext = Application.getInstance();
    private LayoutInflater mLayoutInflater = LayoutInflater.from(Application.getInstance());
    /**
     * Rows of the vertical list: adapter position n shows mAllItems.get(n), and each inner list is
     * the content of one horizontal row.
     */
    private ArrayList<ArrayList<ItemInfo>> mAllItems = new ArrayList<>();
    private int mScreenType;
    private WidgetThumbnailView mWidgetThumbnailView;
    private AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(Application.getInstance());

    public WidgetsVerticalAdapter(WidgetThumbnailView widgetThumbnailView) {
        mWidgetThumbnailView = widgetThumbnailView;
    }

    /**
     * The activity check runs on every call, so each rebuild reflects the activities installed at
     * that moment.
     */
    private List<ShortcutProviderInfo> getValidShortcutProviderInfos() {
        return Utilities.stream(sShortcutProviders).filter((info) -> ScreenUtils.isActivityExist(mContext, info.getComponentName())).collect(Collectors.toList());
    }

    static {
        // The static tables are filled once when the class loads and are shared by every adapter
        // instance.
        sShortcutProviders.add(new ActivityShortcutProviderInfo(ADD_CONTACTS_COMPONENT));

        sDisabledComponents.add("com.android.alarmclock.AnalogAppWidgetProvider");

        sCategoryMaps.put("com.android.calendar", 6);
        sCategoryMaps.put("com.xiaomi.calendar", 6);

        sCategoryMaps.put("com.miui.notes", 7);

        sCategoryMaps.put("com.miui.player", 1);

        sCategoryMaps.put("com.android.calculator2", 8);

        sCategoryMaps.put("com.miui.weather2", 4);

        sToggles.add(10);
        sToggles.add(15);
        sToggles.add(11);
        sToggles.add(1);
        sToggles.add(9);
        sToggles.add(2);
        // The tethering toggle is listed only when DeviceConfig reports tethering support.
        if (DeviceConfig.isTetheringSupported()) {
            sToggles.add(24);
        }
    }

    /**
     * Clears and rebuilds mAllItems. The builder order matters: insertItemToAllItems appends to
     * the first matching row, so gadgets claim categories before clocks and app widgets, and rows
     * keep the order in which their first item arrived.
     */
    public void initAllItems() {
        mAllItems.clear();
        List<AppWidgetProviderInfo> allWidgetLists = Utilities.getInstalledProvidersForAllUser(mContext, mAppWidgetManager);
        GadgetFactory.loadMtzGadgetList();
        // Walks from the end so that removing an entry does not shift the entries still to be
        // visited. Player providers are moved to the front so they are
        // inserted before the other app widgets. Providers with no positive minimum size, and
        // disabled provider classes, are dropped.
        int movedToFront = 0;
        // Trace with [A, B, P, C], where P is a player provider. i=3 keeps C. At i=2, P is removed
        // and reinserted at index 0, giving [P, A, B, C], and movedToFront becomes 1. The i++ plus
        // the loop's i-- revisit index 2, which now holds B. The bound i >= movedToFront stops the
        // loop before it reaches the moved P again.
        for (int i = allWidgetLists.size() - 1; i >= movedToFront; i--) {
            AppWidgetProviderInfo info = allWidgetLists.get(i);
            if ("com.miui.player".equals(info.provider.getPackageName())) {
                allWidgetLists.remove(i);
                allWidgetLists.add(0, info);
                movedToFront++;
                i++;
            } else if (info.minWidth <= 0 && info.minHeight <= 0) {
                allWidgetLists.remove(i);
            } else {
                if (sDisabledComponents.contains(info.provider.getClassName())) {
                    allWidgetLists.remove(i);
                }
            }
        }
        // Runs first so the first line becomes row 0, which insertItemToAllItems skips when it
        // looks for a category match.
        buildFirstLineItems(sToggles, mAllItems);
        buildGadgetItems(mAllItems);
        buildDualClockItems(mAllItems);
        buildThemeClockItems(mAllItems);
        buildAppWidgetsItems(allWidgetLists, mAllItems);
    }

    private void buildDualClockItems(ArrayList<ArrayList<ItemInfo>> allItems) {
        if (DualClockUtils.shouldUseDualClock()) {
            insertItemToAllItems(GadgetFactory.getDualClockInfo(6), allItems);
            insertItemToAllItems(GadgetFactory.getDualClockInfo(8), allItems);
        }
    }

    /**
     * The list always starts with the getNoMtzInfo(12) entry, so it is never empty and row 0
     * always exists. Each toggle that is kept becomes a placeholder whose intent carries the id in
     * the ToggleId extra.
     */
    private void buildFirstLineItems(List<Integer> toggles, ArrayList<ArrayList<ItemInfo>> allItems) {
        ArrayList<ItemInfo> firstLineItems = new ArrayList<>();
        firstLineItems.add(GadgetFactory.getNoMtzInfo(12));
        ArrayList<Integer> allToggles = ToggleManagerUtils.getAllToggles(mContext);
        for (int i = 0; i < toggles.size(); i++) {
            int toggleId = toggles.get(i);
            if (allToggles.contains(toggleId)) {
                ShortcutPlaceholderProviderInfo info = new ShortcutPlaceholderProviderInfo(4);
                Intent intent = new Intent("com.miui.action.TOGGLE_SHURTCUT");
                intent.putExtra("ToggleId", toggleId);
                info.mIntent = intent;
                info.loadToggleInfo(mContext);
                info.mIconType = 3;
                firstLineItems.add(info);
            }
        }
        // Shortcut providers follow the toggles, in sShortcutProviders order.
        for (ShortcutProviderInfo info : getValidShortcutProviderInfos()) {
            firstLineItems.add(info);
        }
        if (!firstLineItems.isEmpty()) {
            allItems.add(firstLineItems);
        }
    }

    private void buildGadgetItems(ArrayList<ArrayList<ItemInfo>> allItems) {
        int gadgetNum = GadgetFactory.getAllGadgetNum();
        for (int i = 0; i < gadgetNum; i++) {
            GadgetInfo gadgetInfo = GadgetFactory.getGadgetInfoByIndex(i);
            // Id 12 is left out here because the first line already holds the entry built from
            // getNoMtzInfo(12).
            if (gadgetInfo.getGadgetId() != 12) {
                insertItemToAllItems(gadgetInfo, allItems);
            }
        }
    }

    private void buildThemeClockItems(ArrayList<ArrayList<ItemInfo>> allItems) {
        for (StorageMamlClockHelper.MamlClock_2x4 mamlClock_2x4 : StorageMamlClockHelper.getStorageClocks()) {
            insertItemToAllItems(GadgetFactory.getThemeClockGadgetInfo(mamlClock_2x4), allItems);
        }
    }

    /**
     * Example: with rows [row0, [gadget of category 6]], a widget whose mWidgetCategory is 6 is
     * appended to row 1. A widget from an unmapped package matches nothing and opens row 2, and a
     * later widget from that same package matches row 2 by package name.
     */
    private void insertItemToAllItems(ItemInfo gadgetInfo, ArrayList<ArrayList<ItemInfo>> allItems) {
        boolean hasInsert = false;
        // Row 0 is the first line, so category matching starts from row 1
        for (int i = 1; i < allItems.size(); i++) {
            ArrayList<ItemInfo> singleLineItems = allItems.get(i);
            if (!singleLineItems.isEmpty() && isSameWidgetCategory(gadgetInfo, singleLineItems.get(0))) {
                singleLineItems.add(gadgetInfo);
                hasInsert = true;
                break;
            }
        }
        if (!hasInsert) {
            ArrayList<ItemInfo> singleLineItems = new ArrayList<>();
            singleLineItems.add(gadgetInfo);
            allItems.add(singleLineItems);
        }
    }

    private void buildAppWidgetsItems(List<AppWidgetProviderInfo> allAppWidgetProviderInfo, ArrayList<ArrayList<ItemInfo>> allItems) {
        for (int i = 0; i < allAppWidgetProviderInfo.size(); i++) {
            AppWidgetProviderInfo info = allAppWidgetProviderInfo.get(i);
            LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo = LauncherAppWidgetProviderInfo.fromProviderInfo(mContext, info);
            // An entry is skipped when the provider asks to be hidden from the picker, when it is
            // a MIUI widget and MIUI widgets are supported, or, on international builds, when it
            // comes from the excluded minus-screen package.
            if (!launcherAppWidgetProviderInfo.needsHideFromPicker() && (!launcherAppWidgetProviderInfo.isMIUIWidget || !MIUIWidgetUtil.isMIUIWidgetSupport()) &&
                    (!Build.IS_INTERNATIONAL_BUILD || !"com.mi.globalminusscreen".equals(info.provider.getPackageName()))) {

                String packageName = launcherAppWidgetProviderInfo.providerInfo.provider.getPackageName();
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                // Packages that are not in sCategoryMaps keep the mWidgetCategory from
                // fromProviderInfo, so only the package rule in isSameWidgetCategory can group
                // them with other app widgets.
                if (sCategoryMaps.containsKey(packageName)) {
                    launcherAppWidgetProviderInfo.mWidgetCategory = sCategoryMaps.get(packageName);
                }
                insertItemToAllItems(launcherAppWidgetProviderInfo, allItems);
            }
        }
    }

    /**
     * Gadget against gadget compares category ids. Gadget against app widget compares the gadget
     * category id with mWidgetCategory, in either order. Two app widgets match when their provider
     * packages are equal. Any other pair, such as a shortcut or placeholder item, returns false,
     * so that item starts a new row.
     */
    private boolean isSameWidgetCategory(Object o1, Object o2) {
        if (o1 instanceof GadgetInfo) {
            if (o2 instanceof GadgetInfo) {
                return (((GadgetInfo) o1).getCategoryId() == ((GadgetInfo) o2).getCategoryId());
            } else if (o2 instanceof LauncherAppWidgetProviderInfo) {
                return (((GadgetInfo) o1).getCategoryId() == ((LauncherAppWidgetProviderInfo) o2).mWidgetCategory);
            }
        } else if (o1 instanceof LauncherAppWidgetProviderInfo) {
            if (o2 instanceof GadgetInfo) {
                return (((LauncherAppWidgetProviderInfo) o1).mWidgetCategory == ((GadgetInfo) o2).getCategoryId());
            } else if (o2 instanceof LauncherAppWidgetProviderInfo) {
                String packageName = ((LauncherAppWidgetProviderInfo) o1).providerInfo.provider.getPackageName();
                return ((LauncherAppWidgetProviderInfo) o2).providerInfo.provider.getPackageName().equals(packageName);
            }
        }
        return false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.widget_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        int paddingTop;
        // Padding is reset on every bind because a recycled holder may have shown row 0 before, or
        // another row.
        if (position == 0) {
            paddingTop = mContext.getResources().getDimensionPixelSize(R.dimen.widgets_container_item_padding_top);
        } else {
            paddingTop = mContext.getResources().getDimensionPixelSize(R.dimen.widgets_container_item_padding_top_other);
        }
        View view = viewHolder.itemView;
        // A fresh token per bind makes any query still running for this holder's previous position
        // fail the token check in setViewHolderAsync.
        viewHolder.mQueryToken = new Object();
        view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(), view.getPaddingBottom());
        // Row 0 gets a fixed title and icon from resources and needs no async query.
        if (position == 0) {
            viewHolder.mTitle.setText(R.string.mtz_gadget_title);
            viewHolder.mSmallIcon.setImageResource(R.drawable.mtz_gadget_icon_small);
        } else {
            ArrayList<ItemInfo> itemInfosList = mAllItems.get(position);
            if (!itemInfosList.isEmpty()) {
                ItemInfo firstItem = itemInfosList.get(0);
                if (firstItem instanceof LauncherAppWidgetProviderInfo) {
                    setViewHolderAsync(viewHolder, () -> {
                        QueryResult queryResult = new QueryResult();
                        LauncherAppWidgetProviderInfo appWidgetProviderInfo = ((LauncherAppWidgetProviderInfo) firstItem);
                        AppWidgetProviderInfo providerInfo = appWidgetProviderInfo.providerInfo;
                        queryResult.mTitle = String.valueOf(ScreenUtils.getProviderName(mContext, providerInfo.provider.getPackageName(), providerInfo.getProfile()));
                        queryResult.mIcon = appWidgetProviderInfo.providerInfo.loadIcon(mContext, 0);
                        return queryResult;
                    });
                } else if (firstItem instanceof ShortcutPlaceholderProviderInfo) {
                    setViewHolderAsync(viewHolder, () -> {
                        QueryResult queryResult = new QueryResult();
                        ShortcutPlaceholderProviderInfo shortcutInfo = ((ShortcutPlaceholderProviderInfo) firstItem);
                        // Only add types 4 and 5 get a title. Other add types return a null title,
                        // which setViewHolderAsync leaves unapplied.
                        if (shortcutInfo.addType == 4) {
                            queryResult.mTitle = mContext.getResources().getString(R.string.mtz_mi_pay_shortcut_title);
                        } else if (shortcutInfo.addType == 5) {
                            queryResult.mTitle = mContext.getResources().getString(R.string.mtz_mi_sports_shortcut_xiaomi_health_title);
                        }
                        queryResult.mIcon = null;
                        return queryResult;
                    });
                } else if (firstItem instanceof GadgetInfo) {
                    setViewHolderAsync(viewHolder, () -> {
                        QueryResult queryResult = new QueryResult();
                        GadgetInfo gadgetInfo = ((GadgetInfo) firstItem);
                        queryResult.mTitle = gadgetInfo.getTitle(mContext);
                        queryResult.mIcon = gadgetInfo.getIcon(mContext);
                        return queryResult;
                    });
                }
            }
        }
        // The row's items go to the holder's own horizontal adapter on every bind, whatever the
        // header query returns.
        viewHolder.mWidgetsHorizontalAdapter.setItemInfos(mAllItems.get(position));
        viewHolder.mWidgetsHorizontalAdapter.notifyDataSetChanged();
    }

    /**
     * The query runs through AsyncTaskExecutorHelper.execParallel. An exception is printed and
     * turned into null, so nothing is applied. The second callback applies the result only while
     * the holder still carries the token captured here, meaning the holder has not been bound
     * again in the meantime.
     */
    private void setViewHolderAsync(ViewHolder viewHolder, Callable<QueryResult> queryer) {
        final Object token = viewHolder.mQueryToken;
        AsyncTaskExecutorHelper.execParallel(v -> {
            try {
                return queryer.call();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }, (queryResult) -> {
            if (queryResult != null && token == viewHolder.mQueryToken) {
                // A null title or icon leaves the matching view unchanged.
                if (queryResult.mTitle != null) {
                    viewHolder.mTitle.setText(queryResult.mTitle);
                }
                if (queryResult.mIcon != null) {
                    viewHolder.mSmallIcon.setImageDrawable(queryResult.mIcon);
                }
            }
        }, null);
    }

    /**
     * Header title and icon produced by a row query; either field may be null.
     */
    static class QueryResult {
        public String mTitle;
        public Drawable mIcon;
    }

    @Override
    public int getItemCount() {
        return mAllItems.size();
    }

    public void setScreenType(int type) {
        mScreenType = type;
    }

    /**
     * An inner class, so the constructor can use mWidgetThumbnailView for the launcher lookup, for
     * both callback arguments of the row adapter and for its details callback.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;
        public ImageView mSmallIcon;
        public WidgetsHorizontalAdapter mWidgetsHorizontalAdapter;
        public RecyclerView mRowRecyclerView;
        public Object mQueryToken;

        public ViewHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.widget_line_title);
            mSmallIcon = view.findViewById(R.id.widget_line_title_small_icon);
            mWidgetsHorizontalAdapter = new WidgetsHorizontalAdapter(Launcher.getLauncher(mWidgetThumbnailView), mWidgetThumbnailView, mWidgetThumbnailView);
            mWidgetsHorizontalAdapter.setWidgetDetailsCallback(mWidgetThumbnailView);
            mRowRecyclerView = view.findViewById(R.id.widgets_cell_list);
            // Each holder keeps one horizontal list and one adapter for its whole lifetime;
            // binding only swaps the item list.
            mRowRecyclerView.setLayoutManager(new LinearLayoutManager(Application.getInstance(), LinearLayoutManager.HORIZONTAL, false));
            mRowRecyclerView.setAdapter(mWidgetsHorizontalAdapter);
        }
    }
}
