/*
 * Animates a mock copy of an open launcher folder across Sosc state changes, so the change is not
 * shown as a jump. onSoscChange moves to the main executor and filters each event. It builds the
 * mock once per transition with addContainer and FolderSplitAnimHelper.refreshViewsAndLayout, then
 * calls startAnim. The helper measures the mock in its split layout, computes the matching
 * full-screen positions arithmetically, and stores start and end translations and scales for each
 * icon and label. Folme animates the big title, and every icon and label is interpolated from the
 * title's translationX progress. On completion, or when an event does not apply, the touch-up
 * runnable reloads the launcher with the stored event, and onAnimationEnd restores the real folder
 * and removes the mock.
 */
package com.miui.home.launcher.sosc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.miui.creation.logger.MLLog;
import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.folder.FolderView;
import com.miui.home.folder.FolderCling;
import com.miui.home.folder.FolderGridView;
import com.miui.home.folder.FolderInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ProgressShortcutIcon;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.folder.ShortcutsAdapter;
import com.miui.home.launcher.TitleTextView;
import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.launcher.allapps.AllAppsStore;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.common.ui.ViewFunctions;
import com.miui.home.launcher.folder.FolderUtils;
import com.miui.home.launcher.grid.GridConfig;
import com.miui.home.launcher.grid.GridController;
import com.miui.home.launcher.progress.ProgressShortcutInfo;
import com.miui.home.recents.util.Executors;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.sosc.module.SoscEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import miuix.animation.Folme;
import miuix.animation.IAnimTarget;
import miuix.animation.IStateStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.property.ViewProperty;

public class FolderSoscAnimController implements SoscingListener {
    private static final String TAG = "MIUILauncher: FolderSoscAnimController";
    /**
     * These static sizes are shared by every instance and are written only by initLayoutParams.
     * Outside landscape, or in half split mode, they keep whatever values they held before.
     */
    private static int sLandscapeScreenHeight;
    private static int sFullScreenItemWidth;
    private static int sFullScreenItemHeight;
    private static int sFullScreenGridWidth;
    private static int sFullsScreenTvTitlePaddingTop;
    /**
     * Owns the mock title and grid views and their animation parameters. It lives as long as this
     * controller, so its icon cache survives between transitions.
     */
    private final FolderSplitAnimHelper mAnimHelper = new FolderSplitAnimHelper();
    /**
     * Created lazily on the first transition and then reused. It is attached to fl_container only
     * while a transition is running, and removeContainer detaches it again.
     */
    private ViewGroup mAnimContainer;
    /**
     * Holds the last event seen on the main thread. The touch-up runnable reads its isPre flag to
     * decide whether to reload the launcher, and removeMockView may clear that flag while an
     * animation is running.
     */
    private volatile SoscEvent mSosEvent;
    /**
     * True once the mock has been built for the current transition, so later events in the same
     * transition animate the existing mock from its current pose instead of rebuilding it. Only
     * the touch-up runnable for a final event and cancelSoscingAnim clear it.
     */
    private boolean mIsRestart;
    /**
     * Cached width of the split pane; 0 means it has not been read yet. refreshViewsAndLayout
     * fills it once.
     */
    private static int sSplitScreenWidth;

    /**
     * Records landscape full-grid metrics for later layout. Example: iconSize 100 gives cells of
     * 200 by 200 and a grid width of 800.
     */
    public static void initLayoutParams() {
        if (DeviceConfig.isOrientationLandscape() && !DeviceConfig.isInHalfSoscSplitMode()) {
            GridConfig config = GridController.getInstance().findLandFullGridConfig();
            sLandscapeScreenHeight = config.getHeight();
            sFullScreenItemHeight = sFullScreenItemWidth = config.getIconSize() * 2;
            sFullScreenGridWidth = config.getIconSize() * 8;
            sFullsScreenTvTitlePaddingTop = Application.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.folder_header_padding_top);
        }
    }

    /**
     * Claims the event only when the device is landscape, a folder is open and recents is not
     * showing. Otherwise it schedules removeMockView on the main executor, because that method
     * touches views.
     */
    public boolean interceptEvent() {
        Launcher launcher = Application.getLauncher();
        if (launcher == null) {
            return false;
        }
        boolean isLandscape = DeviceConfig.isOrientationLandscape();
        boolean isFolderOpen = launcher.isFolderShowing();
        boolean isRecentShow = launcher.isRecentsContainerShowing();
        Log.i(TAG, "isLandscape: " + isLandscape + "  isFolderOpen: "
                + isFolderOpen + "  isRecentShow: " + isRecentShow);
        boolean needIntercept = isLandscape && isFolderOpen && !isRecentShow;
        if (!needIntercept) {
            Executors.MAIN_EXECUTOR.execute(this::removeMockView);
        }
        return needIntercept;
    }

    @Override
    public boolean isInSoscing() {
        return false;
    }

    @Override
    public void onSoscChange(SoscEvent event) {
        // The event is logged on the calling thread, but all state and view work below runs on the
        // main executor, so mSosEvent, mIsRestart and the views are only touched there.
        Log.i(TAG, "onSoscChange " + event.isPre + " : " + event.lastState + " -> " + event.state);
        Executors.MAIN_EXECUTOR.execute(() -> {
            mSosEvent = event;
            Launcher launcher = Application.getLauncher();
            // The event is dropped when there is no launcher, no open folder, a portrait root
            // (width less than height) or a hidden launcher. A final (non-pre) event still runs
            // the touch-up so the launcher reloads for the new state.
            if (launcher == null || !launcher.isFolderShowing()
                    || event.rootBounds.width() < event.rootBounds.height()
                    || !launcher.isVisible()) {
                MLLog.i(TAG, "onSoscChange illegal state");
                if (!event.isPre && launcher != null) {
                    getTouchUpFunction(launcher).run();
                }
                return;
            }
            // Raw state 2 is never animated; it goes straight to reload and cleanup.
            if (event.state == 2) {
                getTouchUpFunction(launcher).run();
                return;
            }
            // Raw states are mapped into helper states, for example lastState 2 and state 0 give p
            // = (0, 1), an animation from the full pose to the right pose.
            Point p = new Point(getState(event.lastState), getState(event.state));
            int lastState = getState(launcher.mLastEvent.state);
            // Nothing to animate when the event does not change the mapped state and the launcher
            // is already in it. A final event of that kind still removes any mock left from
            // earlier pre events.
            if (p.x == p.y && lastState == p.y) {
                if (!event.isPre) {
                    removeMockView();
                }
                return;
            }
            if (!event.isPre && launcher.getRootView().getWindowVisibility() != View.VISIBLE) {
                getTouchUpFunction(launcher).run();
                return;
            }
            FolderCling cling = (FolderCling) launcher.getFolderCling();
            // The mock is built only on the first event of a transition. The screen size is loaded
            // from the incoming event while the mock is refreshed, then loaded again from
            // launcher.mLastEvent so the launcher's own config is restored.
            if (!mIsRestart) {
                addContainer(launcher);

                DeviceConfig.INSTANCE.get(launcher).loadScreenSizeSosc(launcher,
                        launcher.getResources(), event);
                mAnimHelper.refreshViewsAndLayout(cling, p.x, launcher);
                DeviceConfig.INSTANCE.get(launcher).loadScreenSizeSosc(launcher,
                        launcher.getResources(), launcher.mLastEvent);
                mIsRestart = true;
            }
            // Runs on every accepted event, so repeated pre events retarget the same mock toward
            // p.y.
            mAnimHelper.startAnim(cling, p, mAnimContainer, getTouchUpFunction(launcher));
        });
    }

    /**
     * Builds the runnable that ends a transition. It re-posts itself with zero delay, so it runs
     * after the work already queued on the main thread.
     */
    private Runnable getTouchUpFunction(Launcher launcher) {
        return () -> Executors.MAIN_EXECUTOR.executeDelay(() -> {
            Log.i(TAG, "TouchUpFunction run");
            if (mSosEvent != null) {
                // A pre event leaves the mock in place and skips both the reload and the cleanup;
                // a later final event or removeMockView finishes the transition. With no stored
                // event, only the cleanup runs.
                if (mSosEvent.isPre) {
                    return;
                }
                mIsRestart = false;
                launcher.reloadWithSoscEvent(mSosEvent);
            }
            onAnimationEnd(launcher);
        }, 0);
    }

    @Override
    public void cancelSoscingAnim(boolean b) {
        Log.i(TAG, "cancelSoscingAnim(): " + b);
        mIsRestart = false;
        Launcher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        onAnimationEnd(launcher);
    }

    /**
     * Does nothing unless the mock is attached. When idle, it ends at once; during an animation it
     * marks the event final so the completion callback reloads and cleans up.
     */
    public void removeMockView() {
        if (mAnimContainer == null || mAnimContainer.getParent() == null) {
            return;
        }
        if (!mAnimHelper.inAnimation) {
            cancelSoscingAnim(false);
        } else {
            mSosEvent.isPre = false;
        }

    }

    /**
     * Makes the real folder visible again and returns its grid to the first item. It then hides
     * and resets the mock before detaching it, so a later attach starts from the identity pose.
     */
    private void onAnimationEnd(Launcher launcher) {
        if (launcher.isFolderShowing()) {
            launcher.getFolderCling().getView().setVisibility(View.VISIBLE);
            FolderGridView content = ((FolderCling) launcher.getFolderCling()).getFolder().getContent();
            content.fling(0);
            content.setSelection(0);
        }
        if (mAnimContainer == null) {
            return;
        }
        mAnimContainer.setVisibility(View.INVISIBLE);
        mAnimHelper.resetState();
        removeContainer(launcher);
    }

    private void addContainer(Launcher launcher) {
        Log.i(TAG, "addContainer()");
        // The inflated layout and the helper's view references are created once and kept for later
        // transitions.
        if (mAnimContainer == null) {
            mAnimContainer = new FrameLayout(launcher);
            mAnimContainer.setClipChildren(false);

            mAnimContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            View.inflate(launcher, R.layout.layout_folder_anim, mAnimContainer);

            mAnimHelper.initViews(mAnimContainer);
        }

        mAnimContainer.setVisibility(View.INVISIBLE);
        ViewGroup rootView = launcher.getRootView().findViewById(R.id.fl_container);
        int[] location = new int[2];
        Utilities.getLocationInParent(
                launcher.getFolderCling().getFolder().getContent().getView(), rootView, location, true);
        // Clears any previous mock children and animation parameters before refreshViewsAndLayout
        // fills them again.
        mAnimHelper.resetState();
        // Attaching is skipped when the container is already in place, which makes repeated calls
        // harmless.
        if (mAnimContainer.getParent() != null) {
            return;
        }
        rootView.addView(mAnimContainer);
    }

    /**
     * Safe to call repeatedly; it returns early when there is no container or it is already
     * detached.
     */
    private void removeContainer(Launcher launcher) {
        if (mAnimContainer == null || mAnimContainer.getParent() == null) {
            return;
        }
        Log.i(TAG, "removeContainer()");
        ((ViewGroup) launcher.getRootView().findViewById(R.id.fl_container)).removeView(mAnimContainer);
    }

    /**
     * Maps raw event states to helper states: 0 becomes 1 (right), 1 becomes 2 (reset) and any
     * other value becomes 0 (full), matching FolderAnimState.getAnimState and AnimStateHelper.
     */
    private int getState(int lastState) {
        if (lastState == 0) {
            return 1;
        } else if (lastState == 1) {
            return 2;
        }
        return 0;
    }

    /**
     * Builds the mock folder (big title plus an icon grid), computes for each view the offsets
     * between its split layout and the full-screen layout, and drives the transition between the
     * full, right and reset poses.
     */
    static class FolderSplitAnimHelper {
        // 左边图标，文件夹大标题，文件夹背景
        ViewGroup mContainer;
        GridLayout mGridLayout;
        TextView mTvTitle;
        final List<AnimParams> paramsList = new ArrayList<>();
        /**
         * The icon cache holds at most 32 entries, because LruCache counts each entry as 1 by
         * default.
         */
        final LruCache<ShortcutInfo, Bitmap> mIconCache = new LruCache<>(32);
        /**
         * Set while a transition animation runs; removeMockView reads it to choose between ending
         * at once and deferring to completion.
         */
        private volatile boolean inAnimation;
        private Resources mResources;
        int mTextColor = Color.WHITE;
        private boolean mIsRtl = false;
        /**
         * These defaults are overwritten with twice the split icon size on every refresh.
         */
        int mItemHeight = DeviceConfig.getFolderCellHeight();
        int mItemWidth = DeviceConfig.getCellWidth();
        /**
         * Title animation states created by localAnimStates; null until the first layout pass has
         * run.
         */
        FolderAnimState bigTitleState;
        /**
         * Folder top padding in the full-screen layout, used as the base of the vertical targets
         * in calculateFolderParams.
         */
        int mFullsScreenFolderPaddingTop;
        private int mFolderBgPaddingTop;
        private List<String> mLiteFancyIconList;

        /**
         * Must run before any other helper method, since every other method dereferences these
         * views or mResources.
         */
        public void initViews(ViewGroup container) {
            mContainer = container.findViewById(R.id.folder_anim_container);
            mTvTitle = mContainer.findViewById(R.id.anim_title);
            mGridLayout = mContainer.findViewById(R.id.anim_grid);

            mResources = mContainer.getResources();
            mLiteFancyIconList = Arrays.asList(mResources.getStringArray(R.array.miui_lite_fancy_icon_app));
        }

        /**
         * Returns the container, title and every tracked view to translation 0 and scale 1, then
         * drops the parameters and mock items so the next refresh starts empty.
         */
        public void resetState() {
            if (mContainer == null) {
                return;
            }
            Folme.useAt(mContainer).state().setTo(FolderAnimState.sResetState);

            if (bigTitleState != null) {
                bigTitleState.cancel();
            }
            paramsList.forEach(params -> params.setViewToState(AnimParams.sResetParams));
            paramsList.clear();
            mGridLayout.removeAllViews();
        }

        /**
         * Copies the live folder's title and items into the mock using the split grid config, then
         * posts localAnimStates so positions are measured only after layout has applied. state is
         * the helper state the mock starts in.
         */
        public void refreshViewsAndLayout(FolderCling cling, int state, Launcher launcher) {
            GridConfig gridConfig = GridController.getInstance().findSplitGridConfig();
            FolderInfo folderinfo = cling.getFolderInfo();
            Context context = cling.getContext();
            FolderView folder = cling.getFolder();
            mGridLayout.removeAllViews();
            GridView folderGridView = folder.getContent();
            mTextColor = getTextColor();
            mIsRtl = Utilities.isRtl(mResources);
            int titleHeight = folder.getTitle().getHeight();
            mFolderBgPaddingTop = mResources.getDimensionPixelSize(R.dimen.folder_content_bg_padding_ver);

            int paddingTop;
            // The full-screen top padding is computed for the landscape height when the launcher's
            // last event was a half split. Otherwise it is the folder's current padding, and the
            // container takes the computed value instead. Either way, one value describes each
            // layout.
            if (launcher.mLastEvent.isHalfSoscSplit()) {
                mFullsScreenFolderPaddingTop = folder.calculateFolderPaddingTop(sLandscapeScreenHeight, titleHeight);
                paddingTop = folder.getPaddingTop();
            } else {
                mFullsScreenFolderPaddingTop = folder.getPaddingTop();
                paddingTop = folder.calculateFolderPaddingTop(sLandscapeScreenHeight, titleHeight);
            }
            mContainer.setPadding(0, paddingTop, 0, 0);

            // Read once from the split controller's preloaded left-or-top 1:1 bounds and reused
            // after that.
            if (sSplitScreenWidth == 0) {
                sSplitScreenWidth = SoscSplitScreenController.getInstance().getPreloadBoundsLandLeftOrTopPad_1_1().width();
            }
            ViewGroup.LayoutParams containerParams = mContainer.getLayoutParams();
            containerParams.width = sSplitScreenWidth;

            int column = folderGridView.getNumColumns();
            int gridWidth = gridConfig.getIconSize() * 8;
            ViewGroup.LayoutParams tvParams = mGridLayout.getLayoutParams();
            tvParams.width = gridWidth;
            mGridLayout.setColumnCount(column);

            mTvTitle.setText(folder.getTitle().getText());

            adaptFolderTitleStyleToWallpaper(mGridLayout.getContext(), mTvTitle);
            int paddingHor = mResources.getDimensionPixelSize(R.dimen.folder_edit_text_padding_start);
            int paddingVer = mResources.getDimensionPixelSize(R.dimen.folder_edit_text_padding_vertical);
            mTvTitle.setPaddingRelative(paddingHor, paddingVer, mTvTitle.getPaddingRight(), paddingVer);
            mTvTitle.getLayoutParams().width = gridWidth;
            ((ViewGroup.MarginLayoutParams) mTvTitle.getLayoutParams()).topMargin = mFolderBgPaddingTop;

            ShortcutsAdapter adapter = folderinfo.getAdapter(context);

            // Rounds up without floating point: 10 items in 4 columns give 9 / 4 + 1 = 3 rows. An
            // empty adapter gives -1 / 4 + 1 = 1, because Java division truncates toward zero.
            int gridHeight = (adapter.getCount() - 1) / column + 1;
            mGridLayout.setRowCount(gridHeight);

            // Square cells twice the icon size. With the top padding of half an icon below, the
            // icon is centred horizontally and sits half an icon down.
            mItemHeight = mItemWidth = gridConfig.getIconSize() * 2;
            int iconWidth = gridConfig.getIconSize();
            int iconHeight = gridConfig.getIconSize();
            boolean noWord = Utilities.isNoWordModel();
            float titleSize = gridConfig.getTextSize();
            // Only as many items as the default folder maximum are copied. Null adapter items are
            // skipped, and each copied item is appended after the previous child.
            int folderCount = Math.min(adapter.getCount(), FolderUtils.getDefaultFolderMaxIconCount());

            for (int i = 0; i < folderCount; i++) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) adapter.getItem(i);
                if (shortcutInfo == null) {
                    continue;
                }
                View view = createItem(shortcutInfo, iconWidth, iconHeight, noWord, titleSize, gridConfig);
                ViewFunctions.setViewPaddingTop(view, gridConfig.getIconSize() / 2);
                GridLayout.LayoutParams vlp = new GridLayout.LayoutParams();
                vlp.width = mItemWidth;
                vlp.height = mItemHeight;
                mGridLayout.addView(view, vlp);
            }
            //等待容器的属性更新完成之后，初始化后续的图标和文本的属性
            mGridLayout.post(() -> localAnimStates(state));
        }

        /**
         * Inflates one mock item: an icon of the given size drawn from the cached bitmap with the
         * item's color filter, and a label styled like the real icon.
         */
        private View createItem(ShortcutInfo app, int iconWidth, int iconHeight, boolean noWord, float textSize, GridConfig gridConfig) {
            View view = View.inflate(mGridLayout.getContext(), R.layout.item_folder_grid_anim, null);
            ImageView iconView = view.findViewById(R.id.iv_icon);
            TitleTextView labelView = view.findViewById(R.id.tv_title);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            ViewGroup.LayoutParams lp = iconView.getLayoutParams();
            lp.width = iconWidth;
            lp.height = iconHeight;

            BitmapDrawable bitmapDrawable = new BitmapDrawable(mGridLayout.getContext().getResources(), getBitmapFromShortcutInfo(app));
            bitmapDrawable.setColorFilter(app.getColorFilter());
            iconView.setImageDrawable(bitmapDrawable);


            // Indicator flags are copied only when the item's buddy view is a ShortcutIcon;
            // otherwise the label keeps its inflated defaults.
            View buddyIconView = app.getBuddyIconView();
            if (buddyIconView instanceof ShortcutIcon) {
                ShortcutIcon shortcutIcon = (ShortcutIcon) buddyIconView;
                labelView.updateSpeedOfLightIndicator(shortcutIcon.isShowSpeedOfLightIndicator());
                labelView.updateNewInstallIndicator(shortcutIcon.isShowNewInstallNotification());
            }

            // In no-word mode the label is GONE, but its margins are still set below.
            if (noWord) {
                labelView.setVisibility(View.GONE);
            } else {
                if (app instanceof ProgressShortcutInfo) {
                    labelView.setText(((ProgressShortcutInfo) app).getProgressTitle());
                } else {
                    labelView.setText(app.getTitle(mGridLayout.getContext()));
                }
                labelView.setTextColor(mTextColor);
            }

            ViewGroup.MarginLayoutParams cl = (ViewGroup.MarginLayoutParams) labelView.getLayoutParams();
            cl.topMargin = gridConfig.getTextMarginTop();
            return view;
        }

        /**
         * Returns a cached bitmap when there is one. A progress item is captured from its live
         * icon view, and any other item is rendered from its icon drawable.
         */
        private Bitmap getBitmapFromShortcutInfo(ShortcutInfo shortcutInfo) {

            Bitmap bitmap = mIconCache.get(shortcutInfo);
            if (bitmap != null) {
                return bitmap;
            } else {
                if (shortcutInfo instanceof ProgressShortcutInfo) {
                    // This assumes a ProgressShortcutInfo always has a ProgressShortcutIcon as its
                    // buddy view.
                    bitmap = Utilities.captureSnapshot(((ProgressShortcutIcon) shortcutInfo.getBuddyIconView()).getIconImageView());

                } else {
                    bitmap = Utilities.drawable2Bitmap(shortcutInfo.getIconDrawable());
                }

                // Only application items that are not in the lite fancy icon list and not work
                // apps are cached; the others are rebuilt on each call.
                if (shortcutInfo.isApplicatoin() && !mLiteFancyIconList.contains(shortcutInfo.getPackageName()) && !isWorkApp(shortcutInfo)) {
                    mIconCache.put(shortcutInfo, bitmap);
                }

                return bitmap;
            }
        }

        private boolean isWorkApp(ShortcutInfo info) {
            return AllAppsStore.WORK_MATHER.matches(info, null);
        }

        /**
         * Computes the full and right poses for every mock view and title, then snaps them to the
         * given state without animating. It needs at least one child, because calculateAnimParams
         * measures child 0.
         */
        private void localAnimStates(int state) {
            if (mGridLayout.getChildCount() == 0) {
                return;
            }
            // Both arrays use the same layout: [0] icon size, [1] icon x, [2] icon top, [3] label
            // centre x, [4] label centre y, [5] column step, [6] row step, [7] title x, [8] title
            // y.
            float[] titleStateF1 = calculateFolderParams();
            float[] titleStateF3 = calculateAnimParams();

            // Example: a full-screen icon of 100 px and a measured split icon of 80 px give a
            // scale of 1.25 for every icon.
            float iconScale = titleStateF1[0] / titleStateF3[0];
            int parentWidth = ((View) mContainer.getParent()).getWidth();

            // The right pose shifts everything by the width left over beside the split pane: a
            // parent of 2400 and a pane of 1200 give tx = 1200.
            float tx = parentWidth - sSplitScreenWidth;

            MLLog.i(TAG, "localAnimStates  "
                    + "parentWidth: " + parentWidth + ",containerWidth: " + sSplitScreenWidth
                    + Arrays.toString(titleStateF1) + "/ " + Arrays.toString(titleStateF3));
            // The loop is capped at the same default folder maximum used while copying, so it
            // never reads more children than were added.
            int folderCount = Math.min(mGridLayout.getChildCount(), FolderUtils.getDefaultFolderMaxIconCount());
            for (int i = 0; i < folderCount; i++) {
                // 小图标状态
                float[] titleStateF1Child = getIconLocal(i, titleStateF1);
                float[] titleStateF3Child = getIconLocal(i, titleStateF3);
                // Full pose = computed full-screen position minus measured split position, so a
                // translation moves the icon from where it is laid out to where the real
                // full-screen folder draws it.
                float iconTx = titleStateF1Child[0] - titleStateF3Child[0];
                float iconTy = titleStateF1Child[1] - titleStateF3Child[1];
                View view = mGridLayout.getChildAt(i);
                ImageView iconView = view.findViewById(R.id.iv_icon);
                TextView labelView = view.findViewById(R.id.tv_title);
                // With the pivot at the top-left, scaling keeps the icon's top-left point, which
                // is the point the translation was computed for.
                iconView.setPivotX(0);
                iconView.setPivotY(0);
                paramsList.add(new AnimParams(iconView,
                        new float[]{iconTx, iconTy, iconScale}, new float[]{tx, 0.f, 1.f}));

                float[] titleStateF1j = getTextLocal(i, titleStateF1);
                float[] titleStateF3j = getTextLocal(i, titleStateF3);
                float labelTx = titleStateF1j[0] - titleStateF3j[0];
                float labelTy = titleStateF1j[1] - titleStateF3j[1];
                // Labels are compared by their centres and only translated; they keep scale 1.
                paramsList.add(new AnimParams(labelView,
                        new float[]{labelTx, labelTy, 1.f}, new float[]{tx, 0.f, 1.f}));
            }
            // 更新状态，要在设置完动画参数之后做
            AnimStateHelper.setToStates(paramsList, state);

            // 设置文件夹大标题，背景
            mTvTitle.setPivotX(0f);
            mTvTitle.setPivotY(0f);

            // The title moves by the difference between its full-screen and split positions in the
            // full pose, and by tx in the right pose.
            bigTitleState = new FolderAnimState(mTvTitle,
                    new AnimState().add(ViewProperty.TRANSLATION_X, titleStateF1[7] - titleStateF3[7])
                            .add(ViewProperty.TRANSLATION_Y, titleStateF1[8] - titleStateF3[8])
                            .add(ViewProperty.SCALE_X, 1.f)
                            .add(ViewProperty.SCALE_Y, 1.f),

                    new AnimState().add(ViewProperty.TRANSLATION_X, tx)
                            .add(ViewProperty.TRANSLATION_Y, 0.f)
                            .add(ViewProperty.SCALE_X, 1f)
                            .add(ViewProperty.SCALE_Y, 1f)
            );

            Folme.useAt(mTvTitle).state().setTo(bigTitleState.getAnimState(state));
            // Clears the velocity left by setTo, so the next Folme animation starts from rest.
            bigTitleState.resetVelocity();

        }

        /**
         * Shows the mock in place of the real folder and animates it to p.y. When paramsList is
         * empty, nothing is shown and touchUpFunction is not run.
         */
        public void startAnim(FolderCling cling, Point p, View view, Runnable touchUpFunction) {
            mContainer.post(() -> {
                if (paramsList.isEmpty()) {
                    return;
                }
                view.setVisibility(View.VISIBLE);
                // The real folder is hidden while the mock stands in for it; onAnimationEnd makes
                // it visible again.
                cling.setVisibility(View.INVISIBLE);

                int toState = p.y;
                AnimConfig config = new AnimConfig().addListeners(new TransitionListener() {
                    @Override
                    public void onComplete(Object toTag) {
                        inAnimation = false;
                        if (touchUpFunction != null) {
                            touchUpFunction.run();
                        }
                    }
                });
                // Each view's start is captured from its current properties, so a retarget during
                // a running animation continues from the current pose.
                inAnimation = true;
                AnimStateHelper.setParams(paramsList, toState);
                // Only the title is animated by Folme. Icons and labels follow its translationX
                // progress through setPropertyWithProgress.
                AnimStateHelper.startAnimWithListener(mTvTitle, bigTitleState.getAnimState(toState),
                        config, progress -> paramsList.forEach(params ->
                                AnimStateHelper.setPropertyWithProgress(params, progress)));
            });
        }

        /**
         * 获取图标和文字的本地坐标
         */
        private float[] getIconLocal(int i, float[] result) {
            // Example: icon x 50, column step 200, column 2 give x = 50 + 2 * 200 = 450; y grows
            // the same way with the row step.
            int[] local = getRowAndCol(i, mGridLayout.getColumnCount());
            return new float[]{result[1] + local[1] * result[5],
                    result[2] + local[0] * result[6]};
        }

        private float[] getTextLocal(int i, float[] result) {
            // Same grid stepping as getIconLocal, but based on the label centre in [3] and [4].
            int[] local = getRowAndCol(i, mGridLayout.getColumnCount());
            return new float[]{result[3] + local[1] * result[5],
                    result[4] + local[0] * result[6]};
        }

        /**
         * Returns row then column. In RTL the column is mirrored: with 4 columns, index 5 is row 1
         * and column 1 in LTR, or column 4 - 1 - 1 = 2 in RTL. column must be positive.
         */
        private int[] getRowAndCol(int index, int column) {
            int j = index / column;
            int k = mIsRtl ? column - 1 - (index % column) : index % column;
            return new int[]{j, k};
        }

        /**
         * Computes the full-screen poses arithmetically from the landscape full config, centring a
         * grid 8 icons wide in the parent of the mock container, instead of measuring views.
         */
        private float[] calculateFolderParams() {
            GridConfig gridConfig = GridController.getInstance().findLandFullGridConfig();
            int iconSize = gridConfig.getIconSize();
            int cellSize = iconSize * 2;
            int col = mGridLayout.getColumnCount();
            int containerWidth = ((View) mContainer.getParent()).getWidth();
            int w = iconSize * 8; // folderWidth
            // Example: iconSize 100 and 3 columns give w = 800 and cell 200. The leftover is 800 -
            // 600 = 200, so the step is 200 / 3 + 200 = 266 and the start padding is 33.
            int[] result = getGridLayoutParams(w, 0, cellSize, 0, col);
            int startPadding = (containerWidth - w) / 2 + result[0];
            float iconStartPadding = startPadding + iconSize / 2;  //小图标start
            // Top = folder padding + title height + background padding + half an icon, matching
            // the half-icon item padding used in the mock.
            int iconTopPadding = mFullsScreenFolderPaddingTop + mTvTitle.getHeight() + mFolderBgPaddingTop + iconSize / 2;  //小图标top
            int labelHeight = DeviceConfig.getTitleHeight();
            float iconEndPadding = startPadding + (float) iconSize;  //小图标end
            // startPadding + iconSize is the horizontal centre of a 2 * iconSize cell, matching
            // the label centre measured in split.
            float textEndPadding = iconEndPadding;  //小图标文字end
            float textTopPadding = iconTopPadding + iconSize + gridConfig.getTextMarginTop() + (float) labelHeight / 2; //小文字的centerY
            int titlePaddingHor = mResources.getDimensionPixelSize(R.dimen.folder_header_margin_horizontal);
            float titleHorPaddings = mIsRtl ? (w - titlePaddingHor) : titlePaddingHor;  //文件夹大标题本地坐标x， 再加上：+ (folderContainerWidth - w) / 2
            // In RTL the title is referenced from its right side (w minus padding) instead of its
            // left; the grid is centred using sFullScreenGridWidth from initLayoutParams.
            float tvLocalStart = titleHorPaddings + (containerWidth - sFullScreenGridWidth) / 2f;
            float tvLocalTop = mFullsScreenFolderPaddingTop + mFolderBgPaddingTop;
            return new float[]{iconSize, iconStartPadding,
                    iconTopPadding,
                    textEndPadding,
                    textTopPadding,
                    cellSize,
                    cellSize,
                    tvLocalStart,
                    tvLocalTop};
        }

        /**
         * Measures the mock's split layout: child 0's icon and label and the title, each located
         * in fl_container coordinates after layout.
         */
        private float[] calculateAnimParams() {
            GridConfig gridConfig = GridController.getInstance().findSplitGridConfig();

            View child0 = mGridLayout.getChildAt(0);
            ImageView iconView = child0.findViewById(R.id.iv_icon);
            TitleTextView labeView = child0.findViewById(R.id.tv_title);

            ViewGroup rootView = Application.getLauncher().getRootView().findViewById(R.id.fl_container);

            int[] xyIcon = new int[2];
            Utilities.getLocationInParent(iconView, rootView, xyIcon, true);

            int[] xyLabel = new int[2];
            Utilities.getLocationInParent(labeView, rootView, xyLabel, true);

            // In RTL, child 0 sits in the last column. Subtracting 6 * iconSize (three 2 *
            // iconSize cells) turns its x into the column-0 origin that getIconLocal steps from
            // when there are four columns.
            float w = mIsRtl ? gridConfig.getIconSize() * 6 : 0;

            float splitIconStartPadding = xyIcon[0] - w;
            float splitIconTopPadding = xyIcon[1];
            float splitIconSize = iconView.getWidth();
            float splitIconCellSize = child0.getWidth();
            float splitIconCellHeight = child0.getHeight();

            // Uses the label's centre, consistent with [3] and [4] of calculateFolderParams.
            float splitTextEndPadding = xyLabel[0] + labeView.getWidth() / 2f - w;
            float splitTextTopPadding = xyLabel[1] + labeView.getHeight() / 2f;

            int[] tvMain = new int[2];
            Utilities.getLocationInParent(mTvTitle, rootView, tvMain, true);
            // In RTL, adding the 8 * iconSize title width gives the title's right edge, to match
            // the RTL full-screen reference.
            float tvLocalStart = tvMain[0] + (mIsRtl ? gridConfig.getIconSize() * 8 : 0);
            return new float[]{splitIconSize,
                    splitIconStartPadding,
                    splitIconTopPadding,
                    splitTextEndPadding,
                    splitTextTopPadding,
                    splitIconCellSize,
                    splitIconCellHeight,
                    tvLocalStart,
                    tvMain[1]};
        }

        /**
         * @param length      横向或竖向长度
         * @param ignore      横向或竖向忽略的长度（即folder, container）x 或 y缩放时忽略的部分
         * @param size        单个item横向或竖向长度
         * @param space       单个item横向或竖向space
         * @param counts      单行单列真实显示item的个数
         * @param returnValue returnValue[0]: 起始padding returnValue[1]: 间距
         */
        private int[] getGridLayoutParams(int length, int ignore, int size, int space, int counts) {
            int[] returnValue = new int[2];
            // Example: length 800, ignore 0, size 200, space 0 and counts 4 give remain 0, a start
            // padding of 0 and a step of 200.
            int totalSize = length - ignore * 2;
            int totalUseSize = size * counts + (counts - 1) * space;
            int remainSize = totalSize - totalUseSize;
            int realColSpace = remainSize / counts + size;
            int colStartPadding = ignore + (realColSpace - size) / 2;
            returnValue[0] = colStartPadding;
            returnValue[1] = realColSpace + space;
            return returnValue;
        }

        /**
         * 获取字体的颜色
         */
        private int getTextColor() {
            // A light wallpaper selects the dark title color, otherwise the regular one.
            Context context = Application.getLauncher();
            if (WallpaperUtils.hasAppliedLightWallpaper()) {
                return context.getResources().getColor(R.color.icon_title_text_dark);
            } else {
                return context.getResources().getColor(R.color.icon_title_text);
            }
        }

        private void adaptFolderTitleStyleToWallpaper(Context context, TextView tv) {
            // The no-word model uses its own pair of light and dark title styles.
            if (Utilities.isNoWordModel()) {
                Utilities.adaptTitleStyleToWallpaper(context, tv, R.style.FolderTitle_noword, R.style.FolderTitle_noword_dark);
            } else {
                Utilities.adaptTitleStyleToWallpaper(context, tv, R.style.FolderTitle, R.style.FolderTitle_dark);
            }
        }
    }

    /**
     * Per-view animation data. Each pose is {translationX, translationY, scale}, and the scale is
     * applied to both axes.
     */
    static class AnimParams {


        View view;
        final float[] fullState;
        final float[] rightState;

        float[] toState; //恒定状态
        /**
         * The pose captured from the view when an animation starts; it is interpolated toward
         * toState.
         */
        float[] currentState;
        /**
         * The identity pose: no translation, scale 1.
         */
        static final float[] sResetParams = {0f, 0f, 1f};

        public AnimParams(View view, float[] fullState, float[] rightState) {
            this.view = view;
            this.fullState = fullState;
            this.rightState = rightState;
        }

        /**
         * Must run before setPropertyWithProgress, which reads both arrays. It starts the
         * interpolation from wherever the view is now.
         */
        public void resetStates(float[] toState) {
            currentState =
                    new float[]{view.getTranslationX(), view.getTranslationY(), view.getScaleX()};
            this.toState = toState;

        }

        /**
         * Applies a pose at once, using one scale for both X and Y.
         */
        public void setViewToState(float[] toState) {
            view.setTranslationX(toState[0]);
            view.setTranslationY(toState[1]);
            view.setScaleX(toState[2]);
            view.setScaleY(toState[2]);
        }
    }

    /**
     * Folme target and the two poses of the big title.
     */
    static class FolderAnimState {
        IStateStyle style;
        IAnimTarget animTarget;

        AnimState fullState;
        AnimState rightState;
        /**
         * The identity pose used for state 2, unknown states, resetState and cancel.
         */
        static final AnimState sResetState = new AnimState()
                .add(ViewProperty.TRANSLATION_X, 0.f)
                .add(ViewProperty.TRANSLATION_Y, 0.f)
                .add(ViewProperty.SCALE_X, 1.f)
                .add(ViewProperty.SCALE_Y, 1.f);

        public FolderAnimState(View anim, AnimState fullState, AnimState rightState) {
            style = Folme.useAt(anim).state();
            animTarget = Folme.getTarget(anim);
            this.fullState = fullState;
            this.rightState = rightState;
        }

        /**
         * Maps helper states to title poses: 0 to full, 1 to right, and anything else to the
         * identity pose.
         */
        public AnimState getAnimState(int state) {
            switch (state) {
                case 0: {
                    return fullState;
                }
                case 1: {
                    return rightState;
                }
                case 2: {
                    return sResetState;
                }
                default: {
                    return sResetState;
                }
            }
        }

        public void resetVelocity() {
            animTarget.setVelocity(ViewProperty.TRANSLATION_X, 0);
            animTarget.setVelocity(ViewProperty.TRANSLATION_Y, 0);
            animTarget.setVelocity(ViewProperty.SCALE_X, 0);
            animTarget.setVelocity(ViewProperty.SCALE_Y, 0);
        }

        public void cancel() {
            // Jumps to the identity pose without animating.
            style.setTo(sResetState);
        }
    }

    /**
     * Static helpers that drive icons and labels from the title animation.
     */
    static class AnimStateHelper {
        public static void startAnimWithListener(View mTarget, AnimState af2,
                                                 AnimConfig config, Consumer<Float> consumer) {

            // Animates mTarget to af2 and, through an update listener, reports progress as the
            // fraction of the translationX distance covered so far.
            float af2Tx = af2.getFloat(ViewProperty.TRANSLATION_X);
            float tx = mTarget.getTranslationX();
            final float length = af2Tx - tx;
            // With no horizontal distance, no progress listener is added, which avoids dividing by
            // zero. Icons and labels then stay where they are while the title animates.
            if (length != 0) {
                config.addListeners(new TransitionListener() {

                    @Override
                    public void onUpdate(Object toTag, Collection<UpdateInfo> updateList) {
                        super.onUpdate(toTag, updateList);
                        UpdateInfo updateTxInfo = UpdateInfo.findBy(updateList, ViewProperty.TRANSLATION_X);
                        if (updateTxInfo != null) {
                            float nowWidth = updateTxInfo.getFloatValue();
                            // Example: start 0, target 600 and current 150 give progress 0.25. A
                            // spring overshoot can give a value above 1.
                            consumer.accept((nowWidth - tx) / length);
                        }
                    }

                });
            }

            Folme.useAt(mTarget).state().to(af2, config);
        }

        /**
         * 将过程值设置到view上
         */
        public static void setPropertyWithProgress(AnimParams animParams, float progress) {
            // Linear interpolation from currentState to toState. Math.max returns NaN when either
            // argument is NaN, so the check below still skips invalid scales.
            View view = animParams.view;
            float[] params1 = animParams.currentState;
            float[] params2 = animParams.toState;
            view.setTranslationX(getValue(progress, params1[0], params2[0]));
            view.setTranslationY(getValue(progress, params1[1], params2[1]));
            // Scale is clamped to at least 1 during the transition.
            float scale = Math.max(1.0f, getValue(progress, params1[2], params2[2]));
            if (!Float.isNaN(scale)) {
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        }

        /**
         * Captures each view's start and sets its target for helper states 0, 1 and 2; any other
         * state leaves the parameters unchanged.
         */
        public static void setParams(List<AnimParams> params, int state) {
            switch (state) {
                case 0: {
                    params.forEach(param -> param.resetStates(param.fullState));
                    return;
                }
                case 1: {
                    params.forEach(param -> param.resetStates(param.rightState));
                    return;
                }
                case 2: {
                    params.forEach(param -> param.resetStates(AnimParams.sResetParams));
                    return;
                }
            }
        }

        /**
         * 将view 的属性恢复到目标值
         *
         * @param state 0: fullState; 1: rightState; 2: sResetParams
         */
        public static void setToStates(List<AnimParams> params, int state) {
            // Applies the chosen pose at once to every tracked view; an unknown state changes
            // nothing.
            switch (state) {
                case 0: {
                    params.forEach(animParams -> animParams.setViewToState(animParams.fullState));
                    return;
                }
                case 1: {
                    params.forEach(animParams -> animParams.setViewToState(animParams.rightState));
                    return;
                }
                case 2: {
                    params.forEach(animParams -> animParams.setViewToState(AnimParams.sResetParams));
                    return;
                }
            }
        }

        /**
         * 根据过程值（progress） 计算参数
         *
         * @param progress 过程值
         * @param min      参数值的最小值
         * @param max      参数值的最大值
         */
        private static float getValue(float progress, float min, float max) {
            // Example: progress 0.25 from 0 to 600 gives 150.
            return min + (max - min) * progress;
        }
    }

}
