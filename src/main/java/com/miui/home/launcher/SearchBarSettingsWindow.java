/*
 * Builds and shows a popup with a single settings entry, positioned above an anchor view with the
 * screen dimmed behind it. The static factory wires the click listener, the dismiss listener and
 * the anchor, then show places the popup. A click marks the popup as clicked and dismisses it.
 * onDismissAction then acts only for that click: it logs an analytics event and opens either the
 * browser settings or the search settings, depending on the scheme of the current click-target
 * URI.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.miui.home.app.R;
import com.miui.home.launcher.common.Utilities;

public class SearchBarSettingsWindow extends PopupWindow implements View.OnClickListener{
    private BaseLauncher mLauncher;
    private View mAnchor;
    private boolean mIsClick = false;

    /**
     * The layout is inflated with a null root. The popup is full width, wraps its height, is
     * focusable and has a transparent background. setAnchor runs last and supplies the launcher
     * and anchor that show relies on.
     */
    static SearchBarSettingsWindow getSettingsWindow(View anchor, OnDismissListener dismissListener) {
        SearchBarSettingsWindow settingsWindow = new SearchBarSettingsWindow();
        LayoutInflater inflater = LayoutInflater.from(anchor.getContext());
        View settingsView = inflater.inflate(R.layout.search_bar_settings, null);
        settingsView.findViewById(R.id.search_bar_setting).setOnClickListener(settingsWindow);
        settingsWindow.setContentView(settingsView);
        settingsWindow.setOnDismissListener(dismissListener);
        settingsWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        settingsWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        settingsWindow.setFocusable(true);
        settingsWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        settingsWindow.setAnimationStyle(R.style.SearchBarSettingAnimation);
        settingsWindow.setAnchor(anchor);
        return settingsWindow;
    }

    private void setAnchor(View anchor) {
        mLauncher = BaseLauncher.getLauncher(anchor);
        mAnchor = anchor;
    }

    @Override
    public void onClick(View v) {
        // The flag separates a dismissal caused by a click from any other dismissal;
        // onDismissAction does nothing unless it is set.
        mIsClick = true;
        dismiss();
    }

    public void onDismissAction() {
        // Returns early when there is no launcher, no workspace, or no click.
        if (mLauncher == null) return;
        ScreenView workspace = mLauncher.getWorkspace();
        if (workspace == null || !mIsClick) return;
        int currentScreenIndex = workspace.getCurrentScreenIndex();
        Uri uri = SearchBarStyleData.getInstance().getClickTargetUri();
        // A null URI maps to an empty scheme, which falls through to the search settings branch.
        String deetailPath = uri == null ? "" : uri.getScheme();
        // For example, the scheme "mibrowser" with browser support opens the browser settings. Any
        // other scheme, or browser support off, opens the search settings.
        if (TextUtils.equals("mibrowser", deetailPath) && SearchBarStyleData.getInstance().isSupportBrowser()) {
            AnalyticalDataCollector.trackSearchBarSettingClick(currentScreenIndex, -1, "mibrowser");
            launcherGlobalBrowserSetting();
        } else {
            AnalyticalDataCollector.trackSearchBarSettingClick(currentScreenIndex, -1, "qsb");
            launcherGlobalSearchSetting();
        }
    }

    void show() {
        showAtLocation(mLauncher.getDragLayer(), Gravity.BOTTOM, 0, getYOffset());
        // This runs after showAtLocation, because the content view's parent chain exists only once
        // the popup is shown. The dim flag and 0.5 amount are applied to that outer container's
        // window params.
        View container = (View) getContentView().getParent().getParent();
        WindowManager wm = (WindowManager) container.getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.5f;
        wm.updateViewLayout(container, p);
    }

    private int getYOffset() {
        // pos starts empty, so after mapping its top is the anchor's top in drag-layer
        // coordinates. The offset is the drag-layer height minus that top minus the dimension
        // offset. For example, 2400 − 2000 − 40 = 360 pixels above the bottom.
        final Rect pos = new Rect();
        DragLayer dl = mLauncher.getDragLayer();
        dl.offsetDescendantRectToMyCoords(mAnchor, pos);
        int yOff = dl.getHeight() - pos.top - mAnchor.getResources().getDimensionPixelSize(R.dimen.search_bar_setting_offset);
        return yOff;
    }

    private void launcherGlobalSearchSetting() {
        try {
            Intent globalSearchIntent = new Intent("android.search.action.SEARCH_SETTINGS");
            globalSearchIntent.setPackage("com.android.quicksearchbox");
            // The intent is restricted to one package and opened in a new, cleared task. Any
            // exception, including a missing activity, is only logged.
            globalSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mLauncher.startActivity(globalSearchIntent, Utilities.getGlobalSearchActivityLaunchOptionsAsBundle(getContentView()));
        } catch (Exception e) {
            Log.e("Launcher.SearchBar", "Global search activity not found");
        }
    }

    private void launcherGlobalBrowserSetting() {
        try {
            // Follows the same pattern for the browser package and logs the same message on
            // failure.
            Intent intent = new Intent("com.android.browser.OPEN_SETTINGS");
            intent.setPackage("com.android.browser");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mLauncher.startActivity(intent, Utilities.getGlobalSearchActivityLaunchOptionsAsBundle(getContentView()));
        } catch (Exception e) {
            Log.e("Launcher.SearchBar", "Global search activity not found");
        }
    }
}
