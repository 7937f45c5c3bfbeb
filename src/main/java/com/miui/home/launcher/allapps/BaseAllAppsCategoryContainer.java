/*
 * Switches the all-apps category area between a list view (child 0) and an edit view (child 1),
 * animating each switch with the enter and exit animations set in the constructor. Both children
 * are looked up by id in onFinishInflate, so the other methods rely on inflation having finished.
 * Most calls are forwarded to the list. Lookups, drag targets and scroll checks answer only while
 * the list is showing, and back presses reach only the edit view. Editing a category loads it into
 * the edit view before switching, while resetting or locating an app first returns to the list.
 */
package com.miui.home.launcher.allapps;

import android.content.ComponentName;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ViewSwitcher;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.DragObject;
import com.miui.home.launcher.IShortcutIcon;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.allapps.category.AllAppsCategoryEditContainer;
import com.miui.home.launcher.allapps.category.AllAppsCategoryListContainer;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.common.ui.ViewFunctions;
import com.miui.home.launcher.graphics.drawable.LayerAdaptiveIconDrawableUtils;

import java.util.List;

public class BaseAllAppsCategoryContainer extends ViewSwitcher implements IShortcutIcon.ShortcutIconContainer {
    /**
     * Child at index 0, and the target of most forwarded calls.
     */
    protected AllAppsCategoryListContainer mListContainer;
    /**
     * Child at index 1, shown only after editCategory.
     */
    private AllAppsCategoryEditContainer mEditContainer;

    public BaseAllAppsCategoryContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These animations run on every setDisplayedChild call, including the switches made from
        // resetView and locateApp.
        this.setInAnimation(context, R.anim.apps_content_enter);
        this.setOutAnimation(context, R.anim.apps_content_exit);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mListContainer = findViewById(R.id.category_list_container);
        this.mEditContainer = findViewById(R.id.category_edit_container);

        // Focus given to the switcher is handed on to whichever child is showing, so key
        // navigation lands inside the list or the editor.
        this.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (getDisplayedChild() == 0) {
                    mListContainer.requestFocus();
                } else if (getDisplayedChild() == 1) {
                    mEditContainer.requestFocus();
                }
            }
        });
    }

    public void closeEditBackConfirmDialog() {
        if (this.mEditContainer != null) {
            this.mEditContainer.closeEditBackConfirmDialog();
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Top padding is the status bar height plus the tab padding; for example, 80 px plus 24 px
        // gives 104 px. The insets are passed on unchanged.
        int statusBarHeight = Utilities.getStatusBarHeight(getContext());
        int tabPaddingTop = getResources().getDimensionPixelSize(R.dimen.all_apps_tab_padding_top);
        ViewFunctions.setViewPaddingTop(this, statusBarHeight + tabPaddingTop);
        return super.onApplyWindowInsets(insets);
    }

    /**
     * The edit view is filled for the chosen index before it is shown, so the switch animation
     * reveals that category.
     */
    public void editCategory(int index) {
        mEditContainer.updateCategory(index);
        switchView(1);
    }


    private void switchView(int index) {
        // The guard skips setDisplayedChild when the requested child is already showing, since
        // ViewAnimator would replay the in-animation on it.
        if (getChildAt(index) != getCurrentView()) {
            setDisplayedChild(index);
        }
    }

    public void switchToList() {
        switchView(0);
    }

    public void onScrollUpEnd() {
        mListContainer.onScrollUpEnd();
    }

    public void onResume() {
        mListContainer.onResume();
    }

    /**
     * Leaves the editor first, so the list is reset while it is the visible child.
     */
    public void resetView(boolean animate) {
        if (getCurrentView() == mEditContainer) {
            switchView(0);
        }
        mListContainer.resetView(animate);
    }

    /**
     * While the editor is showing, the answer is false whatever the event.
     */
    public boolean shouldContainerScroll(MotionEvent ev) {
        if (getCurrentView() == mListContainer) {
            return mListContainer.shouldContainerScroll(ev);
        } else {
            return false;
        }
    }

    public ShortcutIcon getShowingShortcutIcon(ComponentName cn, int userId, ShortcutInfo shortcutInfo, boolean isSameId) {
        if (getCurrentView() == mListContainer) {
            return mListContainer.getShowingShortcutIcon(cn, userId, shortcutInfo, isSameId);
        }
        return null;
    }

    /**
     * Only the edit view consumes back presses; while the list is showing, false is returned.
     */
    public boolean onBackPressed() {
        if (getCurrentView() == mEditContainer) {
            return mEditContainer.onBackPressed();
        } else {
            return false;
        }
    }

    public void bindCategoryNameUpdate() {
        this.mListContainer.bindCategoryNameUpdate();
    }

    public void bindCategoryOrderUpdate() {
        this.mListContainer.bindCategoryOrderUpdate();
    }

    public boolean isEditContainerShow() {
        return getCurrentView() == mEditContainer;
    }

    public int getCategoryCount() {
        return this.mListContainer.getCategoryCount();
    }

    public void bindCategoryAdded() {
        this.mListContainer.bindCategoryAdded();
    }

    public void bindCategoryRemoved() {
        this.mListContainer.bindCategoryRemoved();
    }

    public void bindCategoryUpdate(int lastUpdatedIndex) {
        this.mListContainer.bindCategoryUpdate(lastUpdatedIndex);
    }

    public View getAnimateTarget(DragObject dragObject) {
        if (getCurrentView() == mListContainer) {
            return mListContainer.getAnimateTarget(dragObject);
        }
        return null;
    }

    /**
     * Returns to the list before locating, and the result is the list's own answer, whether or not
     * a switch happened.
     */
    public boolean locateApp(AppInfo app) {
        if (getCurrentView() == mEditContainer) {
            switchView(0);
        }
        return mListContainer.locateApp(app);
    }

    @Override
    public List<IShortcutIcon> getCurrentShowShortcutIcons() {
        // Collects icons from the recycler view of the child currently shown, using the edit view
        // for anything other than the list.
        return LayerAdaptiveIconDrawableUtils.getAllShortcutIconsFromParent(getCurrentView() == mListContainer
                ? mListContainer.getActiveRecyclerView() : mEditContainer.getActiveRecyclerView());
    }

    /**
     * Like closeEditBackConfirmDialog and getAllAppsAlphabeticalAppsList, this method tolerates a
     * missing child; the other forwarders assume inflation has finished.
     */
    public void scrollToWorkPage() {
        if (this.mListContainer != null) {
            this.mListContainer.scrollToWorkPage();
        }
    }

    public int getCurrentPagePosition() {
        return this.mListContainer.getCurrentPagePosition();
    }

    public void onScreenSizeChanged() {
        this.mListContainer.onScreenSizeChanged();
    }

    public AlphabeticalAppsList getAllAppsAlphabeticalAppsList() {
        // Returns null when the list child was not found during inflation.
        if (this.mListContainer == null) {
            return null;
        }
        return this.mListContainer.getAllAppsAlphabeticalAppsList();
    }
}
