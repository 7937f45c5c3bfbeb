/*
 * Forwards gesture, split-screen, focus-notification and dynamic island animation calls to a
 * system UI binder proxy taken from a bundle. setProxyByBundle first lets the base class take its
 * own proxy, then reads the binder stored under KEY_EXTRA_MIUI_SYSUI_PROXY and installs it through
 * setProxy. setProxy moves a death recipient from the old binder to the new one. When the remote
 * process dies, that recipient posts setProxy(null) to the main executor, so later calls become
 * logged or silent no-ops. Every forwarding method checks for a missing proxy and catches the
 * remote failure, so callers do not see it; value-returning methods report null or false instead.
 */
package com.miui.home.recents;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.systemui.shared.notification.dynamicisland.DynamicIslandAnimInterruptInfo;
import com.miui.systemui.shared.recents.IMiuiSystemUiProxy;
import com.android.systemui.shared.recents.system.QuickStepContract;
import com.miui.home.recents.util.Executors;
import com.miui.home.recents.event.DynamicIslandNotifyEvent;

public class MiuiSystemUiProxyWrapper extends SystemUiProxyWrapper {
    /**
     * Shared instance; the constructor is protected, so other code reaches the wrapper through
     * this field.
     */
    public static MiuiSystemUiProxyWrapper INSTANCE = new MiuiSystemUiProxyWrapper();
    /**
     * The death recipient writes this on the main executor while forwarding methods may read it
     * from other threads, so volatile makes the latest reference visible to them.
     */
    private volatile IMiuiSystemUiProxy mMiuiSystemUiProxy;
    /**
     * Hops to the main executor before clearing, so the swap runs on the main thread and not on
     * the binder thread that delivers the death notice.
     */
    private final IBinder.DeathRecipient mSystemUiProxyDeathRecipient = () ->
            Executors.MAIN_EXECUTOR.execute(() -> setProxy(null));

    protected MiuiSystemUiProxyWrapper() {
    }

    @Override
    public void setProxyByBundle(Bundle extras) {
        // The base proxy is updated first. A null bundle leaves the current proxy unchanged rather
        // than clearing it.
        super.setProxyByBundle(extras);
        if (extras != null) {
            // The generated AIDL asInterface returns null for a null binder, so a bundle without
            // this key clears the proxy.
            IMiuiSystemUiProxy proxy = IMiuiSystemUiProxy.Stub.asInterface(
                    extras.getBinder(QuickStepContract.KEY_EXTRA_MIUI_SYSUI_PROXY));
            setProxy(proxy);
        }
    }

    private void setProxy(IMiuiSystemUiProxy proxy) {
        // Unlinking from the old binder before replacing it keeps a late death of the old process
        // from wiping out the new proxy.
        unlinkToDeath(mMiuiSystemUiProxy, mSystemUiProxyDeathRecipient);
        mMiuiSystemUiProxy = proxy;
        linkToDeath(mMiuiSystemUiProxy, mSystemUiProxyDeathRecipient);
    }

    @Override
    public void exitSplitScreen() {
        // Copying the field to a local means a concurrent setProxy(null) between the null check
        // and the call cannot cause a NullPointerException.
        IMiuiSystemUiProxy proxy = mMiuiSystemUiProxy;
        if (proxy == null) {
            Log.w("MiuiSystemUiProxyWrapper", "exitSplitScreen mMiuiSystemUiProxy is null");
            return;
        }
        try {
            // Only RemoteException is caught here; any other exception still reaches the caller.
            proxy.exitSplitScreen();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGestureLineProgress(float progress) {
        IMiuiSystemUiProxy proxy = mMiuiSystemUiProxy;
        if (proxy == null) {
            Log.w("MiuiSystemUiProxyWrapper", "onGestureLineProgress mMiuiSystemUiProxy is null");
            return;
        }
        try {
            proxy.onGestureLineProgress(progress);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAssistantGestureCompletion() {
        IMiuiSystemUiProxy proxy = mMiuiSystemUiProxy;
        if (proxy == null) {
            Log.w("MiuiSystemUiProxyWrapper", "onAssistantGestureCompletion mMiuiSystemUiProxy is null");
            return;
        }
        try {
            proxy.onAssistantGestureCompletion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Rect getMiddleSplitScreenSecondaryBounds() {
        if (mMiuiSystemUiProxy == null) {
            Log.w("MiuiSystemUiProxyWrapper", "getMiddleSplitScreenSecondaryBounds mMiuiSystemUiProxy is null");
            return null;
        }
        try {
            return mMiuiSystemUiProxy.getMiddleSplitScreenSecondaryBounds();
        } catch (Exception e) {
            Log.w("MiuiSystemUiProxyWrapper", "getMiddleSplitScreenSecondaryBounds error", e);
            return null;
        }
    }

    @Override
    public boolean onFocusNotifyAnimStart() {
        if (mMiuiSystemUiProxy == null) {
            Log.w("MiuiSystemUiProxyWrapper", "onFocusNotifyAnimStart mMiuiSystemUiProxy is null");
            return false;
        }
        try {
            mMiuiSystemUiProxy.onFocusNotifyAnimStart();
            return true;
        } catch (Exception e) {
            Log.w("MiuiSystemUiProxyWrapper", "onFocusNotifyAnimStart error", e);
            return false;
        }
    }

    @Override
    public boolean onFocusNotifyAnimEnd() {
        if (mMiuiSystemUiProxy == null) {
            Log.w("MiuiSystemUiProxyWrapper", "onFocusNotifyAnimEnd mMiuiSystemUiProxy is null");
            return false;
        }
        try {
            mMiuiSystemUiProxy.onFocusNotifyAnimEnd();
            return true;
        } catch (Exception e) {
            Log.w("MiuiSystemUiProxyWrapper", "onFocusNotifyAnimEnd error", e);
            return false;
        }
    }

    @Override
    public void onContinueStartActivityAnim() {
        if (mMiuiSystemUiProxy == null) {
            Log.w("MiuiSystemUiProxyWrapper", "onContinueStartActivityAnim mMiuiSystemUiProxy is null");
            return;
        }
        try {
            mMiuiSystemUiProxy.onContinueStartActivityAnim();
        } catch (Exception e) {
            Log.w("MiuiSystemUiProxyWrapper", "onContinueStartActivityAnim error", e);
        }
    }

    @Override
    public void onAnimBackToStatusBarStart() {
        if (mMiuiSystemUiProxy == null) {
            Log.w("MiuiSystemUiProxyWrapper", "onAnimBackToStatusBarStart mMiuiSystemUiProxy is null");
            return;
        }
        try {
            mMiuiSystemUiProxy.onAnimBackToStatusBarStart();
        } catch (Exception e) {
            Log.w("MiuiSystemUiProxyWrapper", "onAnimBackToStatusBarStart error", e);
        }
    }

    @Override
    public void onAnimBackToStatusBarEnd() {
        if (mMiuiSystemUiProxy == null) {
            Log.w("MiuiSystemUiProxyWrapper", "onAnimBackToStatusBarEnd mMiuiSystemUiProxy is null");
            return;
        }
        try {
            mMiuiSystemUiProxy.onAnimBackToStatusBarEnd();
        } catch (Exception e) {
            Log.w("MiuiSystemUiProxyWrapper", "onAnimBackToStatusBarEnd error", e);
        }
    }

    @Override
    public void senDynamicIslandInterruptInfoToSystemUI(DynamicIslandAnimInterruptInfo interruptInfo, int displayId) {
        // Unlike the methods above, the dynamic island forwards return without logging when the
        // proxy is absent, so a dropped call leaves no trace.
        if (mMiuiSystemUiProxy == null) return;
        try {
            Log.d("MiuiSystemUiProxyWrapper", "senDynamicIslandInterruptInfoToSystemUI: " + interruptInfo);
            mMiuiSystemUiProxy.senDynamicIslandInterruptInfoToSystemUI(interruptInfo, displayId);
        } catch (Exception e) {
            Log.e("MiuiSystemUiProxyWrapper", "onContinueStartActivityAnim error", e);
        }
    }

    @Override
    public void onAnimBackToDynamicIslandStart(String cardId, int displayId) {
        if (mMiuiSystemUiProxy == null) return;
        try {
            Log.d("MiuiSystemUiProxyWrapper", "onAnimBackToDynamicIslandStart: " + cardId);
            mMiuiSystemUiProxy.onAnimBackToDynamicIslandStart(cardId, displayId);
        } catch (Exception e) {
            Log.e("MiuiSystemUiProxyWrapper", "onAnimBackToDynamicIslandStart error", e);
        }
    }

    @Override
    public void onAnimBackToDynamicIslandEnd(String cardId, int displayId) {
        if (mMiuiSystemUiProxy == null) return;
        try {
            Log.d("MiuiSystemUiProxyWrapper", "onAnimBackToDynamicIslandEnd: " + cardId);
            mMiuiSystemUiProxy.onAnimBackToDynamicIslandEnd(cardId, displayId);
        } catch (Exception e) {
            Log.e("MiuiSystemUiProxyWrapper", "onAnimBackToDynamicIslandEnd error", e);
        }
    }

    @Override
    public void onDynamicIslandAnimFinish(boolean toDynamic, String cardId, int displayId) {
        if (mMiuiSystemUiProxy == null) return;
        try {
            Log.d("MiuiSystemUiProxyWrapper", "onDynamicIslandAnimFinish: " + cardId);
            mMiuiSystemUiProxy.onDynamicIslandAnimFinish(toDynamic, cardId, displayId);
        } catch (Exception e) {
            Log.e("MiuiSystemUiProxyWrapper", "onDynamicIslandAnimFinish error", e);
        }
    }

    @Override
    public void onDynamicIslandContinueStartActivity(String cardId, int displayId) {
        if (mMiuiSystemUiProxy == null) return;
        try {
            Log.d("MiuiSystemUiProxyWrapper", "onDynamicIslandContinueStartActivity: " + cardId);
            mMiuiSystemUiProxy.onDynamicIslandContinueStartActivity(cardId, displayId);
        } catch (Exception e) {
            Log.e("MiuiSystemUiProxyWrapper", "onDynamicIslandContinueStartActivity error", e);
        }
    }

    @Override
    public void onDynamicIslandNotifyFailed(DynamicIslandNotifyEvent mNotifyEvent, String reason, int displayId) {
        // Same silent return when the proxy is absent.
        if (mMiuiSystemUiProxy == null) return;
        try {
            // A null event makes this line throw inside the try, so it is logged by the catch
            // below instead of crashing the caller.
            Log.d("MiuiSystemUiProxyWrapper", "onDynamicIslandNotifyFailed: " + mNotifyEvent.type);
            // Only the event's id crosses to the remote side; its type is used only in the local
            // log.
            mMiuiSystemUiProxy.onDynamicIslandNotifyFailed(mNotifyEvent.id, reason, displayId);
        } catch (Exception e) {
            Log.e("MiuiSystemUiProxyWrapper", "onDynamicIslandNotifyFailed error", e);
        }
    }

    @Override
    public void onDynamicOpenAnimStart(String cardId, int displayId) {
        if (mMiuiSystemUiProxy == null) return;
        try {
            Log.d("MiuiSystemUiProxyWrapper", "onDynamicOpenAnimStart: " + cardId);
            mMiuiSystemUiProxy.onDynamicOpenAnimStart(cardId, displayId);
        } catch (Exception e) {
            Log.e("MiuiSystemUiProxyWrapper", "onDynamicOpenAnimStart error", e);
        }
    }

    @Override
    public void onDynamicOpenAnimEnd(String cardId, int displayId) {
        if (mMiuiSystemUiProxy == null) return;
        try {
            Log.d("MiuiSystemUiProxyWrapper", "onDynamicOpenAnimEnd: " + cardId);
            mMiuiSystemUiProxy.onDynamicOpenAnimEnd(cardId, displayId);
        } catch (Exception e) {
            Log.e("MiuiSystemUiProxyWrapper", "onDynamicOpenAnimEnd error", e);
        }
    }

    @Override
    public void onAppToRecent(String cardId, int displaId) {
        // Silent return again; only the card id and display id are forwarded.
        if (mMiuiSystemUiProxy == null) return;
        try {
            Log.d("MiuiSystemUiProxyWrapper", "onAppToRecent: " + cardId);
            mMiuiSystemUiProxy.onAppToRecent(cardId, displaId);
        } catch (Exception e) {
            Log.e("MiuiSystemUiProxyWrapper", "onAppToRecent error", e);
        }
    }
}
