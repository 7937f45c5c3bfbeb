/*
 * Drives the grid for choosing which apps belong to a category. Icon rows take one cell, while
 * section-title and empty-search rows span a whole row. Items come from an AsyncListDiffer, whose
 * current list backs getItemCount, getItemViewType and getItem. submitList feeds the differ only
 * when the update callback allows it, and only after running animations end. Check state lives in
 * AppCategorySelectAdapterList: tapping an icon flips the view and writes the new state there, and
 * the selected, added and removed apps are read back from that list.
 */
package com.miui.home.launcher.allapps.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.app.R;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.utils.MamlCompat;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.allapps.AdapterListUpdateCallback;
import com.miui.home.launcher.allapps.AllAppsColorMode;

import java.util.Collection;
import java.util.List;

public class AppCategorySelectAdapter extends RecyclerView.Adapter<AppCategorySelectAdapter.ViewHolder> {

    /**
     * Holds selection state and supplies the diff config; the adapter forwards every selection
     * query and change to it.
     */
    private final AppCategorySelectAdapterList mApps;

    private final GridLayoutManager mGridLayoutMgr;
    private final LayoutInflater mLayoutInflater;
    /**
     * The current column count. The span sizer uses it so that non-icon rows fill exactly one row.
     */
    private int mAppsPerRow;
    private final Context mContext;

    /**
     * Receives the differ's change events, decides whether submissions are accepted, and defers
     * work until animations finish.
     */
    private AppSelectListUpdateCallback mUpdateCallback;
    private AsyncListDiffer<AppCategorySelectAdapterList.AdapterItem> mDifferList;

    private AllAppsColorMode mColorMode;
    private int mBackgroundAlpha;

    private RecyclerView mRecyclerView;

    /**
     * Debounce flag. A tap clears it and a task posted on BackgroundThread sets it again 250 ms
     * later, so taps within that window are ignored.
     */
    boolean isClickEnabled = true;

    /**
     * Each icon tap switches this on, so the list updates that follow a selection change can
     * animate.
     */
    public void setAnimEnable(boolean enable) {
        mUpdateCallback.setAnimEnable(enable);
    }

    public void setColorMode(AllAppsColorMode colorMode, int backgroundAlpha) {
        mColorMode = colorMode;
        mBackgroundAlpha = backgroundAlpha;
        // Rebinds every row so that text colours and the empty-search drawable use the new mode.
        // The rebind waits until running animations end.
        mUpdateCallback.runOnAnimatingDone(() -> notifyItemRangeChanged(0, getItemCount()));
    }

    public AppCategorySelectAdapter(Context context, AppCategorySelectAdapterList apps, AllAppsColorMode colorMode, int backgroundAlpha) {
        mContext = context;
        mApps = apps;
        // Also read again by refreshSpanCount at the end of the constructor, which repeats the
        // same assignment while no RecyclerView is attached.
        mAppsPerRow = DeviceConfig.getCellCountXDrawerMode();
        mGridLayoutMgr = new GridLayoutManager(context, mAppsPerRow, GridLayoutManager.VERTICAL, false);
        mGridLayoutMgr.setSpanSizeLookup(new GridSpanSizer());
        mLayoutInflater = LayoutInflater.from(context);
        mColorMode = colorMode;
        mBackgroundAlpha = backgroundAlpha;
        mUpdateCallback = new AppSelectListUpdateCallback(this);
        mDifferList = new AsyncListDiffer<>(mUpdateCallback, mApps.getDifferConfig());
        refreshSpanCount();
    }

    public void refreshSpanCount() {
        // wait until the RecyclerView is idle before changing the span count
        if (mRecyclerView != null && (mRecyclerView.isComputingLayout() || mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE)) {
            // Retries on a later pass of the view's message queue until the list is idle. With no
            // attached RecyclerView, the count is applied at once.
            mRecyclerView.post(this::refreshSpanCount);
            return;
        }
        mAppsPerRow = DeviceConfig.getCellCountXDrawerMode();
        mGridLayoutMgr.setSpanCount(mAppsPerRow);
    }

    public class GridSpanSizer extends GridLayoutManager.SpanSizeLookup {
        public GridSpanSizer() {
            super();
        }

        @Override
        public int getSpanSize(int position) {
            AppCategorySelectAdapterList.AdapterItem item = getItem(position);
            // icons take one cell, everything else spans the whole row
            int spanSize = item.viewType == 1 ? 1 : mAppsPerRow;

            // For example, with 5 columns an icon takes 1 span and a section title takes 5.
            return spanSize;
        }
    }

    public GridLayoutManager getLayoutManager() {
        return mGridLayoutMgr;
    }

    /**
     * Plain holder for title and empty-search rows, which need no extra fields.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holder for icon rows. boundApp records which app the recycled view currently shows, so that
     * a late async icon for another app can be dropped.
     */
    static class IconViewHolder extends ViewHolder {

        ShortcutIcon icon;
        AppInfo boundApp;

        IconViewHolder(View v) {
            super(v);
            icon = (ShortcutIcon) v;
        }

        public boolean isChecked() {
            return icon.isChecked();
        }

        /**
         * Updates the check mark and also the spoken description, which includes the icon's text.
         */
        public void setChecked(boolean checked, boolean playAnim) {
            icon.setChecked(checked);
            icon.setContentDescription(Application.getInstance().getString(checked ?
                    R.string.content_description_for_shortcut_icon_checked :
                    R.string.content_description_shortcut_icon_unchecked, icon.getText()));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {// icon
                ShortcutIcon icon = (ShortcutIcon) mLayoutInflater.inflate(R.layout.single_application_select, parent, false);
                icon.setShadowLayer(0, 0, 0, 0);
                // The height is forced to the drawer cell height so these rows line up with the
                // all-apps grid.
                icon.getLayoutParams().height = DeviceConfig.getAllAppsCellHeight();
                return new IconViewHolder(icon);
            }
            case 2: {// section title
                View title = mLayoutInflater.inflate(R.layout.all_apps_title, parent, false);
                return new ViewHolder(title);
            }
            case 3: {// empty search result
                View title = mLayoutInflater.inflate(R.layout.all_apps_empty_search, parent, false);
                return new ViewHolder(title);
            }
            default:
                // Any view type other than 1, 2 or 3 fails fast here.
                throw new RuntimeException("Unexpected view type:" + viewType);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1: {// icon
                AppCategorySelectAdapterList.AdapterItem item = getItem(position);
                AppInfo app = item.app;
                final IconViewHolder iconViewHolder = (IconViewHolder) holder;
                // Set before the icon request so that the async callback can compare against it.
                iconViewHolder.boundApp = app;
                if (app.getIconDrawable() != null) {
                    MamlCompat.onResume(app.getIconDrawable());
                    iconViewHolder.icon.setIconDrawable(app.getIconDrawable(), null);
                } else {
                    // When no drawable is cached, the icon loads later through a callback; a
                    // late icon is skipped if the holder now shows another app.
                    app.getIconAsync(mContext, app.getIconDrawable(), d -> {
                        if (iconViewHolder.boundApp != app) {
                            return;
                        }
                        MamlCompat.onResume(d);
                        iconViewHolder.icon.setIconDrawable(d, null);
                    });
                }
                iconViewHolder.icon.setTextColor(mColorMode.getAppTextColor(mContext, mBackgroundAlpha));
                iconViewHolder.icon.setTitle(app.getTitle(mContext));
                // Binding restores the state stored in the item, so a recycled view never keeps
                // another app's check mark.
                iconViewHolder.setChecked(item.selected, false);
                iconViewHolder.itemView.setOnClickListener(v -> {
                    if (isClickEnabled) {
                        isClickEnabled = false;
                        setAnimEnable(true);
                        iconViewHolder.setChecked(!iconViewHolder.isChecked(), true);
                        // Reads the view after toggling, so the list records the new state. The
                        // list is what later binds read back.
                        mApps.setChecked(app, iconViewHolder.isChecked());

                        // Re-enables taps 250 ms later from the background thread.
                        BackgroundThread.postDelayed(() -> isClickEnabled = true, 250L);
                    }
                });

                // refresh the cell height if it changed
                if (iconViewHolder.itemView.getMeasuredHeight() != DeviceConfig.getAllAppsCellHeight()) {
                    iconViewHolder.itemView.getLayoutParams().height = DeviceConfig.getAllAppsCellHeight();
                }

                // Picked at bind time: the click action is announced as cancel when the icon is
                // checked and as add when it is not. The label stays the same after a tap until
                // the row is bound again.
                String mAccessibilityString = iconViewHolder.isChecked() ? mContext.getString(R.string.cancel_btn_label) : mContext.getString(R.string.alexa_notification_add);
                // A new delegate is installed on every bind, replacing the one from the view's
                // previous app.
                ViewCompat.setAccessibilityDelegate(iconViewHolder.itemView,new AccessibilityDelegateCompat(){
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        if (mContext != null && (iconViewHolder != null || info == null)){
                            info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK,
                                    mAccessibilityString));
                        }
                    }
                });
                break;
            }

            case 2: {// section title
                // Title rows are bare TextViews inflated from all_apps_title.
                TextView title = (TextView) holder.itemView;
                title.setTextColor(mColorMode.getAppTextColor(mContext, mBackgroundAlpha));
                title.setText(getItem(position).section);
                break;
            }

            case 3: { // empty search result
                ((TextView) (holder.itemView)).setCompoundDrawablesWithIntrinsicBounds(null, mColorMode.getSearchEmptyDrawable(mContext, mBackgroundAlpha), null, null);
                ((TextView) (holder.itemView)).setTextColor(mColorMode.getAppTextColor(mContext, mBackgroundAlpha));
                break;
            }
        }
    }

    void submitList(List<AppCategorySelectAdapterList.AdapterItem> items, Runnable runnable) {
        // When the callback refuses a submission, the list is dropped rather than queued, and the
        // runnable never runs.
        if (mUpdateCallback != null && mUpdateCallback.isCanSubmit()) {
            // Deferred until animations end, so a diff never lands in the middle of a running
            // animation.
            mUpdateCallback.runOnAnimatingDone(() -> {
                if (mDifferList != null) {
                    mDifferList.submitList(items, runnable);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the differ's current list, not mApps, so the count matches the changes already
        // sent to the RecyclerView.
        return mDifferList.getCurrentList().size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType;
    }

    /**
     * Positions index the differ's current list, so a position from a stale layout pass can be out
     * of range.
     */
    public AppCategorySelectAdapterList.AdapterItem getItem(int position) {
        return mDifferList.getCurrentList().get(position);
    }

    Collection<AppInfo> getSelectedApps() {
        return mApps.getSelectedApps();
    }

    public List<AppInfo> getRemoveApps() {
        return mApps.getRemoveApps();
    }

    public List<AppInfo> getAddApps() {
        return mApps.getAddApps();
    }

    void checkList(List<AppInfo> oldList, List<AppInfo> newList) {
        // Hands both lists to mApps, which sets the check state from them.
        mApps.setChecked(oldList, newList);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so that refreshSpanCount can check the layout and scroll state before changing the
        // span count.
        mRecyclerView = recyclerView;
        mUpdateCallback.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cleared so that, while detached, refreshSpanCount applies a new count at once.
        mRecyclerView = null;
        mUpdateCallback.onDetachedFromRecyclerView();
    }

    /**
     * Reports the animation switch to the base update callback. The flag starts false and is first
     * set true by an icon tap.
     */
    private class AppSelectListUpdateCallback extends AdapterListUpdateCallback {
        private boolean mAnimEnable;

        AppSelectListUpdateCallback(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        @Override
        protected boolean isAnimEnable() {
            return mAnimEnable;
        }

        void setAnimEnable(boolean enable) {
            mAnimEnable = enable;
        }
    }
}
