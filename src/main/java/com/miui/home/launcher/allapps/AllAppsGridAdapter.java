/*
 * Backs the all-apps grid. It keeps the current list of adapter items in an AsyncListDiffer and
 * maps each item's bit-flag viewType to a view that it creates and styles. It also owns the
 * GridLayoutManager, whose span lookup gives icons one cell and every other item the whole row.
 * Callers push new lists through submitList. The differ applies them asynchronously and reports
 * changes through AllAppsListUpdateCallback, which gates animations and calls the before/after
 * notify hooks. Style state (color mode, background alpha, cell height) is shared by every bind,
 * and changing it rebinds all rows.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mi.globallauncher.BranchClientImplement;
import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.allapps.search.AllAppsSearchBarController;
import com.miui.home.launcher.util.PackageManagerHelper;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.miui.home.library.mirror.MirrorManagerCompat;

import java.util.List;

public class AllAppsGridAdapter extends RecyclerView.Adapter<AllAppsGridAdapter.ViewHolder> implements ItemPaddingSetter {
    /**
     * Created once in the constructor; its span count is kept equal to mAppsPerRow by
     * refreshSpanCount.
     */
    private final GridLayoutManager mGridLayoutMgr;
    protected final BaseLauncher mLauncher;
    private final AlphabeticalAppsList mApps;
    private final LayoutInflater mLayoutInflater;
    private AllAppsColorMode mAllAppsColorMode;
    /**
     * Passed with the color mode to every color and drawable lookup during bind.
     */
    private int mBackgroundAlpha;
    /**
     * Zero until refreshSpanCount first sets it; GridSpanSizer returns it as the span size of
     * every non-icon item.
     */
    private int mAppsPerRow;
    /**
     * Market-search row state, rebuilt by setLastSearchQuery, read when a type-32 row is bound,
     * and read again at click time.
     */
    private String mMarketSearchMessage;
    private Drawable mMarketSearchDrawable;
    private Intent mMarketSearchIntent;
    protected int mCellHeight;
    /**
     * Overwritten on every submitList call; the one-argument overload always resets it to false.
     */
    protected boolean mNeedReverse = false;
    /**
     * While true, the update callback reports animations as disabled, so list changes apply
     * without item animations.
     */
    public boolean isColorSelecting = false;

    protected View.OnFocusChangeListener mIconFocusListener;
    protected View.OnClickListener mIconClickListener;
    protected View.OnLongClickListener mLongClickListener;
    private BindViewCallback mBindViewCallback;

    /**
     * Holds the authoritative item list; every count, type and item lookup reads its current list,
     * which changes only when the differ dispatches a result.
     */
    private AsyncListDiffer<BaseAlphabeticalAppsList.AdapterItem> mDifferList;
    private AllAppsListUpdateCallback mUpdateCallback;
    private AllAppsSearchBarController mSearchBarController;

    public AllAppsGridAdapter(BaseLauncher launcher, AlphabeticalAppsList mApps, AllAppsColorMode mode, int alpha) {
        this.mLauncher = launcher;
        this.mApps = mApps;
        mGridLayoutMgr = new AppsGridLayoutManager(launcher);
        // The span lookup is installed before the manager can lay anything out, so no row is
        // measured with default one-span sizes.
        mGridLayoutMgr.setSpanSizeLookup(new GridSpanSizer());
        mLayoutInflater = LayoutInflater.from(launcher);
        mUpdateCallback = new AllAppsListUpdateCallback(this);
        // The callback wraps this adapter, so the differ's insert, remove and change results
        // become this adapter's notifications.
        mDifferList = new AsyncListDiffer<>(mUpdateCallback, mApps.getDifferConfig());
        mCellHeight = DeviceConfig.getAllAppsCellHeight();
        mAllAppsColorMode = mode;
        mBackgroundAlpha = alpha;
    }

    public void updateStyle(AllAppsColorMode allAppsColorMode, int backgroundAlpha) {
        mAllAppsColorMode = allAppsColorMode;
        mBackgroundAlpha = backgroundAlpha;
        // Rebinds every row in place so new colors apply without any structural change to the
        // list.
        notifyItemRangeChanged(0, getItemCount());
    }

    public void setColorSelecting(boolean colorSelecting) {
        isColorSelecting = colorSelecting;
    }

    public void setCellHeight(int height) {
        mCellHeight = height;
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Returns true only on a real change: with 4 stored, passing 5 updates the manager and returns
     * true, and passing 5 again returns false.
     */
    public boolean refreshSpanCount(int appsPerRow) {
        if (mAppsPerRow != appsPerRow) {
            mAppsPerRow = appsPerRow;
            mGridLayoutMgr.setSpanCount(mAppsPerRow);
            return true;
        }
        return false;
    }

    public void setIconFocusListener(View.OnFocusChangeListener listener) {
        this.mIconFocusListener = listener;
    }

    public void setIconClickListener(View.OnClickListener listener) {
        this.mIconClickListener = listener;
    }

    public void setIconLongClickListener(View.OnLongClickListener listener) {
        this.mLongClickListener = listener;
    }

    /**
     * With no market app or a blank label, the default message is used, no icon is shown, and
     * marketPackages stays null when the intent is built.
     */
    public void setLastSearchQuery(String query) {
        AppInfo marketApp = mApps.findMarketAppInfo();
        Resources res = mLauncher.getResources();
        String marketPackages = null;
        if (marketApp == null || TextUtils.isEmpty(marketApp.getLable())) {
            mMarketSearchMessage = res.getString(R.string.all_apps_search_market_default);
            mMarketSearchDrawable = null;
        } else {
            mMarketSearchMessage = res.getString(R.string.all_apps_search_market_format, query, marketApp.getLable());
            Drawable drawable = marketApp.getIconDrawable();
            if (drawable != null && drawable.getConstantState() != null) {
                // A new drawable from the constant state gives the row its own instance, so bounds
                // the row's ImageView sets are not applied to the app's own icon drawable.
                mMarketSearchDrawable = drawable.getConstantState().newDrawable();
            } else {
                mMarketSearchDrawable = null;
            }
            marketPackages = marketApp.getPackageName();
        }

        // Built in both branches; if it comes back null, binding hides the market row.
        mMarketSearchIntent = PackageManagerHelper.getMarketSearchIntent(query, marketPackages);
    }

    void setBindViewCallback(BindViewCallback callback) {
        this.mBindViewCallback = callback;
    }

    public void setSearchBarController(AllAppsSearchBarController controller) {
        this.mSearchBarController = controller;
    }

    public GridLayoutManager getLayoutManager() {
        return mGridLayoutMgr;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types are single-bit flags: 2 app icon, 64 edit icon, 16 divider, 32 market search,
        // 4 empty search, 8 title.
        switch (viewType) {
            case 2: {
                ShortcutIcon icon = ShortcutIcon.createShortcutIcon(R.layout.single_all_apps_application, mLauncher, parent);
                icon.setOnClickListener(mIconClickListener);
                icon.setOnLongClickListener(mLongClickListener);
                icon.setOnFocusChangeListener(mIconFocusListener);
                // Only regular app icons get long-click, mirror-menu and drag listeners; the edit
                // icon gets just click and focus.
                MirrorManagerCompat.getInstance(mLauncher).setMirrorMenuListener(icon, icon);
                MirrorManagerCompat.getInstance(mLauncher).setDragListener(icon, icon);
                // The height is fixed at creation; binding reapplies it whenever setCellHeight has
                // changed it since.
                icon.getLayoutParams().height = mCellHeight;
                return new ViewHolder(icon);
            }
            case 64: {
                ShortcutIcon editIcon = ShortcutIcon.createShortcutIcon(R.layout.single_all_apps_application, mLauncher, parent);
                editIcon.setOnClickListener(mIconClickListener);
                editIcon.setOnFocusChangeListener(mIconFocusListener);
                editIcon.getLayoutParams().height = mCellHeight;
                return new ViewHolder(editIcon);
            }
            case 16:
                return new ViewHolder(mLayoutInflater.inflate(R.layout.all_apps_divider, parent, false));
            case 32: {
                View searchMarketView = mLayoutInflater.inflate(R.layout.all_apps_search_market, parent, false);
                // The lambda reads mMarketSearchIntent when the click happens, so a reused row
                // launches the intent for the latest query.
                searchMarketView.setOnClickListener(v -> mLauncher.safelyStartActivity(() ->
                        mLauncher.startActivity(mMarketSearchIntent), mMarketSearchIntent));
                return new SearchMarketViewHolder(searchMarketView);
            }
            case 4:
                return new ViewHolder(mLayoutInflater.inflate(R.layout.all_apps_empty_search, parent, false));
            case 8:
                return new ViewHolder(mLayoutInflater.inflate(R.layout.all_apps_title, parent, false));
            default: {
                // Any other type is built by BranchClientImplement; if that returns null, creation
                // fails with an exception.
                ViewHolder viewHolder = BranchClientImplement.getInstance().getViewHolder(parent, viewType, mLayoutInflater);
                if (viewHolder != null) {
                    return viewHolder;
                }
                throw new RuntimeException("Unexpected view type");
            }
        }
    }

    /**
     * Only the two icon types and the divider have a known height; any other type throws.
     */
    public int getViewHolderHeight(Context context, int viewType) {
        switch (viewType) {
            case 2:
            case 64:
                return mCellHeight;
            case 16:
                return context.getResources().getDimensionPixelSize(R.dimen.all_apps_divider_height);
            default:
                throw new RuntimeException("Unexpected view type");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Both style values are read once, so every lookup in one bind uses the same pair.
        AllAppsColorMode allAppsColorMode = mAllAppsColorMode;
        int backgroundAlpha = mBackgroundAlpha;
        switch (holder.getItemViewType()) {
            case 2: {
                AppInfo appInfo = getItem(position).appInfo;
                ShortcutIcon icon = (ShortcutIcon) holder.itemView;
                icon.setTextColor(allAppsColorMode.getAppTextColor(mLauncher, backgroundAlpha));
                icon.bindAppInfo(mLauncher, appInfo);
                icon.setVisibility(View.VISIBLE);
                // A freshly created view has a measured height of zero, so its first bind always
                // writes the layout height; the new value takes effect on the next layout pass.
                if (icon.getMeasuredHeight() != mCellHeight) {
                    icon.getLayoutParams().height = mCellHeight;
                }
                // Sends the list's current query once for every app icon that is bound.
                BranchClientImplement.getInstance().trackShowBranchFrequentLocalApp(mApps.getQuery());
                break;
            }
            case 64: {
                ShortcutIcon icon = (ShortcutIcon) holder.itemView;
                icon.setTextColor(allAppsColorMode.getAppTextColor(mLauncher, backgroundAlpha));
                icon.setTitle(icon.getResources().getText(R.string.all_apps_edit_icon_title));
                icon.setIconImageView(allAppsColorMode.getEditIconDrawable(mLauncher, backgroundAlpha), null);
                if (icon.getMeasuredHeight() != mCellHeight) {
                    icon.getLayoutParams().height = mCellHeight;
                }
                break;
            }
            case 16:
                holder.itemView.setBackgroundColor(allAppsColorMode.getDividerColor(mLauncher, backgroundAlpha));
                break;
            case 32: {
                SearchMarketViewHolder searchMarketViewHolder = (SearchMarketViewHolder) holder;
                View itemView = searchMarketViewHolder.itemView;
                // The row is shown only when both an intent and a non-empty message exist;
                // otherwise it is set to GONE but keeps its item position.
                if (mMarketSearchIntent != null && !TextUtils.isEmpty(mMarketSearchMessage)) {
                    itemView.setVisibility(View.VISIBLE);
                    if (mMarketSearchDrawable != null) {
                        searchMarketViewHolder.icon.setVisibility(View.VISIBLE);
                        searchMarketViewHolder.icon.setImageDrawable(mMarketSearchDrawable);
                    } else {
                        searchMarketViewHolder.icon.setVisibility(View.GONE);
                    }
                    searchMarketViewHolder.text.setText(mMarketSearchMessage);
                    searchMarketViewHolder.text.setTextColor(allAppsColorMode.getSecondaryTextColor(mLauncher, backgroundAlpha));
                    searchMarketViewHolder.arrow.setPatternColor(allAppsColorMode.getSecondaryTextColor(mLauncher, backgroundAlpha));
                } else {
                    itemView.setVisibility(View.GONE);
                }
                break;
            }
            case 4:
                TextView hintView = ((TextView) holder.itemView);
                hintView.setCompoundDrawablesWithIntrinsicBounds(null,
                        allAppsColorMode.getSearchEmptyDrawable(mLauncher, backgroundAlpha), null, null);
                hintView.setTextColor(allAppsColorMode.getAppTextColor(mLauncher, backgroundAlpha));
                break;
            case 8:
                TextView title = (TextView) holder.itemView;
                title.setTextColor(allAppsColorMode.getPrimaryTextColor(mLauncher, backgroundAlpha));
                // Title rows show the category name of the item at this position.
                title.setText(getItem(position).categoryName);
                break;
            default:
                BranchClientImplement.getInstance().onBindViewHolder(holder.getItemViewType(), mApps,
                        holder, position, allAppsColorMode, mSearchBarController);
                break;
        }
        // Runs after the type-specific binding, so the callback sees a fully bound holder of any
        // type.
        if (mBindViewCallback != null) {
            mBindViewCallback.onBindView(holder);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        if (mBindViewCallback != null) {
            mBindViewCallback.onViewRecycle(holder);
        }
        // Runs after the callback's recycle hook, so the callback still sees the view's scale and
        // alpha.
        resetView(holder);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull ViewHolder holder) {
        // Clears leftover scale and alpha, then returns true so RecyclerView reuses the holder
        // even though its view still had transient state.
        resetView(holder);
        return true;
    }

    private void resetView(ViewHolder holder) {
        if (holder.itemView.getScaleX() != 1.0f) {
            holder.itemView.setScaleX(1.0f);
        }
        if (holder.itemView.getScaleY() != 1.0f) {
            holder.itemView.setScaleY(1.0f);
        }
        // Alpha is restored only on enabled views, so a disabled view keeps its dimmed alpha.
        if (holder.itemView.getAlpha() != 1.0f && holder.itemView.isEnabled()) {
            holder.itemView.setAlpha(1.0f);
        }
    }

    void submitList(List<BaseAlphabeticalAppsList.AdapterItem> items) {
        submitList(items, false);
    }

    void submitList(List<BaseAlphabeticalAppsList.AdapterItem> items, boolean needReverse) {
        mNeedReverse = needReverse;
        // The differ applies the list asynchronously, so getItemCount and getItem keep returning
        // the old list until its result is dispatched.
        mDifferList.submitList(items);
    }

    @Override
    public int getItemCount() {
        return mDifferList.getCurrentList().size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType;
    }

    public List<BaseAlphabeticalAppsList.AdapterItem> getItems() {
        return mDifferList.getCurrentList();
    }

    public BaseAlphabeticalAppsList.AdapterItem getItem(int position) {
        return mDifferList.getCurrentList().get(position);
    }

    @Override
    public void setItemPadding(int position, Rect outRect) {
        // Only dividers get vertical padding from DeviceConfig; for any other item outRect is left
        // as the caller passed it.
        if (AllAppsGridAdapter.isDividerViewType(getItemViewType(position))) {
            outRect.set(0, DeviceConfig.getAllAppRecommendDividerPaddingTop(), 0, DeviceConfig.getAllAppRecommendDividerPaddingBottom());
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Gives the update callback the attached RecyclerView; detaching clears it again.
        mUpdateCallback.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mUpdateCallback.onDetachedFromRecyclerView();
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Reports every attached row's view type, together with the search controller, to
        // BranchClientImplement.
        BranchClientImplement.getInstance().trackShowBranchResult(mSearchBarController, holder.getItemViewType());
    }

    static boolean isDividerViewType(int viewType) {
        return isViewType(viewType, 16);
    }

    static boolean isIconViewType(int viewType) {
        return isViewType(viewType, 2) ||
                isViewType(viewType, 64);
    }

    /**
     * Bitwise test: for example, 18 matches 16 because 18 & 16 is 16, so any type that includes
     * the divider bit counts as a divider.
     */
    private static boolean isViewType(int viewType, int otherType) {
        return (viewType & otherType) != 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
        }
    }

    private class SearchMarketViewHolder extends ViewHolder {

        ImageView icon;
        TextView text;
        TypefaceIconView arrow;

        SearchMarketViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.market_app_icon);
            text = v.findViewById(R.id.search_text);
            arrow = v.findViewById(R.id.arrow);
        }
    }

    /**
     * Vertical grid layout manager for the app items.
     */
    public class AppsGridLayoutManager extends GridLayoutManager {

        AppsGridLayoutManager(Context context) {
            super(context, 1, GridLayoutManager.VERTICAL, false);
        }
    }


    /**
     * Icons take a single span; every other item fills the whole row.
     */
    public class GridSpanSizer extends GridLayoutManager.SpanSizeLookup {

        GridSpanSizer() {
            // Cached span indexes remain valid because each item's size depends only on its
            // viewType and mAppsPerRow.
            setSpanIndexCacheEnabled(true);
        }

        @Override
        public int getSpanSize(int position) {
            // With mAppsPerRow at 5, an icon takes 1 of 5 cells, while a title or divider takes
            // all 5 and sits on its own row.
            return isIconViewType(getItem(position).viewType) ? 1 : mAppsPerRow;
        }

    }

    private class AllAppsListUpdateCallback extends AdapterListUpdateCallback {

        AllAppsListUpdateCallback(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        @Override
        protected boolean isAnimEnable() {
            // Change animations run only while the launcher is in the all-apps state, is visible,
            // and no color selection is active.
            return mLauncher.isInState(LauncherState.ALL_APPS)
                    && mLauncher.isVisible()
                    && !isColorSelecting;
        }

        @Override
        protected void beforeNotifyData() {
            // Forwards to the adapter's overridable hooks around each dispatch of differ results.
            AllAppsGridAdapter.this.beforeNotifyData();
        }

        @Override
        protected void afterNotifyData() {
            AllAppsGridAdapter.this.afterNotifyData();
        }
    }

    /**
     * Empty here; subclasses override it to act just before differ results are applied.
     */
    public void beforeNotifyData() {
    }

    /**
     * Empty here; subclasses override it to act just after differ results are applied.
     */
    public void afterNotifyData() {
    }

    /**
     * Set through setBindViewCallback; it is told after every bind of any view type, and on every
     * recycle before the view is reset.
     */
    public interface BindViewCallback {

        void onBindView(ViewHolder holder);

        void onViewRecycle(ViewHolder holder);
    }
}
