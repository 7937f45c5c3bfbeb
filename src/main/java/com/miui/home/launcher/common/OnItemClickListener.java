/*
 * Callback receiving the clicked view, its bound item and its position.
 */
package com.miui.home.launcher.common;

import android.view.View;

public interface OnItemClickListener<T> {

    void onItemClick(View v, T bean, int position);
}
