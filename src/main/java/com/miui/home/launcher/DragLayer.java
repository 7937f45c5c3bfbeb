/*
 * Draws the layer's children under an optional clip while a drag runs. After the children, it
 * draws the attached parasitic objects each frame until each one reports that it is done.
 * setLauncher builds the base list of touch controllers and puts the widget resize controller
 * ahead of them. The assistant, feed and search overlay controllers are added at the front or
 * removed as their overlays are set. The layer also answers questions about resize frames and
 * status-bar pulls, pulses located icons, and sets wallpaper offsets from the workspace page.
 */
package com.miui.home.launcher;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.miui.home.dragdrop.IDragLayer;
import com.miui.home.folder.api.IFolderIcon;
import com.miui.home.icon.DesktopIcon;
import com.miui.home.launcher.common.ParasiticDrawingObject;
import com.miui.home.launcher.overlay.LauncherOverlay;
import com.miui.home.launcher.overlay.assistant.AssistantOverlaySwipeController;
import com.miui.home.launcher.overlay.assistant.AssistantOverlayTransitionController;
import com.miui.home.launcher.overlay.feed.FeedOverlaySwipeController;
import com.miui.home.launcher.overlay.search.SearchOverlaySwipeController;
import com.miui.home.launcher.touch.FeedSwipeController;
import com.miui.home.launcher.uioverrides.AllAppsSwipeController;
import com.miui.home.launcher.uioverrides.GlobalSearchSwipeController;
import com.miui.home.launcher.uioverrides.StatusBarSwipeController;

import java.util.ArrayList;

/**
 * The launcher's main layer: draws the drag views and the objects that ride on it, hands touches
 * to the drag controller and the overlay swipe controllers, and sets the wallpaper offset.
 */
public class DragLayer extends SuperDraglayer implements IDragLayer {
    /**
     * The total pulse length in milliseconds, split evenly: 100 to grow and 100 to shrink back.
     */
    private static final int HIGHLIGHT_DURATION = 200;

    /**
     * Drawn after the children and walked in reverse, so removing an entry does not shift the ones
     * not yet visited.
     */
    private final ArrayList<ParasiticDrawingObject> mParasiticDrawingObjects = new ArrayList<>();
    /**
     * An empty rectangle means no clip.
     */
    private final Rect mClipForDragging = new Rect();
    private AssistantOverlaySwipeController mAssistantSwipeController;
    private FeedOverlaySwipeController mFeedOverlaySwipeController;
    private SearchOverlaySwipeController mSearchSwipeController;
    private FeedSwipeController mFeedSwipeController;
    /**
     * The stack at the most recent setAlpha call, kept for reading through the getter.
     */
    private String mLastSetAlphaStackTrace;
    private WidgetResizeDragController mWidgetResizeController;

    public DragLayer(Context context) {
        this(context, null);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips its own drawing by default; this turns that drawing on.
        setWillNotDraw(false);
        // Takes the focus that the state manager hands it after each state change itself, so the
        // focus does not fall through to the drawer's search box.
        setFocusableInTouchMode(true);
    }

    public void setLauncher(BaseLauncher launcher) {
        mLauncher = (Launcher) launcher;
        // Clearing first means a later call rebuilds the base set instead of adding duplicates.
        mControllers.clear();
        mControllers.add(new AllAppsSwipeController(launcher));
        mControllers.add(new GlobalSearchSwipeController(launcher));
        mControllers.add(new StatusBarSwipeController(launcher));
        // Receives mDragController as it is at the time of this call.
        mWidgetResizeController = new WidgetResizeDragController(getContext(), launcher, mDragController, this);
        // Added at the front after the three others, so it comes ahead of them in the list.
        mControllers.addFirst(mWidgetResizeController);
    }

    /** Routes a down on a resize frame's handle to the frame; made with the launcher. */
    public WidgetResizeDragController getWidgetResizeController() {
        return mWidgetResizeController;
    }

    public void setAssistantOverlay(LauncherOverlay overlay) {
        // A null overlay removes the controller and drops the field. A non-null overlay creates a
        // controller only when none exists, so a second overlay set while one is active leaves the
        // first controller and overlay in place.
        if (overlay == null) {
            mControllers.remove(mAssistantSwipeController);
            mAssistantSwipeController = null;
        } else if (mAssistantSwipeController == null) {
            mAssistantSwipeController = new AssistantOverlaySwipeController(mLauncher);
            mControllers.addFirst(mAssistantSwipeController);
            mAssistantSwipeController.setOverlay(overlay);
        }
    }

    public void setAssistantTransitionController(AssistantOverlayTransitionController controller) {
        // Ignored while no assistant controller exists, so this only takes effect after
        // setAssistantOverlay.
        if (mAssistantSwipeController != null) {
            mAssistantSwipeController.setAssistantTransitionController(controller);
        }
    }

    public void setFeedOverlay(LauncherOverlay overlay) {
        if (overlay == null) {
            mControllers.remove(mFeedOverlaySwipeController);
            mFeedOverlaySwipeController = null;
        } else if (mFeedOverlaySwipeController == null) {
            mFeedOverlaySwipeController = new FeedOverlaySwipeController(mLauncher);
            mControllers.addFirst(mFeedOverlaySwipeController);
            mFeedOverlaySwipeController.setOverlay(overlay);
        }
    }

    public void setSearchOverlay(LauncherOverlay overlay) {
        if (overlay == null) {
            mControllers.remove(mSearchSwipeController);
            mSearchSwipeController = null;
        } else if (mSearchSwipeController == null) {
            mSearchSwipeController = new SearchOverlaySwipeController(mLauncher);
            mControllers.addFirst(mSearchSwipeController);
            mSearchSwipeController.setOverlay(overlay);
        }
    }

    public FeedOverlaySwipeController getFeedOverlaySwipeController() {
        return mFeedOverlaySwipeController;
    }

    /** The swipe controller the home feed view uses; made on first use. */
    public FeedSwipeController getFeedSwipeController() {
        // Made on the first call and reused afterward.
        if (mFeedSwipeController == null) {
            mFeedSwipeController = new FeedSwipeController(mLauncher);
        }
        return mFeedSwipeController;
    }

    /** Tells every swipe controller to stop (or resume) taking vertical swipes. */
    public void requestSwipeControllerDisallowInterceptTouchEventVertical(boolean disallow) {
        // Only controllers that are SwipeTouchController instances are told; the others keep their
        // behavior.
        for (com.miui.home.common.TouchController controller : mControllers) {
            if (controller instanceof com.miui.home.launcher.util.SwipeTouchController) {
                ((com.miui.home.launcher.util.SwipeTouchController) controller).requestDisallowInterceptTouchEventVertical(disallow);
            }
        }
    }

    /** True when the event, in this layer's coordinates, falls on the view. */
    public boolean isEventOverView(View view, MotionEvent ev) {
        int[] location = new int[2];
        int[] self = new int[2];
        view.getLocationInWindow(location);
        getLocationInWindow(self);
        // Converts the event point into the view's local coordinates through both window
        // positions. With the layer at (0, 0), the view at (100, 200) and the event at (150, 260),
        // the local point is (50, 60). The left and top edges count as inside; the right and
        // bottom edges do not.
        float x = ev.getX() + self[0] - location[0];
        float y = ev.getY() + self[1] - location[1];
        return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
    }

    @Override
    public void setClipForDragging(Rect dragClipRect) {
        // A null rectangle clears the clip, and the invalidate redraws with the new clip.
        if (dragClipRect == null) {
            mClipForDragging.setEmpty();
        } else {
            mClipForDragging.set(dragClipRect);
        }
        invalidate();
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Builds a full stack trace string on every call.
        mLastSetAlphaStackTrace = Log.getStackTraceString(new Throwable("setAlpha " + alpha));
    }

    public String getLastSetAlphaStackTrace() {
        return mLastSetAlphaStackTrace;
    }

    /** Draws an object on this layer every frame until it says it is done. */
    public void attachParasiticDrawingObject(ParasiticDrawingObject object) {
        // The invalidate starts the drawing loop that dispatchDraw then keeps going.
        mParasiticDrawingObjects.add(object);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The clip applies only while the drag controller reports a drag. Saving and restoring
        // limit it to the children, so parasitic objects draw unclipped.
        int saveCount = canvas.save();
        if (!mClipForDragging.isEmpty() && mDragController != null && mDragController.isDragging()) {
            canvas.clipRect(mClipForDragging);
        }
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
        if (!mParasiticDrawingObjects.isEmpty()) {
            for (int i = mParasiticDrawingObjects.size() - 1; i >= 0; i--) {
                // An object whose draw returns false is removed after that final draw.
                if (!mParasiticDrawingObjects.get(i).draw(canvas)) {
                    mParasiticDrawingObjects.remove(i);
                }
            }
            // The next frame is scheduled only while objects remain, so the loop stops once the
            // last one finishes.
            if (!mParasiticDrawingObjects.isEmpty()) {
                postInvalidateOnAnimation();
            }
        }
    }

    public void clearAllResizeFrames() {
        if (mWidgetResizeController != null) {
            // Frames are committed before they are removed, so a pending resize is applied.
            mWidgetResizeController.clearAllResizeFrames();
        }
        // Walks in reverse because removeViewAt shifts the children after the removed one.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof AppWidgetResizeFrame) {
                ((AppWidgetResizeFrame) child).commitResize();
                removeViewAt(i);
            }
        }
    }

    /** True while a widget resize frame is shown on this layer. */
    public boolean isWidgetBeingResized() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof AppWidgetResizeFrame) {
                return true;
            }
        }
        return false;
    }

    /** True while a pull on the launcher is being handed on to the status bar. */
    public boolean isStatusBarFollowingTouch() {
        for (Object controller : mControllers) {
            // Any status-bar controller that is passing the pull on makes this true.
            if (controller instanceof StatusBarSwipeController
                    && ((StatusBarSwipeController) controller).isDispatchingToStatusBar()) {
                return true;
            }
        }
        return false;
    }

    /** Pulses the icon so the user sees where the app is; answers how long the pulse takes. */
    public int highlightLocatedApp(DesktopIcon icon, boolean isFolder) {
        // A null icon gives 0 and starts no animation.
        return icon == null ? 0 : highlight(icon.getView());
    }

    public int highlightLocatedApp(IFolderIcon icon, boolean isFolder) {
        // Only icons that are views can be animated; any other icon gives 0.
        return icon instanceof View ? highlight((View) icon) : 0;
    }

    private int highlight(View view) {
        // Grows to 1.2x over 100 ms, and the end action shrinks it back over 100 ms. The return
        // value does not wait for the animation.
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(HIGHLIGHT_DURATION / 2)
                .withEndAction(() -> view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(HIGHLIGHT_DURATION / 2).start())
                .start();
        return HIGHLIGHT_DURATION;
    }

    /** Sets the wallpaper offset from the workspace's current screen. */
    public void updateWallpaperOffset() {
        if (mLauncher == null || mLauncher.getWorkspace() == null) {
            return;
        }
        Workspace workspace = mLauncher.getWorkspace();
        int count = workspace.getScreenCount();
        // The step is each page's share of the wallpaper's range. With 5 screens the step is 0.25,
        // so screen 2 gets offset 0.5. A single screen gets step 0 and the centered offset 0.5.
        float step = count > 1 ? 1.0f / (count - 1) : 0f;
        float offset = count > 1 ? workspace.getCurrentScreenIndex() * step : 0.5f;
        updateWallpaperOffset(offset, 0.5f, step, 0f);
    }

    public boolean updateWallpaperOffset(float xOffset, float yOffset, float xStep, float yStep) {
        // Without a window token the layer is detached, so nothing is set and false is returned.
        if (getWindowToken() == null) {
            return false;
        }
        WallpaperManager manager = WallpaperManager.getInstance(getContext());
        // The steps are set before the offsets they apply to.
        manager.setWallpaperOffsetSteps(xStep, yStep);
        manager.setWallpaperOffsets(getWindowToken(), xOffset, yOffset);
        return true;
    }
}
