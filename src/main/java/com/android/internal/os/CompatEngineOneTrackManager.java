/*
 * Sends named events to an external analytics service over a bound Binder interface, through one
 * shared instance. init must run first to store the Context and build the explicit Intent.
 * bindTrackService and the track methods then bind, and the ServiceConnection callbacks fill or
 * clear mITrackBinder. All shared state is read and written while holding the class monitor, so
 * the callbacks, binding and sending are serialized.
 */
package com.android.internal.os;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Slog;

import com.miui.analytics.ITrackBinder;

import java.util.List;

/**
 * @hide
 */
public class CompatEngineOneTrackManager {
    private static final String TAG = "CpeOneTrack";
    private static final String SERVICE_PKN = "com.miui.analytics";
    private static final String SERVICE_CLASS_NAME = "com.miui.analytics.onetrack.TrackService";
    private static final String SENDER_PKN = "com.xiaomi.compatengine";
    private static final String APP_ID = "YOUR_ONETRACK_APP_ID";
    /**
     * FLAG_NON_ANONYMOUS and FLAG_NOT_LIMITED_BY_USER_EXPERIENCE_PLAN are OR-ed into one flags
     * value of 3 on every send.
     */
    private static final int FLAG_NON_ANONYMOUS = 2;
    private static final int FLAG_NOT_LIMITED_BY_USER_EXPERIENCE_PLAN = 1;
    /**
     * The maximum time in milliseconds that a send waits for a binding to complete.
     */
    private static final long TIME_OUT = 1000;
    private Context mContext;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected. Every send method uses
     * it to decide whether it must bind first.
     */
    private ITrackBinder mITrackBinder;
    private boolean isServiceBind;
    /**
     * The field is volatile so getInstance's unsynchronized first null check sees a fully built
     * instance.
     */
    private static volatile CompatEngineOneTrackManager mCompatEngineOneTrackManager = null;
    private Intent intent;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Takes the class monitor so the binder is published under the same lock that the send
            // methods check it under.
            synchronized (CompatEngineOneTrackManager.class) {
                Slog.i(TAG, "Bind OneTrackService Success");
                try {
                    mITrackBinder = ITrackBinder.Stub.asInterface(service);
                    isServiceBind = true;
                } catch (Exception e) {
                    Slog.e(TAG, "connect failed: ", e);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (CompatEngineOneTrackManager.class) {
                try {
                    Slog.w(TAG, "OneTrackService disconnected");
                    // Clearing the binder makes the next track or trackList call bind again. The
                    // connection is also unbound, so a later bind starts from scratch.
                    mITrackBinder = null;
                    isServiceBind = false;
                    if (mContext != null && connection != null) {
                        mContext.unbindService(connection);
                        Slog.i(TAG, "unbind trackService success");
                    } else {
                        Slog.e(TAG, "unbind invalid");
                    }
                } catch (Exception e) {
                    /**Illegal argument */
                    Slog.e(TAG, "unbind trackService failed: ", e);
                }
            }
        }
    };

    private CompatEngineOneTrackManager() {
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static CompatEngineOneTrackManager getInstance() {
        if (mCompatEngineOneTrackManager == null) {
            synchronized (CompatEngineOneTrackManager.class) {
                if (mCompatEngineOneTrackManager == null) {
                    mCompatEngineOneTrackManager = new CompatEngineOneTrackManager();
                }
            }
        }
        return mCompatEngineOneTrackManager;
    }

    /**
     * Must precede every other call. Without it, mContext is null, the send methods return early
     * and bindTrackService does nothing.
     */
    public void init(Context context) {
        synchronized (CompatEngineOneTrackManager.class) {
            this.mContext = context;
            intent = new Intent();
            intent.setClassName(SERVICE_PKN, SERVICE_CLASS_NAME);
        }
    }

    public void bindTrackService() {
        synchronized (CompatEngineOneTrackManager.class) {
            if (mContext != null) {
                // Skips binding when a binder is already held, so repeated calls do not stack
                // extra bindings.
                if (mITrackBinder == null) {
                    try {
                        mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                    } catch (Exception e) {
                        Slog.e(TAG, "bindTrackService failed: ", e);
                    }
                }
            }
        }
    }

    /**
     * Rejects a null or empty event name, or a missing init, before taking the lock.
     */
    public void track(String eventName) {
        if (mContext == null || TextUtils.isEmpty(eventName)) {
            Slog.e(TAG, "invalid argument");
            return;
        }
        synchronized (CompatEngineOneTrackManager.class) {
            try {
                if (mITrackBinder == null) {
                    // bindService returning true means only that the bind was requested; the
                    // binder arrives later through onServiceConnected.
                    boolean isBind = mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                    // wait releases the class monitor for up to TIME_OUT ms. That lets the
                    // connection callbacks, which lock the same monitor, run meanwhile. The event
                    // is then sent only if a binder was set by the time the wait ended; otherwise
                    // it is dropped with a log entry.
                    CompatEngineOneTrackManager.class.wait(TIME_OUT);
                    if (isBind && mITrackBinder != null) {
                        mITrackBinder.trackEvent(APP_ID, SENDER_PKN, eventName,
                                FLAG_NOT_LIMITED_BY_USER_EXPERIENCE_PLAN | FLAG_NON_ANONYMOUS);
                    } else {
                        Slog.e(TAG, "track bind failed");
                    }
                } else {
                    mITrackBinder.trackEvent(APP_ID, SENDER_PKN, eventName,
                            FLAG_NOT_LIMITED_BY_USER_EXPERIENCE_PLAN | FLAG_NON_ANONYMOUS);
                }
            } catch (Exception e) {
                Slog.e(TAG, "track failed: ", e);
            }
        }
    }

    /**
     * Like track, except an empty list is still sent, and the whole list goes in one trackEvents
     * call.
     */
    public void trackList(List<String> events) {
        if (mContext == null || events == null) {
            Slog.e(TAG, "invalid argument");
            return;
        }
        synchronized (CompatEngineOneTrackManager.class) {
            try {
                if (mITrackBinder == null) {
                    boolean isBind = mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                    CompatEngineOneTrackManager.class.wait(TIME_OUT);
                    if (isBind && mITrackBinder != null) {
                        mITrackBinder.trackEvents(APP_ID, SENDER_PKN, events,
                                FLAG_NOT_LIMITED_BY_USER_EXPERIENCE_PLAN | FLAG_NON_ANONYMOUS);
                    } else {
                        Slog.e(TAG, "tracks bind failed");
                    }
                } else {
                    mITrackBinder.trackEvents(APP_ID, SENDER_PKN, events,
                            FLAG_NOT_LIMITED_BY_USER_EXPERIENCE_PLAN | FLAG_NON_ANONYMOUS);
                }
            } catch (Exception e) {
                Slog.e(TAG, "tracks failed: ", e);
            }
        }
    }

    /**
     * Reports whether a binder is currently held, not whether a bind request is pending.
     */
    public boolean isBind() {
        synchronized (CompatEngineOneTrackManager.class) {
            return mITrackBinder != null;
        }
    }
}
