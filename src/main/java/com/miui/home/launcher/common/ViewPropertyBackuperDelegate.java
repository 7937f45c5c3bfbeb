/*
 * Saves one view's visibility, translation and alpha, resets them to visible, unmoved and opaque,
 * and writes the saved values back in restoreProperty. backupProperty must come first: restoring
 * without it applies the field defaults, which are VISIBLE and zero translation but zero alpha. A
 * second backup before restoring saves the reset values instead of the originals.
 */
package com.miui.home.launcher.common;

import android.view.View;

public class ViewPropertyBackuperDelegate implements ViewPropertyBackuper{
    View mView;
    int mVisibility;
    float mTransX;
    float mTransY;
    float mAlpha;
    public ViewPropertyBackuperDelegate(View view){
        mView = view;
    }

    @Override
    public void backupProperty() {
        // 保存当前属性后重置为可见、无位移、不透明
        mVisibility = mView.getVisibility();
        mTransX = mView.getTranslationX();
        mTransY = mView.getTranslationY();
        mAlpha = mView.getAlpha();
        mView.setVisibility(View.VISIBLE);
        mView.setTranslationX(0f);
        mView.setTranslationY(0f);
        mView.setAlpha(1f);
    }

    @Override
    public void restoreProperty() {
        mView.setVisibility(mVisibility);
        mView.setAlpha(mAlpha);
        mView.setTranslationX(mTransX);
        mView.setTranslationY(mTransY);
    }
}
