package com.miui.home.launcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miui.home.folder.FolderInfo;

import java.util.HashMap;

/**
 * Feeds a folder's grid: one shortcut icon for each item in the folder, in folder order.
 */
public class ShortcutsAdapter extends BaseAdapter {
    protected final Context mContext;
    protected final FolderInfo mInfo;
    protected final BaseLauncher mLauncher;
    private final HashMap<Integer, View> mItemViews = new HashMap<>();

    public ShortcutsAdapter(Context context, FolderInfo info) {
        mContext = context;
        mInfo = info;
        mLauncher = context instanceof BaseLauncher ? (BaseLauncher) context : Application.getLauncher();
    }

    @Override
    public int getCount() {
        return mInfo.count();
    }

    /** How many items take part in reordering by drag. */
    public int getReorderCount() {
        return mInfo.count();
    }

    /** Whether the item may be moved within the folder. */
    public boolean enableReorder(ShortcutInfo shortcutInfo) {
        return true;
    }

    @Override
    public ShortcutInfo getItem(int position) {
        return (ShortcutInfo) mInfo.getContents().get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = BaseProgressShortcutIcon.fromXml(R.layout.single_application, mContext, parent, getItem(position));
        mItemViews.put(position, view);
        return view;
    }

    public FolderInfo getFolderInfo() {
        return mInfo;
    }

    /** Refreshes the grid only, without any override that also refreshes the folder icon's previews. */
    public void notifyDataSetChangedWithoutUpdateFolderPreviewIcons() {
        mItemViews.clear();
        super.notifyDataSetChanged();
    }

    /** The view last made for the position, or null when none is showing. */
    public View getItemView(int position) {
        View view = mItemViews.get(position);
        return view != null && view.getParent() != null ? view : null;
    }
}
