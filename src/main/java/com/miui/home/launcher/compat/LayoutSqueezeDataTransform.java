/*
 * Converts a screen's grid of views into a grid of SqueezeInfo records and hands the source and
 * destination grids to a pluggable rule that computes the rearranged layout after a drag.
 * transformToHVArray then turns the destination grid back into views. Both grids are indexed
 * [x][y] and sized by init(), which must run first, and setLayoutSqueezeRule must be called before
 * performSqueeze. transformToSqueezeInfo resets both grids to SqueezeInfo.SPACE, which
 * transformToHVArray relies on because it reads data from every destination cell.
 */
package com.miui.home.launcher.compat;

import android.view.View;

import com.miui.home.launcher.CellBackground;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.bean.SqueezeInfo;
import com.miui.home.launcher.bean.SqueezeParameter;

public class LayoutSqueezeDataTransform {
    protected int mHCells = 0;
    protected int mVCells = 0;
    protected SqueezeInfo[][] mSrcOccupied;
    protected SqueezeInfo[][] mDstOccupied;
    private LayoutSqueezeRule mLayoutSqueezeRule;

    /**
     * Allocates both grids as [x][y]; the view array passed later must use the same layout and be
     * at least this size.
     */
    public void init(int hCells, int vCells) {
        mHCells = hCells;
        mVCells = vCells;
        mSrcOccupied = new SqueezeInfo[mHCells][mVCells];
        mDstOccupied = new SqueezeInfo[mHCells][mVCells];
    }

    public void transformToSqueezeInfo(View[][] occupied) {
        clear();
        for (int y = 0; y < mVCells; y++) {
            for (int x = 0; x < mHCells; x++) {
                // transform view to info, and fill these info with cell occupied
                View view = occupied[x][y];

                // The SPACE identity check skips cells already filled by an item found earlier in
                // the scan, so each multi-cell view yields one SqueezeInfo; CellBackground views
                // are left as space.
                if (view != null && ! (view instanceof CellBackground) && mSrcOccupied[x][y] == SqueezeInfo.SPACE) {
                    ItemInfo info = (ItemInfo) view.getTag();
                    SqueezeInfo.Type type = getInfoType(info);
                    // Position and span come from the item's tag, not from the scan indices, so
                    // the record covers the item's whole rectangle.
                    SqueezeInfo squeezeInfo = new SqueezeInfo(info.cellX, info.cellY, info.spanX, info.spanY, view,
                            type);
                    fillingOccupied(squeezeInfo);
                }
            }
        }
    }

    /**
     * Width 4 or more makes a special widget and any other multi-cell item a widget; 1x1 items are
     * icons unless their itemType is 4, 19 or 6, which count as widgets.
     */
    private SqueezeInfo.Type getInfoType(ItemInfo info) {
        if (info.spanX >= 4) {
            return SqueezeInfo.Type.SPECIAL_WIDGET;
        } else if (info.spanX > 1 || info.spanY > 1) {
            return SqueezeInfo.Type.WIDGET;
        } else if (info.itemType != 4 && info.itemType != 19 && info.itemType != 6) {
            return SqueezeInfo.Type.ICON;
        } else {
            return SqueezeInfo.Type.WIDGET;
        }
    }

    private void fillingOccupied(SqueezeInfo squeezeInfo) {
        for (int y = squeezeInfo.cellY; y < squeezeInfo.cellY + squeezeInfo.spanY; y++) {
            for (int x = squeezeInfo.cellX; x < squeezeInfo.cellX + squeezeInfo.spanX; x++) {
                mSrcOccupied[x][y] = squeezeInfo;
            }
        }
    }

    private void clear() {
        for (int dy = 0; dy < mVCells; dy++) {
            for (int dx = 0; dx < mHCells; dx++) {
                // Both grids are reset so that records from an earlier call never survive into
                // this one.
                mSrcOccupied[dx][dy] = mDstOccupied[dx][dy] =  SqueezeInfo.SPACE;
            }
        }
    }

    public View[][] transformToHVArray() {
        View[][] curScreenOccupied = new View[mHCells][mVCells];
        for (int y = 0; y < mVCells; y++) {
            for (int x = 0; x < mHCells; x++) {
                // Cells whose destination record carries no View stay null in the result.
                SqueezeInfo info = mDstOccupied[x][y];
                Object data = info.data;
                if (data instanceof View) {
                    View view = (View) data;
                    curScreenOccupied[x][y] = view;
                }
            }
        }

        return curScreenOccupied;
    }

    public boolean performSqueeze(SqueezeParameter parameter) {
        // Returns false without calling the rule when init() has not allocated the grids.
        if (mSrcOccupied == null || mSrcOccupied[0] == null) {
            MiuiHomeLog.debug("LayoutSqueezeDataTransform", " not init");
            return false;
        }

        if (parameter.isMultiDrag) {
            return mLayoutSqueezeRule.squeezeFromMultipleDrag(parameter, mSrcOccupied, mDstOccupied);
        } else {
            return mLayoutSqueezeRule.squeezeFromSingleDrag(parameter, mSrcOccupied, mDstOccupied);
        }
    }

    public void setLayoutSqueezeRule(LayoutSqueezeRule layoutSqueezeRule) {
        mLayoutSqueezeRule = layoutSqueezeRule;
    }
}
