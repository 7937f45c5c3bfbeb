/*
 * Forwards launcher lifecycle and window events to a LauncherClient from the Google
 * launcher-client library. On some devices it also forwards them to a
 * LauncherAssistantCompatMIUIInGoogleMinusScreen helper. onCreate builds the client, then queues a
 * reconnect to run on the UI thread after unlock. The other callbacks forward only to whichever of
 * the two objects is non-null, so calls after teardown skip the released parts. The client options
 * carry the open_personal_assistant setting and, set by reflection, the target package name. The
 * client's window parameters are likewise replaced by reflection with a modified copy of the
 * launcher window's attributes.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.libraries.gsa.launcherclient.LauncherClient;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.overlay.LauncherOverlayGoogle;
import com.miui.home.multithread.LauncherAsyncTaskExecutorHelper;
import com.miui.launcher.utils.ReflectUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Field;

public class LauncherAssistantCompatGoogle extends LauncherAssistantCompat {

    /**
     * Null before onCreate and after onDestroy or destroyLauncherClient. Every use checks for null
     * first.
     */
    private LauncherClient mLauncherClient;
    /**
     * Created only when the new global assistant is installed and the device is not a P19
     * low-memory device. destroyLauncherClient drops it; onDestroy destroys it but keeps the
     * reference.
     */
    private LauncherAssistantCompatMIUIInGoogleMinusScreen mLauncherAssistantForMIUIInGoogleMinusScreen;

    LauncherAssistantCompatGoogle(BaseLauncher launcher, String packageName) {
        super(launcher, packageName);

        if (ApplicationConfig.isNewGlobalAssistantInstalled() && !DeviceConfig.isP19LowMemDevice()) {
            Log.d("LauncherAssistantCompatGoogle", "needConnectMiui");
            mLauncherAssistantForMIUIInGoogleMinusScreen = new LauncherAssistantCompatMIUIInGoogleMinusScreen(mLauncher);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, LauncherMode mode) {
        // The client is created synchronously so that later callbacks can forward to it. The
        // reconnect waits for unlock and rechecks for null, because the client may have been
        // destroyed by then.
        createLauncherClient(mode);
        LauncherAsyncTaskExecutorHelper.waitForUnlockAndRunOnUiThread(() -> {
            if(mLauncherClient != null) {
                Log.d("LauncherAssistantCompatGoogle", "reconnect " + mLauncherClient);
                mLauncherClient.reconnect();
            }
        },null);
        if (mLauncherAssistantForMIUIInGoogleMinusScreen != null) {
            mLauncherAssistantForMIUIInGoogleMinusScreen.onCreate(mode);
        }
    }

    @Override
    public void onStart() {
        Log.d("LauncherAssistantCompatGoogle", "onStart " + mLauncherClient);
        // On devices that need the restart boost, start is deferred here and handled by onResume
        // instead.
        if (mLauncher.ifNeedOnRestartBoostOnSpecialDevice()) {
            return;
        }
        if (mLauncherClient != null) {
            mLauncherClient.onStart();
        }
        if (mLauncherAssistantForMIUIInGoogleMinusScreen != null) {
            mLauncherAssistantForMIUIInGoogleMinusScreen.onStart();
        }
    }

    @Override
    public void onResume() {
        Log.d("LauncherAssistantCompatGoogle", "onResume " + mLauncherClient);
        // Pairs with the early return in onStart, so both objects still see onStart before the
        // client gets onResume.
        if (mLauncher.ifNeedOnRestartBoostOnSpecialDevice()) {
            if (mLauncherClient != null) {
                mLauncherClient.onStart();
            }
            if (mLauncherAssistantForMIUIInGoogleMinusScreen != null) {
                mLauncherAssistantForMIUIInGoogleMinusScreen.onStart();
            }
        }

        // Only the LauncherClient gets resume and pause; the helper receives start and stop but
        // neither of these.
        if (mLauncherClient != null) {
            mLauncherClient.onResume();
        }
    }

    @Override
    public void onPause() {
        Log.d("LauncherAssistantCompatGoogle", "onPause " + mLauncherClient);
        if (mLauncherClient != null) {
            mLauncherClient.onPause();
        }
    }

    @Override
    public void onStop() {
        Log.d("LauncherAssistantCompatGoogle", "onStop " + mLauncherClient);
        if (mLauncherClient != null) {
            mLauncherClient.onStop();
        }
        if (mLauncherAssistantForMIUIInGoogleMinusScreen != null) {
            mLauncherAssistantForMIUIInGoogleMinusScreen.onStop();
        }
    }

    @Override
    public void onDestroy() {
        Log.d("LauncherAssistantCompatGoogle", "onDestroy " + mLauncherClient);
        if (mLauncherClient != null) {
            mLauncherClient.onDestroy();
            // Nulling it makes later forwarding calls skip the destroyed client.
            mLauncherClient = null;
        }
        if (mLauncherAssistantForMIUIInGoogleMinusScreen != null) {
            mLauncherAssistantForMIUIInGoogleMinusScreen.onDestroy();
        }
    }

    @Override
    public void onAttachedToWindow() {
        Log.d("LauncherAssistantCompatGoogle", "onAttachedToWindow " + mLauncherClient);
        if (mLauncherClient != null) {
            mLauncherClient.onAttachedToWindow();

            // Pushes the window parameters again after attach, built from the launcher window's
            // current attributes.
            onWindowLayoutParamsChange();
        }
        if (mLauncherAssistantForMIUIInGoogleMinusScreen != null) {
            mLauncherAssistantForMIUIInGoogleMinusScreen.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        Log.d("LauncherAssistantCompatGoogle", "onDetachedFromWindow " + mLauncherClient);
        if (mLauncherClient != null) {
            mLauncherClient.onDetachedFromWindow();
        }
        if (mLauncherAssistantForMIUIInGoogleMinusScreen != null) {
            mLauncherAssistantForMIUIInGoogleMinusScreen.onDetachedFromWindow();
        }
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter w, String[] args) {
        if (mLauncherClient != null) {
            mLauncherClient.dump(prefix, w);
        }
        if (mLauncherAssistantForMIUIInGoogleMinusScreen != null) {
            mLauncherAssistantForMIUIInGoogleMinusScreen.dump(prefix, fd, w, args);
        }
    }

    @Override
    public boolean onHomeIntent(Intent homeIntent) {
        return false;
    }

    @Override
    public void onStateChanged(LauncherState toState) {
        Log.d("LauncherAssistantCompatGoogle", "onStateChanged " + mLauncherClient);
        // Only the OVERVIEW state hides the overlay. The launcher's current visibility is passed
        // to hideOverlay as its argument.
        if (toState == LauncherState.OVERVIEW && mLauncherClient != null) {
            mLauncherClient.hideOverlay(mLauncher.isVisible());
        }
    }

    @Override
    public void onHomeGestureStart() {
        Log.d("LauncherAssistantCompatGoogle", "onHomeGestureStart " + mLauncherClient);
        if (mLauncherClient != null) {
            mLauncherClient.hideOverlay(mLauncher.isVisible());
        }
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean onHomeIntentAfterFilter(Intent intent) {
        Log.d("LauncherAssistantCompatGoogle", "onHomeIntentAfterFilter " + mLauncherClient);
        if (mLauncherClient != null) {
            mLauncherClient.hideOverlay(mLauncher.isVisible());
            // Returns false whether or not a client exists, so this callback never claims the
            // intent; the only difference is the overlay hide.
            return false;
        }

        return false;
    }

    @Override
    public void onDarkModeChanged() {
        // Reattaches only when bound to the googlequicksearchbox package; a client bound to
        // another package keeps its overlay through a dark-mode change.
        if (mLauncherClient != null && TextUtils.equals("com.google.android.googlequicksearchbox", mPackageName)) {
            mLauncherClient.reattachOverlay();
        }
    }

    @Override
    public void onLauncherModelReload(LauncherMode mode) {
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration config) {
    }

    private LauncherClient.ClientOptions createClientOptions(Context context) {
        // Defaults to true when the setting is absent. The other two option flags are passed as
        // true.
        boolean enableChanges = MiuiSettings.System.getBoolean(context.getContentResolver(),
                "open_personal_assistant", true);
        LauncherClient.ClientOptions clientOptions = new LauncherClient.ClientOptions(enableChanges, true, true);
        // Overwrites the options' String field named b with mPackageName. If setting it throws
        // IllegalAccessException, the stack trace is printed and the options are returned without
        // the package name.
        Field field = ReflectUtils.getField(LauncherClient.ClientOptions.class, "b", String.class);
        try {
            field.setAccessible(true);
            field.set(clientOptions, mPackageName);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return clientOptions;
    }

    public void createLauncherClient(LauncherMode mode) {
        LauncherOverlayGoogle launcherOverlayGoogle = new LauncherOverlayGoogle(mLauncher);
        // Bound to the main looper. The overlay is built first and gets the client through
        // setClient, because the client needs the overlay in its constructor.
        LauncherClient launcherClient = new LauncherClient(mLauncher, launcherOverlayGoogle, createClientOptions(mLauncher), Looper.getMainLooper());
        launcherOverlayGoogle.setClient(launcherClient);
        mLauncherClient = launcherClient;
        Log.d("LauncherAssistantCompatGoogle", "createLauncherClient " + mLauncherClient);
        // Runs only after mLauncherClient is assigned, because onWindowLayoutParamsChange writes
        // into that object.
        onWindowLayoutParamsChange();
    }

    @Override
    public void updateLauncherClient(LauncherMode mode) {
        if (mLauncherClient != null) {
            // Rebuilds the options so a changed open_personal_assistant setting takes effect, then
            // reapplies the window parameters. With no client, nothing happens.
            mLauncherClient.setClientOptions(createClientOptions(mLauncher));
            onWindowLayoutParamsChange();
        }
    }

    @Override
    public void destroyLauncherClient() {
        Log.d("LauncherAssistantCompatGoogle", "destroyLauncherClient " + mLauncherClient);
        if (mLauncherClient != null) {
            // Teardown order: detach from the window, disconnect, clear the launcher's overlay,
            // then destroy. The helper is destroyed and dropped afterwards.
            mLauncherClient.onDetachedFromWindow();
            mLauncherClient.disconnect();
            mLauncher.setLauncherOverlay(null);
            mLauncherClient.onDestroy();
            mLauncherClient = null;
        }
        if (mLauncherAssistantForMIUIInGoogleMinusScreen != null) {
            mLauncherAssistantForMIUIInGoogleMinusScreen.destroyLauncherClient();
            mLauncherAssistantForMIUIInGoogleMinusScreen = null;
        }
    }

    private void onWindowLayoutParamsChange() {
        // Returns without changes when LauncherClient has no WindowManager.LayoutParams field
        // named o.
        Field field = ReflectUtils.getField(LauncherClient.class, "o", WindowManager.LayoutParams.class);
        if (field == null) {
            return;
        }
        // Works on a copy, so the retitle and the flag change do not alter the launcher's own
        // window attributes.
        WindowManager.LayoutParams copy = new WindowManager.LayoutParams();
        copy.copyFrom(mLauncher.getWindow().getAttributes());
        copy.setTitle("LauncherMinusOneScreen");
        // Clears only the FLAG_BLUR_BEHIND bit in the copy. For example, flags holding that bit
        // and two others keep the other two.
        copy.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        try {
            field.setAccessible(true);
            // Each of the three callers runs this only with a non-null mLauncherClient, because
            // setting an instance field on a null target fails.
            field.set(mLauncherClient, copy);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
