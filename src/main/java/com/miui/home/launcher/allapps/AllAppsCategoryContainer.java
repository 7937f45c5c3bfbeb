/*
 * Switches between a category list view (child 0) and a category edit view (child 1), with an
 * animation on each switch; the edit view is inflated from a stub only when editing starts. Most
 * calls pass through to the list container. Calls tied to what is on screen return null or false
 * while the edit view shows, and locating an app switches back to the list first. Focus given to
 * the container moves to the displayed child. The top padding follows the status bar height and
 * the SoscUtils bottom-layout state, and it is refreshed on window insets and on each sosc event.
 */
package com.miui.home.launcher.allapps;

import android.content.ComponentName;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.app.R;
import com.miui.home.common.ui.ViewFunctions;
import com.miui.home.common.utils.SoscUtils;
import com.miui.home.common.utils.StatusBarUtils;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.icon.IconUtils;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.allapps.category.AllAppsCategoryEditContainer;
import com.miui.home.launcher.allapps.category.AllAppsCategoryListContainer;
import com.miui.home.launcher.allapps.category.ICategoryView;
import com.miui.home.launcher.allapps.util.ViewLazyLoadHelper;
import com.miui.launcher.sosc.interfaces.SoscingView;
import com.miui.launcher.sosc.module.SoscEvent;

import java.util.List;

public class AllAppsCategoryContainer extends ViewSwitcher implements IShortcutIcon.ShortcutIconContainer, SoscingView {
    /**
     * Found in onFinishInflate; most delegating methods assume it is set by then.
     */
    protected AllAppsCategoryListContainer mListContainer;
    /**
     * Stays null until editCategory inflates its stub.
     */
    private AllAppsCategoryEditContainer mEditContainer;

    public AllAppsCategoryContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInAnimation(context, R.anim.apps_content_enter);
        setOutAnimation(context, R.anim.apps_content_exit);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mListContainer = findViewById(R.id.category_list_container);
        setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Index 0 is the list and 1 is the edit view, the same indexes switchView callers
                // use.
                if (getDisplayedChild() == 0) {
                    mListContainer.requestFocus();
                } else if (getDisplayedChild() == 1) {
                    mEditContainer.requestFocus();
                }
            }
        });
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // The value ignores the insets passed in; it is recomputed from the status bar height and
        // the layout state each time.
        ViewFunctions.setViewPaddingTop(this, getInsetsPaddingTop());
        return super.onApplyWindowInsets(insets);
    }

    private int getInsetsPaddingTop(){
        // In bottom layout only the tab padding applies; otherwise the status bar height is added
        // on top of it.
        return SoscUtils.isBottomLayout() ? getResources().getDimensionPixelSize(R.dimen.all_apps_tab_padding_top):
                StatusBarUtils.getStatusBarHeight(getContext()) + getResources().getDimensionPixelSize(R.dimen.all_apps_tab_padding_top);
    }

    public void editCategory(int position) {
        // The callback keeps the first inflated view, then loads the requested category before
        // switching, so the edit view already holds it when it appears.
        ViewLazyLoadHelper.inflateViewStub(R.id.category_edit_container_stub, R.id.category_edit_container, this, v -> {
            if (mEditContainer == null) {
                mEditContainer = (AllAppsCategoryEditContainer) v;
            }
            mEditContainer.updateCategory(position);
            switchView(1);
        });

    }

    private void switchView(int position) {
        // setDisplayedChild is skipped when the target is already current, so selecting the shown
        // child does not replay the enter animation.
        View focusedChild = getChildAt(position);
        if(focusedChild != getCurrentView()) {
            setDisplayedChild(position);
        }

    }

    public void switchToList() {
        switchView(0);
    }

    public void onScrollUpEnd() {
        mListContainer.onScrollUpEndAndInflate();
    }

    public void resetView() {
        // Goes back to the list before resetting both children, whichever child was showing.
        if (getCurrentView() == mEditContainer) {
            switchView(0);
        }
        if (mEditContainer != null) {
            mEditContainer.resetView();
        }
        mListContainer.resetView();
    }

    public boolean shouldContainerScroll(MotionEvent ev) {
        // Only the list can scroll the container; while editing, touches never do.
        return (getCurrentView() == mListContainer) && mListContainer.shouldContainerScroll(ev);
    }

    public ShortcutIcon getShowingShortcutIcon(ComponentName name, int type) {
        return getCurrentView() == mListContainer ? mListContainer.getShowingShortcutIcon(name, type) : null;
    }

    @Override
    public List<IShortcutIcon> getCurrentShowShortcutIcons() {
        ViewGroup rv = null;
        if (getCurrentView() == mListContainer) {
            rv = mListContainer.getActiveRecyclerView();
        } else {
            rv = mEditContainer.getActiveRecyclerView();
        }
        return IconUtils.getAllShortcutIconsFromParent(rv);
    }

    public boolean onBackPressed() {
        // True only if the edit view is shown and it consumed the back press; otherwise the caller
        // handles it.
        return getCurrentView() == mEditContainer && mEditContainer.onBackPressed();
    }

    public void bindCategoryNameUpdate() {
        mListContainer.bindCategoryNameUpdate();
    }

    public void bindCategoryOrderUpdate() {
        mListContainer.bindCategoryOrderUpdate();
    }

    public boolean isEditContainerShow() {
        // False before the edit view has ever been inflated.
        return mEditContainer != null && getCurrentView() == mEditContainer;
    }

    public int getCategoryCount() {
        return mListContainer.getCategoryCount();
    }

    public void bindCategoryAdded() {
        mListContainer.bindCategoryAdded();
    }

    public void bindCategoryRemoved() {
        mListContainer.bindCategoryRemoved();
    }

    public void bindCategoryUpdate(int categoryId) {
        mListContainer.bindCategoryUpdate(categoryId);
    }

    public View getAnimateTarget(IDragObject dragObject) {
        return getCurrentView() == mListContainer ? mListContainer.getAnimateTarget(dragObject) : null;
    }

    public boolean locateApp(AppInfo appInfo) {
        // The app can only be located in the list, so editing is left first.
        if (getCurrentView() == mEditContainer) {
           switchView(0);
        }
        return mListContainer.locateApp(appInfo);
    }

    public ICategoryView getCurrentCategoryView() {
        return mListContainer.getCurrentCategoryView();
    }

    public void scrollToWorkPage() {
        // Unlike most delegates, this method and getRecommendApps accept calls before inflation
        // finishes; getRecommendApps then returns null.
        if(mListContainer != null) {
            mListContainer.scrollToWorkPage();
        }
    }

    public int getCurrentPagePosition() {
        return mListContainer.getCurrentPagePosition();
    }

    public void onScreenSizeChanged() {
        mListContainer.onScreenSizeChanged();
    }

    public View getAllAppsView(){
        return mListContainer.getAllAppsView();
    }

    public RecyclerView getAllAppsRecyclerView() {
        return mListContainer.getAllAppsRecyclerView();
    }

    public AlphabeticalAppsList getAllAppsAlphabeticalAppsList() {
        return mListContainer.getAllAppsAlphabeticalAppsList();
    }

    public List<AppInfo> getRecommendApps(BaseAlphabeticalAppsList.RecommendAppsCallback runnable){
        if(mListContainer == null){
            return null;
        }
        return mListContainer.getRecommendApps(runnable);
    }

    public boolean isInMainPage () {
        return mListContainer.isInMainPage();
    }

    public boolean isInMainPageOrLoading() {
        return mListContainer.isInMainPageOrLoading();
    }

    @Override
    public boolean onInterceptSoscEvent(SoscEvent evt, SoscEvent sourceEvt) {
        // Intercepts no event.
        return false;
    }

    @Override
    public void onSoscEvent(SoscEvent evt, SoscEvent sourceEvt) {
        // the top padding depends on the sosc layout, so refresh it
        ViewFunctions.setViewPaddingTop(this, getInsetsPaddingTop());
    }
}
