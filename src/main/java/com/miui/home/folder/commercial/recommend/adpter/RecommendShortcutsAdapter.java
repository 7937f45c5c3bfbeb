/*
 * Keeps its own copy of the controller's filtered recommendations and builds an icon for each
 * entry on demand. refreshList replaces the whole copy and notifies the view, while remove drops
 * one entry and notifies only if that entry was present. Nothing changes until one of these two is
 * called, so the list shows the controller's state as of the last refresh.
 */
package com.miui.home.folder.commercial.recommend.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.ResourceLayoutEntry;
import com.miui.home.data.ICommercialRemoteShortcutInfo;
import com.miui.home.folder.commercial.recommend.controller.RecommendController;
import com.miui.home.icon.api.IIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the recommendations under an open folder: one icon for each app that the folder's
 * recommend controller offers and that is not installed yet.
 */
public class RecommendShortcutsAdapter extends BaseAdapter {
    private final RecommendController mController;
    private final List<ICommercialRemoteShortcutInfo> mContents = new ArrayList<>();

    public RecommendShortcutsAdapter(Context context, RecommendController controller) {
        mController = controller;
    }

    /** Takes the controller's current recommendations and shows them. */
    public void refreshList() {
        mContents.clear();
        List<ICommercialRemoteShortcutInfo> contents = mController.getFilteredRecommendAppsContents();
        // A null result from the controller leaves the list empty rather than failing.
        if (contents != null) {
            mContents.addAll(contents);
        }
        notifyDataSetChanged();
    }

    public void remove(ICommercialRemoteShortcutInfo info) {
        // Removal uses equals, and an entry that is absent causes no redraw.
        if (mContents.remove(info)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mContents.size();
    }

    @Override
    public ICommercialRemoteShortcutInfo getItem(int position) {
        // Positions outside 0..count-1 throw, as List.get does.
        return mContents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ICommercialRemoteShortcutInfo info = getItem(position);
        // A recycled view is reused only if its tag is this very entry object. Any other view,
        // even one showing an equal entry, is replaced with a fresh icon.
        if (convertView != null && convertView.getTag() == info) {
            return convertView;
        }
        return IIcon.Impl.instance.fromXml(ResourceLayoutEntry.sSingleRecommendIcon,
                ContextProvider.INSTANCE.getActivity(), parent, info);
    }
}
