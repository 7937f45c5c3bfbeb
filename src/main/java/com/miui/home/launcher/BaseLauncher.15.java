package com.miui.home.launcher;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import com.miui.home.ItemIcon;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.LauncherSettings;
import com.miui.home.common.messages.EndSpringAnimatorMessage;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.IconReorganizeMonitorUtils;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.common.JsonUtils;
import com.miui.home.launcher.common.ThemeUtils;
import com.miui.home.launcher.lockwallpaper.mode.RequestInfo;
import com.miui.home.launcher.lockwallpaper.mode.ResultInfo;
import com.miui.home.launcher.lockwallpaper.mode.WallpaperInfo;
import com.miui.home.launcher.search.SearchEdgeLayout;
import com.miui.home.launcher.touch.FeedTransController;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.library.utils.CPUBooster;
import com.miui.home.model.api.Callbacks;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.EnterEditStateEvent;
import com.miui.home.state.api.EditStateChangeReason;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.utils.ActivityUtilsCompat;
import com.miui.launcher.utils.BoostRtHelper;
import com.miui.launcher.utils.ContentProviderUtils;
import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.launcher.utils.PortableUtils;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;

public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener, View.OnLongClickListener, Callbacks, ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener, DragListener, EventBusHandlerHolder, DropAnimationListener, StateListener, ShortcutMenuDragListener, SoscingListener, ILauncher, FolderOpenCloseCallback {
    String mDialogComponent;
    private DefaultScreenPreviewView mDefaultScreenPreviewView;
    private DropTargetBar mDropTargetBar;
    private FeedTransController mFeedTransController;
    private boolean mIsChangingLockWallpaper = false;
    private boolean mIsStartingLockWallpaperPreviewActivity = false;
    private boolean mNeedLast = false;
    String mPreviewComponent;
    private SearchEdgeLayout mSearchEdgeLayout;
    private boolean mBackCoverChanged = false;
    private String mLastMotionEventLocation = "";

    /**
     * Opens the lock wallpaper preview on non-pad devices, ignoring calls while one is already
     * being prepared. The provider lists and components are gathered in the background and the
     * activity is started on the main thread.
     */
    private void startLockWallpaperPreviewActivity(final long position) {
        if (!DeviceTypeUtils.isPadDevice() && !this.mIsStartingLockWallpaperPreviewActivity) {
            new AsyncTask<Long, Void, Bundle>() {
                @Override
                protected Bundle doInBackground(Long... params) {
                    long position = params[0].longValue();
                    BaseLauncher.this.mIsStartingLockWallpaperPreviewActivity = true;
                    // Both components are cleared first, so a failed or empty provider reply
                    // leaves them null and onPostExecute reports failure instead of opening a
                    // stale component.
                    BaseLauncher.this.mPreviewComponent = null;
                    BaseLauncher.this.mDialogComponent = null;
                    String providerAuthority = WallpaperUtils.getLockWallpaperProvider(BaseLauncher.this);
                    // When the configured provider is not valid, the default provider authority is
                    // used instead.
                    if (!WallpaperUtils.hasValidProvider(BaseLauncher.this)) {
                        providerAuthority = WallpaperUtils.sDefaultLockWallpaperProvider;
                    }
                    // Without an existing provider only default parameters are built, and
                    // mPreviewComponent stays null, so the preview is not started.
                    if (!ContentProviderUtils.isProviderExists(BaseLauncher.this, Uri.parse("content://" + providerAuthority))) {
                        return BaseLauncher.this.generateDefaultParams(position);
                    }
                    String miPrefAuthority = "content://" + LauncherSettings.AUTHORITY + "/preference";
                    String wallpaperInfos = null;
                    String currentWallpaperInfo = PortableUtils.getCurrentWallpaperInfo(BaseLauncher.this, miPrefAuthority);
                    String advertisementWallpaperInfos = null;
                    try {
                        RequestInfo requestInfo = new RequestInfo();
                        requestInfo.mode = 2;
                        WallpaperInfo currentWallpaperInfoObject = JsonUtils.getWallpaperInfoFromJson(currentWallpaperInfo);
                        requestInfo.currentWallpaperInfo = currentWallpaperInfoObject;
                        String requestInfoJson = JsonUtils.getJsonStringFromRequestInfo(requestInfo);
                        ResultInfo resultInfo = JsonUtils.getResultInfoFromJson(BaseLauncher.this.getLockWallpaperListFromProvider("content://" + providerAuthority, requestInfoJson));
                        if (resultInfo != null) {
                            BaseLauncher.this.mPreviewComponent = resultInfo.previewComponent;
                            BaseLauncher.this.mDialogComponent = resultInfo.dialogComponent;
                            JSONArray jSONArray = JsonUtils.getJsonArrayFromWallpaperInfos(resultInfo.wallpaperInfos);
                            wallpaperInfos = jSONArray != null ? jSONArray.toString() : null;
                            // The ad provider receives the wallpapers just returned by the regular
                            // provider as part of its request.
                            requestInfo.wallpaperInfos = resultInfo.wallpaperInfos;
                            // The ad provider is queried with a timeout of one second
                            ResultInfo resultInfo2 = JsonUtils.getResultInfoFromJson(BaseLauncher.this.getLockWallpaperListFromProvider("content://com.xiaomi.ad.LockScreenAdProvider", JsonUtils.getJsonStringFromRequestInfo(requestInfo), 1000L));
                            if (resultInfo2 != null) {
                                JSONArray jSONArray2 = JsonUtils.getJsonArrayFromWallpaperInfos(resultInfo2.wallpaperInfos);
                                advertisementWallpaperInfos = jSONArray2 == null ? null : jSONArray2.toString();
                            }
                        }
                    } catch (Exception e) {
                        // Any parse or provider failure still builds parameters from whatever was
                        // collected before it; lists not reached stay null.
                        e.printStackTrace();
                    }
                    return BaseLauncher.this.geneateParams(position, currentWallpaperInfo, wallpaperInfos, advertisementWallpaperInfos, BaseLauncher.this.mDialogComponent);
                }

                @Override
                protected void onPostExecute(Bundle bundle) {
                    ComponentName cn;
                    // Reset before the checks, so a failed attempt does not block later ones.
                    BaseLauncher.this.mIsStartingLockWallpaperPreviewActivity = false;
                    if (bundle == null) {
                        BaseLauncher.this.reportLockWallpaperFail();
                        return;
                    }
                    if (BaseLauncher.this.mPreviewComponent != null) {
                        cn = ComponentName.unflattenFromString(BaseLauncher.this.mPreviewComponent);
                    } else {
                        cn = null;
                    }
                    // A missing or unparsable component name is reported as a failed lock
                    // wallpaper set.
                    if (cn == null) {
                        BaseLauncher.this.reportLockWallpaperFail();
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setComponent(cn);
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(268435456);
                    intent.putExtras(bundle);
                    // Zero animation resources start the preview without a window transition.
                    Bundle options = ActivityUtilsCompat.makeCustomAnimation(BaseLauncher.this, 0, 0, new Handler()).toBundle();
                    try {
                        BaseLauncher.this.startActivity(intent, options);
                    } catch (Exception e) {
                        Log.e("Launcher", "start activity failed.", e);
                    }
                }
            }.execute(new Long[]{Long.valueOf(position)});
        }
    }

    private void reportLockWallpaperFail() {
        Intent intent = new Intent("com.miui.keyguard.setwallpaper");
        intent.putExtra("set_lock_wallpaper_result", false);
        sendBroadcast(intent);
    }

    /**
     * Calls the provider method getNextLockWallpaperUri with the request in request_json and
     * returns result_json. A null reply or any exception yields null.
     */
    private String getLockWallpaperListFromProvider(String providerAuthority, String requestInfo) {
        try {
            Bundle extras = new Bundle();
            extras.putString("request_json", requestInfo);
            BaseBundle result = ContentProviderUtils.getResultFromProvider(this, providerAuthority, "getNextLockWallpaperUri", null, extras);
            if (result == null) {
                return null;
            }
            return result.getString("result_json");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the provider query on a separate task and waits at most time milliseconds for it. On
     * timeout, interruption or any failure the task is cancelled and null is returned, so a slow
     * provider never blocks the caller longer than the limit. A time of zero or less queries
     * synchronously with no limit.
     */
    private String getLockWallpaperListFromProvider(final String providerAuthority, final String requestInfo, long time) {
        if (time > 0) {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return BaseLauncher.this.getLockWallpaperListFromProvider(providerAuthority, requestInfo);
                }
            }.execute(new Void[0]);
            try {
                return task.get(time, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                task.cancel(true);
                e.printStackTrace();
                return null;
            }
        } else {
            return getLockWallpaperListFromProvider(providerAuthority, requestInfo);
        }
    }

    /**
     * Picks the next lock wallpaper in the background, only while the default lock style is active
     * and no other change is running. The ad provider is tried first; if it sets a wallpaper, the
     * next regular request asks its provider for the last wallpaper again via mNeedLast.
     */
    private void autoChangeLockWallpaper(final boolean forceRefresh) {
        if (WallpaperUtils.isDefaultLockStyle() && !this.mIsChangingLockWallpaper) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    BaseLauncher.this.mIsChangingLockWallpaper = true;
                    String providerAuthority = WallpaperUtils.getLockWallpaperProvider(BaseLauncher.this);
                    if (!TextUtils.isEmpty(providerAuthority) && !"com.miui.home.none_provider".equals(providerAuthority)) {
                        // A non-forced request to the default provider is throttled to one per
                        // update interval. For example, with a 30 minute limit and a last request
                        // 10 minutes ago, now - last is 600000, below 1800000, so nothing is done.
                        // The now >= last check lets a clock set backwards fall through to a new
                        // request instead of waiting.
                        if (!forceRefresh && WallpaperUtils.DEFAULT_LOCKWALLPAPER_PROVIDER.equals(providerAuthority)) {
                            long now = System.currentTimeMillis();
                            long last = com.miui.home.common.utils.WallpaperUtils.getLastRequestLockWallpaperTime(BaseLauncher.this);
                            int minutelimit = com.miui.home.common.utils.WallpaperUtils.getLockWallpaperUpdateMinute(BaseLauncher.this);
                            if (now >= last && now - last < minutelimit * 60000) {
                                return Boolean.valueOf(false);
                            }
                        }
                        // The request time is stored before the provider is contacted, so a
                        // missing or failing provider still counts as a request for the throttle.
                        com.miui.home.common.utils.WallpaperUtils.setLastRequestLockWallpaperTime(BaseLauncher.this, System.currentTimeMillis());
                        if (!ContentProviderUtils.isProviderExists(BaseLauncher.this, Uri.parse("content://" + providerAuthority))) {
                            return Boolean.valueOf(false);
                        }
                        // The ad provider gets needLast false, while the current provider gets the
                        // flag left by an earlier ad success. The flag is cleared after one use.
                        if (!BaseLauncher.this.setLockWallpaperFromProvider("com.xiaomi.ad.LockScreenAdProvider", forceRefresh, providerAuthority, false)) {
                            boolean success = BaseLauncher.this.setLockWallpaperFromProvider(providerAuthority, forceRefresh, providerAuthority, BaseLauncher.this.mNeedLast);
                            BaseLauncher.this.mNeedLast = false;
                            return Boolean.valueOf(success);
                        }
                        BaseLauncher.this.mNeedLast = true;
                        // Resetting the stored time to 0 lets the next non-forced request skip the
                        // throttle, because now - 0 is never below the limit.
                        com.miui.home.common.utils.WallpaperUtils.setLastRequestLockWallpaperTime(BaseLauncher.this, 0);
                        return Boolean.valueOf(true);
                    }
                    return Boolean.valueOf(false);
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    // Clears the busy flag on the main thread, so a new change can start only
                    // after this one has reported. A failure is broadcast. A success only tells
                    // the theme side, with an empty path.
                    BaseLauncher.this.mIsChangingLockWallpaper = false;
                    if (!success.booleanValue()) {
                        WallpaperUtils.sendLockWallpaperBroadcast(BaseLauncher.this, success);
                        return;
                    }
                    ThemeUtils.tellThemeLockWallpaperPath(BaseLauncher.this, "");
                }
            }.execute(new Void[0]);
        }
    }

    /**
     * Asks one provider for the next wallpaper in mode 1 and applies the first entry. The stored
     * current wallpaper info is replaced only once a usable URI has been found. Returns false on a
     * missing provider, an empty reply, or any exception.
     */
    private boolean setLockWallpaperFromProvider(String providerAuthority, boolean forceRefresh, String currentProvider, boolean needLast) {
        try {
            String miPrefAuthority = "content://" + LauncherSettings.AUTHORITY + "/preference";
            String currentWallpaperInfo = PortableUtils.getCurrentWallpaperInfo(this, miPrefAuthority);
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.mode = 1;
            WallpaperInfo currentWallpaperInfoObject = JsonUtils.getWallpaperInfoFromJson(currentWallpaperInfo);
            requestInfo.currentWallpaperInfo = currentWallpaperInfoObject;
            requestInfo.needLast = needLast;
            Bundle extras = new Bundle();
            extras.putBoolean("force_refresh", forceRefresh);
            extras.putString("extra_current_provider", currentProvider);
            extras.putString("request_json", JsonUtils.getJsonStringFromRequestInfo(requestInfo));
            if (!ContentProviderUtils.isProviderExists(this, Uri.parse("content://" + providerAuthority))) {
                return false;
            }
            BaseBundle result = ContentProviderUtils.getResultFromProvider(this, "content://" + providerAuthority, "getNextLockWallpaperUri", null, extras);
            if (result == null) {
                return false;
            }
            String resultJson = result.getString("result_json");
            Uri wallpaperUri;
            // A reply may carry either a JSON list in result_json or a plain URI in result_string.
            // The JSON form is preferred. The plain form stores empty wallpaper info, since it
            // carries no details.
            if (!TextUtils.isEmpty(resultJson)) {
                ResultInfo info = JsonUtils.getResultInfoFromJson(resultJson);
                if (info == null) {
                    return false;
                }
                List<WallpaperInfo> wallpapers = info.wallpaperInfos;
                if (wallpapers == null || wallpapers.size() <= 0) {
                    return false;
                }
                // Only the first wallpaper of the list is applied.
                WallpaperInfo wallpaper = wallpapers.get(0);
                String uriString = wallpaper.wallpaperUri;
                if (TextUtils.isEmpty(uriString)) {
                    return false;
                }
                wallpaperUri = Uri.parse(uriString);
                JSONObject jSONObject = JsonUtils.getJsonObjectFromWallpaperInfo(wallpaper);
                PortableUtils.updateCurrentWallpaperInfo(this, jSONObject != null ? jSONObject.toString() : "", miPrefAuthority);
            } else {
                String uriString = result.getString("result_string");
                if (TextUtils.isEmpty(uriString)) {
                    return false;
                }
                wallpaperUri = Uri.parse(uriString);
                PortableUtils.updateCurrentWallpaperInfo(this, "", miPrefAuthority);
            }
            return WallpaperUtils.setLockWallpaper(wallpaperUri, true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Restores the backed up lock wallpaper and tells the keyguard, only under the default lock
     * style.
     */
    private void changeToBackedupLockWallpaper() {
        if (WallpaperUtils.isDefaultLockStyle()) {
            WallpaperUtils.resetLockWallpaper(this);
            sendBroadcast(new Intent("com.miui.keyguard.setwallpaper"));
        }
    }

    /**
     * Treats the theme as default unless the theme directory holds a plain file whose name
     * contains "icons" or this package name. A missing directory or an unreadable listing also
     * counts as default.
     */
    private boolean applyingDefaultTheme() {
        File themeDir = new File("/data/system/theme");
        if (themeDir.exists() && themeDir.isDirectory()) {
            File[] files = themeDir.listFiles();
            if (files == null) {
                return true;
            }
            for (File file : files) {
                if (!file.isDirectory() && (file.getName().contains("icons") || file.getName().contains(getPackageName()))) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isBackCoverChanged() {
        return this.mBackCoverChanged;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the activity is locked or the workspace is loading, every key event is dropped.
        if (isActivityLocked() || isWorkspaceLoading()) {
            return false;
        }
        if (this.mFeedTransController.dispatchKeyEvent(event)) {
            return true;
        }
        // These key codes mark the back cover as changed for the current gesture and end any
        // search edge drag. dispatchTouchEvent resets the mark on down, up and cancel.
        if (event.getKeyCode() == 700 || event.getKeyCode() == 701 || event.getKeyCode() == 702) {
            this.mBackCoverChanged = true;
            if (this.mSearchEdgeLayout != null) {
                this.mSearchEdgeLayout.endDrag(0);
            }
        }
        if (event.getAction() == 0) {
            switch (event.getKeyCode()) {
                // ACTION_DOWN of HOME is consumed here so the framework does not handle it.
                case 3:
                    return true;
                case 25:
                    // Volume down dumps state only when the debug system property is non-zero;
                    // otherwise it passes through.
                    if (MiuiSettingsUtils.getIntFromSystemProperties("debug.launcher2.dumpstate", 0) != 0) {
                        dumpState();
                        return true;
                    }
                    break;
            }
        } else if (event.getAction() == 1) {
            switch (event.getKeyCode()) {
                // A cancelled HOME up goes to the framework; any other HOME up is consumed.
                case 3:
                    if (event.isCanceled()) {
                        return super.dispatchKeyEvent(event);
                    }
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // The menu key opens edit mode only on the normal state with no minus screen, elderly
        // mode, multi-window, split screen, uninstall dialog or floating view of type 4096
        // showing. It always returns false, so no options menu is shown.
        if (!(isMinusScreenShowing() || !isInState(LauncherState.NORMAL) || LauncherModeController.isElderlyManMode() || isInMultiWindowMode() || LauncherSoscController.getInstance().getSoscEvent().isSoscSplit() || (this.mDropTargetBar != null && this.mDropTargetBar.getUninstallDialogWrapper().isUninstallDialogShowing()))) {
            AbstractFloatingView openView = AbstractFloatingView.getTopOpenViewWithType(getDragLayer(), 4096);
            if (openView == null) {
                updateEditModeStatus();
            }
        }
        return false;
    }

    private void updateEditModeStatus() {
        // Nothing happens while a folder or the default screen preview is open. Normal editing
        // switches to state 7; when not editing, state 8 is entered and tracked as a menu trigger.
        if (!isFolderOpened() && !this.mDefaultScreenPreviewView.isShowing()) {
            StateManager.Companion.getInstance().sendEvent(new EnterEditStateEvent());
            if (isInNormalEditing()) {
                setEditingState(7, null, new EditStateChangeReason("event_menu"));
            } else if (!isInEditing()) {
                AnalyticalDataCollector.trackEditMode("menu");
                setEditingState(8, null, new EditStateChangeReason("event_menu"));
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean isActivityLocked = isActivityLocked();
        boolean isAutoReorganizing = IconReorganizeMonitorUtils.isAutoReorganizing();
        // In landscape overview a touch at x exactly 0 is shifted by 0.01 pixel, so it is never
        // delivered at the zero edge.
        if (getRecentsContainer() != null && getRecentsContainer().isInLandscapeOverview() && event.getX() == 0.0f) {
            event.offsetLocation(0.01f, 0.0f);
        }
        // The layer type is reset on every down, even when the touch is then ignored.
        if (event.getActionMasked() == 0 && getUserPresentAnimation() != null) {
            getUserPresentAnimation().resetAnimationViewLayerType();
        }
        if (isActivityLocked || isAutoReorganizing) {
            Log.e("Launcher", "ignore touch event,isActivityLocked:" + isActivityLocked + ",isAutoReorganizing:" + isAutoReorganizing);
            return false;
        }
        // Down, up and cancel each start or end a gesture, so the back cover mark and the last
        // location are cleared for it.
        if (event.getActionMasked() == 0 || event.getAction() == 1 || event.getAction() == 3) {
            this.mBackCoverChanged = false;
            this.mLastMotionEventLocation = "";
        }
        if (event.getActionMasked() == 0) {
            // A new touch ends any running spring animation through the event bus.
            AsyncTaskExecutorHelper.getEventBus().post(new EndSpringAnimatorMessage());
        }
        // The CPU boost from the touch is used only when the real-time scheduling boost is
        // disabled.
        if (BoostRtHelper.getInstance().isSchedRTDisabled()) {
            CPUBooster.getInstance().boostTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    public String getLastMotionEventLocation() {
        return this.mLastMotionEventLocation;
    }
}
