/*
 * Contract for a search results view: it takes a query with its matching component keys, exposes
 * its active list, and finds a shown shortcut icon by component.
 */
package com.miui.home.launcher.allapps;

import android.content.ComponentName;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.data.ComponentKey;
import com.miui.home.launcher.ShortcutIcon;

import java.util.ArrayList;

public interface SearchUiResultView {
    RecyclerView getActiveRecyclerView();

    void setSearchResult(String searchKey, ArrayList<ComponentKey> result);

    ShortcutIcon getShowingShortcutIcon(ComponentName componentName, int flags);
}
