package miui.hardware.shoulderkey;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Singleton;
import android.util.Slog;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import miui.util.FeatureParser;

/**
 * ShoulderKeyManager is used for shoulder key communication between framework services and hal extension services.
 *
 * @hide
 */
public class ShoulderKeyManager {
    private static final String TAG = "ShoulderKeyManager";
    /**
     * Read once at class load from the device feature config; each flag defaults to false when
     * absent.
     */
    public static boolean SUPPORT_SHOULDERKEY = FeatureParser.getBoolean("support_shoulder_key", false);
    public static boolean SUPPORT_SHOULDERKEY_MORE = FeatureParser.getBoolean("support_shoulder_key_more", false);
    public static boolean SUPPORT_MIGAMEMACRO = FeatureParser.getBoolean("support_mi_game_macro", false);

    private static final String UNSUPPORT_SHOULEDRKEY = "dosen't support shoulderkey feature!";
    private static final String UNSUPPORT_MIGAME_MACRO = "dosen't support Mi Game Macro!";
    private static final String UNSUPPORT_INJECT_SHOULDERKEY = "mode out of range 2 <= mode <= 4";

    public static final int EXTRA_TYPE_SWITCH = 0;
    public static final int EXTRA_TYPE_KEY = 1;

    public static final int EXTRA_POSITION_LEFT = 0;
    public static final int EXTRA_POSITION_RIGHT = 1;

    // Ids of some trigger actions
    public static final String ACTION_SHOULDERKEY_EVENT = "com.miui.shoulderkey";

    public static final String SERVICE_NAME = "shoulderkey";

    /**
     * Int value of the integer extra key that specifies the type of the event.
     *
     * The value is one of the following: {@code EXTRA_TYPE_SWITCH},{@code EXTRA_TYPE_KEY}.
     */
    public static final String EXTRA_TYPE = "type";

    /**
     * Int value of the integer extra key that specifies the position of shoulderkey.
     *
     * The value is one of the following: {@code EXTRA_POSITION_LEFT},{@code EXTRA_POSITION_RIGHT}.
     *
     */
    public static final String EXTRA_POSITION = "position";

    /**
     * Boolean value of the boolean extra key that specifies the status of switch (on/off);
     * or specifies the status of key (down/up).
     *
     * The value is one of the following: {@code true},{@code false}.
     */
    public static final String EXTRA_ACTION = "action";

    public static final int SHOULDERKEY_EVENT_PRODUCT_ID = 0x0628;

    public ShoulderKeyManager() {
        Slog.d(TAG, "init");
    }

    /**
     * The service binder is looked up on first use and cached for the process, shared by every
     * ShoulderKeyManager instance.
     */
    private static final Singleton<IShoulderKeyManager> IShoulderKeyManagerSingleton =
            new Singleton<IShoulderKeyManager>() {
                @Override
                protected IShoulderKeyManager create() {
                    return IShoulderKeyManager.Stub.asInterface(
                            ServiceManager.getService(SERVICE_NAME));
                }
            };

    private IShoulderKeyManager getService() {
        return IShoulderKeyManagerSingleton.get();
    }

    /**
     * Whether the phone at hand supports shoulder key feature
     *
     * @return {@code true} if this phone supports shoulder key feature; otherwise {@code false}
     */
    public boolean isSupportShoulderKeyFeature() {
        return SUPPORT_SHOULDERKEY;
    }

    /**
     * Whether the phone at hand supports more shoulder keys
     *
     * @return {@code true} if this phone supports more shoulder keys; otherwise {@code false}
     */
    public boolean isSupportShoulderKeyFeatureMore() {
        // The extra-keys flag counts only when the base shoulder key feature is present too.
        return SUPPORT_SHOULDERKEY && SUPPORT_SHOULDERKEY_MORE;
    }

    /**
     * Set {@code keyCode}&{@code duration} Map to the hal extension
     *
     * @param mapper
     */
    public void loadLiftKeyMap(Map mapper) {
        // An unsupported device throws instead of reaching the service; a remote failure below is
        // only logged.
        if (!isSupportShoulderKeyFeature()) {
            throw new UnsupportedOperationException(UNSUPPORT_SHOULEDRKEY);
        }
        try {
            getService().loadLiftKeyMap(mapper);
        } catch (RemoteException e) {
            Slog.e(TAG, "loadLiftKeyMap failed!", e);
        }
    }

    /** Unset the {@code keyCode}&{@code duration} Map */
    public void unloadLiftKeyMap() {
        if (!isSupportShoulderKeyFeature()) {
            throw new UnsupportedOperationException(UNSUPPORT_SHOULEDRKEY);
        }
        try {
            getService().unloadLiftKeyMap();
        } catch (RemoteException e) {
            Slog.e(TAG, "unloadLiftKeyMap failed!", e);
        }
    }

    /**
     * Set {@code InjectMotionEvent}'s status to the hal extension
     *
     * @param enable
     */
    public void setInjectMotionEventStatus(boolean enable) {
        // These injection calls depend on the game macro flag, not on the shoulder key flag.
        if (!SUPPORT_MIGAMEMACRO) {
            throw new UnsupportedOperationException(UNSUPPORT_MIGAME_MACRO);
        }
        try {
            getService().setInjectMotionEventStatus(enable);
        } catch (RemoteException e) {
            Slog.e(TAG, "setInjectMotionEventStatus " + enable + " failed!", e);
        }
    }

    /**
     * Set the touch position and input mode to be injected to fw by hal extension
     * mode   2~4: shoulderkey mode
     * @param event
     * @param mode
     */
    public void injectTouchMotionEventWithMode(MotionEvent event, int mode) {
        if (!SUPPORT_MIGAMEMACRO) {
            throw new UnsupportedOperationException(UNSUPPORT_MIGAME_MACRO);
        }
        // Only modes 2, 3 and 4 are accepted; 1 or 5 throws before any remote call.
        if (2 > mode || mode > 4) {
            throw new IllegalArgumentException(UNSUPPORT_INJECT_SHOULDERKEY);
        }
        try {
            getService().injectTouchMotionEventWithMode(event, mode);
        } catch (RemoteException e) {
            Slog.e(TAG, "injectTouchMotionEventWithMode failed!", e);
        }
    }

    /**
     * Set the touch position to be injected to fw by hal extension
     *
     * @param event
     */
    public void injectTouchMotionEvent(MotionEvent event) {
        if (!SUPPORT_MIGAMEMACRO) {
            throw new UnsupportedOperationException(UNSUPPORT_MIGAME_MACRO);
        }
        try {
            getService().injectTouchMotionEvent(event);
        } catch (RemoteException e) {
            Slog.e(TAG, "injectTouchMotionEvent  failed!", e);
        }
    }

    /**
     * Get shoulder key status.
     *
     * @param position Shoulder key position; must be one of the following:
     *                 {@link ShoulderKeyManager#EXTRA_POSITION_LEFT},
     *                 {@link ShoulderKeyManager#EXTRA_POSITION_RIGHT}.
     * @return {@code true} if the shoulder key at pos {@code pos} is enabled;
     *         otherwise {@code false} for errors and disabled keys
     */
    public boolean getShoulderKeySwitchStatus(int position) {
        if (!isSupportShoulderKeyFeature()) {
            throw new UnsupportedOperationException(UNSUPPORT_SHOULEDRKEY);
        }
        // Stays false when the remote call fails, so an error reads the same as a disabled key.
        boolean status = false;
        try {
            status = getService().getShoulderKeySwitchStatus(position);
        } catch (RemoteException e) {
            Slog.e(TAG, "getShoulderKeySwitchStatus failed!", e);
        }
        return status;
    }

    /**
     * Single binder callback the service sees; it fans out to every registered delegate.
     */
    private final class TouchMotionEventListenerInternal extends ITouchMotionEventListener.Stub {
        @Override
        public void onTouchMotionEvent(MotionEvent event) {
            ShoulderKeyManager.this.onTouchMotionEvent(event);
        }
    }

    private TouchMotionEventListenerInternal mTouchMotionEventListener;
    private List<TouchMotionEventListenerDelegate> mTouchMotionEventListeners;
    private final Object mTouchMotionEventLock = new Object();

    /**
     * The callback is stored only after registration succeeds; a remote failure propagates and
     * leaves it null.
     */
    private void initializeTouchMotionEventListenerLocked() {
        TouchMotionEventListenerInternal touchMotionEventListener =
                new TouchMotionEventListenerInternal();
        try {
            getService().registerTouchMotionEventListener(touchMotionEventListener);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
        mTouchMotionEventListener = touchMotionEventListener;
    }

    /**
     * Matches by reference, so an equal but distinct listener object is treated as new.
     */
    private int findOnTouchMotionListenerLocked(TouchMotionEventListener listener) {
        if (mTouchMotionEventListeners == null) {
            return -1;
        }
        final int N = mTouchMotionEventListeners.size();
        for (int i = 0; i < N; i++) {
            if (mTouchMotionEventListeners.get(i).mListener == listener) return i;
        }
        return -1;
    }

    /**
     * Adds a listener to be notified when {@link MotionEvent} is injected.
     *
     * @param listener The listener to notify.
     * @param handler The handler on which the listener shuld be invoked, or null
     *   if the listener should be invoked on the calling thread's looper.
     *
     * @see #unregisterTouchMotionEventListener(TouchMotionEventListener)
     */
    public void registerTouchMotionEventListener(TouchMotionEventListener listener, Handler handler) {
        Slog.d(TAG, "registerTouchMotionEventListener");
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }

        synchronized (mTouchMotionEventLock) {
            // The service-side callback is registered once, on the first local listener.
            if (mTouchMotionEventListener == null) {
                initializeTouchMotionEventListenerLocked();
            }
            if (mTouchMotionEventListener == null) {
                Slog.e(TAG, "registerTouchMotionEventListener failed");
                return;
            }

            if (mTouchMotionEventListeners == null) {
                mTouchMotionEventListeners = new ArrayList<>();
            }
            int idx = findOnTouchMotionListenerLocked(listener);
            // Registering the same listener twice is a no-op; its original handler is kept.
            if (idx < 0) {
                TouchMotionEventListenerDelegate d =
                        new TouchMotionEventListenerDelegate(listener, handler);
                mTouchMotionEventListeners.add(d);
            }
        }
    }

    /**
     * Removes a listener for handling {@link MotionEvent}s.
     *
     * @param listener The listener to remove.
     *
     * @see #registerTouchMotionEventListener(TouchMotionEventListener, Handler)
     */
    public void unregisterTouchMotionEventListener(TouchMotionEventListener listener) {
        Slog.d(TAG, "unregisterTouchMotionEventListener");
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }

        synchronized (mTouchMotionEventLock) {
            // Nothing was ever registered with the service, so there is nothing to undo.
            if (mTouchMotionEventListener == null) {
                return;
            }

            int idx = findOnTouchMotionListenerLocked(listener);
            if (idx >= 0) {
                TouchMotionEventListenerDelegate d = mTouchMotionEventListeners.remove(idx);
                // Drops events already queued for this listener so it is not called after removal.
                d.removeCallbacksAndMessages(null);
            }
            // The service callback is released when the last local listener goes; a later register
            // registers a new one.
            if (mTouchMotionEventListeners.size() == 0) {
                mTouchMotionEventListener = null;
                try {
                    getService().unregisterTouchMotionEventListener();
                } catch (RemoteException ex) {
                    throw ex.rethrowFromSystemServer();
                }
            }
        }
    }

    /**
     * Inject {@link MotionEvent} with listeners.
     *
     * @param event is which motion event to be injected.
     */
    private void onTouchMotionEvent(MotionEvent event) {
        // Runs on a binder thread; holding the lock keeps the list from changing while events are
        // posted.
        synchronized (mTouchMotionEventLock) {
            final int N = mTouchMotionEventListeners.size();
            for (int i = 0; i < N; i++) {
                TouchMotionEventListenerDelegate listener = mTouchMotionEventListeners.get(i);
                listener.sendTouchMotionEvent(event);
            }
        }
    }

    /**
     * Posts each event to the listener's looper, so listeners run on their own thread and never on
     * the binder thread.
     */
    private static final class TouchMotionEventListenerDelegate extends Handler {
        public final TouchMotionEventListener mListener;

        private static final int MSG_TOUCH_MOTION_EVENT = 0;

        public TouchMotionEventListenerDelegate(TouchMotionEventListener listener, Handler handler) {
            // With no handler, the registering thread must have a Looper, or Handler construction
            // fails.
            super(handler != null ? handler.getLooper() : Looper.myLooper());
            mListener = listener;
        }

        public void sendTouchMotionEvent(MotionEvent event) {
            obtainMessage(MSG_TOUCH_MOTION_EVENT, event).sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_TOUCH_MOTION_EVENT:
                MotionEvent event = (MotionEvent)msg.obj;
                mListener.onTouchMotionEvent(event);
                break;
            }
        }
    }

    /**
     * Listen for {@link MotionEvent} events when {@link ShoulderKeyManager#injectTouchMotionEvent(MotionEvent)}.
     *
     * @see #registerTouchMotionEventListener(TouchMotionEventListener, Handler)
     * @see #unregisterTouchMotionEventListener(TouchMotionEventListener)
     */
    public interface TouchMotionEventListener {
        public void onTouchMotionEvent(MotionEvent event);
    }
}
