/*
 * Reports a whitelisted app's floating window lifecycle to a remote service. floatingWindow checks
 * the enable property and a lazily loaded package whitelist, starts the background handler on
 * first use and attaches listeners to the view. Attaching and becoming visible post a show event,
 * and detaching or hiding posts a close event. Layout passes during a move post a move start,
 * followed by debounced move-end events. Every event is queued to one HandlerThread, whose handler
 * calls the IFloatingWindow binder and, after a move end, puts the view back in the state where
 * its next layout starts a new move. mFirstMove is shared by the view callbacks and that thread,
 * so every read and write of it is locked.
 */
package android.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Slog;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class FloatingWindowInternalImpl extends FloatingWindowInternalStub {
    private static final String TAG = "FloatingWindowInternalStub";

    private static final boolean DEBUG = SystemProperties.getBoolean("persist.floating.window.debug", false);
    /**
     * Read once when the class loads. When false, isPackageNameInWhitelist rejects every package,
     * so no listener is ever attached.
     */
    private static boolean enable_floating_window = SystemProperties.getBoolean("persist.sys.floating.window", false);

    /**
     * Created by init on the first whitelisted call. Every event from updateFloatingWindowInfo is
     * posted through it, so init must run before any listener fires.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private boolean isInit = false;

    /**
     * Looked up by init and called only from the handler thread.
     */
    private static IFloatingWindow iFloatingWindow = null;
    /**
     * Per view: true when the next layout while the window is shown should start a new move, false
     * while a move is in progress. It is set true on attach and again after each delivered move
     * end.
     */
    private WeakHashMap<WeakReference<View>, Boolean> mFirstMove = new WeakHashMap<>();
    /**
     * Per view, the info of its pending move-end message, so a newer move-end replaces only the
     * pending message of the same view.
     */
    private WeakHashMap<WeakReference<View>, WeakReference<FloatingWindowInfo>> mPendingMoveEnd = new WeakHashMap<>();
    /**
     * Filled once by initWhitelist, from Settings or from the default resource, and afterwards
     * only read by isPackageNameInWhitelist.
     */
    private Set<String> floatingWindowWhiteList = new HashSet<>();

    /**
     * Payload of one handler message. view is set only for move events, so the keys used in
     * mPendingMoveEnd and mFirstMove are the same WeakReference the listeners hold.
     */
    private class FloatingWindowInfo {
        public int[] req_tids;
        public String packageName;
        public Rect bounds;
        public WeakReference<View> view;
        public FloatingWindowInfo(int[] req_tids, String packageName, Rect bounds) {
            this.req_tids = req_tids;
            this.packageName = packageName;
            this.bounds = bounds;
        }
        public void setView(WeakReference<View> view) {
            this.view = view;
        }
    }

    private static final int FLOATING_WINDOW_SHOW = 1;
    private static final int FLOATING_WINDOW_CLOSE = 2;
    private static final int FLOATING_WINDOW_MOVE_START = 3;
    private static final int FLOATING_WINDOW_MOVE_END = 4;
    /**
     * Delay in milliseconds before a move end is delivered. Each newer move end for the same view
     * pushes delivery back by this amount again.
     */
    private static final int TIMEOUT = 150;

    private static final String CLOUD_FLOATING_WINDOW_PRIO = "support_fw_app";

    /**
     * Entry point for each window view. Nothing happens unless the package passes the whitelist
     * check, and the handler is created before any listener can post to it.
     */
    public void floatingWindow(View v, WindowManager.LayoutParams wparams, int pid) {
        final Context context = v.getContext();
        String packageName = context.getPackageName();
        if (isPackageNameInWhitelist(context, packageName)) {
            if (mHandler == null) {
                init();
            }
            attachListener(v, wparams, packageName, pid);
        }
    }

    private boolean isPackageNameInWhitelist(Context context, String packageName) {
        if (!enable_floating_window) {
            Slog.w(TAG, "enable_floating_window: " + enable_floating_window);
            return false;
        }

        // The whitelist is built only on the first check, from that call's context; later calls
        // with other contexts reuse it.
        if (!isInit) {
            initWhitelist(context);
            isInit = true;
        }

        return floatingWindowWhiteList.contains(packageName);
    }

    private void attachListener(final View view, final WindowManager.LayoutParams wparams, final String packageName, final int pid) {
        // One-element arrays let the anonymous listeners below share and change this window's
        // state; each attachListener call gets its own copies.
        final boolean[] mEnterFloatingWindow = new boolean[]{false};
        final long[] mLastTimeFloatingWindowMove = new long[]{0};
        // Holds the last bounds sent with a move start or move end; only debug logging reads it.
        final Rect mRecordBounds = new Rect(-1, -1, -1, -1);
        final WeakReference<View> weakView = new WeakReference<>(view);
        // Starts in the first-move state so that the first layout after the window is shown
        // reports a move start.
        synchronized (mFirstMove) {
            mFirstMove.put(weakView, true);
        }

        final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                long currentTime = System.currentTimeMillis();
                long duration = currentTime - mLastTimeFloatingWindowMove[0];
                // Window position plus the view's right and bottom edges; for example x=100,
                // y=200, mRight=300 and mBottom=400 give Rect(100, 200, 400, 600).
                Rect tempBounds = new Rect(wparams.x, wparams.y, wparams.x + view.mRight, wparams.y + view.mBottom);
                if (mEnterFloatingWindow[0]) {
                    Boolean value;
                    synchronized (mFirstMove) {
                        value = mFirstMove.get(weakView);
                    }
                    // With no first-move entry for this view there is nothing to track, so the
                    // layout pass is ignored.
                    if (value == null) {
                        Slog.d(TAG, "FirstMove value is null");
                        return;
                    }
                    // First layout of a move: report a move start, which also queues a fallback
                    // move end, then clear the flag so that later layouts report move ends.
                    if (value.booleanValue()) {
                        mLastTimeFloatingWindowMove[0] = currentTime;
                        mRecordBounds.set(tempBounds);
                        FloatingWindowInfo info = new FloatingWindowInfo(new int[]{pid}, packageName, tempBounds);
                        info.setView(weakView);
                        updateFloatingWindowInfo(info, FLOATING_WINDOW_MOVE_START);
                        synchronized (mFirstMove) {
                            mFirstMove.put(weakView, false);
                        }
                        if (DEBUG) {
                            Slog.d(TAG, "FirstMove Rect: " + mRecordBounds.flattenToString());
                        }
                    } else if (duration > 100) {
                        mLastTimeFloatingWindowMove[0] = currentTime;
                        mRecordBounds.set(tempBounds);
                        FloatingWindowInfo info = new FloatingWindowInfo(new int[]{pid}, packageName, tempBounds);
                        info.setView(weakView);
                        updateFloatingWindowInfo(info, FLOATING_WINDOW_MOVE_END);
                        if (DEBUG) {
                            Slog.d(TAG, "Move Rect: " + mRecordBounds.flattenToString());
                        }
                    }
                }
            }
        };
        view.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {
                // Layout tracking begins only once the window is attached, and the show event
                // carries the initial bounds.
                view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
                Rect bounds = new Rect(wparams.x, wparams.y, wparams.x + view.mRight, wparams.y + view.mBottom);
                FloatingWindowInfo info = new FloatingWindowInfo(new int[]{pid}, packageName, bounds);
                updateFloatingWindowInfo(info, FLOATING_WINDOW_SHOW);
                // Set after posting, so the layout listener and the visibility handler treat the
                // window as shown from here on.
                mEnterFloatingWindow[0] = true;
                if (DEBUG) {
                    Slog.i(TAG, "onWindowAttached Rect: " + bounds.flattenToString());
                }
            }

            @Override
            public void onWindowDetached() {
                // After reporting the close, this attach listener removes itself, so later
                // attaches of the view are no longer reported through it.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
                FloatingWindowInfo info = new FloatingWindowInfo(new int[]{pid}, packageName, null);
                updateFloatingWindowInfo(info, FLOATING_WINDOW_CLOSE);
                mEnterFloatingWindow[0] = false;
                if (DEBUG) {
                    Slog.i(TAG, "onWindowDetached");
                }
                view.getViewTreeObserver().removeOnWindowAttachListener(this);
            }
        });
        view.getViewTreeObserver().addOnWindowVisibilityChangeListener(new ViewTreeObserver.OnWindowVisibilityChangeListener() {
            @Override
            public void onWindowVisibilityChanged(int visibility) {
                // Becoming visible reports a new show only when no show is active, so an attach
                // followed by VISIBLE does not send two shows.
                if (visibility == ViewGroup.VISIBLE && !mEnterFloatingWindow[0]) {
                    view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
                    Rect bounds = new Rect(wparams.x, wparams.y, wparams.x + view.mRight, wparams.y + view.mBottom);
                    FloatingWindowInfo info = new FloatingWindowInfo(new int[]{pid}, packageName, bounds);
                    updateFloatingWindowInfo(info, FLOATING_WINDOW_SHOW);
                    mEnterFloatingWindow[0] = true;
                    if (DEBUG) {
                        Slog.i(TAG, "VISIBLE Rect: " + bounds.flattenToString());
                    }
                }
                // Hiding mirrors detach but keeps this visibility listener registered, so a later
                // VISIBLE can show the window again.
                if (visibility == ViewGroup.INVISIBLE || visibility == ViewGroup.GONE) {
                    if (mEnterFloatingWindow[0]) {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
                        FloatingWindowInfo info = new FloatingWindowInfo(new int[]{pid}, packageName, null);
                        updateFloatingWindowInfo(info, FLOATING_WINDOW_CLOSE);
                        mEnterFloatingWindow[0] = false;
                        if (DEBUG) {
                            Slog.i(TAG, "INVISIBLE");
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts one event to the handler thread. Show and close go out at once. A move start goes out
     * at once, with a move end queued TIMEOUT ms later. Each further move end replaces the view's
     * queued one. Handler.removeMessages matches msg.obj by identity, so the recorded pending info
     * must be the very object placed in the queued message.
     */
    private void updateFloatingWindowInfo(FloatingWindowInfo info, int senceId) {
        Message msg = mHandler.obtainMessage(senceId);
        msg.obj = info;
        switch (senceId) {
            case FLOATING_WINDOW_SHOW:
            case FLOATING_WINDOW_CLOSE:
                mHandler.sendMessage(msg);
                break;
            case FLOATING_WINDOW_MOVE_END:
                // Looked up by the view's shared WeakReference key; a missing entry or a collected
                // info means there is nothing to cancel.
                WeakReference<FloatingWindowInfo> pendingRef = mPendingMoveEnd.get(info.view);
                FloatingWindowInfo pending = pendingRef != null ? pendingRef.get() : null;
                if (pending != null) {
                    mHandler.removeMessages(senceId, pending);
                }
                mPendingMoveEnd.put(info.view, new WeakReference<>(info));
                mHandler.sendMessageDelayed(msg, TIMEOUT);
                break;
            case FLOATING_WINDOW_MOVE_START:
                mHandler.sendMessage(msg);
                msg = mHandler.obtainMessage(FLOATING_WINDOW_MOVE_END);
                msg.obj = info;
                // Recorded so that the first move end within TIMEOUT cancels this fallback instead
                // of adding a second one.
                mPendingMoveEnd.put(info.view, new WeakReference<>(info));
                mHandler.sendMessageDelayed(msg, TIMEOUT);
                break;
        }
    }

    private void init() {
        // Looks up the service binder by name, then starts the background thread whose handler
        // delivers the events in the order they were posted.
        iFloatingWindow = IFloatingWindow.Stub.asInterface(ServiceManager.getService("miui_multi_sence"));
        mHandlerThread = new HandlerThread("FWhandlerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                FloatingWindowInfo info = (FloatingWindowInfo) msg.obj;
                int[] req_tids = info.req_tids;
                String packageName = info.packageName;
                Rect bounds = info.bounds;
                try {
                    switch(msg.what) {
                        case FLOATING_WINDOW_CLOSE:
                            iFloatingWindow.floatingWindowClose(req_tids, packageName);
                            break;
                        case FLOATING_WINDOW_SHOW:
                            iFloatingWindow.floatingWindowShow(req_tids, packageName, bounds);
                            break;
                        case FLOATING_WINDOW_MOVE_START:
                            iFloatingWindow.floatingWindowMoveStart(req_tids, packageName);
                            break;
                        case FLOATING_WINDOW_MOVE_END:
                            iFloatingWindow.floatingWindowMoveEnd(req_tids, packageName, bounds);
                            // Only after the service has received the move end does the view
                            // return to the first-move state, so the next layout starts a new
                            // move. The lock is needed because the layout listener reads this flag
                            // from the view's side.
                            synchronized (mFirstMove) {
                                mFirstMove.put(info.view, true);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (RemoteException e) {
                    // Binder failures are rethrown on the handler thread as the unchecked
                    // exception built by rethrowFromSystemServer.
                    throw e.rethrowFromSystemServer();
                }
            }
        };
        Slog.w(TAG, "init FloatingWindow");
    }

    private void initWhitelist(Context context) {
        // The Settings.System value takes precedence; only a null or empty value falls back to the
        // packaged string-array resource.
        String cloudFloatingWindowPara = Settings.System.getString(context.getContentResolver(), CLOUD_FLOATING_WINDOW_PRIO);
        if (cloudFloatingWindowPara == null || cloudFloatingWindowPara.length() == 0) {
            // Default whitelist from the framework string-array resource
            String[] FWPackageNames = context.getResources().getStringArray(285409393);
            floatingWindowWhiteList.addAll(Arrays.asList(FWPackageNames));
            if (DEBUG) {
                Slog.w(TAG, "defaultWhiteList: " + floatingWindowWhiteList);
            }
        } else {
            updateFWWhiteListAll(cloudFloatingWindowPara);
        }
    }

    /**
     * Drops the three character codes listed in the cases, then splits the rest on commas; for
     * example "a.b,c.d" becomes {"a.b", "c.d"}. Spaces are kept, so "a.b, c.d" yields " c.d", and
     * String.split discards trailing empty entries.
     */
    private void updateFWWhiteListAll(String whitelistinfo) {
        StringBuilder whitelistinfoModify = new StringBuilder();
        for (char c : whitelistinfo.toCharArray()) {
            switch(c) {
                case 91:
                case 93:
                case 34:
                    break;
                default:
                    whitelistinfoModify.append(c);
                    break;
            }
        }
        synchronized(floatingWindowWhiteList) {
            // Replaces the whole set rather than merging into it.
            floatingWindowWhiteList.clear();
            floatingWindowWhiteList.addAll(Arrays.asList(whitelistinfoModify.toString().split(",")));
        }
        if (DEBUG) {
            Slog.d(TAG, "floatingWindowWhiteList: " + floatingWindowWhiteList);
        }
    }
}
