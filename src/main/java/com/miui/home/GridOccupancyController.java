/*
 * Keeps a column-major View[x][y] map of which view fills each cell of a launcher grid, answers
 * vacancy and free-area queries on it, and moves items by rewriting both the map and each item's
 * ItemInfo cellX/cellY. init must run before loadGridConfig, which sizes the map and backup and
 * sets mTotalCells, and both must run before any query. A drag usually backs the map up, lets
 * LayoutSqueezeDataTransform rewrite it (transformToSqueezeInfo, performSqueeze,
 * transformToHVArray), then either restores the backup through a rollback method or persists the
 * moves with saveCurrentLayout or alignIconsToTop as ContentProviderOperations. mTmpXY and mCellXY
 * are shared scratch arrays that several methods both return and overwrite. Linear indices run row
 * by row and are mirrored within a row for RTL layouts.
 */
package com.miui.home;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.miui.home.common.animate.AutoLayoutAnimation;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.DragObject;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.model.api.IModel;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.launcher.bean.DragPos;
import com.miui.home.launcher.bean.SqueezeParameter;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.compat.LayoutDropRule;
import com.miui.home.launcher.compat.LayoutDropRuleFactory;
import com.miui.home.launcher.compat.LayoutSqueezeDataTransform;
import com.miui.home.launcher.compat.LayoutSqueezeRuleFactory;
import com.miui.home.launcher.compat.LayoutTransformHelperFactory;
import com.miui.home.launcher.compat.LayoutTransformRuleFactory;
import com.miui.home.launcher.grid.GridConfig;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.function.Consumer;

public class GridOccupancyController {
    private int mHCells;  // 横向单元格数量
    private int mVCells;  // 纵向单元格数量

    /**
     * Returned as-is by getCellXY and overwritten by findNearestVacantArea (through its listener),
     * getEmptyCellsNum and fillEmptyCellAuto, so its contents reflect whichever of these ran last.
     */
    private final int[] mCellXY = new int[2];  // 缓存XY坐标，避免频繁创建数组对象
    /**
     * Returned by the find* search methods and getTmpXY and overwritten by getLastOccupiedIndex
     * and isCellVacant(int), so a caller holding a returned position must copy it before calling
     * any of these again.
     */
    protected int[] mTmpXY = new int[2];  // 临时坐标对象，用于方法间传递
    /**
     * First index is x (0..mHCells-1), second is y; an item spanning several cells has the same
     * View reference in every cell it covers, and null marks a vacant cell.
     */
    private View[][] mOccupiedCell;  // 占用单元格数组，记录每个格子被哪个View占用
    /**
     * Same shape as mOccupiedCell and holds view references only; it is reallocated empty by every
     * loadGridConfig call.
     */
    private View[][] mOccupiedCellBak;  // 占用单元格备份数组，用于拖拽和回滚
    /**
     * Set only when loadGridConfig reallocates the map, so it always equals mHCells * mVCells
     * after a load and stays 0 before the first one.
     */
    private int mTotalCells;  // 总单元格数量
    /**
     * True only between a backupLayout call and clearBackupLayoutIfNeed or the next
     * loadGridConfig; the rollback methods and a non-forced saveCurrentLayout do nothing while it
     * is false.
     */
    private boolean mLayoutBackupValid = false;  // 布局备份是否有效的标志

    /**
     * One instance reused for every squeeze; assembleParameter rewrites its drag fields each time,
     * while originalCellX/Y persist until setOriginalCellXAndY, a successful squeeze or a rollback
     * overwrites them.
     */
    private SqueezeParameter mSqueezeParameter = new SqueezeParameter();  // 挤压操作的参数对象
    private boolean mIsNoVacantMode = false;  // 是否为无空缺模式

    private LayoutSqueezeDataTransform mLayoutSqueezeDataTransform;  // 布局挤压数据转换器
    private LayoutDropRule mLayoutDropRule;  // 布局放置规则
    private LayoutTransformHelperFactory mLayoutTransformHelperFactory;  // 布局转换助手工厂
    private LayoutTransformRuleFactory mLayoutTransformRuleFactory;  // 布局转换规则工厂
    private LayoutDropRuleFactory mLayoutDropRuleFactory;  // 布局放置规则工厂

    /**
     * Inclusive [start, end] column range for the current iteration direction, written by
     * calCellXRange before each directional scan.
     */
    private int[] mCellXIterateRange = new int[2];  // 单元格X坐标遍历范围
    /**
     * Destination cursor used only by alignIconsToTop and stepped by calNextDstPos.
     */
    private int[] mDstPos = new int[2];  // 目标位置坐标
    /**
     * Start cell for top alignment; x comes from the iteration direction and y from
     * calFirstIconPos.
     */
    private int[] mFirstPos = new int[2];  // 第一个位置坐标

    /**
     * Must run before loadGridConfig, which uses the transform factories when it remaps a resized
     * grid, and before isCellOccupied, which consults mLayoutDropRule.
     */
    public void init(boolean isNoVacantMode) {
        mIsNoVacantMode = isNoVacantMode;
        initSqueezeAndDropRule(isNoVacantMode);
        initTransformRuleFactory();
    }

    /**
     * 初始化挤压和放置规则
     * @param isNoVacantMode 是否为无空缺模式，影响挤压策略的选择
     */
    private void initSqueezeAndDropRule(boolean isNoVacantMode) {
        // 在平板设备且非无空缺模式下启用特殊处理
        boolean isPad = Utilities.isPadDevice() && !isNoVacantMode;
        // One isPad flag chooses both the squeeze rule and the drop rule so they match; in
        // no-vacant mode the non-pad variants are used even on a pad device.
        mLayoutSqueezeDataTransform = new LayoutSqueezeDataTransform();
        // 根据设备类型和模式创建相应的挤压规则
        mLayoutSqueezeDataTransform.setLayoutSqueezeRule(
                new LayoutSqueezeRuleFactory().createLayoutSqueezeRule(isPad));

        mLayoutDropRuleFactory = new LayoutDropRuleFactory();
        // 创建对应的放置规则
        mLayoutDropRule = mLayoutDropRuleFactory.createLayoutSqueezeRule(isPad);
    }

    /**
     * 初始化转换规则工厂
     * 创建布局转换助手工厂和布局转换规则工厂，用于后续的网格转换操作
     * 在初始化挤压和放置规则后调用
     */
    private void initTransformRuleFactory() {
        mLayoutTransformHelperFactory = new LayoutTransformHelperFactory();
        mLayoutTransformRuleFactory = new LayoutTransformRuleFactory();
    }

    /**
     * 加载网格配置，处理布局转换
     * @param gridConfig 网格配置对象
     * @param needTransform 是否需要进行转换
     * @param alignIconsToTop 是否将图标对齐到顶部
     * @param onSaveLayoutListener 保存布局监听器
     * @return 网格状态是否改变
     */
    public boolean loadGridConfig(GridConfig gridConfig, boolean needTransform, boolean alignIconsToTop, OnSaveLayoutListener onSaveLayoutListener) {
        // 保存转换前的占用单元格信息
        View[][] prevOccupiedCell = mOccupiedCell;
        // 更新网格尺寸
        mHCells = gridConfig.getCountX();
        // The dimensions are stored before the size check, so mHCells/mVCells describe the new
        // grid even when the map is kept unchanged.
        mVCells = gridConfig.getCountY();
        
        // Becomes true whenever the map is reallocated, which includes the first load when
        // mOccupiedCell is still null.
        boolean changed = false;
        // 检查网格尺寸是否发生变化
        if (mOccupiedCell == null || mOccupiedCell.length != mHCells || mOccupiedCell[0].length != mVCells) {
            // 重新初始化占用单元格数组
            mOccupiedCell = (View[][]) Array.newInstance(View.class, mHCells, mVCells);

            // 如果需要转换且存在原有数据
            boolean hasPrevValues = needTransform && prevOccupiedCell != null;
            // Without needTransform, or on the first load, the new map stays empty and callers
            // must re-mark items through updateCellOccupiedMarks; with it, the old occupancy is
            // remapped into the new size through the rule chain and the listener is told to save
            // with success set to true.
            if (hasPrevValues) {
                // 创建布局转换规则并执行转换
                mOccupiedCell =
                        mLayoutTransformRuleFactory.createLayoutTransformRule(mHCells, mVCells)
                                .init(mLayoutTransformHelperFactory
                                        .createLayoutTransformRule(mHCells, mVCells))
                                .transformToTransformInfo(prevOccupiedCell)
                                .transformToDstLayout()
                                .transformToHVArray();
                // 保存转换后的布局
                onSaveLayoutListener.onSaveLayout(true, alignIconsToTop);
            }
            changed = true;
        }
        // 初始化备份数组
        mOccupiedCellBak = (View[][]) Array.newInstance(View.class, mHCells, mVCells);
        // The backup is discarded even when the size is unchanged, so rollbacks are no-ops until
        // backupLayout runs again.
        mLayoutBackupValid = false;  // 备份数据无效
        // mTotalCells is recomputed whenever the grid size changes, including the first load.
        if (changed) {
            // Example: a 4x6 grid gives 24 cells, linear indices 0..23.
            mTotalCells = mHCells * mVCells;  // 计算总单元格数
        }
        return changed;
    }

    /**
     * 检查指定的网格单元格是否为空
     * @param x X坐标
     * @param y Y坐标
     * @return 如果单元格为空返回true，否则返回false
     */
    public boolean isCellVacant(int x, int y) {
        // mOccupiedCell[x][y] == null 表示该单元格没有View占用，即为空
        return mOccupiedCell[x][y] == null;
    }

    /**
     * 检查指定索引位置之前是否存在空单元格
     * @param index 要检查的索引位置
     * @return 如果指定位置之前存在空单元格返回true，否则返回false
     */
    private boolean hasEmptyCellBeforeTargetIndex(int index) {
        // 从指定位置的前一个位置开始向前遍历
        for (int i = index - 1; i >= 0; i--) {
            // 如果找到空单元格，立即返回true
            if (isCellVacant(i)) {
                // Scans linear indices from index-1 down to 0 through isCellVacant(int), which
                // overwrites mTmpXY; for an index of 0 or -1 the loop never runs and the result is
                // false.
                return true;
            }
        }
        // 整个前面位置都没有空单元格，返回false
        return false;
    }

    /**
     * 当备份布局中该位置为空时，回滚布局并在需要时将图标对齐到顶部
     * @param cellX 单元格X坐标
     * @param cellY 单元格Y坐标
     * @param alignIconsToTop 是否将图标对齐到顶部
     * @param uid 用户ID
     * @param serialNumber 序列号
     * @param container 容器类型
     * @param cellLayout CellLayout实例
     */
    public void dragSingleToNull(int cellX, int cellY, boolean alignIconsToTop, Long uid, long serialNumber, int container, View cellLayout) {
        // 如果备份布局中该位置为空
        if (mOccupiedCellBak[cellX][cellY] == null) {
            // 恢复1x1的视图并重置原始单元格位置
            rollbackLayout1X1AndResetOriginalCell(cellX, cellY, cellLayout);
            // 无空缺模式下的特殊处理
            if (mIsNoVacantMode) {
                // Reached only when the backup held nothing at this cell; the rollback above
                // restores the backup (if valid), so the indices here describe the restored
                // layout.
                int index = cellToPositionIndex(cellX, cellY);
                // -1 when nothing is occupied; hasEmptyCellBeforeTargetIndex(-1) is false, so an
                // empty grid is never aligned.
                int lastOccupiedIndex = getLastOccupiedIndex();
                // 如果当前位置在最后已占用位置之后，且前面存在空位，则对齐图标到顶部
                if (index > lastOccupiedIndex && hasEmptyCellBeforeTargetIndex(lastOccupiedIndex)) {
                    // Example: 4 columns LTR, cell (1,2) is index 9; if the last occupied index is
                    // 6 and index 3 is vacant, icons are pulled up. The alignIconsToTop argument
                    // is passed as byScanScreen, and the returned operations are dropped, so this
                    // call writes nothing to the database.
                    alignIconsToTop(false, alignIconsToTop, uid, serialNumber, container, cellLayout);
                }
            }
        }
    }

    /**
     * 检查指定区域是否被占用
     * @param cellX 起始X坐标
     * @param cellY 起始Y坐标
     * @param spanX X方向跨度
     * @param spanY Y方向跨度
     * @return 如果区域被占用返回true，否则返回false
     */
    public boolean isCellOccupied(int cellX, int cellY, int spanX, int spanY) {
        // 首先使用布局放置规则检查位置是否合法
        if (!mLayoutDropRule.isLegalXY(cellX, cellY, spanX, spanY)) {
            // Positions refused by the drop rule count as occupied, so every search built on this
            // method skips them without a separate legality check.
            return true;  // 位置不合法，认为被占用
        }

        // 遍历指定区域的每个单元格
        for (int i = 0; i < spanX; i++) {
            // Spans running off the grid report occupied instead of throwing; with spanX or spanY
            // of 0 the loops never run, and the area counts as free once the drop rule accepts it.
            int x = cellX + i;
            // 检查X坐标是否越界
            if (x >= mHCells || x < 0) {
                return true;
            }

            for (int j = 0; j < spanY; j++) {
                int y = cellY + j;
                // 检查Y坐标是否越界
                if (y >= mVCells || y < 0) {
                    return true;
                }

                // 如果该单元格被占用，返回true
                if (mOccupiedCell[x][y] != null) {
                    return true;
                }
            }
        }
        return false;  // 区域完全为空
    }

    /**
     * 检查指定区域是否被占用（除了指定的项目）
     * @param cellX 起始X坐标
     * @param cellY 起始Y坐标
     * @param spanX X方向跨度
     * @param spanY Y方向跨度
     * @param outInfo 要排除的项目信息
     * @return 如果区域被其他项目占用返回true，否则返回false
     */
    public boolean isCellOccupiedExceptItem(int cellX, int cellY, int spanX, int spanY, ItemInfo outInfo) {
        // 遍历指定区域的每个单元格
        for (int i = 0; i < spanX; i++) {
            // Unlike isCellOccupied, no drop-rule check is made, so only bounds and other items
            // decide the result.
            int x = cellX + i;
            // 检查X坐标是否越界
            if (x >= mHCells || x < 0) {
                return true;
            }

            for (int j = 0; j < spanY; j++) {
                int y = cellY + j;
                // 检查Y坐标是否越界
                if (y >= mVCells || y < 0) {
                    return true;
                }

                // 如果该单元格被占用
                if (mOccupiedCell[x][y] != null) {
                    // 检查是否是要排除的项目
                    boolean intersect = x >= outInfo.cellX && x < outInfo.cellX + outInfo.spanX &&
                            y >= outInfo.cellY && y < outInfo.cellY + outInfo.spanY;
                    // The excluded item is matched by its ItemInfo rectangle, not by view
                    // identity. Example: an item at (1,1) spanning 2x2 makes a query at (2,2,1,1)
                    // report free even though that cell is filled by the item.
                    if (!intersect) {  // 不是要排除的项目，认为被占用
                        return true;
                    }
                }
            }
        }
        return false;  // 区域被排除项目占用或完全为空
    }

    /**
     * 更新或移除单元格占用标记
     * @param child 要添加或移除的子视图
     * @param lp 项目信息
     * @param removeItem 是否移除项目
     */
    public void updateCellOccupiedMarks(View child, ItemInfo lp, boolean removeItem) {
        // Uses ItemInfo coordinates without bounds checks, so an item lying partly outside the
        // grid throws ArrayIndexOutOfBoundsException.
        Log.d("GridOccupancyController", String.format("updateCellOccupiedMarks, %s, %s，%d，%d", removeItem ? "remove" : "update", lp.printDetail(), mHCells, mVCells));

        // 遍历项目占用的所有单元格（从右下角向左上角）
        for (int i = lp.cellX + lp.spanX - 1; i >= lp.cellX ; i--) {
            for (int j = lp.cellY + lp.spanY - 1; j >= lp.cellY; j--) {
                // Removal clears only cells that still hold this exact child, so a neighbour
                // already marked over shared cells stays; adding overwrites whatever was there.
                if (removeItem) {
                    // 如果是移除操作，且该单元格被当前项目占用，则清空
                    if (child == mOccupiedCell[i][j]) {
                        mOccupiedCell[i][j] = null;
                    }
                } else {
                    // 如果是添加操作，标记该单元格被当前项目占用
                    mOccupiedCell[i][j] = child;
                }
            }
        }
    }

    /**
     * 计算X坐标遍历范围
     * @param gravity 遍历方向（1为从左到右，-1为从右到左）
     */
    private void calCellXRange(int gravity) {
        // 根据方向设置起始和结束坐标
        mCellXIterateRange[0] = gravity == 1 ? 0 : (mHCells - 1);  // 起始X坐标
        // Any gravity other than 1 is treated as right-to-left. Example: mHCells = 4 gives [0, 3]
        // for 1 and [3, 0] otherwise.
        mCellXIterateRange[1] = gravity == 1 ? (mHCells - 1) : 0;  // 结束X坐标
    }

    /**
     * 查找最后一个空单元格区域
     * @param spanX X方向跨度
     * @param spanY Y方向跨度
     * @return 包含X和Y坐标的数组，如果未找到返回null
     */
    public int[] findLastEmptyCell(int spanX, int spanY) {
        // Scans rows from the bottom up and stops at the first occupied cell in direction
        // gravityX, treating that item as the last one placed; it then searches only the free
        // cells between the row end and that item in the rows it covers.
        int[] tmpXY = mTmpXY;
        boolean isRTL = DeviceConfig.isLayoutRtl();
        tmpXY[0] = -1;
        tmpXY[1] = -1;

        // 获取X轴遍历方向
        int gravityX = DeviceConfig.getIterateDirection(true);

        // 计算X轴遍历范围
        calCellXRange(gravityX);


        // 从最后一行开始向上遍历
        for (int j = mVCells - 1; j >= 0; j--) {
            // 从左到右（或从右到左）遍历每个单元格
            int x = mCellXIterateRange[0];
            // Gives up at the first occupied cell found, so only the lowest non-empty row is ever
            // inspected.
            while (gravityX == 1 ? x <= mCellXIterateRange[1] : x >= mCellXIterateRange[1]) {
                // 跳过空单元格，找到第一个被占用的单元格
                if (mOccupiedCell[x][j] == null) {
                    x += gravityX;
                    continue;
                }

                // 获取当前被占用单元格的项目信息
                ItemInfo ferItem = (ItemInfo) mOccupiedCell[x][j].getTag();
                // 计算新的Y坐标（确保不越界）
                int minY = ferItem.spanY - spanY < 0 ? Math.max(0, ferItem.cellY + ferItem.spanY - spanY) : ferItem.cellY;
                // 计算X轴结束位置
                int endX = isRTL ? ferItem.cellX - 1 : ferItem.cellX + ferItem.spanX;
                // 计算X轴起始位置
                int startX = isRTL ? 0 : mHCells - 1;
                // Column steps in the inner search use the non-row direction, which can differ
                // from gravityX.
                int gravity = DeviceConfig.getIterateDirection(false);
                // 从下到上遍历该项目占用的所有单元格
                for (int k = ferItem.cellY + ferItem.spanY - 1; k >= minY; k--) {
                    // 从右到左遍历该行的所有单元格
                    for (int i = startX; (isRTL ? i < ferItem.cellX : i >= endX)  &&
                            mOccupiedCell[i][k] == null; i -= gravity) {
                        // 检查该位置是否可以放置新项目
                        if (!isCellOccupied(i, k, spanX, spanY)) {
                            // Later hits overwrite earlier ones, so the position kept is the last
                            // one checked. Example, LTR with both directions 1, 4 columns, lone
                            // 1x1 at (1,2), 1x1 request: i runs 3, 2 on row 2 and (2,2) is
                            // returned.
                            tmpXY[0] = i;
                            tmpXY[1] = k;
                        }
                    }
                }
                // 如果找到了合适的位置，直接返回
                if (tmpXY[0] >= 0 && tmpXY[1] >= 0) {
                    // An occupied cell right after the item ends the inner loop at once, so a full
                    // row next to the item falls through to the fallback below.
                    return tmpXY;
                } else {
                    // 否则，将位置重置到项目占用区域之下
                    tmpXY[0] = isRTL ? (mHCells - spanX) : 0;
                    // Falls back to the row start directly under the item; if the item sits on the
                    // last row, that row is out of range and isCellOccupied reports it occupied,
                    // giving null.
                    tmpXY[1] = ferItem.cellY + ferItem.spanY;
                    // 检查重置后的位置是否可用
                    return isCellOccupied(tmpXY[0], tmpXY[1], spanX, spanY) ? null : tmpXY;
                }
            }
        }
        // 如果没有找到合适的位置，返回默认位置
        tmpXY[0] = isRTL ? mHCells - spanX : 0;
        // Reached only when no cell is occupied; the first-row start is returned without any
        // occupancy or drop-rule check.
        tmpXY[1] = 0;
        return tmpXY;
    }

    /**
     * 获取布局中的最大索引值
     * 该索引值是从0开始计数，等于总单元格数减1
     * 用于确定布局中可用的最大位置索引
     * @return 返回布局中的最大索引值（mTotalCells - 1）
     */
    private int getMaxIndex() {
        // Before the first loadGridConfig mTotalCells is 0, so this is -1 and callers' loops do
        // not run.
        return mTotalCells - 1;
    }

    /**
     * 获取布局中最后一个被占用的单元格索引
     * 该方法通过从最大索引开始，向前遍历检查每个位置是否被占用
     * 当找到第一个被占用的位置时，返回该位置的索引值
     * 如果整个布局都未被占用，则返回-1表示没有找到被占用的位置
     * @return 返回最后一个被占用的单元格索引，如果全部为空则返回-1
     */
    public int getLastOccupiedIndex() {
        // 复用临时位置对象，避免创建新的数组对象，提高效率
        int[] ints = mTmpXY;
        // 从最大索引值开始向前遍历，找到第一个被占用的位置
        for (int index = getMaxIndex(); index >= 0; index--) {
            // 将线性索引转换为二维坐标，同时考虑布局方向（RTL/LTR）
            positionIndexToCell(index, ints);
            // 检查该位置的1x1区域是否被占用
            if (isCellOccupied(ints[0], ints[1], 1, 1)) {
                // 找到被占用的位置，立即返回该索引
                return index;
            }
        }
        // 整个布局都未被占用，返回-1
        return -1;
    }

    /**
     * 查找最后一个空区域
     * @param spanX X方向跨度
     * @param spanY Y方向跨度
     * @return 包含X和Y坐标的数组，如果未找到返回null
     */
    public int[] findLastVacantArea(int spanX, int spanY) {
        // Only tmpXY[0] is reset, so tmpXY[1] keeps a stale value until a free position is found;
        // tmpXY[0] == -1 is the sole "nothing found" marker.
        int[] tmpXY = mTmpXY;
        // 初始化坐标为无效值
        tmpXY[0] = -1;

        // 获取X轴遍历方向
        int gravity = DeviceConfig.getIterateDirection(true);

        // 计算X轴遍历范围
        calCellXRange(gravity);

        // 从最后一行开始向上遍历
        for (int j = mVCells - 1; j >= 0; j--) {
            // 从左到右（或从右到左）遍历每个单元格
            int x = mCellXIterateRange[0];
            // Every free legal position overwrites the previous one, and the first blocked legal
            // position met after a hit ends the search. Example, 4x4 LTR with gravity 1 and one
            // 1x1 at (0,2): row 3 records (0,3)..(3,3), then (0,2) blocks, so (3,3) is returned.
            while (gravity == 1 ? x <= mCellXIterateRange[1] : x >= mCellXIterateRange[1]) {
                // 检查该位置是否合法
                if (mLayoutDropRule.isLegalXY(x, j, spanX, spanY)) {
                    // 检查该位置是否被占用
                    if (!isCellOccupied(x, j, spanX, spanY)) {
                        tmpXY[0] = x;
                        tmpXY[1] = j;
                    } else if (tmpXY[0] != -1) {  // 如果之前找到了合适的位置，直接返回
                        return tmpXY;
                    }
                }
                // On an empty grid nothing ever blocks, so the last assignment wins: row 0 at the
                // range end, such as (3,0) for 4 columns LTR.
                x += gravity;
            }
        }
        // 返回找到的位置或null
        return tmpXY[0] != -1 ? tmpXY : null;
    }

    /**
     * 查找第一个空区域
     * @param spanX X方向跨度
     * @param spanY Y方向跨度
     * @return 包含X和Y坐标的数组，如果未找到返回null
     */
    public int[] findFirstVacantArea(int spanX, int spanY) {
        // Scans rows top-down, each in the non-row iteration direction, and returns the first
        // legal free position. Example: 4 wide with row 0 full and (2,1) the first gap gives (2,1)
        // for a 1x1; null if none fits.
        int[] tmpXY = mTmpXY;
        // 初始化坐标为无效值
        tmpXY[0] = -1;

        // 获取X轴遍历方向
        int gravity = DeviceConfig.getIterateDirection(false);

        // 计算X轴遍历范围
        calCellXRange(gravity);

        // 从第一行开始向下遍历
        for (int j = 0; j < mVCells; j++) {
            // 从左到右（或从右到左）遍历每个单元格
            int x = mCellXIterateRange[0];
            while (gravity == 1 ? x <= mCellXIterateRange[1] : x >= mCellXIterateRange[1]) {
                // 检查该位置是否合法
                if (mLayoutDropRule.isLegalXY(x, j, spanX, spanY)) {
                    // 检查该位置是否被占用
                    if (!isCellOccupied(x, j, spanX, spanY)) {
                        tmpXY[0] = x;
                        tmpXY[1] = j;
                        // 找到第一个空位置，立即返回
                        return tmpXY;
                    }
                }
                x += gravity;
            }
        }
        // 未找到空位置，返回null
        return null;
    }

    /**
     * 根据标签获取子视图的视觉位置
     * @param childTag 要查找的子视图标签
     * @param xy 用于存储结果的数组，包含X和Y坐标
     * @return 如果找到子视图返回true，否则返回false
     */
    public boolean getChildVisualPosByTag(Object childTag, int[] xy) {

        // 遍历所有单元格
        for (int i = 0; i < mVCells; i++) {
            // Scans row by row with x ascending regardless of RTL, so a multi-cell item is found
            // at its top-left array cell.
            for (int j = 0; j < mHCells; j++) {
                // 检查该单元格是否被占用
                if (mOccupiedCell[j][i] != null) {
                    // 检查标签是否匹配
                    if (mOccupiedCell[j][i].getTag().equals(childTag)) {
                        xy[0] = j;
                        xy[1] = i;
                        return true;
                    }
                }
            }
        }
        // 未找到匹配的子视图
        return false;
    }

    /**
     * The drop rule takes the counts before the pixel coordinates, unlike this method's parameter
     * order, and searches the live occupancy array.
     */
    public int[] findNearestLinearVacantArea(int pixelX, int pixelY, int spanX, int spanY, int xCount, int yCount, boolean ignoreOccupied) {
        return mLayoutDropRule.findNearestLinearVacantArea(xCount, yCount, pixelX, pixelY, spanX, spanY, mOccupiedCell, ignoreOccupied);
    }

    /**
     * Sizes come from the array itself, not mHCells/mVCells; performSqueeze and transformToHVArray
     * then work on this snapshot.
     */
    public void transformToSqueezeInfo() {
        mLayoutSqueezeDataTransform.init(mOccupiedCell.length, mOccupiedCell[0].length);
        mLayoutSqueezeDataTransform.transformToSqueezeInfo(mOccupiedCell);
    }

    /**
     * No bounds check; indices outside the grid throw.
     */
    public View getOccupiedCell(int x, int y) {
        return mOccupiedCell[x][y];
    }

    /**
     * True until the first loadGridConfig allocates the map.
     */
    public boolean isFirstLoad() {
        return mOccupiedCell == null;
    }

    private void assembleParameter(DragObject dragObject, DragPos dragPos, CellLayout.CellInfo cellInfo) {
        ItemInfo dragInfo = dragObject.getDragInfo();
        mSqueezeParameter.isMultiDrag = dragObject.isMultiDrag();
        // Any item other than 1x1 counts as a span move; only 1x1 moves reset mFirstPos after a
        // successful squeeze.
        mSqueezeParameter.isSpanMove = !(dragObject.getDragInfo().spanX == 1 && dragObject.getDragInfo().spanY == 1);
        mSqueezeParameter.isMoveInScreen = dragInfo != null && dragInfo.screenId == cellInfo.screenId;
        // The target is the hovered cell from dragPos; originalCellX/Y are not touched here.
        mSqueezeParameter.targetCellX = dragPos.cellXY[0];
        mSqueezeParameter.targetCellY = dragPos.cellXY[1];
        mSqueezeParameter.spanX = dragObject.getDragInfo().spanX;
        mSqueezeParameter.spanY = dragObject.getDragInfo().spanY;
        mSqueezeParameter.draggingNum = dragObject.getDraggingSize();
        mSqueezeParameter.stayType = dragPos.stayType;
        mSqueezeParameter.isNoVacantMode = mIsNoVacantMode;
    }

    public void performSqueeze(View cellLayout, DragObject dragObject, DragPos dragPos, CellLayout.CellInfo cellInfo, onPerformSqueezeCallback callback) {
        assembleParameter(dragObject, dragPos, cellInfo);
        // Nothing in the live map changes unless the squeeze reports success; on success the
        // callback fires once, afterwards.
        if (performSqueeze(mSqueezeParameter)) {
            // The current target becomes the origin for the next squeeze step, so successive hover
            // positions are measured from the last successful one.
            mSqueezeParameter.originalCellX = dragPos.cellXY[0];
            mSqueezeParameter.originalCellY = dragPos.cellXY[1];
            // Replaces the live map and then rewrites each item's cellX/cellY from it through
            // saveByOccupiedCells, which also clears cells whose view is no longer a child of
            // cellLayout.
            transformToHVArray();
            saveByOccupiedCells(cellLayout);
            // 非跨格移动时重置首个图标位置
            if (!mSqueezeParameter.isSpanMove) {
                resetFirstPos();
            }
            callback.onSuccessMoved(mSqueezeParameter.isSpanMove);
        }
    }

    public void resetSqueezeParameter() {
        mSqueezeParameter.reset();
    }

    public void setOriginalCellXAndY(int x, int y) {
        mSqueezeParameter.originalCellX =x;
        mSqueezeParameter.originalCellY = y;
    }

    /**
     * Works on the data loaded by transformToSqueezeInfo or initLayoutSqueezeDataTransform; the
     * live map is untouched until transformToHVArray.
     */
    public boolean performSqueeze(SqueezeParameter squeezeParameter) {
        return mLayoutSqueezeDataTransform.performSqueeze(squeezeParameter);
    }

    public void transformToHVArray() {
        // Swaps in the transform's output array, so arrays obtained earlier through getOcc no
        // longer reflect the live state.
        mOccupiedCell = mLayoutSqueezeDataTransform.transformToHVArray();
    }

    /**
     * Maps the linear index through positionIndexToCell, overwriting mTmpXY.
     */
    public boolean isCellVacant(int index) {
        int[] TMP_XY = mTmpXY;
        positionIndexToCell(index, TMP_XY);
        return mOccupiedCell[TMP_XY[0]][TMP_XY[1]] == null;
    }

    private void positionIndexToCell(int index, int[] xy) {
        // Row-major mapping mirrored per row for RTL. Example: mHCells = 4, index 6 gives (2,1)
        // LTR and (1,1) RTL; an index of mTotalCells or more yields y out of range.
        int x = DeviceConfig.isLayoutRtl() ? (mHCells - 1) - (index % mHCells) : (index % mHCells);
        int y = index / mHCells;
        xy[0] = x;
        xy[1] = y;
    }

    public boolean isEmpty() {
        for (int i = 0; i < mHCells; i++) {
            for (int j = 0; j < mVCells; j++) {
                // 如果找到任何被占用的单元格，直接返回false
                if (mOccupiedCell[i][j] != null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies references only, over mHCells x mVCells, so both arrays must be at least that large;
     * the result is true if any cell got a different reference.
     */
    private boolean copyOccupiedCells(View[][] occupiedCellsSrc, View[][] occupiedCellsDest) {
        boolean occupiedCellChanged = false;
        for (int j = 0; j < mVCells; j++) {
            for (int i = 0; i < mHCells; i++) {
                View temp = occupiedCellsDest[i][j];
                occupiedCellsDest[i][j] = occupiedCellsSrc[i][j];
                if (temp != occupiedCellsDest[i][j]) {
                    occupiedCellChanged = true;
                }
            }
        }
        return occupiedCellChanged;
    }

    /**
     * Overwrites any existing backup and marks it valid; backupLayoutIfNeed keeps an existing one
     * instead.
     */
    public void backupLayout() {
        // 从mOccupiedCell复制所有item到mOccupiedCellBak
        copyOccupiedCells(mOccupiedCell, mOccupiedCellBak);
        mLayoutBackupValid = true;
    }

    /**
     * Rewrites in-memory ItemInfo positions only; nothing is sent to the database.
     */
    public void saveByOccupiedCells(View cellLayout) {
        Log.d("GridOccupancyController", "relayoutByOccupiedCells");
        // nanoTime serves as a per-pass stamp on LayoutParams.accessTag, so a multi-cell item is
        // updated once, at the first cell visited, its top-left in array order.
        final long visitTag = System.nanoTime();
        for (int j = 0; j < mVCells; j++) {
            for (int i = 0; i < mHCells; i++) {
                View child = mOccupiedCell[i][j];
                if (child != null) {
                    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                    if (lp.accessTag != visitTag) {
                        ItemInfo info = getChildInfo(child);
                        info.cellX = i;
                        info.cellY = j;
                        lp.accessTag = visitTag;
                    }

                    // Runs even for cells skipped by the stamp, so a view that has left cellLayout
                    // is removed from every cell it covered; its ItemInfo was still updated above.
                    if (child.getParent() != cellLayout) {
                        mOccupiedCell[i][j] = null;
                    }
                }
            }
        }
    }

    public void saveCurrentLayout(boolean force, Long uid, long serialNumber, int containerType, boolean updateDb, Context context) {
        // A non-forced save requires a valid backup to compare against; force also skips the
        // per-item unchanged check below.
        if (!mLayoutBackupValid && !force) {
            return;
        }
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Same per-pass stamp as saveByOccupiedCells, so each multi-cell child yields one
        // operation from its top-left cell; a child without LayoutParams is handled at every cell
        // it covers.
        final long visitTag = System.nanoTime();

        for (int j = 0; j < mVCells; j++) {
            for (int i = 0; i < mHCells; i++) {
                View child = mOccupiedCell[i][j];
                if (child == null) {
                    continue;
                }
                try {
                    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                    if (lp != null && lp.accessTag == visitTag) {
                        continue;
                    }

                    if (lp != null) {
                        lp.accessTag = visitTag;
                    }
                    ItemInfo info = getChildInfo(child);
                    // An item counts as unmoved when the backup holds it at both its top-left and
                    // bottom-right cells. Example: a 2x2 at (1,1) checks backup cells (1,1) and
                    // (2,2).
                    if (!force && child == mOccupiedCellBak[i][j] && child == mOccupiedCellBak[i + info.spanX - 1][j + info.spanY - 1]) {
                        // 如果强制更新，则不检查布局是否发生变化
                        // 如果child和对应的备份单元格相同，则认为布局未变化，跳过处理
                        continue;
                    }
                    // 更新 info 的单元格位置
                    info.cellX = i;
                    info.cellY = j;
                    operations.add(IModel.Companion.getInstance().getLauncherModel().makeMoveItemOperation(info, uid, serialNumber, containerType, i, j));
                    Log.d("GridOccupancyController", "saveCurrentLayout, info=" + info.printDetail());
                } catch (ArrayIndexOutOfBoundsException exception) {
                    Log.i("GridOccupancyController", "mHCells: " + mHCells + " , mVCells: " + mVCells
                            + " , mOccupiedCellBak size " + mOccupiedCellBak.length + ", " + mOccupiedCellBak[0].length
                            + ", layoutRTL: " + DeviceConfig.isLayoutRtl());
                    ItemInfo info = (ItemInfo) child.getTag();
                    Log.i("GridOccupancyController", "error item " + info + " at (" + info.cellX + ", " + info.cellY + ") of screen "
                            + info.screenId + " with spanX " + info.spanX + ", spanY " + info.spanY);
                    throw exception;
                }
            }
        }

        // With updateDb false, ItemInfo positions are still updated in memory and the operations
        // are discarded; with true, all moves go in one batch.
        if (!operations.isEmpty() && updateDb) {
            IModel.Companion.getInstance().getLauncherModel().applyBatch(context, "com.miui.home.launcher.settings", operations);
        }
    }

    public void initLayoutSqueezeDataTransform() {
        // Sizes from mHCells/mVCells, whereas transformToSqueezeInfo takes them from the array
        // lengths.
        mLayoutSqueezeDataTransform.init(mHCells, mVCells);
    }

    /**
     * Leaves mLayoutBackupValid untouched; clearBackupLayoutIfNeed clears the flag too.
     */
    public void clearBackupLayout() {
        for (int j = 0; j < mVCells; j++) {
            for (int i = 0; i < mHCells; i++) {
                mOccupiedCellBak[i][j] = null;
            }
        }
    }

    public void calFirstIconPos(int gravity, boolean byScanScreen) {
        mFirstPos[0] = gravity == 1 ? 0 : mHCells - 1;
        mFirstPos[1] = 0;
        // Without scanning, the first position is the row-0 start for the given direction.
        if (!byScanScreen) {
            return;
        }
        for (int i = 0; i < mVCells; i++) {
            for (int j = 0; j < mHCells; j++) {
                if (mOccupiedCell[j][i] != null) {
                    // The first row holding a 1x1 item becomes the start row, and the method
                    // returns there.
                    if (getChildInfo(mOccupiedCell[j][i]).spanX == 1 && getChildInfo(mOccupiedCell[j][i]).spanY == 1) {
                        mFirstPos[1] = i;
                        return;
                    }
                    // Each multi-cell cell met before any 1x1 pushes the start two rows below its
                    // own row. Example: only a 2x2 at rows 0-1 gives 3, which can exceed the last
                    // row index.
                    mFirstPos[1] = i + 2;
                }
            }
        }
    }

    public boolean needAlignIconsToTop(boolean byScanScreen) {
        int firstCell1x1 = 0;
        // Calls calFirstIconPos, so mFirstPos is updated as a side effect.
        int gravity = DeviceConfig.getIterateDirection(false);
        calFirstIconPos(gravity, byScanScreen);
        // Walks from the bottom row up to the start row, each row against the iteration direction;
        // once an item whose isOccupiedCell1x1() is true has been seen, any later empty cell means
        // a gap earlier in reading order.
        for (int y = mVCells - 1; y >= mFirstPos[1]; y--) {
            for (int x = gravity == 1 ? mHCells - 1 : 0; gravity == 1 ? (x >= 0) : (x <= mHCells - 1); x -= gravity) {
                View child = mOccupiedCell[x][y];
                if (firstCell1x1 != 0 && child == null) {
                    // Example, 4x2 LTR with direction 1, start row 0, 1x1s at (0,0), (1,0), (3,1):
                    // (3,1) sets the flag, then (2,1) is empty, so true.
                    return true;
                }
                if ((firstCell1x1 == 0) && child != null && getChildInfo(child).isOccupiedCell1x1()) {
                    firstCell1x1 = 1;
                }
            }
        }
        // Also false when the start row lies below the grid, since the loop then never runs.
        return false;
    }

    private void calNextDstPos(int gravity) {
        mDstPos[0] += gravity;
        // Steps one column in reading direction and wraps to the next row. Example: 4 columns,
        // direction 1, (3,0) becomes (0,1); the row is not bounded.
        if (gravity == -1 && mDstPos[0] < 0) {
            mDstPos[0] = mHCells - 1;
            mDstPos[1]++;
        } else if (gravity == 1 && mDstPos[0] >= mHCells) {
            mDstPos[0] = 0;
            mDstPos[1]++;
        }
    }

    /**
     * Visits rows top-down in reading direction; a multi-cell item is passed to both consumers
     * once per covered cell. calFirstIconPos runs only for its effect on mFirstPos.
     */
    public void collectAllIcons(Consumer<ItemInfo> itemInfoCallback, boolean byScanScreen, Consumer<View> findFirstPath) {
        int gravityX = DeviceConfig.getIterateDirection(false);
        this.calCellXRange(gravityX);
        this.calFirstIconPos(gravityX, byScanScreen);
        for (int i = 0; i < mVCells; i++) {
            for (int j = mCellXIterateRange[0]; gravityX == 1 ? j <= mCellXIterateRange[1] : j >= mCellXIterateRange[1]; j += gravityX) {
                View child = mOccupiedCell[j][i];
                if (child != null) {
                    itemInfoCallback.accept(getChildInfo(child));
                    findFirstPath.accept(child);
                }
            }
        }
    }

    private ItemInfo getChildInfo(View child) {
        // Every occupied view's tag must be an ItemInfo; any other tag throws ClassCastException
        // here.
        return (ItemInfo) child.getTag();
    }

    /**
     * Compacts 1x1 items into reading order starting at mFirstPos, skipping cells held by
     * multi-cell items, and returns one move operation per moved item for the caller to apply.
     */
    public ArrayList<ContentProviderOperation> alignIconsToTop(boolean dragMode, boolean byScanScreen, Long uid, long serialNumber, int containerType, View cellLayout) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        int gravityX = DeviceConfig.getIterateDirection(false);
        this.calCellXRange(gravityX);
        this.calFirstIconPos(gravityX, byScanScreen);
        mDstPos[1] = mFirstPos[1];
        mDstPos[0] = mFirstPos[0];
        for (int i = 0; i < mVCells; i++) {
            for (int j = mCellXIterateRange[0]; gravityX == 1 ? j <= mCellXIterateRange[1] : j >= mCellXIterateRange[1]; j += gravityX) {
                View child = mOccupiedCell[j][i];
                if (child != null && (getChildInfo(child).spanX == 1 && getChildInfo(child).spanY == 1)) {
                    // Advances the cursor past cells held by multi-cell items; empty cells and
                    // cells holding 1x1 items are valid targets.
                    while (mOccupiedCell[mDstPos[0]][mDstPos[1]] != null &&
                            (getChildInfo(mOccupiedCell[mDstPos[0]][mDstPos[1]]).spanX != 1
                                    || getChildInfo(mOccupiedCell[mDstPos[0]][mDstPos[1]]).spanY != 1)) {
                        calNextDstPos(gravityX);
                    }
                    // 目标位置与当前位置相同时无需移动
                    if (j != mDstPos[0] || i != mDstPos[1]) {
                        mOccupiedCell[mDstPos[0]][mDstPos[1]] = child;
                        mOccupiedCell[j][i] = null;
                        getChildInfo(child).cellX = mDstPos[0];
                        getChildInfo(child).cellY = mDstPos[1];
                        // In drag mode the moved view skips its next auto-layout animation.
                        if (dragMode && (child instanceof AutoLayoutAnimation.HostView)) {
                            ((AutoLayoutAnimation.HostView) child).setSkipNextAutoLayoutAnimation(dragMode);
                        }
                        operations.add(IModel.Companion.getInstance().getLauncherModel().makeMoveItemOperation(getChildInfo(child), uid, serialNumber, containerType, mDstPos[0], mDstPos[1]));
                        Log.d("GridOccupancyController", "alignIconsToTopWithSaveDb, info=" + getChildInfo(child).printDetail());
                    }
                    // The cursor advances after every 1x1, moved or not, so each keeps its own
                    // slot.
                    calNextDstPos(gravityX);
                }
            }
        }
        if (!operations.isEmpty()) {
            // A relayout is requested only if at least one item moved.
            cellLayout.requestLayout();
        }
        return operations;
    }

    public int[] getCellXY() {
        // Shared scratch array; see the field for which calls overwrite it.
        return mCellXY;
    }

    public int getEmptyCellsNum() {
        int count = 0;
        // Counts across all linear indices, so the RTL mirroring does not change the total.
        for (int i = 0; i < mTotalCells; i++) {
            this.positionIndexToCell(i, mCellXY);
            if (mOccupiedCell[this.mCellXY[0]][this.mCellXY[1]] == null) {
                count++;
            }
        }
        return count;
    }

    public boolean isFull() {
        for (int j = 0; j < mVCells; j++) {
            for (int i = 0; i < mHCells; i++) {
                if (mOccupiedCell[i][j] == null) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setTmpXY(int spanX, int spanY) {
        // Stores spans in the shared mTmpXY; any later search or vacancy check overwrites them.
        mTmpXY[0] = spanX;
        mTmpXY[1] = spanY;
    }

    public int[] getTmpXY() {
        return mTmpXY;
    }

    public interface OnFindNearestVacantAreaListener {
        /**
         * Must write into xy the point for cell (x, y) that findNearestVacantArea compares against
         * its x/y arguments.
         */
        void onFindNearestVacantArea(int x, int y, int[] xy);
    }

    /**
     * 找到一个离放开点最近的空图标位置
     * @param x 拖动图标中心点的x坐标
     * @param y 拖动图标中心点的y坐标
     * @param spanX X方向跨度
     * @param spanY Y方向跨度
     * @param ignoreOccupied 是否忽略占用
     * @param ignoreOutOfGridBounds 是否跳过位置合法性检查
     * @param onFindNearestVacantAreaListener 用于获取单元格坐标的回调
     * @return 最近的可放置位置的坐标数组，如果未找到返回null
     */
    public int[] findNearestVacantArea(int x, int y, int spanX, int spanY, boolean ignoreOccupied,
                                       boolean ignoreOutOfGridBounds, OnFindNearestVacantAreaListener onFindNearestVacantAreaListener) {
        // 输入有效性检查：如果不忽略占用且请求的总区域大小超过最大单元格数量，直接返回null
        if (!ignoreOccupied && (spanX * spanY > mTotalCells)) {
            // Example: a 2x3 request on a grid with 4 cells returns null at once; with
            // ignoreOccupied this shortcut is skipped.
            return null;
        }

        // 获取临时坐标对象和缓存坐标对象
        int[] tmpXY = mTmpXY;
        // xy is mCellXY, so the listener's output also replaces what getCellXY returns.
        int[] xy = mCellXY;

        // 计算最大Y坐标，确保不会超出网格边界
        int maxY = mVCells - spanY;
        // 初始化最短距离为最大值，用于后续比较
        double minDistance = Double.MAX_VALUE;

        // 双重循环遍历所有可能的网格位置
        for (int y1 = maxY; y1 >= 0; y1--) {
            // Tries positions from the bottom-right toward the top-left; if spanY exceeds mVCells
            // the outer loop never runs and null is returned.
            for (int x1 = mHCells - spanX; x1 >= 0; x1--) {
                // 根据参数决定是否进行布局边界检查
                if (ignoreOutOfGridBounds) {
                    // 忽略边界检查时，直接通过监听器获取位置
                    onFindNearestVacantAreaListener.onFindNearestVacantArea(x1, y1, xy);
                } else {
                    // 进行边界检查，确保位置在有效范围内
                    if (!mLayoutDropRule.isLegalXY(x1, y1, spanX, spanY)) {
                        continue;
                    }
                    // With ignoreOutOfGridBounds the drop rule is skipped here, though the loop
                    // bounds still keep the span inside the grid.
                    onFindNearestVacantAreaListener.onFindNearestVacantArea(x1, y1, xy);
                }

                // 计算当前网格中心与目标位置的欧几里得距离的平方
                double distance = Math.pow(xy[0] - x, 2) + Math.pow(xy[1] - y, 2);

                // 剪枝：如果当前距离已经大于或等于已知最短距离，跳过后续检查
                if (Double.compare(distance, minDistance) >= 0) {
                    // Pruning before the occupancy check saves a full area scan; with equal
                    // distances the position tried first, the lower and further-right one, is
                    // kept.
                    continue;
                }

                // 如果需要排除已占用位置且当前位置被占用，跳过
                if (!ignoreOccupied && isCellOccupied(x1, y1, spanX, spanY)) {
                    // isCellOccupied applies the drop rule again, so illegal positions are still
                    // rejected unless ignoreOccupied is true.
                    continue;
                }

                // 保存当前最短距离信息
                tmpXY[0] = x1;
                tmpXY[1] = y1;
                minDistance = distance;
            }
        }

        // 检查是否找到了合适的位置，如果最短距离未被更新，说明没有找到合适的位置
        if (Double.compare(minDistance, Double.MAX_VALUE) < 0) {
            // minDistance still at MAX_VALUE means no position qualified.
            return tmpXY;
        } else {
            return null;
        }
    }

    private int cellToPositionIndex(int cellX, int cellY) {
        // Inverse of positionIndexToCell. Example: 4 columns, (2,1) gives index 6 LTR; RTL gives 1
        // + 4 = 5.
        int x = DeviceConfig.isLayoutRtl() ? mHCells - cellX - 1 : cellX;
        return x + cellY * mHCells;
    }

    public void fillEmptyCellAuto(int cellX, int cellY) {
        Log.d("GridOccupancyController", String.format("Start filling empty cell auto on cellX=%d,cellY=%d with mHCells=%d,mVCells=%d", cellX, cellY, mHCells, mVCells));
        // Negative coordinates are caught by isCellOccupied, which treats out-of-range cells as
        // occupied.
        if (cellX >= mHCells || cellY >= mVCells || isCellOccupied(cellX, cellY, 1, 1)) {
            Log.d("GridOccupancyController", "Fail to fill empty cell auto");
            return;
        }
        // Backed up before any move so a rollback can undo the fill.
        this.backupLayout();

        int index = cellToPositionIndex(cellX, cellY);
        // Each later 1x1 item moves into the current hole, and the hole moves to its old index;
        // multi-cell items and views without an ItemInfo tag stay put and are jumped over.
        for (int i = index + 1; i < mTotalCells; i++) {
            this.positionIndexToCell(i, mCellXY);
            View view = mOccupiedCell[mCellXY[0]][mCellXY[1]];
            if (view != null && view.getTag() instanceof ItemInfo) {
                ItemInfo itemInfo = getChildInfo(view);
                if (!(itemInfo.spanX > 1 || itemInfo.spanY > 1)) {
                    mOccupiedCell[mCellXY[0]][mCellXY[1]] = null;
                    positionIndexToCell(index , mCellXY);
                    Log.d("GridOccupancyController", String.format("Move item from (%d,%d) to (%d,%d)",itemInfo.cellX, itemInfo.cellY, this.mCellXY[0], this.mCellXY[1]));
                    itemInfo.cellX = mCellXY[0];
                    itemInfo.cellY = mCellXY[1];
                    mOccupiedCell[itemInfo.cellX][itemInfo.cellY] = view;
                    // Example, 4 wide LTR, hole at 1, 1x1s at 2, 3 and 6, widget over 4, 5, 8, 9:
                    // 2 to 1, 3 to 2, 6 to 3, leaving the hole at 6; no database operations or
                    // relayout follow.
                    index = i;
                }
            }
        }
    }

    public interface onPerformSqueezeCallback {
        void onSuccessMoved(boolean isSpanMove);
    }

    public void resetFirstPos() {
        mFirstPos[0] = 0;
        mFirstPos[1] = 0;
    }

    public View[][] getOcc() {
        // Returns the live array, which transformToHVArray or a new grid load can replace.
        return mOccupiedCell;
    }

    public void rollbackLayout(View cellLayout) {
        if (!mLayoutBackupValid) {
            return;
        }

        // The backup stays valid afterwards, so later rollbacks restore the same snapshot.
        if (copyOccupiedCells(mOccupiedCellBak, mOccupiedCell)) {
            // 布局发生了变化，需要重新排列所有item
            relayoutByOccupiedCells(cellLayout);
        }
    }

    public void relayoutByOccupiedCells(View cellLayout) {
        // Rewrites item positions from the restored map and clears mFirstPos before the layout
        // request.
        saveByOccupiedCells(cellLayout);

        resetFirstPos();
        cellLayout.requestLayout();
    }

    public void rollbackLayout1X1AndResetOriginalCell(int cellX, int cellY, View cellLayout) {
        if (!mLayoutBackupValid) {
            return;
        }
        // The original cell is recorded only when the rollback changed something.
        if (copyOccupiedCells(mOccupiedCellBak, mOccupiedCell)) {
            relayoutByOccupiedCells(cellLayout);
            mSqueezeParameter.originalCellX = cellX;
            mSqueezeParameter.originalCellY = cellY;
        }
    }

    public void rollbackLayoutWithoutRelayout() {
        if (!mLayoutBackupValid) {
            return;
        }
        Log.d("GridOccupancyController", "rollbackLayoutWithoutRelayout");
        // ItemInfo positions are not rewritten and no layout is requested, so they may disagree
        // with the map until relayoutByOccupiedCells runs.
        copyOccupiedCells(mOccupiedCellBak, mOccupiedCell);
    }

    public void backupLayoutIfNeed() {
        if (mLayoutBackupValid) {
            return;
        }
        // Keeps an existing valid backup, so repeated calls during one drag preserve the first
        // snapshot.
        backupLayout();
    }

    public void clearBackupLayoutIfNeed() {
        if (!mLayoutBackupValid) {
            return;
        }
        clearBackupLayout();
        mLayoutBackupValid = false;
    }

    public interface OnSaveLayoutListener {
        /**
         * Called by loadGridConfig only after a resized grid has been remapped, always with
         * success set to true.
         */
        void onSaveLayout(boolean success, boolean alignIconsToTop);
    }
}
