/*
 * Models the bottom gesture strip as up to three sub-rectangles (left, centre and right) that
 * follow the split layout reported by GestureSoscController. The constructor subscribes to that
 * controller and to RelayIconManager. Controller callbacks pull copies of the root and two pane
 * bounds, and onSoscStateChanged recomputes only when the stored state differs. updateRegion picks
 * a layout from the controller's split type and reads GestureOperationHelper.sBottomRegionHeight;
 * GestureOperationHelper also calls it directly in normal mode. Hit-testing goes through the
 * overridden contains, which excludes the relay area; the inherited RectF coordinates are never
 * set by this class.
 */
package com.miui.home.recents;

import android.graphics.Rect;
import android.graphics.RectF;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.relay.RelayIconManager;
import com.miui.home.recents.util.Utilities;

public class GestureTraggeRange extends RectF implements GestureSoscController.GestureSoscListener,
        RelayIconManager.RelayAreaListener {

    /**
     * Screen-coordinate sub-strips. Every branch of updateRegion either sets or empties each of
     * the three, and an empty RectF matches no point.
     */
    private RectF mLeftRange = new RectF();
    private RectF mCenterRange = new RectF();
    private RectF mRightRange = new RectF();

    /**
     * Last values received by onSoscStateChanged, compared field by field to skip needless
     * recomputes. mLotBounds and mRobBounds can later be cropped or edited by updateRegion.
     */
    private Rect mRootBounds = new Rect();
    private Rect mLotBounds = new Rect();
    private Rect mRobBounds = new Rect();
    /**
     * Stays empty until onRelayAreaChanged fills it; while empty, nothing is excluded from
     * contains.
     */
    private RectF mRelayAreaRect = new RectF();

    /**
     * Starts at -1, a value the default layout branch treats like -3 when choosing the landscape
     * shape.
     */
    private int mState = -1;
    private boolean mIsMinimized;
    private int mMinimizedSize;

    public GestureTraggeRange() {
        GestureSoscController.getInstance().addGestureSoscListener(this);
        RelayIconManager.getInstance().registerRelayAreaListener(this);
    }

    /**
     * Example: with a relay area of (900,2300,1000,2400), the point (950,2350) is rejected even if
     * it lies in the centre strip.
     */
    @Override
    public boolean contains(float x, float y) {
        return (isLeftRange(x, y) || isCenterRange(x, y) || isRightRange(x, y))
                && (mRelayAreaRect.isEmpty() || !mRelayAreaRect.contains(x, y));
    }

    public boolean isRightRange(float x, float y) {
        return mRightRange.contains(x, y);
    }

    public boolean isCenterRange(float x, float y) {
        return mCenterRange.contains(x, y);
    }

    public boolean isLeftRange(float x, float y) {
        return mLeftRange.contains(x, y);
    }

    /**
     * Both controller callbacks run the same full refresh, which recomputes only if some value
     * changed.
     */
    @Override
    public void onSplitBoundsChanged() {
        updateFromSoscController();
    }

    @Override
    public void onPredictAndCallbackStateChanged() {
        updateFromSoscController();
    }

    /** Copies are taken, because updateRegion may change the stored bounds in place. */
    private void updateFromSoscController() {
        GestureSoscController controller = GestureSoscController.getInstance();
        onSoscStateChanged(new Rect(controller.getRootBounds()), new Rect(controller.getLeftOrTopBounds()),
                new Rect(controller.getRightOrBottomBounds()), controller.getPredictAndCallbackState(),
                controller.isMinimized(), controller.getMinimizedSizeOutOfScreen());
    }

    /**
     * The passed Rects are stored as they are, not copied, and updateRegion may then edit them in
     * place. Callers should hand over their own copies, as updateFromSoscController does.
     */
    public void onSoscStateChanged(Rect rootBounds, Rect lotBounds, Rect robBounds, int state,
            boolean isMinimized, int minimizedSize) {
        if (!mRootBounds.equals(rootBounds)
                || !mLotBounds.equals(lotBounds)
                || !mRobBounds.equals(robBounds)
                || mState != state
                || mIsMinimized != isMinimized
                || mMinimizedSize != minimizedSize) {

            mRootBounds = rootBounds;
            mLotBounds = lotBounds;
            mRobBounds = robBounds;
            mIsMinimized = isMinimized;
            mMinimizedSize = minimizedSize;
            mState = state;

            updateRegion();
        }
    }

    /**
     * Layouts 1 and 4 tile the strip with no gap and no overlap: left runs 16%–86% of the left
     * pane's width, centre runs from that point to 14% into the right pane, and right runs 14%–84%
     * of the right pane, offset by its left edge. Example: a left pane 1000 wide and a right pane
     * starting at 1000 and 1000 wide give 160–860, 860–1140 and 1140–1840.
     */
    public void updateRegion() {
        int splitType = GestureSoscController.getInstance().getSplitType();
        switch (splitType) {
            case 1:
            case 4:
                mCenterRange.set(
                        mLotBounds.width() * 0.86F,
                        mRootBounds.height() - GestureOperationHelper.sBottomRegionHeight,
                        mRobBounds.left + mRobBounds.width() * 0.14F,
                        mRootBounds.height() + 1);

                mLeftRange.set(
                        mLotBounds.width() * 0.16F,
                        mLotBounds.height() - GestureOperationHelper.sBottomRegionHeight,
                        mLotBounds.width() * 0.86F,
                        mLotBounds.height() + 1);

                mRightRange.set(
                        mRobBounds.left + mRobBounds.width() * 0.14F,
                        mRobBounds.height() - GestureOperationHelper.sBottomRegionHeight,
                        mRobBounds.left + mRobBounds.width() * 0.84F,
                        mRobBounds.height() + 1);
                break;
            case 2:
            case 5:
                mCenterRange.setEmpty();
                // The cropped result replaces the stored left-pane bounds.
                mLotBounds = Utilities.cropRectInsideScreenBounds(mLotBounds);

                if (!mIsMinimized) {
                    mLeftRange.set(
                            mLotBounds.width() * 0.16F,
                            mLotBounds.height() - GestureOperationHelper.sBottomRegionHeight,
                            mLotBounds.width() * 0.86F,
                            mLotBounds.height() + 1);

                    mRightRange.set(
                            mRobBounds.left + mRobBounds.width() * 0.14F,
                            mRobBounds.height() - GestureOperationHelper.sBottomRegionHeight,
                            mRobBounds.left + mRobBounds.width() * 0.84F,
                            mRobBounds.height() + 1);
                } else {
                    // Minimized: left covers x 0 to mMinimizedSize along the bottom edge of the
                    // left pane, and right runs from there to 92% of the root width. With a size
                    // of 300 and a root width of 2400, that gives 0–300 and 300–2208.
                    mLeftRange.set(
                            0,
                            mLotBounds.bottom - GestureOperationHelper.sBottomRegionHeight,
                            mMinimizedSize,
                            mLotBounds.bottom + 1);

                    mRightRange.set(
                            mMinimizedSize,
                            mRobBounds.bottom - GestureOperationHelper.sBottomRegionHeight,
                            mRootBounds.width() * 0.92F,
                            mRobBounds.bottom + 1);
                }
                break;
            case 3:
            case 6:
                mCenterRange.setEmpty();
                mRobBounds = Utilities.cropRectInsideScreenBounds(mRobBounds);

                if (!mIsMinimized) {
                    mLeftRange.set(
                            mLotBounds.width() * 0.16F,
                            mLotBounds.height() - GestureOperationHelper.sBottomRegionHeight,
                            mLotBounds.width() * 0.86F,
                            mLotBounds.height() + 1);

                    mRightRange.set(
                            mRobBounds.left + mRobBounds.width() * 0.14F,
                            mRobBounds.height() - GestureOperationHelper.sBottomRegionHeight,
                            mRobBounds.left + mRobBounds.width() * 0.84F,
                            mRobBounds.height() + 1);
                } else {
                    // Minimized: right covers the last mMinimizedSize of the root width, and left
                    // runs from 8% of the root width up to it. With 300 and 2400, that gives
                    // 192–2100 and 2100–2400.
                    mLeftRange.set(
                            mRootBounds.width() * 0.08F,
                            mLotBounds.height() - GestureOperationHelper.sBottomRegionHeight,
                            mRootBounds.width() - mMinimizedSize,
                            mLotBounds.height() + 1);

                    mRightRange.set(
                            mRootBounds.width() - mMinimizedSize,
                            mRobBounds.height() - GestureOperationHelper.sBottomRegionHeight,
                            mRootBounds.width(),
                            mRobBounds.height() + 1);
                }
                break;
            case 11:
                mRightRange.setEmpty();
                // Stretching mRobBounds to the root's right edge, in place, widens its width,
                // which moves the centre strip's right edge computed below.
                mRobBounds.right = mRootBounds.right;

                mLeftRange.set(
                        mLotBounds.width() * 0.16F,
                        mLotBounds.height() - GestureOperationHelper.sBottomRegionHeight,
                        mLotBounds.width() * 0.86F,
                        mLotBounds.height() + 1);

                mCenterRange.set(
                        mLotBounds.width() * 0.86F,
                        mRootBounds.height() - GestureOperationHelper.sBottomRegionHeight,
                        mRobBounds.left + mRobBounds.width() * 0.14F,
                        mRootBounds.height() + 1);
                break;
            case 10:
                mLeftRange.setEmpty();
                // Moving mLotBounds.left to the root's left, in place, changes its width whenever
                // it started further right, and the centre strip's left edge depends on that
                // width.
                mLotBounds.left = mRootBounds.left;

                mRightRange.set(
                        mRobBounds.left + mRobBounds.width() * 0.14F,
                        mRobBounds.height() - GestureOperationHelper.sBottomRegionHeight,
                        mRobBounds.left + mRobBounds.width() * 0.84F,
                        mRobBounds.height() + 1);

                mCenterRange.set(
                        mLotBounds.width() * 0.86F,
                        mRootBounds.height() - GestureOperationHelper.sBottomRegionHeight,
                        mRobBounds.left + mRobBounds.width() * 0.14F,
                        mRootBounds.height() + 1);
                break;
            default: // 仅中间区域可操作
                int realScreenHeight = DeviceConfig.getDeviceRealHeight();
                int realScreenWidth = DeviceConfig.getDeviceRealWidth();

                // Only landscape with mState -1 or -3 swaps the real height and width so the strip
                // lies along the long edge; every other case uses them unswapped. Example at
                // 1080x2400 with a 50 px strip: portrait gives x 86.4–993.6 and y 2350–2401,
                // landscape gives x 192–2208 and y 1030–1081.
                if (GestureOperationHelper.isHorizontal() && (mState == -1 || mState == -3)) {
                    mCenterRange.set(0.08F * realScreenHeight,
                            realScreenWidth - GestureOperationHelper.sBottomRegionHeight,
                            0.92F * realScreenHeight,
                            realScreenWidth + 1);
                } else {
                    mCenterRange.set(0.08F * realScreenWidth,
                            realScreenHeight - GestureOperationHelper.sBottomRegionHeight,
                            0.92F * realScreenWidth,
                            realScreenHeight + 1);
                }

                mLeftRange.setEmpty();
                mRightRange.setEmpty();
                break;
        }
    }

    /**
     * The value is only stored and takes effect on the next contains call; the sub-strips are not
     * recomputed.
     */
    @Override
    public void onRelayAreaChanged(Rect bounds) {
        mRelayAreaRect.set(bounds);
    }

    @Override
    public String toString() {
        return "GestureTraggeRange{" +
                "mLeftRange=" + mLeftRange +
                ", mCenterRange=" + mCenterRange +
                ", mRightRange=" + mRightRange +
                ", mRootBounds=" + mRootBounds +
                ", mLotBounds=" + mLotBounds +
                ", mRobBounds=" + mRobBounds +
                ", mRelayAreaBounds=" + mRelayAreaRect +
                ", mState=" + mState +
                ", mIsMinimized=" + mIsMinimized +
                ", mMinimizedSize=" + mMinimizedSize +
                '}';
    }

    /**
     * These return the live internal rectangles, so callers see later updates, and any change a
     * caller makes alters hit-testing.
     */
    public RectF getLeftRange() {
        return mLeftRange;
    }

    public RectF getRightRange() {
        return mRightRange;
    }
}
