package com.xiaomi.xmsf.payment;

import android.view.View;

/** Stand-in for the denomination grid's cell click (not served): selects the tapped cell and reports its value. */
class GridItemClickListener implements View.OnClickListener {
    private final DenominationGrid mGrid;

    GridItemClickListener(DenominationGrid grid) {
        mGrid = grid;
    }

    @Override
    public void onClick(View v) {
        mGrid.clearSelection();
        v.setSelected(true);
        mGrid.selectedView = v;
        mGrid.selected = (Long) v.getTag();
        if (mGrid.selectListener != null) {
            mGrid.selectListener.onDenominationSelected(mGrid.selected);
        }
    }
}
