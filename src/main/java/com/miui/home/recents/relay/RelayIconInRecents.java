/*
 * Shows a card in recents for an active local handoff task and its target device, and lets the
 * user tap it to move that session to this device. On attach, a background thread registers a
 * listener with the shared HandoffConsole and also queries the current tasks. Both paths feed
 * handleLocalHandoffTasks, which builds the icon bitmap and posts handleRelayData to the main
 * thread to fill the views and fade the card in. Empty, failing or multi-window cases go through
 * onIconHide, which clears the current package, device type and task id and fades the card out.
 * The package and device type are static, so every instance shares them and the static
 * TransferCallback reads them.
 */
package com.miui.home.recents.relay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.home.app.R;
import com.miui.home.common.MainThreadExecutor;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.common.messages.PackageRemoveMessage;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.multithread.UiThreadHelper;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.ApplicationConfig;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.RecentsSoscController;
import com.miui.home.recents.messages.HideRecentsEvent;
import com.xiaomi.dist.common.DeviceType;
import com.xiaomi.dist.common.ResultDescriptor;
import com.xiaomi.dist.handoff.AppMeta;
import com.xiaomi.dist.handoff.parcel.LocalHandoffTask;
import com.xiaomi.dist.handoff.system.HandoffConsole;
import com.xiaomi.dist.handoff.system.callback.ActiveLocalHandoffTaskListener;
import com.xiaomi.dist.handoff.system.callback.TransferSessionToLocalCallback;

import java.util.concurrent.TimeUnit;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;
import miuix.animation.utils.EaseManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RelayIconInRecents extends ConstraintLayout {
    private ImageView mRelayIcon;
    private TextView mRelayAppInfo;
    private TextView mRelayDeviceInfo;
    private View mRelayBackground;
    private ImageView mRelayIconCornerLabelView;
    /**
     * Last request given to setShowRelayIcon; setupVisible requires it to be true before it makes
     * the card visible.
     */
    private boolean mIsShowRelayIcon;

    /**
     * Static, so it is shared by every instance. When it is null or empty, performIconClick does
     * nothing and returns false.
     */
    private static String mCurrentRelayPackage;
    private static int mCurrentRelayDeviceType;
    /**
     * Task id handed to startTransferSessionToLocal; -1 whenever no task is shown.
     */
    private volatile int mCurrentRelayTaskId = -1;
    private TransferCallback mTransferCallback;
    private final MainThreadExecutor mMainExecutor;

    private ActiveLocalHandoffTaskListener handoffTaskListener;
    private HandoffConsole mHandoffConsole;
    /**
     * Fade still waiting in the view's queue. It is nulled once it runs.
     */
    private AnimRunnable mAnimRunnable;
    AnimState mRelayIconAnimStateHide;
    AnimState mRelayIconAnimStateShow;
    /**
     * One config reused for every fade: its ease is reset on each run, and its listener sets
     * INVISIBLE when the hide state completes.
     */
    private final AnimConfig mDefConfig;

    class AnimRunnable implements Runnable {
        private boolean show;

        public AnimRunnable(boolean show) {
            this.show = show;
        }

        public void run() {
            // The ease is set on the shared config every time because show and hide use different
            // curves.
            RelayIconInRecents.this.mDefConfig.setEase(show ? EaseManager.getStyle(16, 300.0f) : EaseManager.getStyle(-2, 1.0f, 0.15f));
            AnimState animState = this.show ? RelayIconInRecents.this.mRelayIconAnimStateShow : RelayIconInRecents.this.mRelayIconAnimStateHide;
            AnimConfig[] animConfigs = new AnimConfig[1];
            animConfigs[0] = RelayIconInRecents.this.mDefConfig;
            Folme.useAt(RelayIconInRecents.this).state().to(animState, animConfigs);
            RelayIconInRecents.this.mAnimRunnable = null;
        }
    }

    /**
     * Starts hidden. A tap posts a HideRecentsEvent only when performIconClick reports that a
     * transfer was started.
     */
    public void initView() {
        setVisibility(View.INVISIBLE);
        mRelayBackground.setOnClickListener(view -> {
            boolean result = performIconClick();
            if (result) {
                AsyncTaskExecutorHelper.getEventBus().post(new HideRecentsEvent(false, false, false, false));
            }
        });
    }

    /**
     * Alpha starts at 0 so the first show fades in from fully transparent. The listener is kept in
     * a field so the same instance can be unregistered on detach.
     */
    public RelayIconInRecents(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mIsShowRelayIcon = false;
        mMainExecutor = new MainThreadExecutor();
        handoffTaskListener = localHandoffTasks -> handleLocalHandoffTasks(localHandoffTasks);
        mRelayIconAnimStateShow = new AnimState("show").add(ViewProperty.ALPHA, 1.0d);
        mRelayIconAnimStateHide = new AnimState("hide").add(ViewProperty.ALPHA, 0.0d);
        mDefConfig = new AnimConfig().addListeners(new TransitionListener() {
            public void onComplete(Object obj) {
                // Only the hide state ends in INVISIBLE; for a show, setShowRelayIcon makes the
                // view VISIBLE before the fade starts.
                if ("hide".equals(obj)) {
                    RelayIconInRecents.this.setVisibility(View.INVISIBLE);
                }
            }
        });
        mHandoffConsole = HandoffConsoleHelper.getInstance().getHandoffConsole();
        setAlpha(0.0f);
    }

    /**
     * Only the first task is used, and only if it has a target device. A null array, an empty
     * array or a first entry without a device all hide the card. The code runs on the background
     * thread after the query, and on the handler given at registration for listener updates. It
     * builds the bitmap on the calling thread and posts view work to the main executor.
     */
    private void handleLocalHandoffTasks(LocalHandoffTask[] localHandoffTasks) {
        Log.e("RelayIconInRecents", "onLocalHandoffTaskUpdate task size = " + (localHandoffTasks == null ? 0 : localHandoffTasks.length));
        if (localHandoffTasks != null && localHandoffTasks.length > 0 && localHandoffTasks[0] != null && localHandoffTasks[0].getToDevice() != null) {
            LocalHandoffTask relayTask = localHandoffTasks[0];
            AppMeta appMeta = relayTask.getAppMeta();
            try {
                Bitmap iconBitmap;
                if (appMeta.getIconDrawable() != null) {
                    Drawable iconDrawable = appMeta.getIconDrawable();
                    if (iconDrawable.getConstantState() != null) {
                        // Converts a new drawable built from the constant state rather than the
                        // instance held by AppMeta.
                        iconDrawable = iconDrawable.getConstantState().newDrawable();
                    }
                    iconBitmap = Utilities.drawable2Bitmap(iconDrawable);
                } else {
                    // With no drawable, the icon is loaded from the icon URI. A failure here, or a
                    // null AppMeta above, lands in the catch block and hides the card.
                    iconBitmap = Utilities.getBitmapFromUri(Application.getInstance(), Uri.parse(appMeta.getIconUri()));
                }
                mMainExecutor.getHandler().post(() -> {
                    if (appMeta == null || relayTask.getToDevice() == null) {
                        Log.e("RelayIconInRecents", "getAppMeta or device error,null");
                        onIconHide("getAppMeta or device error");
                    } else {
                        // Set before handleRelayData so that a later tap targets this task. If
                        // handleRelayData bails out for multi-window, hideIcon runs at once on
                        // this thread and resets it to -1.
                        mCurrentRelayTaskId = relayTask.getHandoffTaskId();
                        handleRelayData(appMeta.getAndroidPackageName(), (Bitmap) iconBitmap, relayTask.getDescription(), relayTask.getToDevice().getDeviceName(), relayTask.getToDevice().getDeviceType(), appMeta.getName());
                        Log.d("RelayIconInRecents", "onIconShow.");
                    }
                });
            } catch (Exception e) {
                Log.e("RelayIconInRecents", "getAppMeta error", e);
                onIconHide("FeatureTask exception");
            }
        } else {
            onIconHide("localHandoffTasks or deviceInfo empty");
        }
    }

    /**
     * Device type picks the corner label: PC, pad or phone. Any other type leaves resId at 0, so
     * no label image is shown. The task description wins over the app name unless it is empty.
     */
    private void handleRelayData(String packageName, Bitmap iconBitmap, String description, String relayDeviceName, int relayDeviceType, String appName) {
        int resId = 0;
        if (DeviceConfigs.isInMultiWindowMode()) {
            onIconHide("in multiWindow");
            return;
        }
        mCurrentRelayPackage = packageName;
        mCurrentRelayDeviceType = relayDeviceType;
        mRelayIcon.setImageBitmap(iconBitmap);
        if (relayDeviceType == DeviceType.PC.asIntType()) {
            resId = R.drawable.icon_circulate_corner_label_pc;
        } else if (relayDeviceType == DeviceType.PAD.asIntType()) {
            resId = R.drawable.icon_circulate_corner_label_pad;
        } else if (relayDeviceType == DeviceType.PHONE.asIntType()) {
            resId = R.drawable.icon_circulate_corner_label_phone;
        }
        mRelayIconCornerLabelView.setImageResource(resId);
        // The device name is filled into the localized format string.
        mRelayDeviceInfo.setText(String.format(Application.getInstance().getString(R.string.recnets_relay_device_info), relayDeviceName));
        // Prefer the task description; fall back to the app name
        if (TextUtils.isEmpty(description)) {
            mRelayAppInfo.setText(appName);
        } else {
            mRelayAppInfo.setText(description);
        }
        setShowRelayIcon(true);
    }

    /**
     * Caches the child views; initView and handleRelayData use these fields, so both must run
     * after inflation.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRelayIcon = (ImageView) findViewById(R.id.relay_icon);
        mRelayAppInfo = (TextView) findViewById(R.id.relay_app_info);
        mRelayDeviceInfo = (TextView) findViewById(R.id.relay_device_info);
        mRelayIconCornerLabelView = (ImageView) findViewById(R.id.corner_label_view);
        mRelayBackground = findViewById(R.id.bg_view);
    }

    /**
     * Asks the console to move the task with mCurrentRelayTaskId to this device. It creates one
     * callback on first use and reuses it after that.
     */
    public boolean performIconClick() {
        if (!TextUtils.isEmpty(mCurrentRelayPackage)) {
            if (mTransferCallback == null) {
                mTransferCallback = new TransferCallback();
            }
            mHandoffConsole.startTransferSessionToLocal(mCurrentRelayTaskId, mTransferCallback);
            return true;
        }
        return false;
    }


    /**
     * A show makes the view visible first so the fade can be seen. A hide leaves it visible until
     * the hide animation completes. Any fade still queued is removed first, so only the latest
     * request runs.
     */
    private void setShowRelayIcon(boolean show) {
        Log.d("RelayIconInRecents", "setShowRelayIcon: show " + show);
        mIsShowRelayIcon = show;
        if (show) {
            setVisibility(View.VISIBLE);
        }
        removeCallbacks(mAnimRunnable);
        mAnimRunnable = new AnimRunnable(show);
        post(mAnimRunnable);
    }

    /**
     * Runs hideIcon at once on the main thread and otherwise posts it there, so the state and
     * views change only on that thread.
     */
    public void onIconHide(String value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            hideIcon(value);
        } else {
            mMainExecutor.getHandler().post(() -> hideIcon(value));
        }
    }

    private void hideIcon(String value) {
        Log.d("RelayIconInRecents", "onIconHide." + value);
        mCurrentRelayPackage = null;
        mCurrentRelayDeviceType = -1;
        mCurrentRelayTaskId = -1;
        setShowRelayIcon(false);
    }

    /**
     * Does this only when relay in recents is supported. The bus registration is checked first so
     * a second attach does not register again, which EventBus would reject.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ApplicationConfig.sIsSupportRelayInRecents) {
            registerRelayIconCallback();
            if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
                AsyncTaskExecutorHelper.getEventBus().register(this);
            }
        }
    }

    /**
     * Mirrors attach, and also removes a queued fade and cancels any running Folme state animation
     * on this view.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (ApplicationConfig.sIsSupportRelayInRecents) {
            unRegisterRelayIconCallback();
            if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
                AsyncTaskExecutorHelper.getEventBus().unregister(this);
            }
            removeCallbacks(mAnimRunnable);
            Folme.useAt(this).state().cancel();
        }
    }

    /**
     * Registration and the blocking query run off the main thread. The query covers tasks that
     * were already active before the listener existed. It waits up to 3000 ms; a timeout or any
     * other failure is only logged, and after that only listener updates can show the card.
     */
    public void registerRelayIconCallback() {
        BackgroundThread.post(() -> {
            try {
                Log.d("RelayIconInRecents", "registerRelayIconCallback: ");
                mHandoffConsole.registerActiveLocalHandoffTaskListener(handoffTaskListener, UiThreadHelper.getHandler(Application.getInstance()));
                ResultDescriptor<LocalHandoffTask[]> localHandoffTaskResultDescriptor = mHandoffConsole.queryActiveLocalHandoffTask().get(3000, TimeUnit.MILLISECONDS);
                if (localHandoffTaskResultDescriptor != null) {
                    Log.d("RelayIconInRecents", "queryActiveLocalHandoffTask: ");
                    handleLocalHandoffTasks(localHandoffTaskResultDescriptor.data());
                }
            } catch (Exception e) {
                Log.d("RelayIconInRecents", "registerRelayIconCallback e : ", e);
                e.printStackTrace();
            }
        });
    }

    /**
     * Removes the same listener instance that was registered, on the background thread; failures
     * are only printed.
     */
    public void unRegisterRelayIconCallback() {
        BackgroundThread.post(() -> {
            try {
                Log.d("RelayIconInRecents", "unRegisterRelayIconCallback");
                mHandoffConsole.unregisterLocalHandoffTaskListener(handoffTaskListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Being static, it reads the shared package and device type when the transfer completes. If
     * the card was hidden in the meantime, these may already be null and -1.
     */
    public static class TransferCallback implements TransferSessionToLocalCallback {
        public void onComplete(int errorCode) {
            AnalyticalDataCollector.trackClickRelay(mCurrentRelayPackage, mCurrentRelayDeviceType, errorCode);
        }

        public void onError(int errorCode, String errorMsg) {
            Log.e("RelayIconInRecents", "startTransferSessionToLocal fail,code = " + errorCode + " reason :" + errorMsg);
        }
    }

    /**
     * Runs on the main thread and hides the card when the removed package is the one shown. When
     * no package is current, it matches only a removed package that is also null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageRemoveMessage packageRemoveMessage) {
        if (TextUtils.equals(packageRemoveMessage.getPackageName(), mCurrentRelayPackage)) {
            onIconHide("package removed");
        }
    }


    /**
     * Visible only when the device is not in multi-window, half-split is not predicted, the last
     * request was show, and a package is current. It sets visibility directly with no fade. Each
     * call that makes the card visible records an exposure.
     */
    public void setupVisible() {
        boolean visible = !DeviceConfig.isInMultiWindowModeCompatAndroidT() && !RecentsSoscController.getInstance().getRecentStateHelp().isPredictHalfSplitMode() && isShowRelayIcon() && mCurrentRelayPackage != null;
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            AnalyticalDataCollector.trackExposeRelay(mCurrentRelayPackage, mCurrentRelayDeviceType);
        }
    }

    public boolean isShowRelayIcon() {
        return mIsShowRelayIcon;
    }
}
