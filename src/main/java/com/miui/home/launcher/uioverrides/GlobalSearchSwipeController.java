/*
 * Decides from the launcher's touch stream whether a downward drag on the home screen should open
 * global search, and takes the gesture when it should. On ACTION_DOWN, canInterceptTouch checks
 * launcher state, overlays and floating views once and stores the result in mCanIntercept, which
 * later events of the same gesture reuse. The start point of each pointer is kept by pointer id,
 * so move distances are measured from where that finger went down. When a move falls in the
 * pull-down zone, either search or a one-time tips dialog opens and true is returned;
 * onControllerTouchEvent then consumes the rest of the gesture.
 */
package com.miui.home.launcher.uioverrides;

import android.graphics.PointF;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.mi.appfinder.launcher.globalsearch.FinderGlobalSearchUtil;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.ElderlyManUtils;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.GlobalSearchUtil;
import com.miui.home.launcher.LauncherSoscController;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.SlideUpDownTipsController;
import com.miui.home.launcher.overlay.search.SearchTouchAreaController;
import com.miui.home.launcher.util.SwipeTouchController;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.PullVerticalEvent;

import miui.os.Build;

public class GlobalSearchSwipeController implements SwipeTouchController {

    /**
     * Set through requestDisallowInterceptTouchEventVertical; while true, every intercept call
     * returns false before any state is read or written, so a down that arrives then does not
     * reset mCanIntercept.
     */
    private boolean mDisallowIntercept;
    private BaseLauncher mLauncher;
    /**
     * The result for the current gesture; it is computed only on ACTION_DOWN and can be cleared
     * partway through a gesture by horizontal movement past the slop.
     */
    private boolean mCanIntercept;
    /**
     * Start points keyed by pointer id; a later down with the same id overwrites its entry, and
     * entries are never removed here.
     */
    private final SparseArray<PointF> mDownEventsPosition;
    private final SearchTouchAreaController mSearchTouchAreaController;

    public GlobalSearchSwipeController(BaseLauncher launcher) {
        mLauncher = launcher;
        mDownEventsPosition = new SparseArray<>();
        mSearchTouchAreaController = new SearchTouchAreaController();
        mSearchTouchAreaController.setTouchArea(launcher.getDragLayer());
    }

    @Override
    public void requestDisallowInterceptTouchEventHorizontal(boolean disallow) {
        // horizontal requests are ignored
    }

    @Override
    public void requestDisallowInterceptTouchEventVertical(boolean disallow) {
        mDisallowIntercept = disallow;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if (mDisallowIntercept) {
            return false;
        }
        
        int action = ev.getActionMasked();
        int pointerIndex = ev.getActionIndex();
        int pointerId = ev.getPointerId(pointerIndex);

        // Each down re-runs every check, so a refusal from the previous gesture does not carry
        // over.
        if (action == MotionEvent.ACTION_DOWN) {
            mCanIntercept = canInterceptTouch(ev);
            if (!mCanIntercept) {
                return false;
            } else {
                // getX()/getY() without an index read pointer 0, which is the only pointer at
                // ACTION_DOWN.
                mDownEventsPosition.put(pointerId, new PointF(ev.getX(), ev.getY()));
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger records its own start from its action index; this is stored even
            // when mCanIntercept is false, but the check below then ignores it.
            mDownEventsPosition.put(pointerId, new PointF(ev.getX(pointerIndex), ev.getY(pointerIndex)));
        }

        // Editing is checked on every event, not only at down, so entering edit mode mid-gesture
        // stops the pull.
        if (mLauncher.isInEditing()) {
            return false;
        }

        if (!mCanIntercept) {
            return false;
        }

        // For ACTION_MOVE, getActionIndex is 0, so the distance is always measured for the pointer
        // at index 0.
        if (action == MotionEvent.ACTION_MOVE) {
            PointF pointF = mDownEventsPosition.get(pointerId);
            // A move whose pointer has no recorded down is not claimed, for example when the down
            // arrived while interception was disallowed.
            if (pointF == null) {
                return false;
            }
            // Distances are signed, and a positive yDist means the finger moved down; for example,
            // down at (300, 200) and a move to (310, 320) give yDist 120 and xDist 10 for the zone
            // check.
            float yDist = ev.getY(pointerIndex) - pointF.y;
            float xDist = ev.getX(pointerIndex) - pointF.x;
            // A zone match is ignored while getSoscEvent().isSoscSplit() reports true.
            if (mSearchTouchAreaController.isInPullDownToSearchZone(yDist, xDist, ev, pointF)
                    && !LauncherSoscController.getInstance().getSoscEvent().isSoscSplit()) {
                // International builds read the one-time tips flag from the finder utility and
                // other builds from GlobalSearchUtil. In both, the first qualifying pull shows
                // tips and clears the flag, so the next pull opens search directly.
                if (Build.IS_INTERNATIONAL_BUILD) {
                    if (FinderGlobalSearchUtil.needShowSwipeDownDialog()) {
                        showPullDownTipsDialog();
                        FinderGlobalSearchUtil.setSwipeDownDialogShowed();
                    } else {
                        AnalyticalDataCollector.trackHomePullDown("global_search");
                        mLauncher.getSearchBarContainer().openSearch("home_down");
                    }
                } else {
                    if (GlobalSearchUtil.isShowPullToSearchTips()) {
                        showPullDownTipsDialog();
                        GlobalSearchUtil.setShowPullToSearchTips(false);
                    } else {
                        AnalyticalDataCollector.trackHomePullDown("global_search");
                        mLauncher.getSearchBarContainer().openSearch("home_down");
                    }
                }
                // Sent on both the tips path and the open path, after the UI call and before the
                // gesture is claimed.
                StateManager.Companion.getInstance().sendEvent(new PullVerticalEvent());
                return true;
            } else {
                // Horizontal movement beyond the slop stops interception for this gesture
                if (Math.abs(xDist) > mSearchTouchAreaController.getTouchSlop()) {
                    // Once this is false, every later event of the gesture returns false at the
                    // check above until the next down; with a slop of 24, a move with xDist of -30
                    // lands here.
                    mCanIntercept = false;
                }
            }
        }
        return false;
    }

    /**
     * Any closing animation is cancelled before the tips appear; search opens only from the
     * positive button, and the container is null-checked because the callback runs later.
     */
    private void showPullDownTipsDialog() {
        ConnectAnimManager.getInstance().cancelClosingAnim();
        mLauncher.showPullDownTips(new SlideUpDownTipsController.ICallBack() {
            @Override
            public void positiveButtonClick() {
                AnalyticalDataCollector.trackHomePullDown("global_search");
                if (mLauncher.getSearchBarContainer() != null) {
                    mLauncher.getSearchBarContainer().openSearch("home_down");
                }
            }
        });
    }

    /**
     * The checks run in order, and the first one that fails logs its reason and returns false. The
     * result is true only when no floating view is open over the drag layer.
     */
    protected boolean canInterceptTouch(MotionEvent ev) {
        if (!isPullDownGestureGlobalSearch()) {
            Log.d("Launcher.Search", "!GlobalSearchUtil.isPullDownGestureGlobalSearch()");
            return false;
        } else if (ElderlyManUtils.isElderlyManEnable(Application.getInstance())) {
            MiuiHomeLog.log("Launcher.Search", "ElderlyManUtils.isElderlyManEnable(Application.getInstance())");
            return false;
        } else if (!mLauncher.isInState(LauncherState.NORMAL)) {
            MiuiHomeLog.log("Launcher.Search", "!mLauncher.isInState(LauncherState.NORMAL)");
            return false;
        } else if (mLauncher.isInNormalEditing()) {
            MiuiHomeLog.log("Launcher.Search", "mLauncher.isInNormalEditing()");
            return false;
        } else {
            boolean isSupportKeepAlive = isSupportKeepSearchAlive();
            boolean assistantShowing = mLauncher.getAssistantOverlayController().isShow();
            boolean feedShowing = mLauncher.getFeedOverlayController().isShow();
            // The non-short-circuit | evaluates both flags but gives the same result as ||; in
            // keep-alive mode, a showing assistant or feed overlay refuses the gesture.
            if (isSupportKeepAlive && (assistantShowing | feedShowing)) {
                MiuiHomeLog.log("Launcher.Search", "GlobalSearchSwipeController return isSupportKeepAlive:" + isSupportKeepAlive
                        + " assistantShowing:" + assistantShowing + " feedShowing:" + feedShowing);
                return false;
            }
            if (!mLauncher.canTouchControllerInterceptTouchEvent(false)) {
                MiuiHomeLog.log("Launcher.Search", "canTouchControllerInterceptTouchEvent(false)");
                return false;
            } else if (mLauncher.isInLayoutPreview()) {
                MiuiHomeLog.log("Launcher.Search", "mLauncher.isInLayoutPreview()");
                return false;
            } else if (ev.getY() > DeviceConfigs.getScreenHeight()) {
                MiuiHomeLog.log("Launcher.Search", "ev.getY() > DeviceConfig.getScreenHeight()");
                return false;
            } else {
                return AbstractFloatingView.getTopOpenView(mLauncher.getDragLayer()) == null;
            }
        }
    }

    /**
     * The build flag chooses which utility's pull-down setting applies; isSupportKeepSearchAlive
     * below follows the same split.
     */
    private boolean isPullDownGestureGlobalSearch() {
        return Build.IS_INTERNATIONAL_BUILD
                ? FinderGlobalSearchUtil.isPullDownGestureGlobalSearch()
                : GlobalSearchUtil.isPullDownGestureGlobalSearch();
    }

    private boolean isSupportKeepSearchAlive() {
        return Build.IS_INTERNATIONAL_BUILD
                ? FinderGlobalSearchUtil.isSupportKeepSearchAlive(mLauncher)
                : GlobalSearchUtil.isSupportKeepSearchAlive();
    }

    /**
     * Every event is consumed without further action, because search was already opened during
     * interception.
     */
    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        return true;
    }
}
