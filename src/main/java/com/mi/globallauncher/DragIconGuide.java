/*
 * Shows a spotlight overlay on the all-apps screen that highlights one app icon and records in a
 * commercial preference that the drag-to-home guide was shown. showGuide returns null and adds
 * nothing when there is no launcher, the current category view is not a list container, or the
 * active list has no children. Otherwise it places the overlay over the whole container, builds
 * the highlight with createTapTarget, and passes a tap on the target to the launcher's click
 * handling and a long press to the all-apps long-click listener.
 */
package com.mi.globallauncher;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.mi.globallauncher.manager.BranchInterface;
import com.mi.globallauncher.view.TapTarget;
import com.mi.globallauncher.view.TapTargetView;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsRecyclerView;
import com.miui.home.launcher.allapps.category.AllAppsCategoryListContainer;
import com.miui.home.launcher.touch.ItemLongClickListener;

import java.util.Locale;

public class DragIconGuide {
    /**
     * A single eager instance; the private constructor below keeps it the only one.
     */
    private static final DragIconGuide instance = new DragIconGuide();

    private DragIconGuide() {
    }

    public static DragIconGuide getInstance() {
        return instance;
    }

    public TapTargetView showGuide(AllAppsContainerView containerView) {
        final Launcher launcher = Application.getLauncher();
        if (launcher == null) {
            return null;
        }
        // Only a category list container has a recycler view to spotlight; any other current view
        // ends the guide early.
        View currentView = containerView.getCategoryContainer().getCurrentView();
        if (!(currentView instanceof AllAppsCategoryListContainer)) {
            return null;
        }
        AllAppsCategoryListContainer allAppsCategoryLists = (AllAppsCategoryListContainer) currentView;
        AllAppsRecyclerView appsRecyclerView = (AllAppsRecyclerView) allAppsCategoryLists.getActiveRecyclerView();
        if (appsRecyclerView == null) {
            return null;
        }
        // With no children laid out there is no icon to point at, so nothing is shown.
        if (appsRecyclerView.getChildCount() == 0) {
            return null;
        }
        // The first child currently laid out, which after scrolling is the top visible row item
        // and not necessarily the first app in the list.
        final View targetView = appsRecyclerView.getChildAt(0);
        // MATCH_PARENT in both directions, so the overlay covers the whole container and can dim it.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TapTargetView tapTargetView = new TapTargetView(launcher, containerView, null, this.createTapTarget(targetView), new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);
                launcher.onClick(targetView);
            }

            @Override
            public void onTargetLongClick(TapTargetView view) {
                // The overlay is dismissed before the long-click is forwarded, so the icon press
                // runs with the guide already closing.
                view.dismiss(true);
                ItemLongClickListener.INSTANCE_ALL_APPS.onLongClick(targetView);
            }
        });
        containerView.addView(tapTargetView, params);
        // Marked only after the overlay has been added, so returning early above never records the
        // guide as shown.
        BranchInterface.getCommercialPref().setDragIconToHomeGuideShow();
        return tapTargetView;
    }

    private TapTarget createTapTarget(View view) {
        Context context = view.getContext();
        String title = context.getResources().getString(R.string.drag_icon_guide_title);
        // Only the language is compared, so any English locale matches; for example "Hold, then
        // drag" becomes "Hold," and "then drag" on two lines.
        if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            title = title.replace(", ", ",\n");
        }
        // Text sits below the target, the target is transparent so the real icon shows through,
        // and cancelable lets the user close the guide without acting.
        return TapTarget.forView(view, title)
                .outerCircleColor(R.color.drag_icon_guide_outer_circle_color)
                .outerCircleAlpha(0.96F)
                .outerCirclePadding(80)
                .autoCalculateOuterCircleCenterPoint(false)
                .targetCircleColor(R.color.drag_icon_guide_text_color)
                .titleTextSize(18)
                .titleTextColor(R.color.drag_icon_guide_text_color)
                .titleTextSpacingMult(1.3f)
                .textGravity(Gravity.BOTTOM)
                .textPadding(33)
                .dimColor(R.color.drag_icon_guide_dim_color)
                .drawShadow(false)
                .cancelable(true)
                .transparentTarget(true);
    }
}
