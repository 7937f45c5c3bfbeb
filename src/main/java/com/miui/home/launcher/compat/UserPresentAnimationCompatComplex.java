/*
 * Drives an unlock ("user present") animation over launcher views: the children of a workspace
 * cell layout, the hotseat's animation children, the large search bar and the screen indicator.
 * Subclasses supply the per-view prepare, show and end steps. This class walks each set of views
 * by passing one of its fixed method-reference consumers through the operate* helpers.
 * mPreparedScreenId and mPreparedNextScreenId record which screens were prepared, with -1 meaning
 * none, and a show or reset sets them back to -1. A prepare call is expected before showAnimation,
 * and resetAnimation undoes a preparation that is never shown.
 */
package com.miui.home.launcher.compat;

import android.util.Log;
import android.view.View;

import com.miui.home.app.R;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.CellScreen;
import com.miui.home.launcher.ScreenView;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.anim.FolderCreationBg;
import com.miui.home.launcher.util.CameraLite;
import com.miui.home.launcher.util.ScenarioRecognitionUtil;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

public abstract class UserPresentAnimationCompatComplex extends UserPresentAnimationCompat {
    /**
     * Static, so it is shared by every instance; prepareAnimation sets it back to Float.MAX_VALUE
     * before each preparation pass.
     */
    public static float minDis = Float.MAX_VALUE;
    /**
     * Static; set once when the class loads and read again from CameraLite by prepareAnimation
     * before views are prepared.
     */
    public static float camDis = CameraLite.getCameraDistance();
    /**
     * Id of the prepared current screen, or -1 when nothing is prepared; isCurrentScreenPrepared
     * and isPreparedAnimation both test it against -1.
     */
    protected long mPreparedScreenId = -1;
    /**
     * Set only by prepareNextScreen, which runs only in fold large-screen mode; -1 means no
     * neighbouring screen is prepared.
     */
    protected long mPreparedNextScreenId = -1;
    /**
     * While this is -1, resetAnimationViewLayerType does nothing; after restoring layer types it
     * clears the id back to -1.
     */
    protected long mHardwareLayerScreenId = -1;
    protected int mAllAnimationViewNum = 0;
    /**
     * Set when the show consumer starts on a screen and cleared only by resetAnimationViewNum;
     * stopAnimation does nothing while it is false.
     */
    protected boolean mIsShowingAnimation;

    /**
     * Each consumer is created once, so every traversal helper receives the same instance for a
     * given step.
     */
    protected final Consumer<View> mPrepareConsumer = this::prepareUserPresentAnimation;
    protected final Consumer<View> mShowConsumer = this::showUserPresentAnimation;
    protected final Consumer<View> mResetConsumer = this::resetView;
    protected final Consumer<View> mResetLayerTypeConsumer = this::resetViewLayerType;
    protected final Consumer<View> mStopConsumer = this::endAnimation;

    UserPresentAnimationCompatComplex(BaseLauncher launcher) {
        super(launcher);
    }

    /**
     * The tag is cleared whenever the view is non-null, even when it is not returned. It is
     * returned only if its runtime class equals def's class. For example, an Integer tag 2 with
     * def 0 gives 2, and a String tag with def 0 gives 0.
     */
    protected  <T> T getTagAndClear(View view, int id, T def) {
        if (view == null) {
            return def;
        }
        Object tag = view.getTag(id);
        T res = tag != null && def != null && tag.getClass().equals(def.getClass()) ? (T) tag : def;
        view.setTag(id, null);
        return res;
    }

    abstract void prepareUserPresentAnimation(View view);

    abstract void showUserPresentAnimation(View view);

    abstract public void endAnimation(View view);

    /**
     * Layer types are restored only on devices that the Folme check does not rate as high level.
     */
    protected boolean needDealWithLayerType() {
        return !DeviceLevelUtils.isHighLevelDeviceFromFolme();
    }

    protected Workspace getWorkspace() {
        if (mLauncher == null) {
            return null;
        }
        Workspace workspace = mLauncher.getWorkspace();

        if (workspace == null) {
            return null;
        }
        return workspace;
    }

    /**
     * When there is no workspace the consumer never runs, so any state it would change, such as
     * the prepared ids, stays as it was.
     */
    protected void executeWithWorkspace(Consumer<Workspace> consumer) {
        Workspace workspace = getWorkspace();
        if (workspace == null) {
            return;
        }

        consumer.accept(workspace);
    }

    @Override
    public boolean shouldShowAnimation() {
        boolean shouldShowAnimation = mLauncher.shouldShowUserPresentAnimation();
        MiuiHomeLog.debug("Launcher.UserPresentAnimation", "shouldShowAnimation, shouldShowUserPresentAnimation = " + shouldShowAnimation);
        return shouldShowAnimation;
    }

    @Override
    public void prepareAnimation() {
        // Returns early when a screen is already prepared, so the prepare consumer does not run
        // twice on the same views.
        Log.d("Launcher.UserPresentAnimation", "prepareAnimation:" + mPreparedScreenId + " numOfAnimatedView: " + mAllAnimationViewNum);
        if (isCurrentScreenPrepared()) {
            return;
        }
        executeWithWorkspace(workspace -> {
            CellLayout cellLayout = workspace.getCurrentCellLayout();
            if (!isCellLayoutCanPrepare(cellLayout)) {
                return;
            }
            // A layout whose children are not laid out is only logged here and is still prepared.
            if (!cellLayout.isChildrenLaidOut()) {
                Log.d("Launcher.UserPresentAnimation", "prepareAnimation: !isChildrenLaidOut: true");
            }
            minDis = Float.MAX_VALUE;
            camDis = CameraLite.getCameraDistance();
            operateAllPresentAnimationRelatedViews(mPrepareConsumer, cellLayout);
            // The id is recorded only after every view has been prepared; if the layout fails
            // isCellLayoutCanPrepare the id stays -1 and a later call tries again.
            mPreparedScreenId = cellLayout.getScreenId();
            Log.i("Launcher.UserPresentAnimation", "prepareAnimation ,mPreparedScreenId = " + mPreparedScreenId);
        });
    }

    /**
     * Unlike prepareAnimation, this first clears the counter and the showing flag, and it leaves
     * minDis and camDis unchanged.
     */
    protected void prepareCurrentScreen() {
        Log.d("Launcher.UserPresentAnimation", "prepareAnimation:" + mPreparedScreenId + " numOfAnimatedView: " + mAllAnimationViewNum);
        if (isCurrentScreenPrepared()) {
            return;
        }
        executeWithWorkspace(workspace -> {
            CellLayout cellLayout = workspace.getCurrentCellLayout();
            if (!isCellLayoutCanPrepare(cellLayout)) {
                return;
            }
            resetAnimationViewNum();
            operateAllPresentAnimationRelatedViews(mPrepareConsumer, cellLayout);
            mPreparedScreenId = cellLayout.getScreenId();
            Log.i("Launcher.UserPresentAnimation", "prepareAnimation ,mPreparedScreenId = " + mPreparedScreenId);
        });
    }

    /**
     * Prepares only the neighbouring screen's cell-layout children; the hotseat, search bar and
     * indicator are left for the current-screen pass.
     */
    protected void prepareNextScreen() {
        if (isNextScreenPrepared()) {
            return;
        }
        if(!Application.getInstance().isInFoldLargeScreenMode()){
            return;
        }
        executeWithWorkspace(workspace -> {
            CellLayout cellLayout = workspace.getCellLayout(getNextScreenIndex());
            if (!isCellLayoutCanPrepare(cellLayout)) {
                return;
            }
            operateScreenViews(mPrepareConsumer, cellLayout);
            mPreparedNextScreenId = cellLayout.getScreenId();
        });
    }

    protected boolean isCellLayoutCanPrepare(CellLayout cellLayout) {
        // A measured size of 0x0 in both dimensions is treated as not yet measured, so preparation
        // waits for a later call.
        return cellLayout != null && !cellLayout.canBeDeleted() && (cellLayout.getMeasuredWidth() != 0 || cellLayout.getMeasuredHeight() != 0);
    }


    /**
     * Returns the current index plus one when there is more than one screen, otherwise -1. For
     * example, with 3 screens and screen 0 current it returns 1; with a single screen it returns
     * -1.
     */
    private int getNextScreenIndex() {
        ScreenView screenView = getWorkspace();
        if (screenView == null) {
            return -1;
        }
        int index = screenView.getCurrentScreenIndex();
        if (screenView.getScreenCount() > 1) {
            return index + 1;
        }
        return -1;
    }

    @Override
    public boolean isPreparedAnimation() {
        return mPreparedScreenId != -1;
    }

    @Override
    public void showAnimation() {
        Log.d("Launcher.UserPresentAnimation", "showAnimation:" + mPreparedScreenId + " numOfAnimatedView: " + mAllAnimationViewNum);
        executeWithWorkspace(workspace -> {
            // Prepares on demand. If the layout still cannot be prepared, the id stays -1 and
            // nothing below runs.
            if (!isCurrentScreenPrepared()) {
                prepareAnimation();
            }
            if (isCurrentScreenPrepared()) {
                mAllAnimationViewNum = 0;
                CellLayout cellLayout = workspace.getCellLayoutById(mPreparedScreenId);
                // If the user moved off the prepared screen before the show, its views are put
                // back to their rest state instead of being animated.
                if (workspace.getCurrentScreenId() == mPreparedScreenId) {
                    ScenarioRecognitionUtil.INSTANCE.setScenarioState(297L, true);
                    MiuiHomeLog.log("Launcher.UserPresentAnimation", "dot UNLOCK_ANIMATION start");
                    mIsShowingAnimation = true;
                    operateAllPresentAnimationRelatedViews(mShowConsumer, cellLayout);
                } else {
                    operateAllPresentAnimationRelatedViews(mResetConsumer, cellLayout);
                }
                // Cleared in both branches, so each preparation leads to at most one show.
                mPreparedScreenId = -1;
            }
        });
    }

    private CellLayout getCellLayoutById(long screenId) {
        Workspace workspace = getWorkspace();
        if (workspace == null) {
            return null;
        }
        return workspace.getCellLayoutById(screenId);
    }

    private boolean shouldShowLockAnim(long screenId) {
        Workspace workspace = getWorkspace();
        if (workspace == null) {
            return false;
        }
        // A null list from getCurrentAllScreenID counts as not shown, so the views are reset
        // instead.
        return workspace.getCurrentScreenId() == screenId || Optional.ofNullable(workspace.getCurrentAllScreenID()).map(c -> c.contains(screenId)).orElse(false);
    }

    private void showAnimByScreenId(long screenId, boolean includeOtherViews) {
        if (shouldShowLockAnim(screenId)) {
            Log.d("Launcher.UserPresentAnimation", "showNextScreen ,mPreparedScreenId = " + screenId);
            mIsShowingAnimation = true;

            // includeOtherViews decides whether the hotseat, search bar and indicator are handled
            // along with the screen's cell children.
            operateAllScreenViews(mShowConsumer, screenId, includeOtherViews);
        } else {
            operateAllScreenViews(mResetConsumer, screenId, includeOtherViews);
        }
    }

    private void operateAllScreenViews(Consumer<View> consumer, long screenId, boolean includeOtherViews) {
        operateScreenViews(consumer, getCellLayoutById(screenId));
        if (includeOtherViews) {
            operateOtherRelatedViews(consumer);
        }
    }

    protected void showNextScreen() {
        if (!isNextScreenPrepared()) {
            return;
        }
        if (!Application.getInstance().isInFoldLargeScreenMode()) {
            return;
        }

        // Passes false so the shared views are handled only once, by showCurrentScreen.
        showAnimByScreenId(mPreparedNextScreenId, false);

        mPreparedNextScreenId = -1;
    }

    protected void showCurrentScreen() {
        if (!isCurrentScreenPrepared()) {
            return;
        }
        showAnimByScreenId(mPreparedScreenId, true);

        mPreparedScreenId = -1;
    }

    @Override
    public boolean isShowingAnimation() {
        return mIsShowingAnimation;
    }

    @Override
    public void resetAnimation() {
        Log.d("Launcher.UserPresentAnimation", "resetAnimation:" + mPreparedScreenId);
        // With nothing prepared there is nothing to undo; otherwise the views go back to their
        // rest state and the id and counters are cleared.
        if (!isCurrentScreenPrepared()) {
            return;
        }
        executeWithWorkspace(workspace -> {
            CellLayout cellLayout = workspace.getCellLayoutById(mPreparedScreenId);
            operateAllPresentAnimationRelatedViews(mResetConsumer, cellLayout);
            mPreparedScreenId = -1;
            resetAnimationViewNum();
        });
    }

    @Override
    public void resetAnimationViewLayerType() {
        if (!needDealWithLayerType()) {
            Log.d("Launcher.UserPresentAnimation", "resetAnimationViewLayerType: " + "return, because no need to deal with layer type");
            return;
        }
        // Layer types are restored only on the screen recorded in mHardwareLayerScreenId.
        if (mHardwareLayerScreenId == -1) {
            return;
        }
        Log.d("Launcher.UserPresentAnimation", "resetAnimationViewLayerType: " + mHardwareLayerScreenId);
        executeWithWorkspace(workspace -> {
            CellLayout cellLayout = workspace.getCellLayoutById(mHardwareLayerScreenId);
            operateAllPresentAnimationRelatedViews(mResetLayerTypeConsumer, cellLayout);
            mHardwareLayerScreenId = -1;
        });
    }

    @Override
    public void stopAnimation() {
        if (!mIsShowingAnimation) {
            return;
        }
        executeWithWorkspace(workspace -> {
            // Every screen is visited, not only the prepared one. Because
            // operateAllPresentAnimationRelatedViews also covers the shared views, the hotseat,
            // search bar and indicator get endAnimation once per screen.
            for (int i = 0; i < workspace.getScreenCount(); i++) {
                CellScreen screen = workspace.getCellScreen(i);
                if (screen == null || screen.getCellLayout() == null) {
                    continue;
                }
                CellLayout cellLayout = screen.getCellLayout();
                operateAllPresentAnimationRelatedViews(mStopConsumer, cellLayout);
            }
        });
    }

    @Override
    public void checkMissingIcon() {
        Log.d("Launcher.UserPresentAnimation", "checkMissingIcon");
        executeWithWorkspace(workspace -> {
            for (int i = 0; i < workspace.getScreenCount(); i++) {
                CellScreen screen = workspace.getCellScreen(i);
                if (screen == null || screen.getCellLayout() == null) {
                    continue;
                }
                CellLayout cellLayout = screen.getCellLayout();
                operateAllPresentAnimationRelatedViews(mResetConsumer, cellLayout);
            }
            // Runs whatever the prepared state is, and it also clears the showing flag.
            resetAnimationViewNum();
        });
    }

    /**
     * Cell-layout children are handled first, then the hotseat, search bar and indicator, in that
     * order.
     */
    protected void operateAllPresentAnimationRelatedViews(Consumer<View> consumer, CellLayout cellLayout) {
        operateScreenViews(consumer, cellLayout);
        operateOtherRelatedViews(consumer);
    }

    protected void operateOtherRelatedViews(Consumer<View> consumer) {
        operateHotseats(consumer);
        operateSearchBar(consumer);
        operateIndicator(consumer);
    }

    protected void operateScreenViews(Consumer<View> consumer, CellLayout cellLayout) {
        if (consumer == null || cellLayout == null) {
            return;
        }
        // Visits only direct children, in index order.
        for (int i = 0; i < cellLayout.getChildCount(); i++) {
            consumer.accept(cellLayout.getChildAt(i));
        }
    }

    protected void operateHotseats(Consumer<View> consumer) {
        if (consumer == null) {
            return;
        }
        if (mLauncher == null || mLauncher.getHotSeats() == null) {
            return;
        }
        // Passes the hotseat's animation child list, not the hotseat view itself.
        List<View> userPresentAnimationChildList = mLauncher.getHotSeats().getUserPresentAnimationChildList();
        for (int i = 0; i < userPresentAnimationChildList.size(); i++) {
            consumer.accept(userPresentAnimationChildList.get(i));
        }
    }

    protected void operateSearchBar(Consumer<View> consumer) {
        // Both bars are passed only when the large search bar is shown; resetView and
        // resetViewLayerType ignore a null view.
        if (consumer != null && mLauncher != null && SearchBarConfig.isShowLargeSearchBar()){
            consumer.accept(mLauncher.getSearchBar());
            consumer.accept(mLauncher.getQuickSearchBarWidgetView());
        }
    }

    protected void operateIndicator(Consumer<View> consumer) {
        if (consumer != null && !mLauncher.isInNormalEditing()) {
            // The indicator is skipped during normal editing. When there is no workspace, null is
            // passed to the consumer.
            consumer.accept(Optional.ofNullable(getWorkspace()).map(Workspace::getScreenIndicator).orElse(null));
        }
    }

    /**
     * The screen indicator keeps its X translation when reset.
     */
    protected boolean ignoreTranslation(View view) {
        return view instanceof ScreenView.Indicator;
    }

    protected boolean ignoreAlpha(View view) {
        return view instanceof FolderCreationBg;
    }

    /**
     * Clears the delay tag, then brings alpha back to 1, translations to 0 and scale to 1, writing
     * a property only when it differs. FolderCreationBg keeps its alpha and the indicator keeps
     * its X translation.
     */
    public void resetView(View view) {
        if (view != null) {
            view.setTag(R.id.user_present_animation_delay, null);
            if (view.getAlpha() != 1f && !ignoreAlpha(view)) {
                view.setAlpha(1f);
            }
            if (view.getTranslationX() != 0 && !ignoreTranslation(view)) {
                view.setTranslationX(0f);
            }
            if (view.getTranslationY() != 0) {
                view.setTranslationY(0f);
            }
            if (view.getTranslationZ() != 0) {
                view.setTranslationZ(0f);
            }
            if (view.getScaleX() != 1f) {
                view.setScaleX(1f);
            }
            if (view.getScaleY() != 1f) {
                view.setScaleY(1f);
            }
        }
    }

    private void resetViewLayerType(View view) {
        int viewLayerTypeKey = R.id.user_present_animation_layer_type;
        // Only views that carry a saved layer-type tag are touched. The tag is removed on read,
        // and 0 (View.LAYER_TYPE_NONE) is used if the tag is not an Integer.
        if (view != null && view.getTag(viewLayerTypeKey) != null) {
            view.setLayerType(getTagAndClear(view, viewLayerTypeKey, 0), null);
        }
    }

    protected void resetAnimationViewNum() {
        // Also ends the showing state, which turns stopAnimation into a no-op until the next show.
        mAllAnimationViewNum = 0;
        mIsShowingAnimation = false;
    }

    protected boolean isCurrentScreenPrepared() {
        return mPreparedScreenId != -1;
    }

    protected boolean isNextScreenPrepared() {
        return mPreparedNextScreenId != -1;
    }
}
