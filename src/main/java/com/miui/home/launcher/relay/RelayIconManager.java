/*
 * Collects handoff tasks running on other devices and mirror-desktop state, and turns them into
 * launcher icons and a screen rectangle reserved for the mirror desktop. Handoff updates arrive
 * through handoffTaskListener, are stored in mHandoffTasks, and handleHandoffTasks rebuilds
 * pinInfos from at most two tasks before calling mCallback.onRelayIconUpdate. Mirror-desktop
 * callbacks are registered with a handler on a background thread and resubmit their work to
 * mMainExecutor, where they update mCurrentMirrorInfo, the relay area, the show flag and the set
 * of car-connected phones. Both registrations are active only while the window is attached and the
 * screen is on, as decided by updateRegister. One shared instance is reached through getInstance.
 */
package com.miui.home.launcher.relay;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.R;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainThreadExecutor;
import com.miui.home.launcher.MirrorShortcutInfo;
import com.miui.home.launcher.ShortcutMenuLayer;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.pin.PinAppManger;
import com.miui.home.launcher.shortcuts.CancelShortcutMenuReason;
import com.miui.home.launcher.shortcuts.SystemShortcutMenuItem;
import com.miui.home.common.multithread.UiThreadHelper;
import com.miui.home.recents.GestureOperationHelper;
import com.xiaomi.dist.common.DeviceType;
import com.xiaomi.dist.handoff.AppMeta;
import com.xiaomi.dist.handoff.parcel.DeviceSummary;
import com.xiaomi.dist.handoff.parcel.LocalHandoffTask;
import com.xiaomi.dist.handoff.system.HandoffConsole;
import com.xiaomi.dist.handoff.system.callback.ActiveLocalHandoffTaskListener;
import com.xiaomi.dist.handoff.system.callback.TransferSessionToLocalCallback;
import com.xiaomi.mirror.MirrorDesktopInfo;
import com.xiaomi.mirror.RemoteDeviceInfo;
import com.xiaomi.mirror.synergy.MirrorDesktopCallback;
import com.xiaomi.mirror.synergy.MirrorDesktopHelper;
import com.xiaomi.mirror.synergy.MiuiSynergySdk;
import com.xiaomi.mirror.util.VersionUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class RelayIconManager {
    private static final String RELAY_TAG = "RelayIconManager";


    /**
     * Every mirror callback body is submitted here, so the fields it touches are changed on this
     * executor; its handler also runs the posted shortcut-menu hide.
     */
    private final MainThreadExecutor mMainExecutor = new MainThreadExecutor();
    /**
     * Read by isMirrorDeskOpen, where a stored value of 1 means open.
     */
    private static final Uri URI_MIRROR_OPEN_OR_CLOSE = MiuiSynergySdk.getUriFor("mirror_open_or_close");
    /**
     * Rebuilt by handleHandoffTasks and cleared by onIconHide; getPinInfos hands out this same
     * list, so holders see each later rebuild.
     */
    private List<RelayShortcutInfo> pinInfos = new ArrayList<>();
    /**
     * -1 means no relay icon; otherwise the id of the last task that produced an info. volatile so
     * isShowRelayIcon reads the latest write.
     */
    private volatile int mCurrentRelayTaskId = -1;
    /**
     * When false, handleHandoffTasks hides every relay icon whatever tasks exist.
     */
    private boolean isNeedRelayIconShow = true;
    /**
     * This and isScreenOn are the two inputs updateRegister combines.
     */
    private boolean isAttachWindow = false;
    private boolean isScreenOn = true;

    /**
     * Set before registration is tried, so it stays true even if registering throws.
     */
    private volatile boolean mHasRegister = false;
    private final Resources mResources;
    private Runnable mHandleRelayDataRunnable;
    private HandoffConsole mHandoffConsole;
    /**
     * Ids of remote devices whose mirror status is a connected-with-car value; refilled on each
     * device-list update and used to disable their mirror menu items.
     */
    private Set<String> mPhonesConnectedWithCar = new HashSet<>();
    private boolean mDeviceConnectedWithCar;

    private LocalHandoffTask[] mHandoffTasks;
    /**
     * The trimmed task array now shown; null forces the next non-empty update to refresh.
     */
    private LocalHandoffTask[] mLastShowHandoffTasks;
    private final MirrorDesktopHelper mMirrorDesktopHelper;
    /**
     * null while the mirror desktop is hidden; updateRelayArea needs it to reserve any area.
     */
    private MirrorDesktopInfo mCurrentMirrorInfo;
    private final MirrorShortcutInfo mMirrorShortcutInfo;
    private LauncherRelayIconCallback mCallback;


    private ActiveLocalHandoffTaskListener handoffTaskListener = new ActiveLocalHandoffTaskListener() {
        @Override
        public void onLocalHandoffTaskUpdate(final LocalHandoffTask[] tasks) {
            android.util.Log.e(RELAY_TAG, "onLocalHandoffTaskUpdate: task size = " + ((null == tasks) ? 0 : tasks.length));
            // A null or empty array is stored as is; handleHandoffTasks then hides the icons.
            mHandoffTasks = tasks;
            handleHandoffTasks();
        }
    };


    private MirrorDesktopCallback mMirrorDesktopCallback = new MirrorDesktopCallback() {
        @Override
        public void onMirrorDesktopShow(final MirrorDesktopInfo mirrorDesktopInfo) {
            Log.i(RELAY_TAG, "onMirrorDesktopShow");
            mMainExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // The info is stored before updateRelayArea so the area is computed from the
                    // new desktop.
                    mCurrentMirrorInfo = mirrorDesktopInfo;
                    updateRelayArea();
                   // Relay icons are suppressed only when the mirror service fails the OS2 version
                   // check.
                   if (!VersionUtil.mirrorSupportOS2Version(Application.getLauncherApplication())) {
                        setNeedShowRelayIcon(false);
                    }
                }
            });
        }

        @Override
        public void onMirrorDesktopHide() {
            Log.i(RELAY_TAG, "onMirrorDesktopHide");
            mMainExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    mCurrentMirrorInfo = null;
                    updateRelayArea();
                    setNeedShowRelayIcon(true);
                }
            });
        }

        @Override
        public void onMirrorDeskOpenOrClose(final boolean isOpen) {
            Log.i(RELAY_TAG, "onMirrorDeskOpenOrClose isOpen: " + isOpen);
            mMainExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    updateMirrorDevice();
                    if (isOpen){
                    if ( !VersionUtil.mirrorSupportOS2Version(Application.getLauncherApplication())) {
                           setNeedShowRelayIcon(false);
                        }
                    } else {
                        setNeedShowRelayIcon(true);
                    }
                }
            });
        }

        @Override
        public void onDeviceListUpdate(List<RemoteDeviceInfo> list) {
            mMainExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // An empty or null list turns relay icons back on, but processing continues so
                    // the car set is still cleared.
                    if (list == null || list.size() == 0) {
                        setNeedShowRelayIcon(true);
                    }
                    Log.d(RELAY_TAG, "onDeviceListUpdate. size: " + (list != null ? list.size() : 0));
                    // The old set is copied before clearing so phones that dropped out can be
                    // notified too.
                    Set<String> phonesOld = new HashSet<>(mPhonesConnectedWithCar);
                    mPhonesConnectedWithCar.clear();
                    if (list != null) {
                        for (RemoteDeviceInfo info : list) {
                            Log.d(RELAY_TAG, "onDeviceListUpdate item device = " + info.getId()
                                    + " connectWithCarStatus" + info.isMirrorEnabled());
                            if (MirrorShortcutInfo.sConnectedWithCarStatus.contains(info.isMirrorEnabled())) {
                                mPhonesConnectedWithCar.add(info.getId());
                            }
                        }
                    }
                    // Union of old and new ids: old {A,B} and new {B,C} notify {A,B,C}, covering
                    // phones that both joined and left.
                    phonesOld.addAll(mPhonesConnectedWithCar);
                    PinAppManger.notifyStatusChangedSpecifyDevices(phonesOld);
                    // The list is handed over before updateMirrorIconStatus so the status is
                    // computed from it.
                    mMirrorShortcutInfo.setRemoteDeviceInfoList(list);
                    mMirrorShortcutInfo.updateMirrorIconStatus();
                    Launcher launcher = Application.getLauncher();
                    // Any open shortcut menu is refreshed so disabled mirror items follow the new
                    // car set.
                    if (launcher != null && launcher.getShortcutMenuCurrentShowing() != null) {
                        ((ShortcutMenuLayer) launcher.getShortcutMenuCurrentShowing()).updataShortcutMenuStatus();
                    }
                    if (mCallback != null) {
                        mCallback.onUpdateMirrorDevice();
                    }
                }
            });
        }

        @Override
        public void onMirrorDesktopConfigChanged(final MirrorDesktopInfo mirrorDesktopInfo) {
            mMainExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // A null config is ignored; a config that is not shown keeps the old
                    // mCurrentMirrorInfo, yet the area is still recomputed.
                    if (mirrorDesktopInfo != null) {
                        Log.i(RELAY_TAG, "onMirrorDesktopConfigChanged() " + mirrorDesktopInfo.toString());
                        if (mirrorDesktopInfo.isShow()) {
                            mCurrentMirrorInfo = mirrorDesktopInfo;
                        }
                        updateRelayArea();
                    }
                }
            });
        }

        @Override
        public void onMirrorSeatChanged(int seat) {
            mMainExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    Log.i(RELAY_TAG, "onMirrorSeatChanged i" + seat);
                    // The seat callback fires before the null check, so it runs even with no
                    // current mirror info.
                    if (mCallback != null) {
                        mCallback.onUpdateMirrorSeat();
                    }
                    if (mCurrentMirrorInfo == null || mCurrentMirrorInfo.getBundle() == null) {
                        return;
                    }
                    // The new seat is written into the current info's bundle under desktop_seat
                    // before the area is recomputed.
                    mCurrentMirrorInfo.getBundle().putInt("desktop_seat", seat);
                    updateRelayArea();
                }
            });
        }

        @Override
        public void onMirrorDesktopIconChanged(boolean connectWithCar) {
            mMainExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    Log.i(RELAY_TAG, "onMirrorDesktopIconChanged connectWithCar" + connectWithCar);
                    // onDeviceConnectedWithCar ignores a value equal to the current one.
                    onDeviceConnectedWithCar(connectWithCar);
                }
            });
        }
    };

    /**
     * Called after pinInfos change, after mirror device updates and after seat changes.
     */
    public interface LauncherRelayIconCallback {
        void onRelayIconUpdate();
        void onUpdateMirrorDevice();
        void onUpdateMirrorSeat();
    }

    /**
     * Receives mRelayAreaRect itself, which is cleared and reset on each update, so a listener
     * that keeps it must copy it.
     */
    public interface RelayAreaListener {
        void onRelayAreaChanged(Rect rect);
    }

    private RelayAreaListener mRelayAreaListener;
    /**
     * 接算任务区域
     */
    private Rect mRelayAreaRect = new Rect();

    /**
     * The instance is created on first access to INSTANCE, with JVM class initialisation guarding
     * concurrent first calls.
     */
    private static final class Holder {
        private static final RelayIconManager INSTANCE = new RelayIconManager();
    }

    /**
     * Opens the handoff console, configures the mirror shortcut and starts the mirrorDeskHelper
     * thread whose looper backs mHandler for mirror-desktop callbacks.
     */
    public RelayIconManager() {
        mResources = Application.getInstance().getResources();
        mMirrorDesktopHelper = new MirrorDesktopHelper();
        mHandoffConsole = HandoffConsole.open(Application.getInstance());
        mMirrorShortcutInfo = new MirrorShortcutInfo();
        // A mirror menu item is disabled exactly when its device id is in mPhonesConnectedWithCar;
        // any other item is never disabled.
        mMirrorShortcutInfo.setCheckMenuDisableCallback((item) -> {
            if (item instanceof SystemShortcutMenuItem.MirrorShortcutMenuItem) {
                SystemShortcutMenuItem.MirrorShortcutMenuItem mirrorMenuItem = (SystemShortcutMenuItem.MirrorShortcutMenuItem) item;
                return mPhonesConnectedWithCar.contains(mirrorMenuItem.getDeviceInfo().getId());
            }
            return false;
        });
        mMirrorShortcutInfo.setTitle(mResources.getString(R.string.dock_mirror_button_content_description));
        mMirrorShortcutInfo.container = -102L;
        HandlerThread handlerThread = new HandlerThread("mirrorDeskHelper");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());



    }

    /**
     * Changing the flag rebuilds or hides the icons at once.
     */
    private void setNeedShowRelayIcon(boolean needShow) {
        isNeedRelayIconShow = needShow;
        handleHandoffTasks();
    }

    /**
     * 最多保留前两个任务
     *
     * @param  tasks
     * @return
     */
    private LocalHandoffTask[] obtainMaxTaskCanDisplayed(LocalHandoffTask[] tasks) {
        // tasks must be non-null, as handleHandoffTasks checks. Five tasks give a new array of
        // tasks[0] and tasks[1]; two or fewer return the same array.
        if (tasks.length <= 2) {
            return tasks;
        }
        LocalHandoffTask[] sortTasks = new LocalHandoffTask[2];
        for (int i = 0; i < sortTasks.length; i++) {
            sortTasks[i] = tasks[i];
        }
        return sortTasks;
    }

    private void handleHandoffTasks() {
        android.util.Log.e(RELAY_TAG, "handleHandoffTasks: task size = " + ((null == mHandoffTasks) ? 0 : mHandoffTasks.length) + " isNeedRelayIconShow = " + isNeedRelayIconShow);

        // Any open shortcut menu is hidden on every call, even when nothing is refreshed later.
        hideShortcutMenu(new CancelShortcutMenuReason("pin_app_show"));
        mMainExecutor.getHandler().removeCallbacks(mHandleRelayDataRunnable);
        // Icons show only with at least one task and the show flag set; otherwise everything is
        // cleared.
        if (mHandoffTasks != null && mHandoffTasks.length > 0 && isNeedRelayIconShow) {
            LocalHandoffTask[] tasks = obtainMaxTaskCanDisplayed(mHandoffTasks);
            boolean refresh = needRefresh(mLastShowHandoffTasks, tasks);
            Log.d(RELAY_TAG, "needRefresh " + refresh);
            // An unchanged task set keeps the current pinInfos and skips the callback.
            if (!refresh) {
                return;
            }
            mLastShowHandoffTasks = tasks;
            pinInfos.clear();
            // Reset first so the id ends as that of the last convertible task; if none converts it
            // stays -1 and the callback still fires with an empty list.
            mCurrentRelayTaskId = -1;
            try {
                // Example: tasks [t1 with no app meta, t2] give pinInfos [info for t2] and the id
                // of t2.
                for (int i = 0; i < tasks.length; i++) {
                    RelayShortcutInfo info = asInfo(tasks[i]);
                    if (null != info) {
                        pinInfos.add(info);
                        mCurrentRelayTaskId = tasks[i].getHandoffTaskId();
                    }
                }
                if (mCallback != null) {
                    mCallback.onRelayIconUpdate();
                }
            } catch (Exception e) {
                onIconHide();
                Log.e(RELAY_TAG, "handleHandoffTasks error", e);
            }
        } else {
            onIconHide();
        }
    }

    private void hideShortcutMenu(CancelShortcutMenuReason reason) {
        // Posted, so the hide runs later on the executor's handler; a missing launcher or menu
        // layer is skipped.
        mMainExecutor.getHandler().post(() -> Optional.ofNullable(Application.getLauncher())
                .map(Launcher::getVariableShortcutMenuLayer)
                .ifPresent(shortcutMenuLayer -> shortcutMenuLayer.hideShortcutMenu(reason)));
    }

    private boolean needRefresh(LocalHandoffTask[] oldHandoffTasks, LocalHandoffTask[] newHandoffTasks) {
        // True when either array is null or the new one is shorter; otherwise true if any new task
        // equals no old task.
        if (null == newHandoffTasks || null == oldHandoffTasks) {
            return true;
        }
        if (newHandoffTasks.length < oldHandoffTasks.length) {
            return true;
        }
        // Example: old [a,b], new [b,a] returns false; old [a], new [a,b] returns true because b
        // is not found; a null new entry always counts as new.
        outer:
        for (LocalHandoffTask newHandoffTask : newHandoffTasks) {
            for (LocalHandoffTask oldHandoffTask : oldHandoffTasks) {
                if (newHandoffTask != null && newHandoffTask.equals(oldHandoffTask)) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }


    public boolean isMirrorDeskOpen() {
        // A missing setting reads as 0, so the desk counts as closed.
        return  MiuiSynergySdk.getInstance().getInt(Application.getInstance(), URI_MIRROR_OPEN_OR_CLOSE, 0) == 1;
    }


    public void updateMirrorDevice() {
        Log.d(RELAY_TAG, " updateMirrorDevice.");
        if (mCallback != null) {
            mCallback.onUpdateMirrorDevice();
        }
    }


    public static RelayIconManager getInstance() {
        return Holder.INSTANCE;
    }


    private void onIconHide() {
        // Clearing mLastShowHandoffTasks makes the next non-empty update always refresh.
        pinInfos.clear();
        mLastShowHandoffTasks = null;
        mCurrentRelayTaskId = -1;
        Log.d(RELAY_TAG, "onIconHide.");
        if (mCallback != null) {
            mCallback.onRelayIconUpdate();
        }
    }

    public void registerRelayAreaListener(RelayAreaListener l) {
        mRelayAreaListener = l;
    }

    private void updateRelayArea() {
        // The rect stays empty unless the device is landscape, mirror info exists and its desktop
        // orientation is 1, and also for seats other than 0 and 1.
        mRelayAreaRect.setEmpty();
            if (DeviceConfig.isScreenOrientationLandscape() && mCurrentMirrorInfo != null && mCurrentMirrorInfo.getDesktopOrientation() == 1) {
                int realHeight = DeviceConfig.getDeviceRealWidth();
                // The strip starts the bottom region height above the edge; 1080 minus 60 gives
                // 1020, and the rect runs from 1020 to 1081 since realHeight + 1 is used.
                int cutOffset = (int) (realHeight - GestureOperationHelper.sBottomRegionHeight);
                if (mCurrentMirrorInfo.getDesktopSeat() == 1) {
                    // Seat 1 reserves from x 0 to the desktop width.
                    mRelayAreaRect.set(0, cutOffset, mCurrentMirrorInfo.getDesktopWidth(), realHeight + 1);
                } else if (mCurrentMirrorInfo.getDesktopSeat() == 0) {
                    int realWidth = DeviceConfig.getDeviceRealHeight();
                    // Seat 0 reserves the right side: realWidth 2400 and desktop width 800 give
                    // left 1600, right 2400.
                    mRelayAreaRect.set(realWidth - mCurrentMirrorInfo.getDesktopWidth(), cutOffset, realWidth, realHeight + 1);
                }
            }
        android.util.Log.e(RELAY_TAG, "updateRelayArea :" + mRelayAreaRect.toString());
        if (mRelayAreaListener != null) {
            mRelayAreaListener.onRelayAreaChanged(mRelayAreaRect);
        }
    }

    public void performExitMirrorClick() {
        mMirrorDesktopHelper.performExitMirrorClick(Application.getInstance());
    }

    public void performMirrorDeviceIconClick(String deviceId) {
        mMirrorDesktopHelper.performMirrorDeviceIconClick(Application.getInstance(), deviceId);
    }


    /**
     * Backed by the mirrorDeskHelper thread started in the constructor.
     */
    private final Handler mHandler;

    public void registerCallback() throws SecurityException {
        mHasRegister = true;
        android.util.Log.d(RELAY_TAG, "registerCallback.");
        try {
            if (null != mHandoffConsole) {
                // Handoff updates are delivered on the UiThreadHelper handler, mirror callbacks on
                // mHandler.
                mHandoffConsole.registerActiveLocalHandoffTaskListener(handoffTaskListener, UiThreadHelper.getHandler());
            }
            mMirrorDesktopHelper.registerMirrorDesktopCallback(Application.getInstance(), mMirrorDesktopCallback, mHandler);
        } catch (Exception e) {
            Log.e(RELAY_TAG, "registerCallback error", e);
        }
    }

    public boolean isShowRelayIcon() {
        // The id is reset to -1 when the icons are rebuilt or hidden, and set while an icon
        // shows.
        return mCurrentRelayTaskId != -1;
    }

    public void unRegisterCallback() throws SecurityException {
        // Cleared first, so a failing unregister still counts as unregistered.
        mHasRegister = false;
        android.util.Log.d(RELAY_TAG, "unRegisterCallback.");
        try {
            if (null != mHandoffConsole) {
                mHandoffConsole.unregisterLocalHandoffTaskListener(handoffTaskListener);
            }
            mMirrorDesktopHelper.unRegisterMirrorDesktopCallback(Application.getInstance());
        } catch (Exception e) {
            Log.e(RELAY_TAG, "unRegisterCallback error,", e);
        }
    }

    private void updateRegister() {
        android.util.Log.d(RELAY_TAG, "isAttachWindow = " + isAttachWindow + " isScreenOn = " + isScreenOn + " mHasRegister = " + mHasRegister);
        // Registers only when attached and screen on; unregisters once either is false. Repeated
        // calls in the same state do nothing.
        if (isAttachWindow && isScreenOn && !mHasRegister) {
            registerCallback();
        } else if (((!isAttachWindow  | !isScreenOn)) && mHasRegister) {
            unRegisterCallback();
        }
    }

    public void setIsAttachToWindow(boolean isAttach, LauncherRelayIconCallback callback) {
        isAttachWindow = isAttach;
        // mCallback is replaced after updateRegister runs; passing null stops forwarding of icon
        // and mirror updates.
        updateRegister();
        mCallback = callback;
    }

    public void setScreenOn(boolean isScreenOn) {
        this.isScreenOn = isScreenOn;
        updateRegister();
    }

    /**
     * Returns null when the task lacks app meta, target device or package name; otherwise builds a
     * clickable icon with a device corner label and a pin intent.
     */
    private RelayShortcutInfo asInfo(LocalHandoffTask handoffTask) {
        AppMeta appMeta = handoffTask.getAppMeta();
        if (appMeta == null) {
            return null;
        }
        DeviceSummary deviceSummary = handoffTask.getToDevice();
        if (deviceSummary == null) {
            return null;
        }
        // A supplied drawable is preferred; otherwise the bitmap is loaded from the icon URI.
        Bitmap icon = appMeta.getIconDrawable() != null ? Utilities.drawable2Bitmap(appMeta.getIconDrawable())
                : Utilities.getBitmapFromUri(Application.getInstance(), Uri.parse(appMeta.getIconUri()));
        String androidPackageName = appMeta.getAndroidPackageName();//包名
        // The icon is already loaded before this check, so a task without a package name still
        // costs a bitmap load.
        if (TextUtils.isEmpty(androidPackageName)) {
            return null;
        }
        int deviceType = deviceSummary.getDeviceType();
        String deviceId = deviceSummary.getDeviceId();
        final int handoffTaskId = handoffTask.getHandoffTaskId();
        boolean supportAddPinApp = PinAppManger.isSupportPinByDevice(deviceId);
        String deviceName = deviceSummary.getDeviceName();
        String appName = appMeta.getName();
        BitmapDrawable draw = new BitmapDrawable(mResources, icon);
        RelayShortcutInfo info = new RelayShortcutInfo();
        info.setIconDrawable(draw);
        // 0 leaves no corner label for device types other than PC, PAD and PHONE.
        int cornerIcon = 0;
        if (deviceType == DeviceType.PC.asIntType()) {
            cornerIcon = R.drawable.icon_circulate_corner_label_pc;
        } else if (deviceType == DeviceType.PAD.asIntType()) {
            Log.d(RELAY_TAG, "asInfo deviceType = " + deviceType + " deviceId = " + deviceId + " androidPackageName = " + androidPackageName);
            cornerIcon = R.drawable.icon_circulate_corner_label_pad;
        } else if (deviceType == DeviceType.PHONE.asIntType()) {
            cornerIcon = R.drawable.icon_circulate_corner_label_phone;
        }
        info.setMessage(null, null, cornerIcon, null);
        info.setTitle(mResources.getString(R.string.dock_worldcirculate_button_content_description, deviceName, appName));
        info.itemType = 0;
        info.setSupportAddPinToHome(supportAddPinApp);
        // The listener captures this task's id and package; with no handoff console a click does
        // nothing.
        info.setOnClickListener(view -> {
            Log.d(RELAY_TAG, "performIconClick -> " + androidPackageName + " taskId:" + handoffTaskId);
            if (null != mHandoffConsole) {
                mHandoffConsole.startTransferSessionToLocal(handoffTaskId, new TransferSessionToLocalCallback() {
                    @Override
                    public void onComplete(int errorCode) {
                        // Only completion is tracked, with its error code; onError is just logged.
                        AnalyticalDataCollector.trackClickRelay(androidPackageName, deviceType, errorCode);
                    }

                    @Override
                    public void onError(int errorCode, String reason) {
                        android.util.Log.e(RELAY_TAG, "startTransferSessionToLocal fail,code = " + errorCode + " reason :" + reason);
                    }
                });
            }
        });
        // Carries what pinning needs: device id, package, title and icon URI.
        Intent pinMessage = new Intent();
        pinMessage.putExtra("deviceId", deviceId);
        pinMessage.putExtra("package", androidPackageName);
        pinMessage.putExtra("title", appName);
        pinMessage.putExtra("icon_uri", appMeta.getIconUri());
        info.setPinMessage(pinMessage);
        // Exposure is tracked every time an info is built, so each refresh counts again.
        AnalyticalDataCollector.trackExposeRelay(androidPackageName, deviceType);
        android.util.Log.d(RELAY_TAG, "asInfo androidPackageName = " + androidPackageName + " handoffTaskId = "
                + handoffTaskId + " deviceId = " + deviceId + " supportAddPinApp = " + supportAddPinApp);
        return info;
    }

    public List<RelayShortcutInfo> getPinInfos() {
        return pinInfos;
    }

    public MirrorShortcutInfo getMirrorShortcutInfo() {
        return mMirrorShortcutInfo;
    }





    public void clearIconWhenDestroy() {
        // Drops the mirror shortcut's icon view references.
        mMirrorShortcutInfo.setBuddyIconView(null, null);
    }

    public boolean isMyDeviceConnectedWithCar() {
        return mDeviceConnectedWithCar;
    }

    /**
     * Returns the live set, which is cleared and refilled on each device-list update.
     */
    public Set<String> getPhonesConnectedWithCar() {
        return mPhonesConnectedWithCar;
    }

    public void onDeviceConnectedWithCar(boolean mirrorDeviceConnected) {
        Log.d(RELAY_TAG, "onDeviceConnectedWithCar connect = " + mirrorDeviceConnected);
        // A repeated value is ignored, so status is recomputed and pin listeners notified only on
        // a change.
        if (mDeviceConnectedWithCar == mirrorDeviceConnected) {
            Log.d(RELAY_TAG, "mDeviceConnectedWithCar = connect return");
            return;
        }
        mDeviceConnectedWithCar = mirrorDeviceConnected;
        if (mMirrorShortcutInfo != null) {
            mMirrorShortcutInfo.updateMirrorIconStatus();
        }
        PinAppManger.notifyStatusChanged();
    }
}
