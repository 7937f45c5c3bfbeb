/*
 * Drives the open and close transition of a folder by building spring animations for four groups
 * of views: the folder title, the folder icon's background and cover, the small preview images
 * inside the animated folder icon, and the app icons in the folder grid. startFolderAnim runs a
 * fixed sequence: setupView takes the views and maps previews to grid slots, then the edit and
 * launcher scales are reset, close-time positions are synced, the pre* builders fill the four
 * animation lists, and startAnim starts them all. Screen positions are measured into reusable int
 * arrays, and their differences, divided by the edit and Folme scales, become translations. A
 * static counter over the grid animations tracks completion; when it reaches zero, the registered
 * listeners are told the animation ended and temporary view state is cleared.
 */
package com.miui.home.folder;

import android.graphics.Rect;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.folder.api.IFolderIcon;
import com.miui.home.icon.DesktopIcon;
import com.miui.home.icon.ICloudShortcutIcon;
import com.miui.home.icon.IProgressShortcutIcon;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.icon.LauncherIconImageView;
import com.miui.home.state.api.IStateCenter;
import com.miui.home.temp_business_api.ILauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.base.AnimSpecialConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;

/**
 * Keeps each run's measurements in mutable fields that the builders share. Several builders read
 * values an earlier one left behind; for example, mTargetLoc and mStartLoc written by
 * calcFolderPreviewLoc are read by addFolderPreviewFolme and setLastPreviewParams. So the call
 * order inside startFolderAnim, prepareFolderAnim and preFolderIconAnim has to stay as it is.
 */
public class FolderAnimController {
    /**
     * Spring tuning values. The constructor sets defaults, and initAnimRate overwrites them per
     * device animation level at the start of every startFolderAnim.
     */
    private float BASE_RESPONSE;
    private float ROW_RES_DIFF;
    private float ALPHA_DIFF;
    private float COL_RES_DIFF;
    /**
     * Upper bound on how many grid children get an animation. The constructor sets 15, and
     * setupView replaces it with the grid's max row count times 3.
     */
    private int DISPLAY_COUNT_MAX;
    private float DAMPING;
    private float DAMPING_NORMAL;
    private float RESPONSE_NORMAL;
    private float OPEN_TITLE_ALPHA_FACTORS;
    private float FOLDER_PREVIEW_FACTORS;
    private float FOLDER_GRID_FACTORS;
    private float CLOSE_FOLDER_GRID_FACTORS;
    private float CLOSE_TITLE_ALPHA_FACTORS;
    /**
     * Alpha delay for the background on close, applied only when isPocoLauncherOrThemeIcon returns
     * true; otherwise the delay is 0.
     */
    private long BG_CLOSE_DELAY;
    /**
     * Listeners told about animation start and end. setupView clears this list and registers the
     * folder and the desktop folder icon on every run.
     */
    private ArrayList<IFolderAnimListener> mFolderAnimListenerList;
    private ShortcutsAdapter mAdapter;
    private FolderGridView mAnimaFolderGridView;
    private FolderInfo mAnimaFolderInfo;
    private FolderCling mFolderCling;
    private ILauncher mLauncher;
    private ImageView[] mDesktopImageViews;
    private FolderIcon mFolderDesktopIcon;
    private FolderIcon mFolderIconAnimView;
    /**
     * Animations built by the pre* methods and started together by startAnim. clearAnimList
     * empties all four lists at the start of each run, and skipToEnd walks all four.
     */
    private List<FolmeAnimation> mTitleSpringAnimList;
    private List<FolmeAnimation> mBgSpringAnimList;
    private List<FolmeAnimation> mFolderIconSpringAnimList;
    private List<FolmeAnimation> mGridIconSpringAnimList;
    /**
     * Maps a preview index in the folder icon to the grid position of the icon it stands for.
     * initIconLoc fills it, and getIconIndex reads it in reverse.
     */
    private Map<Integer, Integer> mFolderIconLocMap;
    /**
     * Ratio of a grid icon's size to a preview's inner size, set by
     * initConversionRatioOfSizeIcons. Opening grows previews to this ratio, and grid items start
     * at its reciprocal.
     */
    private float mNormalScaleX;
    private float mNormalScaleY;
    /**
     * Scale used for the last preview of a big folder and for small-scaled grid items. It starts
     * at 1, is set to mNormalScaleX when opening, and can be replaced by addOpenFolderPreViewAnim.
     */
    private float mSmallIconScale;
    private int mPreViewHeight;
    private int mGridViewItemHeight;
    private int mFolderColumnCount;
    /**
     * Index of the last preview that initIconLoc mapped. Previews after it follow its offset.
     */
    private int mLastItemIndex;
    /**
     * Screen ratios from DeviceConfigs while in quick or normal edit mode, otherwise 1;
     * initEditScale sets them. mNormalEditScale divides on-screen distances before they become
     * translations, and mQuickEditScale multiplies some closing grid scales.
     */
    private float mQuickEditScale;
    private float mNormalEditScale;
    /**
     * Scale reported by the folder cling, read in initConversionRatioOfSizeIcons. It divides
     * preview and background translations and, when opening, the normal scale ratios.
     */
    private float mFolmeScale;
    private final float mSmallFolderIconPreViewPadding;
    private final String TAG;
    private boolean mIsUseSimpleAnim;
    private int mDisplayChildCount;
    /**
     * Scratch screen positions. mTargetLoc receives the grid icon graphic's top-left corner and
     * mStartLoc the preview's inner top-left corner; their difference is the preview translation.
     */
    private int[] mTargetLoc;
    private int[] mStartLoc;
    private final Rect mFolderIconChildRect;
    /**
     * Identity state: no translation, scale 1, alpha 1. Every animation that returns a view to its
     * laid-out place shares this one object.
     */
    private final AnimState mResetState;
    /**
     * Offset from the last mapped preview to its grid icon. It is reset to 0,0 before each preview
     * pass and reused for the previews after mLastItemIndex.
     */
    private int[] mLastIconParams;
    private int[] mFolderBgLoc;
    private int[] mFolderTitleLoc;
    private int[] mDesktopBgStartLoc;
    private int[] bgLoc;
    private int[] folderGridLoc;
    /**
     * Copied from mGridStartLoc when the grid item mapped to mLastItemIndex is processed. A
     * non-zero X makes unmapped items in big folders start from this point.
     */
    private int mLastPreViewX;
    private int mLastPreViewY;
    private int[] mGridStartLoc;
    private int[] mGridEndLoc;
    private int[] mExposedStartLoc;
    private float[] mExposedPivot;
    float[] mFolmeGridItemParams;
    private Folder mFolderManager;
    /**
     * Direction of the last prepared run. GridItemTransitionListener reads it when the final grid
     * animation completes.
     */
    private boolean folderIsOpen;
    int[] mGirdItemDefaultLoc;
    /**
     * Laid-out screen positions recorded while no animation runs. A run started mid-animation
     * computes translations from these records, because on-screen positions measured then include
     * the views' current translations and scales. folderAnimationEnd clears the grid record.
     */
    private HashMap<DesktopIcon, Pair<Integer, Integer>> mGridItemLocRecord;
    private int[] mPreviewDefaultLoc;
    private HashMap<ImageView, Pair<Integer, Integer>> mPreviewLocRecord;
    /**
     * Static, so every instance shares it. In simple runs the grid listeners add progress-capable
     * icons here; the progress callback in startFolderAnim toggles their download visibility, and
     * handleEnd clears the list.
     */
    private static final List<IProgressShortcutIcon> mProgressShortcutIconList = new ArrayList<>();

    private final FolderAnimProgressController mFolderAnimProgressController;

    /**
     * Number of grid animations of the current run that have not completed. setFolderAnimListener
     * sets it and GridItemTransitionListener.handleEnd decrements it; being static, all instances
     * share it.
     */
    private static volatile int gridAnimCount = 0;

    /**
     * Only stores defaults and collaborators here. View references are taken per run by setupView,
     * while the cling is fetched once here and reused for every run.
     */
    public FolderAnimController(Folder folder, ILauncher launcher) {
        BASE_RESPONSE = 0.3F;
        ROW_RES_DIFF = 0.015F;
        ALPHA_DIFF = 15.0F;
        COL_RES_DIFF = 0.01F;
        DISPLAY_COUNT_MAX = 15;
        DAMPING = 0.95F;
        DAMPING_NORMAL = 0.95F;
        RESPONSE_NORMAL = 0.32F;
        OPEN_TITLE_ALPHA_FACTORS = 200.0F;
        FOLDER_PREVIEW_FACTORS = 100.0F;
        FOLDER_GRID_FACTORS = 150.0F;
        CLOSE_FOLDER_GRID_FACTORS = 100.0F;
        CLOSE_TITLE_ALPHA_FACTORS = 50.0F;
        BG_CLOSE_DELAY = 100L;
        mFolderAnimListenerList = new ArrayList<>();
        mTitleSpringAnimList = new ArrayList<>();
        mBgSpringAnimList = new ArrayList<>();
        mFolderIconSpringAnimList = new ArrayList<>();
        mGridIconSpringAnimList = new ArrayList<>();
        mFolderIconLocMap = new HashMap<>();
        mNormalScaleX = 1.0F;
        mNormalScaleY = 1.0F;
        mSmallIconScale = 1.0F;
        mPreViewHeight = 0;
        mGridViewItemHeight = 0;
        mLastItemIndex = 0;
        mQuickEditScale = 1.0F;
        mNormalEditScale = 1.0F;
        mFolmeScale = 1.0F;
        mSmallFolderIconPreViewPadding = DeviceConfigs.getFolderPreviewItemPadding();
        TAG = "FolderAnimController";
        mDisplayChildCount = 0;
        mTargetLoc = new int[2];
        mStartLoc = new int[2];
        mFolderIconChildRect = new Rect();
        mResetState = new AnimState().add(ViewProperty.TRANSLATION_X, 0.0D).add(ViewProperty.TRANSLATION_Y, 0.0D).add(ViewProperty.SCALE_X, 1.0D).add(ViewProperty.SCALE_Y, 1.0D).add(ViewProperty.ALPHA, 1.0D);
        mLastIconParams = new int[2];
        mFolderBgLoc = new int[2];
        mFolderTitleLoc = new int[2];
        mDesktopBgStartLoc = new int[2];
        bgLoc = new int[2];
        folderGridLoc = new int[2];
        mLastPreViewX = 0;
        mLastPreViewY = 0;
        mGridStartLoc = new int[2];
        mGridEndLoc = new int[2];
        mExposedStartLoc = new int[2];
        mExposedPivot = new float[2];
        mFolmeGridItemParams = new float[2];
        folderIsOpen = false;
        mGirdItemDefaultLoc = new int[2];
        mGridItemLocRecord = new HashMap<>();
        mPreviewDefaultLoc = new int[2];
        mPreviewLocRecord = new HashMap<>();
        mFolderManager = folder;
        mFolderAnimProgressController = new FolderAnimProgressController(folder);
        mFolderCling = mFolderManager.getFolderCling();
        mLauncher = launcher;
    }

    /**
     * Each device level overwrites all eight tuning values. The checks are independent ifs, so if
     * more than one held, the later block would win; if none holds, the values from the
     * constructor or from an earlier call stay.
     */
    protected void initAnimRate() {
        if (DeviceLevelUtils.isHighAnimationRate()) {
            BASE_RESPONSE = 0.28F;
            RESPONSE_NORMAL = 0.32F;
            ROW_RES_DIFF = 0.02F;
            COL_RES_DIFF = 0.02F;
            ALPHA_DIFF = 5.0F;
            DAMPING_NORMAL = 1.0F;
            DAMPING = 1.0F;
            BG_CLOSE_DELAY = 120L;
        }

        if (DeviceLevelUtils.isMiddleAnimationRate()) {
            BASE_RESPONSE = 0.28F;
            RESPONSE_NORMAL = 0.3F;
            ROW_RES_DIFF = 0.012F;
            COL_RES_DIFF = 0.012F;
            ALPHA_DIFF = 5.0F;
            DAMPING_NORMAL = 0.95F;
            DAMPING = 0.95F;
            BG_CLOSE_DELAY = 100L;
        }

        if (DeviceLevelUtils.isLowAnimationRate()) {
            BASE_RESPONSE = 0.24F;
            RESPONSE_NORMAL = 0.25F;
            ROW_RES_DIFF = 0.005F;
            COL_RES_DIFF = 0.005F;
            ALPHA_DIFF = 5.0F;
            DAMPING_NORMAL = 0.9F;
            DAMPING = 0.9F;
            BG_CLOSE_DELAY = 80L;
        }
    }

    // 仅在关闭文件夹时同步动画图标的内容与位置
    private void setAnimPreStatus(boolean folderIsOpen, boolean cling) {
        // Opening needs no sync here; the open-time resets and position records happen in
        // initAnimState during setupView.
        if (folderIsOpen) {
            return;
        }
        FolderIcon folderIcon = mFolderDesktopIcon;
        if (folderIcon == null) {
            return;
        }

        if (mAnimaFolderGridView == null) {
            return;
        }
        // 是否使用简单动画
        boolean useSimpleAnim = isUseSimpleAnim(mFolderDesktopIcon) && !cling; // cling强制完整动画

        // In a full close, the animation icon is first synced with the desktop folder's contents,
        // then moved and scaled onto the desktop icon, and its previews are reloaded from the
        // desktop folder data.
        if (mFolderDesktopIcon.getFolderInfo() != null && mFolderIconAnimView != null && !useSimpleAnim) {
            updateAnimFolderInfoAndPreview(mFolderDesktopIcon.getFolderInfo());

            mFolderCling.setAnimFolderIconPositionAndScale(mFolderDesktopIcon);
            mFolderIconAnimView.loadIconPreViews(mFolderDesktopIcon.getFolderInfo());
        }
        // Passed the flag that ignores cling, so the cling's simple settings are reset only when
        // the folder qualifies for the simple animation but cling forces the full one.
        handleSimpleAnimSettings(isUseSimpleAnim(mFolderDesktopIcon), cling);
        updateFolderAnimIfNeeded();
    }

    private void handleSimpleAnimSettings(boolean isUseSimpleAnim, boolean cling) {
        if (isUseSimpleAnim && cling) {
            mFolderCling.resetSimpleAnimSetting();
        }
    }

    // 动画未在进行时，更新关闭动画所需的位置记录
    private void updateFolderAnimIfNeeded() {
        // Positions are re-recorded only while idle, because a measurement taken mid-animation
        // would include the running transforms.
        if (!isFolderAnimating()) {
            updateFolderCloseAnimLoc(mAnimaFolderGridView.getShortcutsAdapter()
                    , mDesktopImageViews);
        }
    }

    private void updateAnimFolderInfoAndPreview(FolderInfo folderInfo) {
        if (mAnimaFolderInfo == null) {
            return;
        }
        List<IShortcutInfo> dragActionShortcutInfos = mAnimaFolderInfo.getContents();

        // 动画图标与桌面文件夹的内容数量不一致时，同步内容
        if (isBigFolder() && folderInfo.getContents().size() != dragActionShortcutInfos.size()) {
            dragActionShortcutInfos.clear();
            dragActionShortcutInfos.addAll(folderInfo.getContents());
            ((FolderIcon2x2) mFolderIconAnimView).createOrRemoveView();
        }
    }

    /**
     * Entry point for one open or close run; it returns at once if the cling has no animation
     * icon. setupView must run before initEditScale, which reads mFolderDesktopIcon, and before
     * prepareFolderAnim, which needs the view references and the preview map.
     * parentLocationInWindow is the start point that unmapped grid icons use.
     */
    public void startFolderAnim(boolean folderIsOpen, IFolderIcon iFolderIcon, int[] parentLocationInWindow, boolean cling) {

        if (mFolderCling.getFolderAnimIcon() == null) {
            return;
        }

        // 文件夹图标
        FolderIcon folderIcon = iFolderIcon.asType(FolderIcon.class);
        mFolderAnimProgressController.initAnimRate();
        initAnimRate();

        // Computed before setupView so that initIconLoc, which adds a row in simple runs, sees
        // this run's value.
        mIsUseSimpleAnim = isUseSimpleAnim(folderIcon) && !cling;
        setupView(folderIsOpen, folderIcon);

        // mFolderDesktopIcon was set to folderIcon by setupView, so this yields the same value as
        // the line above.
        setIsUseSimpleAnim(cling);

        initEditScale();

        // Closing always returns the screen content to scale 1 before any position is measured.
        resetLauncherScale(folderIsOpen);

        setAnimPreStatus(folderIsOpen, cling);

        prepareFolderAnim(folderIsOpen, parentLocationInWindow);
        Log.d(TAG, "startFolderAnim");
        // 动画进度过半时切换下载进度的显示
        mFolderAnimProgressController.startListenerProgress(folderIsOpen, progress -> {
            // Once reported progress passes 0.5, each collected progress icon's download
            // visibility is set to the run's direction: shown when opening, hidden when closing.
            // Every later progress update repeats the call.
            for (int i = 0; i < mProgressShortcutIconList.size(); i++) {
                if (progress > 0.5f) {
                    mProgressShortcutIconList.get(i).setMamlDownloadVisibility(folderIsOpen);
                }
            }
        });


        // The builders above only fill the lists; nothing moves until this call.
        startAnim();
    }

    public boolean isUseSimpleAnim() {
        return mIsUseSimpleAnim;
    }

    private void setIsUseSimpleAnim(boolean cling) {
        mIsUseSimpleAnim = isUseSimpleAnim(mFolderDesktopIcon) && !cling;
    }

    private void prepareFolderAnim(boolean folderIsOpen, int[] parentLocationInWindow) {
        //  设置打开和关闭的预备动画值
        preIconTitleAnim(folderIsOpen, mFolderCling.getFolder().getHeader());
        // Simple runs build no background animation, and startAnim also skips the background list
        // for them.
        if (!mIsUseSimpleAnim) {
            preIconBgAnim(folderIsOpen, mFolderCling.getFolder().getContent());
        }

        preFolderIconAnim(folderIsOpen);
        // 打开跟关闭内部都会有区分
        preFolderGridAnim(folderIsOpen, parentLocationInWindow);
    }

    private void startAnim() {
        Log.d(TAG, "do startFolderAnim");
        int i;

        // Lists start in the order title, background, previews, grid; any timing gaps between them
        // come from each animation's own delay config.
        for (i = 0; i < mTitleSpringAnimList.size(); i++) {
            FolmeAnimation titleSpringAnim = mTitleSpringAnimList.get(i);
            titleSpringAnim.start();
        }

        if (!mIsUseSimpleAnim) {
            for (i = 0; i < mBgSpringAnimList.size(); i++) {
                FolmeAnimation bgSpringAnim = mBgSpringAnimList.get(i);
                bgSpringAnim.start();
            }
        }

        Log.d(TAG, "PreView AnimIconCount: " + mFolderIconSpringAnimList.size());
        for (i = 0; i < mFolderIconSpringAnimList.size(); i++) {
            if (mIsUseSimpleAnim) { // 图标的动画立即结束
                mFolderIconSpringAnimList.get(i).skipToEndStateImmediately();
            } else {
                mFolderIconSpringAnimList.get(i).start();
            }
        }
        Log.d(TAG, "GridItem AnimIconCount: " + mGridIconSpringAnimList.size());
        for (i = 0; i < mGridIconSpringAnimList.size(); i++) {
            mGridIconSpringAnimList.get(i).start();
        }
    }

    /**
     * For each mapped preview, this measures the preview and its grid icon on screen and builds
     * one animation. When opening, the preview moves onto its grid icon and fades out; when
     * closing, it is placed at the grid icon and springs back home. Previews whose grid slot is
     * past the grid's child count are made transparent instead.
     */
    public void preFolderIconAnim(boolean folderIsOpen) {
        resetFolderPreviewParams();

        ImageView[] iconImgViews = mFolderIconAnimView.getPreviewArray();

        for (Integer iconIndex : mFolderIconLocMap.keySet()) {
            int gridIndex = mFolderIconLocMap.get(iconIndex);
            float response = getPreViewOpenResponse(gridIndex);

            // Both preview arrays are indexed by iconIndex, so indexes beyond the shorter array
            // are skipped.
            int minLength = Math.min(iconImgViews.length, mDesktopImageViews.length);

            if (iconIndex < minLength) {
                // 对应的网格图标存在时才设置预览图动画
                if (gridIndex < mAnimaFolderGridView.getChildCount()) {
                    DesktopIcon deskIconView = mAnimaFolderGridView.getChildView(gridIndex);
                    // 将文件夹中的目标位置与实际位置算出来
                    calcFolderPreviewLoc(deskIconView, folderIsOpen ? iconImgViews[iconIndex] : mDesktopImageViews[iconIndex]);

                    // Reads mTargetLoc and mStartLoc written by calcFolderPreviewLoc just above,
                    // so it must stay after that call.
                    addFolderPreviewFolme(folderIsOpen, iconIndex, response
                            , iconImgViews[iconIndex]
                            , deskIconView);
                    // 记录最后一个预览图的位移
                    setLastPreviewParams(iconIndex);
                } else {
                    // 没有对应的网格图标，预览图设置为透明
                    iconImgViews[iconIndex].setAlpha(0F);
                }
            }
        }

        // 其余预览图跟随最后一个预览图的位移
        for (int i = mLastItemIndex + 1; i < iconImgViews.length; i++) {
            // Previews after the last mapped one share its offset. For example, with
            // mLastItemIndex 8, indexes 9 and up get the last preview's offset; if the map is
            // empty, mLastItemIndex is 0 and previews from index 1 get the 0,0 offset.
            ImageView previewIcon = iconImgViews[i];
            addSmallFolderPreViewAnim(folderIsOpen, previewIcon, mLastIconParams[0], mLastIconParams[1]);
        }
    }

    protected float getPreViewOpenResponse(int index) {
        // Later rows and columns respond more slowly. With BASE_RESPONSE 0.3, ROW_RES_DIFF 0.015,
        // COL_RES_DIFF 0.01 and 3 columns, index 4 is row 1, column 1, giving 0.3 + 0.015 + 0.01 =
        // 0.325. The row term stops growing at getCellCountY() − 1.
        return BASE_RESPONSE + Math.min(DeviceConfigs.getCellCountY() - 1, index / mFolderColumnCount) * ROW_RES_DIFF + index % mFolderColumnCount * COL_RES_DIFF;
    }

    private void resetFolderPreviewParams() {
        mLastIconParams[0] = 0;
        mLastIconParams[1] = 0;
    }

    private void calcFolderPreviewLoc(DesktopIcon dIcon, ImageView previewIcon) {
        calcFolderPreviewTargetPos(dIcon, previewIcon);

        // 小文件夹的预览图带有padding，以padding处为缩放中心
        float scale = isBigFolder() ? 0 : mSmallFolderIconPreViewPadding;

        // The pivot sits at the padded inner corner, matching mStartLoc, which getPreViewLoc also
        // offsets by the padding.
        previewIcon.setPivotX(scale);
        previewIcon.setPivotY(scale);
    }

    private void addFolderPreviewFolme(boolean folderIsOpen, int bgImageViewIndex, float response, ImageView previewImage, DesktopIcon dIcon) {
        if (folderIsOpen) {
            addOpenFolderPreViewAnim(response, previewImage, bgImageViewIndex, dIcon);
        } else {
            // 设置关闭动画的初始位置
            updateFolderIconImgViewPosition(previewImage, dIcon);
            addCloseFolderPreViewAnim(previewImage);
        }
    }

    /**
     * Places the preview over its grid icon before the close animation returns it to mResetState.
     * While idle, the scale is grid icon size over the preview's inner size: a 120 px icon over a
     * 60 px preview with 4 px padding in a small folder gives 120 / (60 − 8) ≈ 2.31.
     * Mid-animation, the current scaleX times mFolmeScale is used for both axes instead.
     */
    private void updateFolderIconImgViewPosition(ImageView previewImage, DesktopIcon dIcon) {
        AnimState animState = new AnimState();

        float padding = isBigFolder() ? 0 : mSmallFolderIconPreViewPadding * 2;

        animState.add(ViewProperty.TRANSLATION_X, (float) (mTargetLoc[0] - mStartLoc[0]) / mNormalEditScale)
                .add(ViewProperty.TRANSLATION_Y, (float) (mTargetLoc[1] - mStartLoc[1]) / mNormalEditScale);

        if (isFolderAnimating()) {
            float scaleX = previewImage.getScaleX();
            animState.add(ViewProperty.SCALE_X, scaleX * mFolmeScale);
            animState.add(ViewProperty.SCALE_Y, scaleX * mFolmeScale);
        } else {
            animState.add(ViewProperty.SCALE_X, (double) dIcon.getIconWidth() / (previewImage.getWidth() - padding));
            animState.add(ViewProperty.SCALE_Y, (double) dIcon.getIconHeight() / (previewImage.getHeight() - padding));
        }

        Folme.useAt(previewImage).state().setTo(animState);
    }

    //计算文件夹内图标所在位置的参数
    private void calcFolderPreviewTargetPos(DesktopIcon dIcon, ImageView previewIcon) {
        setGridEndLoc(dIcon, mTargetLoc);

        // Must follow setGridEndLoc, which writes mTargetLoc through the shared
        // mFolderIconChildRect.
        getPreViewLoc(previewIcon, mStartLoc);
    }

    private void getPreViewLoc(ImageView previewIcon, int[] loc) {
        previewIcon.getLocationOnScreen(loc);

        // 在小文件夹时会带有规定的padding值，大文件夹时加上0
        if (!isBigFolder()) {
            // For example, a small-folder preview at 200,300 with 4 px padding yields 204,304; a
            // big folder keeps 200,300.
            loc[0] += (int) mSmallFolderIconPreViewPadding;
            loc[1] += (int) mSmallFolderIconPreViewPadding;
        }
    }


    private void setLastPreviewParams(int bgImageViewIndex) {
        // Only the last mapped preview's offset is kept; preFolderIconAnim later applies it to the
        // unmapped previews after that one.
        if (bgImageViewIndex == mLastItemIndex) {
            mLastIconParams[0] = mTargetLoc[0] - mStartLoc[0];
            mLastIconParams[1] = mTargetLoc[1] - mStartLoc[1];
        }
    }

    private void preIconTitleAnim(boolean folderIsOpen, View folderTitle) {
        // mFolderBgLoc is used only on the open path, as the title's start point; the close path
        // measures the desktop icon instead.
        mFolderIconAnimView.getIconImageView().getLocationOnScreen(mFolderBgLoc);
        folderTitle.getLocationOnScreen(mFolderTitleLoc);

        if (folderIsOpen) {
            handleOpenTitleState(folderTitle);
        } else {
            handleCloseTitleState(folderTitle);
        }
    }

    // 打开文件夹时文件夹标题动画预处理
    private void handleOpenTitleState(View folderTitle) {
        // Mid-animation the title keeps its current transform and springs to identity from there.
        if (!isFolderAnimating()) {
            // 计算打开文件夹时文件夹标题的初始位置
            int translateX = mFolderBgLoc[0] - mFolderTitleLoc[0];
            int translateY = mFolderBgLoc[1] - mFolderTitleLoc[1];
            // Scale 0 with the pivot at the title's top-left corner places the collapsed title on
            // the folder icon's top-left corner.
            preAnimState(folderTitle, 0.0f, 0.0f, translateX, translateY);
        }
        // 文件夹标题对应的动画
        openFolderTitleFolmeAnimation(folderTitle, getTitleDamping());
    }

    // 关闭文件夹时文件夹标题动画预处理
    private void handleCloseTitleState(View folderTitle) {
        // 获取桌面上当前文件夹图标的位置
        mFolderDesktopIcon.getIconImageView().getLocationOnScreen(mDesktopBgStartLoc);
        // Closing uses DAMPING_NORMAL, while opening uses the overridable getTitleDamping.
        closeFolderTitleFolmeAnimation(folderTitle, DAMPING_NORMAL);
    }

    /**
     * Overridable hook; by default the open title uses DAMPING.
     */
    protected float getTitleDamping() {
        return DAMPING;
    }

    // 打开前先隐藏标题
    private void initTitleState(View folderTitle) {
        // Called only from initAnimState, when opening while no animation runs; the alpha of 0 is
        // what the open title animation fades in from.
        resetTitleView(folderTitle);
        folderTitle.setAlpha(0.0f);
        folderTitle.setPivotX(0.0f);
        folderTitle.setPivotY(0.0f);
    }

    private void resetLauncherScale(boolean folderIsOpen) {
        // The shortcut menu layer is returned to scale 1 on every run when its X scale differs;
        // the screen content is reset only on close.
        if (mLauncher.getShortcutMenuLayer().getScaleX() != 1.0F) {
            mLauncher.getShortcutMenuLayer().setScaleX(1.0F);
            mLauncher.getShortcutMenuLayer().setScaleY(1.0F);
        }

        if (!folderIsOpen) {
            mLauncher.getScreenContent().setScaleX(1.0F);
            mLauncher.getScreenContent().setScaleY(1.0F);
        }
    }


    private void preIconBgAnim(boolean folderIsOpen, FolderGridView folderGridView) {
        LauncherIconImageView bgImageView = mFolderIconAnimView.getIconImageView();
        ImageView bgCoverImageView = mFolderIconAnimView.getCover();

        // FolderGridView在屏幕中的坐标
        folderGridView.getLocationOnScreen(folderGridLoc);

        // 文件夹图标与自身View大小，横向缩放，纵向缩放
        float multipleX = mAnimaFolderGridView.getWidth() / (bgImageView.getWidth() * 1.0f);
        float multipleY = mAnimaFolderGridView.getHeight() / (bgImageView.getHeight() * 1.0f);

        if (folderIsOpen) {
            // 背景图标在屏幕中的坐标
            bgImageView.getLocationOnScreen(bgLoc);
            setBgPivot(bgImageView, bgCoverImageView);
            // 背景图标与Cover图标的打开动画
            openFolderIconBgFolmeAnimation(bgImageView, bgCoverImageView, multipleX, multipleY);
        } else {
            // 获取桌面上当前文件夹图标的位置，返回给bgLoc
            mFolderDesktopIcon.getIconImageView().getLocationOnScreen(bgLoc);
            // On close while idle, the background jumps to cover the grid before springing back;
            // mid-animation it springs from wherever it is.
            if (!isFolderAnimating()) {
                updateBgPosition(bgImageView, bgCoverImageView, multipleX, multipleY);
            }
            // 背景图标与Cover图标的动画
            closeFolderIconBgFolmeAnimation(bgImageView, bgCoverImageView);
        }
    }

    private void setBgPivot(LauncherIconImageView bgImageView, ImageView bgCoverImageView) {
        bgImageView.setPivotX(0);
        bgImageView.setPivotY(0);
        bgCoverImageView.setPivotX(0);
        bgCoverImageView.setPivotY(0);
    }

    private void updateBgPosition(LauncherIconImageView bgImageView,
                                  ImageView bgCoverImageView, float multipleX, float multipleY) {
        AnimState bgState = new AnimState();

        // 设置关闭文件夹时背景的起始状态：铺满文件夹内容区域
        bgState.add(ViewProperty.TRANSLATION_X, (float) (folderGridLoc[0] - bgLoc[0]) / (mNormalEditScale * mFolmeScale))
                .add(ViewProperty.TRANSLATION_Y, (float) (folderGridLoc[1] - bgLoc[1]) / (mNormalEditScale * mFolmeScale))
                .add(ViewProperty.SCALE_X, multipleX)
                .add(ViewProperty.SCALE_Y, multipleY);
        // 直接设置到起始状态
        Folme.useAt(bgImageView).state().setTo(bgState);
        Folme.useAt(bgCoverImageView).state().setTo(bgState);
    }


    // 为文件夹内可见的图标准备动画
    public void preFolderGridAnim(boolean folderIsOpen, int[] parentLocationInWindow) {
        // Builds one grid animation per child, up to DISPLAY_COUNT_MAX. Children mapped to a
        // preview inside the desktop preview array travel between that preview and their slot.
        // Children mapped past that array, and children with no mapping, take the exposed path,
        // starting from the folder icon or the last preview. Finally it records the direction and
        // attaches completion listeners.
        FolderGridView gridView = mFolderCling.getFolder().getContent();
        Log.e(TAG, "FirstDisplayIcon: " + mAnimaFolderGridView.getFirstVisiblePosition() + " LastDisplayIcon: " + mAnimaFolderGridView.getLastVisiblePosition());

        // 预先将不做动画的图标的alpha值设为0
        hideNotDoAnimIcons();

        // For example, 20 children with DISPLAY_COUNT_MAX 12 animate only the first 12 children.
        mDisplayChildCount = Math.min(gridView.getChildCount(), DISPLAY_COUNT_MAX);

        for (int i = 0; i < mDisplayChildCount; i++) {
            // 获取文件夹中第index子view
            View iconView = gridView.getChildAt(i);
            if (!folderIsOpen) {
                // 关闭时开启硬件层，动画结束后还原
                iconView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            // 获取文件夹中第 index 子view的图标
            DesktopIcon dIcon = gridView.getChildView(i);

            // 该网格位置对应文件夹图标中的某个预览图
            if (mFolderIconLocMap.containsValue(i)) {
                // Cannot return null here, because containsValue(i) held just above.
                Integer bgImageViewIndex = getIconIndex(i);
                // 预览图不在桌面文件夹图标的显示范围内
                if (bgImageViewIndex >= mDesktopImageViews.length) {
                    setExposedGridViewItemFolme(iconView, dIcon, parentLocationInWindow, folderIsOpen, i, true);
                } else {
                    setGridViewItemFolme(iconView, dIcon, folderIsOpen, bgImageViewIndex, i);
                    // Reads mGridStartLoc as setGridViewItemFolme left it; the close path always
                    // sets it, the open path only while idle.
                    setLastPreView(bgImageViewIndex);
                }
            } else {
                // 没有对应预览图的图标
                setExposedGridViewItemFolme(iconView, dIcon, parentLocationInWindow, folderIsOpen, i, false);
            }
        }

        // Stored for the final callback of GridItemTransitionListener.
        this.folderIsOpen = folderIsOpen;
        // Must run after the loop, since it counts and attaches listeners to the grid animations
        // just built.
        setFolderAnimListener(folderIsOpen);
    }


    private void hideNotDoAnimIcons() {
        // 高于Grid框的应用
        for (int i = mAnimaFolderGridView.getFirstVisiblePosition() - mFolderColumnCount; i < mAnimaFolderGridView.getFirstVisiblePosition(); i++) {
            if (i >= 0 && mAdapter.getItemView(i) != null) {
                mAdapter.getItemView(i).setAlpha(0);
            }
        }

        //低于Grid框的应用
        for (int i = mAnimaFolderGridView.getFirstVisiblePosition() + DISPLAY_COUNT_MAX; i < mAnimaFolderGridView.getFirstVisiblePosition() + DISPLAY_COUNT_MAX + mFolderColumnCount; i++) {
            if (i < mAdapter.getCount() && mAdapter.getItemView(i) != null) {
                mAdapter.getItemView(i).setAlpha(0);
            }
        }
    }

    private void initFolmeAnimParams(int index) {
        // [0]为动画响应速率，[1]为延迟
        mFolmeGridItemParams[0] = getGridViewResponse(index);

        // Delay grows with row and column. For example, with 12 displayed children and 3 columns,
        // index 5 gives (5 − 4) + 1 = 2, capped at getCellCountY(), so 2 × ALPHA_DIFF + (5 % 3) ×
        // ALPHA_DIFF = 4 × 5 = 20 when ALPHA_DIFF is 5.
        mFolmeGridItemParams[1] = Math.min(DeviceConfigs.getCellCountY(), (index - (mDisplayChildCount / mFolderColumnCount)) + 1) *
                ALPHA_DIFF + (index % mFolderColumnCount) * ALPHA_DIFF;
    }

    protected float getGridViewResponse(int index) {
        // Same formula as getPreViewOpenResponse. With the default values, index 7 is row 2,
        // column 1: 0.3 + 0.03 + 0.01 = 0.34, provided getCellCountY() is at least 3.
        return BASE_RESPONSE + Math.min(DeviceConfigs.getCellCountY() - 1, index / mFolderColumnCount) * ROW_RES_DIFF + index % mFolderColumnCount * COL_RES_DIFF;
    }

    //给GridView的DesktopIcon设置动画
    private void setGridViewItemFolme(View gridItemView, DesktopIcon dIcon, boolean folderIsOpen, int bgImageViewIndex, int gridItemViewIndex) {
        // Response and delay must be ready before the state handlers read mFolmeGridItemParams.
        initFolmeAnimParams(gridItemViewIndex);

        // Writes mGridEndLoc and sets the pivot to the icon graphic's top-left, so scaling keeps
        // that corner on the translated start point.
        initGridViewItemAnimParams(gridItemView, dIcon);

        if (folderIsOpen) {
            handleOpenGridItemState(gridItemView, bgImageViewIndex, gridItemViewIndex);
        } else {
            handleCloseGridItemState(gridItemView, bgImageViewIndex, gridItemViewIndex);
        }
    }

    private void handleOpenGridItemState(View gridItemView, int bgImageViewIndex, int gridItemViewIndex) {
        // Mid-animation the item keeps its current transform; the spring to mResetState then runs
        // from there with no delay.
        if (!isFolderAnimating()) {
            updateGridItemAnimationPosition(gridItemView, bgImageViewIndex, gridItemViewIndex);
        }
        addOpenGridItemAnim(gridItemView, mFolmeGridItemParams[0], true, 0L);
    }

    private void handleCloseGridItemState(View gridItemView, int bgImageViewIndex, int gridItemViewIndex) {
        ImageView bgImageView = mDesktopImageViews[bgImageViewIndex];
        // On close, the start of the computation is the desktop preview, which is where the item
        // ends up.
        getPreViewLoc(bgImageView, mGridStartLoc);

        // 简单动画下，第8个及之后的图标不按预览图缩放
        boolean notSmall = !(mIsUseSimpleAnim && gridItemViewIndex >= 8);
        // 简单动画下，只有部分图标做alpha渐变
        boolean hasAlpha = (!mIsUseSimpleAnim || isUseAlphaAnim(gridItemView, notSmall));

        // notSmall false closes to mSmallIconScale size and hasAlpha true fades the item out. For
        // example, in a simple run index 9 gets notSmall false and fades only if it is a cloud
        // icon or there are at most 8 preview animations.
        setCloseGridItemAnim(mGridStartLoc, gridItemViewIndex, gridItemView, notSmall, hasAlpha);
    }

    //初始化用于设置AnimState的参数
    private void initGridViewItemAnimParams(View gridItemView, DesktopIcon dIcon) {
        //获得DesktopIcon最终打开位置的坐标
        setGridEndLoc(dIcon, mGridEndLoc);

        // 计算当前图标相对于自己的坐标系位置
        Rect iconBound = new Rect();
        dIcon.getIconBounds(iconBound);
        gridItemView.setPivotX(iconBound.left);
        gridItemView.setPivotY(iconBound.top);
    }

    // 没有对应桌面预览图的图标的动画
    private void setExposedGridViewItemFolme(View gridItemView, DesktopIcon dIcon, int[] parentLocationInWindow, boolean folderIsOpen, int gridItemViewIndex, boolean isExposed) {
        initFolmeAnimParams(gridItemViewIndex);
        initExposedGridViewItemAnimParams(gridItemView, dIcon, parentLocationInWindow, isExposed);

        if (folderIsOpen) {
            handleOpenExposedGridItemState(gridItemView);
        } else {
            // Fades on close unless this is a simple run for an item mapped past the desktop
            // previews that isUseAlphaAnim rejects.
            boolean isUseAlphaAnim = !mIsUseSimpleAnim || !isExposed || isUseAlphaAnim(gridItemView, false);
            setCloseGridItemAnim(mExposedStartLoc, gridItemViewIndex, gridItemView, false, isUseAlphaAnim);
        }
    }

    private void handleOpenExposedGridItemState(View gridItemView) {
        if (!isFolderAnimating()) {
            updateExposedGridItemPosition(gridItemView);
        }
        // Unmapped items get a delay from mFolmeGridItemParams[1] cast to long, and a different
        // ease code from mapped items.
        addOpenGridItemAnim(gridItemView, mFolmeGridItemParams[0], false, (long) mFolmeGridItemParams[1]);
    }

    // 计算这类图标的起始位置和缩放中心，打开和关闭时都会用到
    private void initExposedGridViewItemAnimParams(View gridItemView, DesktopIcon dIcon, int[] parentLocationInWindow, boolean isExposed) {
        if (isBigFolder()) {
            // For example, with mLastPreViewX 400, mLastPreViewY 900 and a 60 px preview height,
            // the start point is 415,915.
            if (!isExposed && mLastPreViewX != 0) {
                // 以最后一个预览图的位置为起点
                mExposedStartLoc[0] = mLastPreViewX + mPreViewHeight / 4;
                mExposedStartLoc[1] = mLastPreViewY + mPreViewHeight / 4;
            } else {
                // 以文件夹图标内偏移三分之一宽度处为起点
                int iconWidth = mFolderIconAnimView.getIconImageView().getWidth() / 3;
                mExposedStartLoc[0] = parentLocationInWindow[0] + iconWidth;
                mExposedStartLoc[1] = parentLocationInWindow[1] + iconWidth;
            }
            // 缩放中心
            mExposedPivot[0] = (gridItemView.getWidth() - dIcon.getIconWidth()) / 2f;
            mExposedPivot[1] = dIcon.getPaddingTop();
        } else {
            // 小文件夹：以文件夹图标所在单元格中的图标位置为起点
            mExposedStartLoc[0] = parentLocationInWindow[0] + (DeviceConfigs.getCellWidth() - DeviceConfigs.getIconWidth()) / 2;
            mExposedStartLoc[1] = parentLocationInWindow[1] + gridItemView.getResources().getDimensionPixelOffset(com.miui.home.common.R.dimen.icon_padding_top);
            mExposedPivot[0] = gridItemView.getWidth() / 2f;
            mExposedPivot[1] = (dIcon.getIconHeight() / 2f + dIcon.getPaddingTop());
        }
        // mGridEndLoc is written here for both the open and the close path.
        setGridEndLoc(dIcon, mGridEndLoc);

        gridItemView.setPivotX(mExposedPivot[0]);
        gridItemView.setPivotY(mExposedPivot[1]);
    }

    private void updateGridItemAnimationPosition(View gridItemView, int bgImageViewIndex, int gridItemViewIndex) {
        // 预览图在屏幕上的位置作为起点
        getPreViewLoc(mFolderIconAnimView.getPreviewArray()[bgImageViewIndex], mGridStartLoc);
        // For example, a preview at x 204 and a grid icon at x 500 with mNormalEditScale 1 give
        // translationX −296.
        float translationX = (mGridStartLoc[0] - mGridEndLoc[0]) / mNormalEditScale;
        float translationY = (mGridStartLoc[1] - mGridEndLoc[1]) / mNormalEditScale;

        // 2x2文件夹有特殊映射时单独处理
        if (setFolder2x2_4State(gridItemViewIndex, gridItemView, translationX, translationY)) return;

        // 设置打开动画的起始状态
        preAnimState(gridItemView, 1.0f / (isUseSmallScale(gridItemViewIndex) ? mSmallIconScale : mNormalScaleX), 1.0f / (isUseSmallScale(gridItemViewIndex) ? mSmallIconScale : mNormalScaleY),
                translationX, translationY);
    }

    private boolean isUseSmallScale(int gridItemViewIndex) {
        // 大文件夹中第8个及之后的图标，在是最后一个或使用简单动画时，使用小图标缩放
        return isBigFolder() && (gridItemViewIndex == mLastItemIndex || mIsUseSimpleAnim) &&
                gridItemViewIndex >= 8;
    }

    private void updateExposedGridItemPosition(View gridItemView) {
        float translationX = (mExposedStartLoc[0] - mGridEndLoc[0]) / mNormalEditScale;
        float translationY = (mExposedStartLoc[1] - mGridEndLoc[1]) / mNormalEditScale;

        // Unmapped items always start at the small-icon scale.
        preAnimState(gridItemView, 1.0f / mSmallIconScale, 1.0f / mSmallIconScale, translationX, translationY);
    }

    private void setGridEndLoc(DesktopIcon dIcon, int[] gridEndLoc) {
        // Produces the screen position of the icon graphic's top-left corner. With a location, it
        // is the view's screen position plus the icon bounds offset times the view's scaleX and
        // mNormalEditScale: a view at 400,800 with bounds 20,10 and both scales 1 gives 420,810.
        // Otherwise it is the bounds offset times the edit scale plus the origin of the global
        // visible rect.
        if (dIcon.getIconLocation() != null) {
            View iconView = (View) dIcon;
            float scale = iconView.getScaleX();

            // 计算当前图标相对于自己的坐标系位置
            dIcon.getIconBounds(mFolderIconChildRect);
            // 获取icon放在屏幕位置的坐标
            iconView.getLocationOnScreen(gridEndLoc);

            gridEndLoc[0] += (int) (mFolderIconChildRect.left * scale * mNormalEditScale);
            gridEndLoc[1] += (int) (mFolderIconChildRect.top * scale * mNormalEditScale);
        } else {
            dIcon.getIconBounds(mFolderIconChildRect);
            gridEndLoc[0] = (int) (mFolderIconChildRect.left * mNormalEditScale);
            gridEndLoc[1] = (int) (mFolderIconChildRect.top * mNormalEditScale);

            // The shared rect's left and top were already consumed above; it is emptied before
            // getGlobalVisibleRect fills it.
            mFolderIconChildRect.setEmpty();
            dIcon.getView().getGlobalVisibleRect(mFolderIconChildRect);
            gridEndLoc[0] += mFolderIconChildRect.left;
            gridEndLoc[1] += mFolderIconChildRect.top;
        }
    }

    private void setLastPreView(int bgImageViewIndex) {
        // Only the item mapped to the last preview saves its start point.
        if (bgImageViewIndex == mLastItemIndex) {
            mLastPreViewX = mGridStartLoc[0];
            mLastPreViewY = mGridStartLoc[1];
        }
    }

    private boolean setFolder2x2_4State(int bgImageViewIndex, View gridItemView, float translationX, float translationY) {
        // Receives the grid index from updateGridItemAnimationPosition. Under the item type 21
        // mapping, grid slot 2 starts at the small scale and every other slot at the normal scale;
        // returning true makes the caller skip its default state.
        if (isFolder2x2_4Mapping()) {
            if (bgImageViewIndex == 2) {
                preAnimState(gridItemView, 1.0f / mSmallIconScale, 1.0f / mSmallIconScale, translationX, translationY);
            } else {
                preAnimState(gridItemView, 1.0f / mNormalScaleX, 1.0f / mNormalScaleY, translationX, translationY);
            }
            return true;
        }
        return false;
    }

    private boolean isFolder2x2_4Mapping() {
        // Holds only for item type 21 when mSmallIconScale no longer equals mNormalScaleY, which
        // happens after addOpenFolderPreViewAnim sets it from the grid icon height.
        return mAnimaFolderInfo.itemType == 21 && mSmallIconScale != mNormalScaleY;
    }

    private void setFolderAnimListener(boolean folderIsOpen) {
        // Runs after the grid loop, so the count covers this run's animations. If none were built,
        // start and end fire back to back and no listener is attached.
        gridAnimCount = mGridIconSpringAnimList.size();
        if (mGridIconSpringAnimList.size() - 1 == -1) { // 没有网格图标动画
            folderAnimationStart();
            folderAnimationEnd();
            return;
        } else {
            folderAnimationStart();
        }
        // 监听每个网格图标动画，全部结束时统一收尾
        for (int i = 0; i < mGridIconSpringAnimList.size(); i++) {
            // One listener per grid animation, tied to that animation's view; each completion
            // counts down gridAnimCount.
            mGridIconSpringAnimList.get(i).getAnimConfig().addListeners(new GridItemTransitionListener(mGridIconSpringAnimList.get(i).getCurrentIcon(), folderIsOpen));
        }
    }

    private void clearGridItemHardwareLayer() {
        // Undoes the hardware layers that the close path enabled, over every grid child, not only
        // the animated ones.
        ViewGroup gridView = mFolderCling.getFolder().getContent();

        for (int i = 0; i < gridView.getChildCount(); i++) {
            gridView.getChildAt(i).setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    public void resetGridViewSimpleStatus() {
        // Covers every adapter item, including those outside the animated window.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            resetGridItemSimpleAnimStatus(mAdapter.getItemView(i));
        }
    }

    private void folderAnimEnd(boolean folderIsOpen) {
        // A close leaves the title at scale 0 and alpha 0, so it is returned to identity and made
        // opaque; an open already ends at identity.
        if (!folderIsOpen) {
            resetTitleView(mFolderCling.getFolder().getHeader());
        }
        resetFolderIconAnimViewBg();
        folderAnimationEnd();
    }

    private void resetFolderIconAnimViewBg() {
        if (mFolderIconAnimView != null && mFolderIconAnimView.getIconImageView() != null) {
            LauncherIconImageView bgImageView = mFolderIconAnimView.getIconImageView();
            // 文件夹的背景图标显示出来
            bgImageView.setVisibility(View.VISIBLE);
        }
    }

    public void initGridViewItem() {
        // mAdapter在setupView()中已经初始化
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View iconView = mAdapter.getItemView(i);
            // 将View的平移、缩放等都设置为初始状态
            resetView(iconView);

            resetGridItemSimpleAnimStatus(iconView);

            // 非简单动画时，打开前先隐藏图标
            if (mAdapter.getItemView(i) != null && !mIsUseSimpleAnim) {
                mAdapter.getItemView(i).setAlpha(0);
            }
            updateGridItemLocRecord(iconView);
        }
    }

    public void updateGridItemLocRecord(View iconView) {
        // 记录图标在屏幕上的默认位置
        if (iconView instanceof DesktopIcon) {
            DesktopIcon dIcon = (DesktopIcon) iconView;
            setGridEndLoc(dIcon, mGirdItemDefaultLoc);
            mGridItemLocRecord.put(dIcon, new Pair<>(mGirdItemDefaultLoc[0], mGirdItemDefaultLoc[1]));
        }
    }

    private void resetGridItemSimpleAnimStatus(View iconView) {
        if (iconView instanceof IShortcutIcon) {
            IShortcutIcon shortcutIcon = (IShortcutIcon) iconView;
            // 重置简单关闭动画状态
            shortcutIcon.resetInRunningFolderSimpleCloseAnimStatus();
        }
        // The download display is turned back on only in full runs; in simple runs the progress
        // callback in startFolderAnim decides it.
        if (!mIsUseSimpleAnim && iconView instanceof IProgressShortcutIcon) {
            IProgressShortcutIcon progressShortcutIcon = (IProgressShortcutIcon) iconView;
            progressShortcutIcon.setMamlDownloadVisibility(true);
        }
    }


    /**
     * 重置folderTitle的状态
     */
    public void resetTitleView(View folderTitle) {
        resetView(folderTitle);
        folderTitle.setAlpha(1.0f);
    }

    private void resetView(View view) {
        // Null is ignored; alpha and pivots are left as they are.
        if (view != null) {
            view.setTranslationX(0.0f);
            view.setTranslationY(0.0f);
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        }
    }


    /**
     * Jumps the view to this state without animating; alpha is not touched.
     */
    public void preAnimState(View view, float scaleX, float scaleY, float translationX, float translationY) {
        AnimState grid = new AnimState();

        grid.add(ViewProperty.SCALE_X, scaleX)
                .add(ViewProperty.SCALE_Y, scaleY)
                .add(ViewProperty.TRANSLATION_X, translationX)
                .add(ViewProperty.TRANSLATION_Y, translationY);

        // 直接设置到起始状态
        Folme.useAt(view).state().setTo(grid);
    }


    /**
     * 打开文件夹时，设置文件夹预览内图标的动画
     *
     * @param bgImageViewIndex 预览图的序号
     */
    private void addOpenFolderPreViewAnim(float response, ImageView previewImage, int bgImageViewIndex, DesktopIcon dIcon) {
        AnimState to = new AnimState("folderPreViewAnim");
        // 最后一张图片需要特殊处理缩放比例
        if (bgImageViewIndex == mLastItemIndex && isBigFolder()) {
            // In a big folder, the last preview grows to the grid icon height: a 120 px icon over
            // a 40 px preview gives 3. This also sets mSmallIconScale for the grid animations that
            // preFolderGridAnim builds after this pass.
            mSmallIconScale = (float) mGridViewItemHeight / previewImage.getHeight();

            to.add(ViewProperty.SCALE_X, mSmallIconScale)
                    .add(ViewProperty.SCALE_Y, mSmallIconScale);
        } else {
            to.add(ViewProperty.SCALE_X, mNormalScaleX)
                    .add(ViewProperty.SCALE_Y, mNormalScaleY);
        }

        Pair<Integer, Integer> prePreviewPos = mPreviewLocRecord.get(previewImage);
        Pair<Integer, Integer> dIconPos = mGridItemLocRecord.get(dIcon);
        // Mid-animation, the target comes from the records of the laid-out positions instead of
        // the current measurements.
        if (isFolderAnimating() && prePreviewPos != null && dIconPos != null) {
            // 动画进行中：使用记录的网格图标位置与预览图位置之差
            to.add(ViewProperty.TRANSLATION_X, (float) (dIconPos.first - prePreviewPos.first) / (mNormalEditScale * mFolmeScale));
            to.add(ViewProperty.TRANSLATION_Y, (float) (dIconPos.second - prePreviewPos.second) / (mNormalEditScale * mFolmeScale));
        } else {
            // mTargetLoc 为网格图标位置，mStartLoc 为预览图位置
            to.add(ViewProperty.TRANSLATION_X, (float) (mTargetLoc[0] - mStartLoc[0]) / (mNormalEditScale * mFolmeScale));
            to.add(ViewProperty.TRANSLATION_Y, (float) (mTargetLoc[1] - mStartLoc[1]) / (mNormalEditScale * mFolmeScale));
        }
        // The preview fades out while the grid icon that replaces it animates in.
        to.add(ViewProperty.ALPHA, 0.0D);

        AnimConfig config = new AnimConfig().setEase(-2, DAMPING_NORMAL, response);
        AnimSpecialConfig specialConfigScale = (AnimSpecialConfig) new AnimSpecialConfig().setEase(8, FOLDER_PREVIEW_FACTORS);

        prepareFolderIconSpringAnimation(previewImage, to, config, specialConfigScale);
    }

    private void addCloseFolderPreViewAnim(View previewImage) {
        AnimSpecialConfig specialConfigAlpha = (AnimSpecialConfig) new AnimSpecialConfig().setEase(9, CLOSE_TITLE_ALPHA_FACTORS);
        // Springs back to mResetState with the close response; the alpha channel uses its own
        // special ease.
        AnimConfig config = new AnimConfig().setEase(-2, DAMPING_NORMAL, getClosePreviewResponse());

        prepareFolderIconSpringAnimation(previewImage, mResetState, config, specialConfigAlpha);
    }

    private void addSmallFolderPreViewAnim(boolean folderIsOpen, View previewImage, float translationX, float translationY) {
        AnimState to;
        AnimSpecialConfig specialConfigPreViewScale;

        // Opening shrinks each extra preview to 0 and fades it out while it moves by the last
        // preview's offset.
        if (folderIsOpen) {
            to = new AnimState("folderPreViewAnim");

            // 缩小到0并隐藏
            to.add(ViewProperty.SCALE_X, 0.0D)
                    .add(ViewProperty.SCALE_Y, 0.0D)
                    .add(ViewProperty.ALPHA, 0.0D)
                    .add(ViewProperty.TRANSLATION_X, translationX / (mNormalEditScale * mFolmeScale))
                    .add(ViewProperty.TRANSLATION_Y, translationY / (mNormalEditScale * mFolmeScale));

            specialConfigPreViewScale = (AnimSpecialConfig) new AnimSpecialConfig().setEase(15, CLOSE_TITLE_ALPHA_FACTORS);

        } else {
            // 先将预览图放到最后一个预览图的位移处
            updateSmallFolderPreViewPosition(previewImage, translationX, translationY);
            to = mResetState;
            specialConfigPreViewScale = (AnimSpecialConfig) new AnimSpecialConfig().setEase(15, FOLDER_PREVIEW_FACTORS);
        }

        AnimConfig config = new AnimConfig().setEase(-2, DAMPING_NORMAL, getClosePreviewResponse());
        prepareFolderIconSpringAnimation(previewImage, to, config, specialConfigPreViewScale);
    }

    private void updateSmallFolderPreViewPosition(View previewImage, float translationX, float translationY) {
        AnimState animState = new AnimState();
        // Translation only; scale and alpha keep their current values.
        animState.add(ViewProperty.TRANSLATION_X, translationX / (mNormalEditScale * mFolmeScale))
                .add(ViewProperty.TRANSLATION_Y, translationY / (mNormalEditScale * mFolmeScale));
        Folme.useAt(previewImage).state().setTo(animState);
    }

    /**
     * Overridable hook. By default it returns BASE_RESPONSE, which closing previews, grid items
     * and both title animations use.
     */
    protected float getClosePreviewResponse() {
        return BASE_RESPONSE;
    }

    private void initFolderPreView() {
        // Position records are keyed by each preview itself and measured after its reset.
        for (ImageView previewImage : mFolderIconAnimView.getPreviewArray()) {
            resetView(previewImage);
            updatePreViewLocRecord(previewImage, previewImage);
        }
    }

    /**
     * The key and the measured view can differ. On close, updateFolderCloseAnimLoc keys the
     * animated icon's previews with the positions of the desktop icon's previews.
     */
    public void updatePreViewLocRecord(ImageView bgImageView, ImageView previewImage) {
        getPreViewLoc(previewImage, mPreviewDefaultLoc);
        mPreviewLocRecord.put(bgImageView, new Pair<>(mPreviewDefaultLoc[0], mPreviewDefaultLoc[1]));
    }

    /**
     * The close target is startLoc measured from the grid slot; bgImageViewIndex receives the grid
     * index. For example, startLoc x 204 with the grid icon at x 500 and edit scale 1 gives
     * translationX −296.
     */
    private void setCloseGridItemAnim(int[] startLoc, int bgImageViewIndex, View gridItemView, boolean notSmall, boolean hasAlpha) {
        AnimState to = new AnimState("gridIcon");
        final Pair<Integer, Integer> dIconPos = mGridItemLocRecord.get((DesktopIcon) gridItemView);
        if (isFolderAnimating() && dIconPos != null) {
            // 动画进行中：使用记录的网格图标位置
            to.add(ViewProperty.TRANSLATION_X, (float) (startLoc[0] - dIconPos.first) / mNormalEditScale);
            to.add(ViewProperty.TRANSLATION_Y, (float) (startLoc[1] - dIconPos.second) / mNormalEditScale);
        } else {
            to.add(ViewProperty.TRANSLATION_X, (float) (startLoc[0] - mGridEndLoc[0]) / mNormalEditScale);
            to.add(ViewProperty.TRANSLATION_Y, (float) (startLoc[1] - mGridEndLoc[1]) / mNormalEditScale);
        }
        to.add(ViewProperty.ALPHA, hasAlpha ? 0.0D : 1.0D);

        AnimConfig config = new AnimConfig().setEase(-2, DAMPING_NORMAL, getClosePreviewResponse());
        AnimSpecialConfig specialConfigPreViewIcon;

        if (notSmall) {
            setVisibleScale(to, bgImageViewIndex);

            specialConfigPreViewIcon = (AnimSpecialConfig) new AnimSpecialConfig().setEase(15, CLOSE_FOLDER_GRID_FACTORS);
        } else {
            // 缩放到小图标大小
            to.add(ViewProperty.SCALE_X, 1.0f / mSmallIconScale * mQuickEditScale)
                    .add(ViewProperty.SCALE_Y, 1.0f / mSmallIconScale * mQuickEditScale);

            specialConfigPreViewIcon = (AnimSpecialConfig) new AnimSpecialConfig().setEase(15, 125.0F);
        }
        prepareGridIconSpringAnimation(gridItemView, to, config, specialConfigPreViewIcon);
    }

    private boolean isUseAlphaAnim(View gridItemView, boolean notSmall) {
        boolean isUseAlphaAnim = (gridItemView instanceof ICloudShortcutIcon);
        // For example, a non-cloud item with notSmall false fades when there are 6 preview
        // animations but not when there are 9.
        return (isUseAlphaAnim || (!notSmall && mFolderIconSpringAnimList.size() <= 8));
    }

    // 设置关闭时网格图标缩放到预览图大小
    private void setVisibleScale(AnimState to, int bgImageViewIndex) {
        // Under the item type 21 mapping, slot 2 closes to the small scale. Otherwise the last
        // mapped item closes to the small scale, and every other item to the normal scale times
        // the quick-edit ratio.
        if (isFolder2x2_4Mapping()) {
            if (bgImageViewIndex == 2) {
                to.add(ViewProperty.SCALE_X, 1.0f / mSmallIconScale).add(ViewProperty.SCALE_Y, 1.0f / mSmallIconScale);
            } else {
                to.add(ViewProperty.SCALE_X, 1.0f / mNormalScaleX).add(ViewProperty.SCALE_Y, 1.0f / mNormalScaleY);
            }
        } else if (bgImageViewIndex == mLastItemIndex) { // 最后一个图标使用小图标缩放
            to.add(ViewProperty.SCALE_X, 1.0f / mSmallIconScale).add(ViewProperty.SCALE_Y, 1.0f / mSmallIconScale);
        } else {
            to.add(ViewProperty.SCALE_X, 1.0f / mNormalScaleX * mQuickEditScale)
                    .add(ViewProperty.SCALE_Y, 1.0f / mNormalScaleY * mQuickEditScale);
        }
    }

    /**
     * Every grid item opens to mResetState. Mapped items and unmapped items differ only in ease
     * code and delay, which passes through the overridable getGridItemDelay.
     */
    private void addOpenGridItemAnim(View gridItemView, float response, boolean isCommonGridItemView, long delay) {
        AnimConfig config = new AnimConfig().setEase(-2, DAMPING_NORMAL, response);
        AnimSpecialConfig openFolderGridSpecialConfig = isCommonGridItemView ?
                (AnimSpecialConfig) new AnimSpecialConfig().setEase(15, FOLDER_GRID_FACTORS).setDelay(getGridItemDelay(delay)) :
                (AnimSpecialConfig) new AnimSpecialConfig().setEase(14, FOLDER_GRID_FACTORS).setDelay(getGridItemDelay(delay));
        prepareGridIconSpringAnimation(gridItemView, mResetState, config, openFolderGridSpecialConfig);
    }


    /**
     * 由网格位置反查对应的预览图序号
     */
    private Integer getIconIndex(Integer item) {
        // Rebuilds the inverse map on every call. Collectors.toMap throws IllegalStateException on
        // duplicate keys, so the grid positions in mFolderIconLocMap must be distinct.
        Map<Integer, Integer> indexKeyValue = mFolderIconLocMap.entrySet().stream()
                .collect(Collectors.toMap(e -> e.getValue(), e -> e.getKey()));
        return indexKeyValue.get(item);
    }

    private void openFolderIconBgFolmeAnimation(LauncherIconImageView bgImageView,
                                                View bgCoverImageView, float multipleX, float multipleY) {
        AnimState bgCoverStart = new AnimState("bgAnim");
        AnimConfig bgConfig = new AnimConfig();
        AnimSpecialConfig bgSpecialConfig = new AnimSpecialConfig();

        // The background and the cover share one target that covers the grid.
        bgCoverStart.add(ViewProperty.SCALE_X, multipleX / mFolmeScale);
        if (isPocoLauncherOrThemeIcon()) {
            // poco或主题图标：纵向与横向比例一致
            bgCoverStart.add(ViewProperty.SCALE_Y, multipleX / mFolmeScale);
        } else {
            // 默认图标：取两者中较大的纵向比例
            float bgCoverImageViewNormalScaleY = Math.max(multipleX / mFolmeScale * getFolderScaleRatio(), multipleY / mFolmeScale);
            bgCoverStart.add(ViewProperty.SCALE_Y, bgCoverImageViewNormalScaleY);
        }

        bgCoverImageView.setAlpha(0F);

        bgCoverStart.add(ViewProperty.ALPHA, 0.0D)
                .add(ViewProperty.TRANSLATION_X, (float) (folderGridLoc[0] - bgLoc[0]) / (mNormalEditScale * mFolmeScale))
                .add(ViewProperty.TRANSLATION_Y, (float) (folderGridLoc[1] - bgLoc[1]) / (mNormalEditScale * mFolmeScale));

        bgConfig.setEase(-2, DAMPING_NORMAL, RESPONSE_NORMAL);
        bgSpecialConfig.setEase(15, 80);

        // Both views use the same state and configs, so they move together.
        mBgSpringAnimList.add(new FolmeAnimation(bgImageView, bgCoverStart, bgConfig, bgSpecialConfig));
        mBgSpringAnimList.add(new FolmeAnimation(bgCoverImageView, bgCoverStart, bgConfig, bgSpecialConfig));
    }

    private void closeFolderIconBgFolmeAnimation(LauncherIconImageView bgImageView, View bgCoverImageView) {
        AnimConfig bgConfig = new AnimConfig();
        AnimSpecialConfig bgSpecialConfig = new AnimSpecialConfig();

        bgConfig.setEase(-2, DAMPING_NORMAL, BASE_RESPONSE);
        // The alpha of both views is delayed only when isPocoLauncherOrThemeIcon returns true.
        bgSpecialConfig.setSpecial(ViewProperty.ALPHA, isPocoLauncherOrThemeIcon() ? BG_CLOSE_DELAY : 0, new float[0]);

        mBgSpringAnimList.add(new FolmeAnimation(bgImageView, mResetState, bgConfig, bgSpecialConfig));
        mBgSpringAnimList.add(new FolmeAnimation(bgCoverImageView, mResetState, bgConfig, bgSpecialConfig));
    }

    private float getFolderScaleRatio() {
        // 大文件夹为1，小文件夹为0.5
        return isBigFolder() ? 1f : 0.5f;
    }

    private boolean isPocoLauncherOrThemeIcon() {
        return BuildConfigUtils.isPocoLauncher() || !DeviceConfigs.isDefaultMiuiIcon();
    }

    /**
     * 打开文件夹时，标题名称的动画
     */
    private void openFolderTitleFolmeAnimation(View folderTitle, float damping) {
        // The title returns to identity after a 50 delay, passed through the overridable
        // getGridItemDelay.
        AnimSpecialConfig titleSpecialConfig = new AnimSpecialConfig();
        titleSpecialConfig.setEase(1, OPEN_TITLE_ALPHA_FACTORS)
                .setDelay(getGridItemDelay(50));
        List<FolmeAnimation> mTitleSpringAnimList = this.mTitleSpringAnimList;
        AnimState mResetState = this.mResetState; // 标题恢复到初始状态
        AnimConfig titleConfig = new AnimConfig().setEase(-2, damping, getClosePreviewResponse());
        FolmeAnimation titleSpringAnim = new FolmeAnimation(folderTitle, mResetState, titleConfig, titleSpecialConfig);
        mTitleSpringAnimList.add(titleSpringAnim);
    }

    /**
     * 关闭文件夹时，标题名称的动画
     */
    private void closeFolderTitleFolmeAnimation(View folderTitle, float damping) {
        // The title shrinks to 0 and fades while moving to the desktop icon; this translation is a
        // raw screen difference, not divided by the edit scale.
        AnimState to = new AnimState("titleAnim");
        AnimSpecialConfig specialConfigTitle = new AnimSpecialConfig();

        to.add(ViewProperty.SCALE_X, 0.0D)
                .add(ViewProperty.SCALE_Y, 0.0D)
                .add(ViewProperty.TRANSLATION_X, mDesktopBgStartLoc[0] - mFolderTitleLoc[0])
                .add(ViewProperty.TRANSLATION_Y, mDesktopBgStartLoc[1] - mFolderTitleLoc[1])
                .add(ViewProperty.ALPHA, 0.0D);
        specialConfigTitle.setEase(15, CLOSE_TITLE_ALPHA_FACTORS);

        AnimConfig config = new AnimConfig().setEase(-2, damping, getClosePreviewResponse());
        FolmeAnimation titleSpringAnim = new FolmeAnimation(folderTitle, to, config, specialConfigTitle);
        mTitleSpringAnimList.add(titleSpringAnim);
    }

    /**
     * 将GridItemView添加需要动画的参数
     */
    private void prepareGridIconSpringAnimation(View gridItemView, AnimState to,
                                                AnimConfig config,
                                                AnimSpecialConfig inUseQuadSpecialConfig) {
        FolmeAnimation gridSpringAnim = new FolmeAnimation(gridItemView, to, config, inUseQuadSpecialConfig);

        mGridIconSpringAnimList.add(gridSpringAnim);
    }

    private void prepareFolderIconSpringAnimation(View folderIconView, AnimState to,
                                                  AnimConfig config,
                                                  AnimSpecialConfig specialConfig) {
        FolmeAnimation folderIconSpringAnim = new FolmeAnimation(folderIconView, to, config, specialConfig);
        mFolderIconSpringAnimList.add(folderIconSpringAnim);
    }

    public void skipToEnd() {
        // Jumps every animation of all four lists to its end.
        for (FolmeAnimation springAnim : mTitleSpringAnimList) {
            springAnim.skipToEndDuringAnim();
        }
        for (FolmeAnimation springAnim : mBgSpringAnimList) {
            springAnim.skipToEndDuringAnim();
        }
        for (FolmeAnimation springAnim : mFolderIconSpringAnimList) {
            springAnim.skipToEndDuringAnim();
        }
        for (FolmeAnimation springAnim : mGridIconSpringAnimList) {
            springAnim.skipToEndDuringAnim();
        }
    }

    /**
     * Clears the previous run's lists and listeners, registers the folder and the desktop icon,
     * and takes the view references. initAnimState needs mDesktopImageViews and must come before
     * the ratios are used, and any pending grid layout animation is skipped before measuring. The
     * grid is treated as 3 columns.
     */
    private void setupView(boolean folderIsOpen, FolderIcon folderIcon) {
        // 文件夹动画涉及的View有：文件夹图标(包含背景)，文件夹标题，Grid框以及内部应用图标
        clearAnimList();
        mFolderAnimListenerList.clear();
        registerFolderAnimListener(mFolderCling.getFolder());
        registerFolderAnimListener(folderIcon);

        mFolderIconAnimView = mFolderCling.getFolderAnimIcon();
        mFolderDesktopIcon = folderIcon;

        mAnimaFolderInfo = mFolderIconAnimView.getFolderInfo();
        mAnimaFolderGridView = mFolderCling.getFolder().getContent();
        mAdapter = (ShortcutsAdapter) mAnimaFolderGridView.getAdapter();

        // 桌面文件夹图标的预览图数组
        mDesktopImageViews = folderIcon.getPreviewArray();

        initAnimState(folderIsOpen, getFolderIconImgView());

        mAnimaFolderGridView.onLayoutAnimSkipToEnd();
        // For example, a grid with 4 rows gives 12.
        DISPLAY_COUNT_MAX = mAnimaFolderGridView.getMaxRow() * 3;
        mFolderColumnCount = 3;

        // 建立预览图与网格位置的映射
        mLastItemIndex = initIconLoc(3,
                mFolderIconAnimView.getIconColumCount(),
                mAnimaFolderInfo.itemType,
                mFolderIconAnimView);

        // mIsUseSimpleAnim is already set for this run in startFolderAnim, so the progress
        // controller receives the current value here.
        mFolderAnimProgressController.initProgressListener(mNormalEditScale, mFolderAnimListenerList, folderIsOpen, mIsUseSimpleAnim);
    }

    public void registerFolderAnimListener(IFolderAnimListener listener) {
        // Duplicates are not filtered, but setupView clears the list on each run.
        mFolderAnimListenerList.add(listener);
    }

    public void folderAnimationStart() {
        for (IFolderAnimListener folderAnimListener : mFolderAnimListenerList) {
            folderAnimListener.onFolderAnimationStart();
        }
    }

    public void folderAnimationEnd() {
        for (IFolderAnimListener folderAnimListener : mFolderAnimListenerList) {
            folderAnimListener.onFolderAnimationEnd();
        }
        // Clearing the grid record makes the next run measure fresh positions.
        mGridItemLocRecord.clear();
    }

    private void clearAnimList() {
        mTitleSpringAnimList.clear();
        mBgSpringAnimList.clear();
        mFolderIconSpringAnimList.clear();
        mGridIconSpringAnimList.clear();
        // The preview map is also cleared, because initIconLoc refills it in setupView.
        mFolderIconLocMap.clear();
    }

    private ImageView getFolderIconImgView() {
        // Returns null when the grid has no children or the desktop icon has no previews; the
        // scale ratios then keep their previous values.
        if (mAnimaFolderGridView.getChildCount() > 0 && mDesktopImageViews != null && mDesktopImageViews.length > 0) {
            return mDesktopImageViews[0];
        }
        return null;
    }

    private void initAnimState(boolean folderIsOpen, ImageView folderIconImgView) {
        // Only an open that starts while idle resets views and records positions; a mid-animation
        // open keeps current transforms.
        if (folderIsOpen && !isFolderAnimating()) {
            mDisplayChildCount = 0;
            resetView(mFolderIconAnimView.getIconImageView());
            initTitleState(mFolderCling.getFolder().getHeader());
            initGridViewItem(); // 重置网格图标并记录位置
            initFolderPreView(); // 重置预览图并记录位置
        }
        if (folderIconImgView != null) {
            // 获取放大比例
            initConversionRatioOfSizeIcons(folderIsOpen, folderIconImgView, mAnimaFolderGridView.getChildView(0));
        }
    }

    private void updateFolderCloseAnimLoc(ShortcutsAdapter adapter, ImageView[] previewImgs) {
        // Grid positions are recorded for all adapter items; preview positions only up to the
        // shorter of the two preview arrays.
        for (int i = 0; i < adapter.getCount(); i++) {
            View itemView = adapter.getItemView(i);
            updateGridItemLocRecord(itemView);
        }

        ImageView[] iconImgViews = mFolderIconAnimView.getPreviewArray();

        int length = Math.min(previewImgs.length, iconImgViews.length);

        for (int i = 0; i < length; i++) {
            updatePreViewLocRecord(iconImgViews[i], previewImgs[i]);
        }
    }

    // 初始化预览图与网格位置的映射，返回最后一个预览图的序号
    private int initIconLoc(int folderMaxCellCountX, int realIconNum, int itemType, FolderIcon folderIconView) {
        int lastItemIndex = 0;
        // When the icon shows as many columns as the folder has, slot i maps to position i. For
        // example, with 3 and 3, positions 0–8 are mapped (0–11 in simple runs) and lastItemIndex
        // stops at 8.
        if (realIconNum == folderMaxCellCountX) {
            int rowCount = mIsUseSimpleAnim ? realIconNum + 1 : realIconNum;
            for (int i = 0; i < realIconNum * rowCount; i++) {
                lastItemIndex = Math.min(realIconNum * realIconNum - 1, i);
                mFolderIconLocMap.put(i, i);
            }
        } else if (itemType == 21) {
            int realViewNum = ((FolderIcon2x2) folderIconView).getLargeIconNum();

            int quantity = mAnimaFolderGridView.getChildCountWithoutCloudIcon();

            for (int i = 0; i < realViewNum; i++) {
                int x = i % realIconNum;
                int y = i / realIconNum;
                lastItemIndex = i;

                if (i < 2 || quantity == 3) {
                    mFolderIconLocMap.put(i, i);
                } else {
                    mFolderIconLocMap.put(i, y * folderMaxCellCountX + x);
                }
            }
            if (quantity != 3) {
                for (int j = 0; j < folderMaxCellCountX - realIconNum; j++) {
                    lastItemIndex = realViewNum + j;
                    mFolderIconLocMap.put(lastItemIndex, realIconNum + j);
                }
            }
        }
        return lastItemIndex;
    }

    public void initEditScale() {
        // Both ratios reset each run; hotseat folders never use the quick-edit ratio.
        mQuickEditScale = 1.0f;
        mNormalEditScale = 1.0f;
        //当进入快速编辑模式时
        if (!mFolderDesktopIcon.getFolderInfo().isInHotseat() && IStateCenter.Companion.getInstance().isInQuickEditingMode()) {
            mQuickEditScale = DeviceConfigs.getQuickEditScreenRatio();
        }
        //当进入页面编辑时
        if (IStateCenter.Companion.getInstance().isInNormalEditingMode()) {
            mNormalEditScale = DeviceConfigs.getScreenScaleRatio();
        }
    }

    //让预览图片缩小适配文件夹相应尺寸
    private void initConversionRatioOfSizeIcons(boolean folderIsOpen, ImageView firstImageView, DesktopIcon dIcon) {
        // For example, a 120 px grid icon over a 60 px big-folder preview with mFolmeScale 1 gives
        // 2; a small folder with 4 px padding gives 120 / 52 ≈ 2.31. When opening, the ratios are
        // also divided by mFolmeScale.
        mFolmeScale = mFolderCling.getFolmeScale();
        int paddingWidth = isBigFolder() ? firstImageView.getWidth() : firstImageView.getWidth() - (int) mSmallFolderIconPreViewPadding * 2;
        mNormalScaleX = dIcon.getIconWidth() / (float) paddingWidth / (folderIsOpen ? mFolmeScale : 1.0f);
        mNormalScaleY = dIcon.getIconHeight() / (float) paddingWidth / (folderIsOpen ? mFolmeScale : 1.0f);

        // 记住首张小图标的缩放比例
        if (folderIsOpen) {
            mSmallIconScale = mNormalScaleX;
        }

        // 文件夹图标高度
        mPreViewHeight = firstImageView.getHeight();
        mGridViewItemHeight = dIcon.getIconHeight();
    }

    /**
     * 是否使用简单动画
     */
    public static boolean isUseSimpleAnim(IFolderIcon folderIcon) {
        // 仅在不支持模糊时考虑简单动画
        if (folderIcon != null && !BlurUtilities.isBlurSupported()) {
            // True only for a FolderIcon2x2_9 whose folder info is non-null with app prediction
            // off, and only without blur support; every other case, including a null icon, gives
            // false.
            if (!(folderIcon instanceof FolderIcon2x2_9)) {
                return false;
            }

            // 智能文件夹未开启时，进入简单模式
            FolderInfo folderInfo = (FolderInfo) folderIcon.getFolderInfo();
            if (null != folderInfo && !folderInfo.isAppPredictOpen()) {
                return true;
            }
        }
        return false;
    }

    private boolean isBigFolder() {
        // A missing folder info counts as a big folder.
        return mAnimaFolderInfo == null ? true : mAnimaFolderInfo.isBigFolder();
    }

    private boolean isFolderAnimating() {
        // A missing manager counts as not animating.
        return mFolderManager == null ? false : mFolderManager.isFolderAnimating();
    }

    /**
     * Overridable hook; by default the delay passes through unchanged.
     */
    protected long getGridItemDelay(long delay) {
        return delay;
    }

    /**
     * Attached once per grid animation. Together, these listeners keep each icon's animating flag
     * and simple-mode status in step, and the last completion triggers the run's cleanup.
     */
    protected class GridItemTransitionListener extends TransitionListener {

        View itemView;
        boolean mIsOpen;
        IShortcutIcon item;

        public GridItemTransitionListener(View itemView, boolean isOpen) {
            if (itemView instanceof IShortcutIcon) {
                item = (IShortcutIcon) itemView;
            }

            // In simple runs, progress icons are collected once each for the progress callback.
            if (mIsUseSimpleAnim && itemView instanceof IProgressShortcutIcon) {
                if (!mProgressShortcutIconList.contains((IProgressShortcutIcon) itemView)) {
                    mProgressShortcutIconList.add((IProgressShortcutIcon) itemView);
                }
            }

            this.itemView = itemView;
            mIsOpen = isOpen;
        }

        @Override
        public void onBegin(Object toTag) {
            super.onBegin(toTag);
            // Marks the icon as animating, passes the simple close state and, for progress icons,
            // whether the run is simple; a simple open also hides the desktop icon's previews.
            item.setIsAnimating(true);
            if (mIsUseSimpleAnim) {
                item.setInRunningFolderSimpleCloseAnimStatus(!mIsOpen);
            }
            if (item instanceof IProgressShortcutIcon) {
                ((IProgressShortcutIcon) item).setInRunningFolderSimpleOpenCloseAnimStatus(mIsUseSimpleAnim);
            }
            if (mIsUseSimpleAnim && mIsOpen) {
                mFolderDesktopIcon.showPreview(false);
            }
        }

        @Override
        public void onComplete(Object toTag) {
            super.onComplete(toTag);
            // Only completion counts toward the shared gridAnimCount.
            item.setIsAnimating(false);
            handleEnd();
        }

        @Override
        public void onCancel(Object toTag) {
            super.onCancel(toTag);
            // Only clears the animating flag.
            item.setIsAnimating(false);
        }

        private void handleEnd() {
            // 所有网格图标动画结束后统一收尾并移除监听
            gridAnimCount--;
            // The final completion clears the progress list, ends the run with the controller's
            // folderIsOpen, detaches this listener from each grid config, drops the hardware
            // layers and resets the simple status of every item.
            if (gridAnimCount == 0) {
                mProgressShortcutIconList.clear();
                folderAnimEnd(folderIsOpen);
                for (int i = 0; i < mGridIconSpringAnimList.size(); i++) {
                    mGridIconSpringAnimList.get(i).getAnimConfig().removeListeners(this);
                }
                clearGridItemHardwareLayer();
                resetGridViewSimpleStatus();
            }
        }
    }
}
