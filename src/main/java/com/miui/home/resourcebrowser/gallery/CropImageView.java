/*
 * Image view that overlays HighlightView crop rectangles and keeps each one's matrix matched to
 * the image. zoomTo copies the image matrix into them, translateBy applies the same translation,
 * and onLayout resyncs them all. A touch picks a highlight on down and drags it on move, panning
 * to keep it on screen. On release the view zooms to fit the highlight and recenters.
 */
package com.miui.home.resourcebrowser.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;

class CropImageView extends ImageViewTouchBase {
	ArrayList highlightViews = new ArrayList();
	HighlightView activeHighlight = null;
	int activeHandle;
	float downX;
	float downY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Left overshoot takes priority over right, and top over bottom. If displayRect.left lies 20
	 * px left of mLeft, deltaX is 20 and the image pans 20 px right.
	 */
	private void ensureInBounds(HighlightView view) {
		Rect drawRect = view.displayRect;
		int deltaX = Math.max(0, mLeft - drawRect.left);
		int deltaXRight = Math.min(0, mRight - drawRect.right);
		int deltaY = Math.max(0, mTop - drawRect.top);
		int deltaYBottom = Math.min(0, mBottom - drawRect.bottom);
		if (deltaX == 0) {
			deltaX = deltaXRight;
		}
		if (deltaY == 0) {
			deltaY = deltaYBottom;
		}
		if (deltaX != 0 || deltaY != 0) {
			panBy(deltaX, deltaY);
		}
	}

	private void zoomToHighlight(HighlightView hv) {
		Rect rect = hv.displayRect;
		float width = rect.width();
		float height = rect.height();

		float thisWidth = getWidth();
		float thisHeight = getHeight();

		// The zoom makes the highlight fill 60% of the view along its tighter axis, and never goes
		// below 1. For a 1000-wide view, a 300-wide highlight and scale 1, zoomX is 2.0. It animates
		// only when the change exceeds 10% of the target: |2-1|/2 = 0.5.
		float zoomX = thisWidth / width * .6F;
		float zoomY = thisHeight / height * .6F;
		float zoom = Math.min(zoomX, zoomY);
		zoom = zoom * this.getScale();
		zoom = Math.max(1F, zoom);
		if ((Math.abs(zoom - getScale()) / zoom) > .1) {
			// The crop rectangle's center, mapped through the image matrix into view coordinates,
			// is the zoom pivot.
			float[] coordinates = new float[] { hv.cropRect.centerX(),
					hv.cropRect.centerY() };
			getImageMatrix().mapPoints(coordinates);
			zoomToAnimated(zoom, coordinates[0], coordinates[1], 300F);
		}
		// Runs whether or not a zoom animation was started.
		ensureInBounds(hv);
	}

	@Override
	protected void zoomTo(float scale, float centerX, float centerY) {
		super.zoomTo(scale, centerX, centerY);
		for (Iterator iterator = highlightViews.iterator(); iterator.hasNext();) {
			HighlightView hv = (HighlightView) iterator.next();
			hv.mMatrix.set(this.getImageMatrix());
			hv.invalidate();
		}
	}

	@Override
	protected void translateBy(float dx, float dy) {
		super.translateBy(dx, dy);
		for (int i = 0; i < highlightViews.size(); i++) {
			HighlightView hv = (HighlightView) highlightViews.get(i);
			hv.mMatrix.postTranslate(dx, dy);
			hv.invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < highlightViews.size(); i++) {
			((HighlightView) highlightViews.get(i)).draw(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Resyncs only once a bitmap is shown; a focused highlight is also zoomed to fit the new
		// size.
		if (displayBitmap.getBitmap() != null) {
			for (Iterator iterator = highlightViews.iterator(); iterator
					.hasNext();) {
				HighlightView hv = (HighlightView) iterator.next();
				hv.mMatrix.set(this.getImageMatrix());
				hv.invalidate();
				if (hv.focused) {
					zoomToHighlight(hv);
				}
			}
		}
	}

	public void addHighlightView(HighlightView hv) {
		highlightViews.add(hv);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The view requires its context to be CropImageActivity; while that activity is saving,
		// every touch is refused.
		CropImageActivity cropImageActivity = (CropImageActivity) mContext;
		if (cropImageActivity.saving) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The first highlight whose hit code is not 1 takes the gesture; later ones are not
			// checked.
			for (int i = 0; i < highlightViews.size(); i++) {
				HighlightView hv = (HighlightView) highlightViews.get(i);
				int edge = hv.getHitCode(event.getX(), event.getY());
				// 1: no handle hit, 32: inside the crop area
				if (edge != 1) {
					activeHandle = edge;
					activeHighlight = hv;
					downX = event.getX();
					downY = event.getY();
					activeHighlight.setMode(edge == 32 ? ModifyMode.Move
							: ModifyMode.Grow);
					break;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (activeHighlight != null) {
				zoomToHighlight(activeHighlight);
				activeHighlight.setMode(ModifyMode.None);
			}
			activeHighlight = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (activeHighlight != null) {
				activeHighlight.applyDrag(activeHandle, event.getX() - downX,
						event.getY() - downY);
				// Resetting the anchor on each move makes applyDrag receive per-event deltas, not
				// totals since the down event.
				downX = event.getX();
				downY = event.getY();
				ensureInBounds(activeHighlight);
			}
			break;
		}

		// Release always recenters; a move recenters only when the scale is exactly 1.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			center(true, true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (getScale() == 1F) {
				center(true, true);
			}
			break;
		}
		return true;
	}
}
