/*
 * Takes a performance lock for install-time signature verification when running in one named
 * process and a vendor property enables it. setVendingPerfCore looks up a boost class and its
 * perfGetProp and perfLockAcquire methods by reflection, reads the property with a default of
 * "false", and only then acquires the lock with a fixed timeout. Every failure is caught and
 * logged, so the caller carries on without the lock.
 */
package android.util.apk;

import android.util.Slog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ApkSignatureVerifierStubImpl implements ApkSignatureVerifierStub{
    private static final String TAG = "ApkSignatureVerifierImpl";
    /**
     * Reflection handles filled in by setVendingPerfCore; any that fail to resolve stay null.
     */
    private Class<?> mPerfClass = null;
    private Object mBoostFramework = null;
    private Method mPerfGetPropFunc = null;
    private Method mAcquireFunc = null;
    private static final int VENDINGTIMEOUT = 6000;
    public ApkSignatureVerifierStubImpl() {
        // nothing to do here
    }
    public void setVendingPerfCore() {
        try {
            // Class.forName throws rather than returning null when the class is missing, and that
            // exception lands in the catch below.
            mPerfClass = Class.forName("android.util.BoostFramework");
            if (mPerfClass == null) {
                return;
            }
            Constructor<?> constuctor = mPerfClass.getConstructor();
            if (constuctor != null) {
                mBoostFramework = constuctor.newInstance();
            }
            Class[] argClasses = new Class[] {String.class, String.class};
            mPerfGetPropFunc = mPerfClass.getMethod("perfGetProp", argClasses);

            Class[] argClasses1 = new Class[] {int.class, int[].class};
            mAcquireFunc = mPerfClass.getMethod("perfLockAcquire", argClasses1);
            if (mPerfGetPropFunc != null && mAcquireFunc != null && mBoostFramework != null) {
            /* Acquire a perflock for install-time verification in the vending process when enabled */
                boolean enablePerfcore = Boolean.parseBoolean((String)mPerfGetPropFunc.invoke(mBoostFramework,
                            "vendor.enable.vending_perfcore", "false"));
                if(enablePerfcore &&
                        android.os.Process.myProcessName().equals("com.android.vending")) {
                    // Lock argument: a fixed value followed by this process's pid.
                    int[] vdlist = new int[] {0x5FC10000, android.os.Process.myPid()};
                    mAcquireFunc.invoke(mBoostFramework, new Object[] {VENDINGTIMEOUT, vdlist});
                    Slog.d(TAG, "Perflock acquired for PackageInstall Verification");
                }
            }
        } catch (IllegalAccessException e) {
            Slog.e(TAG, "setVendingPerfCore e:" + e.getMessage());
        } catch (Exception e) {
            Slog.e(TAG, "setVendingPerfCore e:" + e.getMessage());
        }
    }
}
