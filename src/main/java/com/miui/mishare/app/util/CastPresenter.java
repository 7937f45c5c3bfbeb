/*
 * Tracks whether screen projection is active and reports it as INVALID, IDLE or CASTING to
 * registered listeners. Availability is decided once in the constructor; when unavailable the
 * status stays INVALID and no observer or service binding is made. Otherwise the status comes from
 * a secure setting, and a content observer on a main-thread handler rereads it whenever it
 * changes. Each register delivers the current status, re-registers the observer and binds the
 * connectivity service; each unregister unbinds and drops the observer whether or not other
 * listeners remain. A click toggles projection based on the last observed setting.
 */
package com.miui.mishare.app.util;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.miui.mishare.IScreenThrowListener;
import com.miui.mishare.app.connect.MiShareConnectivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制layout的View change
 */
public class CastPresenter {
    private static final String TAG = "CastPresenter";

    private static final String SETTINGS_NAME_SCREEN_PROJECT_IN_SCREENING = "screen_project_in_screening"; // 是否在投屏中

    /**
     * Delay before retrying the service binding after it is lost.
     */
    private static final int DELAY_REBIND_IN_MILLISENCOND = 500;

    private Context mAppContext;

    private List<CastStatusListener> mListeners = new ArrayList<>();

    private boolean mIsCastConnected = false;
    private boolean mIsCastAvailable = false;

    private CastStatus mStatus;

    private Handler mHandler;

    private ContentObserver mContentObserver;

    private MiShareConnectivity mMiShareConnectivity;

    private IScreenThrowListener mIScreenThrowListener;

    private Runnable mRebindConnectivity;

    private View.OnClickListener mCastClick;

    public CastPresenter(Context context) {
        checkMainThread("CastPresenter constructor");
        // Setting reads and observer registration use the application context; the connectivity
        // object below receives the caller's context.
        mAppContext = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
        mIsCastAvailable = MiShareConnectivity.isAvailable(mAppContext);

        if (mIsCastAvailable) {
            mIsCastConnected = MiuiSettings.Secure.getBoolean(mAppContext.getContentResolver(),
                    SETTINGS_NAME_SCREEN_PROJECT_IN_SCREENING, false);
            mStatus = (mIsCastConnected ? CastStatus.CASTING : CastStatus.IDLE);
            mMiShareConnectivity = new MiShareConnectivity(context);
        } else {
            mStatus = CastStatus.INVALID;
        }

    }

    public void registerCastListener(CastStatusListener listener) {
        checkMainThread("registerCastListener");
        // The list accepts duplicates, so a listener registered twice is notified twice.
        mListeners.add(listener);
        // notify the current status first
        listener.onStatusChanged(mStatus);

        // Even when unavailable the listener has already received INVALID.
        if (!mIsCastAvailable) {
            Log.e(TAG, "registerCastListener but PrinterService is not available");
            return;
        }
        // register observer
        registerScreenStateObserver();
        bind();
    }

    public void unregisterCastListener(CastStatusListener listener) {
        checkMainThread("unregisterCastListener");
        // remove drops only one occurrence of a duplicated listener.
        mListeners.remove(listener);

        if (!mIsCastAvailable) {
            Log.e(TAG, "unregisterCastListener but PrinterService is not available");
            return;
        }
        // unregister observer
        unbind();
        unregisterScreenStateObserver();
    }

    public void onCastClick(View view) {
        checkMainThread("onCastClick");
        if (!mIsCastAvailable) {
            Log.e(TAG, "onCastClick but PrinterService is not available");
            return;
        }
        // The toggle runs before the external click listener is called.
        cast();
        if (mCastClick != null) {
            mCastClick.onClick(view);
        }
    }

    public void setCastClickListener(View.OnClickListener listener) {
        checkMainThread("setCastClickListener");
        mCastClick = listener;
    }

    private void updateStatus(CastStatus status) {
        // Listeners are notified only when the status actually changes.
        if (mStatus != status) {
            mStatus = status;
            notifyStatusChanged();
        }
    }

    private void notifyStatusChanged() {
        Log.d(TAG,"notifyStatusChanged :" + mStatus);
        for (CastStatusListener listener : mListeners) {
            listener.onStatusChanged(mStatus);
        }
    }

    private void checkMainThread(String source) {
        // A wrong thread is only logged, not rejected.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e(TAG, "checkMainThread fail! in " + source);
        }
    }

    private void cast() {
        Log.e(TAG, "Cast mIsCastConnected:" + mIsCastConnected);
        // Only the request is sent here; the status changes later when the observer sees the
        // setting change.
        if (mIsCastConnected) {
            mMiShareConnectivity.closeScreenThrow();
        } else {
            mMiShareConnectivity.openScreenThrow();
        }
    }

    private void registerScreenStateObserver() {
        // Dropping any previous observer first keeps repeated registrations from stacking
        // observers.
        unregisterScreenStateObserver();
        mContentObserver = new ScreenStateContentObserver(mHandler);
        mAppContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(
                SETTINGS_NAME_SCREEN_PROJECT_IN_SCREENING), true, mContentObserver);
    }
    private void unregisterScreenStateObserver() {
        if (null != mContentObserver) {
            mAppContext.getContentResolver().unregisterContentObserver(mContentObserver);
        }
    }

    private void bind() {
        // Null when projection is unavailable, so binding is skipped.
        if (null != mMiShareConnectivity) {
            mMiShareConnectivity.bind(new MiShareConnectivity.ServiceBindCallBack() {
                @Override
                public void onServiceBound() {
                    Log.d(TAG, "onServiceBound");
                    // One stub is created and reused across rebinds; both of its callbacks do
                    // nothing.
                    if (null == mIScreenThrowListener) {
                        mIScreenThrowListener = new IScreenThrowListener.Stub() {
                            @Override
                            public void onConnectSuccess() throws RemoteException {
                            }

                            @Override
                            public void onConnectFail() throws RemoteException {
                            }
                        };
                    }
                    mMiShareConnectivity.registerScreenThrowListener(mIScreenThrowListener);
                }

                @Override
                public void onServiceUnBound() {
                    Log.d(TAG, "onServiceUnBound");
                    // The runnable is created once so that unbind can cancel the same instance
                    // with removeCallbacks.
                    if (null == mRebindConnectivity) {
                        mRebindConnectivity = new Runnable() {
                            @Override
                            public void run() {
                                if (null != mMiShareConnectivity) {
                                    mMiShareConnectivity.reBindService();
                                }
                            }
                        };
                    }
                    mHandler.postDelayed(mRebindConnectivity, DELAY_REBIND_IN_MILLISENCOND);
                }
            });
        }
    }


    private void unbind() {
        // A pending rebind is cancelled first so it cannot rebind after the presenter has unbound.
        if (null != mRebindConnectivity) {
            mHandler.removeCallbacks(mRebindConnectivity);
        }
        if (null != mMiShareConnectivity) {
            // The screen-throw listener is unregistered only while the service is still bound.
            if (mMiShareConnectivity.checkServiceBound()) {
                mMiShareConnectivity.unregisterScreenThrowListener();
            }
            mMiShareConnectivity.unbind();
        }
    }

    /**
     * Built with the main-thread handler, so onChange runs on the main thread like the other
     * methods.
     */
    private class ScreenStateContentObserver extends ContentObserver {

        public ScreenStateContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Also refreshes the flag that cast uses to choose between opening and closing
            // projection.
            mIsCastConnected = MiuiSettings.Secure.getBoolean(mAppContext.getContentResolver(),
                    SETTINGS_NAME_SCREEN_PROJECT_IN_SCREENING, false);
            CastStatus status = (mIsCastConnected ? CastStatus.CASTING : CastStatus.IDLE);
            updateStatus(status);
        }
    }

    /**
     * 关注打开状态
     */
    public interface CastStatusListener {
        void onStatusChanged(CastStatus status);
    }

    /**
     * 各种状态
     */
    public enum CastStatus {
        INVALID, IDLE, CASTING
    }

}
