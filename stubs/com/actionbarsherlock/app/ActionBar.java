/*
 * Tab state and listener calls live here, while everything shown goes to the platform bar, so with
 * a theme that has no platform bar tabs still select and notify but nothing appears, unlike the
 * library, which draws its own bar.
 */
package com.actionbarsherlock.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ActionBarSherlock action bar (not served): keeps the navigation mode and tabs,
 * tells the tab listeners about selection, and shows title, tabs and custom view on the
 * activity's platform action bar when it has one.
 */
public class ActionBar {
    public static final int NAVIGATION_MODE_STANDARD = 0;
    public static final int NAVIGATION_MODE_TABS = 2;

    private final Activity mActivity;
    private final List<Tab> mTabs = new ArrayList<>();
    private Tab mSelectedTab;
    /** Set while this bar itself selects a platform tab, so that the platform's callback is ignored. */
    private boolean mSyncing;

    protected ActionBar(Activity activity) {
        mActivity = activity;
    }

    /** The activity's platform action bar, or null when its theme has none. */
    protected final android.app.ActionBar platform() {
        return mActivity.getActionBar();
    }

    /**
     * Without a platform bar this stub neither shows nor stores the mode.
     */
    public void setNavigationMode(int mode) {
        if (platform() != null) {
            platform().setNavigationMode(mode);
        }
    }

    public Tab newTab() {
        return new Tab(this);
    }

    /** Adds tab at the end and selects it if it is the first. */
    public void addTab(Tab tab) {
        tab.mPosition = mTabs.size();
        mTabs.add(tab);
        android.app.ActionBar platform = platform();
        if (platform != null) {
            tab.mPlatformTab = platform.newTab().setText(tab.mText).setTabListener(new PlatformTabListener(tab));
            mSyncing = true;
            try {
                platform.addTab(tab.mPlatformTab, false);
            } finally {
                mSyncing = false;
            }
        }
        if (mTabs.size() == 1) {
            selectTab(tab);
        }
    }

    public void removeAllTabs() {
        mSelectedTab = null;
        mTabs.clear();
        if (platform() != null) {
            platform().removeAllTabs();
        }
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public void setSelectedNavigationItem(int position) {
        selectTab(mTabs.get(position));
    }

    /** Tells the tab listeners, in a fragment transaction that is committed afterwards. */
    void selectTab(Tab tab) {
        FragmentTransaction ft = mActivity instanceof FragmentActivity
                ? ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction() : null;
        if (mSelectedTab == tab) {
            tab.dispatchReselected(ft);
        } else {
            Tab old = mSelectedTab;
            mSelectedTab = tab;
            if (old != null) {
                old.dispatchUnselected(ft);
            }
            tab.dispatchSelected(ft);
            if (tab.mPlatformTab != null && platform() != null) {
                mSyncing = true;
                try {
                    platform().selectTab(tab.mPlatformTab);
                } finally {
                    mSyncing = false;
                }
            }
        }
        if (ft != null && !ft.isEmpty()) {
            ft.commit();
        }
    }

    /** The activity's title, which the platform bar shows when there is one. */
    public void setTitle(CharSequence title) {
        // This stub sets the activity's title, whereas the library's bar sets only its own title.
        mActivity.setTitle(title);
    }

    public void setTitle(int resId) {
        setTitle(mActivity.getText(resId));
    }

    public void setIcon(Drawable icon) {
        if (platform() != null) {
            platform().setIcon(icon);
        }
    }

    public void setHomeButtonEnabled(boolean enabled) {
        if (platform() != null) {
            platform().setHomeButtonEnabled(enabled);
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        if (platform() != null) {
            platform().setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        if (platform() != null) {
            platform().setDisplayShowCustomEnabled(showCustom);
        }
    }

    public void setCustomView(View view, LayoutParams layoutParams) {
        if (platform() != null) {
            platform().setCustomView(view, new android.app.ActionBar.LayoutParams(
                    layoutParams.width, layoutParams.height, layoutParams.gravity));
        }
    }

    public void setBackgroundDrawable(Drawable d) {
        if (platform() != null) {
            platform().setBackgroundDrawable(d);
        }
    }

    public void show() {
        if (platform() != null) {
            platform().show();
        }
    }

    public void hide() {
        if (platform() != null) {
            platform().hide();
        }
    }

    public int getHeight() {
        // This stub gives 0 when there is no platform bar, where the library measures its own bar.
        return platform() != null ? platform().getHeight() : 0;
    }

    /** Forwards a tap on the platform tab to this bar's selection. */
    private final class PlatformTabListener implements android.app.ActionBar.TabListener {
        private final Tab mTab;

        PlatformTabListener(Tab tab) {
            mTab = tab;
        }

        @Override
        public void onTabSelected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ft) {
            if (!mSyncing && mTabs.contains(mTab)) {
                selectTab(mTab);
            }
        }

        @Override
        public void onTabUnselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ft) {
        }

        @Override
        public void onTabReselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ft) {
            if (!mSyncing && mTabs.contains(mTab)) {
                selectTab(mTab);
            }
        }
    }

    /** One tab of the bar, with its text, tag and listener. */
    public static class Tab {
        private final ActionBar mBar;
        int mPosition = -1;
        CharSequence mText;
        android.app.ActionBar.Tab mPlatformTab;
        private Object mTag;
        private TabListener mListener;

        protected Tab(ActionBar bar) {
            mBar = bar;
        }

        public int getPosition() {
            return mPosition;
        }

        public Object getTag() {
            return mTag;
        }

        public Tab setTag(Object tag) {
            mTag = tag;
            return this;
        }

        public Tab setText(CharSequence text) {
            mText = text;
            if (mPlatformTab != null) {
                mPlatformTab.setText(text);
            }
            return this;
        }

        public Tab setText(int resId) {
            return setText(mBar.mActivity.getText(resId));
        }

        public Tab setTabListener(TabListener listener) {
            mListener = listener;
            return this;
        }

        void dispatchSelected(FragmentTransaction ft) {
            if (mListener != null) {
                mListener.onTabSelected(this, ft);
            }
        }

        void dispatchUnselected(FragmentTransaction ft) {
            if (mListener != null) {
                mListener.onTabUnselected(this, ft);
            }
        }

        void dispatchReselected(FragmentTransaction ft) {
            if (mListener != null) {
                mListener.onTabReselected(this, ft);
            }
        }
    }

    /** Hears about the selection of a tab; ft collects fragment changes, committed afterwards. */
    public interface TabListener {
        void onTabSelected(Tab tab, FragmentTransaction ft);

        void onTabUnselected(Tab tab, FragmentTransaction ft);

        void onTabReselected(Tab tab, FragmentTransaction ft);
    }

    /** Layout of a custom view in the bar. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int gravity;

        public LayoutParams(int gravity) {
            super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.gravity = gravity;
        }
    }
}
