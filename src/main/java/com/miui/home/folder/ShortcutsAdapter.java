package com.miui.home.folder;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miui.home.common.ContextProvider;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.icon.api.IIcon;

import java.util.List;

/**
 * Shows the items of a folder in its grid, one shortcut icon per item, and remembers which view
 * shows which position.
 */
public class ShortcutsAdapter extends BaseAdapter {
    protected final Context mContext;
    protected final FolderInfo mInfo;
    private final SparseArray<View> mItemViews = new SparseArray<>();

    public ShortcutsAdapter(Context context, FolderInfo info) {
        mContext = context;
        mInfo = info;
    }

    @Override
    public int getCount() {
        return mInfo.count();
    }

    /** Only the folder's own items can be dragged to a new order. */
    public int getReorderCount() {
        return mInfo.count();
    }

    @Override
    public IShortcutInfo getItem(int position) {
        List<IShortcutInfo> contents = mInfo.getContents();
        return position >= 0 && position < contents.size() ? contents.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        IShortcutInfo info = getItem(position);
        return info != null ? info.getId() : -1;
    }

    public boolean enableReorder(IShortcutInfo itemInfo) {
        return true;
    }

    /** The position of the item in the folder, or -1. */
    public int getFolderItemIndex(IShortcutInfo itemInfo) {
        return mInfo.getContents().indexOf(itemInfo);
    }

    /** The view last made for the position, or null. */
    public View getItemView(int position) {
        return mItemViews.get(position);
    }

    public IShortcutIcon createShortcutIcon(ViewGroup parent, IShortcutInfo itemInfo) {
        return (IShortcutIcon) IIcon.Impl.instance.fromXml(ContextProvider.INSTANCE.getActivity(), parent, itemInfo);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IShortcutInfo info = getItem(position);
        View view;
        if (convertView instanceof IShortcutIcon && convertView.getTag() == info) {
            view = convertView;
        } else {
            view = (View) createShortcutIcon(parent, info);
        }
        mItemViews.put(position, view);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        mItemViews.clear();
        super.notifyDataSetChanged();
    }

    /** Refreshes the grid only, without any override that also refreshes the folder icon's previews. */
    public void notifyDataSetChangedWithoutUpdateFolderPreviewIcons() {
        mItemViews.clear();
        super.notifyDataSetChanged();
    }

    public FolderInfo getFolderInfo() {
        return mInfo;
    }

    /** Called when the folder is bound to its view or unbound; a bound folder shows fresh items. */
    public void onBinded(boolean binded) {
        if (binded) {
            notifyDataSetChanged();
        }
    }

    public void onRecommendAppsEnableChanged(boolean enable) {
        notifyDataSetChanged();
    }
}
