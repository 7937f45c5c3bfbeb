/*
 * Base mirror menu listener that shows menu hover as the view's selected state.
 */
package com.miui.home.library.mirror;

import android.view.View;

import com.xiaomi.mirror.OnMirrorMenuQueryListener;

public abstract class MirrorMenuListener implements OnMirrorMenuQueryListener {
    @Override
    public void onMirrorMenuShow(View view, boolean hover) {
        view.setSelected(hover);
    }
}
