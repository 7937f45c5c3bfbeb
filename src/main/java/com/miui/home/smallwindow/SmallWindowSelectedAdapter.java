/*
 * Shows the selected apps as a fixed number of slots. setItemInfoList pads the given list with
 * empty ItemInfo entries up to SELECTED_LIST_MAX_SIZE, which is 12 on tablets and 10 otherwise. A
 * slot with a package name shows its icon and a remove badge. An empty slot shows a background
 * drawable and hides its badge. Tapping a badge reports the item to the listener with true.
 */
package com.miui.home.smallwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import miui.os.Build;

public class SmallWindowSelectedAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context mContext;
    private ArrayList<ItemInfo> mItemInfoList;
    private int mLayoutId;
    private BadgeCheckedListener mListener;
    public static final int SELECTED_LIST_MAX_SIZE;

    static {
        // Also used by SmallWindowEditAdapter to decide when its add badges switch to the disabled
        // image.
        SELECTED_LIST_MAX_SIZE = Build.IS_TABLET ? 12 : 10;
    }

    public SmallWindowSelectedAdapter(Context context, int layoutId, BadgeCheckedListener listener) {
        mContext = context;
        mLayoutId = layoutId;
        mListener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType always returns 0, so only the first branch is used.
        if (viewType == 0) {
            return new BaseViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ItemInfo itemInfo = mItemInfoList.get(position);
        ImageView icon = (ImageView) holder.getView(R.id.icon);
        ImageView badge = (ImageView) holder.getView(R.id.badge);
        icon.setImageDrawable(mItemInfoList.get(position).getIcon());
        icon.setContentDescription(mItemInfoList.get(position).getTitle());

        // A null package name marks a padding slot; its icon is replaced with the background
        // drawable set just above, and its badge is hidden.
        if (itemInfo.getPackageName() == null) {
            icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.item_background));
            badge.setVisibility(View.GONE);
        } else {
            badge.setImageDrawable(mContext.getResources().getDrawable(R.drawable.remove));
            badge.setVisibility(View.VISIBLE);
        }
        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onAppChecked(itemInfo, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mItemInfoList == null) {
            return 0;
        }
        return mItemInfoList.size();
    }

    /**
     * Pads the caller's own list in place. For example, 3 apps on a phone get 7 placeholders,
     * giving 10 slots. A list already at or above the maximum is left unchanged, not trimmed.
     */
    public void setItemInfoList(ArrayList arrayList) {
        mItemInfoList = arrayList;
        int listSize = mItemInfoList.size();
        for (int i = listSize; i < SELECTED_LIST_MAX_SIZE; i++) {
            mItemInfoList.add(new ItemInfo(null, null, null, null, null));
        }
    }

    /**
     * The returned list includes the placeholder slots added by setItemInfoList.
     */
    public ArrayList<ItemInfo> getItemInfoList() {
        return mItemInfoList;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
