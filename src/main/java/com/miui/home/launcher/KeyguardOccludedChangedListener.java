/*
 * Keeps a process-wide copy of whether the keyguard is occluded, updated by a binder callback.
 * initAndRegisterInBackground posts the registration to a background thread. There it looks up the
 * task manager interface by reflection and calls its registerOccludedChangedListener on the
 * service object with the stub. Callbacks write a volatile field that isKeyguardOccluded reads
 * from any thread; before the first callback it reports false.
 */
package com.miui.home.launcher;

import android.annotation.SuppressLint;
import android.app.IOccludedChangedListener;
import android.os.RemoteException;
import android.util.Log;

import com.miui.home.common.MiuiHomeLog;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.launcher.utils.ReflectUtils;

import miui.app.ActivityTaskManagerExpose;

/**
 * @see IOccludedChangedListener
 */
public class KeyguardOccludedChangedListener {

    public static KeyguardOccludedChangedListener sInstance = new KeyguardOccludedChangedListener();

    /**
     * Volatile because the binder thread writes it and other threads read it.
     */
    private volatile boolean mIsKeyguardOccluded = false;

    private KeyguardOccludedChangedListener() {
    }

    public boolean isKeyguardOccluded() {
        return mIsKeyguardOccluded;
    }

    public void initAndRegisterInBackground() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                registerOccludedChangedListener(mOccludedChangedListener);
            }
        });
    }

    private final IOccludedChangedListener mOccludedChangedListener = new IOccludedChangedListener.Stub() {
        @Override
        public void onOccludedChangedCallback(boolean isOccluded) throws RemoteException {
            mIsKeyguardOccluded = isOccluded;
            MiuiHomeLog.debug("KeyguardOccludedChangedListener", "onOccludedChangedCallback isOccluded=" + isOccluded);
        }
    };

    @SuppressLint("PrivateApi")
    private Class getActivityTaskManager() {
        Class activityTaskManagerStub = null;
        try {
            activityTaskManagerStub = Class.forName("android.app.IActivityTaskManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return activityTaskManagerStub;
    }

    private void registerOccludedChangedListener(IOccludedChangedListener listener) {
        Class activityTaskManagerStub = getActivityTaskManager();
        if (activityTaskManagerStub == null) {
            return;
        }
        ReflectUtils.invokeObject(activityTaskManagerStub, ActivityTaskManagerExpose.getService().unbox(),
                "registerOccludedChangedListener", void.class,
                new Class[]{IOccludedChangedListener.class}, listener);
        // Logged as soon as the reflective call returns.
        Log.d("KeyguardOccludedChangedListener", "registerOccludedChangedListener success");
    }

}
