/*
 * RecyclerView adapter listing app entries, with one split row placed at adapter position
 * mSelectedCount, so it shows one row more than there are items. Rows before the split map
 * straight to list indices, and rows after it shift back by one. Tapping an entry's icon or title
 * launches that activity in a freeform window. ItemViewCallback gets the package name when the
 * launch starts, or when the package is already in a non-pip small window. getItemCount reports
 * zero until setItemInfoList supplies a list.
 */
package com.miui.home.smallwindow;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.launcher.utils.ActivityUtilsCompat;
import com.miui.launcher.utils.LauncherUtils;

import java.util.ArrayList;

public class BaseDelegateAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static int ITEM_VIEW_TYPE_ITEM = 0;
    public static int ITEM_VIEW_TYPE_SPLIT = 1;
    private ArrayList<ItemInfo> mItemInfoList;
    private Context mContext;
    private int mLayoutId = -1;
    /**
     * Position of the split row, which is also the number of entries shown before it; the default
     * of 0 puts the split first.
     */
    private int mSelectedCount = 0;
    private ItemViewCallback mItemViewCallback;

    /**
     * Row data for this adapter, distinct from the package-level ItemInfo class; onBindViewHolder
     * and the click listeners read its fields directly.
     */
    public final static class ItemInfo {
        private String mPackageName;
        private String mClassName;
        private final String mTitle;
        private final Drawable mDrawable;

        public ItemInfo(String title, Drawable drawable, String pkgName, String className) {
            mTitle = title;
            mDrawable = drawable;
            mPackageName = pkgName;
            mClassName = className;
        }
    }

    public BaseDelegateAdapter(Context context, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    public void setItemViewCallback(ItemViewCallback callback) {
        mItemViewCallback = callback;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Item rows use the caller's layout, while the split row always uses the fixed split
        // layout.
        if (viewType == ITEM_VIEW_TYPE_ITEM) {
            return new BaseViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
        } else if (viewType == ITEM_VIEW_TYPE_SPLIT) {
            return new BaseViewHolder(LayoutInflater.from(mContext).inflate(R.layout.small_window_split, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder viewHolder, final int position) {
        // The split row is hidden (INVISIBLE, so it keeps its space) when no entries precede it or
        // when the count equals SELECTED_LIST_MAX_SIZE; otherwise it is shown.
        if (position == mSelectedCount) {
            if(mSelectedCount == SmallWindowSelectedAdapter.SELECTED_LIST_MAX_SIZE || mSelectedCount == 0) {
                viewHolder.setVisible(R.id.split, false);
            } else {
                viewHolder.setVisible(R.id.split, true);
            }
            return;
        }

        // Position equal to mSelectedCount has already returned, so only later rows shift: with
        // mSelectedCount 2, positions 0 and 1 map to items 0 and 1, position 2 is the split, and
        // position 3 maps to item 2.
        final int itemPosition = position >= mSelectedCount ? position - 1 : position;
        final ImageView iconImageView = viewHolder.getView(R.id.icon);
        iconImageView.setImageDrawable(mItemInfoList.get(itemPosition).mDrawable);

        TextView titleText = viewHolder.getView(R.id.title);
        titleText.setText(mItemInfoList.get(itemPosition).mTitle);

        View contentView = viewHolder.getView(R.id.container);
        // The container view is optional in the item layout, so its content description is set
        // only when it exists.
        if (contentView != null) {
            contentView.setContentDescription(mItemInfoList.get(itemPosition).mTitle);
        }

        // Icon and title share one launch action; each listener keeps the itemPosition from this
        // bind and reads the list entry at click time.
        iconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFreeformActivity(mContext, mItemInfoList.get(itemPosition).mPackageName, mItemInfoList.get(itemPosition).mClassName);
            }
        });

        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFreeformActivity(mContext, mItemInfoList.get(itemPosition).mPackageName, mItemInfoList.get(itemPosition).mClassName);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        if (position == mSelectedCount) {
            return ITEM_VIEW_TYPE_SPLIT;
        }
        return ITEM_VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Without a list there are no rows at all, not even the split.
        if (mItemInfoList == null) {
            return 0;
        }
        // One extra row for the split.
        return mItemInfoList.size() + 1;
    }

    public void setSelectedCount(int selectedCount) {
        // Only stores the value; the caller must trigger a rebind for the split row to move.
        mSelectedCount = selectedCount;
    }

    public int getSelectedCount() {
        return mSelectedCount;
    }

    public void setItemInfoList(ArrayList itemInfoList) {
        mItemInfoList = itemInfoList;
    }

    public void startFreeformActivity(final Context context, final String pkgName, final String cmpName) {
        // Already in a normal or mini small window: nothing is launched, though the check itself
        // still notifies the callback.
        if (checkIsInNormalOrMiniSmallWindow(pkgName)) {
            return;
        }
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(pkgName, cmpName);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is required by Android when starting an activity from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(componentName);
        try {
            ActivityOptions option = ActivityUtilsCompat.makeFreeformActivityOptions(context, pkgName);
            // Null options skip the launch and the callback. Exceptions from startActivity are
            // logged and swallowed, also without a callback.
            if(option != null) {
                context.startActivity(intent, option.toBundle());
                if(mItemViewCallback != null) {
                    mItemViewCallback.onItemClicked(pkgName);
                }
                Log.d("Launcher_BaseDelegateAdapter", "startFreeformActivity success");
            } else {
                Log.d("Launcher_BaseDelegateAdapter", "startFreeformActivity fail : option==null");
            }
        } catch (Exception e) {
            Log.d("Launcher_BaseDelegateAdapter", "startFreeformActivity error", e);
        }
    }

    private boolean checkIsInNormalOrMiniSmallWindow(final String pkgName) {
        int userId = LauncherUtils.getUserId(Process.myUserHandle());
        // True only for a package in small-window mode for the current user that is not in pip
        // small-window mode; a package in pip mode gets a fresh launch.
        if(SmallWindowStateHelper.getInstance().isPkgInSmallWindowMode(pkgName, userId)
                && !SmallWindowStateHelper.getInstance().isPkgInPipSmallWindowMode(pkgName, userId)) {
            Log.d("Launcher_BaseDelegateAdapter", "checkIsInSmallWindow: is in normal or mini small window");
            if(mItemViewCallback != null) {
                mItemViewCallback.onItemClicked(pkgName);
            }
            return true;
        }
        return false;
    }
}
