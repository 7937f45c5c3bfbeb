package com.xiaomi.mirror;

import android.view.View;

import java.util.ArrayList;

/**
 * Callback that supplies the menu entries for a view and is told when that view's menu is shown or
 * hidden.
 */
public interface OnMirrorMenuQueryListener {

    /**
     * Called when a view needs its menu created.
     *
     * @param view the view that needs a menu.
     * @return a {@link ArrayList} containing the menu items of the view.
     *
     * @see MirrorMenu
     */
    ArrayList<MirrorMenu> onMirrorMenuQuery(View view);

    /**
     * Called when the menu of a view is to be shown.
     *
     * @param view the view to be handled
     * @param enable true to enable {@link MirrorMenu}, false to disable
     */
    void onMirrorMenuShow(View view, boolean enable);

}
