/*
 * Contract for an all-apps category page: it exposes its active list and its app list, resets and
 * rebinds itself, reports its category id, finds a shown icon by component and type, and decides
 * container scrolling.
 */
package com.miui.home.launcher.allapps.category;

import android.content.ComponentName;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.allapps.AlphabeticalAppsList;

public interface ICategoryView {

    RecyclerView getActiveRecyclerView();

    AlphabeticalAppsList getAllAppsAlphabeticalAppsList();

    void resetView();

    void bindCategoryUpdate();

    int getCategoryId();

    ShortcutIcon getShowingShortcutIcon(ComponentName name, int type);

    boolean shouldContainerScroll(MotionEvent ev);

    void onScrollUpEnd();
}
