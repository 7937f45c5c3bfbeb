/*
 * Joins the list and its fast scroller through the scroller callback: getScrollProgress reports
 * the scroll position as 0 to 1, while scrollToPositionAtProgress and scrollToSection map a
 * scroller touch to a section of the app list given by setApps. The scroller is looked up among
 * the parent's views on attach, or on demand. applyScrollbarState pushes the letter flag and the
 * visibility onto it whenever either changes. Scrolls, section jumps and relayouts each update the
 * thumb.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.DragLayer;
import com.miui.home.launcher.allapps.settings.AllAppsSettingHelper;
import com.miui.home.launcher.view.BaseRecyclerViewFastScroller;
import com.miui.home.launcher.view.LetterRecyclerViewFastScroller;

import java.util.List;

/**
 * The all apps grid: binds the fast scroller that sits beside it in the page and scrolls to the
 * sections of its {@link AlphabeticalAppsList}.
 */
public class BaseAllAppsRecyclerView extends RecyclerView implements BaseRecyclerViewFastScroller.Callback {
    private AlphabeticalAppsList mApps;
    private BaseRecyclerViewFastScroller mScrollbar;
    private boolean mLetterScrollerEnable;
    private boolean mShowScrollbar = true;

    public BaseAllAppsRecyclerView(Context context) {
        this(context, null);
    }

    public BaseAllAppsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseAllAppsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every scroll moves the scroller thumb to match the new position.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mScrollbar != null) {
                    mScrollbar.updateThumb();
                }
            }
        });
    }

    public void setApps(AlphabeticalAppsList apps) {
        mApps = apps;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binds on attach, when the parent is known; the cached letter flag is applied without
        // rereading the setting.
        bindFastScrollbar(false);
    }

    /** Finds the fast scroller beside this list; with reloadSetting, reapplies the letter setting. */
    public void bindFastScrollbar(boolean reloadSetting) {
        if (getParent() instanceof ViewGroup) {
            // Searches the parent's subtree by id, so the scroller must sit inside the parent; if
            // it is not found, the earlier scroller is kept.
            View scroller = ((ViewGroup) getParent()).findViewById(R.id.fast_scroller_letter);
            if (scroller instanceof BaseRecyclerViewFastScroller) {
                mScrollbar = (BaseRecyclerViewFastScroller) scroller;
                mScrollbar.setCallback(this);
            }
        }
        if (reloadSetting) {
            // With reloadSetting, rereads the letter setting and applies it; otherwise it
            // reapplies the cached flags.
            setLetterScrollerEnable(AllAppsSettingHelper.getInstance().isLetterFastScrollerEnable());
        } else {
            applyScrollbarState();
        }
    }

    public BaseRecyclerViewFastScroller getScrollbar() {
        if (mScrollbar == null) {
            // Binds lazily when called before an attach found the scroller.
            bindFastScrollbar(false);
        }
        return mScrollbar;
    }

    public void setLetterScrollerEnable(boolean enable) {
        mLetterScrollerEnable = enable;
        applyScrollbarState();
    }

    public void showScrollbar(boolean show) {
        mShowScrollbar = show;
        applyScrollbarState();
    }

    private void applyScrollbarState() {
        if (mScrollbar == null) {
            return;
        }
        // The letter flag applies only to the letter scroller; visibility applies to any scroller.
        if (mScrollbar instanceof LetterRecyclerViewFastScroller) {
            ((LetterRecyclerViewFastScroller) mScrollbar).setLetterEnabled(mLetterScrollerEnable);
        }
        // INVISIBLE keeps the scroller's layout space, unlike GONE.
        mScrollbar.setVisibility(mShowScrollbar ? View.VISIBLE : View.INVISIBLE);
        mScrollbar.updateThumb();
    }

    public void onColorModeChange() {
        onColorModeChange(DeviceConfig.getAllAppsColorMode(), DeviceConfig.getAllAppsBackgroundAlpha());
    }

    public void onColorModeChange(AllAppsColorMode colorMode, int alpha) {
        // getScrollbar may bind first, so the cast below acts on the same object it just checked.
        if (getScrollbar() instanceof LetterRecyclerViewFastScroller) {
            ((LetterRecyclerViewFastScroller) mScrollbar).setScrollerStyle(colorMode, alpha);
        }
    }

    public void onScreenOrientationChanged() {
        updateHeightCache();
    }

    /** Lays the cells out again after the cell height changed, and moves the thumb to match. */
    public void updateHeightCache() {
        requestLayout();
        if (mScrollbar != null) {
            mScrollbar.updateThumb();
        }
    }

    public int getCurrentScrollY() {
        return computeVerticalScrollOffset();
    }

    public void scrollToTop() {
        scrollToPosition(0);
    }

    /** True when the container should take the gesture: not on the scroller, and the list at its top. */
    public boolean shouldContainerScroll(MotionEvent ev, DragLayer dragLayer) {
        // A touch over the scroller, while its thumb offset is non-negative, stays with the list;
        // otherwise the container takes the gesture only when the list is scrolled to the very
        // top.
        if (mScrollbar != null && mScrollbar.getThumbOffsetY() >= 0
                && dragLayer.isEventOverView(mScrollbar, ev)) {
            return false;
        }
        return getCurrentScrollY() == 0;
    }

    @Override
    public float getScrollProgress() {
        // With range 3000, extent 1000 and offset 500, progress is 500 / 2000 = 0.25; -1 means the
        // content fits and there is nothing to scroll.
        int available = computeVerticalScrollRange() - computeVerticalScrollExtent();
        if (available <= 0) {
            return -1;
        }
        return Math.max(0, Math.min(1, (float) computeVerticalScrollOffset() / available));
    }

    @Override
    public String scrollToPositionAtProgress(float progress) {
        if (mApps == null) {
            // An empty name means no section can be shown.
            return "";
        }
        List<BaseAlphabeticalAppsList.FastScrollSectionInfo> sections = mApps.getFastScrollerSections();
        if (sections.isEmpty()) {
            return "";
        }
        // Picks the last section whose touchFraction is at most the progress, falling back to the
        // first: with fractions 0, 0.3 and 0.6, progress 0.5 picks the 0.3 section.
        BaseAlphabeticalAppsList.FastScrollSectionInfo target = sections.get(0);
        for (BaseAlphabeticalAppsList.FastScrollSectionInfo info : sections) {
            if (info.touchFraction > progress) {
                break;
            }
            target = info;
        }
        scrollToItem(target);
        return target.sectionName;
    }

    @Override
    public boolean scrollToSection(String sectionName) {
        if (mApps == null) {
            return false;
        }
        for (BaseAlphabeticalAppsList.FastScrollSectionInfo info : mApps.getFastScrollerSections()) {
            // Needs an exact name match; the first matching section wins.
            if (info.sectionName.equals(sectionName)) {
                scrollToItem(info);
                return true;
            }
        }
        return false;
    }

    private void scrollToItem(BaseAlphabeticalAppsList.FastScrollSectionInfo info) {
        // A section without a target item scrolls nothing.
        if (info.fastScrollToItem == null) {
            return;
        }
        int position = info.fastScrollToItem.position;
        // Offset 0 puts the section's item at the top; plain scrollToPosition only brings it into
        // view.
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        if (mScrollbar != null) {
            mScrollbar.updateThumb();
        }
    }
}
