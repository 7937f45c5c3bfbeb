/*
 * Keeps the launcher's static record of pin apps (apps of linked remote devices shown as launcher
 * shortcuts) in step with the mirror side, through the SDK instance that init sets up. Changes
 * from the mirror come in through the pin-change callback, and device changes through the device
 * listener; both hand their work to a main-looper handler. From there, addPinApp and removePinApp
 * update the shared set, the key map and the workspace, drawer or laptop views, then report back
 * to the mirror on a background executor. calibrationPinAppData fills the record from the mirror
 * when it is empty, hides shown pin shortcuts the record lacks, and then either drops every pin
 * app when the clear-data flag is set or places registered ones that are not yet shown. Every key
 * put into the map is the device id followed directly by the package name.
 */
package com.miui.home.launcher.pin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.CategorySettingHelper;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.folder.FolderInfo;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherCategory;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.common.PreferenceUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.data.ComponentKey;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.maml.util.PortableUtils;
import com.xiaomi.mirror.RemoteDeviceInfo;
import com.xiaomi.mirror.synergy.GetAllPinAppListCallBack;
import com.xiaomi.mirror.synergy.MiuiSynergySdk;
import com.xiaomi.mirror.synergy.PinAppInfo;
import com.xiaomi.mirror.synergy.RelayIconHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PinAppManger {
    private static final String TAG = "PinAppManger";
    /**
     * Assigned in init. pinAppOptionExposed is the only method here that checks it for null before
     * use.
     */
    private static MiuiSynergySdk sInstance;
    public static final ComponentName MIRROR_COMPONENT1 =
            new ComponentName("com.xiaomi.mirror", "com.xiaomi.mirror.sink.SubScreen1MirrorActivity");
    public static final ComponentName MIRROR_COMPONENT2 =
            new ComponentName("com.xiaomi.mirror", "com.xiaomi.mirror.sink.SubScreen2MirrorActivity");
    /**
     * Maps each of the two mirror activities to the pin app that startPinApp last opened in it.
     */
    public static final Map<ComponentName, PinShortcutInfo> lastStartPinAppMap = new HashMap<>();
    /**
     * Latches: once isMirrorInit finds the mirror initialised after boot, it stays true and the
     * setting is not read again.
     */
    private static boolean sMirrorInit = false;

    static {
        // Both keys are present from the start with null values, so a lookup by either component
        // returns null until startPinApp records an app for it.
        lastStartPinAppMap.put(MIRROR_COMPONENT1, null);
        lastStartPinAppMap.put(MIRROR_COMPONENT2, null);
    }

    /**
     * Holds the same PinShortcutInfo objects as the values of sAllPinAppMap; the two are always
     * updated together.
     */
    private static final Set<AppInfo> sAllPinApps = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private static final RelayIconHelper sHelper = new RelayIconHelper();
    /**
     * Keyed by device id plus package name with no separator, for example "d1" and "com.a" give
     * "d1com.a".
     */
    private static final Map<String, AppInfo> sAllPinAppMap = new ConcurrentHashMap<>();
    /**
     * A plain HashSet. It is only changed inside handler messages and posts on the main looper,
     * which keeps all writes on one thread.
     */
    private static final Set<String> sCurrentLinkedDevices = new HashSet<>();

    /**
     * Message 100 means a device was found and 101 means it was lost, as sent by mDeviceListener
     * below.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    registerDevices((String) msg.obj);
                    break;
                case 101:
                    unRegisterDevices((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * onUpdate is ignored, so only found and lost events change the linked-device set.
     */
    private static final MiuiSynergySdk.IRemoteDeviceListener mDeviceListener = new MiuiSynergySdk.IRemoteDeviceListener() {

        @Override
        public void onFound(String deviceId) {
            Log.d(TAG, "onFound " + deviceId);
            // The device id travels as the message obj, and registerDevices casts it back to a
            // String.
            sHandler.sendMessage(Message.obtain(sHandler, 100, deviceId));
        }

        @Override
        public void onLost(String deviceId) {
            Log.d(TAG, "onLost " + deviceId);
            sHandler.sendMessage(Message.obtain(sHandler, 101, deviceId));
        }

        @Override
        public void onUpdate(String deviceId) {
        }
    };

    /**
     * Takes the mirror's pin changes on the main thread: an added app arrives as a PinAppInfo
     * string, a removed one by device and package, and the init signal starts the calibration.
     */
    private static final com.xiaomi.mirror.synergy.PinAppChangeCallBack sPinAppChangeCallBack = new com.xiaomi.mirror.synergy.PinAppChangeCallBack() {
        @Override
        public void addPinApp(String appInfo, String unDispalyMode) {
            // A string that cannot be parsed yields null and the change is dropped.
            PinAppInfo item = PinAppInfo.pareByString(appInfo);
            if (item == null) {
                return;
            }
            // Packs the fields into intent extras under the same keys buildPinShortcutInfo reads,
            // so mirror callbacks and syncMirrorDataToHome build items the same way.
            Intent intent = new Intent();
            intent.putExtra("deviceId", item.getDeviceId());
            intent.putExtra("package", item.getPackageName());
            intent.putExtra("title", item.getAppName());
            intent.putExtra("icon_uri", item.getIconUri());
            // Building the item and changing the registry both happen on the main looper;
            // buildPinShortcutInfo returns null when no launcher is available.
            sHandler.post(() -> {
                PinShortcutInfo info = buildPinShortcutInfo(intent);
                if (info != null) {
                    PinAppManger.addPinApp(info);
                }
            });
        }

        @Override
        public void removePinApp(String deviceId, String packageName) {
            sHandler.post(() -> {
                // getAllPinAppMapKey builds the same device-plus-package key used by the map, and
                // the instanceof check skips entries that are missing or of another type.
                AppInfo info = sAllPinAppMap.get(getAllPinAppMapKey(deviceId, packageName));
                if (info instanceof PinShortcutInfo) {
                    PinAppManger.removePinApp((PinShortcutInfo) info);
                }
            });
        }

        @Override
        public void pinAppManagerInit() {
            // Calibration runs after the mirror signals that its pin data is ready.
            sHandler.post(PinAppManger::calibrationPinAppData);
        }
    };

    /**
     * Registers the pin-change callback and the device listener with the launcher, then looks up
     * the currently linked devices off the main thread.
     */
    public static void init(Launcher launcher) {
        Log.d(TAG, "init");
        sInstance = MiuiSynergySdk.getInstance();
        try {
            // A failure to register the callback is only logged, so the device listener is still
            // set.
            sInstance.setPinAppChangeCallBack(launcher, sPinAppChangeCallBack);
        } catch (Exception e) {
            Log.e(TAG, "setPinAppChangeCallBack fail", e);
        }
        sInstance.setRemoteDeviceListener(launcher, mDeviceListener);
        AsyncTaskExecutorHelper.execParallel(() -> {
            Log.d(TAG, "sInstance.queryRemoteDevices");
            List<RemoteDeviceInfo> deviceInfos = sInstance.queryRemoteDevices(launcher, false);
            if (deviceInfos != null) {
                // The query result is merged into sCurrentLinkedDevices on the main looper, the
                // same thread the found and lost messages use.
                sHandler.post(() -> {
                    for (RemoteDeviceInfo device : deviceInfos) {
                        sCurrentLinkedDevices.add(device.getId());
                    }
                    Log.d(TAG, "init get all linked device " + sCurrentLinkedDevices);
                });
            }
        });
    }

    private static void registerDevices(String deviceId) {
        // Only a real change in membership causes a refresh, so a repeated onFound for a known
        // device does nothing.
        if (!sCurrentLinkedDevices.contains(deviceId)) {
            Log.d(TAG, "registerDevices " + deviceId);
            sCurrentLinkedDevices.add(deviceId);
            refreshPinAppDisableStatus(new HashSet<String>(Collections.singletonList(deviceId)));
        }
    }

    private static void unRegisterDevices(String deviceId) {
        // Likewise, losing a device that is not in the set is ignored.
        if (sCurrentLinkedDevices.contains(deviceId)) {
            Log.d(TAG, "unRegisterDevices " + deviceId);
            sCurrentLinkedDevices.remove(deviceId);
            refreshPinAppDisableStatus(new HashSet<String>(Collections.singletonList(deviceId)));
        }
    }

    /**
     * Recomputes the disabled state of pin apps, limited to the given device ids, or covering
     * every pin app when the set is null or empty.
     */
    private static void refreshPinAppDisableStatus(Set<String> deviceIDs) {
        Launcher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        Log.d(TAG, "refreshPinAppDisableStatus..");
        // For example, notifyStatusChanged passes null, which makes needFilter false and updates
        // every pin app, while registerDevices passes a single id.
        boolean needFilter = deviceIDs != null && !deviceIDs.isEmpty();
        ArrayList<ShortcutInfo> allShortcutInfo = (ArrayList<ShortcutInfo>) (ArrayList) launcher.getAllLoadedShortcut();

        // Laptop mode keeps its own shortcut list, so those items are added to the ones to scan.
        if (LauncherModeController.isLaptopMode()) {
            ArrayList<ShortcutInfo> laptopAllShortcutInfo = launcher.getLaptopAllAppsController().getAllLoadedShortcut();
            allShortcutInfo.addAll(laptopAllShortcutInfo);
        }

        // Folders are gathered in a set, so each affected folder is notified once even if it holds
        // several updated pin apps.
        Set<FolderInfo> needNotifyDataSetChangeFolders = new HashSet<>();
        allShortcutInfo.forEach(info -> {
            boolean needUpdate = false;
            if (PinAppManger.isPinApp(info)) {
                if (!needFilter) {
                    needUpdate = true;
                } else if (deviceIDs.contains(convertPinShortCutInfo(info).getDeviceId())) {
                    needUpdate = true;
                }
                if (needUpdate) {
                    PinShortcutInfo pinInfo = convertPinShortCutInfo(info);
                    pinInfo.setDisableStatus();
                    info.updateIcon(launcher);
                    // Only pin apps inside a folder need that folder's data refreshed, since the
                    // icon was already updated above.
                    if (launcher.getParentFolderInfo(pinInfo) != null) {
                        needNotifyDataSetChangeFolders.add((FolderInfo) launcher.getParentFolderInfo(pinInfo));
                    }
                    Log.d(TAG, "refresh pin app pkg =  " + pinInfo.getPackageName()
                            + " deviceId = " + pinInfo.getDeviceId() + " title = " + pinInfo.getTitle()
                            + " isDisabled = " + pinInfo.isDisabled());
                }
            }
        });
        needNotifyDataSetChangeFolders.forEach(FolderInfo::notifyDataSetChanged);
        // The registry objects are updated as well, because the shown shortcuts can be separate
        // copies; in laptop mode, for example, addPinApp binds a newly built copy.
        sAllPinApps.forEach(info -> {
            boolean needUpdate = false;
            if (!needFilter) {
                needUpdate = true;
            } else if (deviceIDs.contains(convertPinShortCutInfo(info).getDeviceId())) {
                needUpdate = true;
            }
            if (needUpdate) {
                convertPinShortCutInfo(info).setDisableStatus();
            }
        });
        // The drawer reads pin apps from its own refresh, so it is redrawn only in drawer mode.
        if (LauncherModeController.isDrawerMode()) {
            launcher.refreshDrawerPinApp();
        }
    }

    /**
     * Rebuilds the set and map from the mirror's full list. It blocks for up to five seconds
     * through getAllPinAppFromMirror.
     */
    public static void syncMirrorDataToHome() {
        sAllPinApps.clear();
        sAllPinAppMap.clear();
        List<PinAppInfo> pinAppInfos = getAllPinAppFromMirror();
        for (PinAppInfo item : pinAppInfos) {
            Intent intent = new Intent();
            intent.putExtra("deviceId", item.getDeviceId());
            intent.putExtra("package", item.getPackageName());
            intent.putExtra("title", item.getAppName());
            intent.putExtra("icon_uri", item.getIconUri());
            PinShortcutInfo info = PinAppManger.buildPinShortcutInfo(intent);
            // When the mirror lists the same device and package twice, only the first entry is
            // kept.
            if (!sAllPinAppMap.containsKey(item.getDeviceId() + item.getPackageName())) {
                Log.d(TAG, "syncMirrorDataToHome item = "
                        + convertPinShortCutInfo(info).getDeviceId() + convertPinShortCutInfo(info).getPackageName());
                sAllPinApps.add(info);
                sAllPinAppMap.put(convertPinShortCutInfo(info).getDeviceId() + convertPinShortCutInfo(info).getPackageName(), info);
            }
        }
    }

    /**
     * Opens the app on its remote device. When the helper reports one of the two mirror
     * activities, the app is recorded as the last one started there; any exception is only logged.
     */
    public static void startPinApp(Context context, PinShortcutInfo info) {
        try {
            ComponentName result = sHelper.performOpenPhoneApp(
                    context, info.getPackageName(), info.getDeviceId());
            Log.d(TAG, "startPinApp pkg = " + info.getPackageName() + " deviceId = " + info.getDeviceId() + " result = " + result);
            if (result != null) {
                if (MIRROR_COMPONENT1.equals(result)) {
                    lastStartPinAppMap.put(MIRROR_COMPONENT1, info);
                }
                if (MIRROR_COMPONENT2.equals(result)) {
                    lastStartPinAppMap.put(MIRROR_COMPONENT2, info);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "startPinApp error", e);
        }
    }

    /**
     * Adds a pin app on the main flow, from the mirror callback or a caller here.
     */
    public static void addPinApp(PinShortcutInfo info) {
        Launcher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        // Adding a pin app clears the clear-data flag, so a later calibration keeps pin apps
        // instead of removing them all.
        if (hasClearHomeData()) {
            markHasClearHomeData(false);
        }
        // A key that is already registered is not registered again. The app is shown again only
        // when no loaded shortcut has the same device and package; otherwise the user gets a
        // repeat-add toast.
        if (PinAppManger.getAllPinAppMap().containsKey(info.getDeviceId() + info.getPackageName())) {
            if (needAddToHome(info)) {
                Log.d(TAG, "needAddToHome info = " + info.getPackageName());
                launcher.addPinApp(info);
            } else {
                Toast.makeText(launcher, R.string.repeat_add_pin_app_toast, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Registers the new app in both the set and the map before placing it.
        sAllPinApps.add(info);
        sAllPinAppMap.put(info.getDeviceId() + info.getPackageName(), info);
        launcher.addPinApp(info);

        // Laptop mode binds a fresh item built from the stored pin intent and then gives positions
        // to items that have none.
        if (LauncherModeController.isLaptopMode()) {
            launcher.getLaptopAllAppsController().bindItem(PinAppManger.buildPinShortcutInfo(info.getPinMessage()));
            launcher.getLaptopAllAppsController().findPosForNoPosItems();
        } else if (LauncherModeController.isDrawerMode()) {
            // In drawer mode the app is put into its default category right away when automatic
            // category updates are enabled.
            if (CategorySettingHelper.getInstance().isAppCategoryUpdateEnable())
                LauncherCategory.Favorites.autoAddToDefaultCategory(com.miui.home.launcher.Application.getInstance().getContentResolver(), info);
            launcher.refreshDrawerPinApp();
        }

        // Outside drawer mode the component key is saved in a preference set, so that
        // updatePinAppCategoryWhenFirstSwitchDrawer can categorise the app once drawer mode is in
        // use.
        if (!LauncherModeController.isDrawerMode()) {
            Set<String> needUpdateCategoryPinApps = getNeedUpdateCategoryPinApps(launcher);
            needUpdateCategoryPinApps.add(info.toComponentKey().toString());
            updateNeedCategoryPinApps(launcher, needUpdateCategoryPinApps);
        }
        // The mirror is told about every new registration, including ones that came from the
        // mirror's own callback.
        notifyMirrorAddPinApp(info);
    }

    /**
     * Returns true only when no loaded shortcut already matches the app by device id and package
     * name. It returns false when there is no launcher.
     */
    private static boolean needAddToHome(PinShortcutInfo info) {
        Launcher launcher = com.miui.home.launcher.Application.getLauncher();
        if (launcher == null) {
            return false;
        }
        ArrayList<ShortcutInfo> shortcuts = (ArrayList<ShortcutInfo>) (ArrayList) launcher.getAllLoadedShortcut();
        if (shortcuts != null) {
            for (ShortcutInfo item : shortcuts) {
                // The cast relies on every item that passes isPinApp being a PinShortcutInfo.
                if (PinAppManger.isPinApp(item) && pinShortcutInfoContentEquals((PinShortcutInfo) item, info)) {
                    return false;
                }
            }
        }
        return true;
    }

    // Places a pin app that is not yet shown in the current launcher mode
    public static void addMissPinApp(PinShortcutInfo info) {
        Launcher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        // The stored cell is reset to -1 before the item is placed in the current mode.
        info.cellX = -1;
        info.cellY = -1;

        // Laptop mode binds a copy rebuilt from the pin intent, drawer mode just refreshes, and
        // desktop mode hands the item itself to the launcher.
        if (LauncherModeController.isLaptopMode()) {
            launcher.getLaptopAllAppsController().bindItem(PinAppManger.buildPinShortcutInfo(info.getPinMessage()));
            launcher.getLaptopAllAppsController().findPosForNoPosItems();
        } else if (LauncherModeController.isDrawerMode()) {
            launcher.refreshDrawerPinApp();
        } else if (LauncherModeController.isDesktopMode()) {
            launcher.addPinApp(info);
        }
    }

    /**
     * Asks the mirror for all pin apps and waits for the answer. On success, failure, timeout or
     * interruption it returns whatever was collected, which may be an empty list.
     */
    public static List<com.xiaomi.mirror.synergy.PinAppInfo> getAllPinAppFromMirror() {
        Log.d(TAG, "getAllPinAppFromMirror start");
        // The latch is counted down on both success and failure, so the wait ends as soon as the
        // mirror answers either way.
        CountDownLatch waiter = new CountDownLatch(1);
        List<com.xiaomi.mirror.synergy.PinAppInfo> pinAppInfos = new ArrayList<>();
        try {
            sInstance.getAllPinApp(Application.getLauncher(), new GetAllPinAppListCallBack() {
                @Override
                public void onSuccess(List<com.xiaomi.mirror.synergy.PinAppInfo> list) {
                    Log.d(TAG, "getAllPinAppFromMirror success, pinList size = " + (list != null ? list.size() : 0));
                    // The callback can run on another thread, so the list is filled and later
                    // copied under its own lock.
                    if (list != null && !list.isEmpty()) {
                        synchronized (pinAppInfos) {
                            pinAppInfos.addAll(list);
                        }
                    }
                    waiter.countDown();
                }

                @Override
                public void onFail(int reason, String message) {
                    Log.d(TAG, "getAllPinApp fail " + message);
                    waiter.countDown();
                }
            });
            // The result of await is ignored: after five seconds without an answer the method goes
            // on with an empty list.
            waiter.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getAllPinAppFromMirror end ");
        // Returns a copy, so callbacks that arrive late cannot change the list the caller got.
        synchronized (pinAppInfos) {
            return new ArrayList<>(pinAppInfos);
        }
    }

    /**
     * Builds a PinShortcutInfo from the extras "deviceId", "package", "title" and "icon_uri", and
     * returns null when there is no launcher to use as context.
     */
    public static PinShortcutInfo buildPinShortcutInfo(Intent intent) {
        Context context = Application.getLauncher();
        if (context == null) {
            return null;
        }
        PinShortcutInfo info = new PinShortcutInfo();
        info.container = -100L;
        info.setIconType(7);
        info.setDeviceId(intent.getStringExtra("deviceId"));
        // The disabled state is computed just after the device id is set.
        info.setDisableStatus();
        info.setPakageName(intent.getStringExtra("package"));
        info.setTitle(intent.getStringExtra("title"));
        info.setLabel(intent.getStringExtra("title"));
        info.refreshPinyinList();
        String iconUri = intent.getStringExtra("icon_uri");
        // The icon is loaded from the URI only when the item has no drawable yet and the URI is
        // not empty; the URI is stored either way.
        if (info.getIconDrawable() == null && !TextUtils.isEmpty(iconUri)) {
            info.setIconDrawable(PinAppManger.getPinAppDrawable(context, iconUri));
        }

        info.setIconUri(iconUri);
        info.setPinMessage(intent);
        // For example, device "d1" with package "com.a" gives the component name
        // com.a/PinMarkd1com.a, set before the categories are looked up by the item's component
        // key.
        info.setComponentName(makePinAppComponentName(info));
        info.setCategories(com.miui.home.model.core.LauncherCategory.getInstance().mFavorites.getAppCategoryConfig(context.getContentResolver(), info.toComponentKey()));
        Log.d(TAG, "buildPinShortcutInfo " + intent.getExtras());
        return info;
    }

    /**
     * Gives each device and package pair a class part of its own, so the same package pinned from
     * two devices yields two different component names.
     */
    public static ComponentName makePinAppComponentName(PinShortcutInfo info) {
        StringBuilder builder = new StringBuilder();
        builder.append("PinMark");
        builder.append(info.getDeviceId());
        builder.append(info.getPackageName());
        return new ComponentName(info.getPackageName(), builder.toString());
    }

    /**
     * Returns null for an empty URI or a bitmap that cannot be read. Otherwise it scales the
     * bitmap to the configured icon size and adds a badge drawable in the lower-left corner.
     */
    public static Drawable getPinAppDrawable(Context context, String iconUri) {
        if (TextUtils.isEmpty(iconUri)) {
            return null;
        }
        Uri uri = Uri.parse(iconUri);
        Bitmap bitmap = Utilities.getBitmapFromUri(context, uri);
        if (bitmap == null) {
            return null;
        }
        bitmap = Bitmap.createScaledBitmap(bitmap, DeviceConfig.getIconWidth(), DeviceConfig.getIconHeight(), true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        Drawable badgeDrawable = AppCompatResources.getDrawable(context, R.drawable.pin_mes);
        // The badge spans 1/2.67 of the width and height. For a 144-pixel icon, 144/2.67 is about
        // 53.9, which gives right = 53 and top = (int)(144 - 53.9) = 90, so the rect is (0, 90,
        // 53, 144).
        Rect badgeRect = new Rect(0, (int)(bitmapDrawable.getIntrinsicHeight() - bitmapDrawable.getIntrinsicHeight()/2.67),
                (int)(bitmapDrawable.getIntrinsicWidth()/2.67), (int)bitmapDrawable.getIntrinsicHeight());
        return PortableUtils.getBadgedDrawable(context, bitmapDrawable, badgeDrawable, badgeRect, false);
    }

    /**
     * An unchecked cast: it throws ClassCastException for items that are not PinShortcutInfo.
     */
    public static PinShortcutInfo convertPinShortCutInfo(ItemInfo info) {
        return (PinShortcutInfo) info;
    }

    /**
     * Pin apps are recognised only by an itemType of 50; null returns false.
     */
    public static boolean isPinApp(ItemInfo info) {
        if (info == null) {
            return false;
        }
        return info.itemType == 50;
    }

    public static Set<AppInfo> getAllPinApps() {
        return sAllPinApps;
    }

    /**
     * Compares by device id and package name through pinShortcutInfoContentEquals, not by object
     * identity.
     */
    public static boolean containsPinApp(AppInfo info) {
        for (AppInfo item : sAllPinApps) {
            if (PinAppManger.pinShortcutInfoContentEquals(item, info)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on a background executor so the caller does not wait on the SDK call; the title is cast
     * to String as it is.
     */
    public static void notifyMirrorRemovePinApp(PinShortcutInfo info) {
        AsyncTaskExecutorHelper.execParallel(() -> {
            Log.d(TAG, String.format("notifyMirrorRemovePinApp pkg = %s, deviceId = %s", info.getPackageName(), info.getDeviceId()));
            sInstance.removePinApp(com.miui.home.launcher.Application.getLauncherApplication(),
                    info.getDeviceId(), info.getPackageName(),
                    (String) info.getTitle(), info.getIconUri());
        });
    }

    /**
     * Runs in the background like the remove notice; here the title is turned into a String with
     * toString.
     */
    public static void notifyMirrorAddPinApp(PinShortcutInfo info) {
        AsyncTaskExecutorHelper.execParallel(() -> {
            Log.d(TAG, String.format("notifyMirrorAddPinApp pkg = %s, deviceId = %s", info.getPackageName(), info.getDeviceId()));
            sInstance.addPinApp(com.miui.home.launcher.Application.getLauncherApplication(),
                    info.getDeviceId(), info.getPackageName(),
                    info.getTitle().toString(), info.getIconUri());
        });
    }

    /**
     * Drops the app from the registry if its key is present, then removes its shortcut from the
     * launcher, refreshes the drawer in drawer mode, and always tells the mirror.
     */
    public static void removePinApp(PinShortcutInfo info) {
        Launcher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        if (getAllPinAppMap().containsKey(info.getDeviceId() + info.getPackageName())) {
            // The instance stored in the map is removed from the set, which may be a different
            // object from the one passed in with the same key.
            sAllPinApps.remove(getAllPinAppMap().get(info.getDeviceId() + info.getPackageName()));
            sAllPinAppMap.remove(info.getDeviceId() + info.getPackageName());
        }
        launcher.bindAppsRemoved(Collections.singletonList(info), Collections.emptyList());
        if (LauncherModeController.isDrawerMode()) {
            launcher.refreshDrawerPinApp();
        }
        notifyMirrorRemovePinApp(info);
    }

    /**
     * Returns the live concurrent map, not a copy.
     */
    public static Map<String, AppInfo> getAllPinAppMap() {
        return sAllPinAppMap;
    }

    /**
     * Re-reads each pin app's categories from the repository by package name.
     */
    public static void refreshPinAppCategorys() {
        sAllPinApps.forEach(pinApp -> {
            PinAppManger.convertPinShortCutInfo(pinApp).setCategories(LauncherCategory.Repository.getAppCategory(com.miui.home.launcher.Application.getLauncherApplication().getContentResolver(), pinApp.getPackageName()));
        });
    }

    /**
     * Returns the live set, which is only changed on the main looper.
     */
    public static Set<String> getCurrentLinkedDevices() {
        return sCurrentLinkedDevices;
    }

    /**
     * True only when both items are PinShortcutInfo and both their device ids and package names
     * match; TextUtils.equals treats two nulls as equal.
     */
    public static boolean pinShortcutInfoContentEquals(AppInfo info1, AppInfo info2) {
        if (info1 instanceof PinShortcutInfo && info2 instanceof PinShortcutInfo) {
            if (TextUtils.equals(((PinShortcutInfo) info1).getDeviceId(), ((PinShortcutInfo) info2).getDeviceId())
                    && TextUtils.equals(info1.getPackageName(), info2.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportPinByDevice(String deviceID) {
        return RelayIconHelper.isSupportPinByDevice(deviceID);
    }

    /**
     * Treats the mirror as initialised when its stored completion time is not earlier than the
     * device's boot time.
     */
    public static boolean isMirrorInit() {
        try {
            if (!sMirrorInit) {
                // Boot time is wall-clock now minus the time since boot. For example, now =
                // 1,000,000 and elapsed = 400,000 give 600,000, so a stored time of 650,000 counts
                // as initialised.
                long powerOnTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
                long mirrorInitTimestamp = Settings.Secure.getLong(Application.getLauncherApplication().getContentResolver(), "mirror_pin_data_initialization_completed_time");
                Log.d(TAG, "power on time：" + new Date(powerOnTime) + " mirror init time = " + new Date(mirrorInitTimestamp));
                // A missing setting throws SettingNotFoundException, which is caught, so the
                // method returns the cached flag, false until it has been set.
                if (mirrorInitTimestamp >= powerOnTime) {
                    sMirrorInit = true;
                }
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return sMirrorInit;
    }

    /**
     * Reconciles what the launcher shows with the registry. The first lambda runs on the assistant
     * executor and returns the loaded shortcuts, which the second lambda then works on.
     */
    public static void calibrationPinAppData () {
        Log.d(TAG, "calibrationPinAppData..");
        Launcher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        AsyncTaskExecutorHelper.exec(ignore -> {
            // The mirror is queried only when the registry is empty, which blocks this background
            // step for up to five seconds.
            if (sAllPinApps.isEmpty()) {
                syncMirrorDataToHome();
            }
            // Categories saved for later are applied here before the shortcuts are collected.
            updatePinAppCategoryWhenFirstSwitchDrawer();
            if (LauncherModeController.isLaptopMode()) {
                return launcher.getLaptopAllAppsController().getAllLoadedShortcut();
            } else {
                return (ArrayList<ShortcutInfo>) (ArrayList) launcher.getAllLoadedShortcut();
            }
        }, (allItems) -> {
            List<PinShortcutInfo> needHideApps = new ArrayList<>();
            Log.d(TAG, "getAllPinAppMap size = " + PinAppManger.getAllPinAppMap().size());
            allItems.forEach(item -> {
                if (PinAppManger.isPinApp(item)) {
                    // A shown pin shortcut whose device-plus-package key is not in the map is
                    // collected for hiding.
                    if (!PinAppManger.getAllPinAppMap().containsKey(convertPinShortCutInfo(item).getDeviceId() + convertPinShortCutInfo(item).getPackageName())) {
                        needHideApps.add((PinShortcutInfo)item);
                        Log.d(TAG, "need remove " + convertPinShortCutInfo(item).getDeviceId() + " " + convertPinShortCutInfo(item).getPackageName());
                    }
                }
            });
            launcher.getUninstallController().hideApps((List) needHideApps, launcher);
            // The flag reads true until it is first written, so a calibration before any addPinApp
            // removes every registered pin app and tells the mirror.
            if (PinAppManger.hasClearHomeData()) {
                Log.d(TAG, "hasClearHomeData = true");
                // Iterates over a copy, since removePinApp removes entries from the set being
                // walked.
                new ArrayList<>(PinAppManger.getAllPinApps()).forEach(it -> {
                    if (it instanceof PinShortcutInfo) {
                        PinAppManger.removePinApp((PinShortcutInfo) it);
                    }
                });
                PinAppManger.markHasClearHomeData(false);
            } else {
                // Otherwise, registered apps that are not shown are placed, and the drawer is
                // refreshed when there is at least one pin app.
                loadMissPinApp();
                if (LauncherModeController.isDrawerMode() && PinAppManger.getAllPinApps().size() > 0) {
                    launcher.refreshDrawerPinApp();
                }
            }
        }, null, AsyncTaskExecutorHelper.getAssistantExecutor());
    }

    /**
     * Runs only in drawer mode with automatic category updates enabled and a saved key set that is
     * not empty.
     */
    private static void updatePinAppCategoryWhenFirstSwitchDrawer() {
        Launcher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        if (!LauncherModeController.isDrawerMode()) {
            return;
        }

        if (!CategorySettingHelper.getInstance().isAppCategoryUpdateEnable()) {
            return;
        }

        Set<String> needUpdateCategoryPinApps = getNeedUpdateCategoryPinApps(launcher);
        if (needUpdateCategoryPinApps.isEmpty()) {
            return;
        }

        // Each registered app whose component key was saved is added to its default category, and
        // its key is dropped from the set.
        PinAppManger.getAllPinApps().forEach(item -> {
            if (needUpdateCategoryPinApps.contains(item.toComponentKey().toString())) {
                LauncherCategory.Favorites.autoAddToDefaultCategory(com.miui.home.launcher.Application.getInstance().getContentResolver(), item);
                needUpdateCategoryPinApps.remove(item.toComponentKey().toString());
            }
        });

        // Keys that match no registered app stay saved for a later run.
        updateNeedCategoryPinApps(launcher, needUpdateCategoryPinApps);
    }

    /**
     * Reads the saved component-key set, or an empty set when none was stored.
     */
    private static Set<String> getNeedUpdateCategoryPinApps(Context context) {
        return PreferenceUtils.getStringSet(context, "needUpdateCategoryPinApps", new HashSet<>());
    }

    private static void updateNeedCategoryPinApps(Context context, Set<String> needCategoryPinAps) {
        PreferenceUtils.putStringSet(context, "needUpdateCategoryPinApps", needCategoryPinAps);
    }

    /**
     * Works only in desktop or laptop mode and places each registered pin app that no loaded
     * shortcut shows.
     */
    public static void loadMissPinApp() {
        Launcher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        if (LauncherModeController.isDesktopMode() || LauncherModeController.isLaptopMode()) {
            Iterable<ShortcutInfo> allLoadedShortcutInfo = LauncherModeController.isLaptopMode() ?
                    launcher.getLaptopAllAppsController().getAllLoadedShortcut() :
                    (ArrayList<ShortcutInfo>) (ArrayList) launcher.getAllLoadedShortcut();

            List<PinShortcutInfo> pinShort = new ArrayList<>();
            allLoadedShortcutInfo.forEach(item -> {
                if (PinAppManger.isPinApp(item)) {
                    PinShortcutInfo info = convertPinShortCutInfo(item);
                    pinShort.add(info);
                }
            });
            // Starts from a copy of the registry and removes every key that is shown. For example,
            // registered A, B and C with A and C shown leave only B to add.
            Map<String, AppInfo> missInfo = new HashMap<>(PinAppManger.getAllPinAppMap());
            for (PinShortcutInfo info : pinShort) {
                missInfo.remove(info.getDeviceId() + info.getPackageName());
            }
            missInfo.values().forEach(item -> PinAppManger.addMissPinApp(convertPinShortCutInfo(item)));
        }
    }

    /**
     * Stored in preferences, so the flag survives restarts.
     */
    public static void markHasClearHomeData (boolean flag) {
        PreferenceUtils.putBoolean(Application.getInstance(), "home_has_clear_data", flag);
    }

    /**
     * Defaults to true when the flag was never written.
     */
    public static boolean hasClearHomeData () {
        return PreferenceUtils.getBoolean(Application.getInstance(), "home_has_clear_data", true);
    }

    /**
     * Returns the device id followed by the package name, for example "d1" and "com.a" give
     * "d1com.a", but returns an empty string when either part is empty.
     */
    public static String getAllPinAppMapKey(String deviceId, String pkg) {
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(pkg)) {
            return deviceId + pkg;
        }
        return "";
    }

    /**
     * Forwards the exposure to the SDK only after init has set the instance.
     */
    public static void pinAppOptionExposed(Context context, String exposureSourcePackage) {
        if (sInstance != null) {
            Log.d(TAG, "pinAppOptionExposed " + exposureSourcePackage);
            sInstance.pinAppOptionExposed(com.miui.home.launcher.Application.getInstance(), exposureSourcePackage);
        }
    }

    /**
     * Unregisters the pin-change callback; a failure is only logged.
     */
    public static void destory(Launcher launcher) {
        try {
            sInstance.removePinAppChangeCallBack(launcher, sPinAppChangeCallBack);
        } catch (Exception e) {
            Log.e(TAG, "removePinAppChangeCallBack fail", e);
        }
    }

    /**
     * Refreshes the disabled state of every pin app.
     */
    public static void notifyStatusChanged() {
        refreshPinAppDisableStatus(null);
    }

    /**
     * Refreshes only the pin apps of the given devices; a null or empty set refreshes all of them.
     */
    public static void notifyStatusChangedSpecifyDevices(Set<String> deviceIDs) {
        refreshPinAppDisableStatus(deviceIDs);
    }
}
