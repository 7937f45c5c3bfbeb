/*
 * Saves a view's visibility, alpha and translation, then shows the view at rest, and later puts
 * the saved values back.
 */
package com.miui.home.common;

import android.view.View;

/**
 * 用于做备份和恢复View属性的代理
 */
public class ViewPropertyBackuperDelegate implements ViewPropertyBackuper {

  View mView;
  int mVisibility;
  float mAlpha;
  float mTransX;
  float mTransY;

  public ViewPropertyBackuperDelegate(View view) {
    this.mView = view;
  }

  @Override
  public void backupProperty(){
    mVisibility = mView.getVisibility();
    mTransX = mView.getTranslationX();
    mTransY = mView.getTranslationY();
    mAlpha = mView.getAlpha();

    // Resets the view to visible, opaque and untranslated; restoreProperty undoes this only if
    // backupProperty ran first.
    mView.setVisibility(View.VISIBLE);
    mView.setTranslationX(0f);
    mView.setTranslationY(0f);
    mView.setAlpha(1f);
  }

  @Override
  public void restoreProperty(){
    mView.setVisibility(mVisibility);
    mView.setAlpha(mAlpha);
    mView.setTranslationX(mTransX);
    mView.setTranslationY(mTransY);
  }
}
