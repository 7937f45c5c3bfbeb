/*
 * Fans out free-form and split-screen support changes from the system to in-process listeners. One
 * static Stub is registered with miui.app.MiuiFreeFormManager through reflection the first time a
 * listener is added. Each binder call the Stub receives is forwarded to every listener in the
 * matching list. Nothing here removes a listener.
 */
package miui.app;

import android.os.RemoteException;
import android.util.Log;

import com.miui.launcher.utils.ReflectUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiWindowCallBackUtils {
    /**
     * Copy-on-write lists let binder dispatch iterate while another thread adds a listener,
     * without locking and without ConcurrentModificationException.
     */
    private static List<IsSupportFreeFormChanged> mIsSupportFreeFormChangedList = new CopyOnWriteArrayList<>();
    private static List<IsSupportSplitScreenChanged> mIsSupportSplitScreenChangedList = new CopyOnWriteArrayList<>();
    private static boolean mIsRegistered = false;
    private static IIsSupportMultiWindow mIsSupportMultiWindow = new IIsSupportMultiWindow.Stub() {

        @Override
        public void dispatchiIsSupportFreeFormChanged(boolean mIsSupportFreeFormChanged) throws RemoteException {
            for (IsSupportFreeFormChanged callback : mIsSupportFreeFormChangedList) {
                callback.isSupportFreeFormChanged(mIsSupportFreeFormChanged);
            }
        }

        @Override
        public void dispatchiIsSupportSplitScreenChanged(boolean mIsSupportSplitScreenChanged)
            throws RemoteException {
            for (IsSupportSplitScreenChanged callback : mIsSupportSplitScreenChangedList) {
                callback.isSupportSplitScreenChanged(mIsSupportSplitScreenChanged);
            }
        }
    };

    public static void registerIsSupportMultiWindowCallback() {
        Log.d("MultiWindowCallBackUtils", "registerIsSupportMultiWindowCallback: ");
        try {
            ReflectUtils.callStaticMethod("miui.app.MiuiFreeFormManager", void.class,
                "registerIsSupportMultiWindowCallback", new Class[]{IIsSupportMultiWindow.class},
                mIsSupportMultiWindow);
            // Set only after the reflective call returns, so a failed registration is retried on
            // the next add instead of being recorded as done.
            mIsRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addIsSupportFreeFormChangedImpl(
        IsSupportFreeFormChanged mIsSupportFreeFormChanged) {
        // The listener is stored even if registration fails, so it still receives events once a
        // later registration succeeds.
        mIsSupportFreeFormChangedList.add(mIsSupportFreeFormChanged);
        registerCallBackIfNeed();
    }

    public static void addIsSupportSplitScreenChangedImpl(
        IsSupportSplitScreenChanged mIsSupportSplitScreenChanged) {
        mIsSupportSplitScreenChangedList.add(mIsSupportSplitScreenChanged);
        registerCallBackIfNeed();
    }

    private static void registerCallBackIfNeed() {
        if (mIsRegistered) {
            return;
        }
        registerIsSupportMultiWindowCallback();
    }

    public interface IsSupportSplitScreenChanged {
        void isSupportSplitScreenChanged(boolean value);
    }

    public interface IsSupportFreeFormChanged {
        void isSupportFreeFormChanged(boolean value);
    }
}
