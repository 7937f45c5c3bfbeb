/*
 * Computes the launcher grid's vertical layout in pixels: cell height, workspace top padding,
 * indicator height and the bottom margins of the search bar, hotseat and indicator. The
 * constructor reads fixed dimensions from resources and, through SystemUiData, the navigation bar,
 * elderly navigation bar and gesture line heights. Callers set flags with the update methods, and
 * calGridSize is left to subclasses. calVariableValues then works from the cell width, cell height
 * and row count already set, splitting the leftover height between top padding, indicator and
 * hotseat and deriving the bottom paddings in dependency order. The boolean results of the
 * ChangeableValue setValue calls are combined so a caller learns whether any step returned true.
 */
package com.miui.home.common.gridconfig;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.LauncherLayoutType;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.R;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.common.utils.DeviceConfigUtils;
import com.miui.home.state.api.IStateCenter;

public abstract class GridSizeCalRules {
    private static final String TAG = "GridSizeCalRules";
    protected int mCellWidth;
    protected int mCellHeight;
    protected final int mFinalCapsuleIndicatorHeight;
    protected final int mFinalSeekIndicatorHeight;
    protected int mSearchBarHeight;
    protected int mWorkspaceCellSideDefault = -1;
    protected int mNavigationBarHeight;
    protected int mElderlyNavigationBarHeight;
    protected int mGestureLineHeight;
    protected boolean mShowLargeSearchBar;
    protected boolean mPortrait;
    // cell count
    protected int mCellCountY;
    protected int mScreenWidth;
    protected int mScreenHeight;
    /**
     * These start at -1 until the calculation methods store a value through setValue.
     */
    protected ChangeableValue<Integer> mScreenMarginTop = new ChangeableValue<>(-1);
    protected ChangeableValue<Integer> mWorkspaceTopPadding = new ChangeableValue<>(-1);
    protected ChangeableValue<Integer> mWorkspaceCellPaddingBottom = new ChangeableValue<>(-1);
    protected ChangeableValue<Integer> mStableIndicatorHeight = new ChangeableValue<>(-1);
    protected ChangeableValue<Integer> mIndicatorHeight = new ChangeableValue<>(-1);
    protected ChangeableValue<Integer> mIndicatorHeightMarginBottom = new ChangeableValue<>(-1);
    protected ChangeableValue<Integer> mHotseatMarginBottom = new ChangeableValue<>(-1);
    protected ChangeableValue<Integer> mSearchBarMarginBottom = new ChangeableValue<>(-1);
    protected ChangeableValue<Integer> mScreenMarginBottom = new ChangeableValue<>(-1);
    protected int mWorkspaceCellSide;
    /**
     * The stable parts are read from resources once, and the variable parts are recomputed by
     * calVariableHeight from the leftover height and added on top of them.
     */
    protected int mStableWorkspaceCellPaddingTop;
    protected int mVariableWorkspaceCellPaddingTop;
    protected int mStableGestureLineSpace;
    protected int mHotseatCellWidth;
    protected int mHotseatCellHeight;
    protected int mVariableIndicatorHeight;
    protected int mVariableHotSeatMarginBottom;
    protected boolean mUsingFsGesture;
    protected boolean mCalGridUsingNav;
    protected boolean mShowGestureLine;

    public GridSizeCalRules(Context context, int screenWidth, int screenHeight, boolean portrait) {
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mPortrait = portrait;
        Resources resources = context.getResources();
        mStableWorkspaceCellPaddingTop = resources.getDimensionPixelOffset(R.dimen.stable_workspace_top_padding);
        mStableGestureLineSpace = resources.getDimensionPixelOffset(R.dimen.stable_gesture_line_space);
        mFinalCapsuleIndicatorHeight = resources.getDimensionPixelOffset(R.dimen.stable_capsule_indicator_height);
        mFinalSeekIndicatorHeight = resources.getDimensionPixelOffset(R.dimen.stable_indicator_height);
        // Picks the capsule or seek height once here; getStableIndicatorHeight repeats this choice
        // later.
        mStableIndicatorHeight.setValue(
                SearchBarConfig.showCapsuleIndicator() ? mFinalCapsuleIndicatorHeight : mFinalSeekIndicatorHeight);
        mSearchBarHeight = resources.getDimensionPixelOffset(R.dimen.search_bar_height);
        // SystemUiData is built only here, so the three system bar heights are not refreshed by
        // updateScreenSize or any other update method.
        SystemUiData systemUiData = new SystemUiData(context);
        mGestureLineHeight = systemUiData.getGestureLineHeight();
        mNavigationBarHeight = systemUiData.getNavigationBarHeight();
        this.mElderlyNavigationBarHeight = systemUiData.getElderlyNavigationBarHeight();
    }

    /**
     * Only stores the new size; nothing is recalculated until calGridSize or calVariableValues
     * runs again.
     */
    public void updateScreenSize(Context context, int screenWidth, int screenHeight) {
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
    }

    public void updateCalGridUsingNav(boolean calGridUsingNav) {
        mCalGridUsingNav = calGridUsingNav;
    }

    public void updateShowLargeSearchBar(boolean ifShowLargeSearchBar) {
        mShowLargeSearchBar = ifShowLargeSearchBar;
    }

    public void updateUsingFsGesture(boolean fsGesture) {
        mUsingFsGesture = fsGesture;
    }

    public void updateShowGestureLine(boolean showGestureLine) {
        mShowGestureLine = showGestureLine;
    }

    public int getWorkspaceCellSide() {
        return mWorkspaceCellSide;
    }

    public int getCellCountY() {
        return mCellCountY;
    }

    public int getCellWidth() {
        return mCellWidth;
    }

    public int getCellHeight() {
        return mCellHeight;
    }

    public int getFolderCellSize() {
        return mCellWidth;
    }

    public abstract int getCurrentGridHeightWithSearchType(int firstValue, int secondValue);

    public abstract int calCellCountYWithVariableValues(int firstValue, int secondValue);

    public abstract boolean calGridSize(Context context, int screenWidth, int screenHeight, int hotseatCellCountX, boolean needRecalculateWorkspaceSize, int searchType);

    public boolean calGridSize(Context context, int screenWidth, int screenHeight, boolean needRecalculateWorkspaceSize, int searchType) {
        // Passes -1 for hotseatCellCountX.
        return calGridSize(context, screenWidth, screenHeight, -1, needRecalculateWorkspaceSize, searchType);
    }

    protected void correctWorkspaceCellSide(int workspaceCellWidth) {
        // Centres the grid horizontally: the side margin is half the width not taken by the
        // columns, and integer division drops an odd pixel, e.g. (1080 - 4 * 250) / 2 = 40.
        mWorkspaceCellSide = (mScreenWidth - (mCellWidth * workspaceCellWidth)) / 2;
    }

    public boolean setScreenMarginTop(int screenMargin) {
        return mScreenMarginTop.setValue(screenMargin);
    }

    public int getWorkspacePaddingTop() {
        return mWorkspaceTopPadding.getValue();
    }

    public int getWorkspaceCellPaddingTop() {
        return 0;
    }

    public int getWorkspaceCellPaddingBottom() {
        return mWorkspaceCellPaddingBottom.getValue();
    }

    public int getIndicatorHeight() {
        return mIndicatorHeight.getValue();
    }

    public boolean getStableIndicatorHeight(Context context) {
        // Despite the getter name, this re-reads the stable indicator height for the current
        // indicator style and stores it. It returns false without change for a null context, and
        // otherwise returns the setValue result.
        if (context == null) {
            return false;
        }
        return mStableIndicatorHeight.setValue(context.getResources().getDimensionPixelOffset(SearchBarConfig.showCapsuleIndicator() ? R.dimen.stable_capsule_indicator_height : R.dimen.stable_indicator_height));
    }

    public int getWorkspaceIndicatorMarginBottom() {
        return mIndicatorHeightMarginBottom.getValue();
    }

    public int getHotseatWidth() {
        return mHotseatCellWidth;
    }

    public int getHotseatHeight() {
        return mHotseatCellHeight;
    }

    // 不同样式hotseat绘制位置不一样
    public int getHotseatMarginBottom() {
        return mHotseatMarginBottom.getValue();
    }

    public int getSearchBarHeight() {
        return mSearchBarHeight;
    }

    // 不同样式搜索栏绘制位置不一样
    public int getSearchBarMarginBottom() {
        return mSearchBarMarginBottom.getValue();
    }

    public boolean setScreenMarginBottom(int marginBottom) {
        return mScreenMarginBottom.setValue(marginBottom);
    }

    public int getNavScreenMarginBottom() {
        // With full-screen gestures the bottom margin is the gesture line height when the line is
        // shown and 0 when it is hidden; with buttons it is the navigation bar height.
        if (mUsingFsGesture) {
            if (mShowGestureLine) {
                return mGestureLineHeight;
            }
            return 0;
        }
        return getNavigationBarHeight();
    }

    public int getRealScreenMarginBottom() {
        return mScreenMarginBottom.getValue();
    }

    protected int getNavigationBarHeight() {
        // Elderly mode uses the value read from the elderly navigation bar overlay at
        // construction.
        if (IStateCenter.Companion.getInstance().isElderlyManMode()) {
            return mElderlyNavigationBarHeight;
        }
        return mNavigationBarHeight;
    }

    protected boolean isSupportAutoMeasureCell(Context context, int cellCountX) {
        // -1 means the current type from LauncherLayoutType; only 0 and 1 enable automatic cell
        // height measuring.
        if (cellCountX == -1) {
            cellCountX = LauncherLayoutType.getInstance().getCurType();
        }
        return cellCountX == 0 || cellCountX == 1;
    }

    public int getCellVerticalSpacing() {
        return 0;
    }

    public int getCellHorizontalSpacing() {
        return 0;
    }

    private boolean calSearchBarMarginBottom(int marginBottom) {
        // Without navigation-based calculation the margin is 0. With full-screen gestures the
        // gesture line height is added only when the line is hidden; with buttons the margin is 0.
        if (!mCalGridUsingNav) {
            return mSearchBarMarginBottom.setValue(0);
        }
        return mSearchBarMarginBottom.setValue(mUsingFsGesture ? mShowGestureLine ? marginBottom : marginBottom + mGestureLineHeight : 0);
    }

    abstract int calHotseatMarginBottom(int searchBarMarginBottom);

    public boolean calVariableValues(int screenHeight, int hotseatCellCountX, int searchType) {
        // The operands use the non-short-circuit | and run left to right, so every step executes
        // in dependency order. The search bar margin feeds calHotseatMarginBottom inside
        // calVariableHeight, whose hotseat margin and indicator height then give the indicator
        // margin (hotseat margin + hotseat cell height) and the workspace bottom padding
        // (indicator margin + indicator height).
        return calSearchBarMarginBottom(hotseatCellCountX) | calVariableHeight(screenHeight, searchType) | mIndicatorHeightMarginBottom.setValue(mHotseatMarginBottom.getValue() + mHotseatCellHeight) | mWorkspaceCellPaddingBottom.setValue(mIndicatorHeightMarginBottom.getValue() + mIndicatorHeight.getValue());
    }

    /**
     * This is the share of the leftover height given to the workspace top padding. With the
     * indicator share at 0.5 and the bottom share at 0, the defaults split the leftover evenly and
     * give the hotseat nothing; subclasses can override each share.
     */
    protected float getScreenTopRation() {
        return 0.5f;
    }

    protected float getScreenBottomRation() {
        return 0.0f;
    }

    protected float getIndicatorRation() {
        return 0.5f;
    }

    private boolean supportMaxCellHeight(int screenHeight) {
        // True when rows + 1 strips of 8.6% of the cell width fit in screenHeight, which is the
        // extra height per cell that the 1.086 cap in calVarCellHeight allows. For example, 6 rows
        // at a 200 px width need more than 7 * 17.2 = 120.4 px.
        return ((float) screenHeight) > (((float) mCellCountY) + 1.0f) * (((float) mCellWidth) * 0.085999966f);
    }

    protected void calVarCellHeight(boolean supportVarHeight, int screenHeight) {
        if (!supportVarHeight) {
            return;
        }
        // Cell height is capped at 1.086 times the width; a 200 px width gives (int) 217.2 = 217.
        int maxHeight = (int) (((float) mCellWidth) * 1.086f);
        if (supportMaxCellHeight(screenHeight)) {
            mHotseatCellHeight = maxHeight;
            mCellHeight = maxHeight;
            return;
        }
        int variableCellHeight = mCellCountY;
        if (variableCellHeight > 0) {
            // Otherwise 20% of screenHeight is spread over rows + 1 cells and added to the width,
            // e.g. 100 px and 6 rows give 200 + round(20 / 7) = 203.
            mHotseatCellHeight = mCellWidth + Math.round((0.19999999f * ((float) screenHeight)) / ((float) (variableCellHeight + 1)));
            mCellHeight = mHotseatCellHeight;
        }
        // Caps the height at maxHeight again. With mCellCountY at 0 or less, the existing
        // mCellHeight is kept but capped, and both heights end up equal.
        mHotseatCellHeight = Math.min(mCellHeight, maxHeight);
        mCellHeight = mHotseatCellHeight;
    }

    protected boolean calVariableHeight(int screenHeight, int searchType) {
        // Cell height changes only when isSupportAutoMeasureCell accepts searchType.
        boolean supportVarHeight = isSupportAutoMeasureCell(ContextProvider.INSTANCE.getAppContext(), searchType);
        calVarCellHeight(supportVarHeight, screenHeight);
        // This is the height left after each of the rows + 1 cells has taken its extra height
        // above the width, e.g. 100 - 7 * 3 = 79 for the 203 px case.
        int topAndBottomCellVarHeight = screenHeight - ((mCellCountY + 1) * (mCellHeight - mCellWidth));
        // With auto measuring, the top padding and indicator each take their share of the leftover
        // (round(79 * 0.5) = 40 with the defaults). Without it they take their share of the whole
        // screenHeight, while the hotseat margin always uses the leftover.
        mVariableWorkspaceCellPaddingTop = supportVarHeight ? Math.round(((float) topAndBottomCellVarHeight) * getScreenTopRation()) : Math.round(((float) screenHeight) * getScreenTopRation());
        mVariableIndicatorHeight = supportVarHeight ? Math.round(((float) topAndBottomCellVarHeight) * getIndicatorRation()) : Math.round(((float) screenHeight) * getIndicatorRation());
        mVariableHotSeatMarginBottom = Math.round(((float) topAndBottomCellVarHeight) * getScreenBottomRation());
        MiuiHomeLog.log(TAG, "calVariableHeight: " + screenHeight + ", paddingRemain: " + topAndBottomCellVarHeight + ", mCellCountY: " + mCellCountY + ", mVariableWorkspaceCellPaddingTop: " + mVariableWorkspaceCellPaddingTop + ", mVariableIndicatorHeight: " + mVariableIndicatorHeight + ", mVariableHotSeatMarginBottom: " + mVariableHotSeatMarginBottom);
        // Top padding adds the stable padding and the margin from setScreenMarginTop. The hotseat
        // margin uses calHotseatMarginBottom on the current search bar margin, so
        // mSearchBarMarginBottom must be computed before this.
        return false | mWorkspaceTopPadding.setValue(mStableWorkspaceCellPaddingTop + mVariableWorkspaceCellPaddingTop + mScreenMarginTop.getValue()) | mIndicatorHeight.setValue(mStableIndicatorHeight.getValue() + mVariableIndicatorHeight) | mHotseatMarginBottom.setValue(calHotseatMarginBottom(mSearchBarMarginBottom.getValue()) + mVariableHotSeatMarginBottom);
    }

    protected int calCellCountYWithSearchType(int searchType) {
        // This base version ignores searchType.
        return mCellCountY;
    }

    /**
     * Reads the system bar heights once from the system framework APK and the overlay APKs,
     * scaling each by a density ratio.
     */
    private static final class SystemUiData {
        private final Context mContext;
        private final int NAVIGATION_BAR_HEIGHT;
        private final int ELDERLY_NAVIGATION_BAR_HEIGHT;
        private final int GESTURE_LINE_HEIGHT;
        /**
         * This ratio from DeviceConfigUtils scales each height read from an APK; the fallback
         * value is returned without it.
         */
        private final float ratio;

        public SystemUiData(Context context) {
            mContext = context;
            ratio = DeviceConfigUtils.getTargetAndOriginDensityRatio();
            Log.i("TargetAndOriginDensityRatio", "ratio=" + ratio);
            NAVIGATION_BAR_HEIGHT = initNavigationBarHeight();
            GESTURE_LINE_HEIGHT = initGestureLineHeight();
            ELDERLY_NAVIGATION_BAR_HEIGHT = initElderlyNavigationBarHeight();
        }

        private int initNavigationBarHeight() {
            return getNavigationHeight("/system/framework/framework-res.apk", "android");
        }

        private int initGestureLineHeight() {
            return getNavigationHeight("/product/overlay/GestureLineOverlay.apk", "com.android.systemui.gesture.line.overlay");
        }

        private int initElderlyNavigationBarHeight() {
            return getNavigationHeight("/product/overlay/ElderlyNavigationBarOverlay.apk", "com.android.systemui.navigation.bar.overlay");
        }

        // Reads navigation_bar_height from the given apk, falling back to the device value
        private int getNavigationHeight(String structure, String element) {
            AssetManager assetManager = null;
            try {
                // Builds a separate AssetManager through reflection and adds the APK path. It is
                // then wrapped in Resources with this context's display metrics and configuration,
                // so the dimension resolves for the current screen.
                assetManager = (AssetManager) AssetManager.class.newInstance();
                assetManager.getClass().getMethod("addAssetPath", String.class).invoke(assetManager, structure);
                Resources localRes = mContext.getResources();
                Resources res = new Resources(assetManager, localRes.getDisplayMetrics(), localRes.getConfiguration());
                int resourceId = res.getIdentifier("navigation_bar_height", "dimen", element);
                // getIdentifier gives 0 when the name is absent, which falls through to the device
                // value.
                if (resourceId > 0) {
                    // For example, a 130 px dimension with ratio 0.9 becomes round(117.0) = 117.
                    return Math.round((float) res.getDimensionPixelSize(resourceId) * ratio);
                }
            } catch (Exception e) {
                // Any failure, such as a missing APK or a refused reflective call, is only logged
                // and falls through to the device value.
                Log.d("SystemUiData", "getNavigationHeight from = " + structure + ",error = " + e.getMessage());
            } finally {
                if (assetManager != null) {
                    // Closing in finally releases the AssetManager on the success return as well
                    // as on failure.
                    assetManager.close();
                }
            }
            return DeviceConfigUtils.getNavigationBarHeight(mContext);
        }

        public int getNavigationBarHeight() {
            return NAVIGATION_BAR_HEIGHT;
        }

        public int getGestureLineHeight() {
            return GESTURE_LINE_HEIGHT;
        }

        public int getElderlyNavigationBarHeight() {
            return ELDERLY_NAVIGATION_BAR_HEIGHT;
        }
    }
}
