/*
 * Client-side event listener. A caller subclasses it and overrides onEventChanged or
 * onServiceRestart, then hands mCallback to the service for registration. Binder calls arriving on
 * that stub find the listener through a weak reference and run the matching method on the supplied
 * executor.
 */
package miui.telephony;

import android.os.Binder;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

/**
 * @hide
 */
public class MiPhoneCallback{

    private static final String LOG_TAG = "MiPhoneCallback";
    /**
     * This stub is the object that gets registered. It holds the listener only weakly, so once
     * nothing else references the listener, incoming calls are dropped.
     */
    public final IMiPhoneCallbackStub mCallback;

    public MiPhoneCallback(Executor executor) {
        if (executor == null) {
            throw new IllegalArgumentException("MiPhoneCallback Executor must be non-null");
        }
        mCallback = new IMiPhoneCallbackStub(this, executor);
    }

    public void onEventChanged() {
        log("onEventChanged");
    };
    public void onServiceRestart() {
        log("onServiceRestart");
    };

    private void log(String msg) {
        Log.d(LOG_TAG, msg);
    }

    protected static class IMiPhoneCallbackStub extends IMiPhoneCallback.Stub {
        private WeakReference<MiPhoneCallback>  mMiPhoneCallbackWeakRef;
        private Executor mExecutor;


        IMiPhoneCallbackStub(MiPhoneCallback phoneCallback, Executor executor) {
            mMiPhoneCallbackWeakRef = new WeakReference<MiPhoneCallback>(phoneCallback);
            mExecutor = executor;
        }

        public void onServiceRestart() {
            MiPhoneCallback miPhoneCallback;
            miPhoneCallback = mMiPhoneCallbackWeakRef.get();
            if (miPhoneCallback == null) {
                return;
            }
            // Clears the binder caller's identity while the task is handed to the executor; the
            // listener method itself runs on whatever thread the executor uses.
            Binder.withCleanCallingIdentity(() -> mExecutor.execute(
                    () -> miPhoneCallback.onServiceRestart()));
        }
        public void onEventChanged() {
            MiPhoneCallback miPhoneCallback;
            miPhoneCallback = mMiPhoneCallbackWeakRef.get();
            if (miPhoneCallback == null) {
                return;
            }
            Binder.withCleanCallingIdentity(() -> mExecutor.execute(
                    () -> miPhoneCallback.onEventChanged()));
        }
    }
}
