/*
 * Lays out denomination amounts as a grid of tappable text cells, three per row, with each cell
 * keeping a 5:2 width-to-height shape. setDenominations copies the amounts and rebuilds the child
 * views through populateViews. onMeasure derives the cell size from the available width, and
 * onLayout places each child by its index. Each child's tag holds its amount as a Long, and all
 * children share one click listener, which is built with this grid. selected, selectedView and
 * selectListener are package-visible so that listener can reach them.
 */
package com.xiaomi.xmsf.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.home.R;

import java.util.ArrayList;

/**
 * Grid view which fits for 3 Children in a row.
 */
public class DenominationGrid extends ViewGroup {
	private OnClickListener childClickListener = new GridItemClickListener(this);

	DenominationListener selectListener;
	private ArrayList denominations;
	private int cellWidth, cellHeight;
	private int gap = getResources().getDimensionPixelSize(
			R.dimen.grid_gap);
	private int columns = 3;

	// ratio = width : height = denominator : numerator
	private int ratioDenominator = 5;
	private int ratioNumerator = 2;
	View selectedView;
	Long selected;

	public DenominationGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The column is index modulo columns; for example, with cellWidth 346 and gap 20, index 4 sits
	 * in column 1 at x offset 1 * (346 + 20) = 366.
	 */
	private int getColumnOffset(int index) {
		return (index % columns) * (cellWidth + gap);
	}

	/**
	 * The row is index divided by columns, so indexes 3 to 5 share row 1.
	 */
	private int getRowOffset(int index) {
		return (index / columns) * (cellHeight + gap);
	}

	/**
	 * Despite the name, this returns the cell's right edge: the column offset plus the child's
	 * width. getYPosition likewise returns the bottom edge.
	 */
	private int getXPosition(int index, int childWidth) {
		return getColumnOffset(index) + childWidth;
	}

	private int getYPosition(int index, int childHeight) {
		return getRowOffset(index) + childHeight;
	}

	/**
	 * All children are removed and rebuilt each time, so a previously selected view is detached
	 * along with the rest.
	 */
	private void populateViews() {
		removeAllViews();
		for (Object temp : denominations) {
			long denom = (Long) temp;
			TextView child = (TextView) LayoutInflater.from(mContext).inflate(
					R.layout.recharge_grid_item, this, false);
			child.setText(mContext.getString(R.string.recharge_denomination,
					denom));
			child.setTag(denom);
			child.setOnClickListener(childClickListener);
			addView(child);
		}
		requestLayout();
	}

	public void setSelectListener(DenominationListener selectListener) {
		this.selectListener = selectListener;
	}

	/**
	 * Each long is boxed into the list, and the selection is cleared before the views are rebuilt;
	 * a null array throws in the loop.
	 */
	public void setDenominations(long[] denominations) {
		this.denominations = new ArrayList();
		for (long denom : denominations)
			this.denominations.add(denom);
		this.selected = null;
		populateViews();
	}

	public Long getSelected() {
		return selected;
	}

	public void clearSelection() {
		this.selected = null;
		if (selectedView != null)
			selectedView.setSelected(false);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			// Padding is added to both edges of each cell, so cells start inside the padded area.
			int left = this.mPaddingLeft + getColumnOffset(i);
			int top = this.mPaddingTop + getRowOffset(i);
			int right = this.mPaddingLeft + getXPosition(i, width);
			int bottom = this.mPaddingTop + getYPosition(i, height);
			child.layout(left, top, right, bottom);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightExect = 0;
		// Worked example: for a width of 1080, no padding and a gap of 20, cellWidth = (1080 - 40)
		// / 3 = 346 after integer division, and cellHeight = 346 * 2 / 5 = 138.
		cellWidth = (width - mPaddingLeft - mPaddingRight - (columns - 1) * gap)
				/ columns;
		cellHeight = cellWidth * ratioNumerator / ratioDenominator;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(
					MeasureSpec.makeMeasureSpec(cellWidth,
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cellHeight,
							MeasureSpec.EXACTLY));
			// Tracks the bottom edge of the lowest row; with seven children, the last index 6 is
			// in row 2, giving 2 * (138 + 20) + 138 = 454. With no children, the height is the
			// padding only.
			heightExect = Math.max(heightExect,
					getYPosition(i, cellHeight));
		}
		int height = heightExect + mPaddingTop + mPaddingBottom;
		// The width is taken straight from the spec size, whatever the spec's mode.
		setMeasuredDimension(width, height);
	}

}
