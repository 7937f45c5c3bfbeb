/*
 * Tracks, per window, the state of views registered through this handler and decides when one
 * wide, centered view with both system bars hidden should switch its window into a maximized media
 * layout, reporting that decision to the window session. onAttachedToWindow creates a
 * MediaViewInfoState inside the WindowInfoState for the view's window token, and
 * onDetachedFromWindow removes it. The shared layout listener posts each layout change to the
 * current thread's handler, and handleMediaViewLayoutChanged then refreshes the geometry and runs
 * handleLayoutChange. updateRequestedVisibleTypes re-evaluates every tracked view when status or
 * navigation bar visibility changes. A view only counts after onAttachedToWindow has registered
 * it, and every entry point except handleMediaViewLayoutChanged does nothing when the feature flag
 * is off.
 */
package android.view;

import android.app.ActivityThread;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.ArrayMap;

import com.android.internal.policy.DecorView;
import com.xiaomi.freeform.MiuiFreeformStub;

import java.util.Map;
import java.util.Optional;

public class MediaViewStateChangeHandlerImpl implements MediaViewStateChangeHandlerStub {

    public static final String TAG = "MediaViewStateChangeHandlerImpl";
    public static final boolean DEBUG = false;

    /**
     * Computed once, when the class loads, from the freeform stub's isTablet() result; every
     * public entry point except handleMediaViewLayoutChanged checks it first.
     */
    public static boolean mIsEnabled = MiuiFreeformStub.getInstance().isTablet();

    /**
     * Each thread lazily gets the ActivityThread's main handler, so layout callbacks are posted
     * there instead of being handled inside the layout pass.
     */
    public static ThreadLocal<Handler> mHandler = ThreadLocal.withInitial(() -> ActivityThread.currentActivityThread().getHandler());

    public boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * One WindowInfoState per window token; an entry is created on the first attach in that window
     * and dropped when its last media view is removed.
     */
    private Map<IBinder, WindowInfoState> mWindowInfoStateMap = new ArrayMap<>();

    /**
     * Registers the view under its window: it snapshots the requested insets, the view's layout
     * frame and its position in the window, then stores the decor view's measured size as the
     * window frame.
     */
    public void onAttachedToWindow(View v) {
        if (!isEnabled())
            return;
        ViewRootImpl vri = v.getViewRootImpl();
        if (vri == null)
            return;

        addWindowInfoStateByWindowToken(v);
        String currentMediaViewToken = generateToken(v);
        int requestedVisibleTypes = vri.getInsetsController().getRequestedVisibleTypes();
        WindowInfoState findWDState = findWDStateByWindowToken(v.getWindowToken());
        findWDState.setRequestedVisibleTypes(requestedVisibleTypes);
        // Removing first means a view attached again replaces its stale entry instead of keeping
        // old expectMaximize or layoutCentered flags.
        findWDState.removeMediaViewInfoState(currentMediaViewToken);

        // The frame uses parent-relative layout bounds, but only its width and height are used
        // later; the window-relative position comes from location.
        Rect frame = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        int[] location = new int[2];
        v.getLocationInWindow(location);
        final MediaViewInfoState mediaViewInfoState = new MediaViewInfoState(currentMediaViewToken, frame, location);
        findWDState.addMediaViewInfoState(currentMediaViewToken, mediaViewInfoState);

        Optional<DecorView> mayBeDecorView = getDecorView(v);
        if (!mayBeDecorView.isPresent()) {
            return;
        }
        findWDState.recordWinFrame(mayBeDecorView.get());
    }

    /**
     * Removes the view's state; if the window was maximized for this view and no other view still
     * expects it, sends an empty frame to restore the normal layout.
     */
    @SuppressWarnings("RedundantCollectionOperation")
    public void onDetachedFromWindow(View v) {
        if (!isEnabled())
            return;

        final IBinder windowToken = v.getWindowToken();
        final WindowInfoState findWDState = findWDStateByWindowToken(windowToken);
        if (findWDState != null) {
            final String currentMediaViewToken = generateToken(v);
            final MediaViewInfoState removedMediaViewInfo = findWDState.removeMediaViewInfoState(currentMediaViewToken);

            // Bars count as visible if either one is requested; the window only maximizes with
            // both hidden, so one visible bar means maximize was being left.
            boolean sysBarVisible = findWDState.statusBarVisible() || findWDState.naviBarVisible();
            boolean shouldRestore;
            if (findWDState.winExpMaximize && sysBarVisible && removedMediaViewInfo != null && removedMediaViewInfo.expectMaximize) {
                shouldRestore = findWDState.hasViewExpectMaximize(removedMediaViewInfo);
                if (!shouldRestore) {
                    // No other media view still expects maximize: restore to non-fullscreen layout.
                    findWDState.notifyMediaViewChanges(removedMediaViewInfo.viewToken, new Rect());
                    // Drop the window entry before returning if it no longer tracks any view.
                    if (findWDState.isEmpty()) {
                        removeWindowInfoState(findWDState);
                    }
                    return;
                }
            }
            // Also reached when another view still expects maximize, so the window stays maximized
            // and its entry survives.
            if (findWDState.isEmpty()) {
                removeWindowInfoState(findWDState);
            }
        }
    }

    private WindowInfoState findWDStateByWindowToken(IBinder windowToken) {
        return mWindowInfoStateMap.get(windowToken);
    }

    /**
     * Adds an entry only when none exists for the token, so several media views in one window
     * share a single WindowInfoState.
     */
    private void addWindowInfoStateByWindowToken(View v) {
        if (!mWindowInfoStateMap.containsKey(v.getWindowToken())) {
            mWindowInfoStateMap.put(v.getWindowToken(), new WindowInfoState(v.getWindowToken(), v.getWindow()));
        }
    }

    private void removeWindowInfoState(WindowInfoState findWDState) {
        if (mWindowInfoStateMap.containsKey(findWDState.windowToken)) {
            mWindowInfoStateMap.remove(findWDState.windowToken);
        }
    }

    /**
     * Registers the one shared listener; its callbacks feed handleMediaViewLayoutChanged through
     * the thread handler.
     */
    public void attachLayoutChangeListener(View v) {
        if (!isEnabled())
            return;

        attach(v);
    }

    private void attach(View v) {
        v.addOnLayoutChangeListener(MediaViewLayoutChangeCallback.getInstance());
    }

    public void onSizeChanged(View v, int w, int h, int oldw, int oldh) {
    }

    /**
     * Entry point for inset visibility changes on a window; unknown windows and changes that touch
     * neither bar are ignored.
     */
    public void updateRequestedVisibleTypes(IBinder windowToken, int requestedVisibleTypes) {
        if (!isEnabled())
            return;

        WindowInfoState state = findWDStateByWindowToken(windowToken);
        if (state != null) {
            // Only status and navigation bar bits count, so a change in other inset types returns
            // false and stores nothing.
            boolean hasChanged = state.requestedVisibleTypesDiff(requestedVisibleTypes);
            if (!hasChanged) {
                return;
            }

            // Window frame has not been measured yet.
            if (state.winFrame.isEmpty()) {
                state.setRequestedVisibleTypes(requestedVisibleTypes);
                return;
            }

            // Stores the new types itself after re-evaluating every tracked view.
            state.handleRQVisibleTypesChange(requestedVisibleTypes);
        }
    }

    /**
     * Runs later on the handler thread, so the view may already be detached; a missing token, a
     * non-decor root or an unregistered view each ends processing quietly.
     */
    @Override
    public void handleMediaViewLayoutChanged(View v, int left, int top, int right, int bottom) {
        Optional<DecorView> mayBeDecorView = getDecorView(v);
        if (!mayBeDecorView.isPresent()) {
            return;
        }
        final IBinder windowToken = v.getWindowToken();
        final WindowInfoState findWinInfoState = findWDStateByWindowToken(windowToken);
        if (findWinInfoState == null) {
            return;
        }

        // The window size is refreshed before evaluation because handleLayoutChange compares the
        // view against winFrame.
        findWinInfoState.recordWinFrame(mayBeDecorView.get());
        String currentMediaViewToken = generateToken(v);
        final MediaViewInfoState findViewInfoState = findWinInfoState.findMediaViewInfoState(currentMediaViewToken);
        if (findViewInfoState == null) {
            return;
        }

        // Both the new bounds and the current position in the window are stored before evaluation,
        // since handleLayoutChange reads both from the state.
        findViewInfoState.recordViewFrame(left, top, right, bottom);
        int[] location = new int[2];
        v.getLocationInWindow(location);
        findViewInfoState.recordLocation(location);
        findWinInfoState.handleLayoutChange(findViewInfoState);
    }

    /**
     * Looks up the root view registered for the view's window token; the result is empty when the
     * view has no token or the root is not a DecorView.
     */
    private static Optional<DecorView> getDecorView(View v) {
        final IBinder windowToken = v.getWindowToken();
        if (windowToken == null)
            return Optional.empty();
        View view = WindowManagerGlobal.getInstance().getWindowView(windowToken);
        if (view != null && view instanceof DecorView) {
            return Optional.of((DecorView) view);
        }
        return Optional.empty();
    }

    /**
     * Allows a 2-pixel tolerance on each axis: with a 1000x600 window, a 998x601 video gives
     * differences of 2 and 1 and returns true.
     */
    public static boolean isNearlyFullscreen(Rect outWinRect, Rect videoRect) {
        if (videoRect.isEmpty() || outWinRect.isEmpty())
            return false;
        return Math.abs(outWinRect.width() - videoRect.width()) <= 2
                && Math.abs(outWinRect.height() - videoRect.height()) <= 2;
    }

    /**
     * The view must be more than 90% of the window width: with a 1000-wide window, 901 passes and
     * 900 does not.
     */
    public static boolean fillHorizontalLayout(Rect winFrame, Rect videoFrame) {
        if (videoFrame.isEmpty()
                || winFrame.isEmpty())
            return false;
        return videoFrame.width() > winFrame.width() * 0.9f;
    }

    /**
     * Returns the center position of the window frame, relative to the window.
     */
    public static int[] getWinMiddleLocation(Rect winFrame) {
        int[] middlePos = new int[2];
        // A null or empty frame yields {0, 0}, the zero values of a new int array.
        if (winFrame == null || winFrame.isEmpty())
            return middlePos;
        middlePos[0] = winFrame.centerX();
        middlePos[1] = winFrame.centerY();
        return middlePos;
    }

    /**
     * Same computation as getWinMiddleLocation; for a view rect (0,100,1200,700) it returns {600,
     * 400}.
     */
    public static int[] getViewMiddleLocation(Rect frame) {
        int[] middlePos = new int[2];
        if (frame == null || frame.isEmpty())
            return middlePos;
        middlePos[0] = frame.centerX();
        middlePos[1] = frame.centerY();
        return middlePos;
    }

    /**
     * Identifies one view instance by its class name and identity hash code, written in both hex
     * and decimal; it is used as the map key.
     */
    private String generateToken(View v) {
        String clazzName = v.getClass().getName();
        String hexToken = Integer.toHexString(System.identityHashCode(v));
        return clazzName + "{hex:" + hexToken + " decimal:" + System.identityHashCode(v) + "}";
    }

    /**
     * Per-window state: requested inset types, the decor's measured size, the window's media views
     * keyed by token, and whether a maximize request is currently in effect.
     */
    public static class WindowInfoState {

        IBinder windowToken;
        IWindow window;
        Rect winFrame;
        /**
         * Starts at the platform default visible types until onAttachedToWindow stores the
         * controller's real value.
         */
        int requestedVisibleTypes = WindowInsets.Type.defaultVisible();

        ArrayMap<String, MediaViewInfoState> mediaViewInfoMap = new ArrayMap<>();

        /**
         * Set only by notifyMediaViewChanges: true after a non-empty frame was sent, false after
         * an empty one.
         */
        boolean winExpMaximize;

        WindowInfoState(IBinder windowToken, IWindow window) {
            this.windowToken = windowToken;
            this.window = window;
            this.winFrame = new Rect();
        }

        void setRequestedVisibleTypes(int requestedVisibleTypes) {
            this.requestedVisibleTypes = requestedVisibleTypes;
        }

        boolean isRequestedVisible(int type) {
            return (requestedVisibleTypes & type) != 0;
        }

        boolean statusBarVisible() {
            return isRequestedVisible(WindowInsets.Type.statusBars());
        }

        boolean naviBarVisible() {
            return isRequestedVisible(WindowInsets.Type.navigationBars());
        }

        boolean sysBarVisible() {
            return isRequestedVisible(WindowInsets.Type.systemBars());
        }

        boolean requestedVisibleTypesDiff(int newRequestType) {
            if (newRequestType != this.requestedVisibleTypes) {
                if (statusBarVisible() != ((newRequestType & WindowInsets.Type.statusBars()) != 0)) {
                    return true;
                }
                if (naviBarVisible() != ((newRequestType & WindowInsets.Type.navigationBars()) != 0)) {
                    return true;
                }
                return false;
            }
            return false;
        }

        MediaViewInfoState findMediaViewInfoState(String currentMediaViewToken) {
            if (mediaViewInfoMap.containsKey(currentMediaViewToken)) {
                return mediaViewInfoMap.get(currentMediaViewToken);
            }
            return null;
        }

        MediaViewInfoState removeMediaViewInfoState(String removedMediaViewToken) {
            if (mediaViewInfoMap.containsKey(removedMediaViewToken)) {
                return mediaViewInfoMap.remove(removedMediaViewToken);
            }
            return null;
        }

        void addMediaViewInfoState(String currentMediaViewToken, MediaViewInfoState infoState) {
            mediaViewInfoMap.put(currentMediaViewToken, infoState);
        }

        boolean isEmpty() {
            return mediaViewInfoMap.isEmpty();
        }

        /**
         * The frame always starts at (0,0), so its center equals half the decor's measured width
         * and height.
         */
        void recordWinFrame(DecorView decorView) {
            winFrame.set(0, 0, decorView.getMeasuredWidth(), decorView.getMeasuredHeight());
        }

        /**
         * Re-evaluates every view after a bar visibility change; at most one notification is sent,
         * and the requested types are always stored before returning.
         */
        void handleRQVisibleTypesChange(int newRequestedVisibleTypes) {
            final boolean statusBarVisible = (newRequestedVisibleTypes & WindowInsets.Type.statusBars()) != 0;
            final boolean naviBarVisible = (newRequestedVisibleTypes & WindowInsets.Type.navigationBars()) != 0;
            // The window is a maximize target only when both status and navigation bars are
            // hidden.
            boolean isMaximizeTarget = !statusBarVisible && !naviBarVisible;

            String newMediaViewToken = "";
            Rect newFrame = new Rect();
            // If already maximized and the bars stay hidden, nothing changes; if the bars come
            // back and no view expects maximize, an empty frame restores the layout.
            if (winExpMaximize) {
                if (isMaximizeTarget) {
                    setRequestedVisibleTypes(newRequestedVisibleTypes);
                    return;
                } else {
                    MediaViewInfoState state = null;
                    // Passing null makes hasViewExpectMaximize consider every tracked view.
                    boolean shouldIgnore = hasViewExpectMaximize(state);
                    if (!shouldIgnore) {
                        // System bars shown again and no view expects maximize: exit maximize.
                        notifyMediaViewChanges(newMediaViewToken, newFrame);
                        setRequestedVisibleTypes(newRequestedVisibleTypes);
                        return;
                    }
                }
            }
            boolean needToNotify = false;

            for (int i = 0; i < mediaViewInfoMap.size(); i++) {
                final MediaViewInfoState infoState = mediaViewInfoMap.valueAt(i);
                // A view that already expects maximize keeps it while it stays centered, whatever
                // the bars do; otherwise it needs to be centered with both bars hidden.
                boolean readyToFullscreen = infoState.expectMaximize ?
                        infoState.layoutCentered : infoState.layoutCentered && isMaximizeTarget;
                if (infoState.expectMaximize != readyToFullscreen) {
                    infoState.expectMaximize = readyToFullscreen;

                    final boolean shouldIgnore = hasViewExpectMaximize(infoState);
                    if (!shouldIgnore) {
                        needToNotify = true;
                        // A later view in the loop overwrites newFrame and newMediaViewToken, so
                        // the last view that changes without another view expecting maximize is
                        // the one reported.
                        newFrame.set(readyToFullscreen ? infoState.frame : new Rect());
                        newMediaViewToken = infoState.viewToken;
                    }
                }
            }
            if (needToNotify) {
                notifyMediaViewChanges(newMediaViewToken, newFrame);
            }
            setRequestedVisibleTypes(newRequestedVisibleTypes);
        }

        /**
         * Decides whether this view should drive maximize from its size, position and the bar
         * state, and notifies only when its expectation flips and the window state differs.
         */
        void handleLayoutChange(final MediaViewInfoState infoState) {
            final Rect videoFrame = infoState.frame;
            final boolean statusBarHide = !statusBarVisible();
            final boolean naviBarBarHide = !naviBarVisible();
            boolean centered = false;

            // Views larger than the window on either axis, or taller than or as tall as they are
            // wide, are skipped without updating layoutCentered.
            if (videoFrame.width() > winFrame.width() || videoFrame.height() > winFrame.height())
                return; // this viewTarget is beyond the range of window

            // views that are not wider than tall are ignored
            if (videoFrame.height() >= videoFrame.width()) {
                return;
            }

            final int[] middleWindowPos = getWinMiddleLocation(winFrame);

            int[] location = infoState.location;
            // Rebuilds the view rect in window coordinates from the recorded location and frame
            // size so its center can be compared with the window center.
            Rect viewRect = new Rect(location[0], location[1], location[0] + videoFrame.width(), location[1] + videoFrame.height());
            final int[] videoViewMiddlePos = getViewMiddleLocation(viewRect);
            // case 1. Maximization of vertical fullscreen layout
            int centeredOffset = 10;
            // Centered means within 10 pixels: with window center y 400, a view center y of 392
            // passes and 389 does not.
            boolean foundVideoViewVertialCentered = Math.abs(videoViewMiddlePos[1] - middleWindowPos[1]) <= centeredOffset;

            //case 2. Maximization of horizontal fullscreen layout
            boolean foundVideoViewHorizontalDisplyed = fillHorizontalLayout(winFrame, videoFrame);
            // Horizontal centering is only accepted when the view also fills more than 90% of the
            // window width.
            boolean foundVideoViewHorizontalCentered = foundVideoViewHorizontalDisplyed && Math.abs(videoViewMiddlePos[0] - middleWindowPos[0]) <= centeredOffset;

            final boolean isVerticalLayout = isVerticalLayout(winFrame);
            // Example: a 1200x800 window with a 1200x600 view at (0,100) has both centers at
            // (600,400) and fills the width, and since the window is not taller than wide,
            // centered becomes true.
            if (foundVideoViewHorizontalCentered) {
                if (!isVerticalLayout) {
                    centered = foundVideoViewHorizontalCentered;
                } else {
                    centered = foundVideoViewHorizontalCentered && foundVideoViewVertialCentered;
                }
            } else if (infoState.expectMaximize && !isVerticalLayout) {
                centered = statusBarHide && naviBarBarHide;
            }
            // Entering maximize also needs both bars hidden; with expectMaximize false, bars
            // hidden and centered true, willMaximize becomes true.
            final boolean willMaximize = infoState.expectMaximize ?
                    centered : centered && (statusBarHide && naviBarBarHide);
            boolean stateChaged = willMaximize != infoState.expectMaximize;
            infoState.layoutCentered = centered;
            if (stateChaged) { // state refresh
                infoState.expectMaximize = willMaximize;
                // Nothing is sent if the window is already in the target state or another view
                // still expects maximize.
                if (willMaximize != winExpMaximize && !hasViewExpectMaximize(infoState)) {
                    notifyMediaViewChanges(infoState.viewToken, willMaximize ? infoState.frame : new Rect());
                }
            }
        }

        private boolean isVerticalLayout(Rect windowFrame) {
            return windowFrame.height() > windowFrame.width();
        }

        /**
         * Returns true when any tracked view other than the argument (matched by viewToken through
         * equals) has expectMaximize set; a null argument checks all views.
         */
        boolean hasViewExpectMaximize(MediaViewInfoState removedMediaView) {
            boolean result = false;
            for (int i = 0; i < mediaViewInfoMap.size(); i++) {
                final MediaViewInfoState mediaViewInfoState = mediaViewInfoMap.valueAt(i);
                result = (removedMediaView == null || !removedMediaView.equals(mediaViewInfoState)) && mediaViewInfoState != null && mediaViewInfoState.expectMaximize;
                if (result)
                    break;
            }
            return result;
        }

        void notifyMediaViewChanges(String currentMediaViewToken, Rect frame) {
            try {
                // The flag is updated before the remote call, so it reflects the request even if
                // the call throws RemoteException.
                winExpMaximize = frame != null && !frame.isEmpty();
                IWindowSession session = WindowManagerGlobal.getWindowSession();
                session.notifyWindowMediaViewChanged(window, currentMediaViewToken, frame);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Per-view snapshot: layout frame, position in the window, and the flags the window logic
     * sets.
     */
    public static class MediaViewInfoState {

        public MediaViewInfoState(String viewToken, Rect frame, int[] location) {
            this.viewToken = viewToken;
            // The frame and location are copied, so later changes to the caller's Rect or array do
            // not affect the stored state.
            this.frame = new Rect(frame);
            this.location = new int[2];
            this.location[0] = location[0];
            this.location[1] = location[1];
        }

        String viewToken;
        boolean layoutCentered;
        Rect frame;
        boolean nearlyFullscreen;
        boolean expectMaximize;
        int[] location;

        void recordViewFrame(int left, int top, int right, int bottom) {
            frame.set(left, top, right, bottom);
        }

        void recordLocation(int[] location) {
            this.location[0] = location[0];
            this.location[1] = location[1];
        }

        @Override
        public boolean equals(Object obj) {
            // Equality depends only on viewToken, which is how hasViewExpectMaximize excludes the
            // view being checked.
            MediaViewInfoState other = (MediaViewInfoState) obj;
            return viewToken.equals(other.viewToken);
        }

        @Override
        public String toString() {
            return "MediaViewInfoState{" +
                    "frame=" + frame +
                    ", layoutCentered=" + layoutCentered +
                    ", nearlyFullscreen=" + nearlyFullscreen +
                    ", expectMaximize=" + expectMaximize +
                    ", viewToken='" + viewToken + '\'' +
                    '}';
        }
    }


    /**
     * One listener instance is shared by every attached view; it only forwards bounds to the
     * handler thread.
     */
    public static class MediaViewLayoutChangeCallback implements View.OnLayoutChangeListener {

        private volatile static MediaViewLayoutChangeCallback instance = null;
        private final static Object INIT_LOCK = new Object();

        private MediaViewLayoutChangeCallback() {
        }

        /**
         * Double-checked locking on INIT_LOCK; the volatile field makes sure other threads see a
         * fully built instance.
         */
        public static MediaViewLayoutChangeCallback getInstance() {
            if (instance == null) {
                synchronized (INIT_LOCK) {
                    if (instance == null) {
                        instance = new MediaViewLayoutChangeCallback();
                    }
                }
            }
            return instance;
        }

        /**
         * Called when the layout bounds of a view changes due to
         * layout processing.
         *
         * @param v         The view whose state has changed.
         * @param left      The new value of the view's left property.
         * @param top       The new value of the view's top property.
         * @param right     The new value of the view's right property.
         * @param bottom    The new value of the view's bottom property.
         * @param oldLeft   The previous value of the view's left property.
         * @param oldTop    The previous value of the view's top property.
         * @param oldRight  The previous value of the view's right property.
         * @param oldBottom The previous value of the view's bottom property.
         */
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The old bounds are dropped; only the new bounds reach the handler, resolved through
            // the stub's instance when the post runs.
            mHandler.get().post(() -> MediaViewStateChangeHandlerStub.getInstance().handleMediaViewLayoutChanged(v, left, top, right, bottom));
        }
    }
}
