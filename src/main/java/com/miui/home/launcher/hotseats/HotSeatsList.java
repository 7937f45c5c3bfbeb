/*
 * Keeps the hotseat's pinned items sorted by cell column and turns them into one flat row list for
 * a RecyclerView adapter. Each change to the pinned items, the drag outline, the function icon
 * setting or the provider's recommendations goes through refillAdapterItems. That method rebuilds
 * the rows in a fixed order (function icon, pinned items with the outline slotted in, then a
 * divider and up to three recommendations) and submits a copy to an AsyncListDiffer. The differ's
 * callbacks pass each change to handleDataChange. That method forwards fine-grained notifications
 * only while the user-active supplier returns true, and otherwise redraws everything.
 */
package com.miui.home.launcher.hotseats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import com.miui.home.common.MainThreadExecutor;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.common.messages.LauncherModeChangedMessage;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.common.utils.ValueUtils;
import com.miui.home.launcher.PairShortcutInfo;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.progress.ProgressShortcutInfo;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.ItemInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import miui.os.Build;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with the recents provider as its recommend container, so provider updates come back
 * through onRecommendUpdate.
 */
public class HotSeatsList implements HotSeatsListRecentsAppProvider.RecommendContainer {
    private static final String TAG = "Launcher.HotSeatsList";

    /**
     * Pinned items in ascending cellX order; every public mutator re-sorts or rebuilds from this
     * list.
     */
    private final ArrayList<ItemInfo> mItemInfoList = new ArrayList<>();
    private final CellXComparator mComparator = new CellXComparator();
    /**
     * Scratch list rebuilt by each refill; its indexes match the rows last submitted to the
     * differ.
     */
    private final ArrayList<HotSeatsList.AdapterItem> mAdapterItems;
    /**
     * Holds the list the adapter actually shows; getItemCount and getItem read from it, not from
     * mAdapterItems.
     */
    private final AsyncListDiffer<AdapterItem> mDifferList;

    /**
     * Drag placeholder; while non-null it is inserted at its position on every refill.
     */
    private AdapterItem mOutlineItem;

    private HotSeatsListContentAdapter mAdapter;

    private final HotSeatsListRecentsAppProvider mRecentsProvider;

    private final BooleanSupplier mUserActive;

    private final Context mContext;

    public HotSeatsList(Context context, HotSeatsListRecentsAppProvider recentsProvider, BooleanSupplier userActive) {
        this.mUserActive = userActive;
        // Keeps only the application context, which is used to build pair titles for
        // recommendations.
        mContext = context.getApplicationContext();
        // The icon type is static, so refreshing it here also changes what other instances show on
        // their next refill.
        updateFuctionIconType();
        mRecentsProvider = recentsProvider;
        // Binding before the lists are created means the provider must not call back during
        // construction.
        recentsProvider.bindRecommendContainer(this);

        mAdapterItems = new ArrayList<>();
        mDifferList = new AsyncListDiffer<>(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                handleDataChange(position, count, (position1, count1) ->
                        mAdapter.notifyItemRangeInserted(position1, count1));
            }

            @Override
            public void onRemoved(int position, int count) {
                Log.d(TAG, "mDifferList position: " + position + ", count " + count);
                handleDataChange(position, count, (position1, count1) ->
                        mAdapter.notifyItemRangeRemoved(position1, count1));
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                // A move passes from/to positions through the position/count parameters of
                // handleDataChange.
                handleDataChange(fromPosition, toPosition, (fromPosition1, toPosition1) ->
                        mAdapter.notifyItemMoved(fromPosition1, toPosition1));
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                handleDataChange(position, count, (position1, count1) ->
                        mAdapter.notifyItemRangeChanged(position1, count1, payload));
            }
        }, getDifferConfig());
    }

    /**
     * Drops every change until setAdapter is called. While the user is not active, a full
     * notifyDataSetChanged replaces the precise range or move notification.
     */
    public void handleDataChange(int position, int count, BiConsumer<Integer, Integer> consumer) {
        if (mAdapter == null) {
            return;
        }

        if (mUserActive.getAsBoolean()) {
            consumer.accept(position, count);
        } else {
            mAdapter.notifyDataSetChanged();
        }

    }

    @SuppressLint("RestrictedApi")
    private AsyncDifferConfig<AdapterItem> getDifferConfig() {
        // The same executor runs both the diff and the result dispatch.
        MainThreadExecutor executor = new MainThreadExecutor();
        return new AsyncDifferConfig.Builder<>(new DiffUtil.ItemCallback<AdapterItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull AdapterItem oldItem, @NonNull AdapterItem newItem) {
                return oldItem.areItemsTheSame(newItem);
            }

            @Override
            public boolean areContentsTheSame(@NonNull AdapterItem oldItem, @NonNull AdapterItem newItem) {
                return oldItem.areContentsTheSame(newItem);
            }
        })
                .setMainThreadExecutor(executor)
                .setBackgroundThreadExecutor(executor)
                .build();
    }

    public void setAdapter(HotSeatsListContentAdapter adapter) {
        mAdapter = adapter;
    }

    public void refreshFunctionIcon() {
        updateFuctionIconType();
        refillAdapterItems();
    }

    /**
     * Becomes the view type of the leading function-icon row; -1 means no such row is added.
     */
    private static int mFunctionIconType = -1;

    private static void updateFuctionIconType() {
        // International builds never show a function icon, whatever the search bar config says.
        if (Build.IS_INTERNATIONAL_BUILD) {
            mFunctionIconType = -1;
            return;
        }

        if (SearchBarConfig.isShowXiaoaiIcon()) {
            mFunctionIconType = 512;
        } else if (SearchBarConfig.isShowSearchIcon()) {
            mFunctionIconType = 2;
        } else {
            mFunctionIconType = -1;
        }
    }

    public List<ItemInfo> getItemInfoList() {
        return mItemInfoList;
    }

    public int getItemCount() {
        return mDifferList.getCurrentList().size();
    }

    public HotSeatsList.AdapterItem getItem(int position) {
        return mDifferList.getCurrentList().get(position);
    }

    /**
     * Inserts the item, keeping cellX unique, then re-sorts and rebuilds the rows.
     */
    public void addItemInfo(ItemInfo itemInfo) {
        addItemInfoInner(itemInfo);
        mItemInfoList.sort(mComparator);
        refillAdapterItems();
    }

    /**
     * On a cellX collision, every item at or after that column moves right by one before the new
     * item is appended. For example, cells 0,1,2 plus a new item at 1 become 0,2,3 with the new
     * item at 1.
     */
    private void addItemInfoInner(ItemInfo itemInfo) {
        if (mItemInfoList.stream().anyMatch(item -> item.cellX == itemInfo.cellX)) {
            updateItemPosition(itemInfo);
        }
        mItemInfoList.add(itemInfo);
    }

    private void updateItemPosition(ItemInfo itemInfo) {
        for (ItemInfo item : mItemInfoList) {
            if (item.cellX >= itemInfo.cellX) {
                int cellX = item.cellX;
                ++cellX;
                item.cellX = cellX;
            }
        }
    }

    /**
     * Replaces the whole list by re-adding each input item in turn, so a later input that shares a
     * column pushes the earlier ones right. For example, inputs at 0,0 end at 1 and 0.
     */
    public void updateItemIcons(List<ItemInfo> itemInfos) {
        mItemInfoList.clear();
        for (int i = 0; i < itemInfos.size(); ++i) {
            Log.d(TAG, "HotSeats ListView addItem: " + itemInfos.get(i));
            addItemInfoInner(itemInfos.get(i));
        }
        mItemInfoList.sort(mComparator);
        refillAdapterItems();
    }

    public void removeItemInfo(ItemInfo itemInfo) {
        mItemInfoList.remove(itemInfo);
        refillAdapterItems();
    }

    /**
     * The new item takes over the old item's column. The old item is removed first, so addItemInfo
     * only shifts others when some other item also sits in that column.
     */
    public void updateItemInfo(ItemInfo oldItem, ItemInfo newItem) {
        mItemInfoList.remove(oldItem);
        newItem.cellX = oldItem.cellX;
        addItemInfo(newItem);
    }

    public boolean hasOutlineItem() {
        return mOutlineItem != null;
    }

    /**
     * Nothing is kept in mItemInfoList for the outline; it exists only as a row until
     * replaceOutline or removeOutlineItem.
     */
    public void addOutlineItem(Bitmap icon, int dragObjectHeight, int position) {
        mOutlineItem = AdapterItem.asOutline(icon, dragObjectHeight, position);
        refillAdapterItems();
    }

    /**
     * Skips the rebuild when there is no outline or the position is unchanged, which avoids a diff
     * on every drag move within the same slot.
     */
    public void updateOutlineItem(int position) {
        if (mOutlineItem == null || mOutlineItem.position == position) {
            return;
        }
        mOutlineItem.position = position;
        refillAdapterItems();
    }

    public void removeOutlineItem() {
        if (mOutlineItem == null) {
            return;
        }
        mOutlineItem = null;
        refillAdapterItems();
    }

    /**
     * Writes each row's current index from the last refill into its item's cellX and gives the
     * dropped item the outline's index. The on-screen order, with the dropped item in the outline
     * slot, then becomes the stored order. Returns false and changes nothing when no outline is
     * shown.
     */
    public boolean replaceOutline(ItemInfo itemInfo) {
        if (mOutlineItem == null) {
            return false;
        }
        for (HotSeatsList.AdapterItem item : mAdapterItems) {
            if (item.viewType == HotSeatsList.AdapterItem.VIEW_TYPE_OUTLINE) {
                itemInfo.cellX = mOutlineItem.position;
            } else if (item.itemInfo != null && item.itemInfo != itemInfo) {
                item.itemInfo.cellX = item.position;
            }
        }
        mOutlineItem = null;
        addItemInfo(itemInfo);
        return true;
    }

    /**
     * Set by the launcher mode event and consumed by the next refill.
     */
    boolean isLauncherModeChanged = false;

    /**
     * EventBus注册的函数，不使用直接调用。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LauncherModeChangedMessage message) {
        isLauncherModeChanged = true;
    }

    /**
     * Must run after any change to pinned items, outline, icon type or recommendations; nothing
     * else updates the differ.
     */
    public void refillAdapterItems() {
        Log.d(TAG, "refillAdapterItems");
        mAdapterItems.clear();

        // After a launcher mode change, the adapter gets a full redraw before the new list is
        // diffed.
        if (null != mAdapter && isLauncherModeChanged) {
            isLauncherModeChanged = false;
            mAdapter.notifyDataSetChanged();
        }

        if (mFunctionIconType != -1) {
            mAdapterItems.add(HotSeatsList.AdapterItem.asFunctionIcon(mFunctionIconType));
        }

        for (ItemInfo itemInfo : mItemInfoList) {
            if (itemInfo instanceof IFolderInfo) {
                mAdapterItems.add(AdapterItem.asFolder(itemInfo));
            } else if (itemInfo instanceof ProgressShortcutInfo) {
                mAdapterItems.add(AdapterItem.asProgress(itemInfo));
            } else {
                mAdapterItems.add(AdapterItem.asShortcut(itemInfo));
            }
        }
        if (mOutlineItem != null) {
            // Clamped to [0, size] before the divider and recommendations are added, so the
            // outline can only land among the function icon and pinned rows. For example, position
            // 9 with five rows goes to index 5.
            int position = ValueUtils.boundToRange(mOutlineItem.position, 0, mAdapterItems.size());
            mAdapterItems.add(position, mOutlineItem);
        }

        List<PairShortcutInfo> recommendApps = mRecentsProvider.getRecommendApps();
        // The divider appears only when at least one recommendation exists.
        if (recommendApps != null && recommendApps.size() > 0) {
            mAdapterItems.add(HotSeatsList.AdapterItem.asDivLine());
            int recentCount = 0;
            for (PairShortcutInfo itemInfo : recommendApps) {
                if (itemInfo.hasPairApp()) {
                    mAdapterItems.add(AdapterItem.asRecommendPair(itemInfo));
                    // Pair and single recommendations get different container values, and pairs
                    // are retitled with the pair name.
                    itemInfo.container = -103L;
                    itemInfo.setTitle(itemInfo.getPairName(mContext));
                    itemInfo.getShortcutInfo1().container = -103L;
                    itemInfo.getShortcutInfo2().container = -103L;
                } else {
                    ShortcutInfo shortcutInfo1 = itemInfo.getShortcutInfo1();
                    // The message on single recommendations is cleared before the row is built.
                    shortcutInfo1.setMessage(null);
                    mAdapterItems.add(AdapterItem.asRecommend(shortcutInfo1));
                    itemInfo.container = -102L;
                    shortcutInfo1.container = -102L;
                }
                // show at most MAX_RECENT_NUMBER recommended entries
                if (++recentCount >= MAX_RECENT_NUMBER) {
                    break;
                }
            }
        }

        // Positions are renumbered after all insertions, so each row's position equals its index,
        // including the outline's.
        for (int i = 0; i < mAdapterItems.size(); ++i) {
            mAdapterItems.get(i).position = i;
        }
        // A fresh copy is needed because AsyncListDiffer ignores a resubmitted identical list
        // instance, and mAdapterItems is cleared on the next refill.
        mDifferList.submitList(new ArrayList<>(mAdapterItems));
    }

    public void clear() {
        mItemInfoList.clear();
        refillAdapterItems();
    }

    /**
     * Counts only pinned items against the device maximum; outline and recommendation rows are not
     * included.
     */
    public boolean isFull() {
        return mItemInfoList.size() >= DeviceConfigs.getHotseatMaxCount();
    }

    /**
     * Limit on recommendation rows per refill; the loop stops once this many have been added.
     */
    private final int MAX_RECENT_NUMBER = 3;

    private ItemInfo mCantAddToLauncherDraggingItem;

    ItemInfo getCantAddToLauncherDraggingItem() {
        return mCantAddToLauncherDraggingItem;
    }

    /**
     * Refreshes only the affected row: the new item's row, or the previous item's row when the new
     * value is null. Nothing is refreshed when the same item is set again.
     */
    void setCantAddToLauncherDraggingItem(ItemInfo itemInfo) {
        ItemInfo prevItem = mCantAddToLauncherDraggingItem;
        mCantAddToLauncherDraggingItem = itemInfo;
        if (prevItem != itemInfo) {
            notifyItemChanged(itemInfo == null ? prevItem : itemInfo);
        }
    }

    /**
     * Matches rows by ItemInfo identity and refreshes only the first match; it calls the adapter
     * directly, so setAdapter must have been called.
     */
    private void notifyItemChanged(ItemInfo itemInfo) {
        for (int i = 0; i < mAdapterItems.size(); i++) {
            if (mAdapterItems.get(i).itemInfo == itemInfo) {
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onRecommendUpdate() {
        refillAdapterItems();
    }

    /**
     * One row of the list; viewType chooses the layout and position is rewritten on every refill.
     */
    public static class AdapterItem {
        public int viewType;
        public ItemInfo itemInfo;
        public Bitmap bitmap;
        public int dragVisualizeOffsetY;
        public int position;

        public static AdapterItem asFunctionIcon(int functionIcon) {
            HotSeatsList.AdapterItem item = new HotSeatsList.AdapterItem();
            // The function-icon row uses the icon type value directly as its view type.
            item.viewType = functionIcon;
            return item;
        }

        public static AdapterItem asShortcut(ItemInfo itemInfo) {
            HotSeatsList.AdapterItem item = new HotSeatsList.AdapterItem();
            item.viewType = VIEW_TYPE_SHORTCUTINFO;
            item.itemInfo = itemInfo;
            return item;
        }

        public static AdapterItem asFolder(ItemInfo itemInfo) {
            HotSeatsList.AdapterItem item = new HotSeatsList.AdapterItem();
            item.viewType = VIEW_TYPE_FOLDERINFO;
            item.itemInfo = itemInfo;
            return item;
        }

        public static AdapterItem asProgress(ItemInfo itemInfo) {
            HotSeatsList.AdapterItem item = new HotSeatsList.AdapterItem();
            item.viewType = VIEW_TYPE_PROGRESSITEM;
            item.itemInfo = itemInfo;
            return item;
        }

        public static HotSeatsList.AdapterItem asOutline(Bitmap iconBitmap, int dragVisualizeOffsetY, int position) {
            HotSeatsList.AdapterItem item = new HotSeatsList.AdapterItem();
            item.viewType = VIEW_TYPE_OUTLINE;
            item.bitmap = iconBitmap;
            item.dragVisualizeOffsetY = dragVisualizeOffsetY;
            item.position = position;
            return item;
        }

        /**
         * Rows match when their view types are equal and they share the same ItemInfo instance.
         * Rows without an ItemInfo, such as the function icon, divider or outline, match any row
         * of the same type.
         */
        public boolean areItemsTheSame(HotSeatsList.AdapterItem newItem) {
            return this.viewType == newItem.viewType
                    && this.itemInfo == newItem.itemInfo;
        }

        /**
         * Rows without an ItemInfo compare bitmaps by reference, so the outline counts as changed
         * only when its bitmap instance changes. A row with an ItemInfo compared to one without is
         * always reported as changed.
         */
        public boolean areContentsTheSame(HotSeatsList.AdapterItem newItem) {
            if (this.itemInfo == null && newItem.itemInfo == null) {
                return this.bitmap == newItem.bitmap;
            }
            if (this.itemInfo != null && newItem.itemInfo != null) {
                return this.itemInfo.areContentsTheSame(newItem.itemInfo);
            }
            return false;
        }

        /**
         * 获取recommend分割线item
         */
        public static HotSeatsList.AdapterItem asDivLine() {
            HotSeatsList.AdapterItem item = new HotSeatsList.AdapterItem();
            item.viewType = VIEW_TYPE_LINE;
            return item;
        }

        /**
         * 获取recommend item
         */
        public static AdapterItem asRecommend(ItemInfo itemInfo) {
            HotSeatsList.AdapterItem item = new HotSeatsList.AdapterItem();
            item.viewType = VIEW_TYPE_RECOMEND;
            item.itemInfo = itemInfo;
            return item;
        }

        /**
         * 获取recommend 分享应用 item
         */
        public static AdapterItem asRecommendPair(ItemInfo itemInfo) {
            HotSeatsList.AdapterItem item = new HotSeatsList.AdapterItem();
            item.viewType = VIEW_TYPE_RECOMEND_PAIR;
            item.itemInfo = itemInfo;
            return item;
        }

        /**
         * Each view type is a distinct single bit.
         */
        public static final int VIEW_TYPE_SHORTCUTINFO = 0x00000004;

        public static final int VIEW_TYPE_FOLDERINFO = 0x00000008;

        public static final int VIEW_TYPE_PROGRESSITEM = 0x00000010;

        public static final int VIEW_TYPE_OUTLINE = 0x00000020;

        private static final int VIEW_TYPE_LINE = 0x00000040;

        private static final int VIEW_TYPE_RECOMEND = 0x00000080;

        public static final int VIEW_TYPE_RECOMEND_PAIR = 0x00000100;
    }

    /**
     * Sorts ascending by cellX; List.sort is stable, so items with equal columns keep their
     * insertion order.
     */
    public static class CellXComparator implements Comparator<ItemInfo> {
        @Override
        public int compare(ItemInfo lhs, ItemInfo rhs) {
            return Integer.compare(lhs.cellX, rhs.cellX);
        }
    }
}
