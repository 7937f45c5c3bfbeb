package com.miui.home.launcher;

import com.miui.home.common.utils.WallpaperUtils;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import com.android.systemui.fsgesture.IFsGestureService;
import com.miui.home.launcher.ItemIcon;
import com.miui.home.common.CustomActivityRequest;
import com.miui.home.common.CustomBroadcastReceiver;
import com.miui.home.launcher.interfaces.EventBusHandlerHolder;
import com.miui.home.common.MainActivityEventListener;
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.customview.FitSystemWindowView;
import com.miui.home.data.IBackAnimView;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolder;
import com.miui.home.folder.api.IFolderCling;
import com.miui.home.folder.api.IFolderTools;
import com.miui.home.folder.api.IUserFolderCheckUtils;
import com.miui.home.isolate.provision.SetupWizardServiceHelper;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.allapps.AllAppsCategoryContainer;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsStore;
import com.miui.home.launcher.allapps.AllAppsTransitionController;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.allapps.category.HeaderElevationController;
import com.miui.home.launcher.common.ConflictsManager;
import com.miui.home.launcher.common.FoldScreenModeObserver;
import com.miui.home.launcher.common.ForegroundTaskQueue;
import com.miui.home.launcher.common.ReadWriteLockHelper;
import com.miui.home.launcher.common.UnlockAnimationStateMachine;
import com.miui.home.launcher.common.userUnlock.UserUnlockController;
import com.miui.home.launcher.compat.EditModeAnimController;
import com.miui.home.launcher.compat.UserPresentAnimationCompat;
import com.miui.home.launcher.compat.UserPresentLoadingAnimation;
import com.miui.home.launcher.debug.UsbDebugSwitchObserver;
import com.miui.home.launcher.fold.FoldQuitEditModeInterceptor;
import com.miui.home.launcher.gadget.ConfigableGadget;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.graphics.drawable.SpringLayerBackController;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.maml.MaMlWidgetView;
import com.miui.home.launcher.multiselect.MultiSelectModeMenu;
import com.miui.home.launcher.oldman.ContactsColorizedPortraitController;
import com.miui.home.launcher.overlay.LauncherOverlay;
import com.miui.home.launcher.overlay.assistant.AssistantInstallController;
import com.miui.home.launcher.overlay.assistant.AssistantOverlayTransitionController;
import com.miui.home.launcher.overlay.feed.FeedOverlayTransitionController;
import com.miui.home.launcher.overlay.internationalsearch.InternationalSearchOverlayTransitionController;
import com.miui.home.launcher.overlay.search.SearchOverlayTransitionController;
import com.miui.home.launcher.search.QuickSearchBarWidgetView;
import com.miui.home.launcher.search.SearchEdgeLayout;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryInfo;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryReplaceHelper;
import com.miui.home.launcher.shortcuts.ShortcutMenuBlurView;
import com.miui.home.launcher.sound.SoundPoolHelper;
import com.miui.home.launcher.touch.FeedTransController;
import com.miui.home.launcher.uninstall.UninstallController;
import com.miui.home.launcher.util.DeviceStateManager;
import com.miui.home.launcher.util.SystemUiController;
import com.miui.home.launcher.util.ViewRootImplHook;
import com.miui.home.launcher.util.WidgetTypeIconAnimHelper;
import com.miui.home.launcher.view.HomeFeedContainer;
import com.miui.home.launcher.view.ScrimView;
import com.miui.home.launcher.wallpaper.DesktopWallpaperManager;
import com.miui.home.launcher.widget.DragContainerLayout;
import com.miui.home.launcher.widget.WidgetsPreviewPage;
import com.miui.home.launcher.widget.device.MIUIWidgetDeviceAdapter;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.recents.LauncherAppTransitionManager;
import com.miui.home.recents.RecentsWindowController;
import com.miui.home.recents.util.RotationHelper;
import com.miui.home.recents.views.RecentsContainer;
import com.miui.home.recents.views.SmallWindowCrop;
import com.miui.home.settings.LauncherGestureController;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.sosc.module.SoscEvent;
import com.miui.launcher.utils.StatusBarController;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import miuix.appcompat.app.AlertDialog;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MiuiSettings;
import android.util.Log;
import android.view.Surface;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.mi.appfinder.launcher.globalsearch.FinderGlobalSearchUtil;
import com.miui.home.common.LauncherSettings;
import com.miui.home.common.animate.SpringAnimator;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.common.messages.LauncherLoadingState;
import com.miui.home.common.messages.StartSwitchingNoWordModel;
import com.miui.home.common.utils.DeviceConfigUtils;
import com.miui.home.common.utils.ElderlyManUtils;
import com.miui.home.common.utils.HyperOsVersionUtils;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.isolate.Utils.LauncherUtilities;
import com.miui.home.isolate.security.SecurityHide;
import com.miui.home.isolate.wallpaper.WallpaperUtil;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.multiselect.MultiSelectMonitor;
import com.miui.home.launcher.util.noword.NoWordSettingHelperKt;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.IModel;
import com.miui.home.recents.NavStubView;
import com.miui.home.settings.MiuiHomeSettingActivity;
import com.miui.launcher.utils.DisplayManagerGlobalUtils;
import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.launcher.utils.PortableUtils;
import java.lang.reflect.Method;
import java.util.Comparator;
import miui.os.Build;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.MotionEvent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.android.systemui.fsgesture.IFsGestureCallback;
import com.miui.home.common.StorageContextGetter;
import com.miui.home.common.messages.CellCountChangeMessage;
import com.miui.home.launcher.common.messages.ScreenCellsChanged;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.common.utils.KtUtilsKt;
import com.miui.home.launcher.allapps.BaseAllAppsContainerView;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.shortcuts.ShortcutMenuItem;
import com.miui.home.launcher.util.PowerKeeperManager;
import com.miui.home.launcher.widget.device.WidgetTouchDetector;
import com.miui.home.recents.GestureSoscController;
import com.miui.home.recents.TouchInteractionService;
import com.miui.home.safemode.SafeModeAspect;
import com.miui.home.settings.BaseSettingsSearchProvider;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.launcher.utils.BoostHelper;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.SdkVersion;
import java.util.Arrays;
import java.util.Iterator;
import miuix.core.util.FileUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.system.InteractionJankMonitorWrapper;
import com.miui.home.app.R;
import com.miui.home.common.ContextProvider;
import com.miui.home.common.messages.LauncherLifecycleMessage;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.recents.util.Executors;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.MemoryUtils;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.isolate.UserUtils;
import com.miui.home.launcher.allapps.hideapps.HideAppsTransferController;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.launcher.common.UnlockAnimationStateMachineFold;
import com.miui.home.launcher.uninstall.UninstallReminderCloudControlHelper;
import com.miui.home.launcher.widget.device.LauncherWidgetLayoutFactory;
import com.miui.home.library.utils.CPUBooster;
import com.miui.home.multithread.LauncherAsyncTaskExecutorHelper;
import com.miui.home.recents.RecentsModel;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import com.miui.home.state.api.EditStateChangeReason;
import com.miui.launcher.utils.ActivityUtilsCompat;
import com.miui.launcher.utils.BoostRtHelper;
import com.miui.launcher.utils.MiuiWindowManagerUtils;
import java.lang.reflect.Field;
import java.util.function.Consumer;
import android.content.pm.ApplicationInfo;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Trace;
import android.view.ViewGroup;
import com.miui.home.launcher.common.messages.SoscChangeMessage;
import com.miui.home.common.utils.NetWorkUtils;
import com.miui.home.isolate.AnimatorDurationScaleHelper;
import com.miui.home.launcher.gadget.DualClockUtils;
import com.miui.home.launcher.pageindicators.LauncherIndicator;
import com.miui.home.launcher.wallpaper.WallpaperManagerCompat;
import com.miui.home.library.utils.FileAccessable;
import com.miui.home.library.utils.ReflectionUtils;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.recents.anim.ShortcutMenuLayerElement;
import com.miui.home.recents.anim.ShortcutMenuLayerParams;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.OpenFolderEvent;
import com.miui.home.recents.event.ShortcutMenuLayerStateChangeEvent;
import com.miui.home.state.api.CancelShortcutMenuReason;
import com.miui.home.state.api.IStateCenter;
import com.miui.launcher.sosc.interfaces.SoscingView;
import com.miui.launcher.utils.LooperExecutor;
import java.util.Optional;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import com.miui.home.LauncherDecoupleHelper;
import com.miui.home.launcher.common.messages.CheckTransferMessage;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.common.utils.OneTrackInterfaceUtils;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.dragdrop.IDragLayer;
import com.miui.home.launcher.compat.EditModeViewVisibilityAnimConfig$State;
import com.miui.home.recents.event.CloseFolderEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.function.Supplier;
import android.os.SystemClock;
import com.android.systemui.shared.recents.system.FinishToAppAndWaitTaskStackChange;
import com.android.systemui.shared.recents.system.TaskSnapshotCompatVS;
import com.mi.appfinder.launcher.FinderController;
import com.miui.home.launcher.common.GcTask;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.operationicon.MarketCustomizeIconVisibleMonitor;
import com.miui.home.launcher.progress.ProgressManager;
import com.miui.home.recents.ActivityObserverLauncherImpl;
import com.miui.home.recents.BaseRecentsImpl;
import com.miui.home.recents.util.SafeTimeIntervalDetection;
import com.miui.launcher.utils.MamlUtils;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import com.miui.home.common.drawable.LayerAdaptiveIconDrawableUtils;
import com.miui.home.common.gridconfig.OnGridConfigChangeListener;
import com.miui.home.common.utils.IconReorganizeMonitorUtils;
import com.miui.home.launcher.common.AsyncTaskRunnable;
import com.miui.home.launcher.module.ModuleManagerCompat;
import com.miui.home.recents.util.SplitSelectStateController;
import com.miui.launcher.common.AppUsageStat;
import com.miui.launcher.utils.CollectionUtils;
import com.miui.launcher.utils.PkgUsageStatsUtils;
import java.util.Calendar;
import java.util.Map;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.appwidget.AppWidgetProviderInfo;
import android.view.animation.AnimationUtils;
import com.miui.home.launcher.animate.MAMLInterpolater;
import com.miui.home.common.multithread.UiThread;
import com.miui.home.common.utils.BitmapUtils;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.folder.api.IFolderInfoEx;
import com.miui.home.launcher.compat.ShortcutConfigActivityInfo;
import com.miui.home.launcher.widget.MIUIWidgetCompat;
import com.miui.launcher.common.PinItemRequestCompat;
import android.view.ViewConfiguration;
import android.widget.Toast;
import com.android.systemui.shared.recents.utilities.RemoteAnimationFinishCallbackManager;
import com.miui.home.common.messages.CloseAllOverLauncherWindowMessage;
import com.miui.home.launcher.common.messages.EndSpringAnimatorMessage;
import com.miui.home.common.utils.StatusBarUtils;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.data.ComponentKey;
import com.miui.home.library.compat.UserManagerCompat;
import com.miui.home.recents.InternalStateHandler;
import com.miui.home.recents.RecentsSoscController;
import com.miui.home.recents.event.ExitRecentsOnNewIntentEvent;
import android.app.SearchManager;
import android.view.ViewTreeObserver;
import com.android.systemui.shared.recents.utilities.RecentsAnimationHelper;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.launcher.common.messages.DragMessage;
import com.miui.home.folder.api.IFolderGridView;
import com.miui.home.folder.api.IFolderIcon;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.icon.IconProvider;
import com.miui.home.launcher.allapps.AllAppsSheet;
import com.miui.home.launcher.common.ScreenOrientationChanged;
import com.miui.home.recents.DimLayer;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.views.FloatingIconView;
import com.miui.home.safemode.SafeModeManager;
import java.util.concurrent.CompletableFuture;
import android.graphics.Color;
import com.miui.home.common.utils.WidgetUtils;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.icon.api.IIcon;
import com.miui.home.launcher.common.ScreenSizeChanged;
import com.miui.home.launcher.convertsize.FolderIconConvertSizeController;
import com.miui.home.launcher.maml.MaMlHostView;
import com.miui.home.launcher.widget.LauncherAppWidgetHostViewContainer;
import com.miui.home.launcher.widget.PendingAddWidgetInfo;
import com.miui.home.launcher.widget.WidgetHostViewLoader;
import java.util.function.Predicate;
import android.content.ContentResolver;
import com.miui.home.common.LauncherLayoutType;
import com.miui.home.icon.MonochromeUtils;
import com.miui.home.model.api.ILauncherProvider;
import com.miui.home.recents.TransitionAnimDurationHelper;
import java.util.Collection;
import android.content.IntentFilter;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.view.ViewParent;
import com.miui.home.common.utils.PackageUtils;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.launcher.common.JsonUtils;
import com.miui.home.launcher.lockwallpaper.mode.WallpaperInfo;
import com.miui.home.library.MiuiHomeLog284Helper;
import com.miui.home.model.api.appinstall.IRussiaFileUtils;
import com.miui.home.recents.event.ScreenOffEvent;
import android.os.BaseBundle;
import android.view.Menu;
import com.miui.home.launcher.common.ThemeUtils;
import com.miui.home.launcher.lockwallpaper.mode.RequestInfo;
import com.miui.home.launcher.lockwallpaper.mode.ResultInfo;
import com.miui.home.recents.event.EnterEditStateEvent;
import com.miui.launcher.utils.ContentProviderUtils;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.os.UserHandle;
import com.miui.home.common.utils.CommonRecentAndGestUtils;
import com.miui.home.launcher.allapps.recommend.RecommendAppProviderManager;
import com.miui.home.launcher.common.PermissionUtils;
import com.miui.home.launcher.operationicon.MarketCustomizeIconManager;
import com.miui.home.launcher.util.SmallWindowConfig;
import com.miui.home.library.mirror.MirrorManagerCompat;
import com.miui.home.recents.util.PairUtils;
import com.miui.launcher.common.PinShortcutRequestUtils;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import com.miui.home.dragdrop.DropTarget;
import com.miui.home.folder.api.IFolderView;
import com.miui.home.launcher.anim.FolderCreationBg;
import com.miui.home.launcher.newInstallIndicator.NewInstallIndicatorControllerInstance;
import com.miui.home.launcher.shortcuts.ShortcutMenuManager;
import com.miui.home.launcher.uninstall.BoomAnimHelper;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.launcher.common.messages.LongClickMessage;
import com.miui.home.launcher.common.messages.EditModeChangedMessage;
import com.miui.home.launcher.common.messages.StopUnlockAnimMessage;
import com.miui.home.common.messages.WidgetsPreviewMessage;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import com.miui.home.launcher.common.messages.AllAppsSettingChangeMessage;
import com.miui.home.common.utils.Utils;
import com.miui.home.common.workprofile.WorkProfileHelper;
import com.miui.home.data.ScreenInfo;
import com.miui.home.launcher.anim.NoWordSwitchAnimHelper;
import com.miui.home.launcher.common.messages.FirstScreenLoadFinishedMessage;
import com.miui.home.launcher.shortcuts.ShellAppShortcutInstaller;
import java.util.Collections;
import java.util.function.Function;
import java.util.stream.Collectors;
import android.widget.TextView;
import com.airbnb.lottie.LottieAnimationView;
import com.miui.home.launcher.common.messages.LoadingFinishMessage;
import com.miui.home.data.IAppInfo;
import com.miui.home.launcher.common.AppCategoryManager;
import com.miui.home.launcher.common.MarketUtils;
import com.miui.home.launcher.gadget.MtzGadget;
import com.miui.home.model.api.modeltask.ShortcutChangeTask;
import com.miui.home.recents.util.RecentsLayoutUtil;
import com.miui.home.state.api.ILauncherState;
import com.miui.launcher.common.ShortcutInfoCompat;
import java.util.HashMap;
import android.animation.ObjectAnimator;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.mi.preinstall.AutoInstallsParser;
import com.miui.home.common.utils.ItemInfoConfigurationUtil;
import com.miui.home.common.utils.MamlCompat;
import com.miui.home.data.ILauncherAppWidgetInfo;
import com.miui.home.data.IMaMlWidgetInfo;
import com.miui.home.isolate.PackageInstallerCompat;
import com.miui.home.launcher.IronSource.IronSourceManager;
import com.miui.home.launcher.allapps.settings.AllAppsSettingHelper;
import com.miui.home.launcher.common.WidgetManagerUtils;
import com.miui.home.launcher.gadget.MaMlPendingHostView;
import com.miui.home.launcher.gadget.MaMlUtil;
import com.miui.home.model.api.appinstall.IRussiaPreInstallUtils;
import android.os.Process;
import android.view.KeyboardShortcutGroup;
import android.view.KeyboardShortcutInfo;
import com.miui.home.common.utils.TitleLoaderUtils;
import com.miui.home.data.IGadgetInfo;
import com.miui.home.data.IItemInfo;
import com.miui.home.launcher.common.ResultRunnable;
import com.miui.home.launcher.oldman.ElderlyManShortcut;
import java.security.InvalidParameterException;
import com.miui.home.launcher.common.messages.CancelGestureAnimationMessage;
import com.miui.home.icon.DesktopIcon;
import com.miui.home.launcher.compat.LauncherFsGestureCompat;
import com.miui.home.launcher.progress.ProgressShortcutInfo;
import android.app.FragmentManager;
import android.util.Pair;
import com.miui.home.data.IRemoteShortcutInfo;
import com.miui.home.data.pending.PendingSource;
import com.miui.home.launcher.marketautoinstall.MarketAutoInstallShortcutInfo;
import com.miui.home.recents.BroadcastUpdateGestureWindowManager;
import java.util.stream.Stream;
import com.android.systemui.fsgesture.TransitionAnimationSpec;
import com.miui.home.launcher.common.messages.DefaultScreenPreviewVisibilityMessage;
import android.appwidget.AppWidgetHostView;
import android.content.pm.ActivityInfo;
import com.miui.home.common.multithread.MainThreadHelper;
import com.miui.home.launcher.shortcuts.SystemShortcutMenuItem;
import com.miui.home.launcher.util.BroadcastUtils;
import com.miui.home.recents.util.WindowCornerRadiusUtil;
import com.miui.home.settings.IconScaleInfoUpdateCompleteMessage;
import android.content.ContextWrapper;
import android.os.BadParcelableException;
import com.miui.home.recents.messages.EnterRecentFromAppEvent;
import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.launcher.overlay.OverlayTransitionController;
import com.miui.home.recents.LauncherAppTransitionManagerImpl;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskStackView;
import com.miui.newhome.view.gestureview.NewHomeView;
import android.content.IntentSender;
import com.android.systemui.shared.recents.system.ActivityOptionsCompat;
import com.miui.home.common.hideapplist.HideAppListSetting;
import com.miui.home.data.BigIconPositionInfo;
import com.miui.home.data.ItemPositionInfo;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryWidgetView;
import com.miui.home.recents.QuickstepAppTransitionManagerImpl;
import com.miui.home.recents.event.StartActivityEvent;
import com.miui.home.recents.event.StartActivityEventInfo;
import com.miui.home.recents.event.SuperStartActivityInfo;
import com.miui.home.recents.event.WidgetClickEventInfo;
import com.miui.home.recents.event.WidgetIntentSenderInfo;
import com.miui.launcher.utils.ComputilityLevelUtils;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.app.KeyguardManager;
import com.miui.home.launcher.common.messages.DeleteCellScreenMessage;
import com.miui.home.launcher.common.messages.IconSizeChangeMessage;
import com.miui.home.launcher.monitor.LauncherMonitor;
import com.miui.home.common.messages.LayoutPreviewDisplay;
import com.miui.home.launcher.common.messages.NavBarChangeMessage;
import com.miui.home.common.messages.SearchBarChangeMessage;
import com.miui.home.recents.messages.FsGestureStartEvent;
import com.miui.home.launcher.model.WidgetUpdateTask;
import com.miui.home.launcher.module.ModuleLoadMessage;
import com.miui.home.launcher.overlay.LauncherOverlayCallbacks;
import com.miui.home.recents.event.IconClickEvent;
import com.miui.home.recents.event.IconClickEventInfo;
import com.miui.home.recents.messages.ChangeLauncherStateEvent;
import com.miui.internal.transition.MiuiAppTransitionAnimationSpec;
import java.util.Objects;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Default launcher application.
 */
public class BaseLauncher extends BaseDraggingActivity
        implements View.OnClickListener, View.OnLongClickListener, LauncherModel.Callbacks, ItemIcon.OnSlideVerticallyListener,
        WallpaperColorChangedListener, DragListener,
        EventBusHandlerHolder, DropAnimationListener, StateListener,
        ShortcutMenuDragListener, SoscingListener, ILauncher,
        FolderOpenCloseCallback {
    public static SurfaceControl homeTaskSurfaceControl = null;
    public static boolean IS_NEED_ALPHA = false;
    private static final String MIUI_HOME_SPLASH_PATH = FileUtils.normalizeDirectoryName(Environment.getExternalStorageDirectory().getAbsolutePath()) + "Download/mihome_splash.jpg";

    protected ILauncherModel mModel;
    private LauncherCallbacks mLauncherCallbacks;
    private Workspace mWorkspace;

    private AllAppsContainerView mAppsView;
    private ViewStub mAppsViewStub;
    /**
     * Category container for {@link #mAppsView}.
     */
    private AllAppsCategoryContainer mCategoryContainer;

    private AppUsageMonitor mAppUsageMonitor;

    private DropTargetBar mDropTargetBar; // 用于拖拽桌面“卸载”的入口
    private View mLauncherView;
    private DragLayer mDragLayer;
    private Background mDragLayerBackground;
    private DragContainerLayout mDragViewContainer;

    private DragController mDragController;

    private ShortcutMenuBlurView mShortcutMenuBlurView;

    // === SHORTCUT MENU MANAGEMENT ===

    private ShortcutMenuLayer mShortcutMenuLayer;

    private ScrimView mScrimView;

    private LauncherStateManager mStateManager;

    // === LAUNCHER MENU ===

    private LauncherMenuHelper mLauncherMenuHelper;

    private EditingEntryThumbnailView mEditingEntryView;
    private WorkspaceThumbnailView mWorkspacePreview; // 缩略图相关的
    private DefaultScreenPreviewView mDefaultScreenPreviewView;
    private LayoutPreviewView mLayoutPreviewView;
    private MIUIWidgetDeviceAdapter mMIUIWidgetDeviceAdapter;

    // === WIDGET DIALOG ===

    private WidgetsPreviewPage mWidgetsPreviewPage;
    private ViewStub mWidgetsPreviewPageStub;
    private Animation mWidgetPreviewPageEnterAnim;
    private Animation mWidgetPreviewPageExitAnim;
    private Animation mDefaultScreenPreviewEnterAnim;
    private ValueAnimator mDefaultScreenPreviewExitAnim;
    private AllAppsTransitionController mAllAppsController;
    private SearchBar mSearchBar;
    private SearchBarContainer mSearchBarContainer;
    /**
     * Static, so the flag outlives an activity instance and can be seen by the instance created
     * after a configuration change.
     */
    private static boolean sConfigurationChanged = false;
    private SpringLayerBackController mSpringLayerBackController;
    private SearchEdgeLayout mSearchEdgeLayout;
    private BroadcastReceiver mBroadcastReceiver;
    private ContentObserver mSearchBarObserver;

    private MultiSelectModeMenu mMultiSelectModeMenu;
    private FeedTransController mFeedTransController;

    private LaunchAppAndBackHomeAnimTarget mClosingShortcutIcon;

    private EditModeAnimController mEditAnimController;

    private FoldQuitEditModeInterceptor mEditModeChangeController;
    private static final boolean sIsClipTransitionDevice = Build.DEVICE.startsWith("mione");

    /**
     * Created as the instance is constructed, which is before any lifecycle callback, so early
     * lifecycle events can be logged.
     */
    private LauncherLifecycleLog mLifecycleLog = new LauncherLifecycleLog(this);

    private SoundPoolHelper mSoundPoolHelper;

    private TransitionEffectMenu mTransitionEffectMenu = null;

    ForegroundTaskQueue mForegroundTaskQueue;

    ViewRootImplHook mViewRootImplHook;

    public boolean mWaitingForMarketDetail;

    public IFolder mFolderManager;

    public IUserFolderCheckUtils mUserFolderCheckUtils;

    private boolean mSkipResetFsGestureViewState = false;

    protected IFolderTools mFolderTools;

    private ContactsColorizedPortraitController mContactsColorizedPortraitController = new ContactsColorizedPortraitController();


    /**
     * CustomActivityRequests for single launcher.
     */
    protected List<CustomActivityRequest> customActivityRequests;

    /**
     * CustomBroadcastReceivers for single launcher.
     */
    protected List<CustomBroadcastReceiver> customBroadcastReceivers;

    /**
     * MainActivityEventListeners for single launcher.
     */
    protected List<MainActivityEventListener> mainActivityEventListeners;

    /**
     * folder cling animation cover view
     */
    private FolderOpenCloseCallback mFolderClingBlurView;

    //adapt folder
    private IFolderCling mFolderCling;

    private View mFolderClingOccupied;

    private SmallWindowCrop mSmallWindowCrop;

    private ShakeMonitor mShakeMonitor;

    private UserPresentAnimationCompat mAlphaAnimation;

    private UserPresentAnimationCompat mUserPresentAnimation;

    private UserPresentLoadingAnimation mLoadingAnimation;

    private LauncherGestureController mLauncherGestureController;

    /**
     * Bound to the looper of the thread that builds this activity. Delayed work posted through it,
     * such as the one-second icon reset above, runs on that thread.
     */
    private Handler mHandler = new Handler();

    private boolean mIconAnimatingAbort = false;
    public static final String[] specialClassSuffixEndArray = new String[]{".podcasts.PodcastsActivity"};
    private IconContainerFetcher mIconContainerFetcher = new IconContainerFetcher();

    private AppPairController mAppPairController;

    protected SystemUiController mSystemUiController;

    // listen the usb debug switch
    private UsbDebugSwitchObserver mUsbDebugSwitchObserver = new UsbDebugSwitchObserver(new Handler());

    private AllAppsStore mAllAppsStore = new AllAppsStore();

    private boolean mCloseFolderByGesture = false;

    /**
     * Atomic so the dual clock setting can be updated from the observer's callback and read
     * elsewhere without extra locking. It starts as false until a value is stored.
     */
    private AtomicBoolean mUseDualClock = new AtomicBoolean(false);

    private ContentObserver mDualClockObserver;

    // return home animation
    private Runnable mBackHomeAnimationStop = new Runnable() {
        @Override
        public void run() {
            // Does nothing unless an icon copy animation is running. Both animation flags are
            // cleared only inside this branch, so a stale call after the animation has ended
            // leaves state untouched.
            if (mIsIconCopyAnimating) {
                if (mCurSelectedIcon != null) {
                    // With the full-screen transition animation showing, the icon is neither
                    // stopped nor given the finish state here. The cancel state below is still
                    // applied even then.
                    if (!mShowFsTransAnimation) {
                        mCurSelectedIcon.onBackAnimStop();
                    }
                    // Abort takes precedence over finish. The abort flag is read but not cleared
                    // here, so it keeps its value for the next back-home animation until something
                    // else resets it.
                    if (mIconAnimatingAbort) {
                        mCurSelectedIcon.updateBackAnim("back_home_cancel");
                    } else {
                        if (!mShowFsTransAnimation) {
                            mCurSelectedIcon.updateBackAnim("back_home_finish");
                        }
                    }
                    // Always true at this point, since the enclosing check already required a
                    // non-null icon. The reference is copied to a final local because the field is
                    // set to null a few lines below, before the delayed task runs.
                    if (mCurSelectedIcon != null) {
                        final IBackAnimView lastSelectedIcon = mCurSelectedIcon;
                        // The reset is deferred by 1000 ms so the finish or cancel state can play
                        // out first. It is skipped if the same icon has been selected again by
                        // then, which keeps a newer back-home animation on that icon from being
                        // wiped.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mCurSelectedIcon != lastSelectedIcon) {
                                    lastSelectedIcon.resetBackAnim();
                                }
                            }
                        }, 1000);
                    }
                    // The copy animation may have moved the icon, so its translation is put back
                    // to the origin before the reference is dropped.
                    mCurSelectedIcon.setTranslationX(0.0f);
                    mCurSelectedIcon.setTranslationY(0.0f);
                    mCurSelectedIcon = null;
                }
                // These are cleared even when no icon was selected, so the flags cannot stay set
                // without an icon.
                mIsIconCopyAnimating = false;
                mShowFsTransAnimation = false;
            }
        }
    };

    /**
     * Set while a back-home icon animation runs. The back-home stop task clears it to null after
     * resetting the icon's translation.
     */
    private IBackAnimView mCurSelectedIcon;

    private boolean mLauncherLayoutInMultiWindowMode = false;

    private boolean mIsSystemInMultiWindowMode = false;

    private NotificationHelper mNotificationCallback = null;

    // latest sosc event, copied in onConfigurationChanged
    public SoscEvent mLastEvent = new SoscEvent();

    protected boolean mCreatedSuccessfully = false;

    private DeviceStateManager.FoldStateListenerHolder mFoldStateListenerHolder;

    private IFsGestureService myInterface;

    @SuppressWarnings("FieldCanBeLocal")
    private boolean mIsVisible;

    private FallbackHomeCompat mFullbackHome = new FallbackHomeCompat(this);

    /**
     * Final and built with this activity at construction, so the listener lives exactly as long as
     * the instance that created it.
     */
    private final ScreenLockedListener mKeyguardLockedStateListener = new ScreenLockedListener(this);

    /**
     * Created once with the activity. The same instance can be posted and removed repeatedly for
     * each launch animation.
     */
    private LaunchAnimationTimeoutRunnable mLaunchTimeoutRunnable = new LaunchAnimationTimeoutRunnable(this);

    private boolean mInLaunchAnim = false;

    /**
     * Entries here, and in the pause and stop lists below, are kept in insertion order. Each list
     * is created once with the activity and is never null.
     */
    private ArrayList<OnResumeCallback> mOnResumeCallbacks = new ArrayList<>();

    /**
     * -1 marks that no pause has been recorded yet. Anything measuring time since the last pause
     * has to treat a negative value as "never paused".
     */
    private long mLastPausedTime = -1;

    private boolean mDisableChangeSplitRatioOnce = false;

    private ArrayList<Runnable> mOnPauseCallbacks = new ArrayList<>();

    private ArrayList<Runnable> mOnStopCallbacks = new ArrayList<>();

    /**
     * Held in a final field so the same Runnable instance is used each time. A handler can only
     * cancel a post through the identical instance, and a fresh method reference per use would not
     * match.
     */
    private final Runnable mShowStatusBarAfterLandscapeRecentsRunnable = this::showStatusBarAfterLandscapeRecentsIfNeed;

    /**
     * Read once, when the instance is constructed. A mode change after that is not reflected here
     * unless the field is reassigned.
     */
    private LauncherMode mLauncherMode = LauncherModeController.getCurrentMode();

    /**
     * Indicates whether we are waiting for an activity result.
     */
    private boolean mWaitingForResult;

    /**
     * Indicates whether launcher is created and not yet destroyed
     */
    private boolean mIsLauncherReady;

    /**
     * Weak references let a clicked view, or a clicked service delivery view, be garbage-collected
     * once it leaves the hierarchy. Callers must handle get() returning null.
     */
    private WeakReference<View> mLastClickViewRef;

    private WeakReference<View> mLastClickServiceDeliveryRef;

    private ShortcutInfo mLastLaunchApp;

    private ComponentName mLastLaunchComponentName;

    private boolean mHasLaunchedAppFromFolder;

    private boolean mShowFsTransAnimation;

    private String mCurrentLightSpeedIconPackageName;


    /**
     * This starts at 0, which matches no real orientation value, so the first checkOrientation
     * call always runs onIdpChanged.
     */
    private int mCurrentOrientation;
    // 存储当前显示旋转角度
    private int mCurrentDisplayRotation;

    private boolean mIsIconCopyAnimating;

    private BlurView bgBlurView;
    private boolean mAssistantOpen;

    private boolean mIsScrollingInAssistant;
    private com.miui.home.launcher.overlay.LauncherOverlay mLauncherAssistantOverlay;

    private SearchOverlayTransitionController mSearchOverlayController;

    private AssistantOverlayTransitionController mAssistantOverlayController;
    private AssistantInstallController mAssistantOverlayInstallController;
    private FeedOverlayTransitionController mFeedOverlayController;
    private InternationalSearchOverlayTransitionController mInternationalSearchOverlayController;
    private LauncherAppTransitionManager mAppTransitionManager;
    private AppWidgetManager mAppWidgetManager;
    private LauncherAppWidgetHost mAppWidgetHost;

    private HomeFeedContainer mHomeFeedContainer;
    private boolean mIsRecentStyleGuideShown = false;
    private AlertDialog mRecentStyleGuideDialog;
    protected static boolean sIsDefaultThemeApplied = false;

    private boolean mMinusoneLoading = false;

    private ShortcutInfo mAnchorInfoForScroll;
    private int mAppLocateFolderScrollOffset;
    private ApplicationsMessage mApplicationsMessage;
    private FoldScreenModeObserver mDarkModeScreenModeObserver;
    private DelayLayoutRunnable mDelayLayoutRunnable;
    private DesktopWallpaperManager mDesktopWallpaperManager;
    String mDialogComponent;
    String mPreviewComponent;
    private ErrorBar mErrorBar;
    private int mFsGesturePivotX;
    private int mFsGesturePivotY;
    private boolean mHideLandscapeShortcutMenuLayer;
    private boolean mHideStatusBarWhenEnterRecentsFromLandscape;
    private HotSeats mHotSeats;
    private Rect mIconImageRect;
    private boolean mIsGoogleMinusScreenShowing = false;
    private boolean mIsShowOtherDialog;
    private Application mLauncherApp;
    private LauncherThemeController mLauncherThemeController;

    // === MINUS ONE SCREEN ===

    private MinusOneScreenView mMinusOneScreenView;
    private FrameLayout mMinusViewGroup;
    private Configuration mOldConfig;
    private LauncherAppWidgetHost mQuickSearchBarWidgetHost;
    private QuickSearchBarWidgetView mQuickSearchBarWidgetView; //快速搜索窗口小部件
    private RecentsContainer mRecentContainer;
    private RecentsWindowController mRecentsWiondowController;
    private RotationHelper mRotationHelper;
    private ConnectivityManager mRussiaConnectivityManager;
    private ConnectivityManager.NetworkCallback mRussiaNetworkCallback;
    private Bundle mSavedState;
    private FitSystemWindowView mScreenContent;
    private SetupWizardServiceHelper mSetupWizardServiceHelper;
    private boolean mShowStatusBar;
    private StatusBarController mStatusBarController;
    private Binder mToken;
    private UninstallController mUninstallController;
    private UninstallDialog mUninstallDialog;
    UnlockAnimationStateMachine mUnlockAnimationStateMachine;
    private boolean mUpdateShortcutTitleStatus;
    private UserUnlockController mUserUnlockController;
    private WidgetTypeIconAnimHelper mWidgetTypeIconAnimHelper;
    public ServiceDeliveryReplaceHelper serviceDeliveryReplaceHelper;
    private LauncherServiceDeliveryWidgetDelegate serviceDeliveryWidgetDelegate;
    private SlideUpDownTipsController slideUpDownTipsController;
    private SmallWindowStateCallbackForLauncher smallWindowStateCallbackForLauncher;

    private final ContentObserver mWidgetObserver = new AppWidgetResetObserver();
    private EditModeThumbnailView mCurrentThumbnailView = null;
    /**
     * Public and mutable, so code outside this class can change these lists directly. They start
     * empty and are never null when the instance is built.
     */
    public ArrayList<Gadget> mGadgets = new ArrayList<>();
    public ArrayList<MaMlWidgetView> mMaMlViews = new ArrayList<>();
    private boolean mIsNewIntentNow = false;
    private boolean mIsAppLocating = false;
    /**
     * Indicates whether the current activity is paused
     */
    private boolean mIsPause = false;
    private boolean mSecurityStartSucceed = true;
    private View mPositionSnap = null;
    private SpannableStringBuilder mDefaultKeySsb = null;
    private boolean mInAutoFilling = false;
    /**
     * Starts true because nothing is loaded when the activity is created. The other loading flags
     * start false.
     */
    private boolean mWorkspaceLoading = true;
    private boolean mFirstScreenLoaded = false;
    private boolean mExecuteFinishLoading = false;
    private boolean mSoscStateChangeOnLoading = false;
    private boolean mSoscChanging = false;
    private boolean mEditingModeExiting = false;
    /**
     * The starting editing state. The number is the initial value of a state code that is compared
     * elsewhere.
     */
    private int mEditingState = 7;
    private ItemInfo mLastAddInfo = null;
    /**
     * Hash sets, so adding the same item twice keeps one entry. This depends on how each item type
     * defines equals and hashCode.
     */
    private Set<MaMlWidgetInfo> mMaMlItems = new HashSet<>();
    private Set<LauncherAppWidgetInfo> mWidgetItems = new HashSet<>();
    private Set<ServiceDeliveryInfo> mServiceDeliveryItems = new HashSet<>();
    /**
     * Final, so the set itself is never replaced, only its contents change. Code that holds a
     * reference to it always sees the current contents.
     */
    private final HashSet<ShortcutInfo> mAllLoadedShortcut = new HashSet<>();
    /**
     * A single helper instance per activity, so every reader and writer that uses it shares the
     * same lock.
     */
    private ReadWriteLockHelper mReadWriteLockHelper = new ReadWriteLockHelper();

    /**
     * 位置无效、暂存待添加的条目
     */
    private ArrayList<ItemInfo> mPosInvalidItems = new ArrayList<>();
    private ArrayList<ShortcutInfo> mNewInstalledApps = new ArrayList<>();
    private ConflictsManager mTipConflictsManager = new ConflictsManager();
    /**
     * Zero means the home button has not been clicked yet. Any interval measured from this field
     * is therefore very large on the first click.
     */
    private long mLastHomeClickedTime = 0L;
    private boolean mDuringMinusOneStartActivityForResult = false;
    private LongClickMessageHandler mLongClickMessageHandler = new LongClickMessageHandler();
    private LayoutPreviewHandler mLayoutPreviewHandler = new LayoutPreviewHandler();
    private boolean editPanelShowStatus = false;
    /**
     * Scratch array of two ints for a location pair, reused to avoid allocating on each call. It
     * is not safe to use from two calls at once.
     */
    private int[] mTmpPos = new int[2];
    private boolean mBackCoverChanged = false;
    private HeaderElevationController mDrawerHeaderElevationController = new HeaderElevationController();

    /**
     * Rotation events: work runs only when the rotation differs from the last seen value, but the
     * grid and screen-size check below runs on every display change.
     */
    private DisplayManager.DisplayListener mDisplayListener =  new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {}

        @Override
        public void onDisplayRemoved(int displayId) {}

        @Override
        public void onDisplayChanged(int displayId) {
            int newRotation = DisplayManagerGlobalUtils.getRotation();
            // The new rotation is stored globally before any check, so later readers of the device
            // config see it even when the activity takes no other action.
            DeviceConfig.setRotation(newRotation);
            Log.w("Launcher", "onDisplayChanged: newRotation=" + newRotation + ", mCurrentRotation=" + mCurrentDisplayRotation);
            // Repeated callbacks for the same rotation are ignored here, so views are told about a
            // rotation only once per change.
            if (mCurrentDisplayRotation != newRotation) {
                mCurrentDisplayRotation = newRotation;

                // Only a return to natural portrait may bring the status bar back after landscape
                // recents.
                if (newRotation == Surface.ROTATION_0) {
                    showStatusBarAfterLandscapeRecentsDelayIfNeed();
                }
                // restore alpha in some case
                if (!DeviceConfig.isUseFixedRotationTransform() && newRotation == Surface.ROTATION_0 && mHideLandscapeShortcutMenuLayer
                        || getWindow().getDecorView().getAlpha() < 1f) {

                    mHideLandscapeShortcutMenuLayer = false;
                    // The shortcut menu layer is set to 0 before the window is made opaque so it
                    // fades in over 250 ms instead of popping in.
                    mShortcutMenuLayer.setAlpha(0f);
                    getWindow().getDecorView().setAlpha(1f);
                    mShortcutMenuLayer.animate().alpha(1).setDuration(250).start();

                    Log.w("Launcher", "onDisplayChanged: show views");
                }
                if (getRecentsContainer() != null) {
                    getRecentsContainer().onDisplayRotationChanged(mCurrentDisplayRotation);
                }
                if (getShortcutMenuLayer() != null) {
                    getShortcutMenuLayer().onDisplayRotationChanged(mCurrentDisplayRotation);
                }
                NavStubView navStubView = getNavStubView();
                if (navStubView != null) {
                    navStubView.onDisplayRotationChanged();
                }
                MiuiHomeSettingActivity miuiHomeSettingActivity = Application.getInstance().getMiuiHomeSettingActivity();
                // The settings activity is told only for landscape (90 or 270) and only while it
                // is still in the task list, not just cached by the application.
                if (miuiHomeSettingActivity != null && ActivityManagerWrapper.getInstance().isContainMiuiHomeSettingsActivity()) {
                    if (mCurrentDisplayRotation == Surface.ROTATION_90 || mCurrentDisplayRotation == Surface.ROTATION_270) {
                        miuiHomeSettingActivity.onOrientationChanged();
                    }
                }
            }

            // Grid reload is skipped when no grid config exists yet, which keeps the work off an
            // activity that has not finished setup.
            if (!DeviceConfigs.isSpecialFDevice() && mGridConfig != null) {
                if (DeviceConfigs.INSTANCE.get(BaseLauncher.this).checkIfIsOrientationChanged(BaseLauncher.this)) {
                    // Reason code 9 marks this reload as coming from a display change; the result
                    // tells whether the size really changed.
                    boolean screenSizeChanged = DeviceConfig.INSTANCE.get(BaseLauncher.this).loadScreenSize(BaseLauncher.this, getResources(), 9, null);
                    if (DeviceConfig.isScreenSizeChanged()) {
                        // When the size truly changed, a full reload and provider update replace
                        // the lighter path, and the return skips the unlock state machine for this
                        // event.
                        if (screenSizeChanged) {
                            forceReload();
                            updateLauncherProvider();
                            return;
                        }
                        onScreenSizeChanged();
                    }
                }
            }
            // Reached on every display change except the full-reload path above.
            mUnlockAnimationStateMachine.onDisplayChange();
        }
    };

    /**
     * -1 means no pause has been recorded yet.
     */
    private long mLastPauseTimeForNewInstall = -1L;

    private float mScreenContentProcess = 1F;

    private SpringAnimator mScreenContentAnimator = new SpringAnimator();

    private Method mIsBackNewHomeMethod = null;

    private Runnable mLocatedAppWatchDogRunnable = this::onFinishHighlightLocatedApp;

    /**
     * Observers built with new Handler() are tied to the looper of the thread that creates the
     * activity, so their callbacks run there; the ones built with null run on a binder thread and
     * hand their work to an executor.
     */
    private ContentObserver mAccessibilityDisplaySizeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            DeviceConfigUtils.setAccessibilityDisplaySize(MiuiSettingsUtils.getAccessibilityDisplaySize(getContentResolver()));
        }
    };

    private ContentObserver mAccessibilityTalkBackObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            DeviceConfig.checkIsAccessibilityEnabledAsync();
        }
    };

    /**
     * A monochrome change needs a full reload; the isDestroyed guard keeps a late callback from
     * reloading a finished activity.
     */
    private ContentObserver mMonochromeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            forceReload();
        }
    };

    private ContentObserver mNoWordModelObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            // Order inside the switch: read settings, reload screen size with reason 2, post the
            // loading state, cancel any uninstall drag, reload, then post the switching event, so
            // listeners see the reload start before the switch.
            NoWordSettingHelperKt.switchNoWordSetting(() -> {
                NoWordSettingHelperKt.checkNoWordSettings(BaseLauncher.this);
                DeviceConfig.INSTANCE.get(BaseLauncher.this)
                        .loadScreenSize(BaseLauncher.this, getResources(), 2, Utilities.isNoWordModel());
                AsyncTaskExecutorHelper.getEventBus().post(new LauncherLoadingState("no_word_changed",true));
                mDropTargetBar.onCancelUninstall(false);
                BaseLauncher.this.forceReload();
                AsyncTaskExecutorHelper.getEventBus().post(new StartSwitchingNoWordModel());
            });
        }
    };

    /**
     * Unlike the full no-word observer, this one skips the screen-size and model reload and only
     * re-reads settings.
     */
    private ContentObserver mOnlyWidgetNoWordModelObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) return;
            NoWordSettingHelperKt.checkNoWordSettings(BaseLauncher.this);
            AsyncTaskExecutorHelper.getEventBus().post(new StartSwitchingNoWordModel());
        }
    };

    /**
     * No handler here, so the callback may arrive off the main thread; the refresh runs on the
     * parallel executor and its result is handled in the second lambda.
     */
    private ContentObserver mScreenCellsLockedObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            AsyncTaskExecutorHelper.execParallel(executor -> {
                LauncherUtilities.refreshScreenCellsLocked(getApplicationContext());
                return null;
            }, executor -> {
                // Locking the cells drops any multi-select checks, so no checked items remain that
                // could still be moved.
                if (LauncherUtilities.isScreenCellsLocked()) {
                    MultiSelectMonitor.getMonitor().clearAllCheckedItems();
                }
                onScreenCellLocked(LauncherUtilities.isScreenCellsLocked());
            }, null);
        }
    };

    private ContentObserver mAutoFillEmptyObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            AsyncTaskExecutorHelper.getParallelExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Utilities.refreshAutoFillEmpty(getApplicationContext());
                }
            });
        }
    };

    private ContentObserver mDoubleTapLockObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            AsyncTaskExecutorHelper.getParallelExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Utilities.refreshDoubleTapLock(getApplicationContext());
                }
            });
        }
    };

    private ContentObserver mIsDefaultIconObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            DeviceConfigs.updateIsDefaultIcon(BaseLauncher.this);
            DeviceConfigs.updateIsPocoDefaultIcon(BaseLauncher.this);
            // Both folder icon flags depend on the wallpaper being light, so a wallpaper change
            // alone does not update them; only this observer does.
            DeviceConfigs.updateIsUseDefaultIconFolder1X1(IModel.Companion.getInstance().getIconCache()
                    .isUseDefaultIconFolder1X1(WallpaperUtil.hasAppliedLightWallpaper()));
            DeviceConfigs.updateIsUseDefaultIconFolderLarge(IModel.Companion.getInstance().getIconCache()
                    .isUseDefaultIconFolderLarge(WallpaperUtil.hasAppliedLightWallpaper()));
        }
    };

    private ContentObserver mSecurityHideObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            SecurityHide.getSecurityHideItemsAsync(BaseLauncher.this);
        }
    };

    private ContentObserver mVoiceServiceObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            // A voice service change is replayed to the model as a package change for the contacts
            // package so that package's items are refreshed the usual way.
            Intent intent = new Intent(Intent.ACTION_PACKAGE_CHANGED);
            intent.putExtra("android.intent.extra.PACKAGES", "com.android.contacts");
            intent.setData(Uri.fromParts("package", "com.android.contacts", null));
            mModel.onReceive(BaseLauncher.this, intent);
        }
    };

    private ContentObserver mImmersiveNavigationBarObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            // Reason code 7 is shared with the gesture-line observer below, and both follow the
            // same reload, colour, resize and layout steps.
            DeviceConfig.INSTANCE.get(BaseLauncher.this).loadScreenSize(BaseLauncher.this, getResources(), 7, null);
            updateNavigationBarColor();
            if (DeviceConfig.isScreenSizeChanged()) {
                onScreenSizeChanged();
            }
            // Layout is forced now, so the content and folder views take the new insets before the
            // next frame instead of waiting for a layout pass.
            ViewUtils.performLayoutNow(mScreenContent);
            ViewUtils.performLayoutNow(mFolderCling.getView());
            mSearchEdgeLayout.refreshSize();
        }
    };

    private ContentObserver mConstantLockScreenInfoObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            // On OS3 and newer this setting is not used to toggle the wallpaper effect.
            if (HyperOsVersionUtils.ATLEAST_OS3) {
                return;
            }
            updateWallpaperEffectVisibility();
        }
    };

    private ContentObserver mSpeedOfLightObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            // The previous package is kept so updateTitleTip can clear the tip on the old icon as
            // well as set it on the new one.
            String lastLightSpeedIconPackageName = mCurrentLightSpeedIconPackageName;
            mCurrentLightSpeedIconPackageName = MiuiSettings.System.getString(getContentResolver(), "light_speed_app");
            updateTitleTip(mAllLoadedShortcut, info -> ((ShortcutIcon) info.getBuddyIconView()).updateTitleTip(), lastLightSpeedIconPackageName);
            updateTitleTip(getApps(), info -> getAllAppsStore().updateTitleTip(info), lastLightSpeedIconPackageName);
        }
    };

    private boolean mShowUserPresentAnimation = true;

    private final ContentObserver mSystemAnimationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            // Defaults to true when the setting cannot be read.
            mShowUserPresentAnimation = MiuiSettingsUtils.isSystemAnimationOpen(getApplicationContext(), true);
        }
    };

    private ContentObserver mLockWallpaperObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            String lockWallpaperPackProperty = LauncherSettings.AUTHORITY;
            String imagePath = "content://" + lockWallpaperPackProperty + "/preference";
            PortableUtils.updateCurrentWallpaperInfo(BaseLauncher.this, "", imagePath);
            String lockWallpaperProvider = WallpaperUtils.getLockWallpaperProvider(BaseLauncher.this);
            // A null provider means none is set: the backed-up wallpaper is restored only where
            // the platform does not back it up itself.
            if (lockWallpaperProvider == null) {
                if (!ApplicationConfig.isWallpaperSupportBackup()) {
                    changeToBackedupLockWallpaper();
                }
            } else if (!lockWallpaperProvider.equals("com.miui.home.none_provider")) {
                if (!ApplicationConfig.isWallpaperSupportBackup()) {
                    if (WallpaperUtils.isDefaultLockStyle()) {
                        WallpaperUtils.backupLockScreenSrc(BaseLauncher.this);
                    }
                }
                autoChangeLockWallpaper(true);
            }
        }
    };

    private ContentObserver mGlobalEdgeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            mSearchEdgeLayout.refreshSettings();
        }
    };

    private ContentObserver mPullDownSettingsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            // International builds route the pull-down gesture to the finder search helper, others
            // to the local one.
            if (Build.IS_INTERNATIONAL_BUILD) {
                FinderGlobalSearchUtil.updatePullDownGestureGlobalSearch();
            } else {
                GlobalSearchUtil.updatePullDownGestureGlobalSearch();
            }
            mSearchEdgeLayout.refreshSettings();
        }
    };

    private ContentObserver mSlideUpSettingsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            mSearchEdgeLayout.refreshSettings();
            addHomeFeedContainer();
            addOrRemoveNewHome();
        }
    };

    private ContentObserver mHomeFeedWhiteListObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            mSearchEdgeLayout.refreshSettings();
        }
    };

    private ContentObserver mAssistantOpenObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            updateAssistantOpen();
            mWorkspace.updateAssistantPoints(isCurrentEditingStateNeedHideAssistantPoint());
        }
    };

    private ContentObserver mElderlyManObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            boolean enable = ElderlyManUtils.isElderlyManEnable(BaseLauncher.this);
            // Home settings stay reachable only while elderly mode is off.
            ActivityManagerWrapper.enableHomeSetting(!enable);
            LauncherModeController.setElderlyManModeEnable(enable);
        }
    };

    /**
     * Bound to the main looper explicitly, unlike the others, so layout calls run on the UI thread
     * whichever thread builds the activity.
     */
    private final ContentObserver mHideGestureLineListener = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            DeviceConfig.INSTANCE.get(BaseLauncher.this).loadScreenSize(BaseLauncher.this, getResources(), 7, null);
            updateNavigationBarColor();
            if (DeviceConfig.isScreenSizeChanged()) {
                onScreenSizeChanged();
            }
            ViewUtils.performLayoutNow(mScreenContent);
            ViewUtils.performLayoutNow(mFolderCling.getView());
            mSearchEdgeLayout.refreshSize();
        }
    };

    private ContentObserver mSoundEffectObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            SoundPoolHelper.updateEnableDeleteSound(BaseLauncher.this);
        }
    };

    private ContentObserver mColorModeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isDestroyed()) {
                return;
            }
            Log.d("Launcher", "ColorModeObserver onChange");
            changeWCG(BaseLauncher.this);
        }
    };

    private boolean mIsStartingLockWallpaperPreviewActivity = false;

    private boolean mNeedLast = false;

    private boolean mIsChangingLockWallpaper = false;

    private String mLastMotionEventLocation = "";

    private PerformLaunchAction mPerformLaunchAction = new PerformLaunchAction();

    int[] locIcon = new int[2];

    /**
     * Reads mShowStatusBar when it runs, not when it is posted, so the last value set before it
     * runs wins.
     */
    Runnable mShowStatusBarRunnable = new Runnable() {
        @Override
        public void run() {
            showStatusBar(mShowStatusBar);
        }
    };

    // Orders items in descending order of container, screen index, row and column
    private Comparator<ItemInfo> mReverseComparator = (lhs, rhs) -> {
        long rhsContainer = rhs.container;
        long lhsContainer = lhs.container;
        if (rhsContainer != lhsContainer) {
            // The long difference is cast to int, which is correct only while the two containers
            // differ by less than the int range.
            return (int) (rhsContainer - lhsContainer);
        }
        long rhsScreenId = rhs.screenId;
        long lhsScreenId = lhs.screenId;
        if (rhsScreenId != lhsScreenId) {
            // Screens are compared by their position in the workspace, not by id, so the order
            // follows what the user sees even when ids are out of sequence.
            int lhsScreenIndex = mWorkspace.getScreenIndexById(lhsScreenId);
            return mWorkspace.getScreenIndexById(rhs.screenId) - lhsScreenIndex;
        }
        int rhsCellY = rhs.cellY;
        int lhsCellY = lhs.cellY;
        if (rhsCellY != lhsCellY) {
            return rhsCellY - lhsCellY;
        }
        return rhs.cellX - lhs.cellX;
    };

    private boolean mAdded = false;

    /**
     * Counts retries for loading the minus-one screen; starts at 0.
     */
    private int mLoadMinusOneRetryCount = 0;

    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    private final DeleteCellScreenMessageHandler mDeleteCellScreenMessageHandler = new DeleteCellScreenMessageHandler();

    private final Runnable mBoostResetRunnable = new Runnable() {
        public void run() {
            BoostHelper.getInstance().boost(BaseLauncher.this.mDragLayer, false);
        }
    };

    /**
     * Initialised with the instance, so it is already set when onCreateBeforeSetCreatedFlag
     * registers it.
     */
    private IMiuiAppTransitionAnimationHelper mMiuiAppTransitionHelper = new MiuiAppTransitionCallback(this);

    private final Runnable mFsGestureStatusRefreshRunnable = new Runnable() {
        public void run() {
            boolean usingFsGesture = DeviceConfigs.usingFsGesture();
            boolean showBackGestureInEditingMode = DeviceConfig.showBackGestureInEditingMode();
            Log.e("Launcher", "mFsGestureStatusRefreshRunnable:run usingFsGesture=" + usingFsGesture + "   show=" + showBackGestureInEditingMode + "   focus=" + BaseLauncher.this.mWindowFocus + "   pause=" + BaseLauncher.this.mIsPause);
            // The gesture service binding is only required below Android R; from R on the status
            // is pushed even when no service interface is held.
            if ((BaseLauncher.this.myInterface != null || SdkVersion.ATLEAST_R) && usingFsGesture) {
                if (showBackGestureInEditingMode) {
                    // The refresh runs only while the window has focus or the activity is not
                    // paused; when both are lost the last reported status is left as is.
                    if (BaseLauncher.this.mWindowFocus || !BaseLauncher.this.mIsPause) {
                        // Landscape overview takes priority over every other state and reports a
                        // hidden status tagged with its own type string.
                        if (!BaseLauncher.this.isInState(LauncherState.OVERVIEW) || BaseLauncher.this.getRecentsContainer() == null || !BaseLauncher.this.getRecentsContainer().isInLandscapeOverview()) {
                            BaseLauncher baseLauncher = BaseLauncher.this;
                            boolean z = true;
                            // The back gesture is hidden (true) whenever any of these overlay,
                            // editing or split states holds; it is shown only on the plain
                            // workspace with none of them active.
                            if (!baseLauncher.isInNormalEditing() && !BaseLauncher.this.isFolderOpened() && !BaseLauncher.this.isInState(LauncherState.FEED_STATE) && !BaseLauncher.this.isInState(LauncherState.ALL_APPS) && !BaseLauncher.this.isInState(LauncherState.OVERVIEW) && !BaseLauncher.this.isInState(LauncherState.FEED_OVERLAY_STATE) && !BaseLauncher.this.isWidgetThumbnailViewShowing() && !BaseLauncher.this.isInState(LauncherState.SEARCH_OVERLAY_STATE) && !BaseLauncher.this.isInState(LauncherState.INTERNATIONAL_SEARCH_OVERLAY_STATE) && !BaseLauncher.this.isFolderSheetShow() && !GestureSoscController.getInstance().isHalfSplitAndNotMinimize()) {
                                z = false;
                            }
                            baseLauncher.notifyFsGestureHomeStatus(z);
                            return;
                        }
                        Log.d("Launcher", "mFsGestureStatusRefreshRunnable, in landscape overview, hide navStubView");
                        BaseLauncher.this.notifyFsGestureHomeStatus(true, "typefrom_landscape_overview");
                    }
                } else {
                    // When back gestures are not shown in editing mode, visibility simply follows
                    // window focus.
                    BaseLauncher.this.notifyFsGestureHomeStatus(BaseLauncher.this.mWindowFocus);
                }
            }
        }
    };

    private boolean mOverlayANRGuardActive = false;

    // === WINDOW FOCUS TRACKING ===

    private long mLastFocusLostTime = 0;

    private boolean mWindowFocus = false;

    private final Runnable mAlphaRecoveryRunnable = new Runnable() {
        public void run() {
            BaseLauncher.this.checkAlphaRecovery();
        }
    };
    private Runnable mCloseFolderRunnable = new Runnable() {
        @Override
        public void run() {
            if (BaseLauncher.this.isFolderOpened()) {
                BaseLauncher.this.closeFolder();
            }
        }
    };

    private Runnable mInvalidateWorkspaceThumbnailRunnable = new Runnable() {
        public void run() {
            BaseLauncher.this.mWorkspacePreview.invalidateThumbnails();
        }
    };

    private boolean mStartedMamlAnimation = false;

    private boolean mFsGestureServiceBinded = false;

    private int[] mIconLocation = new int[2];

    private IFsGestureCallback mFsCallback = new FsCallback(this);

    /**
     * When the service connects, the callback is registered and the current back gesture status is
     * pushed at once. A RemoteException is only printed, so the service stays bound without a
     * callback.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            BaseLauncher.this.myInterface = IFsGestureService.Stub.asInterface(binder);
            if (BaseLauncher.this.myInterface != null) {
                try {
                    BaseLauncher.this.myInterface.registerCallback("com.miui.home", BaseLauncher.this.mFsCallback);
                    BaseLauncher.this.notifyBackGestureStatus();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            Log.i("Launcher", "连接Service 成功");
        }

        public void onServiceDisconnected(ComponentName name) {
            BaseLauncher.this.disconnectFsGuestureService();
            Log.e("Launcher", "连接Service 失败");
        }
    };

    private float mOverLayoutProgress = -1.0f;

    private boolean mIsAttachedToWindow = false;

    private boolean mSecurityHideStarted = false;

    private boolean mIsAppWidgetHostStartedListening = false;

    /**
     * Holds the last value passed to the window; -1 matches no mode, so the first call always
     * applies it.
     */
    private int mSoftInputMode = -1;

    private WidgetSizeOptionUpdateHandler mWidgetSizeOptionUpdateHandler = new WidgetSizeOptionUpdateHandler();

    private ModuleMessageHandler mModuleMessageHandler = new ModuleMessageHandler();

    private RecentMessageHandler mRecentMessageHandler = new RecentMessageHandler();

    /**
     * Both hooks only remember the touched host view weakly and return false, so the touch is
     * never consumed here.
     */
    private WidgetTouchDetector mWidgetTouchDetector = new WidgetTouchDetector() {
        public boolean onWidgetTouched(MotionEvent event, View hostView) {
            BaseLauncher.this.mLastClickViewRef = new WeakReference<>(hostView);
            return false;
        }

        public boolean onServiceDeliveryTouched(MotionEvent event, View hostView) {
            BaseLauncher.this.mLastClickServiceDeliveryRef = new WeakReference<>(hostView);
            return false;
        }
    };

    private final StopUnlockAnimMessageHandler mStopUnlockAnimMessageHandler = new StopUnlockAnimMessageHandler();

    private final StopEditEnterAnimMessageHandler mStopEditEnterAnimMessageHandler = new StopEditEnterAnimMessageHandler();

    private IconScaleMessageHandler mIconScaleMessageHandler = new IconScaleMessageHandler();

    /**
     * Builds the static join point for onCreate that onCreate passes to SafeModeAspect. It must
     * run in the static initializer, before any instance is created.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("BaseLauncher.java", BaseLauncher.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "com.miui.home.launcher.BaseLauncher", "android.os.Bundle", "savedInstanceState", "", "void"), 1138);
    }

    public BaseLauncher() {
        // The callbacks flavour is fixed at construction by the build type and is not changed
        // later.
        setLauncherCallbacks(Build.IS_INTERNATIONAL_BUILD ? new LauncherCallbacksGlobal(this) : new LauncherCallbacksChinese(this));
    }

    public void clearLastLaunchApp() {
        this.mLastLaunchApp = null;
    }

    public Handler getHandler() {
        return this.mHandler;
    }

    /**
     * Must run after member injection, since mFolderManager is null until then.
     */
    protected void injectMembersFinished() {
        this.mFolderManager.addCallback(this);
        this.mFolderManager.addCallback(this.mFolderClingBlurView);
    }

    public void setLastLaunchApp(ShortcutMenuItem item) {
        // Iterates over a copy so that changes to the loaded shortcut set during the scan cannot
        // break the iteration. Only the first matching shortcut is taken; if none matches, the
        // previous last-launch values are kept.
        Iterator<ShortcutInfo> iterator = new HashSet<>(this.mAllLoadedShortcut).iterator();
        while (iterator.hasNext()) {
            ShortcutInfo tmpInfo = iterator.next();
            if (item.isEquals(tmpInfo)) {
                this.mLastLaunchApp = tmpInfo;
                ShortcutInfo shortcutInfo = this.mLastLaunchApp;
                if (shortcutInfo != null) {
                    this.mLastLaunchComponentName = shortcutInfo.getComponentName();
                }
                return;
            }
        }
    }

    private void requestPowerKeeperPermissionIfNeed() {
        // The permission check runs on the background executor rather than the main thread. When
        // the permission is already granted, the request is skipped and PowerKeeperManager is told
        // directly.
        TouchInteractionService.BACKGROUND_EXECUTOR.getHandler().post(() -> {
            if (ContextCompat.checkSelfPermission(this, "miui.permission.powerkeeper.HIDDEN_MODE_PROVIDER") != 0) {
                Log.d("Launcher", "request miui.permission.powerkeeper.HIDDEN_MODE_PROVIDER");
                try {
                    // Request code 3 identifies this request when the permission result comes
                    // back. A failure to request is only logged.
                    ActivityCompat.requestPermissions(this, new String[]{"miui.permission.powerkeeper.HIDDEN_MODE_PROVIDER"}, 3);
                } catch (Exception e) {
                    Log.d("Launcher", "error request miui.permission.powerkeeper.HIDDEN_MODE_PROVIDER", e);
                }
            } else {
                PowerKeeperManager.getInstance().setPowerKeeperPermissionGranted(true);
            }
        });
    }

    /**
     * The intent's component wins; the shortcut's component is used only when the intent is null
     * or has no component. A null intent keeps the previous component name, which may then be
     * stale for the new shortcut.
     */
    public void setLastLaunchApp(ShortcutInfo info, Intent intent) {
        this.mLastLaunchApp = info;
        if (intent != null) {
            this.mLastLaunchComponentName = intent.getComponent();
        }
        if (this.mLastLaunchComponentName == null) {
            ShortcutInfo shortcutInfo = this.mLastLaunchApp;
            if (shortcutInfo != null) {
                this.mLastLaunchComponentName = shortcutInfo.getComponentName();
            }
        }
    }

    public ShortcutInfo getLastLaunchApp() {
        StringBuilder sb = new StringBuilder();
        sb.append("getLastLaunchApp, pkg=");
        ShortcutInfo shortcutInfo = this.mLastLaunchApp;
        sb.append(shortcutInfo == null ? "null" : shortcutInfo.getPackageName());
        Log.d("Launcher", sb.toString());
        return this.mLastLaunchApp;
    }

    public ComponentName getLastLaunchComponentName() {
        return this.mLastLaunchComponentName;
    }

    /**
     * Every message handler must be listed here to receive bus events; a new handler that is left
     * out gets none.
     */
    public List<Object> getEventBusHandlers() {
        return Arrays.asList(this.mLongClickMessageHandler, this.mDeleteCellScreenMessageHandler, this.mModuleMessageHandler, this.mRecentMessageHandler, this.mWidgetSizeOptionUpdateHandler, this.mLayoutPreviewHandler, this.mIconScaleMessageHandler, this.mStopUnlockAnimMessageHandler, this.mStopEditEnterAnimMessageHandler);
    }

    public boolean isSearchEdgeShowing() {
        SearchEdgeLayout searchEdgeLayout = this.mSearchEdgeLayout;
        return searchEdgeLayout != null && searchEdgeLayout.isSearchEdgeShowing();
    }

    /**
     * Two separate cached instances are kept, one for each result of shouldShowAlphaAnimation, so
     * switching mode never reuses the animation built for the other path. Each is created lazily
     * on first request.
     */
    public UserPresentAnimationCompat getUserPresentAnimation() {
        if (!shouldShowAlphaAnimation()) {
            if (this.mUserPresentAnimation == null) {
                this.mUserPresentAnimation = UserPresentAnimationCompat.createUserPresentAnimation(this);
            }
            return this.mUserPresentAnimation;
        }
        if (this.mAlphaAnimation == null) {
            this.mAlphaAnimation = UserPresentAnimationCompat.createUserPresentAnimation(this);
        }
        return this.mAlphaAnimation;
    }

    /**
     * Order matters here: the mode field is updated before setupAppsView and loadScreenSize, which
     * read it, and the screen size is reloaded before the workspace padding and the forced reload.
     */
    public void onLauncherModeChanged() {
        this.mDropTargetBar.onCancelUninstall(false, true);
        AsyncTaskExecutorHelper.getEventBus().post(new LauncherLoadingState("launcher_mode_changed", true));
        GlobalSearchUtil.updatePullDownGestureGlobalSearch();
        this.mLastPauseTimeForNewInstall = -1;
        BaseSettingsSearchProvider.sendBroadcastForUpdateSearchResult(getApplicationContext());
        this.mLauncherMode = LauncherModeController.getCurrentMode();
        setupAppsView();
        BaseAllAppsContainerView appsView = this.mAppsView;
        if (appsView != null) {
            appsView.resetAppsWhenLauncherModeChanged();
        }
        // The drag layer is hidden while the layout is rebuilt for the new mode.
        this.mDragLayer.setVisibility(View.INVISIBLE);
        DeviceConfig.INSTANCE.get(this).loadScreenSize(this, getResources(), 3, this.mLauncherMode);
        this.mWorkspace.updateWorkspacePaddingTop();
        updateLauncherProvider();
        // The indicator position is refreshed here only in drawer or elderly mode, or while
        // paused.
        if (needCompensationExecution() || isPause()) {
            this.mWorkspace.updateIndicatorPosition(this.mIsPause);
        }
        forceReload();
        // The search bar observer is registered or unregistered to match the current setting after
        // the mode switch.
        if (SearchBarConfig.isHideSearchBarSetting()) {
            unregisterSearchBarObserver();
        } else {
            registerSearchBarObserver();
        }
        if (isDefaultScreenPreviewShowing()) {
            showDefaultScreenPreviewView(false);
        }
        this.mSearchBarContainer.refreshSearchBarEnable();
    }

    private boolean needCompensationExecution() {
        return isDrawerMode() || isElderlyManMode();
    }

    public void screenCellsChangeConfirmed(String cellsSize) {
        AnalyticalDataCollector.trackScreenCellsSizeChanged(cellsSize);
        AsyncTaskExecutorHelper.getEventBus().post(new ScreenCellsChanged());
        AsyncTaskExecutorHelper.getEventBus().post(new CellCountChangeMessage());
        updateLauncherProvider();
        IModel.Companion.getInstance().getLauncherModel().removeInvalidateDatabase(this, true);
    }

    /**
     * A drag in progress is cancelled, and the app view and folders are closed, before the model
     * reloads, so no UI keeps references to items being replaced.
     */
    public void forceReload() {
        this.mDragController.cancelDrag();
        hideAppView();
        closeFolder(false, false, true);
        this.mModel.forceReload(this, this.mLauncherMode);
        MultiSelectMonitor.getMonitor().forceReload();
        this.mEditingEntryView.forceReload();
        this.mHotSeats.updateIconSize();
        GadgetFactory.resetMtzGadgetList();
        getLauncherMenuHelper().showBottomSheetMenu(false);
        LauncherCallbacks launcherCallbacks = this.mLauncherCallbacks;
        if (launcherCallbacks != null) {
            launcherCallbacks.onLauncherModelReload(this.mLauncherMode);
        }
    }

    public String getCurrentLightSpeedIconPackageName() {
        return this.mCurrentLightSpeedIconPackageName;
    }

    public ShakeMonitor getShakeMonitor() {
        return this.mShakeMonitor;
    }

    public HeaderElevationController getDrawerHeaderElevationController() {
        return this.mDrawerHeaderElevationController;
    }

    // Body of onCreate, run by SafeModeAspect around the onCreate join point.
    static final void onCreate_aroundBody0(BaseLauncher launcher, Bundle savedInstanceState, JoinPoint joinPoint) {
        // The finally block reports to SafeModeAspect even when creation throws, and the outer
        // catch then passes the original Throwable on unchanged.
        try {
            try {
                Log.d("Launcher", "onCreate: " + HyperOsVersionUtils.MIUI_BIG_VERSION, KtUtilsKt.newThrowableIfDebug());
                Log.d("Launcher_Density", "onCreate-------before super: " + launcher.getResources().getDisplayMetrics().density);
                launcher.super$onCreate(savedInstanceState);
                Log.d("Launcher_Density", "onCreate-------after super: " + launcher.getResources().getDisplayMetrics().density);
                // The created flag, the settings read and the state listener registration all
                // depend on the pre-flag step succeeding; if it returns false they are skipped and
                // mCreatedSuccessfully stays false.
                if (launcher.onCreateBeforeSetCreatedFlag()) {
                    launcher.mCreatedSuccessfully = true;
                    // The guide counts as shown only when the global setting equals 1; a missing
                    // setting falls back to 0 and so reads as not shown.
                    launcher.mIsRecentStyleGuideShown = Settings.Global.getInt(launcher.getContentResolver(), "recents_new_layout_style_guide", 0) == 1;
                    launcher.onCreateAfterSetCreatedFlag(savedInstanceState);
                    launcher.mStateManager.addStateListener(launcher);
                    // A launcher started by the show-recents command runs the handler its intent carries.
                    InternalStateHandler.handleNewIntent(launcher, launcher.getIntent(), false);
                }
            } finally {
                SafeModeAspect.aspectOf().onActivityMethodAfter(joinPoint);
            }
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate only packages its arguments and the join point; the real work runs in
        // onCreate_aroundBody0 through the closure handed to SafeModeAspect.
        Object[] args = {this, savedInstanceState, Factory.makeJP(ajc$tjp_0, this, this, savedInstanceState)};
        SafeModeAspect.aspectOf().replaceActivityOnCreate(new BaseLauncher$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Marks the process as foreground with a fresh Binder token. Failures are logged and otherwise
     * ignored.
     */
    private void doSelfProtect() {
        try {
            this.mToken = new Binder();
            LauncherUtils.setProcessForeground(this.mToken);
        } catch (Exception e) {
            Log.e("Launcher", "setProcessForeground", e);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(StorageContextGetter.getContext(newBase));
    }


    @Override
    protected void onCreateBeforeSuper(Bundle savedInstanceState) {
        // Clearing the saved fragment and lifecycle state makes a re-created launcher build its UI
        // from scratch instead of restoring stale fragments against views that setupViews has not
        // yet created.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:fragments", null);
            savedInstanceState.putParcelable("android:support:fragments", null);
            savedInstanceState.putParcelable("androidx.lifecycle.BundlableSavedStateRegistry.key", null);
        }

        // The state manager is created before the super call so that anything the base class
        // triggers during creation already finds it in place.
        mStateManager = new LauncherStateManager(this);
        slideUpDownTipsController = new SlideUpDownTipsController(this);
    }

    /**
     * Returns false when this instance must not go on creating, either because the fallback home
     * check wants the process killed or because a launcher already runs in the home stack; the
     * caller is expected to stop further setup on false.
     */
    private boolean onCreateBeforeSetCreatedFlag() {
        getTheme().applyStyle(R.style.LauncherTheme_PreferenceOverlay_DayNight, true);
        if (DeviceConfigs.isSupportWideColorGamutDevice(this)) {
            changeWCG(this);
        }
        LauncherWidgetLayoutFactory.syncOriginDensityInfo();

        // A copy is kept rather than the live object, so that a later configuration change can be
        // compared against the values at creation.
        mOldConfig = new Configuration(getResources().getConfiguration());

        // The CPU boost runs for 4000 ms and the main and render thread boost below for 3000 ms,
        // covering the heavy start-up work that follows.
        CPUBooster.getInstance().boostCpuToMax(4000);

        mLifecycleLog.onCreate();

        UninstallReminderCloudControlHelper.onLauncherActivityCreate();
        MemoryUtils.removeTrimMemoryInSubThreadCallbacks();
        mStatusBarController = new StatusBarController(this, BackgroundThread.getHandler().getLooper());
        // This check sits early so that an instance that is about to go away skips the model
        // loading, view inflation and receiver registration below.
        if (mFullbackHome.needKillSelf()) {
            return false;
        }
        mWorkspaceLoading = true;
        ScreenLoaderHelper.getInstance().resetLoadStatus();
        String caller = getCallingPackage();
        if (!TextUtils.isEmpty(caller)) {
            AnalyticalDataCollector.trackHomeCreated(caller);
        }
        // Only one launcher activity may live. If an older one exists and this new one is outside
        // the home stack, the new one finishes; otherwise the old one finishes and this one takes
        // over.
        Activity activity = Application.getLauncher();
        if (activity != null) {
            if (!ActivityUtilsCompat.inHomeStack(this)) {
                Log.w("Launcher", "kill new one:" + caller);
                finish();
                return false;
            }

            Log.w("Launcher", "new launcher in home stack, old launcher is not, kill old:" + caller);
            activity.finish();
        }
        BoostRtHelper.getInstance().boostMainThreadAndRenderThread(3000L, null);
        LauncherSoscController.getInstance().register(this);

        SoscSplitScreenController.getInstance().updatePreloadBounds(DeviceConfigs.isScreenOrientationLandscape());

        mUserUnlockController = new UserUnlockController(this);
        if (AndroidVersionUtils.ATLEAST_NOUGAT) {
            mUserUnlockController.registerBroadcastReceiver(this);
        }
        mLauncherThemeController = new LauncherThemeController(this);
        mLauncherGestureController = new LauncherGestureController((Launcher) this);
        //multi select feature start
        MultiSelectMonitor.getMonitor().resetMultiSelectMonitor();
        Utilities.registerAppTransitionAnimationHelper(Application.getInstance(), mMiuiAppTransitionHelper);

        Window window = getWindow();

        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        MiuiWindowManagerUtils.setExtraFlag(window, 1, 1);
        window.setFormat(PixelFormat.RGBA_8888);
        adaptPNotchScreen(window);

        doSelfProtect();
        AsyncTaskExecutorHelper.initDefaultExecutor();

        mLauncherApp = Application.getLauncherApplication(this);

        // The application must point at this launcher before callbacks are added and the loader
        // starts, because loader callbacks may reach the launcher through the application.
        mLauncherApp.setLauncher((Launcher) this);
        ILauncher.Companion.setInstance(this);
        IModel.Companion.getInstance().getLauncherModel().addCallbacks(this);

        // The same model instance that received this activity as a callback is kept here, so
        // startLoader further down reports back to this activity.
        mModel = IModel.Companion.getInstance().getLauncherModel();

        mModel.getAllAppList().setAppFilter();

        initSetupWizardHelper(getIntent());
        // The mode returned here replaces the one read at field initialisation and is the mode
        // passed both to startLoader and to the launcher callbacks.
        mLauncherMode = reloadDeviceConfig(true);
        registerBroadcastReceivers();
        registerRussiaNetworkCallback();
        BlurUtilities.setBackgroundBlurEnabled();

        mAppUsageMonitor = new AppUsageMonitor(this);
        smallWindowStateCallbackForLauncher = new SmallWindowStateCallbackForLauncher();
        SmallWindowStateHelper.getInstance().addCallback(smallWindowStateCallbackForLauncher);

        mAppWidgetManager = AppWidgetManager.getInstance(this);
        // 1024 and 1026 are the host ids of two separate widget hosts, so home screen widgets and
        // the quick search bar widget are tracked apart.
        mAppWidgetHost = new LauncherAppWidgetHost(getApplicationContext(), this, 1024);
        mQuickSearchBarWidgetHost = new LauncherAppWidgetHost(getApplicationContext(), this, 1026);

        // start the widget hosts once the user is unlocked
        LauncherAsyncTaskExecutorHelper.waitForUnlockAndRunOnUiThread(() -> {
            mAppWidgetHost.initWidgetHost(null);

        }, e -> {
            Log.d("Launcher", "tryToRegisterWidgetListener", e);
        });
        LauncherAsyncTaskExecutorHelper.waitForUnlockAndRunOnUiThread(() -> {
            mQuickSearchBarWidgetHost.initWidgetHost(null);
        }, e -> {
            Log.d("Launcher", "tryToRegisterWidgetListener", e);
        });

        mFeedTransController = new FeedTransController(this);
        mFeedOverlayController = new FeedOverlayTransitionController(this);
        mAssistantOverlayController = new AssistantOverlayTransitionController(this);
        mSearchOverlayController = new SearchOverlayTransitionController(this);

        mAssistantOverlayInstallController = new AssistantInstallController(this);
        mInternationalSearchOverlayController = new InternationalSearchOverlayTransitionController(this);

        mShakeMonitor = new ShakeMonitor(this);
        mApplicationsMessage = new ApplicationsMessage(this);

        mUnlockAnimationStateMachine = DeviceTypeUtils.isFoldDevice() ? new UnlockAnimationStateMachineFold(this) : new UnlockAnimationStateMachine(this);
        mViewRootImplHook = ViewRootImplHook.getInstance();

        // The layout without the minus-one screen is chosen when that screen must be hidden, and
        // in that case mMinusOneScreenView can stay null.
        if (DeviceConfig.needHideMinusScreen()) {
            mLauncherView = LayoutInflater.from(this).inflate(R.layout.launcher_without_minus_screen, null);
        } else {
            mLauncherView = LayoutInflater.from(this).inflate(R.layout.launcher, null);
        }
        // The content view must be set before setupViews, which looks up views inside it, and
        // before startLoader, whose callbacks bind into those views.
        setContentView(mLauncherView);

        mDesktopWallpaperManager = new DesktopWallpaperManager((Launcher) this);
        mDesktopWallpaperManager.registerWallpaperChangedReceiver();

        setupViews();

        initConflictItems();

        // The pre-install receiver's recommend-folder packages are read back before the model
        // binds new apps.
        IronSourceManager.loadIronSource();
        // Loading starts only after the views and conflict items are ready, because the loader
        // delivers its results into them.
        mModel.startLoader(this.getApplicationContext(), true, mLauncherMode);

        //retrieve recent apps in advance
        RecentsModel.getInstance(this).startTaskLoader();
        mForegroundTaskQueue = new ForegroundTaskQueue();

        // Screen 1 is selected so the launcher opens on the home page rather than on the minus-one
        // screen at index 0.
        if (mMinusOneScreenView != null) {
            mMinusOneScreenView.setCurrentScreen(1);
            mMinusOneScreenView.setScreenTransitionType(1);
        }
        return true;
    }

    /**
     * Runs after the created flag is set; the steps here rely on views and the model that
     * onCreateBeforeSetCreatedFlag has already set up.
     */
    private void onCreateAfterSetCreatedFlag(Bundle savedInstanceState) {
        // The default key buffer starts empty with its cursor at position 0.
        mDefaultKeySsb = new SpannableStringBuilder();
        Selection.setSelection(mDefaultKeySsb, 0);
        mNotificationCallback = new NotificationHelper(this);

        initLauncher();

        initPocoHideAppsTransfer();
        updateAssistantOpen();
        DeviceConfig.checkIsNetworkConnectedAsync();
        // Every handler is unregistered before it is registered again, so a re-created launcher
        // never ends up registered twice with the shared event bus.
        doAllEventBusHandlers((Object eventBusHandler) -> {
            if (AsyncTaskExecutorHelper.getEventBus().isRegistered(eventBusHandler)) {
                AsyncTaskExecutorHelper.getEventBus().unregister(eventBusHandler);
            }
        });
        doAllEventBusHandlers(eventBusHandler -> AsyncTaskExecutorHelper.getEventBus().register(eventBusHandler));

        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onCreate(savedInstanceState, mLauncherMode);
        }
        DeviceConfig.checkSystemUIFsgVersion();

        SecurityHide.getSecurityHideItemsAsync(this);
        mUninstallController = new UninstallController(this);
        // The lifecycle message is posted only after the handlers above are registered, so they
        // receive it.
        AsyncTaskExecutorHelper.getEventBus().post(new LauncherLifecycleMessage(0));

        Utilities.registerDisplayListener(this, mDisplayListener, null);
        mAppTransitionManager = LauncherAppTransitionManager.newInstance(getApplicationContext());
        mRotationHelper = new RotationHelper((Launcher) this);
        mRotationHelper.initialize();

        // The rotation at creation is stored as the baseline that later display changes are
        // compared against.
        mCurrentDisplayRotation = DisplayManagerGlobalUtils.getRotation();
        mSoundPoolHelper = new SoundPoolHelper(this);

        mCurrentLightSpeedIconPackageName = MiuiSettings.System.getString(this.getContentResolver(), "light_speed_app");
        requestPowerKeeperPermissionIfNeed();
        mMIUIWidgetDeviceAdapter = MIUIWidgetDeviceAdapter.getDeviceAdapter(this, mDesktopWallpaperManager);
        mAppPairController = new AppPairController(this);
        initFoldParam();
        DeviceConfig.setContextPriorityHigh();

        serviceDeliveryWidgetDelegate = new LauncherServiceDeliveryWidgetDelegate(this);
        LauncherAsyncTaskExecutorHelper.waitForUnlockAndRunOnUiThread(() -> {
            serviceDeliveryWidgetDelegate.initWidgetHost();
        }, e -> {
            Log.d("Launcher", "tryToRegisterServiceDeliveryWidgetListener", e);
        });
        serviceDeliveryReplaceHelper = new ServiceDeliveryReplaceHelper(this);

        if (DeviceConfigs.isSpecialFDevice()) {
            registerSpecialFDeviceStateCallback();
        }
        KeyguardStateListener.sInstance.registerKeyguardStateListenerIfNeed(mKeyguardLockedStateListener);
        HighContrastTextStateChangeHelper.getInstance().registerHighContrastTextStateChangeListener(getWindow().getDecorView());
        // The jank monitor only gets a default view when a root view exists.
        if (getRootView() != null) {
            InteractionJankMonitorWrapper.getInstance().setDefaultViewForJankMonitor(getRootView());
        }
    }

    /**
     * Called when the screen locks. It dismisses the uninstall dialog and its blackout effect
     * without animation, closes an open folder, and leaves normal editing.
     */
    private void cleanupOnScreenLocked() {
        uninstallDialogBlackoutEffectWithoutAnim();
        cancelUninstallDialog();

        if (isCloseFolderWhenScreenLocked()) {
            closeFolder(false);
        }

        if (isInNormalEditing()) {
            setEditingState(7,
                    new EditStateChangeReason("event_lock"));
        }
    }

    /**
     * An open folder stays open while the user is waiting on a market detail page, so returning to
     * it does not lose the folder.
     */
    private boolean isCloseFolderWhenScreenLocked() {
        return isFolderOpened() && !mWaitingForMarketDetail;
    }

    private void registerSpecialFDeviceStateCallback() {
        // The fold state value is ignored; any fold state change closes the folder.
        Consumer<Boolean> consumer = b -> {
            closeFolder(false, false, true);
        };
        mFoldStateListenerHolder =
                DeviceStateManager.registerFoldStateCallback(Executors.MAIN_EXECUTOR, this, consumer);
    }

    @Override
    public ILauncherModel getModel() {
        return mModel;
    }

    @Override
    public boolean isDragFromAllAppsContainer(DragSource source) {
        return (source instanceof AllAppsContainerView);
    }

    /**
     * Gets the white list on a background thread once the device is unlocked; while it is still
     * locked the work is put off until user unlock, and it is skipped if no unlock controller
     * exists.
     */
    private void initPocoHideAppsTransfer() {
        if (UserUtils.isDeviceUnlocked(ContextProvider.INSTANCE.getAppContext())) {
            Log.i("HideAppsTransferControl", "isDeviceUnlocked");
            BackgroundThread.post(() -> HideAppsTransferController.INSTANCE.getWhiteListToTransfer(getApplicationContext()));
        } else {
            if (mUserUnlockController != null) {
                mUserUnlockController.waitForUserUnlockAndRunOnNonUiThread(() -> {
                    Runnable r = () -> HideAppsTransferController.INSTANCE.getWhiteListToTransfer(getApplicationContext());
                    r.run();
                    return null;
                });
            }
        }
    }


    /**
     * Only on fold devices; mWorkspace must already be set up, which holds because this runs after
     * setupViews.
     */
    private void initFoldParam() {
        if (DeviceTypeUtils.isFoldDevice()) {
            mEditModeChangeController = new FoldQuitEditModeInterceptor(this);
            mWorkspace.addScrollToNextScreenAnimListener(mEditModeChangeController);
            mDarkModeScreenModeObserver = new FoldScreenModeObserver();
        }
    }

    /**
     * Every system service lookup is handed to MIUIWidgetUtil before it is returned, and the
     * service object itself is returned unchanged.
     */
    @Override
    public Object getSystemService(String name) {
        Object service = super.getSystemService(name);
        MIUIWidgetUtil.getSystemService(service);
        return service;
    }

    public SoundPoolHelper getSoundPoolHelper() {
        return mSoundPoolHelper;
    }

    public UserUnlockController getUserUnlockController() {
        return mUserUnlockController;
    }

    public UninstallController getUninstallController() {
        return mUninstallController;
    }

    public RotationHelper getRotationHelper() {
        return mRotationHelper;
    }


    /**
     * The window is blurred only when three-layer blur is not supported, a folder is open, and the
     * user has turned on blur for open folders.
     */
    public boolean isShouldWindowBlur() {
        if (!BlurUtilities.isThreeLayerBlurSupported() && mFolderCling != null && mFolderCling.isOpened()
                && BlurUtils.isUserBlurWhenOpenFolder()) {
            return true;
        }
        return false;
    }

    /**
     * Sets the cutout mode through reflection so that content draws into the short-edge notch
     * area. Any failure is logged and the window keeps its default cutout mode.
     */
    private void adaptPNotchScreen(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        try {
            Class<?> layoutParamsExCls = Class.forName("android.view.WindowManager$LayoutParams");
            Field field = layoutParamsExCls.getDeclaredField("layoutInDisplayCutoutMode");
            field.setAccessible(true);
            field.setInt(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        } catch (Exception e) {
            Log.d("Launcher", "adaptPNotchScreen", e);
        }
    }


    private void initLauncher() {
        // All of this runs off the main thread. mNotificationCallback is dereferenced without a
        // null check, so it must be assigned before this task runs.
        BackgroundThread.post(() -> {
            if (NetWorkUtils.isConnected(BaseLauncher.this)) {
                NetWorkUtils.setIsConnectedToTheInternet(true);
            }
            mUseDualClock.set(DualClockUtils.shouldUseDualClock());
            ActivityManagerWrapper.enableHomeSetting(!ElderlyManUtils.isElderlyManEnable(BaseLauncher.this));
            registerContentObservers();
            this.mNotificationCallback.registerListener();
            sIsDefaultThemeApplied = applyingDefaultTheme();
            DeviceConfig.checkIsInSnapShotMode();
            DeviceConfigs.requestIsAppStoreEnabled();
            // The file-access cache is cleared after a locale, MCC or MNC change, or when the
            // static configuration-changed flag is set.
            if (checkForLocaleChange() || sConfigurationChanged) {
                FileAccessable.Factory.clearCache();
            }
            WallpaperUtils.resetLockWallpaperProviderIfNeeded(this);
            // Stores "true" in the system setting named after this package plus
            // ".enable_share_progress_status".
            Settings.System.putString(getContentResolver(), getPackageName() + ".enable_share_progress_status", String.valueOf(true));
            setCompatibilityVersionIfNeed();
        });
    }

    private void setCompatibilityVersionIfNeed() {

        try {
            // Only on Android P and later, and only when the minus screen is shown. In that case
            // Canvas is given the assistant package's targetSdkVersion whenever it differs from
            // this app's.
            if (AndroidVersionUtils.ATLEAST_P && !DeviceConfig.needHideMinusScreen()) {
                // 786432 = MATCH_DIRECT_BOOT_AWARE | MATCH_DIRECT_BOOT_UNAWARE
                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(Build.IS_INTERNATIONAL_BUILD ? "com.mi.android.globalpersonalassistant" : "com.miui.personalassistant", 786432);
                if (applicationInfo != null && getApplicationInfo() != null && applicationInfo.targetSdkVersion != getApplicationInfo().targetSdkVersion) {
                    ReflectionUtils.tryCallStaticMethod(Canvas.class, "setCompatibilityVersion", Void.class, applicationInfo.targetSdkVersion);
                }
            }
        } catch (Exception e) {
            // Any failure, such as the package not being installed or the reflective call failing,
            // is only logged at debug level.
            Log.d("Launcher", "setCompatibilityVersionIfNeed", e);
        }

    }

    /**
     * A higher number means a higher priority: the error bar is 4, the uninstall dialog 3 and the
     * drop target bar 2. mErrorBar and mDropTargetBar must already be set.
     */
    private void initConflictItems() {
        this.mTipConflictsManager.addCandidate(mErrorBar.getConflictsListener());
        this.mTipConflictsManager.addCandidate(this.mDropTargetBar.getDropTargetBarConflictsListener());
        this.mTipConflictsManager.addCandidate(this.mDropTargetBar.getUninstallDialogConflictsListener());
        mErrorBar.getConflictsListener().setPriority(4);
        this.mDropTargetBar.getUninstallDialogConflictsListener().setPriority(3);
        this.mDropTargetBar.getDropTargetBarConflictsListener().setPriority(2);
    }


    @Override
    public final boolean isFolderIdValid(long folderId) {
        return this.mFolderManager.isFolderIdValid(folderId);
    }


    public static final boolean isClipTransitionDevice() {
        return sIsClipTransitionDevice;
    }

    private void setErrorBarBackground() {
        Drawable drawable = Utilities.loadThemeCompatibleDrawable(getApplicationContext(), R.drawable.error_background);
        if(drawable != null){
            mErrorBar.setBackground(drawable);
        }
    }

    LauncherMode reloadDeviceConfig(boolean isScreenSizeChanged) {
        // The provider is rebuilt only when both config objects report a change. The && means
        // DeviceConfig is not initialised when DeviceConfigs returns false. mGridConfig is
        // refreshed either way.
        if (DeviceConfigs.INSTANCE.get(this).init(this, isScreenSizeChanged) && DeviceConfig.INSTANCE.get(this).Init(this, 1, isScreenSizeChanged)) {
            updateLauncherProvider();
        }
        mGridConfig = DeviceConfigs.INSTANCE.get(this).getGridConfig(this);
        return LauncherModeController.getCurrentMode();
    }


    void updateLauncherProvider() {
        // The loader is stopped before the provider's onCreate runs again, so no load is in
        // progress while the provider is reinitialised.
        this.mModel.stopLoader();
        if (IModel.Companion.getInstance().getLauncherProvider() != null) {
            IModel.Companion.getInstance().getLauncherProvider().onCreate();
        }
    }


    /**
     * Compares the current locale, MCC and MNC with the values last written by writeConfiguration;
     * on any difference it stores the new values and returns true, so only the first call after a
     * change reports it.
     */
    private boolean checkForLocaleChange() {
        LocaleConfiguration previousConfig = new LocaleConfiguration();
        readConfiguration(this, previousConfig);

        Configuration configuration = getResources().getConfiguration();
        String previousLocale = previousConfig.locale;
        String locale = configuration.locale.toString();

        int previousMcc = previousConfig.mcc;
        int mcc = configuration.mcc;

        int previousMnc = previousConfig.mnc;
        int mnc = configuration.mnc;

        // The flag is true when locale, MCC and MNC all match the stored values, so despite its
        // name it means "unchanged" and leads to returning false.
        boolean localeChanged = locale.equals(previousLocale) && mcc == previousMcc && mnc == previousMnc;
        if (localeChanged) {
            return false;
        }

        previousConfig.locale = locale;
        previousConfig.mcc = mcc;
        previousConfig.mnc = mnc;

        writeConfiguration(this, previousConfig);

        return true;
    }


    @Override
    public void onSoscChange(SoscEvent event) {
        // Events that arrive after destruction are dropped, because the relayout touches views and
        // executors.
        if (this.isDestroyed()) {
            return;
        }
        reLoadLayoutOnSoscChange(event, isWorkspaceLoading());
    }

    private void reLoadLayoutOnSoscChange(SoscEvent event, boolean isLoading) {
        // Reset on every call so that only a state change seen during the current loading pass is
        // remembered.
        this.mSoscStateChangeOnLoading = false;
        LooperExecutor looperExecutor = Executors.MAIN_EXECUTOR;

        // The indicator is refreshed for every event, even when the relayout below is skipped.
        looperExecutor.execute(()
                -> Optional.ofNullable(getLauncherIndicator()).ifPresent(LauncherIndicator::refreshIndicator));

        // While the workspace is still loading, the relayout is skipped. The flag only records
        // that the state moved away from the last applied event, so the change can be applied once
        // loading finishes.
        if (isLoading && !this.mExecuteFinishLoading) {
            if (this.mLastEvent.state != event.state) {
                this.mSoscStateChangeOnLoading = true;
            }
            return;
        }
        if (LauncherSoscController.getInstance().isSoscChangeByFoldingOnHalfSplit()) {
            Log.d("LauncherSoscController", "reLoad Layout return byFoldingOnHalfSplit");
            return;
        }
        // Set before any path that can reach reloadWithSoscEvent, which clears it again;
        // cancelSoscingAnim also clears it.
        this.mSoscChanging = true;
        looperExecutor.execute(()-> {
            if (mDropTargetBar.isUninstallDialogShowing()) {
                mDropTargetBar.onCancelUninstall();
            }
            setupLauncherStateWhenRelayoutOnSoscChange();
        });
        if (isGoogleMinusScreenShowing()) {
            closeGooogleAssistantOverlay(true);
        }
        // Three outcomes: animate the shortcut menu and reload when the hide animation completes;
        // defer the reload while a launch animation runs; otherwise reload now.
        if (showAnimToUser(event)) {
            if(LauncherSoscController.SOSC_LOG_ENABLE) {
                Log.d("LauncherSoscController", "start sosc process with anim");
            }
            hideShortcutMenuAnimForSosc(event);
        } else if (needDelayLayout() && !needReloadSoscDirectly(event)) {
            if(LauncherSoscController.SOSC_LOG_ENABLE) {
                Log.d("LauncherSoscController", "Shell anim & layout, delay the layout process");
            }
            // Only the runnable is stored here. onLaunchActivityProcessEnd posts it, and
            // cancelSoscingAnim or cancelDelayRunnable drop it.
            this.mDelayLayoutRunnable = new DelayLayoutRunnable(this, event);
        } else {
            if(LauncherSoscController.SOSC_LOG_ENABLE) {
                Log.d("LauncherSoscController", "start sosc process directly");
            }
            reloadWithSoscEvent(event);
        }
    }

    private void hideShortcutMenuAnimForSosc(SoscEvent event) {
        StateManager stateManager = StateManager.Companion.getInstance();
        ShortcutMenuLayerParams shortcutMenuLayerParams = ShortcutMenuLayerParams.Companion.getSoscStateParams(false, true, "sosc hide",
                (animation, canceled) -> {
                    reloadWithSoscEvent(event);
                    if(animation != null && !canceled) {
                        showShortcutMenuAnimForSosc();
                    }
        });
        stateManager.sendEvent(new ShortcutMenuLayerStateChangeEvent(shortcutMenuLayerParams));
    }

    private void showShortcutMenuAnimForSosc() {
        StateManager stateManager = StateManager.Companion.getInstance();
        ShortcutMenuLayerParams shortcutMenuLayerParams = ShortcutMenuLayerParams.Companion.getSoscStateParams(true, true, "sosc show",
                (animation, canceled) -> {
            if(LauncherSoscController.SOSC_LOG_ENABLE ) {
                Log.w("LauncherSoscController","Complete show animation");
            }
        });
        stateManager.sendEvent(new ShortcutMenuLayerStateChangeEvent(shortcutMenuLayerParams));
    }

    private void setupLauncherStateWhenRelayoutOnSoscChange() {
        if (LauncherSoscController.getInstance().getSoscEvent().isHalfSoscSplit()
                && isInState(LauncherState.OVERVIEW)
                && this.mRecentsWiondowController.isRecentsViewInWindow()) {
            this.mStateManager.resetStateRecentInWindowWhenEnterHalfSplit();
        }
        // Editing is left through setEditingState(7) with reason "event_sosc" before the relayout.
        if (isInEditing()) {
            setEditingState(7, new EditStateChangeReason("event_sosc"));
        }
        if (isInState(LauncherState.ASSISTANT_OVERLAY_STATE) || isInState(LauncherState.FEED_OVERLAY_STATE) || isInState(LauncherState.FEED_STATE)) {
            // Assistant and feed overlays go back to NORMAL with the animate flag true; search
            // overlays below pass false.
            this.mStateManager.goToState(LauncherState.NORMAL, true);
        }
        if (isInState(LauncherState.SEARCH_OVERLAY_STATE) || isInState(LauncherState.INTERNATIONAL_SEARCH_OVERLAY_STATE)) {
            this.mStateManager.goToState(LauncherState.NORMAL, false);
        }
    }

    /**
     * In overview the animated path is used only on devices that support three-layer blur. This
     * matches isShowShortcutMenuLayerInSoscState.
     */
    private boolean showAnimToUser(SoscEvent event) {
        return (!isInState(LauncherState.OVERVIEW) || BlurUtilities.isThreeLayerBlurSupported()) && checkCommonAnimConditions(event);
    }

    /**
     * Lets overview skip the delayed-layout path when showAnimToUser turned the animation down
     * only because blur is unsupported.
     */
    private boolean needReloadSoscDirectly(SoscEvent event) {
        return isInState(LauncherState.OVERVIEW) && checkCommonAnimConditions(event);
    }

    private boolean checkCommonAnimConditions(SoscEvent event) {
        return event.anim && this.mIsVisible && !isOrientationChangeOnHalfSplit(event) && !LauncherSoscController.getInstance().isSoscChangeByFoldingOnHalfSplit();
    }

    private boolean isOrientationChangeOnHalfSplit(SoscEvent event) {
        // The result is true unless both of these hold: the state differs or the old root height
        // differs from the new root width, and bit 1 of diff() is set. The logged value is this
        // result.
        boolean orientationChanged = !((this.mLastEvent.state != event.state
                || this.mLastEvent.rootBounds.height() != event.rootBounds.width()) && (this.mLastEvent.diff(event) & 1) != 0);
        Log.d("LauncherSoscController", " isOrientationChangeOnHalfSplit " + orientationChanged);
        return orientationChanged;
    }

    private boolean needDelayLayout() {
        return this.mInLaunchAnim;
    }

    public void onLaunchActivityProcessStart() {
        if (LauncherSoscController.SOSC_LOG_ENABLE) {
            Log.d("LauncherSoscController", "Shell transition animation start, waiting to run: " + this.mDelayLayoutRunnable);
        }
        this.mInLaunchAnim = true;
        // Schedules mLaunchTimeoutRunnable in case the end callback never arrives.
        // onLaunchActivityProcessEnd removes it.
        Executors.UI_HELPER_EXECUTOR.executeDelay(this.mLaunchTimeoutRunnable, 2000L);
    }

    public void onLaunchActivityProcessEnd() {
        if (LauncherSoscController.SOSC_LOG_ENABLE) {
            Log.d("LauncherSoscController", "Shell transition animation end, run: " + this.mDelayLayoutRunnable);
        }
        this.mInLaunchAnim = false;
        if (this.mDelayLayoutRunnable != null) {
            // The deferred relayout is posted to the UI helper executor, not run inline. The field
            // is not cleared here.
            Executors.UI_HELPER_EXECUTOR.execute(this.mDelayLayoutRunnable);
        }
        Executors.UI_HELPER_EXECUTOR.getHandler().removeCallbacks(this.mLaunchTimeoutRunnable);
    }

    public void reloadWithSoscEvent(SoscEvent event) {
        if (LauncherSoscController.SOSC_LOG_ENABLE) {
            Log.w("LauncherSoscController", "begin reloadWithSoscEvent");
        }

        Executors.MAIN_EXECUTOR.execute(() -> {
            DeviceConfig.INSTANCE.get(BaseLauncher.this).loadScreenSizeSosc(this, getResources());
            AsyncTaskExecutorHelper.getEventBus().post(new SoscChangeMessage());
            if(event.isHalfSoscSplitByState()){
                this.mFolderManager.hideFolderPickerSheet(this.mDragLayer);
            }
        });

        // Dispatch must run before mLastEvent is overwritten, because views receive the previous
        // event as oldEvent; setting it first would hand them two equal events.
        dispatchSoscEvent(this.mShortcutMenuLayer, this.mLastEvent, event);
        if (this.mLastEvent != null) {
            this.mLastEvent.setTo(event);
            // A state of -1 after copying the new event turns the edit animations off.
            if (this.mLastEvent.state == -1) {
                setUpEditAnimations(false);
            }
        }
        // mLastEvent is created at field initialisation and never reassigned here, so this second
        // setTo copies the same event again.
        this.mLastEvent.setTo(event);

        if (LauncherSoscController.SOSC_LOG_ENABLE) {
            Log.w("LauncherSoscController", "end reloadWithSoscEvent");
        }
        // Clears the flag set in reLoadLayoutOnSoscChange. The main-thread work posted above may
        // still be pending when isInSoscing() starts returning false.
        mSoscChanging = false;
    }

    private void clearDelayRunnable() {
        this.mDelayLayoutRunnable = null;
    }

    public void cancelDelayRunnable() {
        Log.d("LauncherSoscController", "cancelDelayRunnable " + this.mDelayLayoutRunnable);
        if (this.mDelayLayoutRunnable != null) {
            this.mDelayLayoutRunnable.cancel();
        }
        this.mDelayLayoutRunnable = null;
    }

    /**
     * Walks the view tree depth-first. A view that implements SoscingView gets the event queued on
     * the main thread, and its children are visited only when it does not intercept. A cancelled
     * event stops the walk at this view.
     */
    private void dispatchSoscEvent(View view, SoscEvent oldEvent, SoscEvent newEvent) {
        if (newEvent.cancel) {
            if (LauncherSoscController.SOSC_LOG_ENABLE) {
                Log.w("LauncherSoscController", "CANCEL in sosc dispatching process at " + view.getClass().getSimpleName());
            }
        } else if (view instanceof SoscingView) {
            SoscingView soscingView = (SoscingView) view;
            dealWidthSoscEvent(soscingView, oldEvent, newEvent);
            if (!soscingView.onInterceptSoscEvent(oldEvent, newEvent)) {
                if (view instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        dispatchSoscEvent(((ViewGroup) view).getChildAt(i), oldEvent, newEvent);
                    }
                }
            } else if (LauncherSoscController.SOSC_LOG_ENABLE) {
                Log.w("LauncherSoscController", view + " stop sosc event dispatch, return");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dispatchSoscEvent(((ViewGroup) view).getChildAt(i), oldEvent, newEvent);
            }
        }
    }

    private void dealWidthSoscEvent(SoscingView view, SoscEvent oldEvent, SoscEvent newEvent) {
        Executors.MAIN_EXECUTOR.execute(new DealSoscEventRunnable(view, oldEvent, newEvent));
    }

    @Override
    public boolean isInSoscing() {
        return this.mSoscChanging;
    }

    @Override
    public void cancelSoscingAnim(boolean ignoreRotate) {
        this.mSoscChanging = false;
        ShortcutMenuLayerElement.Companion.getInstance().clearUserAnimListener();
        // Restores the shortcut-menu layer with no animation listener. Its visibility follows the
        // same overview and blur rule as the animated path.
        ShortcutMenuLayerParams shortcutMenuLayerParams = ShortcutMenuLayerParams.Companion.getSoscStateParams(isShowShortcutMenuLayerInSoscState(), false, "cancelSoscingAnim", null);
        StateManager.Companion.getInstance().sendEvent(new ShortcutMenuLayerStateChangeEvent(shortcutMenuLayerParams));
        if (this.mDelayLayoutRunnable != null) {
            Executors.UI_HELPER_EXECUTOR.getHandler().removeCallbacks(this.mDelayLayoutRunnable);
            clearDelayRunnable();
        }
        // When ignoreRotate is set and the controller's current event differs from the last applied
        // one, the skipped reload is run now so the layout does not stay stale.
        if (ignoreRotate) {
            int diff = LauncherSoscController.getInstance().getSoscEvent().diff(this.mLastEvent);
            if (diff != 0) {
                reloadWithSoscEvent(LauncherSoscController.getInstance().getSoscEvent());
            }
        }
    }

    private boolean isShowShortcutMenuLayerInSoscState() {
        return !isInState(LauncherState.OVERVIEW) || BlurUtilities.isThreeLayerBlurSupported();
    }


    public void resetSoscEvent() {
        this.mLastEvent.reset();
    }

    public void showPressBlackReplaceBlur(boolean isBowingDown, boolean isShortcutMenuShow) {
        if (this.mWorkspace != null) {
            this.mWorkspace.showPressBlackReplaceBlur(isBowingDown, isShortcutMenuShow);
        }
    }

    private void setSearchBarDisableTouch(boolean isDisableTouch) {
        SearchBar searchBar = getSearchBar();
        if (searchBar != null) {
            searchBar.setDisableTouch(isDisableTouch);
        }
    }

    @Override
    public void startOpenFolder() {
        setSearchBarDisableTouch(true);
    }

    @Override
    public boolean beforeFolderOpen() {
        // Opens an async trace section under cookie 10086. The matching end call must use the same
        // name and cookie.
        Trace.beginAsyncSection("Fluency_Test:ignore_range", 10086);
        if(mDragLayer != null){
            mDragLayer.clearAllResizeFrames();
        }
        cancelAppToHomeAnim();
        stopUnlockAnimation();
        onFolderOpenOrClose(true);
        ViewUtils.cancelTouchEvent(this.mWorkspace);
        // Returns false without opening while the menu layer height is changing. Touches on the
        // search bar stay disabled in that case.
        if (isShortcutMenuLayerHeightChanging()) {
            return false;
        }
        // A tap while the shortcut menu is shown only closes the menu. The search bar is
        // re-enabled because the folder will not open.
        if (isInShortcutMenuState()) {
            cancelShortcutMenu(7, new CancelShortcutMenuReason("click_outside_of_menu"));
            setSearchBarDisableTouch(false);
            return false;
        }
        StateManager.Companion.getInstance().sendEvent(new OpenFolderEvent());
        WallpaperManagerCompat.getInstance(Application.getInstance()).sendWallPaperCommand("action_open_folder", this.mWorkspace.getWindowToken());
        cancelFolderAnimations();
        this.mWorkspace.getCurrentCellLayout().getOnLongClickAgent().cancelCustomziedLongPress();
        this.mWorkspace.forceHasOverlappingRendering(false);
        this.mWorkspace.invalidate();
        BaseProgressShortcutIcon.setEnableLoadingAnim(true);
        return true;
    }

    @Override
    public void afterFolderOpenBeforeAnim(IFolderInfo folderInfo) {
        // Both flags are reset on each open so values from a previous folder do not carry over.
        IS_NEED_ALPHA = false;
        this.mCloseFolderByGesture = false;
        announceFolderOpenOrClose(folderInfo, true);
        if (AnimatorDurationScaleHelper.isCloseAnimator()) {
            this.onScreenContentHide();
        }
        if (!BlurUtilities.isThreeLayerBlurSupported()) {
            this.fadeInOrOutScreenContentWhenFolderAnimate(true);
        }
        this.startFolderClingBlur(true, true);
        // Launch counts are updated only outside edit mode.
        if (!IStateCenter.Companion.getInstance().isInEditing()) {
            folderInfo.getItemInfo().onLaunch();
            this.mModel.updateItemFlagAndLaunchCount(this, folderInfo.getItemInfo());
        }
        notifyBackGestureStatus();
    }

    @Override
    public boolean beforeFolderClose(boolean animate) {
        // A non-animated close that needs no work returns false, so none of the close steps below
        // run.
        if (!animate && noNeedCloseFolder()) {
            return false;
        }
        // The drag view is hidden before it is cleared, so it does not stay visible with no owner.
        if (mDragController.getDragObjectDragView() != null) {
            mDragController.getDragObjectDragView().setVisibility(View.GONE);
            mDragController.setDragObjectDragView(null);
        }
        announceFolderOpenOrClose(mFolderCling.getFolderInfo(), false);

        // An editing-mode screen animation is jumped to its end so it does not run on under the
        // closing folder.
        if (mWorkspace.inEditingModeAnimating()) {
            mWorkspace.cellScreenAnimSkipToEnd();
        }
        StateManager.Companion.getInstance().sendEvent(new CloseFolderEvent());
        WallpaperManagerCompat.getInstance(Application.getInstance()).sendWallPaperCommand("action_close_folder", mWorkspace.getWindowToken());

        cancelAppToHomeAnim();
        cancelFolderAnimations();
        // Set before onFolderOpenOrClose so code reached from there already sees the abort.
        mIconAnimatingAbort = true;
        onFolderOpenOrClose(false);

        BaseProgressShortcutIcon.setEnableLoadingAnim(false);
        enableFolderInteractive(true);
        return true;
    }

    @Override
    public void afterFolderCloseBeforeAnim(boolean animate) {
        // Set on every close, animated or not.
        IS_NEED_ALPHA = true;
        // Without an animation nothing else restores the screen content, so it is reset at once.
        if (!animate) {
            resetScreenContent();
        }
        // The edit panel comes back only if it was shown before and no drag or editing has taken
        // over; the flag is cleared so it is shown once.
        if (editPanelShowStatus && !getDragController().isDragging() && !isInEditing()) {
            editPanelShowStatus = false;
            changeBottomAreaEditPanel(EditModeViewVisibilityAnimConfig$State.SHOW_WITH_ANIM);
        }
        startFolderClingBlur(false, animate);
        notifyBackGestureStatus();
        AsyncTaskExecutorHelper.getEventBus().post(new CheckTransferMessage());
        // Only the current screen draws while the folder animates; onFolderCloseAnimFinish turns
        // this back off.
        if (animate) {
            if (getWorkspace() != null) {
                getWorkspace().setOnlyDrawCurrentScreen(true);
            }
            fadeInOrOutScreenContentWhenFolderAnimate(false);
        }
    }

    @Override
    public void onFolderCloseAnimFinish() {
        updateEditViewBlurMode(false);
        setSearchBarDisableTouch(false);
        // mWorkspace is used here before the null check on the next line.
        mWorkspace.forceHasOverlappingRendering(true);
        if (getWorkspace() != null) {
            getWorkspace().setOnlyDrawCurrentScreen(false);
        }
    }

    @Override
    public Bitmap correctHomeScreenPreview(int previewSize, boolean fillHeight, boolean isPortrait, int cutOffset) {
        return WallpaperUtils.correctHomeScreenPreview(previewSize, fillHeight, isPortrait, cutOffset);
    }

    @Override
    public void waitForUserUnlockAndRunOnNonUiThread(Supplier<Void> supplier) {
        // With no controller, the supplier is dropped and never runs.
        if (mUserUnlockController != null) {
            mUserUnlockController.waitForUserUnlockAndRunOnNonUiThread(supplier);
        }
    }

    @Override
    public boolean hasBroughtToForeground() {
        return Application.getInstance().hasBroughtToForeground();
    }

    @Override
    public void multiSelectMonitorUncheckShortcut(IShortcutInfo shortcutInfo) {
        MultiSelectMonitor.getMonitor().uncheckShortcut((ShortcutInfo) shortcutInfo);
    }

    @Override
    public void multiSelectMonitorResetIconDragSourceExcludeHotSeats(boolean isItemRemoved, IShortcutInfo shortcutInfo) {
        MultiSelectMonitor.getMonitor().resetIconDragSourceExcludeHotSeats(this, isItemRemoved, (ShortcutInfo) shortcutInfo);
    }

    /**
     * On a missing or unreadable file the fields keep their old values; a read that fails partway
     * can leave some fields updated and others not.
     */
    private static void readConfiguration(Context context, LocaleConfiguration configuration) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(context.openFileInput("launcher.preferences"));
            // The read order must match writeConfiguration: UTF locale, then mcc, then mnc.
            configuration.locale = in.readUTF();
            configuration.mcc = in.readInt();
            configuration.mnc = in.readInt();
        } catch (FileNotFoundException e) {
            // Ignore
        } catch (IOException e) {
            // Ignore
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * On a write IOException the file is deleted, so a half-written file is never read back later.
     */
    private static void writeConfiguration(Context context, LocaleConfiguration configuration) {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(context.openFileOutput("launcher.preferences", MODE_PRIVATE));
            out.writeUTF(configuration.locale);
            out.writeInt(configuration.mcc);
            out.writeInt(configuration.mnc);
            out.flush();
        } catch (FileNotFoundException e) {
            // Ignore
        } catch (IOException e) {
            //noinspection ResultOfMethodCallIgnored
            context.getFileStreamPath("launcher.preferences").delete();
        } catch (NullPointerException ignored) {

        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public DesktopWallpaperManager getDesktopWallpaperManager() {
        return mDesktopWallpaperManager;
    }

    @Override
    public DragController getDragController() {
        return mDragController;
    }

    public DragLayer getDragLayer() {
        return mDragLayer;
    }

    @Override
    public IDragLayer getIDragLayer() {
        return mDragLayer;
    }

    @Override
    public DragContainerLayout getDragViewContainer() {
        return mDragViewContainer;
    }

    public ShortcutMenuBlurView getShortcutMenuBlurView() {
        return mShortcutMenuBlurView;
    }

    @Override
    public FrameLayout getScreenContent() {
        return mScreenContent;
    }

    public FrameLayout getScreen() {
        return mSearchEdgeLayout;
    }

    public IFolderCling getFolderCling() {
        return mFolderCling;
    }

    public void blurBehindWithAnim(boolean showBlur, boolean showTranslucent) {
        int endColor = 0;
        // The edit tint shows only in editing mode and not on low-level, lite or special devices;
        // otherwise the end color is 0.
        if (isInEditing() && !DeviceLevelUtils.isLowLevelOrLiteDeviceOrSpecialDevice()) {
            endColor = 855638016;
        }
        BackgroundBlackEffectUtils.blackoutEffectAnimation(getWindow().getDecorView(), endColor, -855638016, showBlur, showTranslucent, BackgroundBlackEffectUtils.DEFAULT_BLACK_EFFECT_ANIM_DURATION);
    }

    @Override
    public void onWallpaperColorChanged() {
        Intent intent = new Intent("miui.intent.action.MINUS_SCREEN_WALLPAPER");
        intent.putExtra("WALLPAPER_COLOR_MODE", WallpaperUtil.getCurrentWallpaperColorMode());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        if (mSearchBarContainer != null) {
            mSearchBarContainer.onWallpaperColorChanged();
        }
        if (mAppsView != null) {
            mAppsView.onWallpaperColorChanged();
        }
        // The indicator may be null, so it is wrapped in an Optional and skipped when absent.
        Optional.ofNullable(getLauncherIndicator()).ifPresent(LauncherIndicator::onWallpaperColorChanged);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cleared first so it is reset even when the result is forwarded and the method returns
        // early.
        mWaitingForResult = false;
        Log.d("Launcher", "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);

        // Request codes from 10000 up belong to the minus screen
        if (requestCode >= 10000) {
            Intent forward = new Intent("miui.intent.action.MINUS_SCREEN_ONRESUME");
            forward.putExtra("reintentdata", data);
            forward.putExtra("requestCode", requestCode);
            forward.putExtra("resultCode", resultCode);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(forward);
            return;
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    completeAddShortcut(data);
                    break;
                case 5:
                    completeAddAppWidget(data);
                    break;
                case 7:
                    onDropShortcut(null, data);
                    break;
                case 1002:
                    mFolderCling.onRequestMarketDetail(data);
                    break;
                case 20:
                    // A gadget's settings screen answers with the item id of the gadget it edited.
                    for (Gadget gadget : mGadgets) {
                        if (gadget instanceof ConfigableGadget
                                && ((ConfigableGadget) gadget).getItemId() == data.getLongExtra("callback_id", -1)) {
                            ((ConfigableGadget) gadget).updateConfig(data.getExtras());
                        }
                    }
                    break;
            }
            // Runs for every code that reaches the RESULT_OK branch, including codes the switch
            // does not handle.
            LauncherDecoupleHelper.INSTANCE.handleActivityResult(requestCode);
        } else if (requestCode == 5 && resultCode == RESULT_CANCELED && data != null) {
            int appWidgetId = data.getIntExtra("appWidgetId", -1);
            if (appWidgetId != -1) {
                mAppWidgetHost.deleteAppWidgetId(appWidgetId);
            }
        }
        // Checked on its own because code 10 has no case in the switch; it still needs RESULT_OK.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            WallpaperUtils.setWallpaperFromCustom(this, data);
        }

        // Request 1003 either fires the pending launch action or drops it, so a cancelled result
        // never leaves a stale action queued for a later run.
        if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                mPerformLaunchAction.run();
            } else {
                mPerformLaunchAction.reset();
            }
        }

        // Runs for every result below 10000, whatever the result code, and calls each registered
        // request whose code matches, so several requests may share one code;
        // customActivityRequests must be set before the first result arrives.
        for (CustomActivityRequest request : customActivityRequests) {
            if (request.getRequestCode() == requestCode) {
                request.onActivityResultCallback(requestCode, resultCode, data);
            }
        }
    }

    public Rect getWinBounds() {
        return getWindowManager().getCurrentWindowMetrics().getBounds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Launcher", "Launcher.DeviceConfig onResume bounds = " + getWinBounds());

        onResumeBeforeCheckCreatedFlag();

        // The fallback home check runs before the created flag, so even an activity whose create
        // failed finishes here when it must kill itself.
        if (mFullbackHome.needKillSelf()) {
            finish();
            return;
        }
        // Everything after this needs the views built during a successful create; only
        // onResumeBeforeCheckCreatedFlag runs on a failed create.
        if (!mCreatedSuccessfully) {
            return;
        }
        onResumeAfterCheckCreatedFlag();

        showRecentLayoutStyleGuideDialog();
    }

    /**
     * some code needs to run no matter create succeeded or not
     */
    private void onResumeBeforeCheckCreatedFlag() {
        WallpaperUtils.onResume();
        if (mEditingEntryView != null) {
            mEditingEntryView.launcherOnResume();
        }
        MemoryUtils.unscheduleGcIdler();

        if (OneTrackInterfaceUtils.IS_ENABLE && !OneTrackInterfaceUtils.hasMemoryOaid()) {
            OneTrackInterfaceUtils.refreshGetOaidTime();
        }

        // The boost is skipped on reduced-boost devices unless an icon copy animation is running;
        // fold devices get a 100 boost rather than 500.
        if (!DeviceConfigs.IS_REDUCE_RESUME_BOOST_DEVICE || mIsIconCopyAnimating) {
            if (DeviceConfigs.isFoldDevice2()) {
                CPUBooster.getInstance().boostCpuToMax(100);
            } else {
                CPUBooster.getInstance().boostCpuToMax(500);
            }
        }

        mLifecycleLog.onResume();
        mFullbackHome.startFallbackHomeIfNeed();
        // Message updates wait until the workspace has finished loading, since mWorkspaceLoading
        // starts true.
        if (mApplicationsMessage != null && !mWorkspaceLoading) {
            mApplicationsMessage.requestUpdateMessages(false);
        }
        LauncherSoscController.getInstance().onResume();
        SoscSplitScreenController.getInstance().updateDividerFixedState(true);
        Application.updateClickAppWaitForCallbackValue(false);
    }

    
    /**
     * Runs only after onCreate finished (mCreatedSuccessfully); every field used here is assumed
     * non-null except those checked explicitly.
     */
    private void onResumeAfterCheckCreatedFlag() {
        mIsPause = false;
        mWaitingForMarketDetail = false;

        // Window left invisible while the overlay is closed: schedule an alpha check.
        if (getWindow().getAttributes().alpha == 0.0f
                && Float.compare(mOverLayoutProgress, 0.0f) == 0) {
            mHandler.removeCallbacks(mAlphaRecoveryRunnable);
            // Re-posting after removeCallbacks keeps only one pending alpha check, so repeated
            // resumes within 3000 ms push the check back instead of queuing several.
            mHandler.postDelayed(mAlphaRecoveryRunnable, 3000L);
        }

        if (getNewHomeView() != null) {
            getNewHomeView().onResume();
        }

        mWorkspace.onResume();
        mHotSeats.onResume();

        mDragLayer.clearAllResizeFrames();

        // The states passed to the gadget and MaML notifiers use one numbering: 1 start, 2 stop, 3
        // pause, 4 resume, 6 destroy, 18 pause off-screen views only.
        notifyGadgetStateChanged(4);
        notifyMaMlStateChanged(4);
        // Lifts the global MaML thread pause set in onPauseAfterCheckCreatedFlag; it must follow
        // the per-view resumes so the views are ready when the threads run again.
        MamlUtils.setGlobalThreadPause(false);

        scrollToDefault();

        mIsNewIntentNow = false;
        mHasLaunchedAppFromFolder = false;

        mForegroundTaskQueue.handleRemainingTasksOnResume(this);

        if (isMinusScreenShowing()) {
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("miui.intent.action.MINUS_SCREEN_ONRESUME"));
        }
        // With the personal assistant turned off and the minus-one screen still showing, the
        // minus-one view is moved to screen 1.
        if (!Utilities.isPersonalAssistantOn(Application.getInstance())) {
            if (isMinusScreenShowing()) {
                mMinusOneScreenView.setCurrentScreen(1);
            }
        }
        clearLastAddInfo();

        if (this.mLauncherCallbacks != null) {
            this.mLauncherCallbacks.onResume();
        }
        mSearchEdgeLayout.finish();
        mSecurityHideStarted = false;

        clearLastLaunchApp();

        // Cleared on the next loop turn, not here, so code still running in this resume pass sees
        // the flag as it was set before the resume.
        mHandler.post(() -> mDuringMinusOneStartActivityForResult = false);

        // New-install checks wait until the workspace has finished loading, so they do not run
        // against items that are not bound yet.
        if (!mWorkspaceLoading) {
            checkNewInstalledAppsBeStarted();
        }

        AsyncTaskExecutorHelper.getEventBus().post(new LauncherLifecycleMessage(2));

        if (mViewRootImplHook != null) {
            // Hooked on the next loop turn, after this resume pass has finished, rather than
            // inside it.
            mHandler.post(() -> mViewRootImplHook.hookViewRootImpl(BaseLauncher.this));
        }

        mUnlockAnimationStateMachine.onResume();
        
        // One-shot callbacks: each one runs on the first resume after it is added and is then
        // dropped. A callback that adds another callback during this loop throws
        // ConcurrentModificationException.
        for (OnResumeCallback callback : mOnResumeCallbacks) {
            callback.onLauncherResume();
        }
        mOnResumeCallbacks.clear();

        MemoryUtils.removeTrimMemoryInSubThreadCallbacks();
        SafeTimeIntervalDetection.resetCurrentTime();

        changeMIUIWidgetEditMode(false);

        WallpaperUtils.updateScreenMode();
        if (mMIUIWidgetDeviceAdapter != null) {
            mMIUIWidgetDeviceAdapter.onResume();
        }
        MarketCustomizeIconVisibleMonitor.Companion.getInstance().onLauncherResume(this);

        if (serviceDeliveryReplaceHelper != null) {
            // Cancels the delayed callbacks that onPauseAfterCheckCreatedFlag posts 5000 ms after
            // a pause, so they do not fire once the launcher is back in front.
            serviceDeliveryReplaceHelper.removeCallbacks(mHandler);
        }
        mWorkspace.resetDockAndSearchPivotX();
        if (mShortcutMenuLayer != null && isThreeLayerBlurAndSetMiBlurSupported()) {
            // Posted to the view so the blur include and exclude lists are applied after the layer
            // has been attached and laid out.
            mShortcutMenuLayer.post(() -> {
                BlurUtilities.setMiBlurWinIncList(mShortcutMenuLayer, new ArrayList<String>(Arrays
                        .asList("Wallpaper BBQ wrapper", "DividerBackground")));
                BlurUtilities.setMiBlurWinExcList(mShortcutMenuLayer, new ArrayList<String>(Arrays
                        .asList("Wallpaper BBQ wrapper-lock")));
            });
        }
    }

    /**
     * All three must hold: Android V or later, three-layer blur, and support for setting the
     * MiBlur window lists.
     */
    private boolean isThreeLayerBlurAndSetMiBlurSupported() {
        return AndroidVersionUtils.ATLEAST_V && BlurUtilities.isThreeLayerBlurSupported() && BlurUtilities.isSupportSetMiBlurList();
    }

    public void addOnResumeCallback(OnResumeCallback callback) {
        mOnResumeCallbacks.add(callback);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Logging and wallpaper pause run even when creation failed; the rest needs views that
        // exist only after a successful create.
        onPauseBeforeCheckCreatedFlag();

        if (!mCreatedSuccessfully) {
            return;
        }

        onPauseAfterCheckCreatedFlag();
    }
    
    private void onPauseBeforeCheckCreatedFlag() {
        WallpaperUtils.onPause();
        mLifecycleLog.onPause();
        FinishToAppAndWaitTaskStackChange.onLauncherActivityPause();
    }
    
    private void onPauseAfterCheckCreatedFlag() {
        mUnlockAnimationStateMachine.onPause();

        // Drops the alpha check from onResume; without this it could fire while the launcher is
        // paused.
        mHandler.removeCallbacks(mAlphaRecoveryRunnable);
        if (getNewHomeView() != null) {
            getNewHomeView().onPause();
        }
        mIsPause = true;

        // A security hide started while resumed counts as succeeded once the launcher pauses.
        if (mSecurityHideStarted) {
            mSecurityStartSucceed = true;
        }

        mDragController.cancelDrag();

        notifyGadgetStateChanged(3);
        notifyMaMlStateChanged(3);
        MamlUtils.setGlobalThreadPause(true);
        // uptimeMillis stops while the device sleeps, so mLastPausedTime is only comparable with
        // other uptime values. mLastPauseTimeForNewInstall uses wall-clock time.
        mLastPausedTime = SystemClock.uptimeMillis();

        if (this.mLauncherCallbacks != null) {
            this.mLauncherCallbacks.onPause();
        }
        mLastPauseTimeForNewInstall = System.currentTimeMillis();
        Utilities.cancelImprovedToast();
        AsyncTaskExecutorHelper.getEventBus().post(new LauncherLifecycleMessage(3));

        mWorkspace.onPause();
        
        // Same one-shot rule as the resume callbacks: each runs once on the next pause and the
        // list is then cleared.
        for (Runnable runnable :  mOnPauseCallbacks) {
            runnable.run();
        }
        mOnPauseCallbacks.clear();

        // Trims memory in a worker thread 60 s after the pause; onResume removes that callback if
        // the launcher comes back first.
        MemoryUtils.trimMemoryInSubThreadDelayed(60000L);
        if (serviceDeliveryReplaceHelper != null) {
            serviceDeliveryReplaceHelper.sendCallbacks(mHandler, 5000);
        }
    }

    
    public void notifyMaMlStateChanged(int state) {

        // Walks from the end of the list, so a view that removes itself from mMaMlViews during its
        // callback does not make the loop skip the next view.
        for (int i = mMaMlViews.size() - 1; i >= 0; i--) {
            MaMlWidgetView maMlView = mMaMlViews.get(i);
            MaMlWidgetInfo mamlInfo = (MaMlWidgetInfo) maMlView.getTag();
            switch (state) {
                // On resume, only views on a screen currently being shown are resumed; views off
                // screen stay paused.
                case 4:
                    if (isNeedUpdateWidgetState(mamlInfo)) {
                        maMlView.onResume();
                    }
                    break;
                case 3:
                    maMlView.onPause();
                    break;
                case 6:
                    maMlView.onDestroy();
                    break;
                case 18:
                    // Pause views that are not on the current screen
                    if (mamlInfo.screenId != mWorkspace.getCurrentScreenId()) {
                        maMlView.onPause();
                    }
                    break;

            }
        }
    }

    /**
     * True when the item's screen index is among the screens currently shown, which can be more
     * than one.
     */
    public boolean isNeedUpdateWidgetState(ItemInfo info) {
        return mWorkspace.mCurrentIndexMediator.getCurrentAllScreenIndex()
                .contains(mWorkspace.getScreenIndexById(info.screenId));
    }

    public void scrollToDefault() {
        // Focus on the snap view is taken briefly and then released: focusable in touch mode only
        // while requestFocus runs.
        mPositionSnap.setFocusableInTouchMode(true);
        mPositionSnap.requestFocus();
        mPositionSnap.setFocusableInTouchMode(false);
    }

    public void disableChangeSplitRatioOnce() {
        mDisableChangeSplitRatioOnce = true;
    }

    public void enableChangeSplitRatio() {
        mDisableChangeSplitRatioOnce = false;
    }

    /**
     * The flag skips exactly one call: it is reset before returning, so the next call sets the
     * half split again when the launcher is in NORMAL or ALL_APPS.
     */
    public void fixSplitState() {
        if (mDisableChangeSplitRatioOnce) {
            Log.d("LauncherSoscController", "change split ratio disabled: mDisableChangeSplitRatioOnce = " + mDisableChangeSplitRatioOnce);
            mDisableChangeSplitRatioOnce = false;
            return;
        }
        if (isInState(LauncherState.NORMAL) || isInState(LauncherState.ALL_APPS)) {
            LauncherSoscController.getInstance().setHalfSplitWhenToHome();
        }
    }

    public void showPullDownTips(SlideUpDownTipsController.ICallBack callBack) {
        if (slideUpDownTipsController != null) {
            slideUpDownTipsController.showSearchTips(callBack);
        }
    }

    public void dismissPullToSearchTips() {
        if (slideUpDownTipsController != null) {
            slideUpDownTipsController.dismiss(true);
        }
    }

    public void showSlideToContentTips(SlideUpDownTipsController.ICallBack callBack) {
        if (slideUpDownTipsController != null) {
            slideUpDownTipsController.showContentTips(callBack);
        }
    }

    public void dismissSlideToContentTips() {
        if (slideUpDownTipsController != null) {
            slideUpDownTipsController.dismiss(false);
        }
    }

    private void notifyGadgetStateChanged(int state) {

        // Iterates in reverse for the same removal reason as notifyMaMlStateChanged; 8 and 19 both
        // map to onEditNormal.
        for (int i = mGadgets.size() - 1; i >= 0; i--) {
            Gadget gadget = mGadgets.get(i);
            GadgetInfo gadgetInfo = (GadgetInfo) gadget.getTag();
            switch (state) {
                case 19:
                case 8:
                    gadget.onEditNormal();
                    break;
                case 7:
                    gadget.onEditDisable();
                    break;
                case 5:
                    gadget.onCreate();
                    break;
                case 4:
                    if (isNeedUpdateWidgetState(gadgetInfo)) {
                        gadget.onResume();
                    }
                    break;
                case 3:
                    gadget.onPause();
                    break;
                case 1:
                    gadget.onStart();
                    break;
                case 2:
                    gadget.onStop();
                    break;
                case 6:
                    gadget.onDestroy();
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        onStopBeforeCheckCreatedFlag();

        if (!mCreatedSuccessfully) {
            return;
        }

        onStopAfterCheckCreatedFlag();
    }

    private void onStopBeforeCheckCreatedFlag() {
        mLifecycleLog.onStop();

        // These run even when creation failed, because the status bar, uninstall dialog and
        // divider state do not depend on the launcher views.
        showStatusBarAfterLandscapeRecentsIfNeed();

        uninstallDialogBlackoutEffectWithoutAnim();
        cancelUninstallDialog();
        SoscSplitScreenController.getInstance().updateDividerFixedState(false);
    }

    private void onStopAfterCheckCreatedFlag() {
        updateTopActivityIfNeeded();

        mUnlockAnimationStateMachine.onStop();
        ProgressManager.getManager(this).onLauncherPaused();
        mWorkspace.onStop();

        for (Runnable runnable :  mOnStopCallbacks) {
            runnable.run();
        }
        mOnStopCallbacks.clear();
        mDragLayer.updateWallpaperOffset();

        notifyGadgetStateChanged(2);
        // Pairs with the register call in onStartAfterCheckCreatedFlag, so the listener is
        // attached only between start and stop.
        mNotificationCallback.unRegisterNotificationChangeListener();

        if (this.mLauncherCallbacks != null) {
            this.mLauncherCallbacks.onStop();
        }
        mIsVisible = false;

        mAnchorInfoForScroll = null;

        mSearchEdgeLayout.finish();
        mSearchBarContainer.hideMenu();

        AsyncTaskExecutorHelper.getEventBus().post(new LauncherLifecycleMessage(4));

        if (getRecentsContainer() != null) {
            getRecentsContainer().onStop();
        }

        if (mMIUIWidgetDeviceAdapter != null) {
            mMIUIWidgetDeviceAdapter.onStop();
        }

        TaskSnapshotCompatVS.stopCache();

        Application.updateClickAppWaitForCallbackValue(false);

        GcTask.getInstance().onStop();

        updateLayoutPreviewState();
    }

    private void updateLayoutPreviewState() {
        // Outside the layout preview, the unlock animation is always re-enabled. Inside it, the
        // launcher leaves edit mode and the animation is enabled only when the screen is not
        // locked.
        if (!isInLayoutPreview()) {
            mUnlockAnimationStateMachine.setCanShowUnlockAnim(true);
            return;
        }
        boolean isLockState = mUnlockAnimationStateMachine.isLockScreen();
        String eventName = isLockState ? "event_lock" : "event_exit_edit_mode_directly";
        getUserPresentAnimation().resetAnimation();
        setEditingState(7,
                new EditStateChangeReason(eventName));
        mUnlockAnimationStateMachine.setCanShowUnlockAnim(!isLockState);
    }

    public void updateTopActivityIfNeeded() {
        if (ActivityObserverLauncherImpl.getInstance().clearTopActivityIfItIsLauncher()) {
            BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
            if (recentsImpl != null) {
                recentsImpl.adaptToTopActivity(true);
            }
        }
    }

    public void addOnPauseCallback(Runnable runnable) {
        mOnPauseCallbacks.add(runnable);
    }

    public void addOnStopCallback(Runnable runnable) {
        mOnStopCallbacks.add(runnable);
    }

    @Override
    protected void onRestart() {
        // On devices flagged with IS_RESTART_BOOST_DEVICE, the main and render threads are boosted
        // for 3000 ms before the restart work begins.
        if (ifNeedOnRestartBoostOnSpecialDevice()) {
            Log.i("Launcher", "needRestartBoostOnSpecialDevice");
            Trace.beginSection("onRestartBoost");
            BoostRtHelper.getInstance().boostMainThreadAndRenderThread(3000L, null);
            Trace.endSection();
        }
        super.onRestart();
    }

    public boolean ifNeedOnRestartBoostOnSpecialDevice() {
        return DeviceConfigs.IS_RESTART_BOOST_DEVICE;
    }

    @Override
    protected void onStart() {
        super.onStart();

        onStartBeforeCheckCreatedFlag();

        if (!mCreatedSuccessfully) {
            return;
        }

        onStartAfterCheckCreatedFlag();
    }

    private void onStartBeforeCheckCreatedFlag() {
        GcTask.getInstance().onStart();
        mLifecycleLog.onStart();
    }

    private void onStartAfterCheckCreatedFlag() {
        // OverlayANRGuard: restore the window alpha if it is still 0 while the overlay is closed.
        if (getWindow().getAttributes().alpha == 0.0f
                && Float.compare(mOverLayoutProgress, 0.0f) == 0) {
            Log.w("Launcher", "OverlayANRGuard: alpha=0 on restart but overlay closed, recovering");
            setLauncherWindowAlpha(1.0f);
        }
        ProgressManager.getManager(this).onLauncherResume();
        notifyGadgetStateChanged(1);
        mNotificationCallback.registerNotificationChangeListener();
        mIsVisible = true;

        if (this.mLauncherCallbacks != null) {
            this.mLauncherCallbacks.onStart();
        }

        mSearchEdgeLayout.finish();
        AsyncTaskExecutorHelper.getEventBus().post(new LauncherLifecycleMessage(1));

        if (getSearchBar() != null) {
            getSearchBar().tryUpdate();
        }
        if (mMIUIWidgetDeviceAdapter != null) {
            mMIUIWidgetDeviceAdapter.onStart();
        }
        TaskSnapshotCompatVS.startCache();

        onStartAsync();

        Log.d("Launcher", "Launcher.DeviceConfig onStart bounds = " + getWinBounds());
    }

    private void onStartAsync() {
        // The Finder validity check and start call run on a background thread so they stay off the
        // main thread during start.
        BackgroundThread.post(() -> {
            if (FinderController.getInstance().isDeviceValid()) {
                FinderController.getInstance().onLauncherAsyncStart(isUseMiuiMinusScreen());
            }
        });
    }

    /**
     * Google minus screen, or the assistant turned off, gives false. An empty assistant setting
     * counts as the default MIUI one and gives true. Otherwise only "personal_assistant_app_vault"
     * gives true.
     */
    private boolean isUseMiuiMinusScreen() {
        if (DeviceConfig.isUseGoogleMinusScreen()) {
            return false;
        }
        if (!Utilities.isPersonalAssistantOn(Application.getInstance())) {
            return false;
        }
        String assistant = Utilities.getCurrentPersonalAssistant();
        if (TextUtils.isEmpty(assistant)) {
            return true;
        }
        return TextUtils.equals("personal_assistant_app_vault", assistant);
    }

    public int getCurrentDisplayRotation() {
        return mCurrentDisplayRotation;
    }

    private NavStubView getNavStubView() {
        BaseRecentsImpl recentsImpl = Application.getLauncherApplication().
                getRecentsImpl();
        if (recentsImpl != null) {
            return recentsImpl.getNavStubView();
        }
        return null;
    }

    public boolean isCurrentDisplayInLandscape() {
        // rotation 1 and 3 are 90 and 270 degrees
        return mCurrentDisplayRotation == 1 || mCurrentDisplayRotation == 3;
    }

    private void checkNewInstalledAppsBeStarted(){
        // -1 means no pause time has been recorded yet. In that case the window falls back to the
        // last 24 hours, so an app counts as opened if it was used after this moment a day ago.
        if (mLastPauseTimeForNewInstall == -1) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            mLastPauseTimeForNewInstall = calendar.getTimeInMillis();
        }

        // Package names are collected on the calling thread so the background task never reads
        // mNewInstalledApps while it may change. Entries with an empty package name are skipped.
        final ArrayList<String> packages = new ArrayList<>();
        for (ShortcutInfo shortcutInfo : mNewInstalledApps) {
            if (!TextUtils.isEmpty(shortcutInfo.getPackageName())) {
                packages.add(shortcutInfo.getPackageName());
            }
        }

        BackgroundThread.post(new AsyncTaskRunnable<Map<String, AppUsageStat>>() {
            @Override
            protected Map<String, AppUsageStat> doInBackground() {
                return PkgUsageStatsUtils.loadAllPackageUsageStats(
                        BaseLauncher.this, mLastPauseTimeForNewInstall, packages);
            }
            @Override
            protected void onPostExecute(Map<String, AppUsageStat> appUsageStats) {
                if(!CollectionUtils.isEmpty(appUsageStats)){
                    Set<String> packagenames = appUsageStats.keySet();
                    // The loop runs over a copy because onLaunch may remove the entry from
                    // mNewInstalledApps while the loop is iterating.
                    List<ShortcutInfo> tempApps = new ArrayList<>(mNewInstalledApps);
                    for (ShortcutInfo shortcutInfo: tempApps) {
                        String packageName = shortcutInfo.getPackageName();
                        // Only apps used strictly after the cutoff lose their new-install marker.
                        // Apps with no usage record, or whose last use is at or before the cutoff,
                        // keep it.
                        if(packagenames.contains(packageName)
                                && appUsageStats.get(packageName).getLastUsedTime() > mLastPauseTimeForNewInstall){
                            shortcutInfo.onLaunch(BaseLauncher.this);
                            Log.d("Launcher", packageName + ", has been opened, remove its new installed indicator");
                        }
                    }
                }
            }
        });
    }

    private boolean acceptFilter() {
        final InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        return !inputManager.isFullscreenMode();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = super.onKeyDown(keyCode, event);
        // Keys are offered to the type-to-search buffer only when no superclass handler consumed
        // them, no fullscreen input method is shown, and the key is not Enter. Search opens only
        // once the buffer holds at least one character. If mDefaultKeySsb is still null here, the
        // listener gets a null buffer.
        if (!res) {
            // Try to save this key event in Launcher's text key listener
            if (acceptFilter() && keyCode != KeyEvent.KEYCODE_ENTER
                    && TextKeyListener.getInstance().onKeyDown(mWorkspace, mDefaultKeySsb, keyCode, event)) {
                if (mDefaultKeySsb != null && mDefaultKeySsb.length() > 0) {
                    return onSearchRequested();
                }
            }
        }
        return res;
    }

    private String getTypedText() {
        return mDefaultKeySsb.toString();
    }

    /**
     * Clearing the text alone would leave spans and a stale selection behind. The cursor is reset
     * to 0 so the next typed key starts a fresh query.
     */
    private void clearTypedText() {
        mDefaultKeySsb.clear();
        mDefaultKeySsb.clearSpans();
        Selection.setSelection(mDefaultKeySsb, 0);
    }

    public BlurView getBackgroundBlurView() {
        return bgBlurView;
    }

    private void setupViews() {
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(this);
        bgBlurView = findViewById(R.id.launcher_blur_view);
        mDragLayer = findViewById(R.id.drag_layer);
        mDragController = new DragController(this, mDragLayer);
        mDragLayerBackground = findViewById(R.id.drag_layer_background);
        // The drag-layer background starts hidden and the drag layer starts invisible. Both only
        // receive listeners and controllers at this stage.
        mDragLayerBackground.setVisibility(View.GONE);
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mDragLayerBackground);

        mDragLayer.setDragController(mDragController);
        mDragLayer.setLauncher(this);
        mDragLayer.setVisibility(View.INVISIBLE);
        setupHotSeatsView();
        mSearchEdgeLayout = findViewById(R.id.screen);

        mScreenContent = findViewById(R.id.screen_content);
        mWidgetsPreviewPageStub = findViewById(R.id.widgets_layout_stub);
        mEditingEntryView = findViewById(R.id.editing_entry_view);
        mEditingEntryView.setLauncher(this);
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mEditingEntryView);

        mLayoutPreviewView = findViewById(R.id.layout_preview_view);
        mLayoutPreviewView.setLauncher(this);
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mLayoutPreviewView);

        mErrorBar = findViewById(R.id.error);
        mErrorBar.setLauncher(this);
        setErrorBarBackground();
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mErrorBar);
        mWorkspace = mDragLayer.findViewById(R.id.workspace);
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mWorkspace);
        // workspace and mWorkspace refer to the same view. The calls below on either one act on
        // the same workspace.
        Workspace workspace = mWorkspace;

        mWorkspacePreview = mDragLayer.findViewById(R.id.workspace_preview);
        mWorkspacePreview.setDragController(mDragController);
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mWorkspacePreview);

        mDefaultScreenPreviewView = mDragLayer.findViewById(R.id.default_screen_preview);
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mDefaultScreenPreviewView);

        workspace.setOnLongClickListener(this);
        workspace.setDragController(mDragController);
        workspace.setLauncher(this);
        workspace.setTransitionEffect(Integer.parseInt(mLauncherMode.getTransformationType(this)));
        workspace.setThumbnailView(mWorkspacePreview);
        // The thumbnail and default-screen previews must be given the workspace after it has its
        // drag controller and launcher set, since they render from it.
        mWorkspacePreview.setResource((Workspace) workspace);
        mDefaultScreenPreviewView.setResource((Workspace) workspace);

        mDropTargetBar = mDragLayer.findViewById(R.id.drop_target_bar);
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mDropTargetBar);
        mFolderClingBlurView = (FolderOpenCloseCallback) findViewById(R.id.folder_cling_blur_view);
        mFolderClingOccupied = findViewById(R.id.folder_cling);
        // The folder cling is created by the folder manager, so mFolderManager must be assigned
        // before setupViews runs. The cling is then registered for grid changes and wallpaper
        // colour changes.
        mFolderCling = mFolderManager.initFolderCling(this, mFolderClingOccupied, mSearchEdgeLayout);
        mFolderCling.setup(mDragController);
        addOnGridConfigChangeListener((OnGridConfigChangeListener) mFolderCling);
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mFolderCling);
        mSearchBar = mDragLayer.findViewById(R.id.search_bar);
        mQuickSearchBarWidgetView = mDragLayer.findViewById(R.id.qsb_search_bar);
        mDragController.addDragAnimationListener(this);
        mDragController.setScrollView(mDragLayer);
        mDragController.setMoveTarget(workspace);
        mDragController.addDragListener(mWorkspace);
        mDragController.addDragListener(this);
        mDragController.addShortcutMenuDragListener(this);
        mDragController.addShortcutMenuDragListener(mWorkspace);
        mDragController.addDragAnimationListener(mWorkspace);
        // The preview and then the workspace are the first drop targets, so the dock, whose seats
        // the workspace's hit view covers, is asked before them.
        mDragController.addDropTarget(0, mWorkspacePreview);
        mDragController.addDropTarget(1, workspace);
        mDropTargetBar.setup(mDragController);

        mPositionSnap = mDragLayer.findViewById(R.id.default_position);

        mShortcutMenuLayer = findViewById(R.id.shortcut_menu_layer);
        mShortcutMenuLayer.setVisibility(View.GONE);
        mDragController.addDragListener(mShortcutMenuLayer);

        mMinusOneScreenView = findViewById(R.id.minus_one_layer);

        mMultiSelectModeMenu = findViewById(R.id.edit_mode_menu_on_top);
        MultiSelectMonitor.getMonitor().setTopMenu(mMultiSelectModeMenu);
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mMultiSelectModeMenu);

        setupAnimations();
        Optional.ofNullable(getLauncherIndicator())
                .ifPresent(mDesktopWallpaperManager::addOnWallpaperColorChangedListener);
        mMinusViewGroup = findViewById(R.id.minus_container);
        if (mMinusViewGroup != null) {
            // Any existing children of the minus-one container are removed so that a later
            // inflatePaView adds the assistant view into an empty container.
            mMinusViewGroup.removeAllViews();
        }
        mCurrentOrientation = getResources().getConfiguration().orientation;
        // The orientation check is deferred to a view post so that it runs after the layout set up
        // here has been attached.
        Utilities.useViewToPost(new Runnable() {
            @Override
            public void run() {
                checkOrientation(true);
            }
        });
        mScrimView = findViewById(R.id.scrim_view);
        mAllAppsController = new AllAppsTransitionController(this);
        mAppsViewStub = (ViewStub) findViewById(R.id.apps_view_stub);
        setupAppsView();
        mSearchBarContainer = mDragLayer.findViewById(R.id.search_bar_container);
        mUninstallDialog = mDragLayer.findViewById(R.id.uninstall_dialog);
        // The search bar container is set up only after the apps drawer has been set up, because
        // the drawer binds to the search input view.
        mSearchBarContainer.setupViews();

        mDragViewContainer = mDragLayer.findViewById(R.id.drag_view_container);
        mShortcutMenuBlurView = mDragLayer.findViewById(R.id.shortcut_menu_blur_view);

        setupRecentsContainer();
        updateIsInMultiWindowMode(isInMultiWindowMode());
        // Recents must be set up first, since the split-select controller and the recents view
        // init depend on it.
        SplitSelectStateController splitSelectStateController = new SplitSelectStateController(this, mHandler, getStateManager());
        getRecentsView().init(splitSelectStateController);

        if (LayerAdaptiveIconDrawableUtils.isSupport()) {
            mSpringLayerBackController = new SpringLayerBackController();
        }
        StateManager.Companion.getInstance().bindLauncher(this);
    }

    private void setupAppsView() {
        // The drawer is inflated only once and only in drawer mode. Later calls, or calls in other
        // modes, leave mAppsView unchanged; it may therefore stay null.
        if(mAppsView == null && isDrawerMode()){
            View appsViewContainer = mAppsViewStub.inflate();
            mAppsView = appsViewContainer.findViewById(R.id.apps_view);
            mAppsView.initialize((ExtendedEditText) findViewById(R.id.search_bar_input));
            mAppsView.setVisibility(View.GONE);
            mAllAppsController.setupViews(mAppsView);
            mDrawerHeaderElevationController.setupView(BaseLauncher.this, findViewById(R.id.magic_indicator_container_view));
            mCategoryContainer = mAppsView.getCategoryContainer();
        }
    }

    private void setupHotSeatsView() {
        mHotSeats = mDragLayer.findViewById(R.id.hotseat);
        mHotSeats.init(this, mDragController);
        mDesktopWallpaperManager.addOnWallpaperColorChangedListener(mHotSeats);
    }

    private void setupHotseatsViewOnScreenChanged() {
        mSearchBarContainer.refreshSearchBarEnable();
        mHotSeats.onScreenChanged();
    }

    public RecentsWindowController getRecentsWindowController() {
        return mRecentsWiondowController;
    }

    private boolean isInOverviewModeAndHasWindowFocus() {
        return isInState(LauncherState.OVERVIEW)
                && mRecentsWiondowController.isRecentsViewInWindow()
                && mRecentsWiondowController.hasWindowFocus();
    }

    /**
     * This is true when either the launcher window or the recents window in overview has focus.
     * The overview part also requires recents to be in its own window.
     */
    public boolean isLauncherOrOverviewWindowHasFocus() {
        return hasWindowFocus() || isInOverviewModeAndHasWindowFocus();
    }

    public SmallWindowCrop getSmallWindow() {
        return mSmallWindowCrop;
    }

    public ViewGroup getFloatingIconViewParentViewGroup() {
        RecentsWindowFrameLayout recentsWindow = mRecentsWiondowController.getRecentsWindow();
        // Floating icons go into the separate recents window only while recents is shown there and
        // that window exists. Otherwise they go into the activity's root view.
        if (mRecentsWiondowController.isRecentsViewInWindow() && recentsWindow != null) {
            return recentsWindow;
        }
        return (ViewGroup) getRootView();
    }

    private void setupRecentsContainer() {
        mRecentContainer = findViewById(R.id.recents_container);
        mSmallWindowCrop = findViewById(R.id.small_view_crop);
        mRecentsWiondowController = new RecentsWindowController(this, (ViewGroup) getRootView(), mStateManager);
        mRecentsWiondowController.setup(
                bgBlurView,
                mRecentContainer,
                mSmallWindowCrop);
    }

    private void addHomeFeedContainer() {
        // The feed container is added only when the feed is not provided as an overlay and
        // slide-to-open is supported. It is added at most once and fills the drag layer. Edge
        // settings are refreshed in every case.
        if (!ApplicationConfig.isFeedSupportOverlay() && mLauncherGestureController.isSupportSlideOpenHomeFeed()) {
            if (mHomeFeedContainer == null) {
                mHomeFeedContainer = new HomeFeedContainer(this);
                SuperDraglayer.LayoutParams layoutParams = new SuperDraglayer.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mDragLayer.addView(mHomeFeedContainer, layoutParams);
            }
        }
        mSearchEdgeLayout.refreshSettings();
    }

    public void autoFillCurrentScreen() {
        // Each reorganize action waits for the folder close animation. The callback then
        // unregisters itself so it runs only once.
        onReorganizeStarted(new FolderOpenCloseCallback() {
            @Override
            public void onFolderCloseAnimFinish() {
                mWorkspace.autoFillCurrentScreen();
                mFolderManager.removeCallback(this);
            }
        });
    }

    public void autoFillAllScreens() {
        onReorganizeStarted(new FolderOpenCloseCallback() {
            @Override
            public void onFolderCloseAnimFinish() {
                // While automatic reorganizing is in progress, filling is posted to the handler so
                // it runs after the current callback rather than inside it.
                if (IconReorganizeMonitorUtils.isAutoReorganizing()) {
                    getHandler().post(() -> mWorkspace.autoFillAllScreens());
                } else {
                    mWorkspace.autoFillAllScreens();
                }
                mFolderManager.removeCallback(this);
            }
        });
    }

    public void autoCategoryAllIcons() {
        onReorganizeStarted(new FolderOpenCloseCallback() {
            @Override
            public void onFolderCloseAnimFinish() {
                mWorkspace.autoCategoryAllIcons();
                mFolderManager.removeCallback(this);
            }
        });
    }

    private void loadPaView() {
        ModuleManagerCompat module = ModuleManagerCompat.getInstance();
        // Only one module load may run at a time; a second call while one is in flight returns
        // without counting as a retry. The flag is cleared in the completion callback before
        // inflating, so a failed inflate still allows a later call to try again.
        if (mMinusoneLoading) {
            Log.d("Launcher","loadPaView module is loading");
            return;
        }
        // The retry count is raised before the load starts, so it counts attempts rather than
        // failures, and it keeps growing across calls until inflatePaView succeeds.
        mLoadMinusOneRetryCount++;
        mMinusoneLoading = true;
        Log.d("Launcher","loadPaView start");
        // The module is loaded off the main thread and the view is inflated in the callback. The
        // callback clears mMinusoneLoading whether or not the load actually produced the class.
        AsyncTaskExecutorHelper.execParallel((v) -> {module.loadModules("com.miui.personalassistant");return null;}, new Consumer<Void>() {
            @Override
            public void accept(Void v) {
                mMinusoneLoading = false;
                BaseLauncher.this.inflatePaView();
            }
        }, null);
    }

    private void inflatePaView() {
        try {
            Log.d("Launcher","inflating PaView");

            // The assistant view class is looked up by name at run time, so any failure to find or
            // construct it ends up in the catch below rather than failing class loading of this
            // activity.
            View assistHolderView = (View) Class.forName("com.miui.home.launcher.assistant.ui.view.AssistHolderView").getConstructor(Context.class, AttributeSet.class).newInstance(this, null);
            // Both dimensions are MATCH_PARENT, so the assistant view fills the minus-one
            // container.
            FrameLayout.LayoutParams paView = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mMinusViewGroup.addView(assistHolderView, paView);

            mAdded = true;
            mLoadMinusOneRetryCount = 0;

            // The broadcast is told whether the minus-one screen is the one currently shown, which
            // is when its current screen index is 0.
            mMinusOneScreenView.sendMinusScreenUpdateBroadcast(mMinusOneScreenView.mCurrentScreenIndex == 0);
            Log.d("Launcher", "loadPaView SUCCESS");
        } catch (Exception e) {
            Log.e("Launcher", "Exception", e);
            // A failed inflate of the assistant view is only logged until more than two load
            // attempts have been made; mLoadMinusOneRetryCount is reset to zero only on success,
            // so the third consecutive failure (count 3) on a non-international build kills the
            // whole process. International builds never kill the process here.
            if (!Build.IS_INTERNATIONAL_BUILD && mLoadMinusOneRetryCount > 2) {
                Log.w("Launcher", "restart process");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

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
                float progress = (float) animation.getAnimatedValue();
                mDefaultScreenPreviewView.setAlpha(1 - progress);
                // getHeight() / 2 is integer division, done before the multiply. For a height of
                // 401 at progress = 0.5, the offset is 200 * 0.5 = 100.
                mDefaultScreenPreviewView.setTranslationY(mDefaultScreenPreviewView.getHeight() / 2 * progress);
                mWorkspace.setAlpha(progress);
                mEditingEntryView.setAlpha(progress);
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

    /**
     * Only items of type 5 are handled; any other type is ignored and stays in the database.
     */
    private void removeGadget(GadgetInfo gadgetInfo) {
        if (gadgetInfo.itemType == 5) {
            mWorkspace.removeGadget(gadgetInfo);
            Gadget gadget = null;
            Iterator<Gadget> it = mGadgets.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Gadget next = it.next();
                // Matches by the gadget's tag; if none matches, the view cleanup is skipped, but
                // the database row is still deleted below.
                if (next.getTag().equals(gadgetInfo)) {
                    gadget = next;
                    break;
                }
            }
            if (gadget != null) {
                mGadgets.remove(gadget);
                gadget.onDestroy();
                gadget.onDeleted();
                int mtzMockWidgetId = gadgetInfo.getMtzMockWidgetId();
                // -1 means no mock widget id was allocated, so there is nothing to release in the
                // widget host.
                if (mtzMockWidgetId != -1) {
                    mAppWidgetHost.deleteAppWidgetId(mtzMockWidgetId);
                }
            }
            mModel.deleteItemFromDatabase(this, gadgetInfo);
        }
    }

    public void removeServiceDelivery(ItemInfo itemInfo) {
        mWorkspace.removeServiceDelivery(itemInfo);
        mServiceDeliveryItems.remove(itemInfo);
        mModel.deleteItemFromDatabase(this, itemInfo);
        // The cast assumes the caller always passes a ServiceDeliveryInfo; any other type throws
        // here, after the item has already been removed from the workspace and the database.
        AnalyticalDataCollector.trackDeleteMiuiWidget(getApplicationContext(), (ServiceDeliveryInfo) itemInfo);
    }

    public void removeMaMl(MaMlWidgetInfo info) {
        removeMaMl(info, false);
    }

    public void removeMaMl(MaMlWidgetInfo mamlInfo, boolean implUniqueCodeChangeless) {
        if (mamlInfo.itemType != 19) {
            return;
        }
        mWorkspace.removeMaMl(mamlInfo);
        MaMlWidgetView hostView = mamlInfo.hostView;
        if (hostView != null) {
            mMaMlViews.remove(hostView);
            hostView.onDestroy();
        }
        mMaMlItems.remove(mamlInfo);
        AnalyticalDataCollector.trackDeleteMiuiWidget(Application.getLauncher(), mamlInfo);
        // Checked after this item has been removed from mMaMlItems, so it is true only when
        // another placed MaMl item still shares the same productId.
        boolean hasRemain = mMaMlItems.stream().anyMatch(item -> item.productId.equals(mamlInfo.productId));
        // Shared resources are deleted only when no other item uses this productId and the caller
        // did not pass implUniqueCodeChangeless; otherwise only this item's own files go.
        boolean includeRes = !implUniqueCodeChangeless && !hasRemain;
        Log.d("Launcher", "removeMaMl  includeRes = " + includeRes + ", hasRemain=" + hasRemain +
                ", isImplUniquceCodeChangeless=" + implUniqueCodeChangeless);
        // File deletion runs on the background thread; includeRes is fixed before posting, so
        // later changes to mMaMlItems do not affect it.
        BackgroundThread.post(() -> MIUIWidgetCompat.deleteFiles(mamlInfo, includeRes));
        mModel.deleteItemFromDatabase(this, mamlInfo);
    }

    public void showError(int showForceError) {
        mErrorBar.showError(showForceError);
    }

    public void closeAllOverLauncherWindow(String reason) {
        getWindow().closeAllPanels();
        mWaitingForResult = false;
        ActivityManagerWrapper.getInstance().closeSystemWindows(reason);
        BaseAllAppsContainerView appsView = mAppsView;
        if (appsView != null) {
            appsView.hideKeyboard();
        }
        AsyncTaskExecutorHelper.getEventBus().post(new CloseAllOverLauncherWindowMessage());
        // Menu dismissal is posted to the UI thread, so it also works when this method is called
        // from another thread.
        runOnUiThread(() -> {
            dismissTransitionMenu();
            if (isSearchBarMenuShowing()) mSearchBarContainer.hideMenu();
        });
    }

    /**
     * Defaults to true when the reflected method is missing or fails, so callers treat back as
     * leading to the feed. The Method is looked up once and cached; a failed lookup is retried on
     * the next call.
     */
    public boolean isBackNewHome() {
        boolean result = true;
        try {
            if (mIsBackNewHomeMethod == null) {
                mIsBackNewHomeMethod = Class.forName("com.miui.newhome.base.Settings").getDeclaredMethod("isBackNewHome");
                mIsBackNewHomeMethod.setAccessible(true);
            }
            // Static invocation with a null receiver; a null result would make the unboxing throw,
            // which the catch turns into true.
            result = (Boolean) mIsBackNewHomeMethod.invoke(null);
        } catch (Exception e) {
            Log.d("isBackNewHome", " reflect error");
            result = true;
        }
        return result;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("Launcher", "onNewIntent");
        RemoteAnimationFinishCallbackManager.getInstance().launcherOnNewIntent(Application.getInstance().isClickAppWaitForCallback());

        if (intent.getExtras() != null && intent.getExtras().getBoolean("android.intent.extra.FROM_HOME_KEY")) {
            startMiPay();
            dismissPullToSearchTips();
            dismissSlideToContentTips();
        }

        if (intent.getExtras() != null) {
            String locatedApp = intent.getStringExtra("locate_app");
            // A successful locate consumes the intent; a failed or intercepted one falls through
            // to normal home handling.
            if (!TextUtils.isEmpty(locatedApp) && locateApp(locatedApp)) {
                Log.d("Launcher", "onNewIntent locatedApp" + locatedApp);
                return;
            }
        }

        // Computed once and reused by every branch below, so all of them see the same focus state
        // even though closing views may change it.
        boolean alreadyOnHome = isAlreadyOnHome(intent);
        // With a floating view open in the normal state, a home press only closes the open views
        // and does no further home handling.
        if (alreadyOnHome && AbstractFloatingView.getTopOpenView(getDragLayer()) != null && isInState(LauncherState.NORMAL)) {
            AbstractFloatingView.closeOpenViews(getDragLayer(), isStarted(), 5119);
            Log.d("Launcher", "onNewIntent alreadyOnHome");
            return;
        }

        showAllAppsFromIntent(intent);

        if (isInState(LauncherState.ALL_APPS)) {
            if (isInShortcutMenuState() && alreadyOnHome) {
                setEditingState(7);
            } else if (!alreadyOnHome || mAppsView.onNewIntent()) {
            } else {
                mStateManager.goToStateBack(LauncherState.NORMAL);
                AnalyticalDataCollector.trackAllAppsClose(DeviceConfigs.usingFsGesture() ? "home_gesture" : "home_key");
            }
        } else if (isInState(LauncherState.FEED_STATE)) {
            if (getNewHomeView() != null) {
                getNewHomeView().onNewIntent(intent);
            }
            // Feed state is left unless the intent came from the feed itself, and then only if
            // back does not lead to the feed or home is already showing.
            if ((intent.getExtras() == null || !intent.getExtras().getBoolean("is_from_newhome")) && (!isBackNewHome() || alreadyOnHome)) {
                mStateManager.goToStateBack(LauncherState.NORMAL);
            }
        } else if (isInState(LauncherState.OVERVIEW)) {
            if (!InternalStateHandler.handleNewIntent(this, intent, mIsVisible) && isNeedHandleState(alreadyOnHome)) {
                AnalyticalDataCollectorForRecents.sendHideRecentsEvent("clickHomeKey");
                Utilities.announceForAccessibility(R.string.accessibility_recent_task_exit);
                clearRemoteAnimationProvider();
                mStateManager.exitOverviewStateIfNeed(true, false);
                StateManager.Companion.getInstance().sendEvent(new ExitRecentsOnNewIntentEvent());
            }
        } else if (isGoogleMinusScreenShowing()) {
            closeGooogleAssistantOverlay(true);
        } else {
            if (getRotationHelper() != null) {
                getRotationHelper().setCurrentStateRequest(0);
            }

            if (intent.getBooleanExtra("skip_reset_gesture_view_state", false)) {
                mSkipResetFsGestureViewState = true;
            }
            mIsNewIntentNow = true;
            // mIsNewIntentNow and the skip flag are set before this check, so they stay set even
            // when a locked activity stops the rest of the handling.
            if (isActivityLocked()) return;

            if (!isWorkspaceLoading()) {
                Log.d("Launcher", "onNewIntent Intent.ACTION_MAIN");
                if (Intent.ACTION_MAIN.equals(intent.getAction())) {
                    closeAllOverLauncherWindow("homekey");
                    if (mLauncherCallbacks != null && mLauncherCallbacks.onHomeIntent(intent)) {
                        Log.d("Launcher", "onNewIntent mLauncherCallbacks != null, " + mLauncherCallbacks);
                        return;
                    }
                    boolean hasFilterFlag = intent.getBooleanExtra("filter_flag", false);
                    // Only a home intent arriving within 100 ms of the last pause, or one carrying
                    // "filter_flag", gets the already-on-home handling; any other home intent
                    // returns here, before the thumbnail, search-edge and resize-frame cleanup
                    // below.
                    if (SystemClock.uptimeMillis() - mLastPausedTime <= 100 || hasFilterFlag) {
                        if (mLauncherCallbacks != null && mLauncherCallbacks.onHomeIntentAfterFilter(intent)) {
                            return;
                        }
                        if (alreadyOnHome) {
                            Log.d("Launcher", "onNewIntent alreadyOnHome");
                            onNewIntentWhenAlreadyOnHome();
                        } else if (isSearchBarMenuShowing()) {
                            mSearchBarContainer.hideMenu();
                        }
                    } else {
                        Log.d("Launcher", "onNewIntent hasFilterFlag:" + hasFilterFlag);
                        return;
                    }
                }

                if (isWidgetThumbnailViewShowing()) {
                    showWidgetsPreviewLayout(false);
                }
                mSearchEdgeLayout.finish();
                mDragLayer.clearAllResizeFrames();
            }
        }
    }

    /**
     * No state change while the recents opening animation runs; in half split mode on Android U
     * and later, only an intent arriving while home is already showing may exit recents.
     */
    private boolean isNeedHandleState(boolean alreadyOnHome) {
        if (StateManager.Companion.getInstance().isRecentOpeningAnimRunning()) {
            return false;
        }
        if (com.android.systemui.shared.recents.utilities.Utilities.atLeastAndroidU()) {
            if (SoscSplitScreenController.getInstance().isHalfSplitMode() || RecentsSoscController.getInstance().getRecentStateHelp().isPredictHalfSplitMode()) {
                return alreadyOnHome;
            }
        }
        return true;
    }

    boolean isAlreadyOnHome(Intent intent) {
        // An intent sent by this package is never treated as already on home, whatever the focus
        // state.
        if (TextUtils.equals(getResources().getString(R.string.package_tencent_mm), LauncherUtils.getSender(intent))) {
            Log.d("Launcher", "isAlreadyOnHome: false, com.tencent.mm");
            return false;
        }
        // The caller can force the already-on-home path; this is checked after the sender test, so
        // it cannot override that case.
        if (intent.getBooleanExtra("ignore_bring_to_front", false)) {
            return true;
        }
        boolean winFocus = mWindowFocus || isUseVirtualBottomInHalfSplitMode();
        Log.d("Launcher", "isAlreadyOnHome: " + mWindowFocus + ", " + isUseVirtualBottomInHalfSplitMode()
                + ", " + ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        // Home counts as already showing only when the window has focus (or the virtual bottom bar
        // is used in half split mode) and the intent did not bring the task to the front; a
        // brought-to-front intent means the user is arriving from another task.
        return winFocus && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
    }

    public boolean isUseVirtualBottomInHalfSplitMode() {
        if (StatusBarUtils.isForceFSGNavBar(getApplicationContext())) {
            return false;
        }
        if (!SoscSplitScreenController.getInstance().isSupportSosc()) {
            return false;
        }
        return LauncherSoscController.getInstance().getSoscEvent().isSoscSplit();
    }

    protected void showAllAppsFromIntent(Intent intent) {
        if (AndroidVersionUtils.ATLEAST_T && Intent.ACTION_SHOW_WORK_APPS.equals(intent.getAction()) && isDrawerMode()) {
            mStateManager.goToState(LauncherState.ALL_APPS, false);
            mAppsView.scrollToWorkPage();
        }
    }

    public void onGesturePerformAppToHome() {
        long startTime = System.currentTimeMillis();
        if (mHomeFeedContainer != null) {
            mHomeFeedContainer.performAppToHome();
            Log.d("Launcher", "performAppToHome:" + (System.currentTimeMillis() - startTime));
        }
        if (mLauncherCallbacks != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            mLauncherCallbacks.onFeedHomeIntent(intent);
            Log.d("Launcher", "onFeedHomeIntentCallback:" + (System.currentTimeMillis() - startTime));
        }
    }

    public void onNewIntentWhenAlreadyOnHome() {
        if (isWorkspaceLoading()) {
            return;
        }
        dismissPullToSearchTips();
        dismissSlideToContentTips();

        boolean uninstalling = mDropTargetBar.onCancelUninstall();

        if (mDefaultScreenPreviewView.getVisibility() != View.GONE) {
            showDefaultScreenPreviewView(false);
        }
        Log.d("Launcher", "onNewIntentWhenAlreadyOnHome isSearchBarMenuShowing：" + isSearchBarMenuShowing() + "," + isInShortcutMenuState());
        if (isSearchBarMenuShowing()) {
            mSearchBarContainer.hideMenu();
        } else if (isInShortcutMenuState()) {
            cancelShortcutMenu(7, new CancelShortcutMenuReason("event_home"));
        } else {
            boolean folderOpened = isFolderOpened();
            Log.d("Launcher", "onNewIntentWhenAlreadyOnHome closeFolder：" + mIsNewIntentNow + "," + mIsAppLocating);
            // A folder is kept open only while a new intent is being handled during an active app
            // locate, so the app just highlighted stays visible.
            if (folderOpened && (!mIsNewIntentNow || !mIsAppLocating)) {
                mCloseFolderByGesture = true;
                Log.d("Launcher", "onNewIntentWhenAlreadyOnHome closeFolder");
                closeFolder();
            }

            if (isInEditing()) {
                if (!mIsNewIntentNow || !mIsAppLocating) {
                    mCloseFolderByGesture = true;
                    closeFolder();
                }
                // When an uninstall was cancelled, leaving edit mode waits for the uninstall bar
                // to finish hiding, using the same duration as its animation.
                if (uninstalling) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setEditingState(7);
                        }
                    }, getResources().getInteger(R.integer.config_top_uninstall_dialog_visibility_anim_duration));
                } else {
                    AsyncTaskExecutorHelper.getEventBus().post(new EndSpringAnimatorMessage());
                    setEditingState(7, null, new EditStateChangeReason("event_home"));
                }
            } else if (!uninstalling && !folderOpened) {
                if (isMinusScreenShowing()) {
                    // Screen 1 here is taken to be the page next to the minus-one screen.
                    mMinusOneScreenView.snapToScreen(1);
                }
                if (!mWorkspace.isDefaultScreenShowing()) {
                    mWorkspace.moveToDefaultScreen(true);
                }
            }
        }
    }

    /**
     * Two home presses within the double-tap timeout trigger the action. The counter is reset to 0
     * after a trigger, so a third quick press starts a new pair instead of triggering again.
     */
    private void startMiPay() {
        if (mLastHomeClickedTime == 0) {
            mLastHomeClickedTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - mLastHomeClickedTime <= ViewConfiguration.getDoubleTapTimeout()) {
            mLastHomeClickedTime = 0;
            try {
                // getInt without a default throws when the setting is absent; the catch logs that
                // case and starts nothing.
                int value = Settings.Secure.getInt(getContentResolver(), "key_double_home_availability");
                if (value == 1) {
                    Intent intent = new Intent("com.miui.intent.action.DOUBLE_CLICK");
                    intent.setPackage("com.miui.tsmclient");
                    intent.putExtra("event_source", "com_miui_home");
                    startActivity(intent);
                }
            } catch (Exception e) {
                Log.d("Launcher", "startMiPay", e);
            }
        } else {
            mLastHomeClickedTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns true only when the app was found and its highlight started; the caller uses that to
     * stop further intent handling.
     */
    private boolean locateApp(String componentStr) {
        // While loading, a toast is shown and false is returned, so the intent continues as an
        // ordinary home intent.
        if (needInterceptLocateApp()) {
            Utilities.showImprovedToast(this, R.string.locate_apps_launcher_loading_tips, Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(componentStr)) {
            return false;
        }
        if (isDrawerMode()) {
            if (!isInState(LauncherState.ALL_APPS)) {
                mStateManager.goToState(LauncherState.ALL_APPS, false);
            }
        } else {
            if (!isInState(LauncherState.NORMAL)) {
                mStateManager.goToState(LauncherState.NORMAL, false);
            }
        }
        if (isFolderOpened()) {
            closeFolder(false);
        }
        if (isInEditing()) {
            setEditingState(7);
        }

        ComponentName componentName = Utilities.reConstructComponentName(componentStr);
        // The lookup uses only the current process user, so apps of other profiles are not found
        // here.
        int userId = LauncherUtils.getUserId(android.os.Process.myUserHandle());
        boolean isFound = false;
        if (isDrawerMode()) {
            ComponentKey targetKey = new ComponentKey(componentName, UserManagerCompat.getInstance(this).getUserForUserId(userId));
            AppInfo targetInfo = mAllAppsStore.getApp(targetKey);
            if (targetInfo != null) {
                if (isMinusScreenShowing()) {
                    mMinusOneScreenView.setCurrentScreen(1);
                }
                if (!isInState(LauncherState.ALL_APPS)) {
                    mStateManager.goToState(LauncherState.ALL_APPS, false);
                }
                isFound = mAppsView.locateApp(targetInfo);
                if (isFound) {
                    onStartHighlightLocatedApp();
                }
                return isFound;
            } else {
                return false;
            }
        } else {
            ShortcutInfo shortcutInfo = null;
            // Only the first match is located when the component has several shortcuts.
            List<ShortcutInfo> shortcutsList = getShortcutInfo(componentName, userId, 0, 11);
            if (shortcutsList != null && !shortcutsList.isEmpty()) {
                shortcutInfo = shortcutsList.get(0);
            }
            if (shortcutInfo != null) {
                isFound = locateAppInner(shortcutInfo);
                if (isFound) {
                    onStartHighlightLocatedApp();
                }
                return isFound;
            } else {
                return false;
            }
        }
    }

    private boolean needInterceptLocateApp() {
        // A drawer whose category view is not ready yet is treated as still loading.
        if (isDrawerMode() && mAppsView != null && mAppsView.getCurrentCategoryView() == null) {
            setAllAppsContainerInvisibleIfNeed();
            return true;
        }
        return !isFinishLoading();
    }

    /**
     * The highlight flag clears itself after 3 seconds; any earlier pending reset is removed first
     * so that repeated locates restart the timeout.
     */
    public void onStartHighlightLocatedApp() {
        mIsAppLocating = true;
        Utilities.useViewToRemoveCallbacks(mLocatedAppWatchDogRunnable);
        Utilities.useViewToPostDelay(mLocatedAppWatchDogRunnable, 3000L);
    }

    public void onFinishHighlightLocatedApp() {
        mIsAppLocating = false;
    }

    /**
     * Items in container -101 keep the current screen; any other item snaps to the screen its
     * screenId refers to.
     */
    private int getSnapToScreenIndexForLocate(ItemInfo item) {
        return item.container != -101L
                ? mWorkspace.getScreenIndexById(item.screenId) : mWorkspace.getCurrentScreenIndex();
    }

    /**
     * Returns false for a null shortcut or a folder item with no parent folder icon; otherwise
     * schedules the highlight chain on mHandler and returns true before any of it runs.
     */
    private boolean locateAppInner(final ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null) {
            return false;
        }
        final IFolderIcon folderIcon = getParentFolderIcon(shortcutInfo);
        // A shortcut inside a folder is located through the folder's own item, because the screen
        // to snap to is where the folder icon sits, not the item inside it.
        final int snapToScreenIndex = getSnapToScreenIndexForLocate(folderIcon != null ? ((IFolderInfo) folderIcon.getTag()).getItemInfo() : shortcutInfo);
        boolean changeScreen = snapToScreenIndex != mWorkspace.getCurrentScreenIndex();
        final int highlightInterval = this.getResources().getInteger(R.integer.config_app_locate_interval);
        // Total wait before the first highlight: the configured interval plus the 300 ms
        // screen-snap delay below, plus the longest snap duration when the target is on another
        // screen. With an interval of 500 and a snap max of 400, a screen change waits 1200 ms.
        int delay = highlightInterval + 300 + (changeScreen ? mWorkspace.getScreenSnapMaxDuration() : 0);

        // Leaves the minus-one screen first so the workspace is visible when the highlight starts.
        if (isMinusScreenShowing()) {
            mMinusOneScreenView.snapToScreen(1);
        }

        // -100: desktop, -101: hotseat
        if (shortcutInfo.container == -100L || shortcutInfo.container == -101L) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDragLayer.highlightLocatedApp(shortcutInfo.getBuddyIcon(), false);
                }
            }, delay);
        } else {
            // An item in neither the desktop nor the hotseat must live in a folder; without a
            // parent folder icon there is nothing to highlight or open.
            if (folderIcon == null) {
                return false;
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The returned animation length decides when the folder opens, so the folder
                    // does not open while its icon is still being highlighted.
                    final int animateInterval = mDragLayer.highlightLocatedApp(folderIcon, true);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openFolder((IFolderInfo) folderIcon.getTag(), folderIcon, IFolder.OpenFolderType.LOCATE_APP);

                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    final IFolderGridView folderGrid = mFolderCling.getFolder().getContent();
                                    folderGrid.smoothScrollToPos(shortcutInfo.cellX);

                                    // Row of the item inside the folder grid, 1-based: cellX 0
                                    // with 4 columns gives ceil(1/4) = 1, cellX 7 gives ceil(8/4)
                                    // = 2. Rows past the visible count, or a folder still
                                    // animating, get the longer 230 ms poll so scrolling can
                                    // settle.
                                    int row = (int) Math.ceil((shortcutInfo.cellX + 1.0) / folderGrid.getNumColumns());
                                    final int delay = row <= DeviceConfigs.getCellCountY() - 1 && !isFolderAnimating() ? 30 : 230;
                                    mAppLocateFolderScrollOffset = folderGrid.computeVerticalScrollOffset();
                                    folderGrid.getView().postOnAnimationDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            View shortcutView = folderGrid.getView().findViewWithTag(shortcutInfo);
                                            int scrollOffset = folderGrid.computeVerticalScrollOffset();
                                            // Highlight only once the scroll offset has stopped
                                            // changing between two polls; a matching view alone
                                            // may still be moving, and the highlight would land on
                                            // a stale position.
                                            if (shortcutView != null && mAppLocateFolderScrollOffset == scrollOffset) {
                                                mDragLayer.highlightLocatedApp((IShortcutIcon) shortcutView, false);
                                            } else if (!isFolderOpened()) {
                                                onFinishHighlightLocatedApp();
                                            } else {
                                                // Still scrolling: check again later
                                                mAppLocateFolderScrollOffset = scrollOffset;
                                                folderGrid.getView().postOnAnimationDelayed(this, delay);
                                            }
                                        }
                                    }, delay);
                                }
                            }, highlightInterval + 230);
                        }
                    }, animateInterval);
                }
            }, delay);
        }
        // The screen snap runs 300 ms in, ahead of the highlight, which already allows for this
        // delay plus the snap duration.
        if (changeScreen) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWorkspace.snapToScreen(snapToScreenIndex);
                }
            }, 300);
        }
        return true;
    }

    @Override
    public boolean isDestroyed() {
        return super.isDestroyed();
    }

    @Override
    public void onDestroy() {
        // Steps that must run even after a failed onCreate go first; fields set up only by a full
        // create are touched only after the mCreatedSuccessfully check.
        super.onDestroy();
        onDestroyBeforeCheckCreatedFlag();

        if (!mCreatedSuccessfully) {
            return;
        }

        onDestroyAfterCheckCreatedFlag();

        mStateManager.removeStateListener(this);
    }

    /**
     * Every field used here is null-checked or global, because this runs even when creation did
     * not complete.
     */
    private void onDestroyBeforeCheckCreatedFlag() {
        mLifecycleLog.onDestroy();
        UninstallReminderCloudControlHelper.onLauncherActivityDestroy();
        ScreenLoaderHelper.getInstance().release();
        unRegisterRussiaNetworkCallback();
        if (mUninstallController != null) {
            mUninstallController.releasePreloadedDialog();
        }
        if (mEditingEntryView != null) {
            mEditingEntryView.onDestroy();
        }
        if (mUnlockAnimationStateMachine != null) {
            mUnlockAnimationStateMachine.onDestroy();
        }

        unbindSetupWizardService();
        getLauncherMenuHelper().resetLauncherMenu();
        LauncherSoscController.getInstance().resetSoscEvent();
        MemoryUtils.removeTrimMemoryInSubThreadCallbacks();
        ConnectAnimManager.getInstance().resetManager();
        // reset RecentsAnimationHelper
        RecentsAnimationHelper.getInstance().reset();
        StateManager.Companion.getInstance().unbindLauncher(this);
        if (mUserUnlockController != null) {
            mUserUnlockController.unregisterBroadcastReceiver(this);
        }
    }

    private void onDestroyAfterCheckCreatedFlag() {
        mRecentsWiondowController.onLauncherDestroy();
        if (mAppWidgetHost != null) {
            mAppWidgetHost.stopWidgetHostListening();
        }

        if (mQuickSearchBarWidgetHost != null) {
            mQuickSearchBarWidgetHost.stopWidgetHostListening();
        }

        if (serviceDeliveryWidgetDelegate != null) {
            serviceDeliveryWidgetDelegate.stopWidgetHostListening();
        }
        if (mRotationHelper != null) {
            mRotationHelper.destroy();
        }
        if (slideUpDownTipsController != null) {
            slideUpDownTipsController.destroy();
        }
        if (getNewHomeView() != null) {
            getNewHomeView().onDestory();
        }
        disconnectFsGuestureService();

        Utilities.unregisterMiuiThumbnailAnimationHelper(Application.getInstance());

        final Application launcherApplication = Application.getLauncherApplication(this);

        // Only the activity registered as the current launcher, or any launcher in safe mode,
        // tears down shared state such as model callbacks and the application hook. Any other
        // instance kills the process and returns before the rest of the cleanup.
        if (Application.getLauncher() == this || SafeModeManager.INSTANCE.isSafeMode()) {
            TextKeyListener.getInstance().release();
            WallpaperUtils.onDestroy();
            IModel.Companion.getInstance().getLauncherModel().removeCallbacks(this);
            ProgressManager.getManager(this).clear();
            launcherApplication.onLauncherActivityDestroy();

            unbindDesktopItems();
            // Observer and listener unregistration is moved to the background thread; it reads
            // mNotificationCallback, which must still be set when the task runs.
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    unregisterContentObserver();
                    mNotificationCallback.unRegisterListener();
                }
            });
            if (mBroadcastReceiver != null) {
                unregisterReceiver(mBroadcastReceiver);
            }

            if(smallWindowStateCallbackForLauncher != null) {
                SmallWindowStateHelper.getInstance().removeCallback(smallWindowStateCallbackForLauncher);
            }
            if (mDesktopWallpaperManager != null) {
                mDesktopWallpaperManager.unregisterReceiver();
                mDesktopWallpaperManager.onDestroy();
            }
            IconProvider.onDestroy();

            mShakeMonitor.stopMonitorIfNeed();

            mWorkspace.onDestroy();
            mApplicationsMessage.onDestroy();

            notifyGadgetStateChanged(6);
            notifyMaMlStateChanged(6);
            // Stored in a static so it stays set after this instance is gone.
            sConfigurationChanged = this.isChangingConfigurations();
            LauncherAnimUtils.onDestroyActivity();
            GadgetFactory.resetMtzGadgetList();
            mForegroundTaskQueue.onDestroy();
            if (mFsGestureServiceBinded) {
                unbindService(serviceConnection);
            }

            // On big-screen low-memory devices a configuration-change destroy ends the process
            // rather than leaving the old instance's memory in place.
            if (sConfigurationChanged && SpecificDeviceConfig.isBigScreenLowMemory()) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
        mFolderTools.clearOldVersionRecommendStaticMemory();
        // Unregisters only objects that are registered, since the event bus is shared and some
        // holders may never have registered.
        doAllEventBusHandlers(object -> {
            if (AsyncTaskExecutorHelper.getEventBus().isRegistered(object)) {
                AsyncTaskExecutorHelper.getEventBus().unregister(object);
            }
        });
        if (mFolderCling != null) {
            mFolderCling.onDestory();
        }
        Optional.ofNullable(getLauncherIndicator()).ifPresent(LauncherIndicator::onDestroy);

        // Remove the sticky drag message
        AsyncTaskExecutorHelper.getEventBus().removeStickyEvent(DragMessage.class);
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onDestroy();
        }

        // A null token drops every pending runnable and message, including the locate-app chain,
        // so none of it runs against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        //reset MultiSelectMonitor
        MultiSelectMonitor.getMonitor().onDestroy();
        // reset BottomSheetMenu
        getLauncherMenuHelper().showBottomSheetMenu(false);
        dismissTransitionMenu();
        // Lifecycle code 5 is posted after the handlers above have been unregistered, so this
        // instance does not receive its own destroy message.
        AsyncTaskExecutorHelper.getEventBus().post(new LauncherLifecycleMessage(5));
        Utilities.unRegisterDisplayListener(this, mDisplayListener);

        if (mViewRootImplHook != null) {
            mViewRootImplHook.releaseHook();
        }
        if (mSoundPoolHelper != null) {
            mSoundPoolHelper.releaseAsync();
        }

        if (RecentsModel.getInstance(this).getTaskLoader() != null) {
            RecentsModel.getInstance(this).getTaskLoader().stopLoader();
        }

        if (mAppTransitionManager != null) {
            mAppTransitionManager.release();
            mAppTransitionManager = null;
        }

        if (getRecentsContainer() != null) {
            getRecentsContainer().onDestroy(getApplicationContext());
        }

        DimLayer.getInstance().removeDimLayer();
        FloatingIconView.onLauncherDestroy(this);
        if (mMIUIWidgetDeviceAdapter != null) {
            mMIUIWidgetDeviceAdapter.onDestroy();
        }
        mNotificationCallback.unRegisterNotificationChangeListener();

        BaseRecentsImpl baseRecentsImpl = mLauncherApp.getRecentsImpl();
        if (baseRecentsImpl != null && baseRecentsImpl.getNavStubView() != null) {
            baseRecentsImpl.getNavStubView().clearWhenLauncherDestroy();
        }
        LauncherSoscController.getInstance().unregister(this);
        DeviceConfig.setUnstableDialogShowed(false);
        if (DeviceConfigs.isSpecialFDevice()) {
            DeviceStateManager.unregisterFoldStateCallback(mFoldStateListenerHolder);
        }
        KeyguardStateListener.sInstance.unregisterKeyguardStateListenerIfNeed(mKeyguardLockedStateListener);
        HighContrastTextStateChangeHelper.getInstance().unRegisterHighContrastTextStateChangeListener(getWindow().getDecorView());
        InteractionJankMonitorWrapper.getInstance().removeCallbacksAndMessagesOfWorkerHandler();
    }

    @Override
    public void startSearch(String initialQuery, boolean selectInitialQuery,
            Bundle appSearchData, boolean globalSearch) {
        // Without the default-key buffer there is no typed text to feed the search, so the request
        // is ignored.
        if (mDefaultKeySsb == null) {
            return;
        }
        // A null query falls back to text typed on the home screen, and the buffer is cleared so
        // the same text is not used again.
        if (initialQuery == null) {
            initialQuery = getTypedText();
            clearTypedText();
        }
        try {
            ((SearchManager) getSystemService(Context.SEARCH_SERVICE))
                    .startSearch(
                            initialQuery, selectInitialQuery, getComponentName(), appSearchData, globalSearch);
        } catch (Exception exception) {
            makeUnableToStartActivityToast();
        }
    }


    public void onScreenOrientationChanged() {
        // The views touched below exist only after a full create.
        if (!mCreatedSuccessfully) {
            return;
        }
        hideAppViewIfNeed();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mEditingEntryView.getLayoutParams();
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.editing_entry_thumbnail_view_margin_left_right);
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.editing_entry_thumbnail_view_margin_left_right);

        if (isPreviewShowing()) {
            // The thumbnails are reloaded after the next layout pass, when the preview has its new
            // size. The listener removes itself so it fires once.
            mWorkspacePreview.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mWorkspacePreview.loadThumbnails(false);
                            mWorkspacePreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
            );

        }

        // Editing state 7 leaves the shortcut menu, whose anchor position is no longer valid after
        // rotation.
        if (isInShortcutMenuState()) {
            setEditingState(7);
        }

        dismissTransitionMenu();
        AsyncTaskExecutorHelper.getEventBus().post(new ScreenOrientationChanged());

    }

    public void setAllAppsSheetShowOrHide() {
        if (AllAppsSheet.shouldShow(this)) {
            // State 17 is switched to 7 before the sheet opens.
            if (mEditingState == 17) {
                setEditingState(7);
            }
            AllAppsSheet.show(this);
        } else {
            // Looks up the open floating view of type 1024; null means no sheet is showing and
            // there is nothing to close.
            AllAppsSheet allAppsSheet = (AllAppsSheet) AbstractFloatingView.getOpenView(
                    getDragLayer(), 1024);
            if (allAppsSheet != null) {
                allAppsSheet.close(false);
            }
        }
    }

    /**
     * Null or empty lists return at once. Otherwise each updater runs on the parallel executor;
     * this method does not wait, and a failure in any of them is only logged once all have
     * finished.
     */
    public void updateViewsSize(List<? extends WidgetSizeUpdater> views) {
        if (views == null || views.isEmpty()) {
            return;
        }
        final CompletableFuture<Void>[] futures = views.stream()
            .map(iUpdater -> CompletableFuture.runAsync(iUpdater::updateWidgetSize, AsyncTaskExecutorHelper.getParallelExecutor()))
                .toArray(CompletableFuture[]::new);

        CompletableFuture.allOf(futures)
            .thenRun(() -> MiuiHomeLog.debug("Launcher", "UpdateViewsSize executor shutdown"))
            .exceptionally(e -> {
                MiuiHomeLog.logE("Launcher", "UpdateViewsSize exception: " + e);
                return null;
            });
    }

    public void notifyWidgetSizeUpdate() {
        // Null views and views without a host are skipped; each remaining host view is asked for a
        // new layout before the size updates are started.
        for (MaMlWidgetView maMlWidgetView : mMaMlViews) {
            if (maMlWidgetView == null) {
                continue;
            }
            View hostView = maMlWidgetView.getHostView();
            if (hostView == null) {
                continue;
            }
            hostView.requestLayout();
        }

        updateViewsSize(mGadgets);
        updateViewsSize(mMaMlViews);
    }

    public void onScreenSizeChanged() {
        // The cached wallpaper is used while the views below are resized.
        WallpaperUtils.useCache();
        mSearchBarContainer.onScreenSizeChanged();
        mSearchBar.onScreenSizeChanged();
        mQuickSearchBarWidgetView.onScreenSizeChanged();
        mWorkspace.onScreenSizeChanged();
        mFolderCling.onScreenSizeChanged();
        mHotSeats.onScreenSizeChanged();
        mWorkspacePreview.onScreenSizeChanged();
        mEditingEntryView.onScreenSizeChanged();
        mLayoutPreviewView.onScreenSizeChanged();
        AbstractFloatingView.changeScreenSize(getDragLayer());
        // The shortcut menu is left (editing state 7) before the layer is resized, so no menu
        // stays open at the old size.
        if (isInShortcutMenuState()) {
            setEditingState(7);
        }
        mShortcutMenuLayer.onScreenSizeChanged();
        if (mAppsView != null) {
            mAppsView.onScreenSizeChanged();
        }
        Optional.ofNullable(getLauncherIndicator()).ifPresent(indicator -> indicator.refreshIndicator(true, false));
        if (mUninstallDialog != null) {
            mUninstallDialog.onScreenSizeChanged();
        }
        // Widgets are told their new size before the ScreenSizeChanged event goes out and before
        // the widget host itself is updated.
        notifyWidgetSizeUpdate();
        AsyncTaskExecutorHelper.getEventBus().post(new ScreenSizeChanged());
        mAppWidgetHost.onScreenSizeChanged();
        if (isInMultiWindowMode()) {
            setAllAppsSheetShowOrHide();
        }
        setUpEditAnimations(false);
    }

    @Override
    public boolean onSearchRequested() {
        if (DeviceConfig.isGlobalSearchEnable(this) && !isInEditing()) {
            startSearch(null, false, null, true);
        }
        return true;
    }

    @Override
    public boolean isWorkspaceLoading() {
        return this.mWorkspaceLoading;
    }

    public boolean isFinishLoading() {
        return this.mExecuteFinishLoading;
    }

    public boolean isUninstallDialogShowing() {
        return this.mDropTargetBar.isUninstallDialogShowing();
    }

    public void cancelUninstallDialog() {
        if (mDropTargetBar != null) {
            this.mDropTargetBar.onCancelUninstall(false);
        }
    }

    private void uninstallDialogBlackoutEffectWithoutAnim() {
        if (mDropTargetBar != null) {
            this.mDropTargetBar.uninstallDialogBlackoutEffectWithoutAnim();
        }
    }

    public boolean isWorkspaceLocked() {
        // An open folder also counts as locked, in addition to the uninstall dialog or its
        // animation.
        return this.mDropTargetBar.isUninstallDialogShowing() || this.mDropTargetBar.isUninstallAnimShowing() || isFolderOpened();
    }

    public boolean isActivityLocked() {
        boolean uninstallAnimShowing = false;
        // A missing drop target bar counts as no uninstall animation running.
        boolean isUninstallAnimShowing = mDropTargetBar==null?uninstallAnimShowing:this.mDropTargetBar.isUninstallAnimShowing();
        Log.d("Launcher",
                "isActivityLocked: mInAutoFilling: " + this.mInAutoFilling + ", mWaitingForResult: " + this.mWaitingForResult + ", !isFirstScreenLoaded: " + !isFirstScreenLoaded() + ", mIsAppLocating: " + this.mIsAppLocating + ", mDropTargetBar.isUninstallAnimShowing(): " + isUninstallAnimShowing);
        // Any pending state blocks the activity: auto-filling, waiting for a result, first screen
        // not loaded yet, app locating, or the uninstall animation.
        if (this.mInAutoFilling || this.mWaitingForResult || !isFirstScreenLoaded() || this.mIsAppLocating
                || isUninstallAnimShowing) {
            return true;
        }
        return false;
    }

    public boolean isFirstScreenLoaded() {
        return this.mFirstScreenLoaded;
    }

    public boolean isUninstallDialogAnimShowing() {
        return this.mDropTargetBar.isUninstallAnimShowing();
    }

    /**
     * Asks the workspace for a free slot near the item's requested cell and span; on success it
     * writes the chosen cell and screen back into itemInfo, and on failure it leaves itemInfo
     * untouched and returns null.
     */
    private CellLayout.CellInfo locateItem(ItemInfo itemInfo, CellScreen screen) {
        CellLayout.CellInfo result = mWorkspace.findSlot(screen.getCellLayout().getScreenId(), itemInfo.cellX, itemInfo.cellY, itemInfo.spanX, itemInfo.spanY, false);
        if (result == null) {
            return null;
        }
        itemInfo.cellX = result.cellX;
        itemInfo.cellY = result.cellY;
        itemInfo.screenId = result.screenId;
        return result;
    }

    public int addAppWidget(LauncherAppWidgetInfo appWidgetInfo, CellScreen screen) {
        // -1 in any of screenId, cellX or cellY means no position yet, so a free slot must be
        // searched for on the given screen.
        boolean hasPosition = appWidgetInfo.screenId != -1 && appWidgetInfo.cellX != -1 && appWidgetInfo.cellY != -1;

        CellLayout.CellInfo cellInfo;
        if (hasPosition) {
            // The widget already has a desktop position, so use it as is
            CellLayout.CellInfo item = new CellLayout.CellInfo();
            item.cellX = appWidgetInfo.cellX;
            item.cellY = appWidgetInfo.cellY;
            item.spanX = appWidgetInfo.spanX;
            item.spanY = appWidgetInfo.spanY;
            // -100 is the container value this class also passes to moveItemInDatabase for items
            // placed directly on the desktop.
            item.container = -100;
            item.screenId = appWidgetInfo.screenId;
            cellInfo = item;
        } else {
            cellInfo = locateItem(appWidgetInfo, screen);
        }
        if (cellInfo != null) {
            int appWidgetId = addAppWidgetWithoutFindPlaceAgain(appWidgetInfo, screen);
            if (appWidgetId != -1) {
                // Items with status 1 or add source 1004 skip the delayed install step; for the
                // rest it runs one second after the add, once the view has been posted.
                if (appWidgetInfo.status != 1 && appWidgetInfo.addSource != 1004) {
                    mWorkspace.postDelayed(()-> installWidget(appWidgetInfo), 1000);
                }
            }
            return appWidgetId;
        }
        return -1;
    }

    public int addAppWidgetWithoutFindPlaceAgain(LauncherAppWidgetInfo launcherAppWidgetInfo, CellScreen screen) {
        LauncherAppWidgetProviderInfo providerInfo;
        // mLastAddInfo records the item being added so the result handler can find it later;
        // startPending marks it on its cell layout only when that screen currently exists.
        mLastAddInfo = launcherAppWidgetInfo;
        CellLayout cellLayout = mWorkspace.getCellLayoutById(launcherAppWidgetInfo.screenId);
        if (cellLayout != null) {
            mLastAddInfo.startPending(cellLayout);
        }
        int reuseId = launcherAppWidgetInfo.getAppWidgetId();
        // A new host id is allocated on every call, even when the item already carries one; the
        // old id is kept in reuseId only so its state can be moved across.
        int appWidgetId = this.mAppWidgetHost.allocateAppWidgetId();
        launcherAppWidgetInfo.appWidgetId = appWidgetId;
        // originWidgetId is set once, from the first id ever allocated for this item, and later
        // reallocations leave it unchanged.
        if (launcherAppWidgetInfo.originWidgetId < 0) {
            launcherAppWidgetInfo.originWidgetId = appWidgetId;
        }
        // A previous id that differs from the new one means the widget is moved to the new id
        boolean replaceWidget = reuseId > 0 && reuseId != appWidgetId;
        try {
            Bundle options = WidgetHostViewLoader.getDefaultOptionsForWidget(this, PendingAddWidgetInfo.newInstance(launcherAppWidgetInfo));
            if (WidgetUtils.bindAppWidgetIdIfAllowed(this, appWidgetId, launcherAppWidgetInfo.user, launcherAppWidgetInfo.getProvider(), options)) {
                providerInfo = LauncherAppWidgetProviderInfo.fromProviderInfo(this, this.mAppWidgetManager.getAppWidgetInfo(appWidgetId));
                if (replaceWidget) {
                    MIUIWidgetCompat.move(reuseId, appWidgetId);
                }
            } else {
                providerInfo = null;
            }
        } catch (IllegalArgumentException e) {
            this.mErrorBar.showError(R.string.failed_to_drop_widget_invalid);
            return -1;
        }
        // The config activity is started only for a freshly bound provider that asks for
        // configuration; a failed bind (null providerInfo) or a moved widget takes the direct
        // completion path below.
        if (providerInfo == null || !providerInfo.needsConfigure() || replaceWidget) {
            String pkg = launcherAppWidgetInfo.getProvider().getPackageName();
            String cls = launcherAppWidgetInfo.getProvider().getClassName();
            Intent createShortcutIntent = new Intent("android.intent.action.MAIN", null);
            createShortcutIntent.addCategory("android.intent.category.DEFAULT");
            createShortcutIntent.putExtra("appWidgetId", appWidgetId);
            if (pkg != null && cls != null) {
                createShortcutIntent.setClassName(pkg, cls);
            } else {
                createShortcutIntent.setAction("android.intent.action.CREATE_SHORTCUT");
                createShortcutIntent.putExtra("android.intent.extra.shortcut.NAME", launcherAppWidgetInfo.mLabel);
            }
            createShortcutIntent.putExtra("ScreenID", screen.getCellLayout().getScreenId());
            // Feeds the result through the same path as a configuration activity returning with
            // request code 5 and RESULT_OK (-1), so a widget that needs no configuration step, or
            // that is being moved to a new id, finishes adding without starting another activity.
            onActivityResult(5, -1, createShortcutIntent);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("start appWidgetProvider config activity(");
            sb.append(providerInfo.providerInfo.configure);
            sb.append(")");
            Log.d("Launcher", sb.toString());
            this.mAppWidgetHost.startConfigActivity(this, appWidgetId, 5);
        }
        return appWidgetId;
    }

    public void reloadGadget(int id) {
        // Iterates over a copy because addGadget appends to mGadgets while the loop runs, which
        // would otherwise break the iterator.
        Iterator it = new ArrayList(mGadgets).iterator();
        while (it.hasNext()) {
            Gadget gadget = (Gadget) it.next();
            GadgetInfo gadgetInfo = (GadgetInfo) gadget.getTag();
            if (gadgetInfo.getGadgetId() == id) {
                CellLayout cellLayout = mWorkspace.getCellLayoutById(gadgetInfo.screenId);
                // A gadget whose screen has no cell layout is left in place and not reloaded.
                if (cellLayout != null) {
                    cellLayout.removeChild(gadgetInfo);
                    mGadgets.remove(gadget);
                    gadget.onDestroy();
                    // The reloaded gadget is not written to the database again, since its record
                    // already exists.
                    addGadget(gadgetInfo, false, null);
                }
            }
        }
    }

    View addGadget(GadgetInfo gadgetInfo, boolean addToDatabase, Predicate<Gadget> filter) {
        ViewGroup view;
        Gadget gadget = GadgetFactory.createGadget(this, gadgetInfo);
        if (gadgetInfo.isMtzGadget()) {
            LauncherMtzGadgetView mtzView = (LauncherMtzGadgetView) LayoutInflater.from(this).inflate(R.layout.launcher_mtz_gadget, null);
            view = mtzView;
            view.setContentDescription(gadgetInfo.getMtzTitle());
            mtzView.setGadget(gadget);
        } else {
            view = gadget;
        }
        // This check comes after the themed-gadget branch, which calls setGadget with the possibly
        // null gadget; a null factory result still leaves nothing added.
        if (gadget == null) {
            return null;
        }
        // A rejecting filter drops the gadget before any database write or workspace insertion.
        if (filter != null && !filter.test(gadget)) {
            return null;
        }
        // The gadget and its view carry their item info, as the workspace's other items do.
        gadget.setTag(gadgetInfo);
        view.setTag(gadgetInfo);
        if (addToDatabase) {
            mModel.insertItemToDatabase(this, gadgetInfo);
        }
        // Lifecycle order matters: onAdded and onCreate run before the view is placed, onResume
        // only for the visible screen, and edit mode is applied last.
        gadget.onAdded();
        gadget.onCreate();
        mWorkspace.addInScreen(view, gadgetInfo.screenId, gadgetInfo.cellX, gadgetInfo.cellY, gadgetInfo.spanX, gadgetInfo.spanY, false);
        mWorkspace.requestLayout();
        this.mGadgets.add(gadget);
        if (this.mWorkspace.isIdInCurrentScreen(gadgetInfo.screenId)) {
            gadget.onResume();
        }
        if (isInEditing()) {
            gadget.onEditNormal();
        }
        // Themed gadgets may be backed by a mock app widget that needs a bound id
        ComponentName fakeComponentName = gadgetInfo.getMtzMockWidgetProvider();
        if (fakeComponentName != null) {
            try {
                int mockWidgetId = gadgetInfo.getMtzMockWidgetId();
                // The mock widget id is reused only while the widget manager still knows it;
                // otherwise a new id is allocated and stored on the gadget info before binding.
                if (mockWidgetId == -1 || this.mAppWidgetManager.getAppWidgetInfo(mockWidgetId) == null) {
                    mockWidgetId = this.mAppWidgetHost.allocateAppWidgetId();
                    gadgetInfo.setMtzMockWidgetId(mockWidgetId);
                }
                WidgetUtils.bindAppWidgetIdIfAllowed(this, mockWidgetId, gadgetInfo.getUser(), fakeComponentName, null);
            } catch (IllegalArgumentException ignore) {
            }
        }
        return view;
    }

    public View addMaMl(MaMlWidgetInfo maMlWidgetInfo, boolean addToDatabase, Predicate<MaMlHostView> filter) {
        MaMlWidgetView view = MaMlWidgetView.from(maMlWidgetInfo);
        // The view and info are tracked before the filter runs, so a rejected item still stays in
        // mMaMlViews and mMaMlItems.
        mMaMlViews.add(view);
        this.mMaMlItems.add(maMlWidgetInfo);
        if (filter != null && !filter.test(view.getHostView())) {
            return null;
        }
        if (addToDatabase) {
            this.mModel.insertItemToDatabase(this, maMlWidgetInfo);
            AnalyticalDataCollector.trackInstallMiuiWidget(this, maMlWidgetInfo);
        }
        this.mWorkspace.addInScreen(view, maMlWidgetInfo.screenId, maMlWidgetInfo.cellX, maMlWidgetInfo.cellY,
                maMlWidgetInfo.spanX, maMlWidgetInfo.spanY, false);
        this.mWorkspace.requestLayout();
        // Only a widget on the currently shown screen is resumed here; others stay paused until
        // their screen is shown.
        if (maMlWidgetInfo.screenId == this.mWorkspace.getCurrentScreenId()) {
            view.onResume();
        }
        return view;
    }

    public View addServiceDelivery(ItemInfo itemInfo, boolean addToDb) {
        // Anything other than a ServiceDeliveryInfo is rejected with null before any view is
        // created or any database row is written.
        if (!(itemInfo instanceof ServiceDeliveryInfo)) {
            Log.e("Launcher", "itemInfo is not a LauncherAppWidgetInfo " + itemInfo);
            return null;
        }
        LauncherAppWidgetHostViewContainer hostView = this.serviceDeliveryWidgetDelegate.createWidget((ServiceDeliveryInfo) itemInfo);
        if (addToDb) {
            this.mModel.insertItemToDatabase(this, itemInfo);
        }
        hostView.setTag(itemInfo);
        this.mWorkspace.addInScreen(hostView, itemInfo.screenId, itemInfo.cellX, itemInfo.cellY, itemInfo.spanX, itemInfo.spanY, false);
        // The item is tracked and reported only after it has been placed on the workspace.
        this.mServiceDeliveryItems.add((ServiceDeliveryInfo) itemInfo);
        AnalyticalDataCollector.trackInstallMiuiWidget(this, (ServiceDeliveryInfo) itemInfo);
        return hostView;
    }

    public void insertNewScreen(int screenId, Runnable runnable) {
        // The task fields are placeholders; only run() is used, to call the optional callback once
        // the new screen is ready.
        mWorkspace.insertNewScreen(screenId, new WaitForAddScreenReadyTask(null , -1L, 0L, 0, 0, true, null) {
            @Override
            public void run() {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    public boolean alreadyHasGadget(int gadgetId) {
        Iterator it = this.mGadgets.iterator();
        while (it.hasNext()) {
            if (((GadgetInfo) ((Gadget) it.next()).getTag()).getGadgetId() == gadgetId) {
                return true;
            }
        }
        return false;
    }

    public void startActivityForCreateShortcut(Intent intent) {
        startActivityForResult(intent, 1);
    }

    void onDropShortcut(IDragObject dragObject, Intent dataIntent) {
        mLastAddInfo = (ItemInfo) Optional.ofNullable(dragObject).map(IDragObject::getDragInfo).orElse(null);
        // Items carrying their own shortcut config activity are configured through it; everything
        // else goes through the plain create-shortcut request, code 1.
        if (mLastAddInfo != null && (mLastAddInfo instanceof ShortcutConfigActivityInfo)) {
            startConfigActivity();
        } else {
            startActivityForCreateShortcut(dataIntent);
        }
    }

    private void startConfigActivity() {
        CellLayout cellLayout = mWorkspace.getCellLayoutById(mLastAddInfo.screenId);
        if (cellLayout != null) {
            mLastAddInfo.startPending(cellLayout);
        }
        ((ShortcutConfigActivityInfo) mLastAddInfo).startConfigActivity(this, 1);
    }

    View onDropToggleShortcut(IDragObject dragObject) {
        mLastAddInfo = dragObject == null ? null : (ItemInfo) dragObject.getDragInfo();
        // dragObject is dereferenced here without a null check, so a null drag object throws even
        // though the line above allows it.
        ShortcutInfo searchInfo = (ShortcutInfo) (dragObject.getDragInfo());
        return completeAddShortcutToggle(searchInfo.getToggleId(), searchInfo.screenId);
    }

    View onDropSettingShortcut(IDragObject dragObject) {
        mLastAddInfo = dragObject == null ? null : (ItemInfo) dragObject.getDragInfo();
        Intent newIntent = ((ShortcutInfo) (dragObject.getDragInfo())).mIntent;
        return completeAddShortcut(newIntent);
    }

    IFolderIcon addFolderToCurrentScreen(IFolderInfo folderInfo, int cellX, int cellY) {
        // An open folder is closed first, before a folder icon is placed on the current screen.
        closeFolder();
        IFolderIcon view;
        // An id of -1 means the folder has no database row yet, so a new folder is created;
        // otherwise the existing one is inflated and its row is moved to the desktop container
        // (-100) at the given cell.
        if (folderInfo.getItemInfo().id == -1L) {
            view = createNewFolder(mWorkspace.getCurrentScreenId(), cellX, cellY);
        } else {
            view = IFolderTools.Companion.getInstance().fromXml(this, this.mWorkspace.getCurrentCellLayout(), folderInfo, this.mFolderManager);
            this.mModel.moveItemInDatabase(this, folderInfo.getItemInfo(), -100, mWorkspace.getCurrentScreenId(), cellX, cellY);
            Log.d("Launcher", "addFolderToCurrentScreen, info=" + folderInfo.getItemInfo().printDetail());
        }
        View folderView = view.asType(View.class);
        // The last argument is true while the workspace or activity is locked or still loading.
        this.mWorkspace.addInCurrentScreen(folderView, cellX, cellY, 1, 1, isWorkspaceLocked() || isActivityLocked() || isWorkspaceLoading());
        folderView.setOnClickListener(this);
        return view;
    }

    IFolderIcon createNewFolder(long screenId, int x, int y) {
        return createNewFolder(screenId, x, y, null);
    }

    public IFolderIcon createNewFolder(long screenId, int x, int y, String title) {
        FolderIconConvertSizeController folderIconConvertSizeController = FolderIconConvertSizeController.INSTANCE;
        // Both spans come from folder size type 2 in the convert-size controller.
        int spanX = folderIconConvertSizeController.getFolderSpanXFromType(2);
        int spanY = folderIconConvertSizeController.getFolderSpanYFromType(2);

        IFolderInfo iFolderInfo = mFolderManager.createNewFolder(this, screenId, x, y, spanX, spanY, title);
        return (IFolderIcon) IIcon.Impl.instance.createDesktopIcon(mWorkspace.getCurrentCellLayout(), iFolderInfo.getItemInfo());
    }

    @Override
    public void preRemoveItem(View item) {
        ViewGroup parent = (ViewGroup) item.getParent();
        if (parent instanceof CellLayout) {
            ((CellLayout) parent).preRemoveView(item);
        }
    }

    @Override
    public void removeFolder(View child) {
        ViewGroup parent = (ViewGroup) child.getParent();

        IFolderInfoEx folder = (IFolderInfoEx) child.getTag();
        // A folder view that is detached or has no info is logged and left alone, so nothing is
        // deleted from the database.
        if (parent == null || folder == null) {
            Log.d("Launcher", "removeFolder failed, parent:" + parent + ",info:" + folder, KtUtilsKt.newThrowableIfDebug());
            return;
        }
        // Order: detach the view, delete the folder's contents from the database, drop the folder
        // from the manager, then refill the freed cells.
        removeFromItsContainer(child);
        this.mModel.deleteUserFolderContentsFromDatabase(this, (ItemInfo) folder);
        removeFolder(folder);
        fillEmpty(folder.getItemInfo());
        folder.getPreinstallManager().onFolderDeleted();
    }

    /**
     * Removes the given folder through the folder manager.
     *
     * @param folderInfo
     *            The folder to remove.
     */
    public void removeFolder(IFolderInfo folderInfo) {
        this.mFolderManager.remove(folderInfo);
    }

    private void updateNavigationBarColor() {
        // The navigation bar is made transparent only in full-screen gesture mode, and only when a
        // window exists.
        if (DeviceConfigs.usingFsGesture() && getWindow() != null) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Registers every settings observer this launcher depends on. Most observers are registered
     * with notifyForDescendants false, so they fire only for the exact settings URI. The ones
     * registered with true also fire for child URIs. The calls to onChange(false) at the end push
     * the current values into the launcher once, because an observer only reacts to later changes.
     */
    private void registerContentObservers() {
        ContentResolver resolver = this.getContentResolver();
        resolver.registerContentObserver(android.provider.Settings.Secure.getUriFor("constant_lockscreen_info"),
                                    false, mConstantLockScreenInfoObserver);
        // Descendant notification is on, so a change to any URI under the widget reset URI reaches
        // mWidgetObserver.
        resolver.registerContentObserver(ILauncherProvider.CONTENT_APPWIDGET_RESET_URI, true, mWidgetObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("light_speed_app"),
                         false, mSpeedOfLightObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("lock_wallpaper_provider_authority"),
                false, mLockWallpaperObserver);
        resolver.registerContentObserver(Settings.Global.getUriFor("force_fsg_nav_bar"), false, mImmersiveNavigationBarObserver);
        // Gesture state is read once here instead of through an observer.
        DeviceConfigs.updateGestureEnable(this);
        // The navigation bar color update is posted, not called directly, so it runs after the
        // current main-thread work finishes.
        mHandler.post(() -> BaseLauncher.this.updateNavigationBarColor());
        resolver.registerContentObserver(Settings.System.getUriFor("button_voice_service"), true, mVoiceServiceObserver);
        // The same observer is registered on three search-edge keys. Any one of them changing
        // refreshes mSearchEdgeLayout settings once per notification.
        resolver.registerContentObserver(Settings.System.getUriFor("QSB_SCROLL_OPTION_STATUS"), true, mGlobalEdgeObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("QSB_SCROLL_ENTRANCE_STATUS"), true, mGlobalEdgeObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("launchMiBrowserWhileSwipe"), true, mGlobalEdgeObserver);
        // The key is built with LauncherGestureController.formatKey, so it must match the key the
        // gesture controller reads. Registering the raw name would observe a different setting.
        resolver.registerContentObserver(Settings.System.getUriFor(LauncherGestureController
                .formatKey("launcher_pulldown_gesture")),
                true, mPullDownSettingsObserver);
        resolver.registerContentObserver(Settings.System.getUriFor(LauncherGestureController
                .formatKey("launcher_slideup_gesture")),
                true, mSlideUpSettingsObserver);
        resolver.registerContentObserver(Settings.Secure.getUriFor("com.miui.newhome.preferences.key_can_use_new_home"), true, mHomeFeedWhiteListObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("launcher_app_delete_sound_effect"),
                false, mSoundEffectObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("open_personal_assistant"),
                false, mAssistantOpenObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("elderly_mode"),
                false, mElderlyManObserver);
        resolver.registerContentObserver(Settings.Global.getUriFor("hide_gesture_line"),
                false, mHideGestureLineListener);
        // The color-mode observers exist only on wide color gamut devices.
        // unregisterContentObserver checks the same condition, so both sides stay paired as long
        // as that answer does not change while the activity lives.
        if (DeviceConfigs.isSupportWideColorGamutDevice(this)) {
            resolver.registerContentObserver(Settings.System.getUriFor("screen_optimize_mode"),
                    true, mColorModeObserver);
            resolver.registerContentObserver(Settings.System.getUriFor("color_space_mode"),
                    true, mColorModeObserver);
        }
        // This URI belongs to another app's provider. Any exception from registering it is
        // swallowed, so its absence never stops the rest of registration. In that case
        // mSecurityHideObserver simply never fires.
        try {
            resolver.registerContentObserver(Uri.parse("content://com.miui.securitycenter.provider/update_privacyapps_icon"), true, mSecurityHideObserver);
        } catch (Exception ignored) {
        }
        // The null check makes a repeated registration a no-op. Without it, a second call would
        // create a new observer and orphan the registered one. Its handler is tied to the main
        // looper explicitly, so callbacks run on the UI thread whatever thread calls this.
        if (DualClockUtils.isSupportDualClock() && mDualClockObserver == null) {
            mDualClockObserver = new DualClockObserver(new Handler(Looper.getMainLooper()));
            resolver.registerContentObserver(Settings.System.getUriFor("auto_dual_clock"), false, mDualClockObserver);
            resolver.registerContentObserver(Settings.System.getUriFor("resident_id"), false, mDualClockObserver);
            resolver.registerContentObserver(Settings.System.getUriFor("resident_timezone"), false, mDualClockObserver);
        }
        // The search bar observer is created lazily and tracked by a nullable field, so it is
        // registered through its own guarded helper.
        registerSearchBarObserver();
        resolver.registerContentObserver(Settings.Global.getUriFor("is_default_icon"), false, mIsDefaultIconObserver);
        // The default icon flag is applied right away so the initial state matches the setting
        // before any change arrives.
        mIsDefaultIconObserver.onChange(false);

        TransitionAnimDurationHelper.getInstance().registerAnimDurationRatioObserver(resolver);
        resolver.registerContentObserver(MiuiSettingsUtils.getSystemAnimationObserverUri(), false,
                mSystemAnimationObserver);

        resolver.registerContentObserver(Settings.System.getUriFor("miui_home_lock_screen_cells"),
                false, mScreenCellsLockedObserver);

        resolver.registerContentObserver(Settings.System.getUriFor("miui_home_enable_auto_fill_empty_cells"),
                false, mAutoFillEmptyObserver);

        resolver.registerContentObserver(Settings.System.getUriFor("miui_home_no_word_model"),
                false, mNoWordModelObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("lock_screen_mode"),
                false, mDoubleTapLockObserver);
        resolver.registerContentObserver(Settings.System.getUriFor("miui_home_only_widget_no_word_model"),
                false, mOnlyWidgetNoWordModelObserver);

        if (MonochromeUtils.isSupportMonochrome()) {
            resolver.registerContentObserver(Settings.System.getUriFor("key_monochrome_color"),
                    false, mMonochromeObserver);
        }
        resolver.registerContentObserver(Settings.System.getUriFor("key_screen_zoom_level"),
                false, mAccessibilityDisplaySizeObserver);
        resolver.registerContentObserver(android.provider.Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES),
                false, mAccessibilityTalkBackObserver);

        // These initial onChange(false) calls come after the registrations. A change made between
        // reading and registering would otherwise be missed.
        mScreenCellsLockedObserver.onChange(false);
        mAutoFillEmptyObserver.onChange(false);
        mSystemAnimationObserver.onChange(false);
        mDoubleTapLockObserver.onChange(false);
        mPullDownSettingsObserver.onChange(false);
        mUsbDebugSwitchObserver.registerUsbSwitchObserver();
    }

    /**
     * Reverses registerContentObservers. Observers that are set lazily are nulled after they are
     * unregistered, so a later register call creates fresh ones.
     */
    private void unregisterContentObserver() {
        ContentResolver resolver = this.getContentResolver();
        resolver.unregisterContentObserver(mConstantLockScreenInfoObserver);
        resolver.unregisterContentObserver(mWidgetObserver);
        resolver.unregisterContentObserver(mSpeedOfLightObserver);
        resolver.unregisterContentObserver(mLockWallpaperObserver);
        resolver.unregisterContentObserver(mImmersiveNavigationBarObserver);
        resolver.unregisterContentObserver(mVoiceServiceObserver);
        resolver.unregisterContentObserver(mGlobalEdgeObserver);
        resolver.unregisterContentObserver(mSoundEffectObserver);
        resolver.unregisterContentObserver(mAssistantOpenObserver);
        resolver.unregisterContentObserver(mPullDownSettingsObserver);
        resolver.unregisterContentObserver(mSlideUpSettingsObserver);
        resolver.unregisterContentObserver(mHomeFeedWhiteListObserver);
        resolver.unregisterContentObserver(mElderlyManObserver);
        resolver.unregisterContentObserver(mHideGestureLineListener);
        // This check must match the one used during registration. Unregistering an observer that
        // was never registered is avoided for devices without wide color gamut.
        if (DeviceConfigs.isSupportWideColorGamutDevice(this)) {
            resolver.unregisterContentObserver(mColorModeObserver);
        }
        // Mirrors the guarded registration of the external provider observer. A failure here does
        // not stop the remaining observers from being unregistered.
        try {
            resolver.unregisterContentObserver(mSecurityHideObserver);
        } catch (Exception ignored) {
        }
        // Nulling the field lets registerContentObservers create and register a new dual clock
        // observer next time.
        if (mDualClockObserver != null) {
            resolver.unregisterContentObserver(mDualClockObserver);
            mDualClockObserver = null;
        }
        unregisterSearchBarObserver();

        resolver.unregisterContentObserver(mIsDefaultIconObserver);
        TransitionAnimDurationHelper.getInstance().unregisterAnimDurationRatioObserver(resolver);
        resolver.unregisterContentObserver(mSystemAnimationObserver);
        resolver.unregisterContentObserver(mScreenCellsLockedObserver);
        resolver.unregisterContentObserver(mAutoFillEmptyObserver);
        resolver.unregisterContentObserver(mNoWordModelObserver);
        resolver.unregisterContentObserver(mOnlyWidgetNoWordModelObserver);
        resolver.unregisterContentObserver(mDoubleTapLockObserver);
        resolver.unregisterContentObserver(mAccessibilityDisplaySizeObserver);
        resolver.unregisterContentObserver(mAccessibilityTalkBackObserver);
        if (MonochromeUtils.isSupportMonochrome()) {
            resolver.unregisterContentObserver(mMonochromeObserver);
        }
        mUsbDebugSwitchObserver.unregisterUsbSwitchObserver();
    }

    /**
     * Registers only when no observer exists yet and the search bar setting is not hidden. Calling
     * it twice registers once.
     */
    private void registerSearchBarObserver() {
        if (mSearchBarObserver == null && !SearchBarConfig.isHideSearchBarSetting()) {
            mSearchBarObserver = new SearchBarObserver(new Handler(Looper.getMainLooper()));
            getContentResolver().registerContentObserver(Settings.System.getUriFor("key_home_screen_search_bar"), false, mSearchBarObserver);
        }
    }

    /**
     * Safe to call when nothing is registered. Clearing the field allows registerSearchBarObserver
     * to run again.
     */
    private void unregisterSearchBarObserver() {
        if (mSearchBarObserver != null) {
            getContentResolver().unregisterContentObserver(mSearchBarObserver);
            mSearchBarObserver = null;
        }
    }

    /**
     * The old SDK flag is kept so the editing entry view reloads only when wallpaper SDK
     * availability actually flips, not on every call.
     */
    public void updateWallpaperEffectVisibility() {
        boolean oldWSDK = DeviceConfig.isHasWallpaperSDK;
        DeviceConfig.isHasWallpaperSDK = WallpaperUtils.isHasWallpaperSDK();
        if (getEditingEntryView() != null
            && oldWSDK != DeviceConfig.isHasWallpaperSDK) {
            getEditingEntryView().setIsReload(true);
        }
    }

    /**
     * Update title tips
     *
     * @param currentPackageName A further package name, besides the current light speed one, whose shortcuts are passed on.
     */
    private void updateTitleTip(Collection collection, Consumer<ShortcutInfo> consumer,
                                String currentPackageName) {
        // The collection is copied into a set first. Duplicate shortcuts reach the consumer only
        // once, and the consumer may change the source collection without breaking the loop. The
        // raw Collection is assumed to hold only ShortcutInfo; any other element fails with
        // ClassCastException in the loop.
        HashSet<ShortcutInfo> itemInfos;
        itemInfos = new HashSet<>(collection);
        for (ShortcutInfo item : itemInfos) {
            String pkgName = item.getPackageName();
            // TextUtils.equals treats two nulls as equal. A shortcut with a null package matches
            // when either compared package name is null.
            if (TextUtils.equals(mCurrentLightSpeedIconPackageName, pkgName) || TextUtils.equals(currentPackageName, pkgName)) {
                consumer.accept(item);
            }
        }
    }

    public LauncherGestureController getLauncherGestureController() {
        return mLauncherGestureController;
    }

    public void addOrRemoveNewHome() {
        // The feed container may be absent; avoid NPE
        if (mHomeFeedContainer == null) {
            return;
        }

        // Keeps the feed view in step with the gesture setting. It is created only when
        // slide-to-open is supported and the view is absent, and removed only when unsupported and
        // present. Repeated calls do nothing.
        if (mLauncherGestureController.isSupportSlideOpenHomeFeed()) {
            if (!mHomeFeedContainer.isExistNewHomeView()) {
                mHomeFeedContainer.createNewHomeView(mDragLayer.getFeedSwipeController(), mFeedTransController);
            }
        } else if (mHomeFeedContainer.isExistNewHomeView()) {
            mHomeFeedContainer.removeNewHomeView(this, mFeedTransController);
        }
    }

    private void updateAssistantOpen() {
        // Defaults to true when the setting has never been written.
        mAssistantOpen = LauncherUtils.getBooleanValueFromMiuiSettings(
                this, "open_personal_assistant", true);
    }

    public boolean isAssistantOpen() {
        return mAssistantOpen;
    }

    public void reloadSearchBarIfNeed() {
        // The type is sampled before and after the refresh. All relayout work below runs only when
        // the type really changed.
        int oldSearchBarType = SearchBarConfig.getCurrentSearchBarType();
        SearchBarConfig.refreshSearchBarType();
        int newSearchBarType = SearchBarConfig.getCurrentSearchBarType();
        if (oldSearchBarType != newSearchBarType) {
            // Style data is rebuilt on the background thread so the main thread does not block on
            // it.
            BackgroundThread.post(() -> SearchBarStyleData.getInstance().initData(false));
            // The cell counts are captured before loadScreenSize, which may change them.
            // changeCellCount needs both the old and the new grid, for example moving from 4x6 to
            // 4x5.
            int lastColumnCount = DeviceConfigs.getCellCountX();
            int lastRowCount = DeviceConfigs.getCellCountY();
            LauncherLayoutType.getInstance().updateTypeWhenSearchBarChange();
            boolean newConfig = DeviceConfig.INSTANCE.get(this).loadScreenSize(
                    this, getResources(), 10, null);
            if (SearchBarConfig.isSearchBarVisibleChanged()) {
                mSearchBarContainer.refreshSearchBarEnable();
                mSearchBarContainer.hideMenu();
            }
            if (mSearchBarContainer != null && SearchBarConfig.isSupportQuickSearchBar()) {
                // Only type 4 counts as the quick search bar being visible. onUserQsbToggle is
                // called only when the visibility flips.
                boolean oldSearchBarVisible = oldSearchBarType == 4;
                boolean newSearchBarVisible = newSearchBarType == 4;
                if (oldSearchBarVisible != newSearchBarVisible) {
                    mSearchBarContainer.onUserQsbToggle(newSearchBarVisible);
                }

            }
            if (DeviceConfig.isScreenSizeChanged()) {
                onScreenSizeChanged();
            }
            Optional.ofNullable(getLauncherIndicator()).ifPresent(indicator -> indicator.refreshIndicator());
            // A new screen configuration confirms the current cells, reflows the workspace from
            // the old grid to the new one, and then reapplies the preview layout.
            if (newConfig) {
                screenCellsChangeConfirmed(DeviceConfigs.getCurrentScreenCells());
                mWorkspace.changeCellCount(lastColumnCount, lastRowCount, DeviceConfigs.getCellCountX(),
                        DeviceConfigs.getCellCountY(), lastColumnCount, lastRowCount);
                mWorkspace.applyPreviewLayout(-1L, false);
            }

            // When the launcher is not visible, the shortcut menu layer is laid out immediately,
            // so it is not stale when next shown.
            if (!isVisible()) {
                ViewUtils.performLayoutNow(mShortcutMenuLayer);
            }
            // Editing mode is re-entered with a reason tag, so the editing UI picks up the new
            // search bar layout.
            if (mWorkspace.isInNormalEditingMode()) {
                setEditingState(7, null, new EditStateChangeReason("event_searchbar_changed"));
            }
        }
    }

    public void showPresent() {
        Log.d("Launcher", "showPresent, shouldShowUserPresentAnimation = " + shouldShowUserPresentAnimation());
        // The 1000 ms boost window is shared by the CPU boost, the view boost reset and the
        // render-thread boost. Change all three together. Any pending reset is removed before
        // posting a new one, so back-to-back calls extend the boost instead of ending it early.
        if (getUserPresentAnimation().shouldShowAnimation()) {
            CPUBooster.getInstance().boostCpuToMax(1000);
            mDragLayer.removeCallbacks(mBoostResetRunnable);
            BoostHelper.getInstance().boost(mDragLayer, true);
            mDragLayer.postDelayed(mBoostResetRunnable, 1000L);
            BoostRtHelper.getInstance().boostMainThreadAndRenderThread(1000L, mDragLayer, 5);
            getUserPresentAnimation().showAnimation();
        } else {
            getUserPresentAnimation().resetAnimation();
        }
        mLifecycleLog.showUserPresentAnimation();

        if (isInState(LauncherState.NORMAL)) {
            Optional.ofNullable(getLauncherIndicator()).ifPresent(indicator -> indicator.refreshIndicator());
        }
    }

    public boolean isShowingUserPresentAnimation() {
        if (getUserPresentAnimation() != null) {
            return getUserPresentAnimation().isShowingAnimation();
        }
        return false;
    }

    private void setUpdateShortcutTitleStatus(boolean status) {
        mUpdateShortcutTitleStatus = status;
    }

    /**
     * The label check runs at most once per set flag. The flag is cleared afterwards, so a
     * repeated call does nothing until setUpdateShortcutTitleStatus(true) runs again.
     */
    public void refreshAppsLabel() {
        if (mUpdateShortcutTitleStatus) {
            checkAllAppsLabel();
            mUpdateShortcutTitleStatus = false;
        }
    }

    private void registerBroadcastReceivers() {
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    Log.i("Launcher", "mBroadcastReceiver onReceive: " + intent);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                                if (isWorkspaceLoading()) return;
                                BaseLauncher.this.setUpdateShortcutTitleStatus(true);
                            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                                Log.d("Launcher", "ACTION_USER_PRESENT");
                                autoChangeLockWallpaper(false);
                                notifyFancyIconPresent();
                                mUnlockAnimationStateMachine.onUserPresent();
                                printViewAlpha();
                            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                                Log.d("Launcher", "ACTION_SCREEN_ON");
                            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                                Log.d("Launcher", "ACTION_SCREEN_OFF");
                                if (!KeyguardStateListener.mIsUseKeyguardStateListener) {
                                    String logMsg = "closeFolder by broadcast";
                                    Log.i("Launcher", logMsg);
                                    cleanupOnScreenLocked();
                                }
                                if (RecentsWindowController.Companion.isInRecentWindowOverViewState(mStateManager)) {
                                    mStateManager.clearBelowState();
                                }
                                mStateManager.exitOverviewStateIfNeed(false, false);
                                mFolderManager.resetFolderPickerSheet(mDragLayer);
                                mUnlockAnimationStateMachine.onScreenOffFromReceiver();
                                AsyncTaskExecutorHelper.execParallel(() -> {
                                    IRussiaFileUtils.Companion.getInstance().analysisCloudRussiaFile(PreferenceUtils.getString(BaseLauncher.this, "russiaFileDownloadUri", null), BaseLauncher.this);
                                });
                                SafeTimeIntervalDetection.resetCurrentTime();
                                StateManager.Companion.getInstance().sendEvent(new ScreenOffEvent());
                                mAppUsageMonitor.onScreenOff();
                            } else if ("com.xiaomi.layout.RU_LAYOUT_DOWNLOAD".equals(intent.getAction())) {
                                IRussiaFileUtils.Companion.getInstance().markRussiaFolderUri(intent, BaseLauncher.this);
                            }else if ("android.intent.action.SYSTEM_UI_VISIBILITY_CHANGED".equals(intent.getAction())) {
                                if (LauncherUtils.isResumed(BaseLauncher.this)) {
                                    if (intent.getBooleanExtra("is_show", false)) {
                                        MamlUtils.setGlobalThreadPause(true);
                                    } else {
                                        MamlUtils.setGlobalThreadPause(false);
                                    }
                                }
                            } else if ("android.miui.REQUEST_LOCKSCREEN_WALLPAPER".equals(intent.getAction())) {
                                String sender = LauncherUtils.getSender(intent);
                                if (!Utilities.isSameSignatureWithHome(BaseLauncher.this, sender)) {
                                    return;
                                }
                                final String wallpaperInfos = intent.getStringExtra("wallpaperInfo");
                                if (!TextUtils.isEmpty(wallpaperInfos)) {
                                    WallpaperInfo wallpaperInfo = JsonUtils.getWallpaperInfoFromJson(wallpaperInfos);
                                    String wallpaperUriPath = wallpaperInfo != null ? wallpaperInfo.wallpaperUri : null;
                                    Uri wallpaperUri = TextUtils.isEmpty(wallpaperUriPath) ? null : Uri.parse(wallpaperUriPath);
                                    if (wallpaperUri != null) {
                                        new AsyncTask<Uri, Void, Boolean>() {
                                            protected Boolean doInBackground(Uri... params) {
                                                if (intent.getBooleanExtra("apply", false)) {
                                                    return WallpaperUtils.setLockWallpaper(params[0], true);
                                                } else {
                                                    return Boolean.TRUE;
                                                }
                                            }

                                            protected void onPostExecute(Boolean aBoolean) {
                                                if (aBoolean) {
                                                    String authority = "content://" + LauncherSettings.AUTHORITY + "/preference";
                                                    PortableUtils.updateCurrentWallpaperInfo(BaseLauncher.this, wallpaperInfos, authority);
                                                } else {
                                                    Intent sendIntent = new Intent("com.miui.keyguard.setwallpaper");
                                                    sendIntent.putExtra("set_lock_wallpaper_result", false);
                                                    sendBroadcast(sendIntent);
                                                }
                                            }
                                        }.execute(wallpaperUri);
                                    } else {
                                        Intent sendIntent = new Intent("com.miui.keyguard.setwallpaper");
                                        sendIntent.putExtra("set_lock_wallpaper_result", false);
                                        sendBroadcast(sendIntent);
                                    }
                                } else {
                                    if (intent.hasExtra("showTime")) {
                                        long showTime = intent.getLongExtra("showTime", 0);
                                        startLockWallpaperPreviewActivity(showTime);
                                    } else {
                                        autoChangeLockWallpaper(true);
                                    }
                                }
                            } else if ("miui.intent.action.MIUI_REGION_CHANGED".equals(intent.getAction())) {
                                mModel.forceReload(getApplicationContext(), mLauncherMode);
                            } else if ("com.xiaomi.mihomemanager.clearMiuiHome".equals(intent.getAction())) {
                                if ("com.xiaomi.mihomemanager".equals(LauncherUtils.getSender(intent))
                                        && Utilities.isSameSignatureWithHome(BaseLauncher.this, "com.xiaomi.mihomemanager")
                                        && PackageUtils.isAlreadyInstalled("com.xiaomi.mihomemanager", context)) {
                                    if (!hasBroughtToForeground()) {
                                        Utilities.clearApplicationUserData(BaseLauncher.this);
                                    }
                                }
                            } else if (Intent.ACTION_USER_FOREGROUND.equals(intent.getAction())) {
                                refreshAppsLabel();
                                startTaplusService();
                                Utilities.registerAppTransitionAnimationHelper(Application.getInstance(), mMiuiAppTransitionHelper);
                            } else if ("com.android.launcher.action.UPDATE_SHORTCUT".equals(intent.getAction())) {
                                BackgroundThread.post(() -> updateShortcut(intent));
                            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                                DeviceConfig.checkIsNetworkConnectedAsync();
                                if (NetWorkUtils.isConnected(BaseLauncher.this)) {
                                    NetWorkUtils.setIsConnectedToTheInternet(true);
                                }
                            } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                                reloadClockIfNeed(false);
                            } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                                SecurityHide.getSecurityHideItemsAsync(BaseLauncher.this);
                            } else if ("com.aicd.client.action.MAPPING_UPDATE".equals(intent.getAction())) {
                                Log.i("Launcher", "receive broadcast " + "com.aicd.client.action.MAPPING_UPDATE");
                                ChinaMobileWidgetProviderHelper.INSTANCE.updateChinaMobileMapping();
                            } else if ("com.aicd.client.action.DEVICE_INFO_MISSING".equals(intent.getAction())) {
                                Log.i("Launcher", "receive broadcast " + "com.aicd.client.action.DEVICE_INFO_MISSING");
                                int infoStatus = intent.getIntExtra("infoStatus", 0);
                                // bit 8 of infoStatus clear: notify the default launcher config
                                if ((infoStatus & 8) == 0) {
                                    ChinaMobileWidgetProviderHelper.INSTANCE.notifyChinaMobileLauncherDefaultConfig();
                                }
                            }

                            for (CustomBroadcastReceiver customReceiver : customBroadcastReceivers) {
                                if (customReceiver.isEnabled() && customReceiver.getAction().equals(intent.getAction())) {
                                    customReceiver.onReceive(context, intent);
                                }
                            }
                        }
                    });
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_FOREGROUND);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction("android.intent.action.PRIVACY_MODE_CHANGED");
            if (IRussiaFileUtils.Companion.getInstance().needRequestRussiaLayout(this)) {
                filter.addAction("com.xiaomi.layout.RU_LAYOUT_DOWNLOAD");
            }
            filter.addAction("android.intent.action.SYSTEM_UI_VISIBILITY_CHANGED");
            filter.addAction("android.miui.REQUEST_LOCKSCREEN_WALLPAPER");
            filter.addAction("miui.intent.action.MIUI_REGION_CHANGED");
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("com.xiaomi.mihomemanager.clearMiuiHome");
            filter.addAction("com.android.launcher.action.UPDATE_SHORTCUT");
            filter.addAction(Intent.ACTION_BOOT_COMPLETED);
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            if (DeviceConfigs.isChinaMobileDevice()) {
                filter.addAction("com.aicd.client.action.MAPPING_UPDATE");
                filter.addAction("com.aicd.client.action.DEVICE_INFO_MISSING");
            }
            if (DualClockUtils.isSupportDualClock()) {
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            }
            registerReceiver(mBroadcastReceiver, filter, RECEIVER_EXPORTED);
            for (CustomBroadcastReceiver customReceiver : customBroadcastReceivers) {
                if (customReceiver.isEnabled() && !filter.hasAction(customReceiver.getAction())) {
                    IntentFilter intentFilter = new IntentFilter(customReceiver.getAction());
                    registerReceiver(mBroadcastReceiver, intentFilter, customReceiver.getBroadcastPermission(), null, RECEIVER_EXPORTED);
                }
            }
        }
    }

    private void printViewAlpha() {
        try {
            View view = mWorkspace;
            while (view != null) {
                if (view instanceof Workspace || view instanceof DragLayer || view instanceof ShortcutMenuLayer) {
                    MiuiHomeLog284Helper.asyncFileLoggerLevelDebug(this, "Launcher", "printViewAlpha alpha:" + view.getAlpha() + " view:" + view);
                } else {
                    Log.d("Launcher", "printViewAlpha alpha:" + view.getAlpha() + " view:" + view);
                }
                final ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup && parent != getWindow().getDecorView()) {
                    view = (ViewGroup) parent;
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("Launcher", "printViewAlpha alpha error :" + e.getMessage());
        }
    }

    public void resetToNormalIfInOverview() {
        if (isInState(LauncherState.OVERVIEW)) {
            mStateManager.goToState(LauncherState.NORMAL, false);
        }
    }

    private void registerRussiaNetworkCallback() {
        if (!IRussiaFileUtils.Companion.getInstance().needRequestRussiaLayout(this)) {
            return;
        }
        mRussiaConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest networkRequest = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        mRussiaNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                AsyncTaskExecutorHelper.execParallel(() -> {
                    Log.d("RussiaFileUtils", "onAvailable query russia_folder_layout");
                    Uri.Builder builder = new Uri.Builder();
                    builder.scheme(ContentResolver.SCHEME_CONTENT).authority("com.mi.globallayout.provider").path("russia_folder_layout");
                    try {
                        getContentResolver().query(builder.build(), null, null, null);
                    } catch (Exception e) {
                        Log.e("RussiaFileUtils", "query russia_folder_layout error", e);
                    }
                });
            }

            @Override
            public void onLost(Network network) {
                Log.d("RussiaFileUtils", "onLost");
            }
        };
        if (mRussiaConnectivityManager != null) {
            mRussiaConnectivityManager.registerNetworkCallback(networkRequest, mRussiaNetworkCallback);
        }
    }

    @Override
    public void unRegisterRussiaNetworkCallback() {
        if (mRussiaConnectivityManager != null && mRussiaNetworkCallback != null) {
            mRussiaConnectivityManager.unregisterNetworkCallback(mRussiaNetworkCallback);
            mRussiaConnectivityManager = null;
            mRussiaNetworkCallback = null;
        }
    }

    private void reloadClockIfNeed(boolean force) {
        Log.d("Launcher.DualClock", "reloadClockIfNeed");
        AsyncTaskExecutorHelper.execParallel(ignored -> {
            boolean useDualClock = DualClockUtils.shouldUseDualClock();
            boolean needUpdateWriteThroughClock = useDualClock != mUseDualClock.get() || force;
            if (needUpdateWriteThroughClock) {
                mUseDualClock.set(useDualClock);
                DualClockUtils.setDualClockLastModifiedTime(this, System.currentTimeMillis());
                return DualClockUtils.updateBackup(this, needUpdateWriteThroughClock);
            }
            return Boolean.FALSE;
        }, (Boolean reloadClock) -> {
            mLauncherThemeController.sendEvent("DUAL_CLOCK");
            if (reloadClock) {
                Log.d("Launcher.DualClock", "reloadClock");
                reloadGadget(6);
                reloadGadget(8);
            }
        }, null);
    }

    private Bundle geneateParams(long showTime, String currentInfos, String infos, String adInfos, String component) {
        Bundle params = new Bundle();
        params.putLong("showTime", showTime);
        params.putString("currentWallpaperInfo", currentInfos);
        params.putString("wallpaperInfos", infos);
        params.putString("adWallpaperInfos", adInfos);
        params.putString("dialogComponent", component);
        return params;
    }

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
                            JSONArray wallpaperInfoArray = JsonUtils.getJsonArrayFromWallpaperInfos(resultInfo.wallpaperInfos);
                            wallpaperInfos = wallpaperInfoArray != null ? wallpaperInfoArray.toString() : null;
                            // The ad provider receives the wallpapers just returned by the regular
                            // provider as part of its request.
                            requestInfo.wallpaperInfos = resultInfo.wallpaperInfos;
                            // The ad provider is queried with a timeout of one second
                            ResultInfo adResultInfo = JsonUtils.getResultInfoFromJson(BaseLauncher.this.getLockWallpaperListFromProvider("content://com.xiaomi.ad.LockScreenAdProvider", JsonUtils.getJsonStringFromRequestInfo(requestInfo), 1000L));
                            if (adResultInfo != null) {
                                JSONArray adWallpaperInfoArray = JsonUtils.getJsonArrayFromWallpaperInfos(adResultInfo.wallpaperInfos);
                                advertisementWallpaperInfos = adWallpaperInfoArray == null ? null : adWallpaperInfoArray.toString();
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
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtras(bundle);
                    // Zero animation resources start the preview without a window transition.
                    Bundle options = ActivityUtilsCompat.makeCustomAnimation(BaseLauncher.this, 0, 0, new Handler()).toBundle();
                    try {
                        BaseLauncher.this.startActivity(intent, options);
                    } catch (Exception e) {
                        Log.e("Launcher", "start activity failed.", e);
                    }
                }
            }.execute(position);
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
            }.execute();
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
                                return false;
                            }
                        }
                        // The request time is stored before the provider is contacted, so a
                        // missing or failing provider still counts as a request for the throttle.
                        com.miui.home.common.utils.WallpaperUtils.setLastRequestLockWallpaperTime(BaseLauncher.this, System.currentTimeMillis());
                        if (!ContentProviderUtils.isProviderExists(BaseLauncher.this, Uri.parse("content://" + providerAuthority))) {
                            return false;
                        }
                        // The ad provider gets needLast false, while the current provider gets the
                        // flag left by an earlier ad success. The flag is cleared after one use.
                        if (!BaseLauncher.this.setLockWallpaperFromProvider("com.xiaomi.ad.LockScreenAdProvider", forceRefresh, providerAuthority, false)) {
                            boolean success = BaseLauncher.this.setLockWallpaperFromProvider(providerAuthority, forceRefresh, providerAuthority, BaseLauncher.this.mNeedLast);
                            BaseLauncher.this.mNeedLast = false;
                            return success;
                        }
                        BaseLauncher.this.mNeedLast = true;
                        // Resetting the stored time to 0 lets the next non-forced request skip the
                        // throttle, because now - 0 is never below the limit.
                        com.miui.home.common.utils.WallpaperUtils.setLastRequestLockWallpaperTime(BaseLauncher.this, 0);
                        return true;
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    // Clears the busy flag on the main thread, so a new change can start only
                    // after this one has reported. A failure is broadcast. A success only tells
                    // the theme side, with an empty path.
                    BaseLauncher.this.mIsChangingLockWallpaper = false;
                    if (!success) {
                        WallpaperUtils.sendLockWallpaperBroadcast(BaseLauncher.this, success);
                        return;
                    }
                    ThemeUtils.tellThemeLockWallpaperPath(BaseLauncher.this, "");
                }
            }.execute();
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
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // ACTION_DOWN of HOME is consumed here so the framework does not handle it.
                case KeyEvent.KEYCODE_HOME:
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // Volume down dumps state only when the debug system property is non-zero;
                    // otherwise it passes through.
                    if (MiuiSettingsUtils.getIntFromSystemProperties("debug.launcher2.dumpstate", 0) != 0) {
                        dumpState();
                        return true;
                    }
                    break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                // A cancelled HOME up goes to the framework; any other HOME up is consumed.
                case KeyEvent.KEYCODE_HOME:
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
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getUserPresentAnimation() != null) {
            getUserPresentAnimation().resetAnimationViewLayerType();
        }
        if (isActivityLocked || isAutoReorganizing) {
            Log.e("Launcher", "ignore touch event,isActivityLocked:" + isActivityLocked + ",isAutoReorganizing:" + isAutoReorganizing);
            return false;
        }
        // Down, up and cancel each start or end a gesture, so the back cover mark and the last
        // location are cleared for it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.mBackCoverChanged = false;
            this.mLastMotionEventLocation = "";
        }
        // The debug screen's FPS reporter hears the touches while it runs.
        LauncherMonitor.getInstance().onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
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

    /**
     * Handlers are tried in order and the first one that consumes the press returns, so menus and
     * overlays close before any state change. Moving a check changes which layer a single back
     * press dismisses.
     */
    @Override
    public void onBackPressed() {
        if (isLauncherMenuShowing()) {
            getLauncherMenuHelper().showBottomSheetMenu(false);
            return;
        }
        if (isTransitionMenuShowing()) {
            dismissTransitionMenu();
            return;
        }
        if (isInState(LauncherState.OVERVIEW)) {
            mRecentContainer.onBackPressed();
            return;
        }
        if (isInShortcutMenuState()) {
            cancelShortcutMenu(7, new CancelShortcutMenuReason("event_back"));
            return;
        }
        AbstractFloatingView topOpenView = AbstractFloatingView.getTopOpenView(getDragLayer());
        if (topOpenView != null && topOpenView.onBackPressed()) {
            return;
        }
        if (isInState(LauncherState.ALL_APPS) && mAppsView != null && !mAppsView.onBackPressed()) {
            mStateManager.goToStateBack(LauncherState.NORMAL, 1);
            AnalyticalDataCollector.trackAllAppsClose(DeviceConfigs.usingFsGesture()? "back_gesture" : "back_key");
            return;
        }
        // While a quick-editing drag is in progress, back is swallowed so the drag is not left
        // half-finished by a state change.
        if (mWorkspace.isInQuickEditingMode() && getDragController().isDragging()) {
            return;
        }
        if (isInState(LauncherState.FEED_STATE) && getNewHomeView() != null && !getNewHomeView().onBackPressed()) {
            mStateManager.goToStateBack(LauncherState.NORMAL);
            return;
        }
        // Only reached once no menu, overview, shortcut menu, floating view, all-apps or feed
        // state took the press.
        if (mDropTargetBar.onCancelUninstall()) {
            return;
        }
        if (mWidgetsPreviewPage != null && mWidgetsPreviewPage.getVisibility() != View.GONE) {
            showWidgetsPreviewLayout(false);
            return;
        }
        if (mDefaultScreenPreviewView.getVisibility() != View.GONE) {
            showDefaultScreenPreviewView(false);
            return;
        }
        if (mFolderCling.stepClose()) {
            return;
        }
        if (MultiSelectMonitor.getMonitor().onBackPressed()) {
            return;
        }
        // Editing state 10 steps back to 8 rather than straight out to 7, so leaving it takes one
        // extra back press.
        if (this.mEditingState == 10) {
            setEditingState(8);
            return;
        }
        // Fallback path: clears resize frames, the error bar and spring animations, then leaves
        // editing unless the layout preview sends the user back to its settings page instead.
        mDragLayer.clearAllResizeFrames();
        forceHideErrorBar();
        AsyncTaskExecutorHelper.getEventBus().post(new EndSpringAnimatorMessage());
        if (!needBackToSettingPageFromLayoutPreview()) {
            setEditingState(7, null, new EditStateChangeReason("event_back"));
        }
    }

    /**
     * All three must hold. checkBackToSettingPage is only called while in layout preview, and its
     * result decides whether the normal exit is skipped.
     */
    public boolean needBackToSettingPageFromLayoutPreview() {
        return mLayoutPreviewView != null && isInLayoutPreview() && mLayoutPreviewView.checkBackToSettingPage(new EditStateChangeReason("event_back"));
    }

    /**
     * The delivery delegate is told first, then the host is re-initialised with true.
     */
    private void onAppWidgetReset() {
        serviceDeliveryWidgetDelegate.onAppWidgetReset();
        mAppWidgetHost.initWidgetHost(true, null);
    }

    /**
     * Only widget items held in mWidgetItems are unbound. Other desktop items are untouched here.
     */
    private void unbindDesktopItems() {
        for (ItemInfo itemInfo : this.mWidgetItems) {
            itemInfo.unbind();
        }
    }

    /**
     * Multi-select counts as active only when it is enabled, the editing-mode animation has
     * finished and dragging is not disabled.
     */
    public boolean inMultiSelectMode() {
        return isMultiSelectEnabled() && !mWorkspace.inEditingModeAnimating() && !Utilities.isDragDisable();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored in overview, after a back-cover change and while the uninstall dialog
        // is up. Each case is logged so dropped taps can be traced.
        if (getStateManager().isInOverViewState()) {
            Log.i("Launcher", "onClick isInOverViewState return");
            return;
        }
        if (isBackCoverChanged()) {
            Log.i("Launcher", "onClick isBackCoverChanged return");
            return;
        }
        if (mDropTargetBar.isUninstallDialogShowing()) {
            Log.i("Launcher", "onClick isUninstallDialogShowing return");
            return;
        }
        Object tag = v.getTag();
        // In normal editing, taps on hotseat items do nothing.
        if (isInNormalEditing() && isViewInHotseat(tag)) {
            return;
        }
        // While multi-select is on, a tap checks or unchecks the app instead of starting it.
        if (inMultiSelectMode() && v instanceof BaseProgressShortcutIcon && ((BaseProgressShortcutIcon) v).isCanChecked()) {
            ((BaseProgressShortcutIcon) v).checkCheckBox(!((BaseProgressShortcutIcon) v).isChecked());
            return;
        }
        if (tag instanceof ShortcutInfo) {
            mAppUsageMonitor.onAppOpened();
            if (((ShortcutInfo) tag).handleClick(this, v)) {
                return;
            }
        } else if (tag instanceof IFolderInfo && !isInLayoutPreview()) {
            // Layout preview never opens folders. A folder that canBeDeleted is also not opened by
            // a click.
            final IFolderInfo folderInfo = (IFolderInfo) tag;
            if (!folderInfo.canBeDeleted(this)) {
                openFolder(folderInfo, (IFolderIcon) v, IFolder.OpenFolderType.CLICK);
                if (mUserFolderCheckUtils.needToCheckIsGameFolder(this, mFolderManager)) {
                    // The game-folder check runs on the folder-recommend serial executor, so
                    // checks run one at a time off the click path.
                    AsyncTaskExecutorHelper.execSerial(o -> {
                        mUserFolderCheckUtils.checkForGameFolder(BaseLauncher.this, mFolderManager);
                        return null;
                    }, null, null, AsyncTaskExecutorHelper.getFolderRecommendSerialExecutor());
                }
            }
        }
        // Whatever the tag was, including a click that was handled, the search edge layout is
        // finished.
        SearchEdgeLayout searchEdgeLayout = mSearchEdgeLayout;
        if (searchEdgeLayout != null) {
            searchEdgeLayout.finish();
        }
    }

    private boolean isViewInHotseat(Object tag) {
        if (tag instanceof ItemInfo) {
            return ((ItemInfo) tag).isInHotseat();
        }
        return false;
    }

    public void launch(ShortcutInfo shortcutInfo, View view) {
        // Recorded before any early return below, so it reflects the latest launch attempt even if
        // nothing starts.
        this.mHasLaunchedAppFromFolder = shortcutInfo.isInFolder();
        AnalyticalDataCollector.trackAppClickEvent(shortcutInfo, this);
        // Without the shell feature, an app already in small-window mode is brought to full screen
        // instead of being started again.
        if (!SmallWindowConfig.hasShellFeature() && shortcutInfo.mIntent.getComponent() != null && SmallWindowStateHelper.getInstance().isPkgInSmallWindowMode(shortcutInfo.mIntent.getComponent().getPackageName(), shortcutInfo.getUserId())) {
            SmallWindowStateHelper.getInstance().launchFullScreenFromFreeform(this, -1, shortcutInfo.mIntent.getComponent().getPackageName(), shortcutInfo.getUserId());
            Log.d("Launcher", "launch: launchFullScreenFromFreeform return");
        } else if (ConnectAnimManager.getInstance().isRecentOpenAnimRunning()) {
            Log.i("Launcher", "no startActivity already has open anim running, return");
        } else {
            // A market-provided deep-link intent, when present, replaces the shortcut's own
            // intent.
            Intent launchDpIntent = MarketCustomizeIconManager.getLaunchDpIntent(shortcutInfo);
            if (launchDpIntent == null) {
                launchDpIntent = shortcutInfo.mIntent;
            }
            Log.d("Launcher", "launch, launchIntent=" + launchDpIntent);
            openActivity(launchDpIntent, view);
        }
    }

    private void openActivity(Intent intent, View view) {
        // The gesture boost is applied before the launch so the transition starts with raised
        // priority.
        BoostRtHelper.getInstance().boostGesture(view, true, CommonRecentAndGestUtils.isUseGesturePriorityThread(), CommonRecentAndGestUtils.getPriorityThreadId());
        Log.i("Launcher", "no startActivity call start");
        MirrorManagerCompat.getInstance(this).notifyStartActivity(intent);
        this.mPerformLaunchAction.launch(intent, view.getTag(), view, this.mWorkspace.getHandler());
    }

    private void cancelConnectAnim() {
        // Each running animation that is cancelled registers its own pause callback, so two
        // callbacks are added when both were running.
        if (ConnectAnimManager.getInstance().isRecentAnimRunning()) {
            ConnectAnimManager.getInstance().getRecentAnim().cancel();
            adaptToTopActivityWhenPause();
        }
        if (ConnectAnimManager.getInstance().isExitAnimRunning()) {
            ConnectAnimManager.getInstance().getExitAnim().cancel();
            adaptToTopActivityWhenPause();
        }
    }

    /**
     * The top activity is cleared now, but recents only re-adapts on the next pause. The callback
     * tolerates a missing recents implementation.
     */
    public void adaptToTopActivityWhenPause() {
        ActivityObserverLauncherImpl.getInstance().clearTopActivity();
        addOnPauseCallback(() -> {
            Log.i("Launcher", "adaptToTopActivityWhenPause");
            BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
            if (recentsImpl != null) {
                recentsImpl.adaptToTopActivity(true);
            }
        });
    }

    /**
     * Only CALL intents are gated. When the permission is missing it is requested with code 2 and
     * false is returned. The launch resumes through mPerformLaunchAction in
     * onRequestPermissionsResult.
     */
    private boolean checkIntentPermissions(Intent intent) {
        if (!"android.intent.action.CALL".equals(intent.getAction())) {
            return true;
        }
        if (PermissionUtils.checkCallPhonePermission(this)) {
            return true;
        }
        PermissionUtils.requestCallPhonePermissions(this, 2);
        return false;
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the call-phone request above, code 3 the power-keeper permission. A value of 0
        // is PackageManager.PERMISSION_GRANTED, and a grant needs exactly one permission in the
        // result.
        if (requestCode != 2) {
            if (requestCode == 3) {
                if (permissions.length == 1 && grantResults[0] == 0) {
                    Log.d("Launcher", "onRequestPermissionsResult, grant miui.permission.powerkeeper.HIDDEN_MODE_PROVIDER");
                    PowerKeeperManager.getInstance().setPowerKeeperPermissionGranted(true);
                    return;
                }
                Log.d("Launcher", "onRequestPermissionsResult, denied miui.permission.powerkeeper.HIDDEN_MODE_PROVIDER");
                PowerKeeperManager.getInstance().setPowerKeeperPermissionGranted(false);
            }
        } else if (permissions.length == 1 && grantResults[0] == 0) {
            // Granted: the pending launch runs. Denied: it is reset so it cannot fire later.
            this.mPerformLaunchAction.run();
        } else {
            this.mPerformLaunchAction.reset();
        }
    }

    public void startActivity(Intent intent, Object tag, View view, ActivityOptions activityOptions) {
        try {
            // An app-pair shortcut may swap the tag before it is inspected as a ShortcutInfo.
            tag = PairUtils.enterAppPairFromShortCut(tag, activityOptions);
            if (tag instanceof ShortcutInfo) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) tag;
                shortcutInfo.onLaunch();
                setLastLaunchApp(shortcutInfo, intent);
                mModel.updateItemFlagAndLaunchCount(this, shortcutInfo);
                mApplicationsMessage.onLaunchApplication(shortcutInfo);
                // Item type 14 is launched through the pinned-shortcut API and returns early,
                // skipping the profile, app-pair and source-bounds handling below.
                if (shortcutInfo.itemType == 14) {
                    startForbidGesture();
                    String deepShortcutId = ((DeepShortcutInfo) shortcutInfo).getDeepShortcutId();
                    String packageName = intent.getPackage();
                    getWidgetTypeIconAnimHelper().clearWidgetTypeIconCache(true);
                    PinShortcutRequestUtils.startShortcut(this, packageName, deepShortcutId, intent.getSourceBounds(), activityOptions.toBundle(), shortcutInfo.getUser());
                    return;
                }
            }
            UserHandle userHandle = (UserHandle) intent.getParcelableExtra("profile");
            // The check works on a copy, so flags and bounds added below do not change the
            // caller's intent. Intent.FLAG_ACTIVITY_NEW_TASK is needed when starting apps from the
            // launcher.
            Intent check = LauncherIntentChecker.check(new Intent(intent));
            check.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (view != null) {
                tryToAddSourceBounds(check, view);
            }
            AnalyticalDataCollector.trackGoolgPlay(intent);
            Bundle bundle = activityOptions != null ? activityOptions.toBundle() : null;
            // An app-pair launch, when handled, returns before the normal start and before the
            // recommendation event.
            if (startAppPair(check, userHandle, activityOptions, view)) {
                return;
            }
            // With no profile extra, or the current user, the launch is a plain start. Another
            // user is started either as an XSpace user or through the main-activity path with its
            // own not-found and security handling. The gesture is forbidden in half-split mode
            // before each start.
            if (userHandle == null || userHandle.equals(android.os.Process.myUserHandle())) {
                startForbidGesture();
                startActivity(check, bundle);
            } else if (LauncherUtils.isXSpaceUser(userHandle)) {
                startForbidGesture();
                LauncherUtils.startActivityAsUser(this, check, bundle, userHandle);
            } else {
                startForbidGesture();
                safelyStartActivity(() -> PortableUtils.startMainActivity(this, check.getComponent(), userHandle, check.getSourceBounds(), bundle), intent);
            }
            RecommendAppProviderManager.getInstance().notifyAppTargetEvent(userHandle, intent.getComponent());
        } catch (Exception e) {
            Toast.makeText(this, R.string.start_activity_failed, Toast.LENGTH_SHORT).show();
            Log.e("Launcher", "Launcher cannot start this activity(app2sd?)tag=" + tag + " intent=" + intent, e);
        }
    }

    /**
     * App pairing needs a non-empty partner package extra. With split-screen support the gesture
     * is forbidden unconditionally before splitting; otherwise the pair controller decides.
     */
    private boolean startAppPair(final Intent intent, final UserHandle userHandle, final ActivityOptions activityOptions, final View view) {
        Log.d("Launcher", "startAppPair");
        String stringExtra = intent.getStringExtra("app_pair_package_name");
        if (stringExtra != null && !stringExtra.isEmpty()) {
            if (SoscSplitScreenController.getInstance().isSupportSosc()) {
                GestureSoscController.getInstance().startForbidGesture();
                return startAppPairSosc(intent, userHandle, activityOptions, view, stringExtra);
            }
            return mAppPairController.startAppPair(intent, userHandle, activityOptions, view, stringExtra);
        }
        return false;
    }

    /**
     * The launched intent goes on the left and the partner package's launch intent on the right.
     * This path reports the pair as handled unless the partner package has no launch intent.
     */
    private boolean startAppPairSosc(Intent selfIntent, UserHandle userHandle, ActivityOptions options, View view, String oppositePkgName) {
        Intent oppositeIntent = getPackageManager().getLaunchIntentForPackage(oppositePkgName);
        if (oppositeIntent == null) {
            return false;
        }
        PendingIntent leftUIntent = PendingIntent.getActivity(this, 0, selfIntent, PendingIntent.FLAG_MUTABLE);
        PendingIntent rightUIntent = PendingIntent.getActivity(this, 0, oppositeIntent, PendingIntent.FLAG_MUTABLE);
        SoscSplitScreenController.getInstance().startSplitWithIntents(leftUIntent, rightUIntent, options.toBundle(), null);
        return true;
    }

    /**
     * Only ActivityNotFoundException and SecurityException are handled. Other exceptions reach the
     * caller. A not-found error shows a toast only when handleActivityNotFound does not deal with
     * it.
     */
    public void safelyStartActivity(Runnable toRun, Intent launchIntent) {
        try {
            toRun.run();
        } catch (ActivityNotFoundException e) {
            String pkgName = null;
            if (launchIntent.getComponent() != null) {
                pkgName = launchIntent.getComponent().getPackageName();
            }
            if (!handleActivityNotFound(pkgName, launchIntent)) {
                makeUnableToStartActivityToast();
            }
        } catch (SecurityException e) {
            makeUnableToStartActivityToast();
            Log.e("Launcher", "Launcher does not have the permission to launch " + launchIntent + ". Make sure to create a MAIN intent-filter for the corresponding activity or use the exported attribute for this activity.", e);
        }
    }


    private void startForbidGesture() {
        if (SoscSplitScreenController.getInstance().isHalfSplitMode()) {
            GestureSoscController.getInstance().startForbidGesture();
        }
    }

    /**
     * On a locked device the message says the activity needs unlocking rather than that it is
     * missing.
     */
    private void makeUnableToStartActivityToast() {
        if (!UserUtils.isDeviceUnlocked(ContextProvider.INSTANCE.getAppContext())) {
            Toast.makeText(this, R.string.activity_not_unlocked, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For an ItemIcon the inner image view's screen rectangle is used. An image at (100, 200)
     * sized 48×48 gives Rect(100, 200, 148, 248). After that swap, the ShortcutIcon check tests
     * the image view, not the original view.
     */
    private void tryToAddSourceBounds(Intent intent, View view) {
        if (view != null) {
            if (view instanceof ItemIcon) {
                view = ((ItemIcon) view).getIconImageView();
                view.getLocationOnScreen(this.mTmpPos);
                intent.setSourceBounds(new Rect(this.mTmpPos[0], this.mTmpPos[1], this.mTmpPos[0] + view.getWidth(), this.mTmpPos[1] + view.getHeight()));
            }
            if (view instanceof ShortcutIcon) {
                Rect rect = new Rect();
                ((ShortcutIcon) view).getIconBounds(rect);
                intent.setSourceBounds(rect);
            }
        }
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode, final Bundle bundle) {
        // Request codes 0–9999 mark mWaitingForResult; 10000 and up mark a minus-one screen
        // request. Both flags are set before super is called, so they stay set if the start throws
        // and is caught.
        safelyStartActivity(() -> {
            // request codes from 10000 up are used by the minus-one screen
            if (requestCode >= 0 && requestCode < 10000) {
                mWaitingForResult = true;
            }
            if (requestCode >= 10000) {
                mDuringMinusOneStartActivityForResult = true;
            }
            super.startActivityForResult(intent, requestCode, bundle);
        }, intent);
        // Set after safelyStartActivity returns, whether or not the market detail activity
        // actually started.
        if (requestCode == 1002) {
            mWaitingForMarketDetail = true;
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode, null);
    }


    /**
     * Fallback for when launching an item's intent found no activity. Returns true when the click
     * has been handled here: a backup toast, a market dialog, or a relaunch. Returns false so the
     * caller can report the failure. An empty or null package name returns false at once.
     */
    private boolean handleActivityNotFound(final String pkgName, Intent intent) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }

        //is this backuping app?
        if (intent.getComponent() != null && intent.hasExtra("profile")){
            ComponentName component = intent.getComponent();
            UserHandle user = (UserHandle) intent.getParcelableExtra("profile");
            // Backup is checked before anything else. An app being backed up or restored may fail
            // to start even though it is installed, and the user gets a toast instead of an
            // install prompt. Backup state 1 shows the backup message and state 2 shows the
            // restore message. Any other state still consumes the click without a toast.
            if (LauncherUtils.isAppBackupRunning(BaseLauncher.this, component.getPackageName(), user)){
                int state = LauncherUtils.getBackupState(this);
                Log.d("Launcher", "click backuping app(" + component.getPackageName() + "|" + user + "), state=" + state);
                if (state == 1){
                    Toast.makeText(this, R.string.app_being_backup_message, Toast.LENGTH_SHORT).show();
                }else if (state == 2){
                    Toast.makeText(this, R.string.app_being_restored_message, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        }

        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The package is not installed. The install dialog is offered only when a market
            // shortcut exists on the launcher. Without one, the code falls through to the activity
            // query below, which finds nothing for a missing package and returns false.
            final ShortcutInfo marketInfo = getFirstAppInfo("com.xiaomi.market", false);
            if (marketInfo != null) {
               new AlertDialog.Builder(this)
                        .setTitle(R.string.guide_install_app_title)
                        .setMessage(R.string.guide_install_app_msg)
                        .setNegativeButton(R.string.cancel_btn_label, null)
                        .setPositiveButton(R.string.confirm_btn_label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
                                intent.setClassName("com.xiaomi.market", "com.xiaomi.market.ui.AppDetailActivity");
                                try {
                                    Application.getLauncherApplication()
                                            .startActivity(getApplicationContext(), intent, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).create()
                        .show();
                return true;
            }
        }

        // Look up the package's launcher activities
        Intent packageInfo = new Intent(Intent.ACTION_MAIN);
        packageInfo.addCategory(Intent.CATEGORY_LAUNCHER);
        packageInfo.setPackage(pkgName);
        List<ResolveInfo> info = pm.queryIntentActivities(packageInfo, 0);
        // A relaunch happens only when the package has exactly one launcher activity. Zero or
        // several matches leave the choice unresolved and return false.
        if (info.size() == 1) {
            // Check if there is a single activity, and launch that
            packageInfo.setComponent(
                    new ComponentName(
                            info.get(0).activityInfo.packageName,
                            info.get(0).activityInfo.name));
            try {
                // Calls super with request code -1, so no result is delivered back. It also skips
                // this class's own start handling, which keeps a failed launch from coming back
                // into this fallback.
                super.startActivityForResult(packageInfo, -1, null);
            } catch (Exception ex) {
                Log.e("Launcher", "handleActivityNotFound start market error", ex);
            }
            return true;
        }
        return false;
    }

    private void prepareAppWidget(LauncherWidgetView hostView, LauncherAppWidgetInfo info) {
        mWidgetItems.add(info);
        if (!info.isRestore()) {
            info.onBindAppWidget(this, hostView);
        }
    }

    public void cancelAppToHomeAnim() {
        BaseRecentsImpl baseRecentsImpl = mLauncherApp.getRecentsImpl();
        if (baseRecentsImpl != null && baseRecentsImpl.getNavStubView() != null) {
            baseRecentsImpl.getNavStubView().cancelAppToHomeAnim();
        }
    }

    public void openFolder(IFolderInfo folderInfo, IFolderIcon icon, IFolder.OpenFolderType type) {
        mFolderManager.openFolder(folderInfo, icon, type);
    }

    public void announceFolderOpenOrClose(IFolderInfo folderInfo, boolean isOpen) {
        if (folderInfo != null) {
            CharSequence folderTitle = folderInfo.getTitle(this);
            final int stringRes = isOpen ?
                    R.string.announce_for_open_folder : R.string.announce_folder_close;
            Utilities.announceForAccessibility(() -> getString(stringRes, folderTitle));
        }
    }

    /**
     * True while the shortcut menu layer has not yet resized to match the current split-screen
     * state. On a foldable in large-screen mode, width is compared: the layer should be narrower
     * than the root while split (state != -1), and as wide as the root otherwise. On other devices
     * the same check is made on height, using the half-split state.
     */
    private boolean isShortcutMenuLayerHeightChanging() {
        SoscEvent soscEvent = LauncherSoscController.getInstance().getSoscEvent();
        int shortcutMenuLayerHeight = mShortcutMenuLayer.getHeight();
        int shortcutMenuLayerWidth = mShortcutMenuLayer.getWidth();
        View rootView = getRootView();
        int rootHeight = rootView.getHeight();
        int rootWidth = rootView.getWidth();

        if (DeviceConfigs.isInFoldDeviceLargeScreenMode(this)) {
            return (soscEvent.state != -1 && shortcutMenuLayerWidth == rootWidth)
                    || (soscEvent.state == -1 && shortcutMenuLayerWidth != rootWidth);
        }
        return (soscEvent.isHalfSoscSplitByState() && shortcutMenuLayerHeight == rootHeight)
                || (!soscEvent.isHalfSoscSplitByState() && shortcutMenuLayerHeight != rootHeight);
    }

    private void startFolderClingBlur(boolean opened, boolean withBg) {
        if (BlurUtilities.isThreeLayerBlurSupported()){
            updateEditViewBlurMode(true);
        }else {
            BlurUtils.fastBlurWhenOpenOrCloseFolder(this, withBg);
        }
    }

    public void updateEditViewBlurMode(boolean normalMode){
        if (mCurrentThumbnailView != null){
            mCurrentThumbnailView.updateEditModeThumbnailViewBlurMode(normalMode);
        }
        if (mDropTargetBar != null){
            mDropTargetBar.updateUninstallDropTargetBlurMode(normalMode);
        }
        if (mMultiSelectModeMenu != null){
            mMultiSelectModeMenu.updateViewBlurMode(normalMode);
        }
    }

    private void onScreenContentHide() {
        StreamUtils.stream(
                Arrays.<ViewGroup>asList(mHotSeats, mWorkspace, mSearchBar, mQuickSearchBarWidgetView))
                .forEach(v -> v.setVisibility(View.INVISIBLE));
    }

    public void closeFolder() {
        closeFolder(!AnimatorDurationScaleHelper.isCloseAnimator());
    }

    private void cancelFolderAnimations() {
        UiThread.INSTANCE.remove(mScreenContentAnimator.getStartDelayRunnable());
        mScreenContentAnimator.cancel();
    }

    @Override
    public void closeFolder(boolean animate) {
        closeFolder(animate, false, false);
    }

    public void closeFolder(boolean animate, FolderOpenCloseCallback callback) {
        mFolderManager.closeFolder(animate, false, false, false);
        mFolderManager.addCallback(callback);
    }

    public void closeFolder(boolean animate, boolean fromState, boolean fromDragUninstall) {
        mFolderManager.closeFolder(animate, fromState, fromDragUninstall, mCloseFolderByGesture);
    }

    /**
     * Lists the conditions under which a close-folder request is ignored. A folder during a boom
     * animation blocks closing only when it still holds more than one item. The log recomputes the
     * state checks, so its values are taken at a later moment than result.
     */
    private boolean noNeedCloseFolder() {
        boolean isInFolderFindPos = getWorkspace().isInDragTargetViewFindPos();
        boolean isBoomAnimating = BoomAnimHelper.isBoomAnimating();
        boolean isBlockByBoomFolderAnim = isBoomAnimating && mFolderCling.getFolderInfo() != null
                && mFolderCling.getFolderInfo().count() > 1;
        boolean result = isUninstallDialogShowing()
                || isInState(LauncherState.ALL_APPS)
                || isBlockByBoomFolderAnim
                || isShortcutMenuLayerHeightChanging()
                || isInFolderFindPos;
        Log.i("Launcher", "noNeedCloseFolder: " + result
                + ", isUninstallDialogShowing: " + isUninstallDialogShowing()
                + ", isInState(ALL_APPS): " + isInState(LauncherState.ALL_APPS)
                + ", isBoomAnimating: " + BoomAnimHelper.isBoomAnimating()
                + ", isShortcutMenuLayerHeightChanging: " + isShortcutMenuLayerHeightChanging()
                + ", isInFolderFindPos: " + isInFolderFindPos);
        return result;
    }

    public void enableFolderInteractive(boolean enable) {
        if (isFolderOpened()) {
            mFolderCling.enableInteractive(enable);
        }
    }

    public boolean isFolderOpened() {
        return mFolderCling != null && mFolderCling.isOpened();
    }

    public boolean isFolderShow() {
        return mFolderCling != null && mFolderCling.getView().getVisibility() == View.VISIBLE;
    }

    public boolean canTouchControllerInterceptTouchEvent(boolean checkIsInNormalEditing) {
        int workspaceTouchState = mWorkspace.getTouchState();
        boolean inNormalEditing = checkIsInNormalEditing && isInNormalEditing();
        boolean isWidgetsViewShown = isWidgetThumbnailViewShowing();
        boolean isRemoveDialogShowing = isUninstallDialogShowing();

        // Touch controllers may intercept only when nothing else owns the gesture: no open folder,
        // no normal editing (when requested), no widget panel, no uninstall dialog, and no
        // default-screen preview. A workspace scroll blocks interception only in NORMAL state
        // outside drawer mode. Workspace touch states 1 and 3 also block it.
        return !isFolderOpened()
                && !inNormalEditing
                && !isWidgetsViewShown
                && !isRemoveDialogShowing
                && !(mWorkspace.isScrolling() && isInState(LauncherState.NORMAL)
                && !LauncherModeController.isDrawerMode())
                && workspaceTouchState != 1
                && workspaceTouchState != 3
                && !isDefaultScreenPreviewShowing();
    }

    public boolean isFolderAnimating() {
        return mFolderManager.isFolderAnimating();
    }

    View getCurrentOpenedFolder() {
        if (isFolderOpened()) {
            return mFolderCling.getView();
        }
        return null;
    }

    public boolean isViewInFolder(View v) {
        return v != null && (v.getTag() instanceof ShortcutInfo) && ((ShortcutInfo) v.getTag()).isInFolder();
    }

    @Override
    public boolean onLongClick(View v) {
        // Any running folder or screen-content animation is finished first, so the long-press sees
        // a settled layout.
        folderAnimSkipToEnd();
        // Every early exit returns true, so the long-press is consumed and no normal click follows
        // it.
        if (mInAutoFilling){
            return true;
        }

        if (getStateManager().isInOverViewState()) {
            return true;
        }
        if (isBackCoverChanged()) {
            return true;
        }
        if (isInLayoutPreview()){
            return true;
        }

        CellLayout.CellInfo cellInfo;
        View currentView;

        // Items inside a folder are dragged as views. Workspace items are resolved through the
        // CellLayout's tag, which holds the cell under the touch.
        if (isViewInFolder(v)) {
            currentView = v;
            cellInfo = null;
        } else {
            CellLayout currentCellLayout;
            if (v instanceof CellLayout) {
                currentCellLayout = (CellLayout) v;
            } else if (v.getParent() instanceof CellLayout) {
                currentCellLayout = (CellLayout) v.getParent();
            } else {
                currentCellLayout = null;
            }

            if (currentCellLayout != null) {
                cellInfo = (CellLayout.CellInfo) currentCellLayout.getTag();
                currentView = cellInfo.cell;
            } else {
                currentView = null;
                cellInfo = null;
            }
            if (currentView instanceof FolderCreationBg) {
                return true;
            }
        }

        if (currentView != null) {
            // A view that is already detached, for example mid-removal, cannot be dragged.
            if (currentView.getParent() == null) {
                return true;
            }
            mLastClickViewRef = new WeakReference<>(currentView);
            mLastClickServiceDeliveryRef = new WeakReference<>(currentView);
            BoostHelper.getInstance().bindCore(currentView, 400L);

            // When dragging is disabled, a shortcut menu may still open for views that support it.
            // Otherwise a toast is shown and a fake long click is performed instead.
            if (Utilities.isDragDisable() && !ShortcutMenuManager.canShowShortcutMenu(currentView)) {
                Utilities.showDragDisableToast(this);
                mWorkspace.performFakeLongClick();
                return true;
            }

            Object tag = currentView.getTag();
            if (mLauncherMode.isIconPositionFixed(currentView)) {
                return true;
            }

            // A multi-item drag starts only when the pressed item is part of a selection of at
            // least two. A single selected item is dragged on its own.
            if (MultiSelectMonitor.getMonitor().contains(tag) && MultiSelectMonitor.getMonitor().getSelectCount() > 1) {
                dragMultiItems(currentView, false, null);
            } else {
                dragSingleItem(cellInfo, currentView);
            }
        }
        return true;
    }

    public void folderAnimSkipToEnd() {
        mFolderManager.folderAnimSkipToEnd();
        mScreenContentAnimator.skipToEnd();
    }

    public boolean isDragAnimRunning() {
        DragView dragView = mDragController.getDragObjectDragView();
        if (dragView != null) {
            return dragView.isTargetAnimateRunning();
        }
        return false;
    }

    private void dragSingleItem(CellLayout.CellInfo cellInfo, View currentView) {
        if (isViewInFolder(currentView)) {
            MiuiHomeLog.debug("Launcher", "dragSingleItem: item is in folder");
            mFolderCling.getFolder().startDrag(currentView);
        } else {
            MiuiHomeLog.debug("Launcher", "dragSingleItem: item is not in folder");
            mWorkspace.startDrag(cellInfo);
        }
        if (currentView.getTag() instanceof ShortcutInfo) {
            ((ShortcutInfo) currentView.getTag()).saveCheckedStatus();
        }
        MultiSelectMonitor.getMonitor().onDragItem(currentView);
    }

    private void dragMultiItems(View currentView, boolean autoDrag, DropTarget autoDragTarget) {
        // The pressed view is moved to the front first, so the checked arrays below start with it.
        // shortcutInfos and dragSources are read as parallel arrays of the same order and length.
        MultiSelectMonitor.getMonitor().moveDragViewToFirst(currentView);
        ShortcutInfo[] shortcutInfos = MultiSelectMonitor.getMonitor().getCheckedShortcutInfos();
        DragSource[] dragSources = MultiSelectMonitor.getMonitor().getCheckedDragSources();

        boolean isInFolder = false;
        if (isFolderOpened() && currentView != null && (currentView.getTag() instanceof ShortcutInfo)) {
            isInFolder = true;
            mFolderCling.getFolder().beforeDragStart(((ShortcutInfo) currentView.getTag()).cellX);
        }

        MiuiHomeLog.debug("Launcher", "Drag in folder ?" + isInFolder + " isauto ? " + autoDrag);

        if (!autoDrag) {
            // Without auto drag, items are removed from their sources only if the drag actually
            // started. With an auto drag target, items are removed before the auto drag begins.
            // With no target, they are removed after it.
            if (mDragController.startDrag(shortcutInfos, false, DeviceConfig.getDragIconScaleRatio() * Workspace.getScreenScaleRatio(), dragSources, 0, 1, false)) {
                removeItemsFromSourceWhenMultiDrag(shortcutInfos, dragSources);
            }
        } else {
            if (autoDragTarget != null) {
                removeItemsFromSourceWhenMultiDrag(shortcutInfos, dragSources);
                mDragController.startAutoDrag(shortcutInfos, dragSources, autoDragTarget, 0, 1);
            } else {
                mDragController.autoDrag(shortcutInfos, dragSources, 0, 1);
                removeItemsFromSourceWhenMultiDrag(shortcutInfos, dragSources);
            }
        }

        if (isInFolder) {
            mFolderCling.getFolder().afterDragStart();
        }
        MultiSelectMonitor.getMonitor().onDragMultiItems();
    }


    public DragSource getDragSourceForCancelUninstall(View view) {
        if (view != null && (view.getTag() instanceof ShortcutInfo)) {
            final ShortcutInfo info = (ShortcutInfo) view.getTag();
            // Returns null whenever a folder is open, even for items that have a source.
            if (isFolderOpened()) return null;

            if (info.isInWorkspace()) {
                return getWorkspace();
            } else if (info.isInFolder()) {
                return getParentFolderIcon(info);
            } else if (info.isInHotseat()) {
                return getHotSeats().getContent();
            }
        }
        return null;
    }

    private void removeItemsFromSourceWhenMultiDrag(ShortcutInfo[] shortcutInfos, DragSource[] dragSources) {
        MiuiHomeLog.debug("Launcher", "removeItemsFromSourceWhenMultiDrag");
        for (int i = 0; i < shortcutInfos.length; i++) {
            // Workspace items are detached from the page. Folder items are removed from their
            // FolderInfo, and the folder icon preview is refreshed so it no longer shows them.
            if (dragSources[i] instanceof Workspace) {
                mWorkspace.onDragStarted(shortcutInfos[i].getBuddyIconView());
            }
            if (dragSources[i] instanceof IFolderView) {
                // Assumes a folder with id container exists. A null here would throw.
                IFolderInfoEx folderInfo = (IFolderInfoEx) getFolderInfoById(shortcutInfos[i].container);
                folderInfo.remove(shortcutInfos[i], NewInstallIndicatorControllerInstance.getController().canFolderShowIndicator());
                folderInfo.notifyDataSetChanged();
                if (folderInfo.getBuddyIconView() != null) {
                    folderInfo.getBuddyIconView().loadItemIcons(false);
                }
            }
            shortcutInfos[i].saveCheckedStatus();
        }
    }

    public boolean isFreeStyleExists() {
        return new File(Utilities.DATA_PATH).exists();
    }

    public boolean isPreviewShowing() {
        return mWorkspacePreview.isShowing();
    }

    public void forceHideErrorBar() {
        mErrorBar.forceToHide();
    }

    public boolean isInEditing() {
        // Editing states appear as bare numbers here. 7 means not editing, and it is the target of
        // every exit path in this class.
        return mEditingState != 7;
    }

    public boolean isInShortcutMenuState() {
        return mEditingState == 17;
    }

    public boolean isMultiSelectEnabled() {
        // Multi-select is available in states 8 and 10. Only state 10 means selecting is actually
        // in progress.
        return mEditingState == 8 || mEditingState == 10;
    }

    public boolean isInNormalEditing() {
        return isInNormalEditing(mEditingState);
    }

    public boolean isInMultiSelecting() {
        return mEditingState == 10;
    }

    public boolean isInDisableEditing() {
        return mEditingState == 7;
    }

    public int getEditingState() {
        return mEditingState;
    }

    public boolean isInQuickOrEditingModeExiting() {
        // Quick mode (9) counts as exiting, along with the explicit exiting flag.
        return mEditingModeExiting || mEditingState == 9;
    }

    public boolean isInQuickMode() {
        return mEditingState == 9;
    }

    @Override
    public boolean isInLayoutPreview() {
        return mEditingState == 19;
    }

    public boolean isCurrentEditingStateNeedHideAssistantPoint() {
        return mEditingState == 8
                || mEditingState == 10
                || mEditingState == 19;
    }

    /**
     * Rejects a requested editing-state change. In quick mode (9), or while the folder rename
     * field is visible, only a change back to state 7 is allowed. Any other time the request is
     * rejected only while the workspace editing animation runs. This method reads
     * getFolderCling().getFolder() unconditionally, so the folder cling must already exist.
     */
    private boolean rejectEditingModeChanging(int newEditState) {
        // editing in quick mode.
        if (mEditingState == 9) return newEditState != 7;
        // renaming folder label, only allow leaving editing
        else if (getFolderCling().getFolder().isRenameEditVisible())
            return newEditState != 7;
        // reject while the editing mode animation is running
        return mWorkspace.inEditingModeAnimating();
    }

    private void addOnStateChangeFinishRunnable(Runnable onEditingStateChangeFinish) {
        mWorkspace.setEditingStateChangeFinishRunnable(onEditingStateChangeFinish);
    }

    public void setEditingState(int newEditState) {
        setEditingState(newEditState, null, null);
    }

    public void setEditingState(int newEditState, EditStateChangeReason reason) {
        setEditingState(newEditState, null, reason);
    }

    public void setEditingState(int newEditState, Runnable onEditingStateChangeFinish, EditStateChangeReason reason) {
        setEditingState(newEditState, onEditingStateChangeFinish, reason, null);
    }

    public void hideShortcutMenuWithoutAnim() {
        hideShortcutMenuWithoutAnim(null);
    }

    public void hideShortcutMenuWithoutAnim(EditStateChangeReason reason) {
        // Marks the menu to skip its hide animation before the state change to 7 triggers the
        // hide.
        mShortcutMenuLayer.setWithoutAnimNextHide();
        setEditingState(7, null, reason);
    }

    @Override
    public void cancelShortcutMenu(int ToState, CancelShortcutMenuReason reason) {
        setEditingState(ToState, null, reason, null);
    }

    /**
     * Moves the edit state to toState and runs the before and after hooks around the field update.
     * Asking for the current state does nothing, so the hooks never run twice for the same state.
     * Requests are also dropped when rejectEditingModeChanging refuses them, when the fold
     * interceptor takes over (it scrolls to the next screen instead), or when state 8 is asked for
     * while all apps is showing.
     */
    public void setEditingState(int toState, Runnable onStateChangeFinishRunnable, EditStateChangeReason reason, Object obj) {
        if (toState == mEditingState) {
            return;
        }
        if (rejectEditingModeChanging(toState)) {
            return;
        }
        if (mEditModeChangeController != null) {
            if (mEditModeChangeController.isInterceptQuitEditMode(toState, reason)) {
                mEditModeChangeController.startScrollToNextScreen();
                return;
            }
        }
        if (isInState(LauncherState.ALL_APPS)) {
            if (toState == 8) {
                return;
            }
        }
        // Order matters: beforeEditStateChange still reads the old mEditingState (for example to
        // check whether the previous state was 9 or 17), and afterEditStateChange reads the new
        // one, so the field is written between the two calls.
        beforeEditStateChange(toState, onStateChangeFinishRunnable, reason, obj);
        int previousEditState = mEditingState;
        mEditingState = toState;
        afterEditStateChange(previousEditState, reason);
    }

    private void beforeEditStateChange(int toState, Runnable onStateChangeFinishRunnable, EditStateChangeReason reason, Object obj) {
        mWorkspace.setNeedToWaitToDeleteEmptyScreen(false);
        BoostHelper.getInstance().bindCore(getRootView(), 400L);
        boolean isPinchingState = mWorkspace.isPinchingState();
        switch (toState) {
            case 7:
                mWorkspace.setScreenTransitionType(mWorkspace.getPreviousScreenTransitionType());
                mWorkspace.editPinchingScaleAnimTo(1.0F);
                mEditingModeExiting = true;
                if (isInLayoutPreview()) {
                    mLayoutPreviewView.hideLayoutPreview(reason);
                    Utilities.announceForAccessibility(R.string.announce_for_layout_preview_mode_disable);
                }
                if (!isPinchingState) {
                    switchThumbnailView(null, true);
                }
                // The edit panel is not shown again on the way back from state 9 or 17, or while
                // pinching.
                if (9 != mEditingState
                        && 17 != mEditingState
                        && !isPinchingState) {
                    changeEditPanel(EditModeViewVisibilityAnimConfig$State.SHOW_WITH_ANIM);
                }
                if (isInNormalEditing()) {
                    mErrorBar.forceToHide();
                    showStatusBar(true);
                } else if (!mErrorBar.isShowing() && !mDropTargetBar.isUninstallDialogShowing()) {
                    showStatusBar(true);
                }
                notifyGadgetStateChanged(7);
                addOnStateChangeFinishRunnable(onStateChangeFinishRunnable);
                // mEditingState still holds the previous state here, so the flag tells setEditMode
                // whether the exit comes from state 9.
                mWorkspace.setEditMode(toState, mEditingState == 9, reason);
                mEditingModeExiting = false;
                mStateManager.closeSheetMenuAndLayoutPreviewDialogByState();
                dismissTransitionMenu();

                // Empty screens are kept while icons are being reorganized automatically.
                if (!IconReorganizeMonitorUtils.isAutoReorganizing()) {
                    mWorkspace.checkAllScreensToSelfDelete();
                }
                // Still the previous state, so the "edit mode disabled" announcement is made only
                // when leaving state 8.
                if (mEditingState == 8) {
                    Utilities.announceForAccessibility(R.string.announce_for_edit_mode_disable);
                }

                break;
            case 8:
                startSpreadCircleAnimIfNeed(reason, obj);
                mWorkspace.editPinchingScaleAnimTo(Workspace.getScreenScaleRatio());
                // Haptic feedback is skipped if the workspace has already given it, or when coming
                // from state 10. The flag is then cleared so the next entry plays it again.
                if (!mWorkspace.hasPerformHapticFeedback() && mEditingState != 10) {
                    HapticFeedbackCompat.getInstance().performEnterEditMode(mWorkspace, reason);
                }
                mWorkspace.setHasPerformHapticFeedback(false);
                if (!isPinchingState) {
                    switchThumbnailView(mEditingEntryView, false);
                }
                // Panel hiding, status bar hiding and adding an empty trailing screen only happen
                // when entering from outside normal editing, so moving between editing sub-states
                // does not add a second trailing screen.
                if (!isInNormalEditing()) {
                    if (!isPinchingState) {
                        changeEditPanel(EditModeViewVisibilityAnimConfig$State.HIDE_WITH_ANIM);
                    }
                    mErrorBar.forceToHide();
                    showStatusBar(false);
                    notifyGadgetStateChanged(8);
                    mWorkspace.setEditMode(toState, false, reason);
                    mDragLayer.clearAllResizeFrames();
                    // The new screen goes in at index getScreenCount(), which is after the last
                    // existing screen.
                    mWorkspace.insertNewScreenForEditMode(mWorkspace.getScreenCount());
                }
                mWorkspace.checkAllScreensToSelfDelete();
                Utilities.announceForAccessibility(R.string.announce_for_edit_mode);
                mWorkspace.announceSingleCellLayoutCount();
                // Resets any scale left on the screen content, so edit mode starts from the
                // unscaled 1.0 in both axes.
                mScreenContent.setScaleX(1f);
                mScreenContent.setScaleY(1f);
                break;
            case 9:
                mWorkspace.setEditMode(toState, true, reason);
                break;
            case 19:
                // Layout preview needs the launcher in NORMAL, so any other launcher state is left
                // first, without animation.
                if (!isInState(LauncherState.NORMAL)) {
                    mStateManager.goToState(LauncherState.NORMAL, false);
                }
                if (!isInNormalEditing()) {
                    hideAppView();
                    mErrorBar.forceToHide();
                    notifyGadgetStateChanged(19);
                    mDragLayer.clearAllResizeFrames();
                } else {
                    // When coming from normal editing, the trailing screen added for edit mode is
                    // removed. Empty screen deletion is paused while this happens.
                    mWorkspace.setNeedToWaitToDeleteEmptyScreen(true);
                    mWorkspace.deleteLastCellLayout();
                    getLauncherMenuHelper().showBottomSheetMenu(false);
                    dismissTransitionMenu();
                }

                // A pending or animating uninstall is cancelled before the layout preview covers
                // the drop target bar.
                if (mDropTargetBar.isUninstallDialogShowing() || mDropTargetBar.isUninstallAnimShowing()) {
                    mDropTargetBar.onCancelUninstall(false, true);
                }
                closeFolder(false, true, true);

                changeEditPanel(EditModeViewVisibilityAnimConfig$State.HIDE_WITHOUT_ANIM);
                mWorkspace.setEditMode(toState, false, reason);
                switchThumbnailView(mLayoutPreviewView, false);
                Utilities.announceForAccessibility(R.string.announce_for_layout_preview_mode);
                break;
            case 17:
                mShortcutMenuLayer.showShortcutMenu(mDragController.getCurrentDragObject());
                break;
            case 10:
                switchThumbnailView(mWorkspacePreview, false);
                break;
        }
    }

    /**
     * Runs only for a long click made in edit mode that carries a LongClickMessage. The circle
     * spreads from that click's raw screen coordinates. A null background, reason or obj does
     * nothing.
     */
    private void startSpreadCircleAnimIfNeed(EditStateChangeReason reason, Object obj) {
        if (mDragLayerBackground != null
                && reason != null
                && obj != null) {
            if (!"event_long_click_in_edit".equals(reason.getReason())) {
                return;
            }
            if (obj instanceof LongClickMessage) {
                LongClickMessage message = (LongClickMessage) obj;
                mDragLayerBackground.startSpreadCircle(message.getRawX(), message.getRawY());
            }
        }
    }

    /**
     * Runs after mEditingState already holds the new state, so the switch acts on the destination
     * and previousEditState is the source.
     */
    private void afterEditStateChange(int previousEditState, EditStateChangeReason reason) {
        switch (mEditingState) {
            case 7:
                setLayoutVisibleAfterStateChanged();
                mWorkspace.openLongClick();
                break;
            case 19:
                // When leaving layout preview to go back into normal editing, the hidden layouts
                // are restored here.
                if (isInNormalEditing(previousEditState)) {
                    setLayoutVisibleAfterStateChanged();
                }
                break;
            case 8:
                mWorkspace.closeLongClick();
                break;
        }
        mWorkspace.updateAssistantPoints(isCurrentEditingStateNeedHideAssistantPoint());
        mShakeMonitor.onEditModeStateChanged();
        Log.d("Launcher", String.format("edit state changed from %s to %s", previousEditState, mEditingState));
        AsyncTaskExecutorHelper.getEventBus().post(new EditModeChangedMessage(mEditingState, previousEditState));
        // Back gesture status is not pushed while in state 9, or on the step from 9 back to 7.
        if (mEditingState != 9) {
            if (previousEditState != 9 || mEditingState != 7) {
                notifyBackGestureStatus();
            }
        }
        // The shortcut menu is hidden only if the change came from 17 and the launcher is no
        // longer in shortcut menu state.
        if (previousEditState == 17 && !isInShortcutMenuState()) {
            mShortcutMenuLayer.hideShortcutMenu(reason);
            mDragController.updateDragView();
        }
        if (previousEditState != mEditingState) {
            Optional.ofNullable(getLauncherIndicator()).ifPresent(LauncherIndicator::refreshIndicator);
        }

        // Leaving layout preview (19) ends the model's layout-preview save, which pairs it with
        // that state's exit.
        if (previousEditState == 19) {
            mModel.endSaveAppsInLayoutPreview();
        }

    }

    private void setLayoutVisibleAfterStateChanged() {
        if (mWidgetsPreviewPage != null && mWidgetsPreviewPage.getVisibility() != View.GONE) {
            showWidgetsPreviewLayout(false);
        }

        showDefaultScreenPreviewView(false);
    }

    public void preEnterEditNormalState() {
        folderAnimSkipToEnd();
        getUserPresentAnimation().stopAnimation();
    }

    /**
     * The stub is inflated the first time the page is shown. Calling with false before the first
     * show reaches getAnimation on a null page.
     */
    public void showWidgetsPreviewLayout(boolean show) {
        if (show && mWidgetsPreviewPage == null) {
            mWidgetsPreviewPage = (WidgetsPreviewPage) mWidgetsPreviewPageStub.inflate();
            mWidgetsPreviewPage.setDragController(mDragController);
        }

        Animation viewAnimation = mWidgetsPreviewPage.getAnimation();
        // If the same enter or exit animation is already running, the call returns, so repeated
        // calls do not restart it.
        if (viewAnimation != null && viewAnimation.hasStarted()) {
            if ((show && viewAnimation == mWidgetPreviewPageEnterAnim)
                    || (!show && viewAnimation == mWidgetPreviewPageExitAnim)) {
                return;
            }
        }
        if (show) {
            closeFolder(false);
            mWidgetsPreviewPage.setScreenType(mWorkspace.getCurrentScreenType());
            mWidgetsPreviewPage.setVisibility(View.VISIBLE);
            mWidgetsPreviewPage.startAnimation(mWidgetPreviewPageEnterAnim);
            interruptEditButtonAnimation();
            mEditingEntryView.setVisibility(View.GONE);
            mWorkspace.setVisibility(View.GONE);
            mWorkspace.clearAllScreensToast();
            mHotSeats.setVisibility(View.GONE);
            mSearchBar.setVisibility(View.GONE);
            mQuickSearchBarWidgetView.setVisibility(View.GONE);
        } else {
            // On the lock screen the exit animation duration is set to 0. This change stays on the
            // shared animation object for later exits too.
            if (mUnlockAnimationStateMachine.isLockScreen()) {
                mWidgetPreviewPageExitAnim.setDuration(0);
            }
            mWidgetsPreviewPage.startAnimation(mWidgetPreviewPageExitAnim);
            mWorkspace.setVisibility(View.VISIBLE);
            if (isInNormalEditing()) {
                mEditingEntryView.setVisibility(View.VISIBLE);
            }
            // During normal editing the bottom views stay INVISIBLE rather than GONE, so they keep
            // their layout space for the edit panel to animate back into.
            mHotSeats.setVisibility(isInNormalEditing() ? View.INVISIBLE : View.VISIBLE);
            mSearchBar.setVisibility(isInNormalEditing() ? View.INVISIBLE : View.VISIBLE);
            mQuickSearchBarWidgetView.setVisibility(isInNormalEditing() ? View.INVISIBLE : View.VISIBLE);
        }
        AsyncTaskExecutorHelper.getEventBus().post(new WidgetsPreviewMessage(show));
    }

    public void changeHotseatsToEditingEntryView() {
        changeEditPanel(EditModeViewVisibilityAnimConfig$State.HIDE_WITH_ANIM);
        switchThumbnailView(mEditingEntryView, false);
    }

    public void changeEditingEntryViewToHotseats() {
        switchThumbnailView(null, true);
        changeEditPanel(EditModeViewVisibilityAnimConfig$State.SHOW_WITH_ANIM);
    }

    @Override
    public void setEditContentTranslationY(float alpha) {
        mEditingEntryView.setTranslationY(alpha);
        mWorkspacePreview.setTranslationY(alpha);
    }

    /**
     * Hides the current thumbnail view and shows targetView, with at most one shown at a time.
     * Passing null only hides the current one. The same view twice does nothing. Any running
     * animation on the old view is ended first, so hide starts from a settled state.
     */
    private void switchThumbnailView(EditModeThumbnailView targetView, boolean withAnim) {
        if (mCurrentThumbnailView == targetView) return;

        if (mCurrentThumbnailView != null) {
            EditModeAnimController.endAnimationIfNeeded(mCurrentThumbnailView);
            mCurrentThumbnailView.hide(withAnim);
        }
        if (targetView != null) {
            targetView.prepareToShow();
            targetView.show();
        }

        mCurrentThumbnailView = targetView;
    }


    public void autoScrollWorkspace() {
        mWorkspace.autoShowTransitionEffectDemo();
    }

    public void appendWorkspaceTransitionType(int type) {
        mWorkspace.appendScreenTransitionType(type);
    }

    public void removeWorkspaceTransitionType(int type) {
        mWorkspace.removeScreenTransitionType(type);
    }

    public int getWorkspacePreviousTransitionType() {
        return mWorkspace.getPreviousScreenTransitionType();
    }

    public boolean isShowingTransitionEffectDemo() {
        return mWorkspace.isShowingTransitionEffectDemo();
    }

    /**
     * Debounced: each call replaces any pending delayed change, so only the last requested value
     * is applied after its delay.
     */
    public void showStatusBarDelay(boolean show, long delayMillis) {
        if (DeviceConfig.keepStatusBarShowingForBetterPerformance()) {
            return;
        }

        mShowStatusBar = show;
        mHandler.removeCallbacks(mShowStatusBarRunnable);
        mHandler.postDelayed(mShowStatusBarRunnable, delayMillis);

    }

    /**
     * Cancels any delayed request, so an immediate call wins over a pending showStatusBarDelay.
     * The flag change is posted to the handler and skipped if FLAG_FULLSCREEN already matches.
     */
    public void showStatusBar(boolean show) {
        if (DeviceConfig.keepStatusBarShowingForBetterPerformance()) {
            return;
        }
        mHandler.removeCallbacks(mShowStatusBarRunnable);
        mHandler.post(() -> {
            if (isStatusBarShow() == show) {
                return;
            }
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The status bar shows when FLAG_FULLSCREEN is cleared and hides when it is set.
            lp.flags = show ? lp.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN : lp.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(lp);
        });
    }

    private boolean isStatusBarShow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        return (lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }


    public void hideNavBarButton(boolean hidden) {
        mStatusBarController.hideNavBarButton(hidden);
    }

    public void snapWorkspacePreview(int index) {
        if (mWorkspacePreview.isShowing() && !mWorkspacePreview.blockSnap()) {
            mWorkspacePreview.snapToScreen(index);
            mWorkspacePreview.updateborderLine(true);
        }
    }

    /**
     * The minus-one screen counts as showing only when its view exists and it sits at index 0.
     */
    public boolean isMinusScreenShowing() {
        return mMinusOneScreenView != null && mMinusOneScreenView.getCurrentScreenIndex() == 0;

    }

    public boolean isMinusUseBlurAnimation() {
        return isMinusScreenShowing() && mMinusOneScreenView != null && mMinusOneScreenView.isAllowUseBlurAnimation();
    }

    public float getMinusBlurRatio() {
        return mMinusOneScreenView == null ? 0f : mMinusOneScreenView.getMinusBlurRatio();
    }

    @Override
    public boolean isGoogleMinusScreenShowing() {
        return mIsGoogleMinusScreenShowing;
    }

    /**
     * While the minus-one screen has an activity-for-result in flight, the status bar mode is left
     * alone. Otherwise it follows the wallpaper brightness only on the home or overlay states with
     * no floating view open.
     */
    public void changeStatusBarMode() {
        if (mDuringMinusOneStartActivityForResult) {
            return;
        }

        if (!isMinusScreenShowing()
                && (isInState(LauncherState.NORMAL)
                || isInState(LauncherState.FEED_OVERLAY_STATE)
                || isInState(LauncherState.ASSISTANT_OVERLAY_STATE)
                || isInState(LauncherState.SEARCH_OVERLAY_STATE)
                || isInState(LauncherState.INTERNATIONAL_SEARCH_OVERLAY_STATE))
                && AbstractFloatingView.getTopOpenView(getDragLayer()) == null) {
            Log.d("Launcher_WallpaperUtils", "changeStatusBarMode:" + WallpaperUtils.hasLightBgForStatusBar());
            getSystemUiController().updateUiState(WallpaperUtils.hasLightBgForStatusBar(), "changeStatusBarMode");
        }
    }

    @Override
    public void updateNavBarButtonState(boolean isOverLay, String tag) {
        getSystemUiController().updateNavState(isOverLay, tag);
    }

    public void stopUnlockAnimation() {
        if (getUserPresentAnimation().isShowingAnimation()) {
            AsyncTaskExecutorHelper.getEventBus().post(new StopUnlockAnimMessage());
        }
    }

    /**
     * A hide state means the launcher is entering editing and the dock area is hidden. A show
     * state means it is exiting. editPanelShowStatus is true while the edit panel is up, which is
     * the opposite of state.isShow().
     */
    private void changeEditPanel(EditModeViewVisibilityAnimConfig$State state) {
        if (!state.isShow()) {
            mDragLayerBackground.setEnterEditingMode();
        } else {
            mDragLayerBackground.setExitEditingMode();
        }

        // With a folder open and no three-layer blur, the dock and search bar are not animated. On
        // show they are reset directly, and editPanelShowStatus is left unchanged.
        if (mFolderCling.isOpened() && !BlurUtilities.isThreeLayerBlurSupported()) {
            // reset dock & search without anim when hiding edit panel, because folder isOpened
            if (state.isShow()) {
                EditModeAnimController.resetView(mHotSeats);
                EditModeAnimController.resetView(mSearchBar);
                Log.d("Launcher", "showEditPanel: reset dock & search without anim when hiding edit panel, because folder isOpened");
            }
        } else {
            stopUnlockAnimation();
            changeBottomAreaEditPanel(state);
            editPanelShowStatus = !state.isShow();
        }
    }

    private void changeBottomAreaEditPanel(EditModeViewVisibilityAnimConfig$State state) {
        changeBottomAreaEditPanelIfNeed(mHotSeats, state);
        changeBottomAreaEditPanelIfNeed(mSearchBar, state);
        changeBottomAreaEditPanelIfNeed(mQuickSearchBarWidgetView, state);
    }

    /**
     * Hiding animates toward 0.9 scale with 0.3 and 0.15 parameters. Showing makes the view
     * VISIBLE first so the animation back to 1.0 is drawn.
     */
    private void changeBottomAreaEditPanelIfNeed(View view, EditModeViewVisibilityAnimConfig$State state) {
        if (!state.isShow()) {
            EditModeAnimController.showEditModeAnimation(view, false,
                    0.9f, 0.3f,
                    0.9f, 0.15f,
                    state.isWithAnim());
        } else {
            view.setVisibility(View.VISIBLE);
            EditModeAnimController.showEditModeAnimation(view, true,
                    1f, 0.35f,
                    1f, 0.35f,
                    state.isWithAnim());
        }
    }

    public boolean isCurrentScreenNeedAlignIconsToTop() {
        return mWorkspace != null && mWorkspace.isCurrentScreenNeedAlignIconsToTop();
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public CellLayout getCurrentCellLayout() {
        return mWorkspace == null ? null : mWorkspace.getCurrentCellLayout();
    }

    public WorkspaceThumbnailView getWorkspacePreview() {
        return mWorkspacePreview;
    }

    public HotSeats getHotSeats() {
        return mHotSeats;
    }

    public DropTargetBar getDropTargetBar() {
        return mDropTargetBar;
    }

    public SearchEdgeLayout getSearchEdgeLayout() {
        return mSearchEdgeLayout;
    }

    public boolean updateWallpaperOffset(float xOffset, float yOffset, float xStep, float yStep) {
        return mDragLayer.updateWallpaperOffset(xOffset, yOffset, xStep, yStep);
    }

    @Override
    public void prepareBeforeBindItems() {
        GadgetFactory.updateGadgetBackup(this);
        if (DeviceConfigs.isChinaMobileDevice()) {
            ChinaMobileWidgetProviderHelper.INSTANCE.notifyChinaMobileLauncherDefaultConfig();
        }
    }

    /**
     * Tears down everything from the previous bind before a reload. MaMl views and gadgets get
     * onDestroy before their lists are cleared, so no live view outlives its list entry.
     */
    private void clearForReload() {
        mWidgetItems.clear();
        for (MaMlWidgetView maMlWidgetView : mMaMlViews) {
            maMlWidgetView.onDestroy();
        }
        mMaMlViews.clear();
        mMaMlItems.clear();
        mReadWriteLockHelper.runWrite(mAllLoadedShortcut::clear);
        mNewInstalledApps.clear();
        mFolderManager.clear();
        for (Gadget gadget : mGadgets) {
            gadget.onDestroy();
        }
        mGadgets.clear();
        mHotSeats.removeAllDesktopIcons();
        mWorkspace.clearScreens();
        mServiceDeliveryItems.clear();
    }

    @Override
    public void startLoading() {
        mIsLauncherReady = false;
        mWorkspaceLoading = true;
        ScreenLoaderHelper.getInstance().resetLoadStatus();
        mExecuteFinishLoading = false;
        WallpaperUtils.useCache();
        // Open floating views are closed before the reload clears their content. The drag layer
        // stays hidden until firstScreenLoadFinished makes it visible and plays the loading
        // animation.
        AbstractFloatingView.closeOpenViews(getDragLayer(), true, 6927);
        clearForReload();
        mPosInvalidItems.clear();
        mWorkspace.startLoading();
        mHotSeats.startLoading();
        addHomeFeedContainer();
        addOrRemoveNewHome();
        WorkProfileHelper.init(this);
        mDragLayer.setVisibility(View.INVISIBLE);
        NoWordSwitchAnimHelper.INSTANCE.onLauncherStartLoading();
    }

    @Override
    public void bindScreens(ArrayList<ScreenInfo> screens) {
        // Only the default screen stays visible while loading. The others are hidden here and
        // shown again in firstScreenLoadFinished.
        mWorkspace.firstLoadScreens(screens);
        for (int i = 0; i < mWorkspace.getScreenCount(); i++) {
            long id = mWorkspace.getScreenIdByIndex(i);
            if (!mWorkspace.isDefaultScreen(id)) {
                mWorkspace.getScreen(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void startBinding() {
        // Gadgets are told of the state change before the list is emptied. Clearing the list first
        // would leave them without the notice.
        notifyGadgetStateChanged(3);
        mGadgets.clear();
    }

    @Override
    public void firstScreenLoadFinished(boolean multiPackageQuery) {
        // The visibility checks keep the loading animation from playing again if this runs twice.
        if (mDragLayer.getVisibility() != View.VISIBLE) {
            mDragLayer.setVisibility(View.VISIBLE);
            mLoadingAnimation.prepareLoadingAnimation(null);
            mLoadingAnimation.showAnimationAndDismissLoading();
        }
        if (mShortcutMenuLayer.getVisibility() != View.VISIBLE) {
            mShortcutMenuLayer.setVisibility(View.VISIBLE);
        }

        AsyncTaskExecutorHelper.getEventBus().post(new FirstScreenLoadFinishedMessage());
        for (int i = 0; i < mWorkspace.getScreenCount(); i++) {
            long id = mWorkspace.getScreenIdByIndex(i);
            if (!mWorkspace.isDefaultScreen(id)) {
                mWorkspace.getScreen(i).setVisibility(View.VISIBLE);
            } else {
                mWorkspace.updateCurrentScreenWallpaperColor();
            }
        }

        NoWordSwitchAnimHelper.INSTANCE.onLauncherFinishLoading();

        mFirstScreenLoaded = true;
        ScreenLoaderHelper.getInstance().firstScreenLoaded();
    }

    @Override
    public void bindItem(ItemInfo itemInfo) {
        // Folders are registered before placement so that shortcuts bound later can look up their
        // parent folder by container id.
        if (itemInfo instanceof IFolderInfo) {
            mFolderManager.put(itemInfo.id, (IFolderInfo) itemInfo);
        }
        long container = itemInfo.container;
        // -101 is the hotseat container
        if (container == -101L) {
            addItemToHotseats(itemInfo, itemInfo.cellX, true, null);
        } else if (itemInfo instanceof ShortcutInfo && isFolderIdValid(container)) {
            getParentFolderInfo((ShortcutInfo) itemInfo).add((ShortcutInfo) itemInfo, getLauncherMode(), NewInstallIndicatorControllerInstance.getController().canFolderShowIndicator());
            addToAppsList((ShortcutInfo) itemInfo);
        } else {
            addItemToWorkspace(itemInfo, itemInfo.screenId, itemInfo.container, itemInfo.cellX, itemInfo.cellY, true, null);
        }
        // The pending state is finished only after the item has been placed.
        if (itemInfo.isPending()) {
            itemInfo.finishPending();
        }
    }

    public void addQsbWidgetToSearchBarContainer(LauncherAppWidgetInfo info) {
        int appWidgetId = info.appWidgetId;
        AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
        if (appWidgetInfo == null) {
            Log.d("Launcher", "bindAppWidget: appWidgetId has not been bound to a provider yet,ignore it." + appWidgetId);
            return;
        }
        // Both the host and the search bar container must exist. A missing appWidgetInfo, host or
        // container drops the widget with only a log entry.
        if (mQuickSearchBarWidgetHost == null || getSearchBarContainer() == null) {
            Log.e("Launcher", "addQsbWidgetToSearchBarContainer: mQuickSearchBarWidgetHost is null");
            return;
        }
        QuickSearchBarWidgetView hostView = mQuickSearchBarWidgetHost.createQsbWidgetView(this, appWidgetId, info, appWidgetInfo);
        if (hostView != null) {
            // Binding into the container is posted to the UI thread because this method may be
            // called off it.
            runOnUiThread(() -> getSearchBarContainer().bindQsbWidgetView(hostView));
        }
    }

    public void addAppWidgetToWorkspace(LauncherAppWidgetInfo info) {
        // Restored widgets and those still waiting for their provider get a placeholder view. Only
        // a widget with a bound provider is inflated below.
        if (info.isRestore() || (info.needPending && !info.removePending)) {
            addPendingAppWidgetToWorkspace(info);
        } else {
            long start = SystemClock.uptimeMillis();
            Log.d("Launcher", "bindAppWidget: " + info);
            LauncherWidgetView hostView;
            int appWidgetId = info.appWidgetId;
            AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
            if (appWidgetInfo == null) {
                Log.d("Launcher", "bindAppWidget: appWidgetId has not been bound to a provider yet,ignore it." + appWidgetId);
                return;
            }
            Log.d("Launcher", "bindAppWidget: id=" + info.appWidgetId + " belongs to component " + appWidgetInfo.provider);
            // Inflating a provider's widget can fail with OutOfMemoryError or a RuntimeException.
            // Either one skips only this widget, so loading the rest of the workspace goes on.
            try {
                hostView = mAppWidgetHost.createLauncherWidgetView(this, appWidgetId, info, appWidgetInfo);
            } catch (OutOfMemoryError e) {
                Log.d("Launcher", "bindAppWidget: out of memory,ignore it." + appWidgetId);
                return;
            } catch (RuntimeException e) {
                Log.d("Launcher", "bindAppWidget: server side exception,ignore it." + appWidgetId);
                return;
            }
            // After binding a notes widget, a refresh broadcast limited to that package is sent so
            // its content gets redrawn.
            if ("com.miui.notes".equals(appWidgetInfo.provider.getPackageName())) {
                Intent intent = new Intent("com.miui.notes.action.REFRESH_WIDGET");
                intent.setPackage("com.miui.notes");
                sendBroadcast(intent);
            }

            updateQsbDefaultLayout(this, appWidgetInfo, info.hostView.getHostView());
            if (info.removePending) {
                // A widget coming out of the pending state may find its saved cells already taken.
                // In that case it moves to the first vacant area that fits its span, which can be
                // on another screen. Its new cellX and cellY are stored on the info before it is
                // added.
                if (mWorkspace.getCellLayoutById(info.screenId) != null && mWorkspace.getCellLayoutById(info.screenId).isCellOccupied(info.cellX, info.cellY, info.spanX, info.spanY)) {
                    Workspace.CellInfo emptyCellInfo = mWorkspace.getFirstVacantIconArea(info.spanX, info.spanY);
                    info.setCellX(emptyCellInfo.cellX);
                    info.setCellY(emptyCellInfo.cellY);
                    mWorkspace.addInScreen(hostView, emptyCellInfo.screenId, info.cellX, info.cellY, info.spanX, info.spanY, false);
                } else if (mWorkspace.getCellLayoutById(info.screenId) == null) {
                    Log.e("Launcher", "addAppWidgetToWorkspace: getCellLayoutById is null , item : id = " + info.getId()
                            + " title : " + info.getTitle()
                            + " screenId : " + info.screenId
                            + "cellX : " + info.cellX
                            + "cellY : " + info.cellY);
                } else {
                    mWorkspace.addInScreen(hostView, info.screenId, info.cellX, info.cellY, info.spanX, info.spanY, false);
                }
                info.removePending = false;
            } else {
                mWorkspace.addInScreen(hostView, info.screenId, info.cellX, info.cellY, info.spanX, info.spanY, false);
            }
            mWorkspace.requestLayout();
            prepareAppWidget(hostView, info);

            Log.d("Launcher", "bound widget id=" + info.appWidgetId + " in " + (SystemClock.uptimeMillis() - start) + "ms");

        }
    }

    public void addPendingAppWidgetToWorkspace(LauncherAppWidgetInfo info) {
        Log.e("Launcher", "add restore widget to workspace:" + info.packageName);
        LauncherWidgetView hostView = mAppWidgetHost.createPendingWidgetView(this, this, info);
        mWorkspace.addInScreen(hostView, info.screenId, info.cellX, info.cellY, info.spanX, info.spanY, false);
        // needPending is cleared once the placeholder is placed, so a later bind of this info
        // inflates the real widget.
        info.needPending = false;
        mWorkspace.requestLayout();
        prepareAppWidget(hostView, info);
    }

    @Override
    public void finishBindingSavedItems() {
        if (mShortcutMenuLayer.getVisibility() == View.GONE) {
            mShortcutMenuLayer.setVisibility(View.INVISIBLE);
        }
        if (mSavedState != null) {
            if (!mWorkspace.hasFocus()) {
                mWorkspace.getCurrentScreen().requestFocus();
            }
            mSavedState = null;
        }
        // Items with invalid positions are placed on the desktop after all saved items are bound,
        // so they only take cells that are still free. They are sorted with mReverseComparator
        // before placing, and the list is emptied for the next load.
        ArrayList<ItemInfo> tempList = new ArrayList<>(mPosInvalidItems);
        if (tempList.size() > 0) {
            Collections.sort(tempList, mReverseComparator);
            for (ItemInfo item : tempList) {
                // -100 is the desktop container
                addItemToWorkspace(item, item.screenId, -100L, item.cellX, item.cellY, null);
            }
        }
        tempList.clear();
        mPosInvalidItems.clear();
        refreshFolderIcons();
        ShellAppShortcutInstaller.installPendingShortcuts(this);
    }

    @Override
    public void finishBindingMissingItems() {
        checkNewInstalledAppsBeStarted();
    }


    private void addNewInstallIndicator() {
        HashSet<ShortcutInfo> newInstalledApps = new HashSet<>();
        ILauncherProvider launcherProvider = IModel.Companion.getInstance().getLauncherProvider();
        if (launcherProvider != null && launcherProvider.createdFirstTime()) {
            // mAllLoadedShortcut is read under the read lock because clearForReload clears it
            // under the write lock. Only a provider created for the first time yields new-install
            // candidates; otherwise the set stays empty and nothing is scheduled.
            mReadWriteLockHelper.runRead(() ->
                newInstalledApps.addAll(NewInstallIndicatorControllerInstance.getController().getNewInstalledShortcutInfos(mFolderManager.getAllFolders(), mAllLoadedShortcut).stream().map(n -> (ShortcutInfo) n).collect(Collectors.toList())));
        }
        if (newInstalledApps.size() > 0) {
            // Usage stats are loaded on a parallel worker. The second function then marks each app
            // that is still unused: it gets itemFlags 4, is saved to the database, its icon is
            // refreshed and it is recorded in mNewInstalledApps.
            AsyncTaskExecutorHelper.execParallel(new Function<Void, Map<String, AppUsageStat>>() {

                @Override
                public Map<String, AppUsageStat> apply(Void unused) {
                    return PkgUsageStatsUtils.loadAllPackageUsageStats(BaseLauncher.this, mLastPauseTimeForNewInstall, getPackageNames(newInstalledApps));
                }
            }, map -> StreamUtils.stream(newInstalledApps).filter(n -> !hasAppBeUsed(n, map)).forEach(appInfo -> {
                Log.d("Launcher.NewInstallIndicatorController", "show indicator, pkg=" + ((ShortcutInfo) appInfo).getPackageName());
                ((ShortcutInfo) appInfo).itemFlags = 4;
                mModel.updateItemInDatabase(this, appInfo);
                ((ShortcutInfo) appInfo).updateBuddyIconView(this);
                mNewInstalledApps.add((ShortcutInfo) appInfo);
                getAllAppsStore().updateTitleTip(appInfo);
            }), null);
        }
    }


    private boolean hasAppBeUsed(ShortcutInfo appInfo, Map<String, AppUsageStat> map) {
        // An app counts as used only if the stats map has its package and its last use is later
        // than mLastPauseTimeForNewInstall. A null or empty map means no app counts as used, so
        // every new install keeps its indicator.
        return !CollectionUtils.isEmpty(map) && map.containsKey(appInfo.getPackageName()) && map.get(appInfo.getPackageName()).getLastUsedTime() > mLastPauseTimeForNewInstall;
    }

    private ArrayList<String> getPackageNames(HashSet<ShortcutInfo> newInstalledApps) {
        ArrayList<String> list = new ArrayList<>();
        StreamUtils.stream(newInstalledApps).forEach(info -> list.add(info.getPackageName()));
        return list;
    }

    @Override
    public void finishLoading(boolean isDifferentIso, boolean isZoneChanged) {
        // The whole finish step runs only while a load is in progress and the activity is alive.
        // mWorkspaceLoading is only set here by startLoading, so a second call after a finished
        // load still passes this check.
        if (mWorkspaceLoading && !isDestroyed()) {
            mIconAnimatingAbort = false;
            mHotSeats.finishLoading();
            removeEmptyFolders();
            bindScreenTrim();
            DeviceConfigs.setSecurityCenterIsSupportShareAPK(Utils.isSecurityCenterSupportShareAPK());
            Intent mLoadingFinished = new Intent("com.miui.home.intent.action.LOADING_FINISHED");
            mLoadingFinished.setPackage("com.miui.securitycenter");
            sendBroadcast(mLoadingFinished);

            Intent intentLoadingFinish = new Intent("com.miui.home.intent.action.LOADING_STATUS");
            // Flag 0x01000000 is Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND, so receivers in the
            // background also get the broadcast. Only holders of the LOADING_STATUS permission
            // receive it.
            intentLoadingFinish.addFlags(0x01000000);
            intentLoadingFinish.putExtra("status", "finish");
            intentLoadingFinish.putExtra("launcher_mode", LauncherModeController.getCurrentMode().getModeName());
            sendBroadcast(intentLoadingFinish, "com.miui.home.launcher.permission.LOADING_STATUS");
            ProgressManager.getManager(this).onLoadingFinished();

            AnalyticalDataCollector.initDelayReport();
            if (OneTrackInterfaceUtils.IS_ENABLE) {
                JobScheduler mJobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

                ComponentName componentName = new ComponentName(getPackageName(), AnalyticalDataCollectorJobService.class.getName());
                JobInfo.Builder builder = new JobInfo.Builder(1, componentName);
                // Repeats once a day; the period is 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms. Job
                // id 1 is fixed, so scheduling again on a later load replaces the earlier job
                // instead of adding a second one.
                builder.setPeriodic(1 * 24 * 60 * 60 * 1000);
                mJobScheduler.schedule(builder.build());
            }


            afterShowUserPresentAnimation(isZoneChanged);
            // On a region (ISO) change the progress icons refresh at once. Otherwise the all-apps
            // icon refresh and the progress icon refresh both wait until the device is unlocked.
            if (isDifferentIso) {
                refreshProgressIcons();
            } else {
                LauncherAsyncTaskExecutorHelper.waitForUnlockAndRunOnNonUiThread(this::refreshAllAppsIcon, null);
                LauncherAsyncTaskExecutorHelper.waitForUnlockAndRunOnUiThread(this::refreshProgressIcons, null);
            }
            Log.i("Launcher", "show present anim");

            checkInvalidateGadget();
            if (isZoneChanged) {
                reloadClockIfNeed(true);
            }
            setAllAppsSheetShowOrHide();

            if (mAppsView != null) {
                mAppsView.updateAppsColorInfo(false);
            }
            // Drawer mode is assumed to have a non-null mAppsView here. The null check above
            // guards only the color update.
            if (LauncherModeController.isDrawerMode()) {
                mAppsView.refreshColorFilterContainerView(new AllAppsSettingChangeMessage("all_apps_color_filter_switch"));
                mAppsView.refreshColorFilterContainerView(new AllAppsSettingChangeMessage("key_color_group_anim_open"));
            }
            // This is set before the loading-state message is posted, so listeners already see
            // loading as finished.
            mExecuteFinishLoading = true;
            AsyncTaskExecutorHelper.getEventBus().post(new LauncherLoadingState("", false));
            loadSoscLayout();
            mShortcutMenuLayer.setupShortcutMenuIfNeed();
            showGridDialog();
            showRecentLayoutStyleGuideDialog();

            // The cloud file is parsed from the stored URI only until a parse has finished. A
            // missing preference passes null.
            if (!IRussiaFileUtils.Companion.getInstance().isFinishParseRussiaFile()) {
                IRussiaFileUtils.Companion.getInstance()
                        .analysisCloudRussiaFile(PreferenceUtils.getString(this, "russiaFileDownloadUri", null), this);
            }
            notifySetupWizardServiceLauncherReady();
            ifNeedUpdateChinaMobileMapping();
        }
    }

    private void ifNeedUpdateChinaMobileMapping() {
        if (DeviceConfigs.isChinaMobileDevice()) {
            ChinaMobileWidgetProviderHelper.INSTANCE.updateChinaMobileMapping();
        }
    }

    private void initSetupWizardHelper(Intent intent) {
        mSetupWizardServiceHelper = new SetupWizardServiceHelper(this);
        mSetupWizardServiceHelper.bindService();
    }

    private void notifySetupWizardServiceLauncherReady() {
        if (mSetupWizardServiceHelper != null) {
            mSetupWizardServiceHelper.notifyServiceLauncherReady();
            Log.d("Launcher", "notifySetupWizardServiceLauncherReady");
            unbindSetupWizardService();
        }
    }

    private void unbindSetupWizardService() {
        if (mSetupWizardServiceHelper != null) {
            mSetupWizardServiceHelper.unbindService();
        }

    }

    private void showGridDialog() {
        boolean displayLayoutUpgradeDialogFlag = PreferenceUtils.getInstance().getBoolean("display_layout_upgrade_dialog",false);
        if(displayLayoutUpgradeDialogFlag){
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.layout_upgrade_toast_title)
                    .setMessage(R.string.layout_upgrade_toast_message)
                    .setPositiveButton(R.string.layout_upgrade_toast_button, null)
                    .create();
            // Dismissing clears the preference so the upgrade dialog is shown only once, then
            // releases the guide dialog that was held back while this one was up.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.d("Launcher", "grid_upgrade_dialog dismiss");
                    PreferenceUtils.getInstance().putBoolean("display_layout_upgrade_dialog", false);
                    mIsShowOtherDialog = false;
                    showRecentLayoutStyleGuideDialog();
                }
            });
            alertDialog.show();
            // Set after show so showRecentLayoutStyleGuideDialog stays blocked until this dialog
            // is dismissed.
            mIsShowOtherDialog = true;
        }
    }

    @Override
    public void onStateTransitionComplete(ILauncherState finalState) {
        if (!finalState.isOverview()) {
            showRecentLayoutStyleGuideDialog();
        }
    }

    private void showRecentLayoutStyleGuideDialog() {
        // The guide shows at most once per instance and only when the launcher is resumed, in the
        // normal state, done loading and free of other dialogs; each blocked caller simply returns
        // and a later state change or dialog dismissal retries.
        if (!RecentsLayoutUtil.INSTANCE.isSupportStackLayout() || mIsRecentStyleGuideShown || mIsPause || !mStateManager.getState().isNormal() || mIsShowOtherDialog || !mExecuteFinishLoading) {
            return;
        }
        mIsRecentStyleGuideShown = true;
        // The global setting is written before the dialog is shown, so the guide counts as seen
        // even if the user never answers it.
        Settings.Global.putInt(getContentResolver(),
                "recents_new_layout_style_guide", 1);
        Log.d("Launcher", "showRecentLayoutStyleGuideDialog");
        mRecentStyleGuideDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.recents_guide_dialog_title)
                .setMessage(R.string.recents_guide_dialog_message)
                .setView(R.layout.dialog_recents_layout_style_guide)
                .setNegativeButton(R.string.recents_guide_dialog_negative_button, null)
                .setPositiveButton(R.string.recents_guide_dialog_positive_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button switches the task stack layout style to
                                // 2; the negative button just dismisses.
                                RecentsAndFSGestureUtils.setTaskStackViewLayoutStyle(BaseLauncher.this, 2);
                            }
                        }
                )
                .setEnableDialogImmersive(false)
                .create();
        mRecentStyleGuideDialog.show();
    }

    /**
     * Re-applies the animation size and image to a guide dialog that is already showing; does
     * nothing if it is absent or hidden.
     */
    private void reloadRecentStyleGuideResource() {
        if (mRecentStyleGuideDialog == null || !mRecentStyleGuideDialog.isShowing()) {
            return;
        }
        LottieAnimationView animationView = (LottieAnimationView) mRecentStyleGuideDialog.findViewById(R.id.stack_anim_view);
        if (animationView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = animationView.getLayoutParams();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.recents_layout_style_guide_img_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.recents_layout_style_guide_img_height);
        animationView.setImageResource(R.drawable.task_stack_view_layout_style_stack);
    }

    private void loadSoscLayout() {
        Executors.UI_HELPER_EXECUTOR.execute(() -> {
            SoscEvent soscEvent = LauncherSoscController.getInstance().getSoscEvent();
            LauncherSoscController.getInstance().initSoscEvent(soscEvent);
            // A layout reload is forced either when the split state is half split or when the sosc
            // state changed while the workspace was still loading, since that change could not be
            // applied then.
            if (soscEvent.isHalfSoscSplit() || mSoscStateChangeOnLoading) {
                soscEvent.anim = true;
                reLoadLayoutOnSoscChange(soscEvent, false);
            }
        });
    }

    public void addMinusOneView() {
        if (!mAdded) {
            loadPaView();
        }
    }

    /**
     * Only MtzGadget instances whose tag is a GadgetInfo are collected; the toast appears only
     * when at least one gadget was removed.
     */
    private void checkInvalidateGadget() {
        ArrayList<GadgetInfo> invalidateGadgets = new ArrayList<>();
        for (Gadget gadget : mGadgets) {
            if (gadget instanceof MtzGadget) {
                boolean isInvalidate = ((MtzGadget) gadget).isInvalidateGadget();
                if (isInvalidate && gadget.getTag() instanceof GadgetInfo) {
                    invalidateGadgets.add((GadgetInfo) gadget.getTag());
                }
            }
        }
        if (!invalidateGadgets.isEmpty()) {
            removeGadgets(invalidateGadgets);
            Toast.makeText(Application.getInstance(), R.string.remove_invalidate_gadget_tips, Toast.LENGTH_LONG).show();
        }
    }

    private void refreshProgressIcons() {
        mReadWriteLockHelper.runRead(() -> {
            for (ShortcutInfo info : mAllLoadedShortcut) {
                if (info instanceof RemoteShortcutInfo) {
                    info.onIconChanged(BaseLauncher.this);
                }
            }
        });
    }

    private void refreshAllAppsIcon() {
        MamlUtils.clearMamlCache();
        // Groups package names per user so onPackageIconsUpdated is called once per user instead
        // of once per app; for example apps a and b of user 0 and app a of user 10 give two calls.
        final HashMap<UserHandle, HashSet<String>> updateMaps = new HashMap<>();
        for (IAppInfo app : mModel.getAllAppList().getAllAppsList()) {
            HashSet<String> packageNames = updateMaps.get(app.getUser());
            if (packageNames == null) {
                packageNames = new HashSet<>();
                updateMaps.put(app.getUser(), packageNames);
            }
            packageNames.add(app.getPackageName());
        }

        for (UserHandle user : updateMaps.keySet()) {
            HashSet<String> packs = updateMaps.get(user);
            mModel.onPackageIconsUpdated(packs, user);
        }
    }

    /**
     * Runs after the unlock animation; a destroyed activity returns at once, and mWorkspaceLoading
     * is cleared only after the model, folder and label checks below have been started.
     */
    private void afterShowUserPresentAnimation(boolean synchronizeTitle) {
        if (isDestroyed()) {
            return;
        }
        for (int i = 0; i < mWorkspace.getScreenCount(); i++) {
            long screenId = mWorkspace.getScreenIdByIndex(i);
            if (!mWorkspace.isDefaultScreen(screenId)) {
                mWorkspace.getScreen(i).setVisibility(View.VISIBLE);
            }
        }
        // Elderly mode always aligns icons itself and clears the align flag, so the normal
        // alignScreenIfNeed path is skipped there.
        if (LauncherModeController.isElderlyManMode()) {
            mWorkspace.showQuickCallCellLayoutTitle();
            if (DeviceConfigs.isCanAlignIconsInOldMan()) {
                mWorkspace.alignIconsToTopWithSaveDb();
            }
            mWorkspace.showAddContactButtonInQuickCallCellLayout();
            PreferenceUtils.getInstance().setShouldAlignScreen(false);
        } else {
            alignScreenIfNeed(synchronizeTitle);
        }
        ILauncherProvider provider = IModel.Companion.getInstance().getLauncherProvider();
        // The provider's request aligns only its second screen and is reset afterwards so it
        // happens once.
        if (provider.isNeedAlignScreen()) {
            mWorkspace.getCellLayoutById(provider.getSecondScreenId()).alignIconsToTopWithSaveDb(true);
            provider.setAlignScreen(false);
        }
        // Pre-load folder content
        preloadFolderContent();

        checkAllAppsLabel();
        addNewInstallIndicator();
        if (AndroidVersionUtils.ATLEAST_OREO) {
            checkAllUserDeepShortcuts();
        }
        mReadWriteLockHelper.runRead(() -> MarketUtils.startUserGuide(Application.getLauncherApplication(), mAllLoadedShortcut));

        mApplicationsMessage.requestUpdateMessages(true);
        ScreenLoaderHelper.getInstance().allScreenLoaded();
        mWorkspaceLoading = false;

        startTaplusService();
        startAndBindServiceIfNeed();
        mNotificationCallback.recreateNotificationChangeListener();

        AppCategoryManager instance = AppCategoryManager.getInstance();
        HashSet<String> packageNames = new HashSet<>();
        // Package names are copied under the read lock so the category task works on a snapshot
        // rather than the shared set.
        mReadWriteLockHelper.runRead(() -> {
            for (ShortcutInfo info : mAllLoadedShortcut) {
                packageNames.add(info.getPackageName());
            }
        });
        instance.initAppCategoryListAsync(getApplicationContext(), packageNames);
        AsyncTaskExecutorHelper.getEventBus().post(new LoadingFinishMessage());
        updateAppsView();
        // Refresh the page indicator
        Optional.ofNullable(getLauncherIndicator()).ifPresent(LauncherIndicator::refreshIndicator);
        mSearchBarContainer.trackShow();
        // Marked ready only after loading finished and the indicator and search bar were updated,
        // so isLauncherReady callers see a fully loaded workspace.
        mIsLauncherReady = true;
        addHomeFeedContainer();

        // The unstable build dialog is flagged as shown before it appears, so it is offered only
        // once.
        if (DeviceConfig.needShowUnstableDialog()) {
            DeviceConfig.setUnstableDialogShowed(true);
            TextView textView = (TextView)LayoutInflater.from(this).inflate(R.layout.two_lines_text_view,null);
            textView.setText(R.string.unstable_dialog_title);
            new AlertDialog.Builder(this).setCustomTitle(textView)
                    .setMessage(R.string.unstable_dialog_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    public boolean isLauncherReady() {
        return mIsLauncherReady;
    }

    private void alignScreenIfNeed(boolean synchronizeTitle) {
        boolean shouldAlign = PreferenceUtils.getInstance().shouldAlignScreen();
        if (shouldAlign && synchronizeTitle) {
            String ignoreScreenString = PreferenceUtils.getInstance().getIgnoreAlignScreenList();
            String[] ignoreScreenArray = null;
            if (!TextUtils.isEmpty(ignoreScreenString)) {
                ignoreScreenArray = ignoreScreenString.split(",");
            }

            for (int i = 0; i < mWorkspace.getScreenCount(); i++) {
                long screenId = mWorkspace.getScreenIdByIndex(i);
                if (!mWorkspace.isDefaultScreen(screenId)) {
                    // The ignore list is split from one comma string and searched with
                    // Arrays.binarySearch, which needs the array sorted in natural String order;
                    // an unsorted list such as "12,3" can miss a match and align a screen meant to
                    // be skipped.
                    if (ignoreScreenArray == null || Arrays.binarySearch(ignoreScreenArray, String.valueOf(screenId)) < 0) {
                        mWorkspace.getCellLayoutById(screenId).alignIconsToTopWithSaveDb(true);
                    }
                }
            }
        }
        // The preference flag and ignore list are cleared whenever alignment was requested, even
        // when synchronizeTitle is false and nothing was aligned, so a pending alignment is
        // consumed once per load either way.
        if (shouldAlign) {
            PreferenceUtils.getInstance().setIgnoreAlignScreenList(null);
            PreferenceUtils.getInstance().setShouldAlignScreen(false);
        }
    }

    private void updateAppsView() {
        // Updating new installed apps
        for (ShortcutInfo itemInfo : mNewInstalledApps) {
            getAllAppsStore().updateTitleTip(itemInfo);
        }
    }

    /**
     * Enters editing state 7, closes any open folder and always reports folder close through the
     * callback, with an animation only when animator scale allows it.
     */
    public void onReorganizeStarted(FolderOpenCloseCallback callback) {
        setEditingState(7);
        if (isFolderShow()) {
            closeFolder(!AnimatorDurationScaleHelper.isCloseAnimator(), callback);
        } else {
            callback.onFolderCloseAnimFinish();
        }
        // Leaves the minus one screen by snapping to index 1.
        if (isMinusScreenShowing()) {
            mMinusOneScreenView.snapToScreen(1);
        }
    }

    private void refreshFolderIcons(){
        mFolderManager.refreshFolderIcons();
    }

    private void preloadFolderContent() {
        mFolderManager.preloadFolderContent();
    }

    private void checkAllUserDeepShortcuts() {
        for (UserHandle user : UserManagerCompat.getInstance(this).getUserProfiles()) {
            final UserHandle currentUser = user;
            // Deep shortcuts of each profile are checked only after that user is unlocked, off the
            // UI thread; failures are only logged.
            LauncherAsyncTaskExecutorHelper.waitForUserUnlockAndRunOnNonUiThread(() -> checkDeepShortcuts(currentUser), (e) -> Log.d("Launcher", "checkAllDeepShortcuts", e), user);
        }
    }

    private boolean isDeepShortcutMatchCurrentMode(ShortcutInfoCompat shortcutInfo) {
        boolean isElderShortcut = false;
        if (shortcutInfo.getExtras() != null) {
            isElderShortcut = shortcutInfo.getExtras().getBoolean("is_elderly_man_shortcut", false);
        }
        boolean currentElderMode = LauncherModeController.isElderlyManMode();
        // A contacts shortcut is kept only when its elderly flag matches the current mode; a
        // missing extras bundle counts as not elderly.
        return isElderShortcut == currentElderMode;
    }

    private void checkDeepShortcuts(UserHandle user) {
        Log.d("Launcher", "checkDeepShortcuts, use " + user + " check deep shortcut");
        ArrayList<DeepShortcutInfo> loadedDeepShortcutList = getLoadedDeepShortcutList(LauncherUtils.getUserId(user), null, null);
        HashMap<String, DeepShortcutInfo> allDeepShortcutMap = new HashMap<>();
        for (DeepShortcutInfo existShortcut : loadedDeepShortcutList) {
            allDeepShortcutMap.put(existShortcut.getDeepShortcutKey(), existShortcut);
        }
        for (ShortcutInfoCompat detail : PinShortcutRequestUtils.queryForPinnedShortcuts(this, null, user)) {
            if ("com.android.contacts".equalsIgnoreCase(detail.getPackage()) && !isDeepShortcutMatchCurrentMode(detail)) {
                Log.d("Launcher", "checkDeepShortcuts, contact deep shortcut don't match currentMode");
                continue;
            }
            // The key is user id, package and shortcut id joined with no separator, and must match
            // getDeepShortcutKey for loaded shortcuts to be found.
            String deepShortcutKey = LauncherUtils.getUserId(detail.getUserHandle()) + detail.getPackage() + detail.getId();
            if (allDeepShortcutMap.containsKey(deepShortcutKey)) {
                ShortcutInfo info = allDeepShortcutMap.get(deepShortcutKey);
                // Matched keys are removed so that whatever is left after the loop is loaded but
                // no longer pinned, and is removed below.
                allDeepShortcutMap.remove(deepShortcutKey);
                Log.d("Launcher", String.format("checkUserDeepShortcuts, update deepShortcut(%s, %s, %s)", detail.getUserHandle(), detail.getPackage(), detail.getId()));
                mHandler.post(new ShortcutChangeTask(info, null, detail, this));
            } else {
                Intent intent = Utilities.makeInstallShortcutIntent(detail);
                mHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Item type 14 is requested; a null result means the shortcut
                                // could not be built and nothing is added.
                                DeepShortcutInfo deepShortcutInfo = (DeepShortcutInfo) getShortcutInfo(intent, null, 14);
                                if (deepShortcutInfo != null) {
                                    deepShortcutInfo.setIconPackage(detail.getPackage());
                                    Log.d("Launcher", String.format("checkUserDeepShortcuts, add deepShortcut(%s, %s, %s)", detail.getUserHandle(), detail.getPackage(), detail.getId()));
                                    deepShortcutInfo.addToLauncher(BaseLauncher.this);
                                }
                            }
                        }
                );
            }
        }
        for (DeepShortcutInfo removeShortcutInfo : allDeepShortcutMap.values()) {
            Log.d("Launcher", String.format("checkUserDeepShortcuts, remove deepShortcut(%s, %s, %s)", removeShortcutInfo.getUser(), removeShortcutInfo.getPackageName(), removeShortcutInfo.getDeepShortcutId()));
            mHandler.post(new ShortcutChangeTask(null, removeShortcutInfo, null, this));
        }
    }

    private void checkAllAppsLabel() {
        mReadWriteLockHelper.runRead(() -> {
            PackageManager manager = getPackageManager();
            Iterator<ShortcutInfo> allLoadedAppsIterator = mAllLoadedShortcut.iterator();
            while (allLoadedAppsIterator.hasNext()) {
                ShortcutInfo shortCutInfo = allLoadedAppsIterator.next();
                Intent intent = shortCutInfo.mIntent;
                final Intent shortCutIntent = new Intent();
                shortCutIntent.setComponent(intent.getComponent());
                // Whether this is the last entry is captured on the reading thread while the
                // iterator is valid; the background tasks only see the captured flag, so the
                // locale key is written by the task for the final shortcut.
                boolean isLast = !allLoadedAppsIterator.hasNext();
                // Each label check runs on the background thread outside the read lock, so it only
                // uses the shortcut and its copied component intent captured here, never the
                // shared set.
                BackgroundThread.post(
                        () -> {
                            mModel.updateItemUserInDatabase(BaseLauncher.this, shortCutInfo);
                            CharSequence result = null;
                            if (shortCutInfo.itemType == 0) {
                                // Both direct boot flags are passed so the activity resolves
                                // whether or not the user is unlocked yet.
                                ResolveInfo resolve = manager.resolveActivity(shortCutIntent, PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE);
                                if (resolve == null) {
                                    // An unresolved activity returns before the locale key is
                                    // stored, so if the last shortcut cannot be resolved the key
                                    // is not updated on this pass.
                                    return;
                                }
                                result = resolve.activityInfo.loadLabel(manager);
                            } else {
                                result = shortCutInfo.getTitle(BaseLauncher.this);
                            }
                            // An empty or unchanged label needs no database write; the last task
                            // still records the current language so the check can be skipped next
                            // time for the same locale.
                            if (TextUtils.isEmpty(result) || result.equals(shortCutInfo.getLabel())) {
                                if (isLast) {
                                    Log.i("Launcher", "check lable is last " + isLast);
                                    PreferenceUtils.putString(this, DeviceConfigs.getCurrentModeLastLabelLocaleKey(), Utilities.getCurrentLanguage());
                                }
                                return;
                            }
                            final CharSequence cs = result;
                            // The label and icon view are changed on the handler's thread, since
                            // the view must not be touched from the background thread.
                            mHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (cs != null) {
                                                shortCutInfo.setLabelAndUpdateDB(cs, BaseLauncher.this);
                                                shortCutInfo.updateBuddyIconView(BaseLauncher.this);
                                            }
                                        }
                                    }
                            );
                            if (isLast) {
                                Log.i("Launcher", "check lable is last " + isLast);
                                PreferenceUtils.putString(this, DeviceConfigs.getCurrentModeLastLabelLocaleKey(), Utilities.getCurrentLanguage());
                            }
                        }
                );
            }
        });
    }

    /**
     * Cancels any drag and clears the touch cell of the current page, which may be null.
     */
    @Override
    public void resetDragItems() {
        MultiSelectMonitor.getMonitor().onAppsAdded();
        mDragController.cancelDrag();
        CellLayout cellLayout = mWorkspace.getCurrentCellLayout();
        if (cellLayout != null) {
            cellLayout.resetTouchCellInfo();
        }
    }

    /** The same reset for another workspace and its drag controller (the laptop all-apps window). */
    public void resetDragItems(BaseWorkspace workspace, DragController dragController) {
        MultiSelectMonitor.getMonitor().onAppsAdded();
        dragController.cancelDrag();
        CellLayout cellLayout = workspace.getCurrentCellLayout();
        if (cellLayout != null) {
            cellLayout.resetTouchCellInfo();
        }
    }

    @Override
    public boolean isFolderDragging(IFolderInfo info) {
        return mDragController.isFolderDragging(info);
    }

    @Override
    public void onProgressShortcutIconRemoved(IShortcutInfo info) {
        if (info.getBuddyIconView() instanceof ProgressShortcutIcon) {
            ProgressShortcutIcon icon = (ProgressShortcutIcon) info.getBuddyIconView();
            icon.onIconRemoved();
        }
    }

    public void bindAddedShortcuts(List<AppInfo> shortcuts) {
        for (AppInfo app : shortcuts) {
            ShortcutInfo info = app.makeShortcut();
            // An intent without a component yields an empty package name, which no restore, PAI or
            // IronSource check can match.
            String packageName = info.mIntent.getComponent() == null ? "" : info.mIntent.getComponent().getPackageName();
            if (onlyAddIconToDrawer(info, packageName)) {
                continue;
            }
            if (!mLauncherMode.canAddToWorkspace(StreamUtils.covertToInfo(getAllLoadedShortcut()), info)) {
                continue;
            }
            if (info.mIntent != null) {
                Log.d("Launcher", "add item to launcher when bind apps added, info=" + info.printDetail());
                // Container -101 places the shortcut in the hotseat, where its cellX is the only
                // coordinate that matters; every other container falls through to the workspace
                // path.
                if (info.container == -101L) {
                    addItemToHotseats(info, info.cellX, null);
                } else {
                    // Apps flagged for the recommend folder are removed from the IronSource list
                    // before the folder lookup, so the redirect happens only once per package,
                    // even when no such folder exists and the item stays where it was.
                    if (!TextUtils.isEmpty(packageName) && IronSourceManager.isInstallToRecommendFolder(packageName)) {
                        IronSourceManager.removePackageName(packageName);
                        IFolderInfo folderInfo = getFolderInfoByTitle("com.miui.home:string/default_folder_title_recommend", false);
                        if (folderInfo != null) {
                            // Using the folder's current count as cellX appends the shortcut after
                            // the last item; for example, a folder holding 4 items gets the new
                            // one at cellX 4.
                            info.cellX = folderInfo.count();
                            info.container = folderInfo.getItemInfo().id;
                        }
                        Log.d("Launcher", "bindAddedShortcuts, move item because ironSource, info=" + info.printDetail());
                    }
                    addItemToWorkspace(info, info.screenId, info.container, info.cellX, info.cellY, null);
                }
            }
        }
        // Folder notifications and the preinstall callback are posted to the handler so they run
        // after every shortcut in this batch has been added. They receive the original list,
        // including shortcuts skipped above.
        mHandler.post(() -> {
            for (ShortcutInfo shortcut : shortcuts) {
                tellAllFoldersWhenAppAdded(shortcut.getPackageName());
                IRussiaPreInstallUtils.Companion.getInstance().onBindAddedShortcut(shortcut);
            }
        });
    }

    /**
     * Returns true when the shortcut should go to the app drawer only and not be placed on the
     * workspace or hotseat.
     */
    public boolean onlyAddIconToDrawer(ShortcutInfo shortcutInfo, String packageName) {
        PackageInstallerCompat packageInstallerCompat = PackageInstallerCompat.getInstance(Application.getInstance());
        // In drawer mode, an app being restored is removed from the restoring set here, so this
        // branch applies once per package. Only items whose container is -1 go on to the
        // workspace.
        if (isDrawerMode() && packageInstallerCompat.isRestoringApp(packageName)) {
            packageInstallerCompat.removeRestoringApps(packageName);
            return shortcutInfo.container != -1L;
        }
        // Items with a concrete container, such as a folder or the hotseat, are always placed.
        // Only -1 and -100 depend on the drawer settings.
        if (shortcutInfo.container != -1L && shortcutInfo.container != -100L) {
            return false;
        }
        // In drawer mode, a new app reaches the workspace only when auto-add is on or the package
        // is a PAI package.
        return isDrawerMode() && !AllAppsSettingHelper.getInstance().isAutoAddNewAppShortcut()
                && !AutoInstallsParser.isPAIPackageName(Application.getInstance(), packageName);
    }

    public void bindAppsAdded(List<IAppInfo> apps) {
        List<AppInfo> covertToInfo = StreamUtils.covertToInfo(apps);
        getAllAppsStore().addApps(covertToInfo);
    }

    @Override
    public void bindAppsUpdated(List<IAppInfo> apps) {
        List<AppInfo> covertToInfo = StreamUtils.covertToInfo(apps);
        getAllAppsStore().updateApps(covertToInfo);
        bindShortcutsChangedOnAppUpdate(covertToInfo);
    }

    public void bindShortcutsChangedOnAppUpdate(List<AppInfo> apps) {
        // The shortcut set is walked under the read lock, so writers to it wait until every match
        // has been refreshed.
        mReadWriteLockHelper.runRead(() -> {
            HashSet<Long> folderIds = new HashSet<>();
            for (ShortcutInfo shortcutInfo : mAllLoadedShortcut) {
                for (AppInfo appInfo : apps) {
                    // Only application and deep shortcuts are refreshed, and only when both the
                    // user and the component match the updated app.
                    if (!shortcutInfo.isApplication() && !shortcutInfo.isDeepShortcut() ||
                        !appInfo.user.equals(shortcutInfo.user) ||
                        !appInfo.componentName.equals(shortcutInfo.getComponentName())) {
                        continue;
                    }
                    shortcutInfo.setRuntimeStatusFlags(appInfo.getRuntimeStatusFlags());
                    if (!shortcutInfo.isDeepShortcut()) {
                        shortcutInfo.setTitle(appInfo.getTitle(null));
                        shortcutInfo.setLabel(appInfo.getLabel());
                    }
                    // Clearing the drawable on app shortcuts forces updateIcon to reload it. Deep
                    // shortcuts keep their own icon.
                    shortcutInfo.setIconDrawable(shortcutInfo.isDeepShortcut() ?
                            shortcutInfo.getIconDrawable() : null);
                    shortcutInfo.setApplicationConfig(appInfo.componentName);
                    shortcutInfo.setInstallerPackageName(appInfo.getInstallerPackageName());
                    bindShortcutsChanged(Collections.singletonList(shortcutInfo), shortcutInfo.user);
                    // Folders are collected into a set so each folder's preview is refreshed once,
                    // however many of its items changed.
                    if (shortcutInfo.isInFolder() && !folderIds.contains(shortcutInfo.container)) {
                        folderIds.add(shortcutInfo.container);
                    }
                }
            }
            // Preview refresh runs after all shortcuts are updated, so the previews show the new
            // icons.
            bindFolderPreviewIconsChanged(folderIds);
        });
    }

    private void bindFolderPreviewIconsChanged(HashSet<Long> folderIds) {
        for (Long id : folderIds) {
            IFolderInfo folderInfo = mFolderManager.get(id);
            if (folderInfo != null) {
                folderInfo.refreshPreviewIcons();
            }
        }
    }

    public void bindShortcutsChanged(List<ShortcutInfo> appInfos, UserHandle user) {
        if (!appInfos.isEmpty()) {
            for (ShortcutInfo info : appInfos) {
                info.updateIcon(this);
            }
        }
    }

    public void bindAppInfosRemoved(ComponentName componentName, UserHandle user) {
        getAllAppsStore().removeApps(componentName, user);
        if (componentName != null) {
            IRussiaPreInstallUtils.Companion.getInstance().onAppInfoRemoved(componentName.getPackageName());
        }
    }

    @Override
    public void bindAppWidgetRemoved(ArrayList<ILauncherAppWidgetInfo> iLauncherAppWidgetInfos) {
        for (ILauncherAppWidgetInfo iLauncherAppWidgetInfo : iLauncherAppWidgetInfos) {
            // Model tasks pass items loaded afresh from the database: the widget on the screen is
            // the bound item with the same id.
            LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) iLauncherAppWidgetInfo;
            removeAppWidget(mWidgetItems.stream().filter(item -> item.id == info.id).findFirst().orElse(info));
        }
    }

    @Override
    public void bindAppWidgetUpdated(ArrayList<ILauncherAppWidgetInfo> iLauncherAppWidgetInfos) {
        for (ILauncherAppWidgetInfo iInfo : iLauncherAppWidgetInfos) {
            LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) iInfo;
            bindWidgetsUpdated(info);
        }
    }

    @Override
    public void bindMamlWidgetRemoved(List<IMaMlWidgetInfo> iMaMlWidgetInfos) {
        for (IMaMlWidgetInfo iMaMlWidgetInfo : iMaMlWidgetInfos) {
            // As for app widgets: the MAML widget on the screen is the bound item with the same id.
            MaMlWidgetInfo info = (MaMlWidgetInfo) iMaMlWidgetInfo;
            removeMaMl(mMaMlItems.stream().filter(item -> item.id == info.id).findFirst().orElse(info));
        }
    }

    @Override
    public void bindMamlWidgetUpdate(String packageFileName, int type) {
        // Only MaML widgets whose productId equals the updated package file name are rewritten and
        // saved.
        List<MaMlWidgetInfo> updatedWidgets = getMaMlItems().stream().filter(info ->
                TextUtils.equals(packageFileName, ((MaMlWidgetInfo)info).productId))
                .collect(Collectors.toList());
        // The database is written only when the update reports success. On failure the stored rows
        // stay as they were.
        if (MIUIWidgetCompat.updateMaMlInfo(this, StreamUtils.covertToInfo(updatedWidgets), packageFileName, type)) {
            for (MaMlWidgetInfo widgetInfo : updatedWidgets) {
                mModel.updateItemInDatabase(this, widgetInfo);
            }
        }
    }

    @Override
    public void bindScreenAdded(long screenId, int index, int size) {
        if (mWorkspace != null) {
            mWorkspace.bindScreenAdded(screenId, index, size);
        }
    }

    @Override
    public void bindScreenRemoved(long screenId) {
        if (mWorkspace != null) {
            mWorkspace.bindScreenRemoved(screenId);
        }
    }

    @Override
    public void bindScreenTrim() {
        if (mWorkspace != null) {
            mWorkspace.checkAllScreensToSelfDelete();
            mWorkspace.checkInsertNewScreen();
        }
    }

    private void bindWidgetsUpdated(@NonNull LauncherAppWidgetInfo item) {
        if (item.hostView == null) {
            Log.w("Launcher", "bindWidgetsUpdated info.hostView == null!");
            return;
        }
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this)
                .getAppWidgetInfo(item.appWidgetId);
        // A pending host view means the widget was waiting for its provider, so it is rebuilt
        // rather than just retitled.
        if (item.hostView.getHostView() instanceof PendingAppWidgetHostView) {
            restoreWidget(item, info);
        } else if (item.isMIUIWidget && info != null && item.isMIUIWidget) {
            item.hostView.getTitleView().setText(item.appName);
        }
    }

    private void restoreWidget(@NonNull final LauncherAppWidgetInfo item,
                               @Nullable AppWidgetProviderInfo info) {
        Log.d("Launcher", "restoreWidget widget = " + item.getProvider());
        // When the provider is still not registered, the placeholder stays in place and only a
        // warning is logged.
        if (info != null) {
            final View view = item.hostView;
            // The old placeholder view is captured before the rebuild and fades out over 200 ms.
            // It is detached from its parent only when the fade ends.
            ObjectAnimator transition = ObjectAnimator.ofFloat(view, "alpha", 0.0F)
                    .setDuration(200L);
            transition.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverseTransition) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) {
                        parent.removeView(view);
                    }
                }
            });
            transition.start();
            // addAppWidgetToWorkspace gives item a new hostView, which then fades in from alpha 0
            // over the same 200 ms.
            addAppWidgetToWorkspace(item);

            item.hostView.setAlpha(0.0F);
            item.hostView.animate().alpha(1.0F)
                    .setDuration(200L).start();
        } else {
            Log.w("Launcher", "restore widget failure: failure to find widget: " + item.mLabel);
        }
    }

    public void updateWidgetProgress(String appPackage, int maxProgress, int currProgress) {
        // update widget download progress
        for (LauncherAppWidgetInfo info : mWidgetItems) {
            // Progress goes only to widgets being restored from the given package. Widgets already
            // bound are left alone.
            if (info.isRestore() && info.packageName.equals(appPackage)) {
                info.setProgress(currProgress);
                if (info.hostView.getHostView() instanceof PendingAppWidgetHostView) {
                    ((PendingAppWidgetHostView) info.hostView.getHostView()).updateProgress(maxProgress, currProgress);
                }
            }
        }
        // update MaML download progress
        for (MaMlWidgetInfo info : mMaMlItems) {
            if (TextUtils.equals(appPackage, info.appPackage)
                    && info.hostView.getHostView() instanceof MaMlPendingHostView) {
                ((MaMlPendingHostView) info.hostView.getHostView()).updateProgress(maxProgress, currProgress);
            }
        }
    }

    public void installMaMl(MaMlWidgetInfo pendingInfo) {
        if (pendingInfo.hostView.getHostView() instanceof MaMlPendingHostView) {
            // The download file name is the MaML tag, followed by "." and the title when a title
            // exists.
            String fileName = pendingInfo.maMlTag;
            if (pendingInfo.getTitle() != null) {
                fileName += "." + pendingInfo.getTitle().toString();
            }
            MaMlUtil.startMaMlDownload(getApplicationContext(), MaMlUtil.MaMlDownloadParams.create(pendingInfo.productId, fileName,
                    pendingInfo.maMlDownloadUrl, pendingInfo.versionCode, (int)pendingInfo.mtzSizeInKb));
        }
    }

    public void installWidget(LauncherAppWidgetInfo pendingInfo) {
        installWidget(pendingInfo, false);
    }

    public void installWidget(LauncherAppWidgetInfo pendingInfo, boolean showTools) {
        Bundle extra = new Bundle();
        // A result of -1 from the assistant installer means it did not handle the request, so the
        // user is asked in a dialog. Cancel drops the pending install for that package.
        if (mAssistantOverlayInstallController.requestInstall(pendingInfo, showTools ||
                ItemInfoConfigurationUtil.isShowDownloadWaringDialog(pendingInfo.addSource), extra) == -1) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.guide_install_app_title)
                    .setMessage(R.string.guide_install_app_msg)
                    .setNegativeButton(R.string.cancel_btn_label, (dialog, which) ->
                            cancelInstallWidget(pendingInfo.packageName))
                    .setPositiveButton(R.string.confirm_btn_label, (dialog, which) ->
                            WidgetManagerUtils.installWidget(this, pendingInfo))
                    .create().show();
        }
    }

    private void notifyFancyIconPresent() {
        sendPresentCommand(mWorkspace.getCurrentCellLayout());
        sendPresentCommand(mHotSeats);
    }

    private void sendPresentCommand(ViewGroup container) {
        if (container == null) {
            return;
        }
        // Children are walked from last to first. Only shortcut icons receive the present command,
        // and a null container is skipped.
        for (int i = container.getChildCount() - 1; i >= 0; --i) {
            View child = container.getChildAt(i);
            if (child instanceof IShortcutIcon) {
                MamlCompat.onPresent(((IShortcutIcon) child).getIconDrawable());
            }
        }
    }

    private boolean shouldShowInSosc() {
        boolean showUserPresentAnimationInSosc = true;
        // On fold devices the unlock animation is suppressed while the screen is in SOSC split.
        // Other devices always allow it.
        if (DeviceTypeUtils.isFoldDevice()) {
            showUserPresentAnimationInSosc = !LauncherSoscController.getInstance().
                    getSoscEvent().isSoscSplit();
        }
        return showUserPresentAnimationInSosc;
    }

    @Override
    public boolean shouldShowUserPresentAnimation() {
        boolean canShow = mShowUserPresentAnimation &&
                !DeviceLevelUtils.isLowLevelOrLiteDeviceOrSpecialDevice() &&
                !DeviceLevelUtils.isLowAnimationRate() &&
                !isInEditing() && isInState(LauncherState.NORMAL) &&
                !isActivityLocked() && !isWorkspaceLocked() &&
                !isWorkspaceLoading() && !isInMultiWindowMode() && shouldShowInSosc();
        // Failures are logged with the launcher-state conditions so it is possible to tell which
        // one blocked the animation.
        if (!canShow) {
            Log.d("Launcher", "shouldShowUserPresentAnimation " + " mShowUserPresentAnimation: " + mShowUserPresentAnimation
                + ", isInEditing: " + isInEditing() + ", isInState(NORMAL): " + isInState(LauncherState.NORMAL)
                + ", isActivityLocked: " + isActivityLocked() + ", isWorkspaceLocked: " + isWorkspaceLocked()
                + ", isWorkspaceLoading: " + isWorkspaceLoading());
        }
        return canShow;
    }

    public boolean shouldShowAlphaAnimation() {
        MiuiHomeLog.debug("Launcher", "shouldShowAlphaAnimation " +
                "supportSetAnimationRate " + DeviceLevelUtils.supportSetAnimationRate()
                + ", rate " + DeviceLevelUtils.isLowAnimationRate());

        // The alpha animation is used only when the device supports setting the animation rate and
        // that rate is currently low.
        return DeviceLevelUtils.supportSetAnimationRate() && DeviceLevelUtils.isLowAnimationRate();
    }

    private boolean prepairUserPersentAnimation() {
        if (getUserPresentAnimation().shouldShowAnimation()) {
            getUserPresentAnimation().prepareAnimation();
            mLifecycleLog.prepareUserPresentAnimation();
            return true;
        }
        return false;
    }

    public boolean prepareAnimationForUnlock() {
        boolean result = prepairUserPersentAnimation();
        // A traversal is scheduled after preparing, so the prepared state is drawn before the
        // unlock shows.
        if (mViewRootImplHook != null) {
            mViewRootImplHook.scheduleTraversal();
        }

        return result;
    }

    public IFolderInfo getParentFolderInfo(ShortcutInfo si) {
        if (si == null) {
            MiuiHomeLog.logE("Launcher", "ShortcutInfo is null");
            return null;
        }
        // Items on the workspace (-100) or hotseat (-101) have no parent folder. Any other
        // container id is looked up as a folder id.
        if (si.container == -101L
                || si.container == -100L) {
            return null;
        }
        return (IFolderInfo) mFolderManager.get(si.container);
    }

    public IFolderIcon getFolderIcon(IFolderInfo folderInfo) {
        if (folderInfo == null) {
            return null;
        }
        // A folder's icon is found on the workspace by tag, or on the hotseat through its buddy
        // view. Folders in any other container have no icon here.
        if (folderInfo.getItemInfo().container == -100L) {
            return (IFolderIcon) mWorkspace.findViewWithTag(folderInfo);
        } else if (folderInfo.getItemInfo().container == -101L) {
            return ((IFolderInfoEx) folderInfo).getBuddyIconView();
        } else {
            return null;
        }
    }

    public IFolderIcon getParentFolderIcon(ShortcutInfo si) {
        IFolderInfo fi = getParentFolderInfo(si);
        return getFolderIcon(fi);
    }

    public void fillEmpty(final ItemInfo deletedInfo) {
        Log.d("Launcher", "Start filling empty cell");
        // Only a 1x1 deletion is refilled, because larger gaps cannot be filled by shifting single
        // cells.
        if (deletedInfo.spanX != 1 || deletedInfo.spanY != 1) {
            Log.d("Launcher", "The deleted item is so big, don't fill empty");
            return;
        }
        if (!Utilities.enableAutoFillEmpty()) {
            Log.d("Launcher", "The switch of auto filling empty doesn't turn on");
            return;
        }
        if (IModel.Companion.getInstance().getLauncherProvider().isNeedAlignScreen()) {
            Log.d("Launcher", "Desktop layout upgrade, don't fill empty cell");
            return;
        }
        // The fill runs later on the handler, and it is skipped if a drag has started by then, so
        // it does not move cells under the drag.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDragController.isDragging()) {
                    Log.d("Launcher", "Fail to fill empty cell, because it is dragging :" +
                            mDragController.isDragging());
                    return;
                }
                // mInAutoFilling is true only while fillEmptyCellAuto runs on this thread, so work
                // triggered from within the fill can detect it.
                mInAutoFilling = true;
                mWorkspace.fillEmptyCellAuto(deletedInfo);
                mInAutoFilling = false;
            }
        });
    }

    @Override
    public View addItem(ItemInfo info, boolean animation) {
        return addItem(info, animation, false);
    }

    View addItem(ItemInfo info, boolean animation, boolean waitInIdle) {
        if (info instanceof ShortcutInfo) {
            addToAppsList((ShortcutInfo) info);
        }
        View view = null;
        // The hotseat check comes before the type checks, so any item in container -101 goes to
        // the hotseat whatever its type.
        if (info.container == -101L) {
            view = mHotSeats.addDesktopIcon(info, info.cellX, true);
        } else if (info instanceof ShortcutInfo) {
            view = addShortcut((ShortcutInfo) info, animation, waitInIdle);
        } else if (info instanceof IFolderInfo) {
            view = IIcon.Impl.instance.createDesktopIcon(mWorkspace.getCurrentCellLayout(), info);
            mWorkspace.addInScreen(view, info.screenId, info.cellX, info.cellY, 1, 1, false, true, waitInIdle);
        }
        return view;
    }

    public void onViewAddToScreen(View view, int screenType, long screenId, boolean animation) {
        // While the lock screen shows with the unlock animation prepared, the animation is
        // prepared again so the newly added view takes part. Otherwise the view fades in only
        // after loading, when the activity is resumed and animation is requested.
        if (getUserPresentAnimation().isPreparedAnimation() && mUnlockAnimationStateMachine.isLockScreen()) {
            Log.d("Launcher", "onViewAddToScreen , prepare new add view lock animation !");
            getUserPresentAnimation().prepareAnimation();
        } else {
            if (!isWorkspaceLoading() && LauncherUtils.isResumed(this) && animation) {
                view.setAlpha(0.0F);
                view.animate().alpha(1.0F).start();
            }
        }
    }

    /**
     * Returns the created desktop icon view. It returns null when the item goes into a folder,
     * because the folder's own adapter shows it.
     */
    View addShortcut(ShortcutInfo item, boolean insert, boolean finishBinding) {
        View view = null;
        // An item whose parent folder icon exists is added to the folder's data instead of to a
        // cell.
        if (getParentFolderIcon(item) != null) {
            IFolderInfo userFolder = getParentFolderInfo(item);
            if (userFolder != null) {
                boolean showDefaultNotification = NewInstallIndicatorControllerInstance.getController().canFolderShowIndicator();
                userFolder.add(item, getLauncherMode(), showDefaultNotification);
                userFolder.notifyDataSetChanged();
                mApplicationsMessage.updateFolderMessage(userFolder);
            } else {
                // No view is created here, so the item is shown nowhere until it is bound again.
                Log.e("Launcher", "Can't find user folder of id " + item.container);
            }
        } else {
            // The icon is inflated against the current cell layout, but addInScreen places it by
            // item.screenId. The layout only supplies the context for creating the view.
            CellLayout layout = mWorkspace.getCurrentCellLayout();
            view = IIcon.Impl.instance.createDesktopIcon(layout, item);
            mWorkspace.addInScreen(view, item.screenId, item.cellX, item.cellY, 1, 1, insert, true, finishBinding);
        }
        return view;
    }

    @Override
    public void addItemToWorkspace(IItemInfo item, long screenId, long container, int cellX, int cellY, Runnable onFinishBind) {
        addItemToWorkspace((ItemInfo) item, screenId, container, cellX, cellY, false, onFinishBind);
    }

    public boolean isQuickCallScreenShowing() {
        return mWorkspace.isQuickCallScreenShowing();
    }

    public InstallShortcutBroadcastUtils.Result addContactShortcutToQuickCallCellLayout(ShortcutInfo item) {
        if (!mWorkspace.canAddShortcutToQuickCallCellLayout()) {
            return InstallShortcutBroadcastUtils.Result.OVERFLOW;
        }
        mWorkspace.hideAddContactButtonInQuickCallCellLayout();
        // Container -100 targets the workspace at screen 0, cell 0. The add-contact button is
        // hidden first so that it does not count as an occupant of that cell.
        addItemToWorkspace(item, 0, -100, 0, 0, false, null);
        mWorkspace.showAddContactButtonInQuickCallCellLayout();
        return InstallShortcutBroadcastUtils.Result.SUCCEED;
    }

    @Override
    public void removePendingWidget(ItemInfo itemInfo) {

        if (itemInfo instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetInfo appWidgetInfo = (LauncherAppWidgetInfo) itemInfo;
            // Only widgets flagged removePending are detached. Clearing needPending stops the
            // widget from being treated as pending again.
            if (appWidgetInfo.removePending) {
                appWidgetInfo.needPending = false;
            } else {
                return;
            }
            View hostView = appWidgetInfo.hostView;
            if (hostView == null) {
                return;
            }
            // The host view may already be detached, so a null parent is skipped.
            ViewGroup parent = (ViewGroup) hostView.getParent();
            if (parent != null) {
                parent.removeView(hostView);
            }
        }
    }

    /**
     * Scrolls only when the item landed on the last screen after the load has finished. During a
     * load, jumping screens would move the user while items are still being bound.
     */
    private boolean isNeedScrollToNewScreen(ItemInfo item) {
        // checkAndResetScreenIdChangeByResize clears its flag as a side effect. Because of ||, the
        // flag is not read or cleared for pair icons.
        return (isPairIcon(item) || checkAndResetScreenIdChangeByResize(item))
                && (item.screenId == mWorkspace.getScreenIdByIndex(mWorkspace.getScreenCount() - 1) && !isWorkspaceLoading());
    }

    /**
     * 读取并重置条目因resize导致屏幕id改变的标记
     * @param itemInfo
     * @return 是否发生了resize导致屏幕位置改变
     */
    private boolean checkAndResetScreenIdChangeByResize(ItemInfo itemInfo) {
        if (itemInfo instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
            // The flag is consumed on read, so a second call returns false until the flag is set
            // again.
            boolean resultAndReset = shortcutInfo.isScreenIdChangeByResize();
            shortcutInfo.setScreenIdChangeByResize(false);
            return resultAndReset;
        }
        return false;
    }

    /**
     * Places the item at the requested position, or at a free cell if that position is invalid. It
     * then persists the item, binds its view, and finally runs onFinishBind.
     */
    public void addItemToWorkspace(ItemInfo item, long screenId, long container, int cellX, int cellY, boolean wait, final Runnable onFinishBind) {
        // The task captures the original requested position so a later retry can use it, for
        // example once a new screen is ready.
        WaitForAddScreenReadyTask addScreenReadyTask = new WaitForAddScreenReadyTask(item, screenId, container, cellX, cellY, wait, onFinishBind);
        // The requested position is written into item before validation, because isPosValidate
        // reads it from the item.
        updateItemPos(item, screenId, container, cellX, cellY);
        // This snapshot is compared with the final position below to decide whether a database
        // move is needed.
        ItemInfo tempItemInfo = item.clone();
        if (!mWorkspace.isPosValidate(item)) {
            // 位置无效时重新找位置，找不到或需要等待时直接返回
            Workspace.CellInfo cellInfo = findPosValidateCellInfo(item, wait, addScreenReadyTask);
            if (cellInfo == null) {
                // Null means the item was queued in mPosInvalidItems, deleted, or is waiting for a
                // new screen. In every case nothing is bound and onFinishBind is not run.
                return;
            }
            updateItemPos(item, cellInfo.screenId, -100, cellInfo.cellX, cellInfo.cellY);
        }
        if (isNeedScrollToNewScreen(item)) {
            mWorkspace.setCurrentScreen(mWorkspace.getScreenCount() - 1);
        }
        // An id of -1 means the item has never been stored, so it is inserted. Otherwise it is
        // moved only when its final position differs from the snapshot.
        if (item.id == -1) {
            Log.d("Launcher", "addItemToWorkspace, add item into db, item=" + item.printDetail());
            mModel.insertItemToDatabase(this, item);
        } else {
            if (!item.hasSamePosition(tempItemInfo)) {
                mModel.moveItemInDatabase(this, item, item.container, item.screenId, item.cellX, item.cellY);
                Log.d("Launcher", "addItemToWorkspace, move item in db, item=" + item.printDetail());
            }
        }
        if (item instanceof GadgetInfo) {
            addGadget((GadgetInfo)item, false, null);
        } else if (item instanceof MaMlWidgetInfo){
            addMaMl((MaMlWidgetInfo) item, false, null);
        } else if (item instanceof LauncherAppWidgetInfo) {
            addAppWidgetToWorkspace((LauncherAppWidgetInfo) item);
        } else if (item instanceof ServiceDeliveryInfo) {
            addServiceDelivery(item, false);
        }else {
            addItem(item, false, true);
        }

        // A ResultRunnable receives the placed item, with its final position, before it runs.
        if (onFinishBind instanceof ResultRunnable) {
            ResultRunnable<ItemInfo> resultRunnable = (ResultRunnable<ItemInfo>) onFinishBind;
            resultRunnable.setResult(item);
        }
        if (onFinishBind != null) {
            onFinishBind.run();
        }
    }

    public void addItemToQsbContainer(LauncherAppWidgetInfo itemInfo) {
        addQsbWidgetToSearchBarContainer(itemInfo);
    }

    /**
     * 只在大折叠屏上，在当前右侧屏幕找第一个空位
     * @param itemInfo
     * @return 找不到时返回null
     */
    private Workspace.CellInfo findPairIconPosFromRightCell(ItemInfo itemInfo) {
        // Only large foldable screens show a right-hand page, so other devices fall back to
        // findEmptyCell.
        if (!Application.getInstance().isInFoldLargeScreen()) {
            return null;
        }
        CellLayout rightCellLayout = mWorkspace.getCurrentRightCellLayout();
        if (rightCellLayout == null) {
            return null;
        }
        // The returned array holds the vacant cell as {cellX, cellY} for an area spanning spanX by
        // spanY.
        int[] vacantXY = rightCellLayout.findFirstVacantArea(itemInfo.spanX, itemInfo.spanY);
        if (vacantXY == null) {
            return null;
        }
        Workspace.CellInfo cellInfo = new Workspace.CellInfo();
        cellInfo.cellX = vacantXY[0];
        cellInfo.cellY = vacantXY[1];
        cellInfo.screenId = rightCellLayout.getScreenId();
        return cellInfo;
    }

    private boolean isPairIcon(ItemInfo itemInfo) {
        if (!(itemInfo instanceof ShortcutInfo)) {
            return false;
        }
        return ((ShortcutInfo) itemInfo).isPairIcon();
    }

    private void updateItemPos(ItemInfo item, long screenId, long container, int cellX, int cellY) {
        item.screenId = screenId;
        item.container = container;
        item.cellX = cellX;
        item.cellY = cellY;
    }

    private Workspace.CellInfo findPosValidateCellInfo(ItemInfo item, boolean wait, WaitForAddScreenReadyTask addScreenReadyTask) {
        //需要等待或者正在加载且还没有屏幕时，先放到列表里
        if (wait || isWorkspaceLoading() && mWorkspace.getScreenCount() == 0) {
            mPosInvalidItems.add(item);
        } else {
            Workspace.CellInfo cellInfo = null;
            if (isPairIcon(item)) {
                cellInfo = findPairIconPosFromRightCell(item);
            }
            if (cellInfo == null) {
                // A pair icon tries the right-hand page first and falls back to any empty cell.
                cellInfo = mWorkspace.findEmptyCell(item, addScreenReadyTask);
            }
            if (cellInfo == null) {
                // When no cell exists anywhere, the stored row is deleted and the item is dropped.
                mModel.deleteItemFromDatabase(this, item);
            } else if (cellInfo.screenId == Long.MAX_VALUE) {
                return null;
            } else {
                return cellInfo;
            }
        }
        return null;
    }

    @Override
    public void addItemToHotseats(IItemInfo item, int targetIndex, Runnable onFinishBind) {
        addItemToHotseats((ItemInfo) item, targetIndex, false, onFinishBind);
    }

    /**
     * Hotseat items use container -101 with screenId -1 and cellY -1, and cellX holds the slot
     * index.
     */
    public void addItemToHotseats(ItemInfo item, int targetIndex, boolean isFinishBinding, Runnable onFinishBind) {
        item.container = -101;
        item.screenId = -1;
        item.cellX = targetIndex;
        item.cellY = -1;
        // Stale content is cleared before the fullness check, so seats freed by that content are
        // counted as empty.
        mHotSeats.checkContentAndClear();
        if (mHotSeats.isSeatsFull() || !mHotSeats.acceptItem(item)) {
            // While binding is finishing, an item rejected by the hotseats is queued. Otherwise it
            // is redirected to the workspace with position -1, which forces a search for a free
            // cell.
            if (isFinishBinding) {
                mPosInvalidItems.add(item);
            } else {
                addItemToWorkspace(item, -1, -100, 0, 0, onFinishBind);
            }
        } else {
            if (item.id == -1) {
                mModel.insertItemToDatabase(this, item);
            }
            // Unlike the workspace path, an existing item is not moved in the database here.
            addItem(item, true, true);
            if (onFinishBind != null) {
                onFinishBind.run();
            }
        }
    }

    /**
     * Matches are restricted to item type 1, an equal loaded title and an icon package equal to
     * packageName. A null packageName only matches items whose icon package is also null.
     */
    private ArrayList<ShortcutInfo> getShortcutInfoWithName(String packageName, String shortcutTitle) {
        ArrayList<ShortcutInfo> shortcuts = new ArrayList<>();
        mReadWriteLockHelper.runRead(() -> {
            // The title is resolved once, outside the loop, and every shortcut's display title is
            // compared against it.
            CharSequence title = TitleLoaderUtils.loadTitle(this, shortcutTitle);
            for (ShortcutInfo shortcutInfo : mAllLoadedShortcut) {
                if (shortcutInfo.itemType == 1 && TextUtils.equals(shortcutInfo.getTitle(this), title)) {
                    if (TextUtils.equals(packageName, shortcutInfo.getIconPackage())) {
                        shortcuts.add(shortcutInfo);
                    }
                }
            }
        });
        return shortcuts;
    }

    /**
     * Returns null for a null intent and an empty list when nothing matches. Intents are compared
     * by their toUri(0) form.
     */
    public List<ShortcutInfo> getShortcutInfoWithIntent(String intent, int userId) {
        if (intent == null) {
            return null;
        }

        ArrayList<ShortcutInfo> infoList = new ArrayList<>();
        mReadWriteLockHelper.runRead(() -> {
            for (ShortcutInfo shortcutInfo : mAllLoadedShortcut) {
                if (userId == shortcutInfo.getUserId() && shortcutInfo.isShortcut() &&
                        shortcutInfo.mIntent != null) {
                    if (TextUtils.equals(intent, shortcutInfo.mIntent.toUri(0))) {
                        infoList.add(shortcutInfo);
                    }
                }
            }
        });

        return infoList;
    }

    /**
     * Throws when either key is empty. When several loaded items match, the first one found in set
     * iteration order is returned.
     */
    private DeepShortcutInfo getLoadedDeepShortcut(String packageName, String deepShortcutId, int userId) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(deepShortcutId)) {
            throw new InvalidParameterException("packageName or deepShortcutId must not null");
        }

        ArrayList<DeepShortcutInfo> list = getLoadedDeepShortcutList(userId, packageName, deepShortcutId);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public HashMap<String, IShortcutInfo> getLoadedDeepShortcutMap(String packageName, int userId) {
        if (TextUtils.isEmpty(packageName)) {
            throw new InvalidParameterException("packageName must not null");
        }
        // A null id is a wildcard, so every deep shortcut of the package and user is returned.
        // Duplicate ids collapse to the last one put into the map.
        ArrayList<DeepShortcutInfo> list = getLoadedDeepShortcutList(userId, packageName, null);
        HashMap<String, IShortcutInfo> map = new HashMap<>();
        for (DeepShortcutInfo info : list) {
            map.put(info.getDeepShortcutId(), info);
        }
        return map;
    }

    /**
     * Each null argument disables its filter. userId is boxed so that null can mean any user.
     */
    private ArrayList<DeepShortcutInfo> getLoadedDeepShortcutList(Integer userId, String packageName, String deepShortcutId) {
        ArrayList<DeepShortcutInfo> list = new ArrayList<>();
        mReadWriteLockHelper.runRead(() -> {
            for (ShortcutInfo shortcutInfo : mAllLoadedShortcut) {
                if (shortcutInfo.isDeepShortcut()
                        && (userId == null || userId == shortcutInfo.getUserId())
                        && (packageName == null || TextUtils.equals(packageName, shortcutInfo.getPackageName()))
                        && (deepShortcutId == null || TextUtils.equals(deepShortcutId, ((DeepShortcutInfo) shortcutInfo).getDeepShortcutId()))
                ) {
                    list.add((DeepShortcutInfo) shortcutInfo);
                }
            }
        });
        return list;
    }

    /**
     * Empty arguments are ignored silently. The cleanup buttons are gadgets rather than deep
     * shortcuts, so they are removed through their own paths.
     */
    public void removeDeepShortcut(String deepShortcutId, String packageName, int userId) {
        if (!TextUtils.isEmpty(deepShortcutId) && !TextUtils.isEmpty(packageName)) {
            if (Utilities.isQuickCleanupShortcut(deepShortcutId, packageName)) {
                uninstallCleanButton();
                return;
            }

            if (Utilities.isPowerCleanupShortcut(deepShortcutId, packageName)) {
                uninstallPowerCleanButton();
                return;
            }

            DeepShortcutInfo info = getLoadedDeepShortcut(packageName, deepShortcutId, userId);
            if (info != null) {
                removeDeepShortcut(info);
                onUninstallShortcut(Collections.singletonList(info));
            } else {
                // 没有加载到的深度快捷方式，直接取消固定
                AsyncTaskExecutorHelper.execParallel((task) ->  {
                    Utilities.unpinShortcutIfExist(this, Utilities.getUserForUserId(this,userId), packageName, deepShortcutId);
                    return null;
                }, null, null);
            }
        }

    }

    public void removeHotSeatsRecentCache(ShortcutInfo shortcutInfo) {
        mHotSeats.removeRecentCache(shortcutInfo);
    }

    /**
     * 删除快捷方式之后的回调
     */
    private void onUninstallShortcut(List<IShortcutInfo> shortcutInfos) {
        // 如果删除的是老人模式图标
        List<ShortcutInfo> shortcutList = StreamUtils.covertToInfo(shortcutInfos);
        // One elderly-mode shortcut is enough to restore the add-contact button, so the loop stops
        // at the first one.
        for (ShortcutInfo shortcutInfo : shortcutList) {
            if (shortcutInfo instanceof ElderlyManShortcut) {
                mWorkspace.showAddContactButtonInQuickCallCellLayout();
                break;
            }
        }
    }

    @Override
    public void removeDeepShortcut(IShortcutInfo deepShortcutInfo) {
        // 14: 深度快捷方式类型
        if (deepShortcutInfo.getItemType() != 14) return;
        removeShortcutIcon((ShortcutInfo) deepShortcutInfo, true);
    }

    @Override
    public void updateDeepShortcut(ShortcutInfoCompat shortcutInfo) {
        String deepShortcutId = shortcutInfo.getId();
        if (!TextUtils.isEmpty(deepShortcutId)) {
            DeepShortcutInfo deepShortcutInfo = getLoadedDeepShortcut(shortcutInfo.getPackage(), deepShortcutId, LauncherUtils.getUserId(shortcutInfo.getUserHandle()));
            if (deepShortcutInfo != null) {
                deepShortcutInfo.updateDeepShortcutInfo(this, shortcutInfo);
                // The parent folder's icon reloads its previews so that the changed shortcut
                // appears in the folder icon.
                Optional.ofNullable((IFolderInfoEx) getParentFolderInfo(deepShortcutInfo))
                        .map(IFolderInfoEx::getBuddyIconView)
                        .ifPresent(buddyIconView -> buddyIconView.loadItemIcons(false));

            }
        }
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> list, Menu menu, int deviceId) {
        ArrayList<KeyboardShortcutInfo> shortcutInfos = new ArrayList<>();
        if (!isInEditing()) {
            shortcutInfos.add(new KeyboardShortcutInfo(getString(R.string.current_preview),
                    KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON));
        }
        View currentFocus = getCurrentFocus();
        if (currentFocus != null && currentFocus.getTag() instanceof ItemInfo) {
            shortcutInfos.add(new KeyboardShortcutInfo(getString(R.string.action_add_to_workspace),
                    KeyEvent.KEYCODE_S, KeyEvent.META_CTRL_ON));
        }

        if (!shortcutInfos.isEmpty()) {
            list.add(new KeyboardShortcutGroup(getString(R.string.home_screen), shortcutInfos));
        }
        super.onProvideKeyboardShortcuts(list, menu, deviceId);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        // The return value is not used, so this call has no effect on handling.
        event.hasModifiers(KeyEvent.META_CTRL_ON);
        return super.onKeyShortcut(keyCode, event);
    }

    private ArrayList<IGadgetInfo> getGadgetList(int gadgetId) {
        ArrayList<IGadgetInfo> gadgetList = new ArrayList<>();
        for (Gadget gadget : mGadgets) {
            // Every gadget's tag is assumed to be a GadgetInfo, and a different tag would throw
            // ClassCastException.
            GadgetInfo info = (GadgetInfo) gadget.getTag();
            if (info.getGadgetId() == gadgetId) {
                gadgetList.add(info);
            }
        }
        return  gadgetList;
    }

    private void updateShortcut(final Intent data) {
        if (data == null) {
            Log.e("Launcher", "The intent is null. Failed to update shortcut.");
            return;
        }
        Intent shortcutIntent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (shortcutIntent == null) {
            Log.e("Launcher", "The extra shortcut intent is null. Failed to update shortcut.");
            return;
        }
        // Only shortcuts of the calling user profile are matched.
        int userId = LauncherUtils.getUserId(Process.myUserHandle());
        List<ShortcutInfo> infoList =
                getShortcutInfoWithIntent(shortcutIntent.toUri(0) , userId);
        if (infoList == null || infoList.isEmpty()) {
            Log.e("Launcher", "Can't find shortcutInfo. Failed to update shortcut.");
            return;
        }

        // As for removal, the sender package must equal each shortcut's icon package, so a
        // request without a sender updates nothing.
        final String sender = LauncherUtils.getSender(data);
        // The update is posted to the handler, because updateNormalShortcut changes views owned by
        // the main thread.
        mHandler.post(() -> {
            for (ShortcutInfo info : infoList) {
                if (!TextUtils.isEmpty(sender) && sender.equals(info.getIconPackage())) {
                    info.updateNormalShortcut(this, data);
                }
            }
        });
    }

    private void uninstallCleanButton() {
        Runnable uninstallShortcutTask = new Runnable() {
            @Override
            public void run() {
                // 12: 快速清理按钮
                ArrayList<IGadgetInfo> gadgetInfoList = getGadgetList(12);
                bindGadgetsRemoved(gadgetInfoList);
            }
        };
        mHandler.post(uninstallShortcutTask);
    }

    private void uninstallPowerCleanButton() {
        Runnable uninstallShortcutTask = new Runnable() {
            @Override
            public void run() {
                // 14: 深度清理按钮
                ArrayList<IGadgetInfo> gadgetInfoList = getGadgetList(14);
                bindGadgetsRemoved(gadgetInfoList);
            }
        };
        mHandler.post(uninstallShortcutTask);
    }

    void uninstallShortcut(final Context context, final Intent data) {
        // The sender package must equal each shortcut's icon package, so a request without a
        // sender removes nothing.
        final String sender = LauncherUtils.getSender(data);
        Intent shortcutIntent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (shortcutIntent == null) {
            return;
        }

        // The cleanup shortcut actions map to gadgets, which are removed by gadget id instead of
        // by name.
        if ("miui.intent.action.CREATE_QUICK_CLEANUP_SHORTCUT".equals(shortcutIntent.getAction())) {
            uninstallCleanButton();
            return;
        }

        if ("com.android.securitycenter.CREATE_DEEP_CLEAN_SHORTCUT".equals(shortcutIntent.getAction())) {
            uninstallPowerCleanButton();
            return;
        }

        final String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        if (name != null) {
            Runnable uninstallShortcutTask = new Runnable() {
                @Override
                public void run() {
                    // The lookup and deletion run together in the posted task. mAllLoadedShortcut
                    // is therefore read at the time the task runs, not when the request arrives.
                    ArrayList<ShortcutInfo> infoList = getShortcutInfoWithName(sender, name);
                    ArrayList<IShortcutInfo> shortcutInfos = new ArrayList<>();
                    for (ShortcutInfo info : infoList) {
                        if (!TextUtils.isEmpty(sender) && sender.equals(info.getIconPackage())) {
                            mModel.deleteItemFromDatabase(context, info);
                            shortcutInfos.add(info);
                        }
                    }
                    bindShortcutsRemoved(shortcutInfos);
                    onUninstallShortcut(shortcutInfos);
                }
            };
            mHandler.post(uninstallShortcutTask);
        }
    }

    public DesktopIcon getShowingShortcutIcon(String from, int userId) {
        mClosingShortcutIcon = null;
        if (this.mWorkspaceLoading || this.isUninstallDialogShowing() || this.isInEditing()
                || this.isMinusScreenShowing() || this.isInState(LauncherState.FEED_STATE)
                || mFeedTransController.isShow()) {
            return null;
        }
        String targetComponent = LauncherFsGestureCompat.getComponentName(from);
        ComponentName componentName = Utilities.reConstructComponentName(targetComponent);
        if (componentName == null) {
            return null;
        }
        if (mAllAppsController != null && mAllAppsController.isShow()) {
            return mAppsView.getShowingShortcutIcon(componentName, userId);
        }
        ShortcutInfo info = null;
        List<ShortcutInfo> shortcutInfoList = getShortcutInfo(componentName, userId, 1, 14, 0);
        if (shortcutInfoList == null || shortcutInfoList.size() <= 0) {
            // retry matching by package name only
            shortcutInfoList = getShortcutInfo(new ComponentName(componentName.getPackageName(), ""), userId, 1, 14, 0);

            Log.d("Launcher"
                    , "getShowingShortcutIcon, ignore component=" + componentName
                            + " className, find result=" + shortcutInfoList);
        }
        if (shortcutInfoList != null && shortcutInfoList.size() > 0) {
            info = getLastLaunchShortcutIcon(shortcutInfoList);
            if (shortcutInfoList.size() > 1) {
                Log.d("Launcher", "getShowingShortcutIcon, find more than one infos"
                        + ", select lastTime info=" + (info != null ? info.printIdentity() : "null"));
            }
        } else if (!this.isDrawerMode()) {
            info = getLastLaunchApp();
        }
        if (info == null) {
            return null;
        }
        ShortcutIcon lastLaunchIcon = null;
        if (!mFolderCling.isOpened()) {
            if (info.isInFolder()) {
                IFolderInfoEx folderInfoEx = (IFolderInfoEx) getFolderInfoById(info.container);
                if (folderInfoEx != null && mWorkspace.isIdInCurrentScreen(folderInfoEx.getItemInfo().screenId)
                        && folderInfoEx.getBuddyIconView().getFolderIconType() == 2) {
                    componentName = Utilities.reConstructComponentName(LauncherFsGestureCompat.getComponentName(targetComponent));
                    mClosingShortcutIcon = folderInfoEx.getBuddyIconView().getPreviewByComponentName(componentName, userId, info.id);
                }
            } else if (info.container == -101L && this.mEditingState == 7) {
                lastLaunchIcon = info.getBuddyIcon();
            } else if (info.container == -100L && mWorkspace.isIdInCurrentScreen(info.screenId)) {
                lastLaunchIcon = info.getBuddyIcon();
            }
        } else if (mFolderCling.getFolderId() == info.container
                && info.isIconFullyVisible(mFolderCling.getContentOriginalLocation())) {
            lastLaunchIcon = info.getBuddyIcon();
        }
        return lastLaunchIcon;
    }

    private ShortcutInfo getLastLaunchShortcutIcon(List<ShortcutInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return null;
        }
        ShortcutInfo shortcutInfoResult = infos.get(0);
        for (int i = 1; i < infos.size(); i++) {
            ShortcutInfo shortcutInfoInit = infos.get(i);
            if (shortcutInfoInit.getLastLaunchTime() > shortcutInfoResult.getLastLaunchTime()) {
                shortcutInfoResult = shortcutInfoInit;
            }
        }
        return shortcutInfoResult;
    }

    public boolean hasMoved() {
        return mIconAnimatingAbort || isFolderOpened();
    }

    public void onWorkspaceScroll() {
        if (needCancelBackAnimationWhenWorkspaceScroll()) {
            abortBackAnimationOnChange();
        }
        if (!mFolderCling.isOpened()) {
            mFolderManager.folderAnimSkipToEnd();
        }
        endDragViewContainerBlurAnim();
    }

    @Override
    public void endDragViewContainerBlurAnim() {
        if (!this.isInShortcutMenuState() && !this.isInQuickMode() && mShortcutMenuLayer.getShortcutMenu() != null) {
            mShortcutMenuLayer.getShortcutMenu().endBlurAnim();
        }
    }

    private boolean needCancelBackAnimationWhenWorkspaceScroll() {
        if (mCurSelectedIcon instanceof IShortcutIcon) {
            ShortcutInfo info = (ShortcutInfo) mCurSelectedIcon.getTag();
            return info != null && !info.isInHotseat();
        } else {
            return true;
        }
    }

    public void onMinusOneScreenViewScroll() {
        abortBackAnimationOnChange();
    }

    public void onWorkspaceScreenChanged() {
        MarketCustomizeIconVisibleMonitor.Companion.getInstance().onWorkspaceScreenChanged(this);
    }

    public void onFolderOpenOrClose(boolean isOpen) {
        Log.d("Launcher", "onFolderOpenOrClose isOpen=" + isOpen);
        abortBackAnimationOnChange();
        endDragViewContainerBlurAnim();
        getWidgetTypeIconAnimHelper().clearWidgetTypeIconCache(true);
        AsyncTaskExecutorHelper.getEventBus().post(new CancelGestureAnimationMessage());

        // hide the views behind an open folder from accessibility services
        StreamUtils.stream(Arrays.<ViewGroup>asList(mHotSeats, mWorkspace, mSearchBar)).forEach(view ->
                view.setImportantForAccessibility(isOpen ? View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS : View.IMPORTANT_FOR_ACCESSIBILITY_AUTO));
    }

    private void abortBackAnimationOnChange() {
        mIconAnimatingAbort = true;
        if (mIsIconCopyAnimating) {
            cancelIconBackAnimation();
        }
    }

    private void cancelIconBackAnimation() {
        mHandler.removeCallbacks(mBackHomeAnimationStop);
        mHandler.post(mBackHomeAnimationStop);
        Log.d("Launcher", "cancelMiuiThumbnailAnimation");
        Utilities.cancelMiuiThumbnailAnimation(Application.getInstance());
    }

    public void setCurSelectedIcon(IBackAnimView curSelectedIcon) {
        mIconAnimatingAbort = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCurSelectedIcon != null) {
                    mIconAnimatingAbort = true;
                    mBackHomeAnimationStop.run();
                    mIconAnimatingAbort = false;
                }
                mCurSelectedIcon = curSelectedIcon;
            }
        });
        mHandler.removeCallbacks(mBackHomeAnimationStop);
    }

    public void notifyMiuiAnimationStart() {
        if (mIconAnimatingAbort) {
            cancelIconBackAnimation();
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCurSelectedIcon != null) {
                    if (!mShowFsTransAnimation) {
                        mCurSelectedIcon.onBackAnimStart();
                    }
                    mCurSelectedIcon.updateBackAnim("back_home_start");
                    mIsIconCopyAnimating = true;
                    mIconAnimatingAbort = false;
                }
            }
        });

        mStartedMamlAnimation = false;
        mHandler.removeCallbacks(mBackHomeAnimationStop);
        mHandler.postDelayed(mBackHomeAnimationStop, 1500);
    }

    public void notifyMiuiAnimationEnd() {
        mIconAnimatingAbort = false;
        mHandler.post(mBackHomeAnimationStop);
    }

    private void onLauncherComeBackFromOtherApp(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            AnalyticalDataCollector.trackHomeComeBackEvent(pkgName);
        }
    }

    public LaunchAppAndBackHomeAnimTarget getClosingShortcutIcon() {
        if (mClosingShortcutIcon != null && mClosingShortcutIcon.isTargetAttachedToWindow()) {
            return mClosingShortcutIcon;
        }
        return null;
    }

    public void clearCurSelectedShortcutIcon() {
        mClosingShortcutIcon = null;
    }

    public Bitmap getShowingItem(String from, int userId, Rect r) {
        onLauncherComeBackFromOtherApp(from);
        final IBackAnimView icon = (IBackAnimView) getShowingShortcutIcon(from, userId);
        if (icon instanceof ShortcutIcon) {
            mClosingShortcutIcon = (ShortcutIcon) icon;
            setCurSelectedIcon(icon);
        }
        return null;
    }

    public ShortcutInfo getFirstAppInfo(String packageName, boolean includeRecent) {
        ResultRunnable<ShortcutInfo> result = new ResultRunnable<ShortcutInfo>() {
            @Override
            public void run() {
                if (mAllLoadedShortcut.isEmpty()) {
                    setResult(null);
                    return;
                }
                for (ShortcutInfo shortcutInfo : mAllLoadedShortcut) {
                    if (TextUtils.equals(shortcutInfo.getPackageName(), packageName)
                            && (includeRecent || shortcutInfo.itemType == 0)) {
                        setResult(shortcutInfo);
                        break;
                    }
                }
            }
        };
        mReadWriteLockHelper.runRead(result);
        return result.getResult();
    }

    @Override
    public IShortcutInfo getFirstRussiaPreInstallInfo(String packageName) {
        ResultRunnable<ShortcutInfo> result = new ResultRunnable<ShortcutInfo>() {
            @Override
            public void run() {
                if (mAllLoadedShortcut.isEmpty()) {
                    setResult(null);
                    return;
                }
                for (ShortcutInfo shortcutInfo : mAllLoadedShortcut) {
                    if (TextUtils.equals(shortcutInfo.getPackageName(), packageName)
                            && shortcutInfo.itemType == 17) {
                        setResult(shortcutInfo);
                        break;
                    }
                }
            }
        };
        mReadWriteLockHelper.runRead(result);
        return result.getResult();
    }

    @Override
    public HashSet<String> getMatchedPackageNames(Integer... itemType) {
        if (itemType == null || itemType.length == 0) {
            return null;
        }
        final List itemTypeList = new ArrayList<>(Arrays.asList(itemType));
        ResultRunnable<HashSet<String>> result = new ResultRunnable<HashSet<String>>() {
            @Override
            public void run() {
                HashSet<String> packageNames = new HashSet<>();
                if (mAllLoadedShortcut.isEmpty()) {
                    setResult(null);
                    return;
                }
                String currentPkgName;
                for (ShortcutInfo shortcutInfo : mAllLoadedShortcut) {
                    currentPkgName = shortcutInfo.getPackageName();
                    if (!TextUtils.isEmpty(currentPkgName) && itemTypeList.contains(shortcutInfo.itemType)) {
                        packageNames.add(currentPkgName);
                    }
                }
                setResult(packageNames);
            }
        };
        mReadWriteLockHelper.runRead(result);
        return result.getResult();
    }

    private String getSpecialSuffixEnd(ComponentName target) {
        if (TextUtils.isEmpty(target.getClassName())) {
            return "";
        }
        for (String specialSuffixEnd : specialClassSuffixEndArray) {
            if (target.getClassName().endsWith(specialSuffixEnd)) {
                return specialSuffixEnd;
            }
        }
        return "";
    }

    public List<ShortcutInfo> getShortcutInfo(final ComponentName cn, final int userId,
                                              Integer... itemType) {
        if (itemType == null || itemType.length == 0 || cn == null) {
            return null;
        }
        final List itemTypeList = new ArrayList<>(Arrays.asList(itemType));
        ResultRunnable<ArrayList<ShortcutInfo>> result = new ResultRunnable<ArrayList<ShortcutInfo>>() {
            @Override
            public void run() {
                String specialEnd = getSpecialSuffixEnd(cn);
                ArrayList<ShortcutInfo> shortcutInfos = new ArrayList<>();
                int shortcutInfoUserId;
                Intent intent;
                for (ShortcutInfo shortcutInfo : mAllLoadedShortcut) {
                    shortcutInfoUserId = shortcutInfo.getUserId();
                    intent = shortcutInfo.mIntent;
                    if (intent != null && intent.getComponent() != null
                            && shortcutInfoUserId == userId
                            && itemTypeList.contains(shortcutInfo.itemType) && !shortcutInfo.isPairIcon()) {
                        if (cn.equals(shortcutInfo.mIntent.getComponent()) ||
                                (cn.getPackageName().equals(shortcutInfo.mIntent.getComponent().getPackageName())
                                        && TextUtils.isEmpty(cn.getClassName()))) {
                            shortcutInfos.add(shortcutInfo);
                        } else if (!TextUtils.isEmpty(specialEnd)
                                && !TextUtils.isEmpty(shortcutInfo.mIntent.getComponent().getClassName())
                                && shortcutInfo.mIntent.getComponent().getClassName().endsWith(specialEnd)) {
                            shortcutInfos.add(shortcutInfo);
                        }
                    }
                }
                setResult(shortcutInfos);
            }
        };
        mReadWriteLockHelper.runRead(result);
        return result.getResult();
    }

    @Override
    public ArrayList<IShortcutInfo> getAllLoadedShortcut() {
        ResultRunnable<ArrayList<IShortcutInfo>> resultRunnable = new ResultRunnable<ArrayList<IShortcutInfo>>() {
            @Override
            public void run() {
                setResult(new ArrayList<>(mAllLoadedShortcut));
            }
        };
        mReadWriteLockHelper.runRead(resultRunnable);
        return resultRunnable.getResult();
    }

    public ArrayList<Gadget> getAllGadgets() {
        return new ArrayList<>(this.mGadgets);
    }

    @Override
    public ArrayList<IFolderInfo> getAllFolders() {
        return new ArrayList<>(mFolderManager.getAllFolders());
    }

    public ContactsColorizedPortraitController getContactsColorizedPortraitController() {
        return mContactsColorizedPortraitController;
    }

    @Override
    public IFolder getFolderManager() {
        return mFolderManager;
    }

    public boolean isFolderSheetShow() {
        return mFolderManager.isFolderSheetShow();
    }

    void addToAppsList(ShortcutInfo shortcutInfo) {
        if (shortcutInfo.mIntent != null) {
            mReadWriteLockHelper.runWrite(() -> mAllLoadedShortcut.add(shortcutInfo));
            Application application = Application.getLauncherApplication(this);
            if (shortcutInfo.itemType == 0) {
                BackgroundThread.post(
                        () -> shortcutInfo.checkCanBeDeleted(application)
                );
            }
        }
        if (shortcutInfo.isNewInstalled()) {
            mNewInstalledApps.add(shortcutInfo);
        }
    }

    public void removeFromAppsList(ShortcutInfo shortcutInfo) {
        mReadWriteLockHelper.runWrite(() -> mAllLoadedShortcut.remove(shortcutInfo));
        if (shortcutInfo.isNewInstalled()) {
            removeFromNewInstalledList(shortcutInfo);
        }
        shortcutInfo.onRemovedFromLauncher(this);
    }

    public void removeFromNewInstalledList(ShortcutInfo shortcutInfo) {
        mNewInstalledApps.remove(shortcutInfo);
    }

    public void removeProgressIcon(ProgressShortcutInfo progressInfo) {
        removeShortcutIcon(progressInfo, true);
    }

    public void removeShortcutIcon(final ShortcutInfo shortcutInfo, boolean removeFromDB) {
        tryRemoveFromFolderInfo(shortcutInfo);
        removeFromItsContainer(shortcutInfo.getBuddyIconView());
        MultiSelectMonitor.getMonitor().uncheckShortcut(shortcutInfo);
        removeFromAppsList(shortcutInfo);
        Log.d("Launcher", "removeShortcutIcon, info=(" + shortcutInfo.printDetail() + "), removeFromDB=" + removeFromDB);
        if (removeFromDB) {
            mModel.deleteItemFromDatabase(this, shortcutInfo);
            fillEmpty(shortcutInfo);
            removeHotSeatsRecentCache(shortcutInfo);
        }
    }

    private void removeFromItsContainer(View icon) {
        mIconContainerFetcher.getIconContainerFromItemInfo(icon)
                .ifPresent(iconContainer -> iconContainer.removeIcon(icon));
    }

    private void tryRemoveFromFolderInfo(ShortcutInfo shortcutInfo) {
        IFolderInfo folderInfo = getParentFolderInfo(shortcutInfo);
        if (folderInfo != null) {
            if (isFolderOpened() && mFolderCling != null && mFolderCling.getFolder() != null &&
                    mFolderCling.getFolder().getContent() != null) {
                mFolderCling.getFolder().getContent().prepareRemoveItemAnimation();
            }
            Log.d("Launcher", "removeShortcutIcon, remove icon from folder, info=" + shortcutInfo.printDetail());
            folderInfo.remove(shortcutInfo.id,
                    NewInstallIndicatorControllerInstance.getController().canFolderShowIndicator());
        }
    }

    private boolean needRemoveFromDB(ShortcutInfo shortcutInfo) {
        return !LauncherSettings.isRetainedPackage(shortcutInfo.getPackageName())
                && (shortcutInfo.getRuntimeStatusFlags() & 2) == 0
                && !shortcutInfo.mIsRetained;
    }

    @Override
    public void bindAppsRemoved(List<? extends IAppInfo> removedList, List<? extends IAppInfo> items) {
        // remove app info from shortcut info
        List<ShortcutInfo> originShortcutInfos = StreamUtils.covertToInfo(getAllLoadedShortcut());
        if (originShortcutInfos.isEmpty()) {
            return;
        }
        Supplier<Stream<ShortcutInfo>> originStream = () -> StreamUtils.stream(originShortcutInfos);
        Supplier<Stream<ShortcutInfo>> removedStream = () -> StreamUtils.stream(removedList).map(ShortcutInfo.class::cast);
        // Each removed app is matched against every loaded shortcut. The suppliers give a fresh
        // stream on each pass, because a Java stream can be consumed only once.
        removedStream.get().forEach(removedInfo -> originStream.get().filter(it -> canRemoveItemIcon(it, removedInfo)).forEach(icon -> removeItemIcon(icon, removedInfo)));
    }

    private void removeItemIcon(ShortcutInfo icon, ShortcutInfo removedInfo) {
        // The removed info's runtime status flags are copied onto the icon before removal, so
        // needRemoveFromDB sees them.
        icon.setRuntimeStatusFlags(removedInfo.getRuntimeStatusFlags());
        Log.d("Launcher", "remove icon when bind apps removed:" + icon.printDetail());
        removeShortcutIcon(icon, needRemoveFromDB(icon));
        MultiSelectMonitor.getMonitor().unCheckShortcut(icon.getPackageName());
    }

    /**
     * A shortcut matches only for the same user. Then either its component name equals the removed
     * one, or its pair package names the removed package.
     */
    private boolean canRemoveItemIcon(ShortcutInfo icon, ShortcutInfo removedInfo) {
        // filter icon for different user
        if (!Utilities.equalsUser(icon.user, removedInfo.getUser())) {
            return false;
        }
        // fast match component name
        ComponentName itemComponentName = icon.getComponentName();
        if (itemComponentName != null && itemComponentName.equals(removedInfo.getComponentName())) {
            return true;
        }
        // match pair package name
        return canRemovePairIcon(icon, removedInfo.getPackageName());
    }

    private boolean canRemovePairIcon(ShortcutInfo icon, String targetPackageName) {
        String extraPairPackageName = icon.getExtraPairPackageName();
        return extraPairPackageName != null && extraPairPackageName.equals(targetPackageName);
    }

    @Override
    public void bindAppsChanged(List<IAppInfo> removed, List<IAppInfo> added, List<IAppInfo> updates) {
        List<AppInfo> removeInfos = StreamUtils.covertToInfo(removed);
        List<AppInfo> addInfos = StreamUtils.covertToInfo(added);

        // Drag items are reset whenever a drag is in progress and anything is added or removed.
        resetDragItemIfNeed(removeInfos, addInfos);

        // update icons held by some containers, like folder icon
        updateIconWhenInstallForSomeContainer(removeInfos, addInfos);

        if (added != null && !added.isEmpty()) {
            // set pending shortcut if needed, means processing
            pendingAllItems(addInfos, true);
        }

        // The removal step is skipped when the container dropped every removed item above.
        if (null != removed && !removeInfos.isEmpty()) {
            if (isInShortcutMenuState()) {
                // An open shortcut menu is cancelled before icons disappear from under it.
                cancelShortcutMenu(7, new CancelShortcutMenuReason("cancel_drag"));
            }
            removeAppsFromAllApps(removeInfos);
            bindAppsRemoved(removeInfos, addInfos);
        }
        if (null != added && !added.isEmpty()) {
            bindAddedShortcuts(addInfos);
            bindAppsAdded(added);

            // delete pending shortcut if need, means processed
            pendingAllItems(addInfos, false);
        }
        if (null != updates && !updates.isEmpty()) {
            bindAppsUpdated(updates);
        }
        LauncherDecoupleHelper.INSTANCE.onAppsChanged(removeInfos);
    }

    @Override
    public void onPackageModified(String packageName, UserHandle user, Callbacks.PackageModificationType type) {
        if (!DeviceConfigs.isChinaMobileDevice()){
            return;
        }
        if (Callbacks.PackageModificationType.ADDED == type) {
            ChinaMobileWidgetProviderHelper.INSTANCE.notifyChinaMobileWidgetAppInstalled(packageName);
        }
        if (Callbacks.PackageModificationType.REMOVED == type ) {
            ChinaMobileWidgetProviderHelper.INSTANCE.notifyChinaMobileWidgetAppUninstalled(packageName);
        }
    }

    private void updateIconWhenInstallForSomeContainer(List<AppInfo> removes, List<AppInfo> adds) {
        if (removes == null || adds == null) {
            return;
        }
        if (removes.isEmpty() || adds.isEmpty()) {
            return;
        }
        // Every (removed, added) combination is tried. The matches are collected into a list
        // first, because the input lists are changed only afterwards and cannot be edited while
        // they are being streamed. For example, 2 removed and 3 added give 6 pairs.
        removes.stream()
                .flatMap(remove -> adds.stream().map(add -> new Pair<>(remove, add)))
                .collect(Collectors.toList())
                .stream()
                .filter(pair -> {
                    Optional<IconContainer> iconContainerFromItemInfo = mIconContainerFetcher.getIconContainerFromItemInfo(pair.first.getBuddyIconView());
                    if (iconContainerFromItemInfo.isPresent()) {
                        IconContainer iconContainer = iconContainerFromItemInfo.get();
                        if (iconContainer.updateIconWhenInstall(pair.first, pair.second)) {
                            iconContainer.updateItemInfo(pair.first, pair.second);
                            return true;
                        }
                    }
                    return false;
                })
                .collect(Collectors.toList())
                .forEach(pair -> {
                    removes.remove(pair.first);
                    adds.remove(pair.second);
                });
    }

    private void removeAppsFromAllApps(List<AppInfo> removeList) {
        for (IShortcutInfo resolveInfo : removeList) {
            // Progress and market auto-install placeholders are skipped here, so only real app
            // entries are unbound from all apps.
            if (!(resolveInfo instanceof ProgressShortcutInfo) &&
                    !(resolveInfo instanceof MarketAutoInstallShortcutInfo)) {
                bindAppInfosRemoved(resolveInfo.getComponentName(), resolveInfo.getUser());
            }
        }
    }

    private void resetDragItemIfNeed(List<AppInfo> removeInfos, List<AppInfo> addInfos) {
        if (!mDragController.isDragging()) {
            return;
        }
        if (addInfos != null && !addInfos.isEmpty()) {
            resetDragItems();
            return;
        }
        if (removeInfos != null && !removeInfos.isEmpty()) {
            resetDragItems();
        }
    }

    public void pendingAllItems(List<? extends ItemInfo> infos, boolean isStart) {
        // Null entries are skipped. The size is read once, so the list must not change during the
        // loop.
        int count = infos.size();
        for (int i = 0; i < count; i++) {
            ItemInfo item = infos.get(i);
            if (item != null) {
                if (isStart) {
                    item.startPending(findMyPendingSource(item));
                } else {
                    item.finishPending();
                }
            }
        }
    }

    @Override
    public void workspaceScaleCellScreen() {
        getWorkspace().scaleCellScreen();
    }

    @Override
    public PendingSource findMyPendingSource(IItemInfo itemInfo) {
        BaseLauncher launcher = Application.getLauncher();
        long container = itemInfo.getContainer();
        if (launcher == null) {
            return null;
        }
        // -100 is the desktop container, -101 the hotseat
        if (container == -100L) {
            return launcher.getWorkspace().getCellLayoutById(itemInfo.getScreenId());
        } else if (container != -101L) {
            return launcher.getFolderIcon(launcher.getFolderInfoById(container));
        } else {
            return null;
        }
    }

    public void bindShortcutsRemoved(ArrayList<IShortcutInfo> shortcuts) {
        // The drag is cancelled first so nothing stays attached to a shortcut that is being
        // removed.
        this.mDragController.cancelDrag();
        List<ShortcutInfo> removeIteminfos = StreamUtils.covertToInfo(shortcuts);
        for (ShortcutInfo itemInfo : removeIteminfos) {
            // A positive container id means the shortcut sits in a folder, so it is also taken out
            // of that folder's info.
            if (itemInfo.container > 0) {
                IFolderInfo folderInfo = getParentFolderInfo(itemInfo);
                if (folderInfo != null) {
                    folderInfo.remove(itemInfo.id, NewInstallIndicatorControllerInstance.getController().canFolderShowIndicator());
                }
            }
        }
        mWorkspace.removeShortcuts(removeIteminfos);
        mHotSeats.removeShortcuts(new ArrayList<>(removeIteminfos));
        for (ShortcutInfo item : removeIteminfos) {
            removeFromAppsList(item);
        }
    }

    public void bindGadgetsRemoved(ArrayList<IGadgetInfo> gadgetInfos) {
        this.mDragController.cancelDrag();
        removeGadgets(StreamUtils.covertToInfo(gadgetInfos));
    }

    public boolean isElementInEditForNoWord() {
        return getWorkspace().isInNormalEditingMode() && !getWorkspace().isInLayoutPreviewMode();
    }

    @Override
    public void updateFolderMessage(IFolderInfo folderInfo) {
        mApplicationsMessage.updateFolderMessage(folderInfo);
    }

    @Override
    public void updateFolderMessage(IFolderInfo folderInfo, IFolderIcon folderIcon) {
        mApplicationsMessage.updateFolderMessage(folderInfo, folderIcon.asType(ItemIcon.class));
    }

    public void dumpState() {
        Log.d("Launcher", "BEGIN launcher2 dump state for launcher " + this);
        Log.d("Launcher", "mSavedState=" + mSavedState);
        Log.d("Launcher", "mWorkspaceLoading=" + mWorkspaceLoading);
        Log.d("Launcher", "mWaitingForResult=" + mWaitingForResult);
        Log.d("Launcher", "mWidgetItems.size=" + mWidgetItems.size());
        Log.d("Launcher", "mFolders.size=" + mFolderManager.size());
        mModel.dumpState();
        Log.d("Launcher", "END launcher2 dump state");
    }

    @Override
    public void notifyBackGestureStatus() {
        Log.d("Launcher", "notifyBackGestureStatus");
        // Any refresh still queued is removed first, so bursts of calls collapse into one pending
        // run on the background thread.
        BackgroundThread.removeCallbacks(mFsGestureStatusRefreshRunnable);
        BackgroundThread.post(mFsGestureStatusRefreshRunnable);
    }

    /**
     * OverlayANRGuard: safety net restoring alpha when it is stuck at 0
     * while the launcher is visible, unfocused and the overlay is closed.
     */
    private void checkAlphaRecovery() {
        // Only recovers when all four hold: window alpha exactly 0, the activity visible, no
        // window focus, and overlay progress exactly 0 (overlay closed). Float.compare treats -0f
        // as different from 0f, so a progress of -0f will not trigger recovery, and the initial
        // -1f never does.
        if (getWindow().getAttributes().alpha == 0f && mIsVisible && !mWindowFocus &&
                Float.compare(mOverLayoutProgress, 0f) == 0) {
            android.util.Log.w("Launcher", "OverlayANRGuard: alpha=0 persisted 3000ms after resume, recovering");
            setLauncherWindowAlpha(1f);
        }
    }

    /**
     * Set alpha with protection against unintended alpha=0.
     * Three layers: ActivityManager.isUserAMonkey() + mOverlayANRGuardActive + focus-fallback.
     */
    public void setLauncherWindowAlpha(float alpha) {
        // First layer: a request for alpha 0 is dropped while the guard flag is set or while a
        // monkey test drives the device. Any nonzero alpha always passes this check.
        if (alpha == 0f && (mOverlayANRGuardActive || android.app.ActivityManager.isUserAMonkey())) {
            android.util.Log.w("Launcher", "OverlayANRGuard: blocked setLauncherWindowAlpha=0, guard active or monkey");
            return;
        }
        // Second layer: alpha 0 is refused when focus has been gone for more than 1000ms, e.g.
        // focus lost at t=5000 and the request at t=6200 gives 1200ms and is blocked.
        // mLastFocusLostTime starts at 0, so before any focus loss the elapsed time is the whole
        // uptime and this check blocks once uptime passes one second.
        if (alpha == 0f && !mWindowFocus && android.os.SystemClock.uptimeMillis() - mLastFocusLostTime > 1000L) {
            android.util.Log.w("Launcher", "OverlayANRGuard: blocked alpha=0, " +
                    (android.os.SystemClock.uptimeMillis() - mLastFocusLostTime) + "ms since focus lost");
            // Arming the guard makes every later alpha-0 request stop at the first check until
            // focus returns and handleWindowFocusGained clears it.
            setOverlayANRGuardActive(true);
            // Deferred to the handler so the overlay scroll reset runs after the current call
            // returns. It re-checks the flag, because focus may have come back and cleared the
            // guard in between.
            mHandler.post(() -> {
                if (mOverlayANRGuardActive && mWorkspace != null) {
                    mWorkspace.onOverlayScrollChanged(0f);
                    mOverLayoutProgress = 0f;
                    mIsGoogleMinusScreenShowing = false;
                }
            });
            return;
        }
        // The window attributes are written back only on a real change, so repeated calls with the
        // same alpha do no window update.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (attrs.alpha != alpha) {
            attrs.alpha = alpha;
            getWindow().setAttributes(attrs);
            // A stack trace is logged for the fully hidden and fully shown values so the caller
            // that set them can be found.
            if (alpha == 0f || alpha == 1f) {
                android.util.Log.e("Launcher", "setLauncherWindowAlpha=" + alpha, new Throwable());
            }
        }
    }

    /**
     * Set overlay ANR guard active/inactive.
     */
    public void setOverlayANRGuardActive(boolean active) {
        mOverlayANRGuardActive = active;
        android.util.Log.d("Launcher", "OverlayANRGuard: active=" + active);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mLifecycleLog.onWindowFocusChanged(hasFocus);
        // Focus changes that arrive before creation has finished are only logged, so mWindowFocus
        // and the skip flag keep their earlier values.
        if (!mCreatedSuccessfully) {
            return;
        }

        if (hasFocus) {
            handleWindowFocusGained();
        } else {
            handleWindowFocusLost();
        }
        // Set after the handlers run, so during handleWindowFocusGained mWindowFocus still holds
        // the old value.
        mWindowFocus = hasFocus;
        mSkipResetFsGestureViewState = false;
    }

    private void handleWindowFocusGained() {
        mUnlockAnimationStateMachine.onWindowFocus();
        // The guard is cleared before alpha is restored. The 1f request would pass either way, but
        // the order leaves nothing blocking later alpha changes once focus is back.
        setOverlayANRGuardActive(false);
        setLauncherWindowAlpha(1f);
        BroadcastUpdateGestureWindowManager.getInstance().clearBroadcastUpdateGestureWindows();
        // With no bound gesture service, a bind is started. Otherwise the back-gesture status is
        // refreshed after 100ms.
        if (myInterface == null) {
            startAndBindServiceIfNeed();
        } else {
            mHandler.postDelayed(() -> notifyBackGestureStatus(), 100L);
        }
    }

    private void handleWindowFocusLost() {
        // Uptime timestamp of the focus loss; setLauncherWindowAlpha measures the 1000ms window
        // from it.
        mLastFocusLostTime = android.os.SystemClock.uptimeMillis();
        if (isInShortcutMenuState()) {
            setEditingState(7, new EditStateChangeReason("event_lock"));
        }
    }

    // === FOLDER MANAGEMENT ===

    @Override
    public IFolderInfo getFolderInfoById(long id) {
        return mFolderManager.get(id);
    }

    public IFolderInfo getFolderInfoByTitle(String title, boolean useNullInsteadOfDefault) {
        return mFolderManager.getFolderInfoByTitle(title, useNullInsteadOfDefault);
    }

    private void tellAllFoldersWhenAppAdded(String pkg) {
        mFolderManager.tellAllFoldersWhenAppAdded(pkg);
    }

    /** @return true if a duplicate icon exists and a toast is shown */
    public boolean checkDuplicateIconWhenRecommendAdded(ShortcutInfo toAddShortcutInfo) {
        // Duplicates are checked by package name alone. If a folder is open, it is closed and the
        // existing icon is located after 230ms, once the close has had time to run.
        final ShortcutInfo shortcutInfo = getFirstAppInfo(toAddShortcutInfo.getPackageName(), true);
        if (shortcutInfo != null) {
            Toast.makeText(this, R.string.app_already_exist, 500).show();
            if (mFolderCling.isOpened()) {
                closeFolder();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        locateAppInner(shortcutInfo);
                    }
                }, 230);
            }
            return true;
        }
        return false;
    }

    public boolean addRecommendAppToFolderWithDragAnimation(View view) {
        ProgressShortcutInfo newShortcutInfo = prepareForRecommendAppToFolder((RemoteShortcutInfo) view.getTag());
        if (newShortcutInfo != null) {
            view.setTag(newShortcutInfo);
            DropTarget dropTarget = (DropTarget) mFolderCling.getFolder().getContent();
            mDragController.startAutoDrag(new View[]{view}, mFolderCling.getRecommendScreenDragSource(), dropTarget,
                    0, 4);
            return true;
        }
        return false;
    }

    @Override
    public boolean addRecommendAppToFolderWithoutDragAnimation(IRemoteShortcutInfo item) {
        ProgressShortcutInfo newShortcutInfo = prepareForRecommendAppToFolder((RemoteShortcutInfo) item);
        if (newShortcutInfo != null) {
            IFolderInfo folderInfo = mFolderCling.getFolderInfo();
            folderInfo.add(newShortcutInfo, true, getLauncherMode(), NewInstallIndicatorControllerInstance.getController().canFolderShowIndicator());
            folderInfo.notifyDataSetChanged();
            getFolderCling().scrollToLast();
            return true;
        }
        return false;
    }

    @Override
    public void addPreinstallAppToWorkspace(IRemoteShortcutInfo item) {
        // Only item type 15 is handled. The container is forced to the desktop (-100) before
        // preparation, and the app is located 100ms after it is added.
        if (((RemoteShortcutInfo) item).itemType != 15) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IRemoteShortcutInfo irsi = item;
                // place on the desktop
                ((RemoteShortcutInfo) irsi).container = -100L;
                ItemInfo info = prepareForRecommendAppToFolder((RemoteShortcutInfo) irsi);
                if (info != null) {
                    addItemToWorkspace(info, info.screenId, info.container, info.cellX, info.cellY, null);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            locateApp(item.getPackageName() + "/");
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * This returns null when the package already has an icon. Otherwise the new placeholder starts
     * out not started, is added to the apps list, is stored in the database, and is bound for
     * progress updates.
     */
    private ProgressShortcutInfo prepareForRecommendAppToFolder(RemoteShortcutInfo shortcutInfo) {
        if (checkDuplicateIconWhenRecommendAdded(shortcutInfo)) {
            return null;
        }
        ProgressShortcutInfo newShortcutInfo = new ProgressShortcutInfo(this, shortcutInfo.getPackageName(),
                shortcutInfo.getLocalIconUri(), Utilities.getMarketPackageName(), shortcutInfo.container);
        newShortcutInfo.setStarted(false);
        newShortcutInfo.setTitleAndUpdateDB(shortcutInfo.getTitle(null), this);
        addToAppsList(newShortcutInfo);

        mModel.insertItemToDatabase(getApplicationContext(), newShortcutInfo);
        ProgressManager.getManager(this).bindAppProgressItem(newShortcutInfo, false);
        return newShortcutInfo;
    }

    @Override
    public ShortcutMenuLayer getShortcutMenuLayer() {
        return this.mShortcutMenuLayer;
    }

    public MinusOneScreenView getMinusOneScreenView() {
        return this.mMinusOneScreenView;
    }

    // === TIP/CONFLICT MANAGEMENT ===

    public ConflictsManager getTipConflictsManager() {
        return this.mTipConflictsManager;
    }

    /** The user is taking part while the launcher is visible, so list changes may animate. */
    public boolean isUserActive() {
        return mIsVisible;
    }

    public boolean isWidgetThumbnailViewShowing() {
        return this.mWidgetsPreviewPage != null && this.mWidgetsPreviewPage.getVisibility() == View.VISIBLE;
    }

    public boolean isLauncherDialogShowing() {
        if (isLauncherMenuShowing()) {
            return true;
        }
        return isTransitionMenuShowing();
    }

    public LauncherMenuHelper getLauncherMenuHelper() {
        if (this.mLauncherMenuHelper == null) {
            this.mLauncherMenuHelper = new LauncherMenuHelper(this);
        }
        return this.mLauncherMenuHelper;
    }

    public void showTransitionMenu() {
        FragmentManager fragmentManager = getFragmentManager();
        // Nothing is shown once the fragment state is saved, since a menu shown after that point
        // could be lost.
        if (fragmentManager != null && fragmentManager.isStateSaved()) {
            return;
        }
        if (mTransitionEffectMenu == null) {
            mTransitionEffectMenu = new TransitionEffectMenu(this);
        } else if (isTransitionMenuShowing()) {
            mTransitionEffectMenu.dismiss();
        }
        mTransitionEffectMenu.show();
    }

    public void dismissTransitionMenu() {
        if (isTransitionMenuShowing()) {
            mTransitionEffectMenu.dismiss();
        }
        mTransitionEffectMenu = null;
    }

    @Override
    public void closeFolder(IFolderInfo folderInfo) {
        // Only the folder that is currently open is closed. A close that is still pending is
        // removed first, so repeated calls queue just one close.
        if (isFolderOpened() && folderInfo == mFolderCling.getFolder().getInfo()) {
            mHandler.removeCallbacks(mCloseFolderRunnable);
            mHandler.post(mCloseFolderRunnable);
        }
    }

    public void onScreenCellLocked(boolean isCellLocked) {
        if (isInNormalEditing()) {
            if (isFolderOpened()) {
                mFolderCling.getFolder().getInfo().notifyDataSetChanged();
            }
            for (int i = 0; i < mWorkspace.getScreenCount(); i++) {
                ViewGroup container = mWorkspace.getCellLayout(i);
                if (container == null) {
                    continue;
                }
                for (int j = 0; j < container.getChildCount(); j++) {
                    if (container.getChildAt(j) instanceof IShortcutIcon) {
                        ((IShortcutIcon) container.getChildAt(j)).setEditMode(!isCellLocked, true);
                    }
                }
            }
        }
    }

    @Override
    public void onDragStart(DragSource[] dragSource, IDragObject dragObject) {
        // Only a single-item drag can change the editing state. A null object or a multi-item drag
        // leaves it unchanged.
        if (dragObject == null || dragObject.getDraggingSize() != 1) {
            return;
        }
        if (dragObject.getDragInfo() == null) return;
        if (isInNormalEditing()) {
            // Any container other than -101 counts as a workspace source, so the folder and other
            // containers pass this test too.
            boolean isDragSourceWorkspace = ((ItemInfo) dragObject.getDragInfo()).container != -101;
            // Multi-select (state 10) is never entered while the edit-mode animation is still
            // running.
            if (isDragSourceWorkspace && isMultiSelectEnabled() && !mWorkspace.inEditingModeAnimating()) {
                if (Utilities.isDragDisable()) {
                    Utilities.showDragDisableToast(this);
                } else {
                    setEditingState(10);
                }
            }
        } else if (mEditingState == 7) {
            if (ShortcutMenuManager.canShowShortcutMenu(dragObject)) {
                setEditingState(17);
            } else {
                setEditingState(9);
            }
        }
    }

    @Override
    public void onDragEnd(IDragObject iDragObject) {
        // A null drag info skips the reset, which mirrors the same early return in onDragStart.
        if (iDragObject.getDragInfo() == null) return;
        if (9 == getEditingState()) {
            setEditingState(7);
        }
    }

    @Override
    public void onDropAnimationFinish() {
        exitMultiSelectEditModeIfNeed();
    }

    @Override
    public void exitMultiSelectEditModeIfNeed() {
        if (getEditingState() == 10) {
            MultiSelectMonitor multiSelectMonitor = MultiSelectMonitor.getMonitor();
            // Multi-select is left for state 8 only when nothing is still checked and no drag is
            // active. Otherwise a drop that ends mid-drag would leave multi-select too early.
            if (multiSelectMonitor.isEmpty() && !mDragController.isDragging()) {
                setEditingState(8);
            }
        }
    }

    @Override
    public void onSecondaryPointerDownWhenShortcutMenuShowing(IDragObject iDragObject) {
        CancelShortcutMenuReason reason = new CancelShortcutMenuReason("second_point_down");
        cancelShortcutMenu(9, reason);
    }

    @Override
    public void onDragOverThresholdWhenShortcutMenuShowing(IDragObject iDragObject) {
        CancelShortcutMenuReason reason = new CancelShortcutMenuReason("drag_over_threshold");
        cancelShortcutMenu(9, reason);
    }

    /**
     * Folders are collected first and removed afterwards, so mFolderManager is never changed while
     * its iterator is running. Empty folders are deleted, and folders with one item are unwrapped
     * through their icon.
     */
    private void removeEmptyFolders() {
        Iterator iterator = mFolderManager.iterator();
        ArrayList<IFolderInfoEx> emptyFolders = new ArrayList<>();
        ArrayList<IFolderInfoEx> folders = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            IFolderInfoEx folderInfoEx= (IFolderInfoEx) entry.getValue();
            if (folderInfoEx.count() == 0) {
                emptyFolders.add(folderInfoEx);
            } else if (folderInfoEx.count() == 1) {
                folders.add(folderInfoEx);

            }
        }
        for (IFolderInfoEx emptyFolder : emptyFolders) {
            // A folder with no icon view has no view to detach, so it is removed by info, and its
            // cell is refilled by fillEmpty.
            if (emptyFolder.getBuddyIconView() != null) {
                removeFolder(emptyFolder.getBuddyIconView().asType(View.class));
            } else {
                removeFolder(emptyFolder);
                fillEmpty(emptyFolder.getItemInfo());
            }
        }
        for (IFolderInfoEx folder : folders) {
            // This assumes every single-item folder has an icon view. A null there throws here.
            folder.getBuddyIconView().removeFolderOnlyOneApp(folder);
        }
    }

    @Override
    public void invalidateWorkspacePreview() {

        // The pending redraw is always removed first, so each call restarts the 650 ms wait. When
        // no preview is showing, nothing new is queued.
        mHandler.removeCallbacks(mInvalidateWorkspaceThumbnailRunnable);

        if (isPreviewShowing()) {
            mHandler.postDelayed(mInvalidateWorkspaceThumbnailRunnable, 650L);
        }
    }

    @Override
    public void cancelCustomziedLongPress(View v) {
        if (v.getParent() instanceof CellLayout) {
            ((CellLayout) v.getParent()).getOnLongClickAgent().cancelCustomziedLongPress();
        }
    }

    public boolean isDefaultScreenPreviewShowing() {
        if (mDefaultScreenPreviewView != null) {
            return mDefaultScreenPreviewView.isShowing();
        } else {
            return false;
        }
    }

    public void showDefaultScreenPreviewView(boolean isShow) {

        // Requesting the current visibility again does nothing, so the enter animation never
        // restarts and no duplicate event is posted.
        if (mDefaultScreenPreviewView.isShowing() == isShow) {
            return;
        }
        mDefaultScreenPreviewView.setIsShowing(isShow);
        if (isShow) {
            // Alpha and visibility are both set so that the workspace stays hidden and fully
            // transparent until the exit path restores 1.0.
            mWorkspace.setVisibility(View.GONE);
            mWorkspace.setAlpha(0.0F);
            EditModeAnimController.endAnimIfShowStateChangedAndSetVisibility(mEditingEntryView, View.GONE);

            mDefaultScreenPreviewView.setVisibility(View.VISIBLE);

            mDefaultScreenPreviewView.startAnimation(mDefaultScreenPreviewEnterAnim);
            mDefaultScreenPreviewView.onShow(isShow);
            Utilities.announceForAccessibility(R.string.announce_for_open_default_preview);
        } else {
            mWorkspace.setVisibility(View.VISIBLE);
            mWorkspace.setAlpha(1.0F);
            // The editing entry is shown again only in normal edit mode. In every other mode it
            // stays hidden after the preview closes.
            if (isInNormalEditing()) {
                EditModeAnimController.endAnimIfShowStateChangedAndSetVisibility(mEditingEntryView, View.VISIBLE);
            }
            mDefaultScreenPreviewExitAnim.start();
            Utilities.announceForAccessibility(R.string.announce_for_close_default_preview);
        }
        AsyncTaskExecutorHelper.getEventBus().post(new DefaultScreenPreviewVisibilityMessage(isShow));
    }

    /**
     * On a fold device in large-screen mode, the drop goes to the next screen when the current one
     * is full and the next has room. In every other case it stays on the current screen.
     */
    private long correctDropScreen() {
        CellLayout cur = mWorkspace.getCurrentCellLayout();
        // getCellLayout may return null past the last screen. The null checks below guard this
        // lookup.
        CellLayout next = mWorkspace.getCellLayout(mWorkspace.getCurrentScreenIndex() + 1);
        long screen;
        if (DeviceTypeUtils.IS_FOLD_DEVICE && Application.getInstance().isInFoldLargeScreen() &&
                mWorkspace.getScreenCount() > 1 && cur != null && next != null &&
                cur.isFull() && !next.isFull()) {
            screen = mWorkspace.getScreenIdByIndex(mWorkspace.getCurrentScreenIndex() + 1);
        } else {
            screen = mWorkspace.getCurrentScreenId();
        }
        return screen;
    }

    public void autoFolder() {
        if (MultiSelectMonitor.getMonitor().isEmpty()) {
            MiuiHomeLog.debug("Launcher", "autoFolder: empty");
            return;
        }
        MiuiHomeLog.debug("Launcher", "autoFolder: dragMultiItems");
        // The checked items are first moved into the drag controller. Empty folders on the current
        // screen are then cleared so that their cells count as vacant before the free cell is
        // searched.
        dragMultiItems(null, true, null);

        mWorkspace.removeAllEmptyFoldersInCurrentScreen();
        long dropScreen = correctDropScreen();
        int[] vaVacantCell = mWorkspace.findScreenFirstVacantArea(1, 1, mWorkspace.getCellScreen(mWorkspace.getScreenIndexById(dropScreen)));
        // With no free 1x1 cell on the target screen, no folder is created, and the items stay in
        // the drag controller.
        if (vaVacantCell != null) {
            IFolderIcon folderIcon = createNewFolder(dropScreen, vaVacantCell[0], vaVacantCell[1]);
            // The layout is forced before the icon is added and autoDrop runs, so the folder icon
            // already has a size as a drop target.
            ViewUtils.performLayoutNow(folderIcon.asType(View.class));
            mWorkspace.addInScreen(folderIcon.asType(View.class), dropScreen, vaVacantCell[0], vaVacantCell[1], 1, 1);
            mDragController.autoDrop(folderIcon);
            List<IShortcutInfo> folderList = ((IFolderInfo) folderIcon.getTag()).getContents();
            // The title comes from the package names of the first two items. With fewer than two
            // items, the default title is kept.
            if (folderList.size() >= 2) {
                String pkg1 = folderList.get(0).getPackageName();
                String pkg2 = folderList.get(1).getPackageName();
                folderIcon.updateFolderTitle(pkg1, pkg2);
            }
        }
    }

    /**
     * Returns true only when every checked item is in the same folder and together they fill it.
     * For example, 3 checked items in a folder of 3 give true, and 3 in a folder of 4 give false.
     * No checked items gives false.
     */
    public boolean checkedAllItemsInOneFolder() {
        ShortcutInfo[] checkedItems = MultiSelectMonitor.getMonitor().getCheckedShortcutInfos();
        IFolderInfo commonFolderInfo = null;
        for (int i = 0; i < checkedItems.length; i++) {
            ShortcutInfo checkedItem = checkedItems[i];
            // Containers -100 and -101 are not folders, so any item held there ends the check with
            // false.
            if (checkedItem.container == -100L || checkedItem.container == -101L) {
                return false;
            }
            IFolderInfo folderInfo = getFolderInfoById(checkedItem.container);
            if (folderInfo == null) {
                return false;
            }
            if (commonFolderInfo == null) {
                commonFolderInfo = folderInfo;
            } else {
                // The comparison is by reference, so it relies on getFolderInfoById giving the
                // same object for the same id.
                if (commonFolderInfo != folderInfo) {
                    return false;
                }
            }
        }
        if (commonFolderInfo == null) {
            return false;
        } else {
            return commonFolderInfo.count() == checkedItems.length;
        }
    }

    private void updateScreenAlphaAndScale(float alpha, float scale) {
        Log.d("Launcher","updateScreenAlphaAndScale, alpha="+alpha+", scale="+scale+", state="+mStateManager.getState());
        // The assistant overlay state never scales the shortcut menu layer. Neither does an open
        // search overlay, nor a shown feed overlay with the new effect. The assistant itself is
        // still updated.
        if (mStateManager.getState() != LauncherState.ASSISTANT_OVERLAY_STATE) {
            if (!getSearchOverlayController().isShow() && !(LauncherState.FEED_OVERLAY_STATE.isNewEffect() && mFeedOverlayController.isShow())) {
                changeViewByFsGestureState(mShortcutMenuLayer, alpha, scale);
            }
        }
        updateAssistant(alpha, scale);
    }

    public void updateAssistant(float alpha, float scale) {
        if (mAssistantOverlayController.isShow()) {
            mAssistantOverlayController.setAlphaAndScaleAsync(alpha, scale);
        }
    }

    public void setScrollingInAssistant(boolean isScrolling) {
        Log.d("Launcher", "setScrollingInAssistant: isScrollingInAssistant=" + isScrolling);
        mIsScrollingInAssistant = isScrolling;
    }

    private void changeViewByFsGestureState(View changeView, float alpha, float scale) {

        Log.e("Launcher", "changeViewByFsGestureState,  view=" + changeView.getClass().getSimpleName() + ",  alpha=" + alpha + ",  scale=" + scale);
        // A NaN scale would make the layer invisible or corrupt it, so it falls back to 1, the
        // normal size.
        if (Float.isNaN(scale)) {
            scale = 1f;
        }

        changeView.setPivotX(mFsGesturePivotX);
        changeView.setPivotY(mFsGesturePivotY);
        changeView.setAlpha(alpha);
        changeView.setScaleX(scale);
        changeView.setScaleY(scale);
    }

    private void transIcon(float scale, int centerY, int scaledTouchSlop, boolean layout) {
        if (mCurSelectedIcon != null) {
            // The offsets are divided by scale below, so that the icon's translation is correct
            // inside the scaled parent. This only runs once the icon location and image rect have
            // been recorded.
            float transX2 = Math.abs(mIconLocation[1] - mIconImageRect.top);
            float x2 = (float) centerY - (float) mIconLocation[0] - (float) (mCurSelectedIcon.getMeasuredWidth() / 2);
            Rect rect = mIconImageRect;
            float y2 = ((float) scaledTouchSlop - (float) ((rect.bottom - rect.top) / 2) - transX2) + (float) (mCurSelectedIcon.getMeasuredHeight() / 2) - (float) mIconLocation[1] - (float) (mCurSelectedIcon.getMeasuredHeight() / 2);
            mCurSelectedIcon.setTranslationX(x2 / scale);
            mCurSelectedIcon.setTranslationY(y2 / scale);
            // The back-home animation is sent only once per animation run. mStartedMamlAnimation
            // stops it repeating on later frames.
            if (layout && !mStartedMamlAnimation) {
                mCurSelectedIcon.updateBackAnim("back_home_finish");
                mStartedMamlAnimation = true;
            }
        }
    }

    public void changeAlphaScale(float fraction, float y, int alpha, int shortcutMenuTransY, int radius, int anchorAdjust, boolean layout) {
        // Posted to mHandler because the gesture callback may arrive off the main thread and views
        // must be changed there. The arguments are passed on in a different order and meaning:
        // fraction becomes alpha, y becomes scale, and alpha is not used.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("Launcher", "change shortcutMenuLayer alpha and scale by FsCallback");
                changeShortcutMenuLayerAlphaScale(fraction, y, radius, anchorAdjust, layout);
            }
        });
    }

    public void changeShortcutMenuLayerAlphaScale(float alpha, float scale, int y, int iconCenterX, boolean layout) {
        if (mDragLayer == null) return;
        // The pivot is reset to the drag layer centre on each call, so changeViewByFsGestureState
        // scales around the middle of the screen.
        mFsGesturePivotX = mDragLayer.getWidth() / 2;
        mFsGesturePivotY = mDragLayer.getHeight() / 2;
        // The layer is only made visible here, never hidden, so a later alpha of 0 leaves it
        // visible but transparent.
        if (alpha > 0 && mShortcutMenuLayer.getVisibility() != View.VISIBLE) {
            mShortcutMenuLayer.setVisibility(View.VISIBLE);
        }

        updateScreenAlphaAndScale(alpha, scale);
        if (mIsIconCopyAnimating && mShowFsTransAnimation) {
            transIcon(scale, y, iconCenterX, layout);
        }
    }

    public void updateShortcutMenuLayerTypeWhenMenuShow(int type) {
        View shortcutMenuLayer = getShortcutMenuLayer();
        if (shortcutMenuLayer != null && isInShortcutMenuState()) {
            // The layer type is changed only when it differs, which avoids rebuilding the hardware
            // layer on every call.
            if (type != shortcutMenuLayer.getLayerType()) {
                shortcutMenuLayer.setLayerType(type, null);
            }
        }
    }

    public TransitionAnimationSpec getFsGestureCallbackSpec(String type, int defaultSpecType) {
        Rect specRect = new Rect();
        Bitmap specBitmap = getShowingItem(type, defaultSpecType, specRect);
        return new TransitionAnimationSpec(specBitmap, specRect);
    }

    public void notifyFsGestureCallbackMiuiAnimationStart() {

        // The config is read again at each animation start. changeShortcutMenuLayerAlphaScale uses
        // it, together with mIsIconCopyAnimating, to decide whether to move the icon.
        mShowFsTransAnimation = DeviceConfig.showFsTransAnimation();
        notifyMiuiAnimationStart();
    }

    public void notifyFsGestureCallbackMiuiAnimationEnd() {
        notifyMiuiAnimationEnd();
    }

    public void notifyHomeModeFsGestureStart() {
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onHomeGestureStart();
        }
    }

    private void disconnectFsGuestureService() {
        if (myInterface != null) {
            try {
                myInterface.unregisterCallback("com.miui.home", mFsCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // The field is cleared even when unregistering throws, so no callback goes to a service
        // that has died.
        myInterface = null;
    }

    private void notifyFsGestureHomeStatus(boolean enableBackGesture) {
        notifyFsGestureHomeStatus(enableBackGesture, "typefrom_home");
    }

    private void notifyFsGestureHomeStatus(boolean enableBackGesture, String type) {
        Log.d("Launcher", "notifyFsGestureHomeStatus    enableBackGesture=" + enableBackGesture);
        // Posted so that the window state update runs on the main thread, in the order of the
        // calls.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLauncherApp.getRecentsImpl().updateFsgWindowVisibilityState(enableBackGesture, type);
            }
        });
    }

    private void startAndBindServiceIfNeed() {
        // From Android R on, the service is never bound.
        if (SdkVersion.ATLEAST_R) {
            return;
        }
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // The activity may be destroyed before the background task runs. Binding then
                // would leak the connection.
                if (isDestroyed()) {
                    return;
                }
                Intent intent = new Intent("com.android.systemui.fsgesture.FsGestureService");
                intent.setPackage("com.android.systemui");
                mFsGestureServiceBinded = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                Log.d("Launcher", "is service connected: " + mFsGestureServiceBinded);
            }
        });
    }

    private void doAllEventBusHandlers(Consumer<Object> handler) {
        // Null holders are skipped below, so views that are not created yet can be listed safely.
        // mModel is cast without a check and must also be an EventBusHandlerHolder.
        StreamUtils.stream(Arrays.asList(new EventBusHandlerHolder[]{
                mApplicationsMessage,
                this,
                mFolderCling,
                mWorkspace,
                mDragLayerBackground,
                MultiSelectMonitor.getMonitor(),
                mMinusOneScreenView,
                (EventBusHandlerHolder) mModel,
                mDropTargetBar,
                mSearchBarContainer,
                mShakeMonitor,
                mAppsView
        })).forEach(e -> {
            if (e != null) {
                StreamUtils.stream(e.getEventBusHandlers()).forEach(handler);
            }
        });
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public boolean isPause() {
        return mIsPause;
    }

    public boolean setLauncherCallbacks(LauncherCallbacks callbacks) {
        mLauncherCallbacks = callbacks;
        return true;
    }

    public LauncherCallbacks getLauncherCallbacks() {
        return mLauncherCallbacks;
    }

    public void closeGooogleAssistantOverlay(boolean animate) {
        if (mLauncherAssistantOverlay != null && mLauncherAssistantOverlay.isGoogleOverlay()) {
            mLauncherAssistantOverlay.hideOverlay(animate ? 1 : 0);
        }
    }

    public void setLauncherOverlay(LauncherOverlay overlay) {
        if (overlay != null) {
            LauncherOverlayCallbacksImpl callbacks = new LauncherOverlayCallbacksImpl();
            overlay.setOverlayCallbacks(callbacks);
            // Setting the scroll to 0 at once starts a new overlay from a closed position before
            // it is wired in.
            callbacks.onScrollChanged(0);
        }
        // The progress and Google-screen flags are reset for every overlay, even a null one, so no
        // state carries over from the previous overlay.
        mOverLayoutProgress = -1;
        mIsGoogleMinusScreenShowing = false;
        mWorkspace.setLauncherOverlay(overlay);
        mDragLayer.setAssistantOverlay(overlay);
        mLauncherAssistantOverlay = overlay;
    }

    public void onOverlayOnDragStart() {
        mWorkspace.onOverlayOnDragStart();
    }

    public void onOverlayOnDragEnd() {
        mWorkspace.onOverlayOnDragEnd();
    }

    /**
     * Reaching the end of an overlay scroll is what lifts the ANR guard, then the indicator and
     * the operation-icon visibility are refreshed.
     */
    public final void onOverlayScrollEnd() {
        if (mOverlayANRGuardActive) {
            setOverlayANRGuardActive(false);
        }
        Optional.ofNullable(getLauncherIndicator()).ifPresent(LauncherIndicator::refreshIndicator);
        MarketCustomizeIconVisibleMonitor.Companion.getInstance().onOverlayChanged(this);
    }

    /**
     * The same overlay is handed to both assistant controllers and the drag layer, so that all
     * three act on one instance.
     */
    public void setAssistantOverlay(LauncherOverlay launcherOverlay) {
        mAssistantOverlayController.setOverlay(launcherOverlay);
        mAssistantOverlayInstallController.setOverlay(launcherOverlay);
        mDragLayer.setAssistantOverlay(launcherOverlay);

        mLauncherAssistantOverlay = launcherOverlay;
        mDragLayer.setAssistantTransitionController(mAssistantOverlayController);
    }

    public void setAssistantOverlayInstallOverlay(LauncherOverlay launcherOverlay) {
        mAssistantOverlayInstallController.setOverlay(launcherOverlay);
    }

    public void setFeedOverlay(LauncherOverlay launcherOverlay) {
        mFeedOverlayController.setOverlay(launcherOverlay);
        mDragLayer.setFeedOverlay(launcherOverlay);
    }

    public void setSearchOverlay(LauncherOverlay launcherOverlay) {
        getSearchOverlayController().setOverlay(launcherOverlay);
        mDragLayer.setSearchOverlay(launcherOverlay);
    }

    public float getOverLayoutProgress() {
        return mOverLayoutProgress;
    }

    public boolean isAttachedToWindow() {
        return mIsAttachedToWindow;
    }

    /**
     * The attached flag is set before callbacks run, so they already see isAttachedToWindow() as
     * true. The window radius is only applied on Android T and later.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        mIsAttachedToWindow = true;
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onAttachedToWindow();
        }

        if (AndroidVersionUtils.ATLEAST_T) {
            WindowCornerRadiusUtil.setWindowRadius(this, false);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The flag is cleared before callbacks run, so they see isAttachedToWindow() as false.
        mIsAttachedToWindow = false;

        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onDetachedFromWindow();
        }
    }

    /**
     * Nothing is started when the hide list is null or empty, and the two flags then keep their
     * values.
     */
    public void startSecurityHide() {
        if (!mSecurityStartSucceed || !mSecurityHideStarted) {
            if (SecurityHide.getHideItemList() == null || SecurityHide.getHideItemList().isEmpty()) return;
            Intent intent = new Intent("miui.intent.action.PRIVACY_APPS_HELPER");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            mSecurityHideStarted = true;
            mSecurityStartSucceed = false;
        }
    }

    /**
     * Options are not pushed while the user is still locked. The same empty Bundle is sent to
     * every widget. MIUI widgets and items without a host view are skipped.
     */
    private void updateAllAppWidgetOptions() {
        if (!UserManagerCompat.getInstance(this).isUserUnlocked(android.os.Process.myUserHandle())) {
            return;
        }
        Bundle bundle = new Bundle();
        for (LauncherAppWidgetInfo launcherAppWidgetInfo : mWidgetItems) {
            LauncherWidgetView launcherWidgetView = launcherAppWidgetInfo.hostView;
            if (launcherWidgetView != null && !launcherAppWidgetInfo.isMIUIWidget && launcherWidgetView.getHostView() != null) {
                launcherAppWidgetInfo.hostView.getHostView().updateAppWidgetOptions(bundle);
            }
        }
    }

    /**
     * Only the Google search widget provider is affected; for any other provider this method does
     * nothing.
     */
    public void updateQsbDefaultLayout(Context context, AppWidgetProviderInfo appWidgetProviderInfo, AppWidgetHostView appWidgetHostView) {
        ComponentName componentName = appWidgetProviderInfo.provider;
        if (new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchWidgetProvider").equals(componentName)) {
            Bundle bundle = new Bundle();
            bundle.putString("attached-launcher-identifier", "com.miui.home");
            bundle.putString("requested-widget-style", "cqsb");
            appWidgetHostView.updateAppWidgetOptions(bundle);
            try {
                Bundle metaData = context.getPackageManager().getReceiverInfo(componentName, PackageManager.GET_META_DATA).metaData;
                // A value of -1 means the metadata has no alternate layout, and the provider's own
                // initialLayout is kept.
                int altInitialLayout = metaData.getInt("com.google.android.gsa.searchwidget.alt_initial_layout_cqsb", -1);
                if (-1 != altInitialLayout) {
                    appWidgetProviderInfo.initialLayout = altInitialLayout;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // do nothing
            }
        }
    }

    /**
     * Resets the rotation helper's transition request to 0 once the enter animation has finished.
     */
    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        if (mRotationHelper != null) {
            mRotationHelper.setCurrentTransitionRequest(0);
        }
    }

    /**
     * Rejected configurations still reach super, because Android requires every
     * onConfigurationChanged override to call through. mOldConfig is left untouched on that path,
     * so the next accepted diff also covers whatever changed in the skipped one.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        android.util.Log.d("Launcher_Density", "onConfigurationChanged-------before super: " + this.getResources().getDisplayMetrics().density);
        LauncherWidgetLayoutFactory.syncOriginDensityInfo();
        if (!ConfigurationFilter.getInstance().accept(newConfig)) {
            super.onConfigurationChanged(newConfig);
            Log.d("Launcher", "skip invalid onConfigurationChanged");
            return;
        }
        super.onConfigurationChanged(newConfig);
        android.util.Log.d("Launcher_Density", "onConfigurationChanged-------after super: " + this.getResources().getDisplayMetrics().density);
        Log.d("Launcher", "onConfigurationChanged ," + "mCreatedSuccessfully = " + mCreatedSuccessfully + " ," + "mOldConfig.sw" + mOldConfig.smallestScreenWidthDp + "  , newConfig.sw = " + newConfig.smallestScreenWidthDp + "  , isInFoldDeviceLargeScreen= " + DeviceConfigs.isInFoldDeviceLargeScreen(this) + "  , isInFoldLargeScreen" + Application.getInstance().isInFoldLargeScreen() + " " + getLauncherMode());
        if (this.mCreatedSuccessfully) {
            // The diff is taken against the last accepted configuration, so mOldConfig must only
            // be overwritten after every diff-based check below has run.
            int diff = newConfig.diff(this.mOldConfig);
            if (DeviceTypeUtils.isFoldDevice() || DeviceTypeUtils.isPadDevice()) {
                if ((ActivityInfo.CONFIG_ORIENTATION & diff) != 0 || (ActivityInfo.CONFIG_SCREEN_SIZE & diff) != 0) {
                    SoscSplitScreenController.getInstance().updatePreloadBounds(DeviceConfigs.isScreenOrientationLandscape());
                }
            }
            LauncherSoscController.getInstance().onConfigurationChange(newConfig, diff, this);
            // Keeps a copy of the controller's current event as it stands right after it has
            // processed this configuration.
            mLastEvent.setTo(LauncherSoscController.getInstance().getSoscEvent());
            mAppPairController.onConfigurationChanged(mOldConfig, newConfig);

            // Orientation and screen-size changes take the full re-layout path. The profile and
            // screen size are reloaded before the hotseats, default screen and folders are rebuilt
            // so that those steps read the new dimensions.
            if ((ActivityInfo.CONFIG_ORIENTATION & diff) != 0 || (ActivityInfo.CONFIG_SCREEN_SIZE & diff) != 0) {

                DeviceConfigs.INSTANCE.get(this).updateProfileOnSpecialFDevice(this);
                Log.d("Launcher", "onConfigurationChanged , sw = " + newConfig.smallestScreenWidthDp);
                DeviceConfig.INSTANCE.get(this).loadScreenSize(this, this.getResources(), 7, null);
                checkInternalScreen(newConfig);
                setupHotseatsViewOnScreenChanged();
                onScreenSizeChanged();
                setupDefaultScreeOnScreenChanged();
                reloadRecentStyleGuideResource();
                if (this.hasBeenResumed()) {
                    WallpaperUtils.updateScreenMode();
                }
                // The uninstall drop is cancelled before closeFolder runs, while the folder still
                // counts as open.
                if (isFolderOpened() && isUninstallDialogShowing()) {
                    mDropTargetBar.onCancelUninstall();
                }
                closeFolder(false, false, true);
                WindowCornerRadiusUtil.setWindowRadius(this, true);
            }
            // Only reached when creation succeeded. Before that, mOldConfig is never advanced
            // here.
            mOldConfig.setTo(newConfig);
        }
        // Orientation and dark-mode checks run only after a successful create, because they touch
        // views that exist only then.
        if (mCreatedSuccessfully) {
            checkOrientation(false);
            checkDarkMode();
            if (mRotationHelper != null) {
                mRotationHelper.onConfigurationChanged(newConfig);
            }

        }
        if (mAssistantOverlayController != null) {
            mAssistantOverlayController.onConfigurationChanged(newConfig);
        }
        if (getSearchOverlayController() != null) {
            getSearchOverlayController().onConfigurationChanged(newConfig);
        }
        if (mDragController != null) {
            mDragController.onConfigurationChanged(newConfig);
        }
        // Resize frames are sized for the old layout, so all of them are dropped on any accepted
        // change.
        if (mDragLayer != null) {
            mDragLayer.clearAllResizeFrames();
        }

        if (LauncherStatusBarBackgroundColorModeHelper.getInstance().shouldAdaptHomeToWallpaperOnConfigChange()) {
            adaptHomeToWallpaperAsync();
        }
    }

    private void setupDefaultScreeOnScreenChanged() {
        mDefaultScreenPreviewView.setPreviewSize();
    }

    /**
     * On a fold device's large screen, each cell screen gets half the screen width; for example, a
     * width of 2000 gives 1000 per screen. One LayoutParams instance is shared by all cell
     * screens.
     */
    private void checkDualScreen() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (DeviceConfigs.isInFoldDeviceLargeScreen(this)) {
            mWorkspace.setScrollWholeScreen(true);
            params.width = DeviceConfigs.getScreenWidth() / 2;
        } else {
            mWorkspace.setScrollWholeScreen(false);
            params.width = DeviceConfigs.getScreenWidth();
        }
        for (int i = 0; i < mWorkspace.getScreenCount(); i++) {
            mWorkspace.getCellScreen(i).setLayoutParams(params);
        }
    }

    /**
     * Both device configs are re-initialised first so that the cancellations and resets that
     * follow see the new sizes. Any drag, shortcut menu, uninstall dialog and folder is torn down
     * because it was laid out for the old screen.
     */
    private void screenSizeChange() {
        DeviceConfigs.INSTANCE.get(this).init(this, true);
        DeviceConfig.INSTANCE.get(this).Init(this, 1, true);
        mDragController.cancelDrag();
        hideShortcutMenuWithoutAnim(new EditStateChangeReason("activity_on_configuration_change"));
        cancelUninstallDialog();
        Log.d("Launcher", "switch screen , isForceCloseFolder = true");
        closeFolder(false, false, true);
        GadgetFactory.resetMtzGadgetList();
        getLauncherMenuHelper().showBottomSheetMenu(false);
        mWorkspace.resetScrollZone();
        mFolderManager.hideFolderPickerSheet(mDragLayer);
        // Other components are told that icon scale info was recomputed: the settings package
        // through a permission-guarded broadcast, and in-process listeners through the event bus.
        BroadcastUtils.sendBroadcast("com.miui.home.action.ICON_SCALE_INFO_UPDATE_COMPLETE", "com.android.settings", "com.miui.home.permission.ICON_SCALE_INFO_UPDATE_COMPLETE");
        AsyncTaskExecutorHelper.getEventBus().post(new IconScaleInfoUpdateCompleteMessage());
    }

    /**
     * Returns at once on non-fold devices. The heavier screenSizeChange reset runs only when
     * smallestScreenWidthDp actually differs, not on every rotation.
     */
    private void checkInternalScreen(Configuration newConfig) {
        if (!DeviceTypeUtils.isFoldDevice()) {
            return;
        }
        checkDualScreen();
        if (mOldConfig.smallestScreenWidthDp != newConfig.smallestScreenWidthDp) {
            screenSizeChange();
            onSmallestScreenWidthChanged();
        }
        if (mRotationHelper != null) {
            mRotationHelper.updateMultiWindowRotationRequest();
        }
        mWorkspace.resetDockAndSearchPivotX();
    }

    private void onSmallestScreenWidthChanged() {
        RecentsContainer recentsContainer = getRecentsContainer();
        if (null == recentsContainer) {
            return;
        }
        recentsContainer.onSmallestScreenWidthChanged();
    }

    private void checkOrientation(boolean withoutAnimation) {
        Configuration config = getResources().getConfiguration();
        // The orientation is read from the current resources rather than a passed-in config.
        // mCurrentOrientation is updated only after onIdpChanged has run.
        if (mCurrentOrientation != config.orientation) {
            Log.d("Launcher", "screen orientation changed, newOrientation=" + config.orientation);
            onIdpChanged(config.orientation, withoutAnimation);
            mCurrentOrientation = config.orientation;
            MainThreadHelper.hideKeyboardAsync(this, mWorkspace.getWindowToken());
        }
    }

    /**
     * The screen size is reloaded and the profile dispatched only on rotatable devices. The insets
     * request and the all-apps sheet update run on every orientation change.
     */
    private void onIdpChanged(int orientation, boolean withoutAnimation) {
        if (DeviceConfigs.isRotatable()) {
            DeviceConfig.INSTANCE.get(this).loadScreenSize(this, this.getResources(), 6, null);
            onScreenOrientationChanged();
            dispatchDeviceProfileChanged();
        }
        if (withoutAnimation) getLauncherMenuHelper().showBottomSheetMenu(false);
        if (mLauncherApp != null && mLauncherApp.getRecentsImpl() != null) {
            mLauncherApp.getRecentsImpl().requestApplyInsetsOfNavStubView();
        }
        setAllAppsSheetShowOrHide();
    }

    /**
     * If the screen-mode observer has already handled the change, the plain dark-mode check is
     * skipped so that onDarkModeChanged does not run twice.
     */
    public void checkDarkMode() {
        if (updateDarkModeIfScreenModeChange()) {
            return;
        }
        if (DeviceConfigs.isDarkModeChanged()) {
            onDarkModeChanged();
        }
    }

    /**
     * Returns true only when the observer exists and reports that it ran the callback.
     */
    private boolean updateDarkModeIfScreenModeChange() {
        return mDarkModeScreenModeObserver != null && mDarkModeScreenModeObserver.runWhenScreenModeChange(() -> {
            onDarkModeChanged();
            return null;
        });
    }

    private void onDarkModeChanged() {
        getLauncherMenuHelper().resetLauncherMenu();
        if (mUninstallController != null) {
            mUninstallController.releasePreloadedDialog();
        }
        // After notifying it, the reference is cleared so the next use builds a menu with the new
        // colours.
        if (mTransitionEffectMenu != null) {
            mTransitionEffectMenu.onDarkModeChanged();
            mTransitionEffectMenu = null;
        }
        if (slideUpDownTipsController != null) {
            slideUpDownTipsController.handleDarkModeChanged();
        }

        SystemShortcutMenuItem.createAllSystemShortcutMenuItems();

        AsyncTaskExecutorHelper.getEventBus().post(new AllAppsSettingChangeMessage("color_mode"));

        if (mHomeFeedContainer != null && mHomeFeedContainer.isExistNewHomeView()) {
            // The feed state is read before the view is removed, so the rebuilt view is reopened
            // only if it was showing before.
            boolean hasFeedShown = getStateManager().getState() == LauncherState.FEED_STATE;
            mHomeFeedContainer.removeNewHomeView(this, mFeedTransController);
            mHomeFeedContainer.createNewHomeView(mDragLayer.getFeedSwipeController(), mFeedTransController);
            if (hasFeedShown) {
                mHomeFeedContainer.autoShowHideFeed(true, false);
            }
        }
        // Only an open folder needs its animated icon background and blur redrawn; a closed folder
        // is left alone.
        if (mFolderCling != null && mFolderCling.isOpened()) {
            IFolderIcon animIcon = mFolderCling.getFolderAnimIcon();
            if (animIcon != null) {
                animIcon.updateFolderIconBg();
                animIcon.setBlur();
            }
        }
        Optional.ofNullable(getLauncherIndicator()).ifPresent(LauncherIndicator::onDarkModeChanged);
        RecentsContainer recentsContainer = getRecentsContainer();
        if (recentsContainer != null) {
            recentsContainer.onDarkModeChange();
        }
        if (mHotSeats != null) {
            mHotSeats.onDarkModeChanged();
        }
        adaptHomeToWallpaperAsync();
        updateAllAppWidgetOptions();
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onDarkModeChanged();
        }
        if (mShortcutMenuLayer != null) {
            mShortcutMenuLayer.onDarkModeChanged();
        }
        AbstractFloatingView.changeDarkMode(getDragLayer());
        if (mAppsView != null) {
            mAppsView.onBackPressed();
        }
        // No null check is made here, so mainActivityEventListeners must be set before any
        // dark-mode change arrives.
        mainActivityEventListeners.forEach(MainActivityEventListener::onDarkModeChanged);
        if (mEditingEntryView != null) {
            mEditingEntryView.onDarkModeChanged();
        }
        if (mWorkspacePreview != null) {
            mWorkspacePreview.onDarkModeChanged();
        }
    }

    private void adaptHomeToWallpaperAsync() {
        if (mDesktopWallpaperManager != null) {
            mDesktopWallpaperManager.adaptHomeToWallpaperAsync();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration config) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, config);
        // The device config flag is updated before the views are told about the change, so
        // children that read DeviceConfig see the new mode.
        updateIsInMultiWindowMode(isInMultiWindowMode);
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onMultiWindowModeChanged(isInMultiWindowMode, config);
        }
    }

    /**
     * Forwards a multi-window change to each part that reacts to it. mWorkspace and mLauncherApp
     * are used without null checks, so this must run only after they exist.
     */
    public void onMultiWindowModeChangedInternal(boolean isInMultiWindowMode) {
        mWorkspace.onMultiWindowModeChanged(isInMultiWindowMode);
        if (mMultiSelectModeMenu != null) {
            mMultiSelectModeMenu.onMultiWindowModeChanged(isInMultiWindowMode);
        }
        if (mDropTargetBar != null) {
            mDropTargetBar.onMultiWindowModeChanged(isInMultiWindowMode);
        }
        if (getRecentsContainer() != null) {
            getRecentsContainer().onMultiWindowModeChanged(isInMultiWindowMode);
        }
        if (DeviceConfig.isKeepRecentsViewPortrait() && mRotationHelper != null) {
            mRotationHelper.onMultiWindowModeChanged(isInMultiWindowMode);
        }
        if (mLauncherApp.getRecentsImpl() != null) {
            mLauncherApp.getRecentsImpl().onMultiWindowModeChanged(isInMultiWindowMode);
        }
        AllAppsSheet.onMultiWindowModeChanged(this);
        // Leaving the overlays runs after the child views have updated, so the state change lays
        // out against the new window mode.
        updateOverlayState(isInMultiWindowMode);

        // Any pending remote animation provider is dropped because it was set up for the previous
        // window mode.
        clearRemoteAnimationProvider();
        if (isInNormalEditing()) {
            // Normal editing is switched to editing state 7 whenever the window mode changes.
            setEditingState(7);
        }
    }

    /**
     * Stores the new mode in DeviceConfig, then runs the internal update. Both steps run on every
     * change, whether entering or leaving multi-window mode.
     */
    private void updateIsInMultiWindowMode(boolean isInWorkMultiWindowMode) {
        DeviceConfig.setIsInMultiWindowModes(this.getApplicationContext(), this.getResources(),
                isInWorkMultiWindowMode);
        onMultiWindowModeChangedInternal(isInWorkMultiWindowMode);
    }

    /**
     * In multi-window mode the overlays are closed and the launcher returns to NORMAL without
     * animation. Leaving multi-window mode changes nothing here.
     */
    private void updateOverlayState(boolean isInMultiWindowMode) {
        if (isInMultiWindowMode) {
            if (isInState(LauncherState.ASSISTANT_OVERLAY_STATE)
                    || isInState(LauncherState.FEED_OVERLAY_STATE)
                    || isInState(LauncherState.SEARCH_OVERLAY_STATE)
                    || isInState(LauncherState.INTERNATIONAL_SEARCH_OVERLAY_STATE)) {
                closeAllOverLauncherWindow("homekey");
                // The switch is not animated, so the overlay is already gone when the resized
                // window first draws.
                mStateManager.goToState(LauncherState.NORMAL, false /* animated */);
            }
        }
    }

    /**
     * Finds the launcher from a view's context. The context must be the launcher itself or a
     * ContextWrapper whose base context is the launcher. Otherwise the cast throws
     * ClassCastException, and only one level of wrapping is unwrapped.
     */
    public static BaseLauncher getLauncher(View view) {
        Context context = view.getContext();
        return context instanceof BaseLauncher ? (BaseLauncher) context : (BaseLauncher) ((
                ContextWrapper) context).getBaseContext();
    }

    public static BaseLauncher getLauncher(Context context) {
        return context instanceof BaseLauncher ? (BaseLauncher) context : (BaseLauncher) ((
                ContextWrapper) context).getBaseContext();
    }

    public FeedTransController getFeedTransController() {
        return mFeedTransController;
    }

    public FeedOverlayTransitionController getFeedOverlayController() {
        return mFeedOverlayController;
    }

    /**
     * International builds use the international search overlay controller; all other builds use
     * the domestic one.
     */
    public OverlayTransitionController getSearchOverlayController() {
        if (Build.IS_INTERNATIONAL_BUILD) {
            return mInternationalSearchOverlayController;
        } else {
            return mSearchOverlayController;
        }
    }

    /**
     * Returns null for any state without an overlay controller. INTERNATIONAL_SEARCH_OVERLAY_STATE
     * is not listed, but SEARCH_OVERLAY_STATE already yields the international controller on
     * international builds.
     */
    public OverlayTransitionController getOverlayControllerByState(LauncherState state) {
        if (state == LauncherState.SEARCH_OVERLAY_STATE) {
            return getSearchOverlayController();
        } else if (state == LauncherState.FEED_OVERLAY_STATE) {
            return getFeedOverlayController();
        } else if (state == LauncherState.ASSISTANT_OVERLAY_STATE) {
            return getAssistantOverlayController();
        }
        return null;
    }

    public AssistantOverlayTransitionController getAssistantOverlayController() {
        return mAssistantOverlayController;
    }

    public LauncherStateManager getStateManager() {
        return mStateManager;
    }

    public boolean isInState(LauncherState state) {
        return mStateManager.getState() == state;
    }

    public boolean belowStableStateIs(LauncherState state) {
        return mStateManager.getBelowStableState() == state;
    }

    public NewHomeView getNewHomeView() {
        if (mHomeFeedContainer != null) {
            return mHomeFeedContainer.getNewHomeView();
        }
        return null;
    }

    public void cancelHomeFeedContainerArrowAnim(boolean force) {
        if (mHomeFeedContainer != null) {
            mHomeFeedContainer.cancelArrowAnim(force);
        }
    }

    public SearchBar getSearchBar() {
        return mSearchBar;
    }

    public SearchBarContainer getSearchBarContainer() {
        return mSearchBarContainer;
    }

    public QuickSearchBarWidgetView getQuickSearchBarWidgetView() {
        return mQuickSearchBarWidgetView;
    }

    public void setQuickSearchBarWidgetView(QuickSearchBarWidgetView quickSearchBarWidgetView) {
        mQuickSearchBarWidgetView = quickSearchBarWidgetView;
    }

    /**
     * Recreates the search widget when the bound widget's provider is not the preferred provider,
     * or when its widget id is not available. This does nothing unless the quick search bar is
     * both supported and set to show.
     */
    public void recreateQsbWidgetIfFailed() {
        if (!SearchBarConfig.isSupportQuickSearchBar() || !SearchBarConfig.isShowGoogleSearchBar()) {
            return;
        }
        // With no widget view, or a tag that is not a LauncherAppWidgetInfo, both checks below are
        // false, so the widget is always recreated.
        final LauncherAppWidgetInfo launcherAppWidgetInfo =
                mQuickSearchBarWidgetView != null
                        && mQuickSearchBarWidgetView.getTag() instanceof LauncherAppWidgetInfo
                        ? (LauncherAppWidgetInfo) mQuickSearchBarWidgetView.getTag() : null;
        final ComponentName quickSearchBarComponentName = QuickSearchBarViewCreateUtils.pickQsbProvider(BaseLauncher.this);
        final boolean providerMatch = launcherAppWidgetInfo != null
                && launcherAppWidgetInfo.getProvider() != null
                && launcherAppWidgetInfo.getProvider().equals(quickSearchBarComponentName);
        final boolean widgetAvailable = launcherAppWidgetInfo != null && WidgetUtils.isAppWidgetAvailable(BaseLauncher.this, launcherAppWidgetInfo.appWidgetId, launcherAppWidgetInfo.getProvider());
        if (!providerMatch || !widgetAvailable) {
            Log.i("Launcher", "recreateQsbWidgetIfFailed: providerMatch=" + providerMatch + ", widgetAvailable="+widgetAvailable+", preferred="+quickSearchBarComponentName);
            QuickSearchBarViewCreateUtils.createGoogleOriginalSearchWidget(BaseLauncher.this);
        }
    }

    /**
     * Only the visibility changes; INVISIBLE keeps the views' layout space. Hotseats are assumed
     * to exist whenever the workspace does. The search bar container is touched only when the
     * large search bar is shown.
     */
    @Override
    public void setLauncherChildViewVisible(boolean visible) {
        if (mWorkspace != null) {
            mWorkspace.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            mHotSeats.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if (SearchBarConfig.isShowLargeSearchBar() && mSearchBarContainer != null) {
                mSearchBarContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * The alpha applies to the whole drag layer. Only the end points 0 and 1 are logged, so the
     * in-between values of an animation do not flood the log.
     */
    public void widgetPreviewLayerHideOrShowLauncher(float alpha) {
        mDragLayer.setAlpha(alpha);
        if (alpha == 0 || alpha == 1) {
            Log.e("Launcher", "widgetPreviewLayerHideOrShowLauncher=" + alpha);
        }
    }

    public EditingEntryThumbnailView getEditingEntryView() {
        return mEditingEntryView;
    }

    public LayoutPreviewView getLayoutPreviewView() {
        return mLayoutPreviewView;
    }

    public boolean isSearchBarMenuShowing() {
        return mSearchBarContainer != null && mSearchBarContainer.isShowingMenu();
    }

    public AllAppsContainerView getAppsView() {
        return mAppsView;
    }

    /**
     * In drawer mode a GONE apps view becomes INVISIBLE, so it is measured and laid out before it
     * is shown.
     */
    private void setAllAppsContainerInvisibleIfNeed() {
        if (this.isDrawerMode() && mAppsView != null && mAppsView.getVisibility() == View.GONE) {
            mAppsView.setVisibility(View.INVISIBLE);
        }
    }

    public AllAppsStore getAllAppsStore() {
        return mAllAppsStore;
    }

    public Collection<AppInfo> getApps() {
        return getAllAppsStore().getApps();
    }

    @Override
    public void bindAllApplications(ArrayList<IAppInfo> apps) {
        List<AppInfo> list = StreamUtils.covertToInfo(apps);
        getAllAppsStore().setApps(list);
    }

    @Override
    public void bindCategoryAdded() {
        if (mCategoryContainer != null) {
            mCategoryContainer.bindCategoryAdded();
        } else {
            Log.d("Launcher", "bindCategoryAdded: null");
        }
    }

    @Override
    public void bindCategoryRemoved() {
        if (mCategoryContainer != null) {
            mCategoryContainer.bindCategoryRemoved();
        } else {
            Log.d("Launcher", "bindCategoryRemoved: null");
        }
    }

    @Override
    public void bindCategoryUpdate(int type) {
        if (mCategoryContainer != null) {
            mCategoryContainer.bindCategoryUpdate(type);
        } else {
            Log.d("Launcher", "bindCategoryUpdate: null");
        }
    }

    @Override
    public void bindCategoryOrderUpdate() {
        if (mCategoryContainer != null) {
            mCategoryContainer.bindCategoryOrderUpdate();
        } else {
            Log.d("Launcher", "bindCategoryOrderUpdate: null");
        }
    }

    @Override
    public void bindCategoryNameUpdate() {
        if (mCategoryContainer != null) {
            mCategoryContainer.bindCategoryNameUpdate();
        } else {
            Log.d("Launcher", "bindCategoryNameUpdate: null");
        }
    }

    public void showAppView() {
        if (!isInState(LauncherState.ALL_APPS)) {
            mStateManager.goToState(LauncherState.ALL_APPS, true);
        }
    }

    public void hideAppView() {
        if (isInState(LauncherState.ALL_APPS)) {
            mStateManager.goToStateBack(LauncherState.NORMAL);
        }
    }

    public AllAppsTransitionController getAllAppsController() {
        return mAllAppsController;
    }

    @Override
    public LauncherMode getLauncherMode() {
        return mLauncherMode;
    }

    public LauncherIndicator getLauncherIndicator() {
        return mWorkspace.getLauncherIndicator();
    }

    public boolean isDesktopMode() {
        return LauncherModeController.isDesktopMode(mLauncherMode);
    }

    public boolean isDrawerMode() {
        return LauncherModeController.isDrawerMode(mLauncherMode);
    }

    public boolean isElderlyManMode() {
        return LauncherModeController.isElderlyManMode(mLauncherMode);
    }

    public SystemUiController getSystemUiController() {
        if (mSystemUiController == null) {
            mSystemUiController = new SystemUiController(getWindow());
        }
        return mSystemUiController;
    }

    /**
     * All-apps uses ADJUST_RESIZE so the keyboard resizes the window around search. Every other
     * state uses ADJUST_NOTHING. The window is updated only when the value changes.
     */
    public void updateSoftInputMode() {
        int softInputMode =
                isInState(LauncherState.ALL_APPS)
                        ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        if (softInputMode != mSoftInputMode) {
            getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
                                    | softInputMode);
            mSoftInputMode = softInputMode;
        }
    }

    /**
     * Only shortcuts dragged out of all-apps with id -1, meaning not yet saved, are added to the
     * apps list and written to the database. Items that already have an id are skipped.
     */
    @Override
    public void insertNewShortcutFromAllApps(IDragObject dragObject) {
        if (dragObject.getDragSource() instanceof AllAppsContainerView) {
            ItemInfo info = (ItemInfo) dragObject.getDragInfo();
            if (info.id == -1L && info instanceof ShortcutInfo) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) info;
                this.addToAppsList(shortcutInfo);
                mModel.insertItemToDatabase(this, info);
            }
        }
    }

    /**
     * A BadParcelableException while restoring saved state is logged and swallowed, so the
     * activity starts without the rest of that restore instead of crashing.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (BadParcelableException e) {
            e.printStackTrace();
        }
    }

    /**
     * These return the live sets, not copies, so callers that change them change launcher state.
     */
    public Set<LauncherAppWidgetInfo> getWidgetItems() {
        return mWidgetItems;
    }

    public Set<MaMlWidgetInfo> getMaMlItems() {
        return mMaMlItems;
    }

    public Set<ServiceDeliveryInfo> getServiceDeliveryItems() {
        return mServiceDeliveryItems;
    }

    public boolean isWindowFocus() {
        return mWindowFocus;
    }

    /**
     * Unlike getRecentsView, this does not check mRecentContainer for null. The unchecked cast
     * means a caller asking for the wrong view type fails only where the result is used.
     */
    @Override
    public <T extends View> T getOverviewPanel() {
        return (T) mRecentContainer.getRecentsView();
    }

    public RecentsView getRecentsView() {
        if (mRecentContainer != null)
            return mRecentContainer.getRecentsView();

        return null;
    }

    public TaskStackView getTaskStackView() {
        RecentsView recentsView = getRecentsView();
        return recentsView != null ? recentsView.getTaskStackView() : null;
    }

    public boolean isInSplitSelectState() {
        RecentsView recentsView = getRecentsView();
        return recentsView != null && recentsView.isInSplitSelectState();
    }

    /**
     * A rotation of 0 counts as portrait, and the layer is hidden only in other rotations. Both
     * the shortcut menu layer and the whole decor view are set to alpha 0.
     */
    public void hideLandscapeShortcutMenuLayer() {
        if (mCurrentDisplayRotation != 0) {
            mHideLandscapeShortcutMenuLayer = true;
            mShortcutMenuLayer.setAlpha(0);
            getWindow().getDecorView().setAlpha(0);
            Log.w("Launcher", "hideLandscapeShortcutMenuLayer");
        }
    }

    /**
     * Closing all-apps is skipped on a folded large screen.
     */
    public void hideAppViewIfNeed() {
        if (!Application.getInstance().isInFoldLargeScreen()) {
            hideAppView();
        }
    }

    public RecentsContainer getRecentsContainer() {
        return mRecentContainer;
    }

    public View getRootView() {
        return mLauncherView;
    }

    /**
     * Returns an empty rect at 0,0 when there is no root view. Otherwise the rect has the root
     * view's size and sits at its position on screen. For example, a 1080x2400 view at screen
     * position (0, 100) gives (0, 100, 1080, 2500).
     */
    public Rect getRootViewRect() {
        Rect rect = new Rect();
        if (getRootView() != null) {
            int[] locOnScreen = new int[2];
            getRootView().getLocationOnScreen(locOnScreen);
            rect = new Rect(0, 0, getRootView().getWidth(), getRootView().getHeight());
            rect.offset(locOnScreen[0], locOnScreen[1]);
        }
        return rect;
    }

    /**
     * The status bar is hidden first, before the rotation request and the transition manager react
     * to entering recents from an app. The event is posted last.
     */
    public void onEnterRecentsFromApp() {
        hideStatusBarWhenEnterRecentsFromLandscapeIfNeed();
        if (getRotationHelper() != null)
            getRotationHelper().setCurrentStateRequest(1);
        if (getAppTransitionManager() != null && getAppTransitionManager() instanceof LauncherAppTransitionManagerImpl) {
            ((LauncherAppTransitionManagerImpl) getAppTransitionManager()).onEnterRecentsFromApp();
        }
        AsyncTaskExecutorHelper.getEventBus().post(new EnterRecentFromAppEvent());
    }

    /**
     * This applies only to Poco launcher builds without full-screen gestures, when the display is
     * in landscape. Any pending show-status-bar runnable is cancelled so it cannot undo the hide
     * that follows.
     */
    private void hideStatusBarWhenEnterRecentsFromLandscapeIfNeed() {
        if (BuildConfigUtils.isPocoLauncher()
                && !DeviceConfigs.usingFsGesture()
                && isCurrentDisplayInLandscape()) {
            mHideStatusBarWhenEnterRecentsFromLandscape = true;
            mHandler.removeCallbacks(mShowStatusBarAfterLandscapeRecentsRunnable);
            setStatusBarFullscreenForEnterRecentsFromLandscape(true);
        }
    }

    /**
     * If the status bar was hidden, a fresh show is scheduled 100 ms later and any earlier pending
     * one is dropped, so repeated calls restart the delay.
     */
    private void showStatusBarAfterLandscapeRecentsDelayIfNeed() {
        if (mHideStatusBarWhenEnterRecentsFromLandscape) {
            mHandler.removeCallbacks(mShowStatusBarAfterLandscapeRecentsRunnable);
            mHandler.postDelayed(mShowStatusBarAfterLandscapeRecentsRunnable, 100);
        }
    }

    /**
     * Undoes the fullscreen status bar set when recents was entered from landscape. The pending
     * delayed runnable is removed first so a later post cannot run this again, and the flag is
     * reset before the window update so repeated calls return at the guard.
     */
    private void showStatusBarAfterLandscapeRecentsIfNeed() {
        if (!mHideStatusBarWhenEnterRecentsFromLandscape) {
            return;
        }
        mHandler.removeCallbacks(mShowStatusBarAfterLandscapeRecentsRunnable);
        mHideStatusBarWhenEnterRecentsFromLandscape = false;
        setStatusBarFullscreenForEnterRecentsFromLandscape(false);
    }

    private void setStatusBarFullscreenForEnterRecentsFromLandscape(boolean show) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Clearing uses the complement mask: for show=false the flag becomes ~FLAG_FULLSCREEN,
        // which calcSystemUiFlags ANDs with the current flags so only the fullscreen bit is
        // dropped and all other window flags survive.
        int updateFlag = show ? WindowManager.LayoutParams.FLAG_FULLSCREEN: ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Returns early when the fullscreen bit already matches the requested state, so
        // setAttributes is only called on a real change and no redundant window relayout is
        // triggered.
        if ((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN == show) {
            return;
        }
        params.flags = calcSystemUiFlags(updateFlag, params.flags);
        window.setAttributes(params);
    }

    /**
     * Sets the bit when given FLAG_FULLSCREEN itself, otherwise treats the argument as a mask to
     * AND with. For example, a mask of ~FLAG_FULLSCREEN on flags that hold FULLSCREEN plus one
     * other bit leaves only that other bit.
     */
    private static int calcSystemUiFlags(int flags, int paramsFlags) {
        return flags == WindowManager.LayoutParams.FLAG_FULLSCREEN ? (paramsFlags | WindowManager.LayoutParams.FLAG_FULLSCREEN) : (paramsFlags & flags);
    }

    public LauncherAppTransitionManager getAppTransitionManager() {
        return this.mAppTransitionManager;
    }

    public void clearRemoteAnimationProvider() {
        if (getAppTransitionManager() != null && (getAppTransitionManager() instanceof QuickstepAppTransitionManagerImpl)) {
            ((QuickstepAppTransitionManagerImpl) getAppTransitionManager()).clearRemoteAnimationProvider();
        }
    }

    public ActivityOptions getActivityLaunchOptions(View v, Rect targetRect) {
        return this.mAppTransitionManager.getActivityLaunchOptions(this, v, targetRect);
    }

    public void onNewHomeTransProgress(float progress, float allAppsProgress) {
        if (this.mHomeFeedContainer != null) {
            this.mHomeFeedContainer.onNewHomeTransProgress(progress, allAppsProgress);
        }
    }

    public SpringLayerBackController getSpringLayerBackController() {
        return this.mSpringLayerBackController;
    }

    public void updateWidgetsSizeOption(LauncherAppWidgetInfo[] launcherAppWidgetInfoArr) {
        for (LauncherAppWidgetInfo launcherAppWidgetInfo : launcherAppWidgetInfoArr) {
            if (launcherAppWidgetInfo.status == 1) {
                AppWidgetResizeFrame.updateWidgetSizeRanges(launcherAppWidgetInfo.hostView, this, launcherAppWidgetInfo.spanX, launcherAppWidgetInfo.spanY);
            }
        }
    }

    public void onStateSetStart(LauncherState launcherState) {
        if (this.mLauncherCallbacks != null) {
            this.mLauncherCallbacks.onStateChanged(launcherState);
        }
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        CPUBooster.getInstance().dump(prefix, fd, writer, args);
        // Unlike the fields inside the try block, mStateManager is dereferenced without a guard
        // here.
        this.mStateManager.dump(prefix, fd, writer, args);
        if (this.mLauncherCallbacks != null) {
            this.mLauncherCallbacks.dump(prefix, fd, writer, args);
        }
        DeviceLevelUtils.dump(prefix, writer);
        ComputilityLevelUtils.dump(prefix, writer);
        writer.println(prefix + " RSA: " + LauncherAssistantCompat.CLIENT_ID_BASE);
        writer.println(prefix + " DeskMode: " + this.mLauncherMode);
        // The alpha and stack traces, cell counts and workspace dumps are guarded together, so a
        // failure partway, such as a view not yet created, prints a stack trace and still lets the
        // handler dump below run.
        try {
            writer.println(prefix + " printTime: " + new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault()).format(new Date()));
            writer.println(prefix + " ShortcutMenuLayer alpha: " + this.mShortcutMenuLayer.getAlpha() + "; " + this.mShortcutMenuLayer.getLastSetAlphaStackTrace());
            writer.println(prefix + " Workspace alpha: " + this.mWorkspace.getAlpha() + "; " + this.mWorkspace.getLastSetAlphaStackTrace());
            writer.println(prefix + " DragLayer alpha: " + this.mDragLayer.getAlpha() + "; " + this.mDragLayer.getLastSetAlphaStackTrace());
            this.mLauncherMode.getLauncherCellCountInstance().dump(writer);
            HideAppListSetting.dump(writer,this);
            SecurityHide.dump(writer);
            this.mWorkspace.dump(writer);
            this.mHotSeats.dump(writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.mHandler.dump(writer::println, "");
    }

    public boolean isMultiWindowStateNotTheSameBetweenSysAndLauncherLayout() {
        return this.mLauncherLayoutInMultiWindowMode != this.mIsSystemInMultiWindowMode;
    }

    public void setIsLauncherLayoutInMultiWindowMode(boolean isLauncherLayoutInMultiWindowMode) {
        this.mLauncherLayoutInMultiWindowMode = isLauncherLayoutInMultiWindowMode;
    }

    public void setIsSystemInMultiWindowMode(boolean isSystemInMultiWindowMode) {
        this.mIsSystemInMultiWindowMode = isSystemInMultiWindowMode;
    }

    /**
     * Created lazily on first use and reused after that.
     */
    public WidgetTypeIconAnimHelper getWidgetTypeIconAnimHelper() {
        if (this.mWidgetTypeIconAnimHelper == null) {
            this.mWidgetTypeIconAnimHelper = new WidgetTypeIconAnimHelper(this);
        }
        return this.mWidgetTypeIconAnimHelper;
    }

    public WidgetTouchDetector getWidgetTouchDetector() {
        return this.mWidgetTouchDetector;
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        View widget = getTargetWidgetView();
        Log.i("Launcher", "startIntentSender " + widget);
        // For MIUI widgets the device adapter is told about the launch along with the fold screen
        // side. The last-click references are then cleared so one click cannot drive a second
        // launch.
        if (this.mMIUIWidgetDeviceAdapter != null && widget != null) {
            this.mMIUIWidgetDeviceAdapter.startIntentSender(widget, intent, fillInIntent, getScreenSide(widget));
            this.mLastClickViewRef = null;
            this.mLastClickServiceDeliveryRef = null;
        }
        cancelConnectAnim();
        WidgetClickEventInfo wi = new WidgetClickEventInfo(fillInIntent, options, null, null, null, intent, flagsMask, flagsValues, extraFlags);
        // May replace options entirely. The source bounds come from fillInIntent only when it is
        // non-null.
        options = getWidgetTypeIconAnimHelper().resetStartActivityExtraOptions(fillInIntent, fillInIntent != null ? fillInIntent.getSourceBounds() : null, options, wi);
        // A helper may mark the options with "skip_start" to take over the launch itself. When
        // that key is absent, or options is null, the launch is routed through the state manager
        // event instead of starting directly.
        if (options == null || !options.getBoolean("skip_start", false)) {
            WidgetIntentSenderInfo sendInfo =
                    new WidgetIntentSenderInfo(
                            this,
                            intent,
                            fillInIntent,
                            flagsMask ,
                            flagsValues,
                            extraFlags,
                            options
                    );
            Log.d("Launcher", "WidgetIntentSenderInfo: " + sendInfo);
            StateManager.Companion.getInstance().sendEvent(
                    new StartActivityEvent(
                            new StartActivityEventInfo(
                                    null,
                                    null,
                                    null,
                                    sendInfo
                            )
                    )
            );
            return;
        }
        // Reached only with non-null options carrying "skip_start", so the marker is removed to
        // keep it from leaking into any later use of the same bundle.
        if (options.getBoolean("skip_start", false)) {
            options.remove("skip_start");
        }
    }

    /**
     * The direct path used once the state manager event is handled. The helper receives the final
     * options before the system call, and send failures are logged instead of thrown to the
     * caller.
     */
    public void superStartIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) {
        getWidgetTypeIconAnimHelper().setOptions(options);
        try {
            super.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags, options);
        } catch (Exception e) {
            Log.e("Launcher", "superStartIntentSender ", e);
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        cancelConnectAnim();
        options = getWidgetTypeIconAnimHelper().defaultStartActivityAction(intent, options);
        // Same "skip_start" convention as startIntentSender: without the marker the start is
        // deferred to the state manager event, and with it nothing is launched here.
        if (options == null || !options.getBoolean("skip_start", false)) {
            SuperStartActivityInfo ssai = new SuperStartActivityInfo(this, intent, options, false);

            StateManager.Companion.getInstance().sendEvent(
                    new StartActivityEvent(
                            new StartActivityEventInfo(
                                    null,
                                    null,
                                    ssai
                            )
                    )
            );
            return;
        }
        if (options.getBoolean("skip_start", false)) {
            options.remove("skip_start");
        }
    }

    /**
     * Widget-originated starts hand their options to the icon animation helper. Search launches
     * get custom-animation options merged in, and a bundle is created when options is null so
     * those values are not lost.
     */
    public void superStartActivity(Intent intent, Bundle options, boolean isFromWidgetOption) {
        if (isFromWidgetOption) {
            getWidgetTypeIconAnimHelper().setOptions(options);
        }
        if (!StateManager.Companion.getInstance().isClosingAnimRunning()) {
            // Logs the animation type when no closing animation is running, and -1 when there are
            // no options.
            Log.e("Launcher", "superStartActivity   type=" + (options != null ? options.getInt("android:activity.animType") : -1));
        }
        Bundle searchOptions = getOptionsForStartSearch(intent);
        if (searchOptions != null) {
            if (options == null) {
                options = new Bundle();
            }
            options.putAll(searchOptions);
        }
        super.startActivity(intent, options);
    }

    /**
     * Returns custom-animation options only for a browser search action or an "app_data" extra
     * whose swipe_mode is "home_swipe_up", and null in every other case.
     */
    private Bundle getOptionsForStartSearch(Intent intent) {
        BaseBundle extras = intent.getBundleExtra("app_data");
        if ("com.android.browser.browser_search".equals(intent.getAction()) || (extras != null && "home_swipe_up".equals(extras.getString("swipe_mode")))) {
            ActivityOptions runAnimation = ActivityOptionsCompat.makeCustomAnimation(this);
            if (runAnimation != null) {
                return runAnimation.toBundle();
            }
        }
        return null;
    }

    @Override
    public void startActivity(Intent intent) {
        View widget = getTargetWidgetView();
        if (this.mMIUIWidgetDeviceAdapter != null && widget != null) {
            this.mMIUIWidgetDeviceAdapter.startActivity(widget, intent, getScreenSide(widget));
            this.mLastClickViewRef = null;
            this.mLastClickServiceDeliveryRef = null;
        }
        super.startActivity(intent);
    }

    /**
     * Items without ItemInfo tags map to side 0. Otherwise the side comes from the index of the
     * item's screen in the workspace.
     */
    private int getScreenSide(View view) {
        if (!(view.getTag() instanceof ItemInfo)) {
            return 0;
        }
        ItemInfo info = (ItemInfo) view.getTag();
        return this.mWorkspace.calculateFoldScreenSide(this.mWorkspace.getScreenIndexById(info.screenId));
    }

    /**
     * Resolution order: a service-delivery widget from its own reference wins, then a MaMl widget,
     * then a LauncherWidgetView that reports isMiuiWidget. Anything else, or a collected
     * reference, gives null.
     */
    private View getTargetWidgetView() {
        View target = this.mLastClickViewRef != null ? this.mLastClickViewRef.get() : null;
        View supportedMiuiWidget = this.mLastClickServiceDeliveryRef != null ? (View) this.mLastClickServiceDeliveryRef.get() : null;
        if (supportedMiuiWidget instanceof ServiceDeliveryWidgetView) {
            return supportedMiuiWidget;
        }
        if (target instanceof MaMlWidgetView) {
            return target;
        }
        if (!(target instanceof LauncherWidgetView)) {
            return null;
        }
        if (((LauncherWidgetView) target).isMiuiWidget()) {
            return target;
        }
        return null;
    }

    public void updateLauncherBackgroundAlpha(float factor) {
        if (this.mLauncherView != null) {
            // Alpha scales linearly up to 65 out of 255. For example, factor 0.5 gives alpha 32
            // after truncation, and factor 1 gives 65.
            this.mLauncherView.setBackgroundColor(Color.argb((int) (65.0f * factor), 0, 0, 0));
        }
    }

    public boolean isAllAppsSheetShow() {
        return AbstractFloatingView.getTopOpenViewWithType(getDragLayer(), 1024) != null;
    }

    public UserPresentLoadingAnimation getLoadingAnimation() {
        return this.mLoadingAnimation;
    }

    public AppPairController getAppPairController() {
        return this.mAppPairController;
    }

    public void changeMIUIWidgetEditMode(boolean enable) {
        Log.i("Launcher", "changeMIUIWidgetEditMode " + enable);
        // Without full-screen gestures, edit mode is expressed by disabling recents through the
        // status bar controller. With gestures, the nav stub is told instead, and this is skipped
        // if the recents implementation or its stub is missing.
        if (!DeviceConfigs.usingFsGesture()) {
            this.mStatusBarController.disableRecent(enable);
            return;
        }
        BaseRecentsImpl impl = Application.getLauncherApplication().getRecentsImpl();
        if (impl != null && impl.getNavStubView() != null) {
            impl.getNavStubView().setAssistantInEditMode(enable);
        }
    }

    public void bindFolderResize(IFolderInfo info, ItemPositionInfo newPosition) {
        IFolderInfoEx folderInfoEx = (IFolderInfoEx) info;
        // The UI work runs in the model callback, after the database resize: the old buddy icon is
        // detached before the resize, the view reference is cleared so a fresh icon is built, and
        // the item is re-added at its new cell in container -100, then that screen is shown.
        this.mModel.resizeFolderDatabaseWhitUICallback(info, newPosition, move -> {
            removeFromItsContainer(folderInfoEx.getBuddyIconView().asType(View.class));
            folderInfoEx.resizeFolder(newPosition);
            folderInfoEx.setBuddyIconView(null);
            addItemToWorkspace(info.getItemInfo(), info.getItemInfo().screenId, -100, info.getItemInfo().cellX, info.getItemInfo().cellY, null);
            this.mWorkspace.setCurrentScreenById(info.getItemInfo().screenId);
            updateFolderMessage(info);
        });
    }

    public void bindAppIconResize(HashMap<IShortcutInfo, BigIconPositionInfo> updatedInfoMap) {
        this.mModel.resizeAppIconDatabaseWhitUICallback(updatedInfoMap, success -> updatedInfoMap.entrySet().forEach(entry -> {
            ShortcutInfo itemInfo = (ShortcutInfo) entry.getKey();
            removeFromItsContainer(itemInfo.getBuddyIconView());
            // Only the anchor item records whether the resize moved it to another screen. The
            // anchor is then cleared so it is used for one resize only.
            if (itemInfo.equals(this.mAnchorInfoForScroll)) {
                itemInfo.setScreenIdChangeByResize(entry.getValue().getScreenId() != itemInfo.screenId);
                this.mAnchorInfoForScroll = null;
            }
            itemInfo.resizeSize(entry.getValue());
            // The cached view and drawable are dropped so re-adding the item rebuilds its icon at
            // the new size.
            itemInfo.setBuddyIconView(null, null);
            itemInfo.setIconDrawable(null);
            addItemToWorkspace(itemInfo, itemInfo.screenId, -100, itemInfo.cellX, itemInfo.cellY, null);
        }));
    }

    public void setAnchorInfoForScroll(ShortcutInfo info) {
        this.mAnchorInfoForScroll = info;
    }

    /**
     * Sets the window color mode to wide gamut when the device config enables it and to default
     * otherwise, touching the window only when the mode differs.
     */
    public static void changeWCG(Activity activity) {
        if (DeviceConfig.isWCGEnabled(activity)) {
            Log.d("Launcher", "Activity isWCGEnabled is true");
            if (activity.getWindow().getColorMode() != ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT) {
                activity.getWindow().setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
                return;
            }
            return;
        }
        Log.d("Launcher", "Activity isWCGEnabled is false");
        if (activity.getWindow().getColorMode() != ActivityInfo.COLOR_MODE_DEFAULT) {
            activity.getWindow().setColorMode(ActivityInfo.COLOR_MODE_DEFAULT);
        }
    }

    /**
     * Null or empty lists are ignored. Every cached MaMl view is destroyed and the cache is
     * rebuilt from the list, which is consumed and is empty on return, so the final log always
     * reports an update size of 0.
     */
    public void updateWidgetCacheWhenPreviewing(ArrayList<View> list) {
        if (list != null && !list.isEmpty()) {
            Log.d("Launcher", "start maml view size = " + this.mMaMlViews.size() + ",gadget size = " + this.mGadgets.size() + ", update size = " + list.size());
            while (!this.mMaMlViews.isEmpty()) {
                this.mMaMlViews.remove(0).onDestroy();
            }
            ArrayList<Gadget> needReleaseList = new ArrayList<>();
            while (!list.isEmpty()) {
                View v = list.remove(0);
                if (v instanceof MaMlWidgetView) {
                    this.mMaMlViews.add((MaMlWidgetView) v);
                } else if (v instanceof Gadget) {
                    updateGadgetCache((Gadget) v, needReleaseList);
                } else if (v instanceof LauncherMtzGadgetView) {
                    updateGadgetCache(((LauncherMtzGadgetView) v).getGadget(), needReleaseList);
                } else if (v instanceof LauncherWidgetView) {
                    LauncherWidgetView view = (LauncherWidgetView) v;
                    getAppWidgetHost().addWidgetToCache(view.getWidgetId(), view);
                }
            }
            // Replaced gadgets are destroyed off the calling thread. Each failure is logged
            // separately so one bad gadget does not stop the rest from being released.
            AsyncTaskExecutorHelper.execParallel(() -> {
                needReleaseList.forEach(gadget -> {
                    try {
                        gadget.onDestroy();
                    } catch (Exception e) {
                        Log.e("Launcher", "release gadget error --> " + e.getMessage());
                    }
                });
                needReleaseList.clear();
            });
            Log.d("Launcher", "updated maml view size = " + this.mMaMlViews.size() + ",gadget size = " + this.mGadgets.size() + ", update size = " + list.size());
        }
    }

    /**
     * Matches a cached gadget by tag equality. Gadgets off the current screen are paused. On a
     * match the new gadget takes the slot and the displaced one is queued for release, while an
     * unmatched gadget is not added to the cache.
     */
    private void updateGadgetCache(Gadget gadget, ArrayList<Gadget> needReleaseList) {
        int index = -1;
        for (int i = 0; i < this.mGadgets.size(); i++) {
            if (gadget.getTag().equals(this.mGadgets.get(i).getTag())) {
                index = i;
                break;
            }
        }
        if (this.mWorkspace.getCurrentScreenId() != gadget.getScreenId()) {
            gadget.onPause();
        }
        if (index != -1) {
            needReleaseList.add(this.mGadgets.set(index, gadget));
        }
    }

    public void setPAScrollBlur(int value) {
        if (this.mAssistantOverlayController != null) {
            this.mAssistantOverlayController.setScrollBlur(value);
        }
    }

    public boolean getPAScrollBlur() {
        if (this.mAssistantOverlayController != null) {
            return this.mAssistantOverlayController.isScrollBlur();
        }
        return false;
    }

    /**
     * Waits for the user to unlock before queueing the update, so the widget task runs against an
     * unlocked model rather than being dropped.
     */
    public void scheduleWidgetUpdateTask(String packageName) {
        mModel.waitForUserUnlock(() -> ((LauncherModel) mModel).enqueueModelUpdateTask(new WidgetUpdateTask(packageName)));
    }

    public boolean isLauncherMenuShowing() {
        if (mLauncherMenuHelper != null) {
            return mLauncherMenuHelper.isLauncherMenuShowing();
        }
        return false;
    }

    public boolean isTransitionMenuShowing() {
        return mTransitionEffectMenu != null && mTransitionEffectMenu.isShow();
    }

    public void onHighContrastTextStateChanged() {
        if (this.mApplicationsMessage != null) {
            this.mApplicationsMessage.onHighTextContrastChanged();
        }
        if (this.mWorkspace != null) {
            this.mWorkspace.onHighContrastTextStateChanged();
        }
    }

    private Bundle generateDefaultParams(long id) {
        return null;
    }

    private void startTaplusService() {
    }

    public void cancelInstallWidget(String packageName) {
    }

    // Editing states 7, 9 and 17 are not counted as normal editing.
    public boolean isInNormalEditing(int state) {
        // Any other state value, including ones never assigned, counts as normal editing.
        return state != 7 && state != 9 && state != 17;
    }

    @Override
    public void onSlideVertically(ItemIcon icon) {
    }

    @Override
    public void onStateTransitionStart(ILauncherState state) {
    }

    /**
     * Holds the intent, tag and view of one launch; fields are cleared after a dispatched launch
     * or when there is no intent.
     */
    private class PerformLaunchAction implements Runnable {
        Intent mIntent;
        Object mTag;
        View mView;

        public PerformLaunchAction() {
            reset();
        }

        /**
         * The handler argument is never used; the launch runs synchronously on the calling thread.
         */
        public void launch(Intent intent, Object tag, View view, Handler handler) {
            set(intent, tag, view);
            if (intent.getComponent() != null) {
                intent.getComponent().getPackageName();
            }
            run();
        }

        public void set(Intent intent, Object tag, View view) {
            mIntent = intent;
            mTag = tag;
            mView = view;
        }

        public void reset() {
            mIntent = null;
            mTag = null;
            mView = null;
        }

        @Override
        public void run() {
            // When the permission check fails the fields are kept, so a later run with no new
            // set() retries the same intent.
            if (mIntent != null) {
                if (checkIntentPermissions(mIntent)) {
                    // Marks any icon animation in progress as aborted before the click event takes
                    // over the launch.
                    mIconAnimatingAbort = true;
                    StateManager.Companion.getInstance().sendEvent(new IconClickEvent(new IconClickEventInfo(mIntent, mTag, mView)));
                    reset();
                    return;
                }
                return;
            }
            reset();
        }
    }

    /**
     * Gesture callback called over binder; it keeps only a weak reference so a remote holder
     * cannot keep a destroyed launcher alive. Every method becomes a no-op, or returns null, once
     * the launcher is collected.
     */
    private static class FsCallback extends IFsGestureCallback.Stub {
        private final WeakReference<BaseLauncher> mReference;

        FsCallback(BaseLauncher launcher) {
            mReference = new WeakReference<>(launcher);
        }

        @Override
        public void changeAlphaScale(float alpha, float scale, int offsetX, int offsetY,
                                     int widthStatus, int heightStatus,
                                     boolean hasChanged) throws RemoteException {
            BaseLauncher launcher = mReference.get();
            if (launcher == null) {
                return;
            }
            launcher.changeAlphaScale(alpha, scale, offsetX, offsetY,
                    widthStatus, heightStatus, hasChanged);
        }

        @Override
        public TransitionAnimationSpec getSpec(String packageName, int leashId) throws RemoteException {
            BaseLauncher launcher = mReference.get();
            if (launcher == null) {
                return null;
            }
            return launcher.getFsGestureCallbackSpec(packageName, leashId);
        }

        @Override
        public void notifyMiuiAnimationStart() throws RemoteException {
            BaseLauncher launcher = mReference.get();
            if (launcher == null) {
                return;
            }
            launcher.notifyFsGestureCallbackMiuiAnimationStart();
        }

        @Override
        public void notifyMiuiAnimationEnd() throws RemoteException {
            BaseLauncher launcher = mReference.get();
            if (launcher == null) {
                return;
            }
            launcher.notifyFsGestureCallbackMiuiAnimationEnd();
        }

        @Override
        public void notifyHomeModeFsGestureStart() throws RemoteException {
            BaseLauncher launcher = mReference.get();
            if (launcher == null) {
                return;
            }
            launcher.notifyHomeModeFsGestureStart();
        }
    }

    private class AppWidgetResetObserver extends ContentObserver {
        public AppWidgetResetObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            // Change notifications can arrive after the activity is destroyed, and then they are
            // ignored.
            if (!isDestroyed()) {
                onAppWidgetReset();
            }
        }
    }

    private static class ScreenLockedListener implements KeyguardManager.KeyguardLockedStateListener {
        private final WeakReference<BaseLauncher> launcherRef;

        ScreenLockedListener(BaseLauncher baseLauncher) {
            this.launcherRef = new WeakReference<>(baseLauncher);
        }

        @Override
        public void onKeyguardLockedStateChanged(boolean isLocked) {
            Log.d("Launcher", "onKeyguardLockedStateChanged, isKeyguardLocked=" + isLocked);
            BaseLauncher launcher = this.launcherRef.get();
            // Only the transition into the locked state triggers cleanup; unlocking is only
            // logged.
            if (launcher != null && isLocked) {
                launcher.cleanupOnScreenLocked();
            }
        }
    }

    /**
     * Binder callback for app transition animations; it is weakly referenced for the same reason
     * as FsCallback and returns null when the launcher is gone.
     */
    private static class MiuiAppTransitionCallback extends IMiuiAppTransitionAnimationHelper.Stub {
        private WeakReference<BaseLauncher> mLauncherRef;

        private MiuiAppTransitionCallback(BaseLauncher launcher) {
            mLauncherRef = new WeakReference<>(launcher);
        }

        @Override
        public MiuiAppTransitionAnimationSpec getSpec(String packageName, int appRequestedOrientation) {
            BaseLauncher launcher = mLauncherRef.get();
            if (launcher == null) {
                return null;
            }
            // The search edge layout is finished before the snapshot is taken, so it is not part
            // of the captured item.
            launcher.getSearchEdgeLayout().finish();
            Rect rect = new Rect();
            // rect is filled in by getShowingItem and then handed to the spec together with the
            // bitmap.
            Bitmap showingItem = launcher.getShowingItem(packageName, appRequestedOrientation, rect);
            return new MiuiAppTransitionAnimationSpec(showingItem, rect);
        }

        @Override
        public void notifyMiuiAnimationStart() {
            BaseLauncher launcher = mLauncherRef.get();
            if (launcher == null) {
                return;
            }
            launcher.notifyMiuiAnimationStart();
        }

        @Override
        public void notifyMiuiAnimationEnd() {
            BaseLauncher launcher = mLauncherRef.get();
            if (launcher == null) {
                return;
            }
            launcher.notifyMiuiAnimationEnd();
        }
    }

    private static class LocaleConfiguration {
        public String locale;
        /**
         * -1 marks a country or network code that is not yet known.
         */
        public int mcc = -1;
        public int mnc = -1;
    }

    /**
     * Defers adding an item until the target screen is ready; run() forwards every captured
     * argument unchanged.
     */
    public class WaitForAddScreenReadyTask implements Runnable {
        private boolean mAddLaterIfInvalid;
        private Runnable mCallback;
        private int mCellX;
        private int mCellY;
        private long mContainer;
        private ItemInfo mItemInfo;
        private long mScreenId;

        public WaitForAddScreenReadyTask(ItemInfo itemInfo, long screenId, long container, int cellX, int cellY, boolean addLaterIfInvalid, Runnable callback) {
            mItemInfo = itemInfo;
            mScreenId = screenId;
            mContainer = container;
            mCellX = cellX;
            mCellY = cellY;
            mAddLaterIfInvalid = addLaterIfInvalid;
            mCallback = callback;
        }

        @Override
        public void run() {
            addItemToWorkspace(mItemInfo, mScreenId, mContainer, mCellX, mCellY, mAddLaterIfInvalid, mCallback);
        }

        public ItemInfo getItemInfo() {
            return mItemInfo;
        }
    }

    /**
     * Applies a split-screen event layout later. It must clear the pending-runnable record once it
     * has run so the next event is not treated as still pending.
     */
    static class DelayLayoutRunnable implements Runnable {
        private WeakReference<BaseLauncher> mRefs;
        private SoscEvent mSoscEvent;

        DelayLayoutRunnable(BaseLauncher launcher, SoscEvent soscEvent) {
            mRefs = new WeakReference<>(launcher);
            mSoscEvent = soscEvent;
        }

        @Override
        public void run() {
            BaseLauncher launcher = mRefs.get();
            if (launcher != null) {
                Trace.beginSection("SOSC#DelayLayout");
                launcher.reloadWithSoscEvent(mSoscEvent);
                launcher.clearDelayRunnable();
                Trace.endSection();
            }
        }

        /**
         * Sets the cancel flag on the shared event object instead of removing the runnable, so
         * whoever reads that event must check the flag.
         */
        void cancel() {
            mSoscEvent.cancel = true;
        }
    }

    private static class DealSoscEventRunnable implements Runnable {
        private SoscingView mView;
        private SoscEvent mLastEvent;
        private SoscEvent mSoscEvent;

        DealSoscEventRunnable(SoscingView view, SoscEvent lastEvent, SoscEvent soscEvent) {
            mView = view;
            mLastEvent = lastEvent;
            mSoscEvent = soscEvent;
        }

        public void run() {
            // The trace section is named after the concrete view class, so each split-screen
            // view's handling shows up separately in traces.
            Trace.beginSection("SOSC#" + mView.getClass().getSimpleName());
            mView.onSoscEvent(mLastEvent, mSoscEvent);
            Trace.endSection();
        }
    }

    public interface OnResumeCallback {
        void onLauncherResume();
    }

    /**
     * Fallback that ends the launch-activity process when the shell transition never reports
     * completion.
     */
    static class LaunchAnimationTimeoutRunnable implements Runnable {
        private WeakReference<BaseLauncher> mRefs;

        LaunchAnimationTimeoutRunnable(BaseLauncher launcher) {
            mRefs = new WeakReference<>(launcher);
        }

        public void run() {
            BaseLauncher launcher = mRefs.get();
            if (launcher != null) {
                if (LauncherSoscController.SOSC_LOG_ENABLE) {
                    Log.w("LauncherSoscController", "Shell transition animation, time out");
                }
                launcher.onLaunchActivityProcessEnd();
            }
        }
    }

    private class ModuleMessageHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(ModuleLoadMessage moduleLoadMessage) {
            if (mIsLauncherReady) {
                throw null;
            }
        }
    }

    private class RecentMessageHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(ChangeLauncherStateEvent changeLauncherStateEvent) {
            if (mIsLauncherReady) {
                throw null;
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(FsGestureStartEvent fsGestureStartEvent) {
            if (mAppTransitionManager != null) {
                mAppTransitionManager.onFsGestureStart();
            }
        }
    }

    private class LayoutPreviewHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(LayoutPreviewDisplay layoutPreviewDisplay) {
            setEditingState(19, new EditStateChangeReason("display_layout_preview"));
        }
    }

    private class LongClickMessageHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(LongClickMessage longClickMessage) {
            if (isElderlyManMode()) {
                return;
            }
            // Long presses that arrive while editing, with no background, or outside its valid
            // touch area are ignored; the checks below add further cases where entering edit mode
            // is refused.
            if (!(isInEditing() || mDragLayerBackground == null || !mDragLayerBackground.touchedAtValidArea(longClickMessage.getRawX()))) {
                if (getDragController().isDragging()) {
                    return;
                }
                if (BaseLauncher.this.isInMultiWindowMode()) {
                    return;
                }
                if (LauncherSoscController.getInstance().getSoscEvent().isSoscSplit()) {
                    return;
                }
                if (isInLayoutPreview()) {
                    return;
                }
                // Refuses to enter edit mode until every screen is loaded, so editing never starts
                // on a partial layout.
                if (!ScreenLoaderHelper.getInstance().isAllScreenLoaded()) {
                    MiuiHomeLog.debug("Launcher", "launcher is loading ，intercept long click");
                    return;
                }
                // Only long presses sent by the workspace or the folder cling enter edit mode; a
                // null holder is filtered out first so it is never compared.
                if (Stream.of(new EventBusHandlerHolder[]{getWorkspace(), getFolderCling()}).filter(Objects::nonNull).anyMatch(eventBusHandlerHolder -> Objects.equals(eventBusHandlerHolder, longClickMessage.getWho()))) {
                    // State 8 is entered here, and isInNormalEditing(int) counts it as normal
                    // editing.
                    setEditingState(8, null, new EditStateChangeReason("event_long_click_in_edit"), longClickMessage);
                    AnalyticalDataCollector.trackLongPressToEditMode(BaseLauncher.this);
                }
            }
        }
    }

    private class IconScaleMessageHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(IconSizeChangeMessage iconSizeChangeMessage) {
            forceReload();
        }
    }

    private class StopUnlockAnimMessageHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(StopUnlockAnimMessage stopUnlockAnimMessage) {
            getUserPresentAnimation().stopAnimation();
        }
    }

    private class StopEditEnterAnimMessageHandler {
        /**
         * Listens for the same StopUnlockAnimMessage as StopUnlockAnimMessageHandler, so one
         * message stops the unlock animation and may also end the edit-mode animations.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(StopUnlockAnimMessage stopUnlockAnimMessage) {
            if (isInNormalEditing()) {
                return;
            }
            // Hotseat animations are ended only when the all-apps controller is missing or not
            // dragging.
            EditModeAnimController.endAnimationIfNeeded(mHotSeats, getAllAppsController() == null || !getAllAppsController().isDragging);
            EditModeAnimController.endAnimationIfNeeded(mSearchBar);
        }
    }

    private class DeleteCellScreenMessageHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(DeleteCellScreenMessage deleteCellScreenMessage) {
            // Resets the unlock animation only for the message sent before the delete; other
            // delete phases are ignored.
            if (deleteCellScreenMessage.getDeleteTime() == DeleteCellScreenMessage.BEFORE_DELETE) {
                getUserPresentAnimation().resetAnimation();
            }
        }
    }

    private class WidgetSizeOptionUpdateHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(SearchBarChangeMessage searchBarChangeMessage) {
            updateWidgetsSizeOption();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(NavBarChangeMessage navBarChangeMessage) {
            updateWidgetsSizeOption();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(SoscChangeMessage soscChangeMessage) {
            updateWidgetsSizeOption();
        }

        private void updateWidgetsSizeOption() {
            // Does nothing until the launcher is ready, so an early search bar, nav bar or
            // split-screen change is not applied.
            if (mIsLauncherReady) {
                int size = mWidgetItems.size();
                // Copies the widget set into an array, so the background thread and the loop below
                // work on one snapshot instead of the live set.
                LauncherAppWidgetInfo[] launcherAppWidgetInfoArr = new LauncherAppWidgetInfo[size];
                mWidgetItems.toArray(launcherAppWidgetInfoArr);
                // Size options are computed off the main thread, while the layout requests below
                // stay on the main thread and may run before that work finishes.
                BackgroundThread.post(() -> BaseLauncher.this.updateWidgetsSizeOption(launcherAppWidgetInfoArr));
                for (int i = 0; i < size; i++) {
                    LauncherAppWidgetInfo launcherAppWidgetInfo = launcherAppWidgetInfoArr[i];
                    LauncherWidgetView launcherWidgetView = launcherAppWidgetInfo.hostView;
                    if (!(launcherWidgetView == null || launcherWidgetView.getHostView() == null)) {
                        launcherAppWidgetInfo.hostView.getHostView().requestLayout();
                    }
                }
                for (MaMlWidgetInfo maMlWidgetInfo : mMaMlItems) {
                    MaMlWidgetView maMlWidgetView = maMlWidgetInfo.hostView;
                    if (maMlWidgetView != null) {
                        maMlWidgetView.requestUpdate(true);
                    }
                }
                for (ServiceDeliveryInfo serviceDeliveryInfo : mServiceDeliveryItems) {
                    // Null entries in the set are skipped; the host view itself is not checked.
                    if (serviceDeliveryInfo != null) {
                        serviceDeliveryInfo.hostView.updateWidgetSizeRanges();
                    }
                }
            }
        }
    }

    private class DualClockObserver extends ContentObserver {
        DualClockObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            if (!isDestroyed()) {
                reloadClockIfNeed(false);
            }
        }
    }

    private class SearchBarObserver extends ContentObserver {
        public SearchBarObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            if (!isDestroyed()) {
                Log.d("Launcher", "SearchBarObserver onChange");
                reloadSearchBarIfNeed();
                // Function icons on the hotseat are refreshed after the search bar reload, so they
                // reflect the new search bar setting.
                mHotSeats.refreshFunctionIcon();
            }
        }
    }

    @Override
    public void onFolderOpenAnimFinish() {

    }

    class LauncherOverlayCallbacksImpl implements LauncherOverlayCallbacks {
        public void onScrollChanged(float progress) {
            // Repeated reports of the same progress are dropped, so the end-of-scroll handling
            // below runs once per arrival at 0 or 1.
            if (mWorkspace != null && Float.compare(mOverLayoutProgress, progress) != 0) {
                Log.d("Launcher", "LauncherOverlayCallbacksImpl_onScrollChanged:" + progress);
                mWorkspace.onOverlayScrollChanged(progress);
                // Progress 1 means the overlay screen is fully shown and 0 means it is fully
                // hidden; values in between only forward the scroll.
                if (Float.compare(1.0f, progress) == 0) {
                    mIsGoogleMinusScreenShowing = true;
                    onOverlayScrollEnd();
                } else if (Float.compare(0.0f, progress) == 0) {
                    mIsGoogleMinusScreenShowing = false;
                    onOverlayScrollEnd();
                }
                mOverLayoutProgress = progress;
            }
        }
    }
}
