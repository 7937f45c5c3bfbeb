/*
 * Wraps an AppPredictor session for the "home" surface and keeps a rank-sorted list of the apps it
 * predicts. The service callback runs on the supplied executor, rebuilds mPredictionInfos and then
 * posts one coalesced notification to the main thread for the current listener. Launch events go
 * the other way: they are reported to the predictor, and a refresh is requested a second later.
 * Calls are expected in the order createAppPredictionSession, then registerPredictionUpdates, with
 * the listener set before results arrive. unRegisterPredictionUpdates also drops the listener and
 * any pending notification.
 */
package com.miui.launcher.appprediction;

import android.app.prediction.AppPredictionContext;
import android.app.prediction.AppPredictionManager;
import android.app.prediction.AppPredictor;
import android.app.prediction.AppTarget;
import android.app.prediction.AppTargetEvent;
import android.app.prediction.AppTargetId;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.util.Log;

import com.miui.launcher.utils.ReflectUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class GoogleRecommendApp {
    private static final String TAG = "AppPredictionTag";
    /**
     * Copy-on-write, so a caller iterating the list from getPredictList on the UI thread works on
     * a snapshot while the callback clears and refills it on the executor.
     */
    private final List<AppPredictionInfo> mPredictionInfos = new CopyOnWriteArrayList<>();
    private final AppPredictionManager mAppPredictionManager;
    private AppPredictor mPredictor;
    /**
     * Tracks whether mCallBack is registered with the current mPredictor, so each register or
     * unregister call takes effect only once.
     */
    private boolean isRegister;
    private Context mContext;
    private Executor mExecutor;
    private OnDateChangedListener mListener;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Last notification posted to uiHandler, kept so that a newer callback or an unregister can
     * remove it; read and written under this object's lock.
     */
    private DataChangedRunnable mDataChangedRunnable;

    public GoogleRecommendApp(Context context, Executor executor) {
        mContext = context;
        mExecutor = executor;
        // Null when the service is unavailable, in which case no session is created and every
        // session method does nothing.
        mAppPredictionManager = mContext.getSystemService(AppPredictionManager.class);
    }

    /**
     * Replaces any existing session: the old predictor is destroyed and a new one is built with
     * the given target count. If updates were registered on the old session, they are registered
     * again on the new one.
     */
    public void createAppPredictionSession(int predictedTargetCount) {
        if (mAppPredictionManager != null) {
            // Captured before destroy resets isRegister, because registerPredictionUpdates only
            // acts while isRegister is false.
            boolean wasRegistered = isRegister;
            if (mPredictor != null) {
                mPredictor.destroy();
                isRegister = false;
            }
            mPredictor = mAppPredictionManager.createAppPredictionSession(
                    new AppPredictionContext.Builder(mContext)
                            .setUiSurface("home")
                            .setPredictedTargetCount(predictedTargetCount)
                            .build());
            Log.d(TAG, "createAppPredictionSession : " + mPredictor);
            if (wasRegistered) {
                registerPredictionUpdates();
            }
        }
    }

    /**
     * True only after a callback has delivered at least one target, and false again if a later
     * callback delivers an empty list.
     */
    public boolean isSupportPredict() {
        return mAppPredictionManager != null && mPredictionInfos.size() > 0;
    }

    public void requestPredictionUpdate() {
        if (mPredictor != null) {
            mPredictor.requestPredictionUpdate();
        }
    }

    /**
     * Returns the live list, not a copy; its contents change whenever the callback runs.
     */
    public List<AppPredictionInfo> getPredictList() {
        return mPredictionInfos;
    }

    private final AppPredictor.Callback mCallBack = new AppPredictor.Callback() {
        @Override
        public void onTargetsAvailable(List<AppTarget> list) {
            // The list is rebuilt in full on each callback, so targets absent from the new result
            // disappear.
            mPredictionInfos.clear();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("dataChanged：");
            // Sorts by ascending rank, e.g. ranks 2, 0, 1 become 0, 1, 2, so index 0 of
            // mPredictionInfos holds the lowest rank.
            list.sort((left, right) -> {
                return left.getRank() - right.getRank();
            });
            for (AppTarget at : list) {
                mPredictionInfos.add(new AppPredictionInfo(at.getPackageName(), at.getClassName(), at.getUser()));
                stringBuilder.append("[" + at.getPackageName() + "," + at.getUser() + "," + at.getRank() + "];");
            }
            Log.d(TAG, stringBuilder.toString());
            // Shares the lock with setPredictAppListener and unRegisterPredictionUpdates, so the
            // listener and the pending runnable are read and replaced together.
            synchronized (GoogleRecommendApp.this) {
                if (mListener != null) {
                    if (mDataChangedRunnable != null) {
                        // Removing the pending notification coalesces bursts: several callbacks
                        // before the main thread runs lead to a single onDataChanged call.
                        uiHandler.removeCallbacks(mDataChangedRunnable);
                    }
                    // The runnable holds the listener only weakly, so a queued notification does
                    // not keep it alive.
                    mDataChangedRunnable = new DataChangedRunnable(mListener);
                    uiHandler.post(mDataChangedRunnable);
                }
            }
        }
    };

    public void registerPredictionUpdates() {
        if (mPredictor != null && !isRegister) {
            Log.d(TAG, "registerPredictionUpdates");
            mPredictor.registerPredictionUpdates(mExecutor, mCallBack);
            // Asks for a first result straight away instead of waiting for the service to push
            // one.
            mPredictor.requestPredictionUpdate();
            isRegister = true;
        }
    }

    public void unRegisterPredictionUpdates() {
        if (mPredictor != null && isRegister) {
            Log.d(TAG, "unRegisterPredictionUpdates");
            mPredictor.unregisterPredictionUpdates(mCallBack);
            isRegister = false;
        }
        // Runs even when nothing was registered. The listener is cleared and any queued
        // notification is cancelled in every case, so a callback arriving afterwards finds
        // mListener null and posts nothing.
        synchronized (this) {
            if (mDataChangedRunnable != null) {
                uiHandler.removeCallbacks(mDataChangedRunnable);
                mDataChangedRunnable = null;
            }
            mListener = null;
        }
    }

    public void notifyAppTargetEvent(UserHandle user, ComponentName componentName){
        if (mPredictor != null && user != null && componentName != null) {
            // Builds and sends the event on mExecutor rather than on the calling thread.
            mExecutor.execute(() -> {
                AppTargetId appTargetId = new AppTargetId("app:" + componentName.toString());
                AppTarget appTarget = new AppTarget.Builder(appTargetId, componentName.getPackageName(), user).
                        setClassName(componentName.getClassName()).build();
                AppTargetEvent appTargetEvent = new AppTargetEvent.Builder(appTarget, AppTargetEvent.ACTION_LAUNCH).
                        setLaunchLocation("all-apps").build();
                mPredictor.notifyAppTargetEvent(appTargetEvent);
                // Looks up a handler by reflection, then asks again for predictions 1000 ms after
                // the event is sent, on that handler's thread.
                Class<?> clazz = ReflectUtils.getClass("com.miui.home.launcher.common.BackgroundThread");
                Handler handler = (Handler) ReflectUtils.callStaticMethod(clazz, Handler.class,
                        "getHandler", null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // mPredictor is read when the delayed task runs, so the task targets
                        // whatever session exists then.
                        if (mPredictor != null) {
                            mPredictor.requestPredictionUpdate();
                        }
                    }
                }, 1000);
            });
        }
    }

    /**
     * Synchronized because the callback reads mListener on the executor thread.
     */
    public synchronized void setPredictAppListener(OnDateChangedListener listener) {
        mListener = listener;
    }

    public interface OnDateChangedListener {
        void onDataChanged();
    }

    private static class DataChangedRunnable implements Runnable {
        private final WeakReference<OnDateChangedListener> mListenerRef;

        public DataChangedRunnable(OnDateChangedListener listener) {
            mListenerRef = new WeakReference<>(listener);
        }

        @Override
        public void run() {
            // Null once the listener has been garbage-collected, and that case is only logged.
            OnDateChangedListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataChanged();
            } else {
                Log.d(TAG, "run: Listener recycled before data update");
            }
        }
    }
}
