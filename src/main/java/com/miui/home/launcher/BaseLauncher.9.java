package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.miui.home.ItemIcon;
import com.miui.home.app.R;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.animate.MAMLInterpolater;
import com.miui.home.common.animate.SpringAnimator;
import com.miui.home.common.multithread.BackgroundThread;
import com.miui.home.common.multithread.UiThread;
import com.miui.home.common.utils.BitmapUtils;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.customview.FitSystemWindowView;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolderCling;
import com.miui.home.folder.api.IFolderInfoEx;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.compat.EditModeAnimController;
import com.miui.home.launcher.compat.ShortcutConfigActivityInfo;
import com.miui.home.launcher.compat.UserPresentAnimationCompat;
import com.miui.home.launcher.compat.UserPresentLoadingAnimation;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.multiselect.MultiSelectModeMenu;
import com.miui.home.launcher.search.QuickSearchBarWidgetView;
import com.miui.home.launcher.widget.MIUIWidgetCompat;
import com.miui.home.launcher.widget.WidgetsPreviewPage;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.common.PinItemRequestCompat;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BaseLauncher extends BaseDraggingActivity implements
        View.OnClickListener, View.OnLongClickListener, Callbacks, ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener,
        DragListener, EventBusHandlerHolder, DropAnimationListener, StateListener, ShortcutMenuDragListener, SoscingListener, ILauncher,
        FolderOpenCloseCallback {

    protected ILauncherModel mModel;

    private UserPresentLoadingAnimation mLoadingAnimation;

    private Workspace mWorkspace;
    private WorkspaceThumbnailView mWorkspacePreview; // 缩略图相关的
    private IFolderCling mFolderCling;

    private DropTargetBar mDropTargetBar; // 用于拖拽桌面“卸载”的入口
    private SearchBar mSearchBar;
    private QuickSearchBarWidgetView mQuickSearchBarWidgetView; //快速搜索窗口小部件
    private HotSeats mHotSeats;

    private AppWidgetManager mAppWidgetManager;
    private LauncherAppWidgetHost mAppWidgetHost;
    private LauncherAppWidgetHost mQuickSearchBarWidgetHost;

    private Animation mWidgetPreviewPageEnterAnim;
    private Animation mWidgetPreviewPageExitAnim;
    private WidgetsPreviewPage mWidgetsPreviewPage;
    private ValueAnimator mDefaultScreenPreviewExitAnim;
    private Animation mDefaultScreenPreviewEnterAnim;

    private MultiSelectModeMenu mMultiSelectModeMenu;
    private DefaultScreenPreviewView mDefaultScreenPreviewView;

    private EditModeAnimController mEditAnimController;

    private ItemInfo mLastAddInfo = null;
    private Set<LauncherAppWidgetInfo> mWidgetItems = new HashSet<>();
    private FitSystemWindowView mScreenContent;
    private LayoutPreviewView mLayoutPreviewView;
    private EditingEntryThumbnailView mEditingEntryView;
    private float mScreenContentProcess = 1;
    private SpringAnimator mScreenContentAnimator = new SpringAnimator();

    private LauncherServiceDeliveryWidgetDelegate serviceDeliveryWidgetDelegate;

    private void setUpEditAnimations(boolean isNormalEditing) {
        mEditAnimController = new EditModeAnimController();

        // mMultiSelectModeMenu and mDropTargetBar are dereferenced here, so both must exist before
        // this runs.
        mEditAnimController.prepareEditEnterAnimation(mHotSeats, 10f);
        mEditAnimController.prepareEditEnterAnimation(mSearchBar, 20f);
        mEditAnimController.prepareEditEnterAnimation(mQuickSearchBarWidgetView, 20f);
        mEditAnimController.prepareEditEnterAnimation(mEditingEntryView, -50f);
        mEditAnimController.prepareEditEnterAnimation(mWorkspacePreview, -50f);
        mEditAnimController.prepareEditEnterAnimation(mLayoutPreviewView, -50f);
        mEditAnimController.prepareEditEnterAnimation(mMultiSelectModeMenu.getFinishContainer(), -50f);
        mEditAnimController.prepareEditEnterAnimation(mMultiSelectModeMenu.getGroupContainer(), -50f);
        mEditAnimController.prepareEditEnterAnimation(mDropTargetBar.getUninstallDropTarget(), -50f);
        // The thumbnail depth of -150 is set only for normal editing.
        if (isNormalEditing) {
            EditModeThumbnailView.setCurrentZ(-150f);
        }
    }

    private void interruptEditButtonAnimation() {
        // Each view is checked for null first, so this can be called before the views are created.
        if (mEditingEntryView != null) {
            EditModeAnimController.endAnimationIfNeeded(mEditingEntryView);
        }
        if (mMultiSelectModeMenu != null && mMultiSelectModeMenu.getFinishContainer() != null) {
            EditModeAnimController.endAnimationIfNeeded(mMultiSelectModeMenu.getFinishContainer());
        }
    }

    private void setupAnimations() {
        setUpEditAnimations(true);
        mWidgetPreviewPageEnterAnim = AnimationUtils.loadAnimation(this, R.anim.edit_mode_view_enter);
        mWidgetPreviewPageEnterAnim.setInterpolator(new MAMLInterpolater.CubicEaseOutInterpolater());
        mWidgetPreviewPageEnterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mWidgetsPreviewPage != null) mWidgetsPreviewPage.resetAdapter();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The default screen preview shares this Animation object, listener included. Its end
        // therefore also resets the widget preview adapter.
        mDefaultScreenPreviewEnterAnim = mWidgetPreviewPageEnterAnim;

        mWidgetPreviewPageExitAnim = AnimationUtils.loadAnimation(this, R.anim.edit_mode_view_exit);
        mWidgetPreviewPageExitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mWidgetsPreviewPage.onExitAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The page is hidden only if it is still visible. onExitAnimationEnd runs either
                // way.
                if (mWidgetsPreviewPage.getVisibility() == View.VISIBLE) {
                    mWidgetsPreviewPage.setVisibility(View.GONE);
                }
                mWidgetsPreviewPage.onExitAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mDefaultScreenPreviewExitAnim = new ValueAnimator();
        mDefaultScreenPreviewExitAnim.setDuration(250);
        mDefaultScreenPreviewExitAnim.setFloatValues(0, 1);
        mDefaultScreenPreviewExitAnim.setInterpolator(new MAMLInterpolater.CubicEaseOutInterpolater());
        mDefaultScreenPreviewExitAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resting values are restored when the exit ends, so the next show starts from
                // alpha 1 and no offset.
                mDefaultScreenPreviewView.setAlpha(1);
                mDefaultScreenPreviewView.setTranslationY(0);

                mWorkspace.setAlpha(1);
                mEditingEntryView.setAlpha(1);

                mDefaultScreenPreviewView.setVisibility(View.GONE);
                mDefaultScreenPreviewView.onShow(false);
            }
        });
        mDefaultScreenPreviewExitAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                mDefaultScreenPreviewView.setAlpha(1 - f);
                // getHeight() / 2 is integer division, done before the multiply. For a height of
                // 401 at f = 0.5, the offset is 200 * 0.5 = 100.
                mDefaultScreenPreviewView.setTranslationY(mDefaultScreenPreviewView.getHeight() / 2 * f);
                mWorkspace.setAlpha(f);
                mEditingEntryView.setAlpha(f);
            }
        });

        mScreenContentAnimator.setUpdateListener(this::changeScreenContentOnAnim);
        mScreenContentAnimator.setAnimatorListenerAdapter(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Content is hidden only when the spring settles fully at 0, which happens after a
                // folder open.
                if (mScreenContentProcess == 0) {
                    onScreenContentHide();
                }
            }
        });

        mLoadingAnimation = UserPresentAnimationCompat.createLoadingAnimation(this);
    }

    private void fadeInOrOutScreenContentWhenFolderAnimate(boolean isOpen) {
        // Opening uses a quicker response (0.18) than closing (0.32).
        float response = isOpen ? 0.18f : 0.32f;
        // The queued start-delay runnable is removed and any running spring is cancelled, so an
        // earlier open or close request cannot restart over this one.
        UiThread.INSTANCE.remove(mScreenContentAnimator.getStartDelayRunnable());
        mScreenContentAnimator.cancel();
        // The spring starts from the current progress, so reversing mid-animation does not jump.
        // Opening heads to 0 and closing to 1.
        mScreenContentAnimator.setStartEnd(mScreenContentProcess, isOpen ? 0 : 1);
        mScreenContentAnimator.setDampingResponse(0.99f, response);
        mScreenContentAnimator.start();
        // On close, views are made visible before the fade-in runs. The workspace stays hidden
        // while the default screen preview is showing.
        if (!isOpen) {
            if (!mDefaultScreenPreviewView.isShowing()) {
                mWorkspace.setVisibility(View.VISIBLE);
            }
            // In normal editing the hotseats and both search views stay invisible.
            mHotSeats.setVisibility(isInNormalEditing() ? View.INVISIBLE : View.VISIBLE);
            mQuickSearchBarWidgetView.setVisibility(isInNormalEditing() ? View.INVISIBLE : View.VISIBLE);
            mSearchBar.setVisibility(isInNormalEditing() ? View.INVISIBLE : View.VISIBLE);
        }

    }

    private void changeScreenContentOnAnim(float value) {
        mScreenContentProcess = value;
        setScreenContentAlpha(value);
        changeScreenContent(value);
    }

    @Override
    public void setScreenContentAlpha(float alpha) {
        // In normal editing only the workspace alpha follows the animation. The other views keep
        // their alpha.
        if (!isInNormalEditing()) {
            mHotSeats.setAlpha(alpha);
            mSearchBar.setAlpha(alpha);
            mQuickSearchBarWidgetView.setAlpha(alpha);
        }
        mWorkspace.setAlpha(alpha);
    }

    private void changeScreenContent(float value) {
        if (!isInNormalEditing()) {
            // Scale maps progress 0..1 to 0.95..1.0. For example, 0.5 gives 0.975.
            float scale = 0.95f + 0.05f * value;
            mScreenContent.setScaleX(scale);
            mScreenContent.setScaleY(scale);
        }
    }

    private void resetScreenContent() {
        // This expects a folder cling with a folder to exist.
        getFolderCling().getFolder().resetGridViewItem(true);
        mScreenContentProcess = 1;
        setScreenContentAlpha(1);
        mScreenContent.setScaleX(1);
        mScreenContent.setScaleY(1);
        // Normal editing keeps the hotseats and search views invisible. Otherwise all four views
        // are shown again.
        if (mWorkspace.isInNormalEditingMode()) {
            mWorkspace.setVisibility(View.VISIBLE);
            mHotSeats.setVisibility(View.INVISIBLE);
            mSearchBar.setVisibility(View.INVISIBLE);
            mQuickSearchBarWidgetView.setVisibility(View.INVISIBLE);
        } else {
            StreamUtils.stream(Arrays.asList(new ViewGroup[]{mHotSeats, mWorkspace, mSearchBar, mQuickSearchBarWidgetView})).forEach((it) -> it.setVisibility(View.VISIBLE));
        }
        IFolderInfoEx folderInfo = (IFolderInfoEx) mFolderCling.getFolderInfo();
        // The folder's icon on the workspace gets full opacity back, if there is one.
        if (folderInfo != null && folderInfo.getBuddyIconView() != null) {
            folderInfo.getBuddyIconView().setAlpha(1);
        }
    }

    private View completeAddShortcut(Intent data) {
        int spanX = 0;
        int spanY = 0;
        String pkgName1 = null;
        if (mLastAddInfo instanceof ShortcutProviderInfo
                || mLastAddInfo instanceof ShortcutPlaceholderProviderInfo
                || mLastAddInfo instanceof ShortcutConfigActivityInfo) {
            // For these provider types, cellX and cellY hold the span to search for. Other types
            // leave both spans at 0 and the package at null.
            spanX = mLastAddInfo.cellX;
            spanY = mLastAddInfo.cellY;
            if (mLastAddInfo instanceof ShortcutProviderInfo) {
                pkgName1 = ((ShortcutProviderInfo) mLastAddInfo).getPackageName();
            } else if (mLastAddInfo instanceof ShortcutConfigActivityInfo) {
                ShortcutConfigActivityInfo configInfo = (ShortcutConfigActivityInfo) mLastAddInfo;
                pkgName1 = configInfo.getComponent().getPackageName();
            }
        }
        // The pending info is dropped before the slot search, so an early return leaves nothing
        // stale.
        mLastAddInfo = null;
        final Intent intent = data;
        // The screen id is -1 when the intent carries no such extra.
        final long screenId = data.getLongExtra("screenId_to_drop_in_large_screen_on_fold", -1);
        CellLayout.CellInfo findCellInfo = mWorkspace.findSingleSlot(spanX, spanY, screenId, true);
        // With no free slot, nothing is added or stored.
        if (findCellInfo == null){
            return null;
        }
        ShortcutInfo shortcutInfo = (ShortcutInfo) getShortcutInfo(intent, findCellInfo, 1);
        if (shortcutInfo != null) {
            shortcutInfo.updateScreenIdIfHasDifferent(shortcutInfo, screenId);
            shortcutInfo.setIconPackage(pkgName1);
            // The item is written to the database before its view is added.
            mModel.insertItemToDatabase(this, shortcutInfo);
            return addItem(shortcutInfo, true, false);
        }
        return null;
    }

    public IShortcutInfo getShortcutInfo(Intent data, CellLayout.CellInfo cellInfo, int acceptCount) {
        if(data==null){
            return null;
        }
        // A pin-item request in the intent takes priority. The model builds the info only when
        // none is found.
        IShortcutInfo shortcutInfo = ShortcutConfigActivityInfo.tryCreateShortcutInfoFromPinItemRequest(PinItemRequestCompat.getPinItemRequest(data));
        if (shortcutInfo == null) {
            shortcutInfo = mModel.getShortcutInfoIgnoreDuplication(data, acceptCount);
        }
        // icon types 2 and 3 may be added even when a duplicate exists
        if ((shortcutInfo.getIconType() == 2
                || shortcutInfo.getIconType() == 3)
                || !mModel.isDupShortcut(shortcutInfo)) {
            // Without cellInfo, container and screen become -1 and the cell becomes 0,0.
            shortcutInfo.setContainer(cellInfo != null ? cellInfo.getContainer() : -1);
            shortcutInfo.setScreenId(cellInfo != null ? cellInfo.getScreenId() : -1);
            shortcutInfo.setCellX(cellInfo != null ? cellInfo.getCellX() : 0);
            shortcutInfo.setCellY(cellInfo != null ? cellInfo.getCellY() : 0);
            return shortcutInfo;
        }
        return null;
    }

    /**
     * The toggle shortcut is wrapped as the shortcut intent extra of a new intent, so it runs
     * through the normal shortcut path.
     */
    private View completeAddShortcutToggle(int toggleId, long screenId) {
        Intent shortcutIntent = new Intent("com.miui.action.TOGGLE_SHURTCUT");
        shortcutIntent.putExtra("ToggleId", toggleId);
        Intent toggleData = new Intent();
        toggleData.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
        toggleData.putExtra("screenId_to_drop_in_large_screen_on_fold", screenId);
        return completeAddShortcut(toggleData);
    }

    private void completeAddAppWidget(Intent data) {
        if (mLastAddInfo instanceof LauncherAppWidgetInfo) {
            // The screen id already held is kept when the intent has no "ScreenID" extra.
            mLastAddInfo.screenId = data.getLongExtra("ScreenID", mLastAddInfo.screenId);
            completeAddAppWidget((LauncherAppWidgetInfo) mLastAddInfo);
            clearLastAddInfo();
            return;
        } else if (!(mLastAddInfo instanceof LauncherAppWidgetProviderInfo)) {
            Log.d("Launcher", "completeAddAppWidget error, mLastAddInfo isn't class(LauncherAppWidgetProviderInfo)");
            return;
        }

        LauncherAppWidgetProviderInfo providerInfo = (LauncherAppWidgetProviderInfo) mLastAddInfo;

        int appWidgetId = -1;
        // The widget id comes from the intent extras when an intent is given. It comes from the
        // provider info only when the intent is null. An intent without extras leaves it at -1.
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                Log.d("Launcher", "completeAddAppWidget with Intent extras appWidgetId=" + appWidgetId);
            }
        } else {
            appWidgetId = providerInfo.getAppWidgetId();
            Log.d("Launcher", "completeAddAppWidget with mLastAddInfo appWidgetId=" + appWidgetId);
        }

        // A missing id aborts the add and releases the pending info.
        if (appWidgetId == -1) {
            Log.d("Launcher", "completeAddAppWidget error, invalidate appWidgetId");
            clearLastAddInfo();
            return;
        }

        providerInfo.setAppWidgetId(appWidgetId);

        LauncherAppWidgetInfo appWidgetInfo = new LauncherAppWidgetInfo(appWidgetId, providerInfo);

        completeAddAppWidget(appWidgetInfo);

        clearLastAddInfo();
    }

    private void completeAddAppWidget(LauncherAppWidgetInfo item) {
        AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(item.appWidgetId);
        int installedVersionCode = Utilities.getAppVersionCode(this, item.getProvider().getPackageName(), appWidgetInfo != null ? appWidgetInfo.getProfile() : item.user);
        Log.d("Launcher", "completeAddAppWidget wideet info =" + item + " providerInfo = " + appWidgetInfo + " appVersion = " + installedVersionCode + " version = " + item.appVersion);
        item.status = 0;
        if (installedVersionCode > 0) {
            // A saved widget whose version is newer than the installed app, or whose provider info
            // is missing, gets status 2 and is marked for restore. Status 1 needs both a positive
            // installed version and provider info. An installed version of 0 or below leaves
            // status 0 and only marks restore.
            if (item.appVersion > installedVersionCode || appWidgetInfo == null) {
                item.status = 2;
                item.setRestore();
            } else {
                item.status = 1;
            }
        } else {
            item.setRestore();
        }

        // A screenId of -1 means no target screen, so the item goes to the current screen with
        // container -100 through addItemToWorkspace.
        if (item.screenId == -1) {
            addItemToWorkspace(item, mWorkspace.getCurrentScreenId(), -100, item.cellX, item.cellY, null);
        } else {
            mModel.insertItemToDatabase(this, item);
            // Any status other than 1, or missing provider info, adds a pending placeholder
            // instead of creating a live widget view.
            if (appWidgetInfo == null || item.status != 1) {
                addPendingAppWidgetToWorkspace(item);
            } else {
                LauncherWidgetView widgetView = mAppWidgetHost.createLauncherWidgetView(this, item.appWidgetId, item, appWidgetInfo);
                updateQsbDefaultLayout(this, appWidgetInfo, item.hostView.getHostView());
                prepareAppWidget(widgetView, item);
                if (item.screenId != -1) {
                    // The last argument is true when the workspace is locked, the activity is
                    // locked, or the workspace is still loading.
                    mWorkspace.addInScreen(widgetView, item.cellX, item.cellY, item.spanX, item.spanY, item.screenId, isWorkspaceLocked() || isActivityLocked() || isWorkspaceLoading());
                } else {
                    mWorkspace.addInCurrentScreen(widgetView, item.cellX, item.cellY, item.spanX, item.spanY, isWorkspaceLocked() || isActivityLocked() || isWorkspaceLoading());
                }
            }
        }
        MIUIWidgetCompat.moveComplete(item.getAppWidgetId());
        AnalyticalDataCollector.trackInstallMiuiWidget(this, item);
        clearLastAddInfo();
    }

    /**
     * finishPending runs before the reference is dropped. Calling this twice is harmless, because
     * the second call sees null.
     */
    private void clearLastAddInfo() {
        if (mLastAddInfo != null) {
            mLastAddInfo.finishPending();
            mLastAddInfo = null;
        }
    }

    public void removeAppWidget(LauncherAppWidgetInfo appWidgetInfo) {
        mWorkspace.removeWidget(appWidgetInfo);
        mWidgetItems.remove(appWidgetInfo);
        LauncherWidgetView launcherWidgetView = appWidgetInfo.hostView;
        if (launcherWidgetView != null) {
            AnalyticalDataCollector.trackWidgetRemove(launcherWidgetView.getAppWidgetInfo());
        }
        // The host may be absent, so the widget id is released only when a host exists.
        if (mAppWidgetHost != null) {
            mAppWidgetHost.deleteAppWidgetId(appWidgetInfo.getAppWidgetId());
        }

        AnalyticalDataCollector.trackDeleteMiuiWidget(getApplicationContext(), appWidgetInfo);
        // This must run after mWidgetItems.remove, so the widget being removed is not counted. The
        // saved bitmap is deleted only when no remaining widget shares its provider. The file
        // delete is posted to the background thread.
        if (!mWidgetItems.stream().anyMatch(info -> info.getProvider().equals(appWidgetInfo.getProvider()))) {
            BackgroundThread.post(() -> BitmapUtils.deleteSavedBitmapFile(this, appWidgetInfo.getUniqueTag()));
        }
        mModel.deleteItemFromDatabase(this, appWidgetInfo);
    }

    @Override
    public LauncherAppWidgetHost getAppWidgetHost() {
        return mAppWidgetHost;
    }

    @Override
    public LauncherAppWidgetHost getQuickSearchBarWidgetHost() {
        return mQuickSearchBarWidgetHost;
    }

    public AppWidgetManager getAppWidgetManager() {
        return mAppWidgetManager;
    }

    public LauncherServiceDeliveryWidgetDelegate getServiceDeliveryWidgetDelegate() {
        return serviceDeliveryWidgetDelegate;
    }

    /**
     * A null list is ignored.
     */
    public  void removeGadgets(List<GadgetInfo> gadgetInfoList) {
        if (gadgetInfoList == null) {
            return;
        }
        for (GadgetInfo gadgetInfo : gadgetInfoList) {
            removeGadget(gadgetInfo);
        }
    }
}
