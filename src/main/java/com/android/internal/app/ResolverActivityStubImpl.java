/*
 * Builds and runs a customized chooser dialog for a MiuiResolverActivity. init stores the list
 * adapter, the activity, the alert params and the profile view. configureContentView then inflates
 * a layout with three horizontal RecyclerViews (direct-share targets, app targets, custom
 * actions), may auto-launch a single target, and wires up the recommendation card, the print and
 * cast actions, the file-transfer view and the Always/Once buttons. customResolver reorders the
 * adapter's display list and sends analytics broadcasts to targets that declare matching
 * meta-data. A car-sharing path posts show, hide and toast messages to a main-looper Handler.
 * onDestroy unregisters the listeners and clears pending car messages.
 */
package com.android.internal.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.service.chooser.ChooserAction;
import android.sizecompat.MiuiAppSizeCompatModeStub;
import android.text.TextUtils;
import android.util.IconDrawableFactory;
import android.util.Log;
import android.util.Slog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.app.chooser.ChooserTargetInfo;
import com.android.internal.app.chooser.DisplayResolveInfo;
import com.android.internal.app.chooser.MultiDisplayResolveInfo;
import com.android.internal.app.chooser.SelectableTargetInfo;
import com.android.internal.app.chooser.TargetInfo;
import com.android.internal.content.PackageMonitor;
import com.android.internal.widget.LinearLayoutManager;
import com.android.internal.widget.MaskLayout;
import com.android.internal.widget.RecyclerView;
import com.miui.base.annotations.MiuiStubHead;
import com.miui.circulate.api.protocol.car.CarControlCallback;
import com.miui.circulate.api.protocol.car.CarControlManager;
import com.miui.circulate.api.protocol.car.CarFindCallback;
import com.miui.mishare.app.connect.MiShareConnectivity;
import com.miui.mishare.app.util.CastPresenter;
import com.miui.mishare.app.util.PrintPresenter;
import com.miui.mishare.app.view.MiShareTransmissionView;
import com.miui.securityshare.SecurityShareHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import miui.os.Build;

@MiuiStubHead(manifestName = "com.android.internal.app.ResolverActivityStub$$")
public class ResolverActivityStubImpl extends ResolverActivityStub {
    /**
     * Read once at class load and true when the property is unset, so getMiuiChooserIntent keeps
     * the caller's intent unless the property is explicitly false.
     */
    private static final boolean DISABLE_MI_CHOOSER = SystemProperties.getBoolean("persist.sys.sharesheet.disable_mi_chooser", true);
    private static final String MIUI_ACTION_PRINT = "miui.action.PRINT";
    private static final String MIUI_ACTION_CAST = "miui.action.CAST";

    private static final String PACKAGE_NAME_BROWSER_NEW = "com.mi.globalbrowser";
    private static final String WPS_PKG_NAME = "cn.wps.moffice_eng";
    private static final String WPS_LITE_PKG_NAME = "cn.wps.moffice_eng.xiaomi.lite";
    private static final int WPS_APP_LAST_POSITION = 3;
    /**
     * Read once at class load; it is one of the three conditions that make useAospShareSheet pick
     * the stock ResolverActivity.
     */
    private static final boolean mIsFactoryBuild = SystemProperties.getBoolean("ro.boot.factorybuild", false);
    private static final boolean FORCE_ENABLE_AOSP = SystemProperties.getBoolean("persist.sys.sharesheet.aosp", false);
    private static boolean INTERNATIONAL_MI_SHARE_VISIABLE = false;
    /**
     * Items-per-screen limits: init picks MAX_PER_BIG_SCREEN (10) when the activity reports
     * isClosable and MAX_PER_SCREEN (8) otherwise, and bindOfficalRecommendView lowers it to 4
     * when the recommendation card is shown.
     */
    private static final int MAX_PER_SCREEN = 8;
    private static final int MAX_OFFICAL_RECOMMEND_PER_SCREEN = 4;
    private static final int MAX_PER_SCREEN_INTERNATIONAL = 8;
    private static final int MAX_PER_BIG_SCREEN = 10;

    /**
     * Shared with the activity; configureContentView replaces its mView with the inflated chooser
     * layout, and every later findViewById in this class searches that view.
     */
    protected AlertController.AlertParams mAlertParams;

    public static final String PACKAGE_NAME_BROWSER = "com.android.browser";
    /**
     * Holds the same package string that isRecommendPackages and shouldRecommend compare as a
     * literal, so changing one without the others splits their behaviour.
     */
    private final String PACKAGE_NAME_VIDEOPLAYER = "com.miui.video";
    private static final String PACKAGE_NAME_NEARBY_SHARING = "com.google.android.gms";

    private static final String PACKAGE_NAME_MISHARE = "com.miui.mishare.connectivity";
    private static final String EXTRA_RESOLVE_INFOS = "rlist";
    private static final String TAG = "ResolverActivityStubImpl";

    private static final ArrayList<String> XSPACE_NOT_SHOW_LIST;
    /**
     * Packages that customResolver moves toward the front of the display list; on international
     * builds it also holds the file-transfer package, which gets its own placement rule.
     */
    private static final Set<String> PRIV_PACKAGES = new HashSet<>();
    /**
     * initCarManagerService initializes car control only when the calling package is in this list
     * and the build is not international.
     */
    private static final List<String> sCarAddressShareStaticWhiteList = new ArrayList();

    static {
        // Filled once in this static block; only international builds add an entry.
        XSPACE_NOT_SHOW_LIST = new ArrayList<>();
        sCarAddressShareStaticWhiteList.add("com.autonavi.minimap");
        sCarAddressShareStaticWhiteList.add("com.baidu.BaiduMap");
        sCarAddressShareStaticWhiteList.add("com.sankuai.meituan");
        sCarAddressShareStaticWhiteList.add("com.dianping.v1");
        PRIV_PACKAGES.add("com.miui.personalassistant.favorite");
        if (Build.IS_INTERNATIONAL_BUILD) {
            PRIV_PACKAGES.add("com.miui.mishare.connectivity");
            PRIV_PACKAGES.add("com.xiaomi.midrop");
            PRIV_PACKAGES.add(PACKAGE_NAME_BROWSER);
            PRIV_PACKAGES.add("com.mi.globalbrowser");
            PRIV_PACKAGES.add("com.google.android.gms");
            XSPACE_NOT_SHOW_LIST.add("com.android.chrome");
        }
    }

    /**
     * One adapter per row: app targets, direct-share targets and custom actions. Each is created
     * in initGridViews only if its RecyclerView is still non-null at that point.
     */
    private ResolverActivityStubImpl.ChooserGridAdapter mAdapterApp;
    private ResolverActivityStubImpl.ChooserGridAdapterDirect mAdapterDirect;
    private ResolverActivityStubImpl.ChooserGridAdapterCustom mAdapterCustom;
    private AbsListView mAdapterView;
    /**
     * Set by processRecommendedApp when an entry was moved to the front as the recommendation, and
     * reported in every analytics bundle.
     */
    private boolean mRecommendFirstItem;

    /**
     * Holds the synthetic "more" entries built by addMoreResolverButton; needShowMore checks
     * membership so those entries are skipped when the list is rebuilt.
     */
    private List<DisplayResolveInfo> mNeedShowMoreDisplayList = new ArrayList<>();
    /**
     * Copy of the adapter's display list that the app row binds from. It is seeded in init and
     * rebuilt only by notifyAppDataListSetChanged, so reorders of mAdapter.mDisplayList reach the
     * screen only after that refresh.
     */
    private List<TargetInfo> mDisplayList = new ArrayList<>();
    private Context mContext;
    private MiuiResolverActivity mResolverActivity;
    protected View mProfileView;
    private ResolverListAdapter mAdapter;
    IconDrawableFactory mIconFactory;
    /**
     * Starts at 8, is set to 10 or 8 in init and to 4 by bindOfficalRecommendView; getMaxPerScreen
     * and the analytics bundle report its current value.
     */
    public int mMaxPerScreen = MAX_PER_SCREEN;
    RecyclerView mRecyclerView;
    RecyclerView mRecyclerViewDirect;
    RecyclerView mRecyclerViewCustom;
    private ComponentName[] mFilteredComponents;

    private PrintPresenter.PrintStatusListener mPrintStatusListener;
    /**
     * The print and cast status fields stay null until their listeners first fire; the custom-row
     * adapter and setSupportCustomViewInVisibility compare them against specific states.
     */
    private PrintPresenter.PrintStatus mPrintStatus;
    private PrintPresenter mPrintPresenter;
    private CastPresenter.CastStatusListener mCastStatusListener;
    private CastPresenter.CastStatus mCastStatus;
    private CastPresenter mCastPresenter;

    /**
     * Makes getServiceTargetCountLegacy return 0 until a direct-share item is clicked, because
     * that click sets it to true.
     */
    private boolean mShowServiceTargets = false;
    /**
     * The density at which getIcon asks for drawables; set from the launcher's large-icon density.
     */
    private int mIconDpi;
    private int mIconSize;

    private TextView mOfficalRecommendNameTV;
    private ImageView mOfficalRecommendIconIV;
    private TextView mResolverRecommendTagTv;
    private RelativeLayout mRecommendOfficalLayout;
    private RelativeLayout mOfficalRecommendRl;
    /**
     * Set when an app-list refresh is asked for while the app row is scrolling; the row's scroll
     * listener applies the refresh once scrolling stops.
     */
    private boolean isRefreshDataOnIdle = false;

    /**
     * Mask tint applied to every row item unless mRecommendable is true, in which case the mask is
     * transparent.
     */
    private int mMaskColor;
    /**
     * Starts true; addMoreResolverButton recomputes it and showMore clears it, which stops the
     * "more" collapse from running again.
     */
    public boolean mShowMoreResolverButton = true;
    public Runnable mPostListReadyRunnable;
    /**
     * Recomputed as a side effect of every hasOfficalRecommendation call, and also settable
     * through setRecommendable.
     */
    public boolean mRecommendable = false;
    /**
     * The result of addMoreResolverButton; when true, customResolver skips the priority-package
     * reordering.
     */
    private boolean mShowMoreResolver = false;
    /**
     * Caps the count returned by getServiceTargetCountLegacy.
     */
    private static final int MAX_SERVICE_TARGETS = 8;
    /**
     * When true the dialog uses the open-with style: direct and custom rows hidden, Always/Once
     * buttons shown, recommendation card allowed.
     */
    public boolean mAlwaysUseOption;
    /**
     * The current selection, shared by the recommendation card, the app row and the Always/Once
     * buttons, which launch mChosenIndex.
     */
    public View mChosenView;
    public int mChosenIndex;
    /**
     * A target's activity meta-data can map these keys to a broadcast action that
     * sendAnalyticBroadcast sends to that target's package.
     */
    private final String META_KEY_RESOLVER_ITEM_SELECT = "com.miui.action.resolver_activity_item_select";
    private final String META_KEY_RESOLVER_SHOWN = "com.miui.action.resolver_activity_shown";

    private MiShareTransmissionView mMiShareView;
    /**
     * Filled lazily by shouldShowMiShare; because getFilesToShare returns null when nothing
     * qualifies, the lookup runs again on each check in that case.
     */
    private List<Uri> mFilesToMiShare;
    /**
     * One icon task per direct-share target, so rebinding the same item starts no second load;
     * entries are kept for the dialog's lifetime.
     */
    private final Map<SelectableTargetInfo, LoadDirectShareIconTask> mIconLoaders = new HashMap<>();
    private CarControlManager mCarControlManager = null;
    private CarControlHandler mCarControlHandler = null;
    private CarFindCallback mFindCallback = null;
    private CarControlCallback mControlCallback = null;
    private CarControlManager.IInitListener mInitListener = null;
    /**
     * Set true only once configureContentView has built the full dialog. onInitSuccess checks it,
     * so no car view is built for an auto-launched or empty dialog.
     */
    private boolean shouldShowCarShareView = false;
    /**
     * Car name and icon URI are written by onCarFound before it posts the show message, and
     * showCarShareView reads them on the handler's looper.
     */
    private String mShareCarName = "";
    private boolean carShareViewVisibility = false;
    /**
     * Caller details captured by initCarManagerService and sent to the car when the car share view
     * is clicked.
     */
    private String callingPackage = "";
    private int callingVersionCode = 0;
    private String sharedCarData = "";
    private ImageView mShareCarIconView;
    private TextView mShareCarTextView;
    private String mShareCarIcon = null;
    private LinearLayout mMiCarShareView;
    private View.OnClickListener mMiCarShareListener;

    /**
     * Package monitor registered in configureContentView or through registerPackageMonitor; on
     * package changes it asks the adapter to rebuild its list and rebinds the profile view when
     * one exists.
     */
    public final PackageMonitor mPackageMonitor = new PackageMonitor() {
        public void onSomePackagesChanged() {
            mAdapter.handlePackagesChanged();
            if (mProfileView != null) {
                bindProfileView();
            }
        }

        // Returning true for every component change makes the monitor treat such changes as
        // package changes, so onSomePackagesChanged also runs for component enable and disable
        // events.
        public boolean onPackageChanged(String packageName, int uid, String[] components) {
            return true;
        }
    };

    /**
     * Must run before configureContentView. It stores the collaborators, takes a snapshot of the
     * adapter's current display list for the app row, and picks the per-screen limit.
     */
    @Override
    public void init(Context context, ResolverListAdapter adapter, Activity activity, AlertController.AlertParams alertParams, View view) {
        mAdapter = adapter;
        mDisplayList.addAll(mAdapter.mDisplayList);
        mContext = context;
        // The activity must be a MiuiResolverActivity; any other type throws ClassCastException
        // here.
        mResolverActivity = (MiuiResolverActivity)activity;
        mAlertParams = alertParams;
        mProfileView = view;
        // isClosable(mContext) selects the big-screen limit, for example 10 items instead of 8.
        mMaxPerScreen = mResolverActivity.isClosable(mContext) ? MAX_PER_BIG_SCREEN : MAX_PER_SCREEN;
    }

    /**
     * Sets up car sharing for the calling app. It stores the payload, creates the main-looper
     * handler and the callbacks, and starts the manager's async init for allowed callers;
     * onInitSuccess later builds the share view.
     */
    @Override
    public void initCarManagerService(String packageName, int versionCode, String extras) {
        mCarControlManager = new CarControlManager();
        callingPackage = packageName;
        callingVersionCode = versionCode;
        sharedCarData = extras;
        // Without a main looper no handler or callbacks are created; the manager object exists but
        // init is never called on it.
        if (Looper.getMainLooper() == null) {
            return;
        }
        mCarControlHandler = new ResolverActivityStubImpl.CarControlHandler(Looper.getMainLooper());
        // A result code of 200 is treated as success and finishes the chooser. Any other code
        // posts the toast message, whose handler also finishes the chooser.
        mControlCallback = new CarControlCallback() {
            @Override
            public void onSendDataCallback(int code) {
                Log.d(TAG, "onSendDataCallback code=" + code);
                if (code != 200) {
                    mCarControlHandler.sendEmptyMessage(ResolverActivityStubImpl.CarControlHandler.SHOW_TOAST_RETURN_STATUS);
                } else {
                    mResolverActivity.finish();
                }
            }
        };
        // Found and lost events only post messages; the view changes happen in CarControlHandler
        // on the main looper.
        mFindCallback = new CarFindCallback() {
            @Override
            public void onCarFound(String carAddress, String carName, String uri) {
                Log.d(TAG, "Car found. carName=" + carName + " carAddress=" + carAddress + " uri=" + uri);
                mShareCarName = carName;
                mShareCarIcon = uri;
                mCarControlHandler.sendEmptyMessage(ResolverActivityStubImpl.CarControlHandler.SHOW_CAR_SHARE_VIEW);
            }

            @Override
            public void onCarLost(String carAddress) {
                Log.d(TAG, "Car Lost. carAddress=" + carAddress);
                mCarControlHandler.sendEmptyMessage(ResolverActivityStubImpl.CarControlHandler.HIDE_CAR_SHARE_VIEW);
            }
        };
        // Sends the caller's package, its version code as a string and the extras to the car, with
        // mControlCallback receiving the result code.
        mMiCarShareListener = new View.OnClickListener() {
            public void onClick(View view) {
                Log.d(TAG, "Car Share View onClick");
                if (mCarControlManager != null) {
                    mCarControlManager.sendDataToCar(callingPackage, String.valueOf(callingVersionCode), sharedCarData, mControlCallback);
                }
            }
        };
        mInitListener = new CarControlManager.IInitListener() {
            @Override
            public void onInitSuccess() {
                Log.d(TAG, "Init Car Control Success");
                // Also requires configureContentView to have reached the full dialog. Exceptions
                // from hasCarConnect or initCarShareView are printed and the car view stays as it
                // was.
                if (shouldShowCarShareView) {
                    try {
                        boolean carCurrentlyConnected = mCarControlManager.hasCarConnect();
                        initCarShareView(carCurrentlyConnected);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onInitFail() {
                Log.d(TAG, "Init Car Control Failed");
            }
        };
        // Init runs only on non-international builds and only for callers in
        // sCarAddressShareStaticWhiteList; otherwise the listeners above are never triggered.
        if (!Build.IS_INTERNATIONAL_BUILD && sCarAddressShareStaticWhiteList.contains(callingPackage)) {
            Log.d(TAG, "CarControlService start to init currentPackage=" + callingPackage);
            mCarControlManager.init(getApplicationContext(), mInitListener);
        }
    }

    /**
     * The no-argument overload does nothing; the dialog is built by the three-argument overload.
     */
    public void configureContentView() {
    }

    /**
     * Delegates the decision entirely to SecurityShareHelper with the same arguments.
     */
    @Override
    public boolean checkStartShareActivity(Activity activity, Bundle options, int userId, Intent intent) {
        return SecurityShareHelper.checkStartShareActivity(activity, options, userId, intent);
    }

    /**
     * Shows the file-transfer view only when shouldShowMiShare finds shareable files. Otherwise it
     * hides the view and nulls mMiShareView, which onDestroy uses as the sign that nothing was
     * registered.
     */
    private void initMiShareView() {
        mMiShareView = mAlertParams.mView.findViewById(R.id.miShareView);
        if (!shouldShowMiShare()) {
            setNotSupportCustomViewInVisibility();
            mMiShareView.setVisibility(View.GONE);
            mMiShareView = null;
            // In non-international, non-always mode the direct row was already removed, so the
            // divider above the app row is hidden as well.
            if (!Build.IS_INTERNATIONAL_BUILD && !mAlwaysUseOption) {
                View bottom_divider = mAlertParams.mView.findViewById(R.id.bottom_divider_1);
                bottom_divider.setVisibility(View.GONE);
            }
            return;
        }
        // The presenters' listeners write to entries 0 and 1 of mListChooserDatas, so the print
        // and cast entries are inserted before the listeners are registered.
        initPrintAndCast();
        mPrintPresenter.registerPrintListener(mPrintStatusListener);
        mCastPresenter.registerCastListener(mCastStatusListener);

        // Reaching this line means getFilesToShare found a non-empty file list, which already
        // required EXTRA_INTENT to be an Intent.
        Intent targetIntent = (Intent)mResolverActivity.getIntent().getExtras().getParcelable(Intent.EXTRA_INTENT);
        mMiShareView.showFileDetailGroup(true);
        mMiShareView.bind();
        // The target intent is handed to the view only when it carries EXTRA_PACKAGE_NAME;
        // otherwise the view gets null.
        mMiShareView.setIntent(targetIntent.hasExtra(Intent.EXTRA_PACKAGE_NAME) ? targetIntent
                : null);
        mMiShareView.setVisibility(View.VISIBLE);
        mMiShareView.setFiles(mFilesToMiShare);
        mPrintPresenter.setFiles(mFilesToMiShare);
        // Runs after print and cast have been added, so it decides with those two entries
        // included.
        setSupportCustomViewInVisibility();
    }

    /**
     * Hides divider 2 and the custom row when there are no custom actions, outside always-use
     * mode. The mode check matters because in always-use mode the row field is already null.
     * mAdapterCustom was created earlier in initGridViews, so this only hides and drops the view
     * reference.
     */
    private void setNotSupportCustomViewInVisibility() {
        if ((mResolverActivity.mListChooserDatas == null || mResolverActivity.mListChooserDatas.size() < 1)
                && !mAlwaysUseOption) {
            mAlertParams.mView.findViewById(R.id.bottom_divider_2).setVisibility(View.GONE);
            mRecyclerViewCustom.setVisibility(View.GONE);
            mRecyclerViewCustom = null;
        }
    }

    /**
     * Hides the custom row when print and cast are both INVALID and the list holds fewer than 3
     * entries. For example, with no caller actions the list holds 2 (print and cast), so the row
     * is hidden; one caller action makes it 3 and keeps the row. If either status is still null
     * the row stays.
     */
    private void setSupportCustomViewInVisibility() {
        if (mPrintStatus == PrintPresenter.PrintStatus.INVALID
                && mCastStatus == CastPresenter.CastStatus.INVALID
                && mResolverActivity.mListChooserDatas.size() < 3
                && !mAlwaysUseOption) {
            mAlertParams.mView.findViewById(R.id.bottom_divider_2).setVisibility(View.GONE);
            mRecyclerViewCustom.setVisibility(View.GONE);
            mRecyclerViewCustom = null;
        }
    }
    /**
     * Fetches the file list once if not yet known, and allows the transfer view only for a
     * non-empty list that MiShareTransmissionView.isMiAppStore does not flag.
     */
    private boolean shouldShowMiShare() {
        if (mFilesToMiShare == null) {
            mFilesToMiShare = getFilesToShare();
        }
        return mFilesToMiShare != null && !mFilesToMiShare.isEmpty()
                && !MiShareTransmissionView.isMiAppStore(mFilesToMiShare);
    }

    /**
     * Returns null when the transfer service is unavailable, when the activity intent has no
     * extras or no Intent under EXTRA_INTENT, or when that intent has no ClipData. Otherwise it
     * returns the URIs of the clip items that have one, which may be an empty list.
     */
    private List<Uri> getFilesToShare() {
        if (!MiShareConnectivity.isAvailable(mContext)) {
            return null;
        }
        Bundle bundle = mResolverActivity.getIntent().getExtras();
        if (bundle == null
                || bundle.getParcelable(Intent.EXTRA_INTENT) == null
                || !(bundle.getParcelable(Intent.EXTRA_INTENT) instanceof Intent)) {
            return null;
        }
        Intent targetIntent = bundle.getParcelable(Intent.EXTRA_INTENT);
        ClipData clipData = targetIntent.getClipData();
        if (clipData == null) {
            return null;
        }
        List<Uri> files = new ArrayList<>();
        int count = clipData.getItemCount();
        for (int i = 0; i < count; i++) {
            ClipData.Item item = clipData.getItemAt(i);
            if (item != null && item.getUri() != null) {
                files.add(item.getUri());
            }
        }
        return files;
    }

    /**
     * True on fold-screen devices whose current smallest width is at least 600dp; for example an
     * unfolded layout reporting 673dp qualifies and a folded one at 360dp does not.
     */
    private boolean isFoldDeviceInternal() {
        Configuration config = mContext.getResources().getConfiguration();
        int w = config.smallestScreenWidthDp;
        return MiuiAppSizeCompatModeStub.get().isFoldScreenDevice() && w >= 600;
    }

    /**
     * Hides both dividers unconditionally; used in always-use mode where the direct and custom
     * rows are gone.
     */
    private void maybeHideDivider() {
        View bottom_divider1 = mAlertParams.mView.findViewById(R.id.bottom_divider_1);
        View bottom_divider2 = mAlertParams.mView.findViewById(R.id.bottom_divider_2);
        bottom_divider1.setVisibility(View.GONE);
        bottom_divider2.setVisibility(View.GONE);
    }

    /**
     * Inserts print at index 0 and cast at index 1 of mListChooserDatas, pushing any caller
     * actions to index 2 and up. updatePrintListDatas, updateCastListDatas and the custom
     * adapter's position checks depend on these two indexes.
     */
    private void initPrintAndCast() {
        // The broadcasts are placeholders; clicks on these items are routed by their action string.
        String printdisplayLabel =
                mContext.getResources().getString(R.string.miuix_chooser_action_print_label);
        Intent printIntent = new Intent(MIUI_ACTION_PRINT);
        // Both PendingIntents use request code 0 but differ in action, so the system keeps them as
        // distinct broadcasts rather than reusing one.
        PendingIntent noEffectPrintPendingIntent = PendingIntent.getBroadcast(mContext, 0,
                printIntent, PendingIntent.FLAG_IMMUTABLE);
        mResolverActivity.mListChooserDatas.add(0, new ChooserAction.Builder(
                Icon.createWithResource(mContext, R.drawable.ic_print_darkmode),
                printdisplayLabel, noEffectPrintPendingIntent).build());

        String castdisplayLabel =
                mContext.getResources().getString(R.string.miuix_chooser_action_cast_label);
        Intent castIntent = new Intent(MIUI_ACTION_CAST);
        PendingIntent noEffectCastPendingIntent = PendingIntent.getBroadcast(mContext, 0,
                castIntent, PendingIntent.FLAG_IMMUTABLE);
        mResolverActivity.mListChooserDatas.add(1, new ChooserAction.Builder(
                Icon.createWithResource(mContext, R.drawable.ic_cast_darkmode),
                castdisplayLabel, noEffectCastPendingIntent).build());
    }

    /**
     * Creates the print and cast presenters and their listeners. Each status maps to an entry
     * state: INVALID hides the entry, and any other handled status shows it; DISABLE and CASTING
     * are then styled differently by the custom adapter.
     */
    private void initPrintAndCastListener() {
        mPrintPresenter = new PrintPresenter(mContext);
        mPrintStatusListener = new PrintPresenter.PrintStatusListener() {
            @Override
            public void onStatusChanged(PrintPresenter.PrintStatus status) {
                // The status is stored before the entry is updated, so the rebind triggered by
                // notifyItemChanged already sees the new value.
                mPrintStatus = status;
                if (status == PrintPresenter.PrintStatus.INVALID) {
                    updatePrintListDatas(R.drawable.ic_print_darkmode, false);
                } else if (status == PrintPresenter.PrintStatus.ENABLED) {
                    updatePrintListDatas(R.drawable.ic_print_darkmode, true);
                } else if (status == PrintPresenter.PrintStatus.DISABLE) {
                    updatePrintListDatas(R.drawable.ic_print_darkmode, true);
                }
            }

        };

        mCastPresenter = new CastPresenter(mContext);
        mCastStatusListener = new CastPresenter.CastStatusListener() {
            @Override
            public void onStatusChanged(CastPresenter.CastStatus status) {
                // Same pattern as print, but for index 1: IDLE and CASTING show the entry, and
                // INVALID hides it.
                mCastStatus = status;
                if (status == CastPresenter.CastStatus.INVALID) {
                    updateCastListDatas(R.drawable.ic_cast_darkmode, false);
                } else if (status == CastPresenter.CastStatus.IDLE) {
                    updateCastListDatas(R.drawable.ic_cast_darkmode, true);
                } else if (status == CastPresenter.CastStatus.CASTING) {
                    updateCastListDatas(R.drawable.ic_cast_darkmode, true);
                }
            }
        };
    }

    /**
     * Nulling both fields makes initGridViews skip creating their adapters and lets the other
     * visibility checks treat those rows as absent.
     */
    private void hideDirectAndCustomInOpenStyle() {
        mRecyclerViewDirect.setVisibility(View.GONE);
        mRecyclerViewCustom.setVisibility(View.GONE);
        mRecyclerViewDirect = null;
        mRecyclerViewCustom = null;
    }

    /**
     * Both buttons set a dismiss listener and then dismiss the dialog, so the launch runs after
     * the dialog closes and uses mChosenIndex as it is at that moment. The second argument to
     * startSelected is true for Always and false for Once, and the analytics category is "always"
     * or "once" to match.
     */
    private void setupAlwaysButtonBar(ViewGroup buttonLayout) {
        final Button alwayUseBtn = (Button) buttonLayout.findViewById(com.android.internal.R.id.button_always);
        alwayUseBtn.setVisibility(View.VISIBLE);
        alwayUseBtn.setOnClickListener(v -> {
            mResolverActivity.setOnDismissListener(() -> {
                mResolverActivity.startSelected(mChosenIndex, true, false);
                sendItemSelectedAnalyticsBroadcast(
                        mAdapter.mDisplayList,
                        mChosenIndex,
                        true,
                        "always");
            });
            mResolverActivity.dismissDialog();
        });
        final Button onceUseBtn = (Button) buttonLayout.findViewById(com.android.internal.R.id.button_once);
        onceUseBtn.setVisibility(View.VISIBLE);
        onceUseBtn.setOnClickListener(v -> {
            mResolverActivity.setOnDismissListener(() -> {
                mResolverActivity.startSelected(mChosenIndex, false, false);
                sendItemSelectedAnalyticsBroadcast(
                        mAdapter.mDisplayList,
                        mChosenIndex,
                        true,
                        "once");
            });
            mResolverActivity.dismissDialog();
        });
    }

    /**
     * Builds the dialog content. It registers the package monitor, computes icon sizes, inflates
     * the layout, and hides rows by mode. It may auto-launch a single target and finish; otherwise
     * it shows either the empty message or the full chooser.
     */
    @Override
    public void configureContentView(List<Intent> payloadIntents, Intent[] initialIntents,
                                    List<ResolveInfo> rList) {
        // Registered before any early return; the auto-launch path below unregisters it again.
        mPackageMonitor.register(mContext, mResolverActivity.getMainLooper(), false);
        ActivityManager am = (ActivityManager) mResolverActivity.getSystemService(
                Context.ACTIVITY_SERVICE);
        mIconDpi = am.getLauncherLargeIconDensity();
        mIconSize = am.getLauncherLargeIconSize();
        // On big or unfolded screens the icon shrinks by twice the subtraction dimension, one step
        // per side.
        if (mResolverActivity.isClosable(mContext) || isFoldDeviceInternal())
            mIconSize -= mContext.getResources().getDimensionPixelSize(R.dimen.icon_size_subtraction_in_big_screen) * 2;

        mMaskColor = mResolverActivity.getResources().getColor(R.color.miuix_appcompat_mask_icon_all_light);
        mIconFactory = IconDrawableFactory.newInstance(mContext, true);
        // Replaces the alert's content view; all row, divider, card and car-view lookups after
        // this point search this inflated layout.
        mAlertParams.mView = LayoutInflater.from(mContext).inflate(R.layout.miuix_chooser_row, null);
        mRecyclerViewDirect = (RecyclerView) mAlertParams.mView.findViewById(R.id.mi_chooser_row_direct);
        mRecyclerView = (RecyclerView) mAlertParams.mView.findViewById(R.id.mi_chooser_row_app);
        mRecyclerViewCustom = (RecyclerView) mAlertParams.mView.findViewById(R.id.mi_chooser_row_custom);
        // Needs mRecyclerView to be looked up first, because it becomes the spring-back target.
        initSpringBackContainer();

        // Always-use mode hides the direct and custom rows and both dividers. Non-international
        // non-always mode hides only the direct row. International non-always mode keeps all three
        // rows.
        if (mAlwaysUseOption) {
            hideDirectAndCustomInOpenStyle();
            maybeHideDivider();
        }
        if (!Build.IS_INTERNATIONAL_BUILD && !mAlwaysUseOption) {
            mRecyclerViewDirect.setVisibility(View.GONE);
            mRecyclerViewDirect = null;
        }
        boolean rebuildCompleted = mAdapter.rebuildList(true);
        Slog.d(TAG, "rebuildCompleted: " + rebuildCompleted);
        int count = mAdapter.getUnfilteredCount();
        shouldShowCarShareView = false;
        // Auto-launch applies only when the rebuild finished, exactly one unfiltered target
        // exists, and there is no other-profile entry; the activity then decides through
        // shouldAutoLaunchSingleChoice.
        if (rebuildCompleted && count == 1 && mAdapter.getOtherProfile() == null) {
            TargetInfo target = mAdapter.targetInfoForPosition(0, false);
            if (mResolverActivity.shouldAutoLaunchSingleChoice(target)) {
                mResolverActivity.safelyStartActivity(target);
                mPackageMonitor.unregister();
                // Records on the activity that the monitor is no longer registered, after the
                // explicit unregister on the line above.
                mResolverActivity.mRegistered = false;
                mResolverActivity.finish();
                return;
            }
        }

        initIconParams();

        // No targets and no placeholders: the dialog shows only the noApplications message and no
        // rows are set up.
        if (count == 0 && mAdapter.getPlaceholderCount() == 0) {
            mAlertParams.mMessage = mContext.getText(R.string.noApplications);
        } else {
            // Order matters here. The presenters must exist before initMiShareView registers their
            // listeners. The recommendation card must set mChosenView before the app row binds, or
            // position 0 of the row would take the selection.
            initPrintAndCastListener();
            bindOfficalRecommendView();
            initGridViews();
            initMiShareView();
            // From here a successful car-control init may build the car share view.
            shouldShowCarShareView = true;
            mResolverActivity.onPrepareAdapterView(null, mAdapter);
            if (mAlwaysUseOption) {
                ViewGroup buttonLayout = mAlertParams.mView.findViewById(com.android.internal.R.id.button_bar);

                setupAlwaysButtonBar(buttonLayout);
            } else {
                // Outside always-use mode the button bar is replaced by a cancel button whose
                // listener does nothing itself.
                mAlertParams.mNegativeButtonText = mContext.getResources().getString(
                        android.R.string.cancel);
                mAlertParams.mNegativeButtonListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                };
            }
        }
    }

    /**
     * Looks up SpringBackLayout by name through the activity's class loader and calls setTarget
     * with the app row and setScrollOrientation with 1 by reflection. Any failure is logged at
     * info level and the container keeps its defaults.
     */
    private void initSpringBackContainer() {
        final ViewGroup springBack = mAlertParams.mView.findViewById(R.id.spring_back);
        try {
            Class<?> SpringBackLayoutClazz = Class.forName("miuix.springback.view.SpringBackLayout",
                    true, mResolverActivity.getClassLoader());
            final Method setTarget = SpringBackLayoutClazz.getDeclaredMethod("setTarget",
                    View.class);
            setTarget.setAccessible(true);
            final Method setScrollOrientation = SpringBackLayoutClazz.getDeclaredMethod(
                    "setScrollOrientation", int.class);
            setScrollOrientation.setAccessible(true);

            setTarget.invoke(springBack, mRecyclerView);
            setScrollOrientation.invoke(springBack, 1);
        } catch (Exception e) {
            Slog.i(TAG, "initSpringBackContainer failed: ", e);
        }
    }

    /**
     * Attaches the click listener either way. When a car is connected it shows the view and asks
     * the manager for the search result, whose onCarFound then posts the show message that fills
     * in name and icon.
     */
    public void initCarShareView(boolean isCarConnected) {
        mMiCarShareView = (LinearLayout) mAlertParams.mView.findViewById(R.id.miuix_car_share_inflater);
        mMiCarShareView.setOnClickListener(mMiCarShareListener);
        if (isCarConnected) {
            Log.d(TAG, "show car share view");
            if (mCarControlManager != null) {
                mCarControlManager.getSearchResult(mFindCallback);
            }
            mMiCarShareView.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "do not show car share view");
            mMiCarShareView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the handler's looper. For show it sets the formatted subtitle and, when an icon URI
     * is known, decodes it on the icon view's message queue. For hide it clears the stored name
     * and icon and empties the text.
     */
    public void showCarShareView(boolean mShow) {
        Log.d(TAG, "Car View mShow=" + mShow);
        mShareCarTextView = (TextView) mAlertParams.mView.findViewById(R.id.share_car_textview);
        mShareCarIconView = (ImageView) mAlertParams.mView.findViewById(R.id.share_car_iconview);
        if (mShow) {
            String mShareCarSubInfo = String.format(getApplicationContext().getResources().getString(R.string.car_share_subinfo), mShareCarName);
            if (mShareCarTextView != null) {
                mShareCarTextView.setText(mShareCarSubInfo);
            }
            // Without an icon view or a non-empty URI the subtitle is still set, but no icon load
            // is queued.
            if (mShareCarIconView == null || mShareCarIcon == null || mShareCarIcon.length() == 0) {
                return;
            }
            mShareCarIconView.post(new Runnable() {
                @Override
                public void run() {
                    InputStream inputStream = null;
                    try {
                        // Prefers mContext's content resolver and falls back to the application
                        // context's one when mContext is null.
                        inputStream = mContext != null ? mContext.getContentResolver().openInputStream(Uri.parse(mShareCarIcon)) : getApplicationContext().getContentResolver().openInputStream(Uri.parse(mShareCarIcon));
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        if (bitmap != null && mShareCarIconView != null) {
                            mShareCarIconView.setImageBitmap(bitmap);
                        }
                        // The stream is closed on each exit path; a FileNotFoundException is
                        // printed and leaves the icon unchanged, and any other Throwable is
                        // rethrown after closing.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e3) {
                                e3.printStackTrace();
                            }
                        }
                    } catch (FileNotFoundException e4) {
                        e4.printStackTrace();
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e5) {
                                e5.printStackTrace();
                            }
                        }
                    } catch (Throwable th) {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e6) {
                                e6.printStackTrace();
                            }
                        }
                        throw th;
                    }
                }
            });
            return;
        }
        mShareCarName = "";
        mShareCarIcon = "";
        mShareCarTextView.setText(mShareCarName);
    }

    /**
     * Recomputes mIconDpi and mIconSize from the launcher icon values, with the same big-screen
     * reduction as configureContentView.
     */
    protected void initIconParams() {
        ActivityManager am = (ActivityManager) mResolverActivity.getSystemService(
                Context.ACTIVITY_SERVICE);
        mIconDpi = am.getLauncherLargeIconDensity();
        mIconSize = am.getLauncherLargeIconSize();
        if (mResolverActivity.isClosable(mContext) || isFoldDeviceInternal())
            mIconSize -= mContext.getResources()
                    .getDimensionPixelSize(
                            R.dimen.icon_size_subtraction_in_big_screen) * 2;
    }

    /**
     * Adds the chosen index, whether a recommendation was shown, the selection category and the
     * referrer to the shared analytics bundle, then broadcasts it to the targets that opted in
     * through META_KEY_RESOLVER_ITEM_SELECT.
     */
    @Override
    public void sendItemSelectedAnalyticsBroadcast(List<DisplayResolveInfo> displayResolveInfos, int index, boolean hasOfficalRecommendation, String selectCategory) {
        Bundle extras = collectAnalyticsData(displayResolveInfos);
        extras.putInt("selectedItem", index);
        extras.putBoolean("hasOfficalRecommendation", hasOfficalRecommendation);
        extras.putString("selectedType", selectCategory);
        extras.putString("refApp", mResolverActivity.mReferrerPackage);
        sendAnalyticBroadcast(displayResolveInfos, META_KEY_RESOLVER_ITEM_SELECT, extras);
    }

    /**
     * Sends the "shown" event with the same base bundle, to targets whose meta-data declares
     * META_KEY_RESOLVER_SHOWN.
     */
    private void sendResolverShownAnalyticsBroadcast(List<DisplayResolveInfo> displayResolveInfos, boolean hasOfficalRecommendation) {
        Bundle extras = collectAnalyticsData(displayResolveInfos);
        extras.putBoolean("hasOfficalRecommendation", hasOfficalRecommendation);
        extras.putString("refApp", mResolverActivity.mReferrerPackage);
        sendAnalyticBroadcast(displayResolveInfos, META_KEY_RESOLVER_SHOWN, extras);
    }

    /**
     * chooserId is the activity's hashCode, so the shown and selected events from one dialog carry
     * the same id. displayPackages lists the package of each entry in list order, duplicates
     * included.
     */
    private Bundle collectAnalyticsData(List<DisplayResolveInfo> displayResolveInfos) {
        ArrayList<String> displayPackages = new ArrayList<>();
        for (DisplayResolveInfo displayResolveInfo : displayResolveInfos) {
            displayPackages.add(displayResolveInfo.getResolveInfo().activityInfo.packageName);
        }
        Bundle extras = new Bundle();
        extras.putStringArrayList("displayPackages", displayPackages);
        extras.putInt("chooserId", mResolverActivity.hashCode());
        extras.putBoolean("recommendFirstItem", mRecommendFirstItem);
        extras.putInt("maxCountPerScreen", mMaxPerScreen);
        return extras;
    }

    /**
     * Only entries whose activity meta-data maps the given key to an action string get a
     * broadcast. Each broadcast is limited to that entry's package and can only be received by
     * holders of the named permission. With three entries where one declares the key, exactly one
     * broadcast is sent.
     */
    private void sendAnalyticBroadcast(List<DisplayResolveInfo> displayResolveInfos, String action, Bundle extras) {
        for (DisplayResolveInfo displayResolveInfo : displayResolveInfos) {
            Bundle metaData = displayResolveInfo.getResolveInfo().activityInfo.metaData;
            String intentAction = metaData != null ? metaData.getString(action) : null;
            if (intentAction == null) {
                continue;
            }
            Intent intent = new Intent(intentAction);
            intent.putExtras(extras);
            intent.setPackage(displayResolveInfo.getResolveInfo().activityInfo.packageName);
            mContext.sendBroadcast(intent, "miui.permission.USE_INTERNAL_GENERAL_API");
        }
    }

    /**
     * Shows the recommendation card only in always-use mode on non-international builds, when a
     * system browser, video player or doc app is present and the list has a first entry. It then
     * drops the per-screen limit to 4.
     */
    public void bindOfficalRecommendView() {
        if (mAdapter != null && hasOfficalRecommendation() && getRecommendItem() != null) {
            mRecommendOfficalLayout = (RelativeLayout) mAlertParams.mView.findViewById(R.id.official_recommend_chooser);
            mMaxPerScreen = MAX_OFFICAL_RECOMMEND_PER_SCREEN;
            mRecommendOfficalLayout.setVisibility(View.VISIBLE);
            initOfficalRecommendView(mRecommendOfficalLayout);
            return;
        }
    }

    /**
     * Sets the card up as the initial selection with index 0 and shrinks mIconSize to the card's
     * icon dimension. If the first entry's icon is not loaded yet, it starts a task whose null
     * adapter makes it call bindOfficalRecommendIcon when done.
     */
    private void initOfficalRecommendView(RelativeLayout recommendOfficalLayout) {
        mIconSize = mContext.getResources().getDimensionPixelSize(R.dimen.chooser_offical_recommend_icon_size);
        mOfficalRecommendIconIV = recommendOfficalLayout.findViewById(R.id.offical_recommend_icon);
        mOfficalRecommendNameTV = recommendOfficalLayout.findViewById(R.id.offical_recommend_name);
        mResolverRecommendTagTv = recommendOfficalLayout.findViewById(R.id.offical_recommend_tag);
        mOfficalRecommendRl = recommendOfficalLayout.findViewById(R.id.offical_recommend_rl);
        mOfficalRecommendRl.setSelected(true);
        mChosenView = mOfficalRecommendRl;
        mChosenIndex = 0;
        TargetInfo recommendInfo = getRecommendItem();
        if (recommendInfo instanceof DisplayResolveInfo) {
            DisplayResolveInfo recommendDri = (DisplayResolveInfo) recommendInfo;
            if (!recommendDri.hasDisplayIcon()) {
                new LoadAdapterIconTask(null, recommendDri).execute();
            }
        }
        bindOfficalRecommendIcon();
        mOfficalRecommendRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the already-selected card, or clicking when nothing is selected,
                // changes nothing.
                if (mChosenView == v || mChosenView == null) {
                    return;
                }
                mChosenView.setSelected(false);
                v.setSelected(true);
                mChosenView = v;
                mChosenIndex = 0;
            }
        });
        mOfficalRecommendRl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The long press passes position -1 with the flag true; what entry that yields is
                // decided by the adapter's resolveInfoForPosition.
                ResolveInfo ri = mAdapter.resolveInfoForPosition(-1, true);
                mResolverActivity.showTargetDetails(ri);
                return true;
            }
        });
    }

    /**
     * Maps enabled to state 0 and disabled to state 1. For example, a print status of INVALID
     * calls this with false, the state becomes 1, and the custom adapter hides the entry's icon,
     * text and background.
     */
    public void updatePrintListDatas(int id, boolean enabled) {
        ChooserAction data = mResolverActivity.mListChooserDatas.get(0);
        data.setIcon(Icon.createWithResource(mContext, id));
        int stat = !enabled ? 1 : 0;
        data.setState(stat);
        // mAdapterCustom is created only if mRecyclerViewCustom was still non-null in
        // initGridViews; without it only the data entry is updated.
        if (mAdapterCustom != null) {
            mAdapterCustom.notifyItemChanged(0);
        }
    }

    /**
     * Same mapping as updatePrintListDatas, applied to the cast entry at index 1.
     */
    public void updateCastListDatas(int id, boolean enabled) {
        ChooserAction data = mResolverActivity.mListChooserDatas.get(1);
        data.setIcon(Icon.createWithResource(mContext, id));
        int stat = !enabled ? 1 : 0;
        data.setState(stat);
        if (mAdapterCustom != null) {
            mAdapterCustom.notifyItemChanged(1);
        }
    }

    /**
     * Sets each still-present row to a horizontal, fixed-size list with nested scrolling off. Only
     * the app row gets a scroll listener, which applies a refresh that was deferred while it was
     * scrolling.
     */
    public void initGridViews() {
        if (mRecyclerViewDirect != null) {
            mRecyclerViewDirect.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            mAdapterDirect = new ResolverActivityStubImpl.ChooserGridAdapterDirect();
            mRecyclerViewDirect.setHasFixedSize(true);
            mRecyclerViewDirect.setNestedScrollingEnabled(false);
            mRecyclerViewDirect.setAdapter(mAdapterDirect);
        }

        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            mAdapterApp = new ResolverActivityStubImpl.ChooserGridAdapter();
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setNestedScrollingEnabled(false);
            mRecyclerView.setAdapter(mAdapterApp);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // notifyAppDataListSetChanged only sets isRefreshDataOnIdle while the row
                    // scrolls; this listener performs that refresh once the row settles to idle.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && isRefreshDataOnIdle) {
                        notifyAppDataListSetChanged();
                    }
                }
            });
        }

        if (mRecyclerViewCustom != null) {
            mRecyclerViewCustom.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            mAdapterCustom = new ResolverActivityStubImpl.ChooserGridAdapterCustom();
            mRecyclerViewCustom.setHasFixedSize(true);
            mRecyclerViewCustom.setNestedScrollingEnabled(false);
            mRecyclerViewCustom.setAdapter(mAdapterCustom);
        }

    }

    /**
     * Starts at most one load per target: a repeated bind finds the stored task and neither
     * creates nor executes another.
     */
    private void loadDirectShareIcon(SelectableTargetInfo info) {
        ResolverActivityStubImpl.LoadDirectShareIconTask task = mIconLoaders.get(info);
        if (task == null) {
            task = createLoadDirectShareIconTask(info);
            mIconLoaders.put(info, task);
            task.loadIcon();
        }
    }

    /**
     * Factory hook for the direct-share icon task; loadDirectShareIcon calls it once per target.
     */
    protected ResolverActivityStubImpl.LoadDirectShareIconTask createLoadDirectShareIconTask(SelectableTargetInfo info) {
        return new ResolverActivityStubImpl.LoadDirectShareIconTask(info);
    }

    /**
     * Loads the drawable at mIconDpi; a missing resource yields null, so callers fall through to
     * their next option.
     */
    Drawable getIcon(Resources res, int resId) {
        Drawable result;
        try {
            result = res.getDrawableForDensity(resId, mIconDpi);
        } catch (Resources.NotFoundException e) {
            result = null;
        }

        return result;
    }

    /**
     * Tries three sources in order: the resolve package's icon when both it and ri.icon are set,
     * then the resolved icon resource from the activity's own package, then the badged application
     * icon. A NameNotFoundException is logged and also falls through to the badged icon.
     */
    Drawable loadIconForResolveInfo(ResolveInfo ri) {
        try {
            if (ri.resolvePackageName != null && ri.icon != 0) {
                Drawable dr = getIcon(mResolverActivity.mPm.getResourcesForApplication(
                        ri.resolvePackageName), ri.icon);
                if (dr != null) {
                    return mIconFactory.getShadowedIcon(dr);
                }

            }
            final int iconRes = ri.getIconResource();
            if (iconRes != 0) {
                final Drawable dr = getIcon(mResolverActivity.mPm.getResourcesForApplication(
                        ri.activityInfo.packageName), iconRes);
                if (dr != null) {
                    return mIconFactory.getShadowedIcon(dr);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Couldn't find resources for package", e);
        }

        return mIconFactory.getBadgedIcon(ri.activityInfo.applicationInfo);
    }

    @Override
    public void bindProfileView() {
        // Uses the activity's mProfileView. When no other-profile entry exists the view is hidden;
        // otherwise it shows the current icon at once and, if that icon is not loaded yet, starts
        // a task that sets it when ready.
        final DisplayResolveInfo dri = mAdapter.getOtherProfile();
        if (dri != null) {
            mResolverActivity.mProfileView.setVisibility(View.VISIBLE);
            final ImageView icon = (ImageView) mResolverActivity.mProfileView.findViewById(
                    R.id.icon);
            final TextView text = (TextView) mResolverActivity.mProfileView.findViewById(
                    android.R.id.text1);
            if (!dri.hasDisplayIcon()) {
                new LoadIconIntoViewTask(dri, icon).execute();
            }
            icon.setImageDrawable(dri.getDisplayIcon(mContext));
            text.setText(dri.getDisplayLabel());
        } else {
            mResolverActivity.mProfileView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until the first entry's icon has loaded; the recommendation icon task calls
     * this again at that point. Browser packages get a fixed "default browser" label, and the
     * video package gets its own tag colour and backgrounds.
     */
    private void bindOfficalRecommendIcon() {
        TargetInfo recommendInfo = getRecommendItem();
        if (recommendInfo == null) {
            return;
        }
        if (recommendInfo instanceof DisplayResolveInfo && !((DisplayResolveInfo) recommendInfo).hasDisplayIcon()) {
            return;
        }

        mResolverRecommendTagTv.setTextColor(mContext.getResources().getColor(R.color.recommend_tag_color_normal));
        mOfficalRecommendIconIV.setImageDrawable(recommendInfo.getDisplayIcon(mContext));
        // A null label is shown as an empty string instead of being passed to setText as null.
        CharSequence displayLabel = recommendInfo.getDisplayLabel() == null ? "" : recommendInfo.getDisplayLabel().toString();
        mOfficalRecommendRl.setBackgroundResource(R.drawable.miuix_chooser_row_offical_recommend);
        mResolverRecommendTagTv.setBackgroundResource(R.drawable.miuix_chooser_row_offical_recommend_tag);
        if (PACKAGE_NAME_BROWSER.equals(recommendInfo.getResolveInfo().activityInfo.packageName)
                || PACKAGE_NAME_BROWSER_NEW.equals(recommendInfo.getResolveInfo().activityInfo.packageName)) {
            displayLabel = mContext.getResources().getString(R.string.miuix_chooser_default_browser);
        } else if (PACKAGE_NAME_VIDEOPLAYER.equals(recommendInfo.getResolveInfo().activityInfo.packageName)) {
            mResolverRecommendTagTv.setBackgroundResource(R.drawable.miuix_chooser_row_offical_videoplayer_recommend_tag);
            mResolverRecommendTagTv.setTextColor(mContext.getResources().getColor(R.color.recommend_tag_color_video));
            mOfficalRecommendRl.setBackgroundResource(R.drawable.miuix_chooser_row_offical_videoplayer_recommend);
        }
        mOfficalRecommendNameTV.setText(displayLabel);
    }

    /**
     * After the base class stores the icon and refreshes the app row, this also puts the icon
     * straight into the given view.
     */
    class LoadIconIntoViewTask extends LoadIconTask {
        private final ImageView mTargetView;

        public LoadIconIntoViewTask(DisplayResolveInfo dri, ImageView target) {
            super(dri);
            mTargetView = target;
        }

        @Override
        protected void onPostExecute(Drawable d) {
            super.onPostExecute(d);
            mTargetView.setImageDrawable((d));
        }
    }

    /**
     * With a null adapter the task only rebinds the recommendation card when done. With an adapter
     * it rebinds the profile view if this entry is the other-profile entry, then notifies that
     * adapter.
     */
    class LoadAdapterIconTask extends LoadIconTask {
        private BaseAdapter adapter;
        private boolean bindIconOnly;

        public LoadAdapterIconTask(DisplayResolveInfo dri) {
            this(null, dri);
            bindIconOnly = false;
        }

        public LoadAdapterIconTask(BaseAdapter adapter, DisplayResolveInfo dri) {
            super(dri);
            this.adapter = adapter;
            bindIconOnly = adapter == null;
        }

        @Override
        protected void onPostExecute(Drawable d) {
            super.onPostExecute(d);
            if (bindIconOnly) {
                bindOfficalRecommendIcon();
                return;
            }
            // Identity comparison: the profile view is rebound only when the loaded entry is the
            // very object the adapter returns as its other profile.
            if (mResolverActivity.mProfileView != null && mAdapter.getOtherProfile() == mDisplayResolveInfo) {
                bindProfileView();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the unbadged activity icon off the main thread. When the activity's showUserIcon is
     * USER_NULL it adds the user badge for the app's user. onPostExecute, on the main thread,
     * stores the icon and refreshes the app row.
     */
    abstract class LoadIconTask extends AsyncTask<Void, Void, Drawable> {
        private final ResolveInfo mResolveInfo;
        protected final DisplayResolveInfo mDisplayResolveInfo;

        public LoadIconTask(DisplayResolveInfo dri) {
            mDisplayResolveInfo = dri;
            mResolveInfo = dri.getResolveInfo();
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            Log.d(TAG, "LoadIconTask::doInBackground " + mResolveInfo.toString());
            // UserHandle.getUserId divides the uid by the per-user range of 100000; for example
            // uid 1010123 gives user 10, whose badge is applied.
            final int uid = mResolveInfo.activityInfo.applicationInfo.uid;
            Drawable dr = mContext.getPackageManager()
                    .loadUnbadgedItemIcon(mResolveInfo.activityInfo, mResolveInfo.activityInfo.applicationInfo);
            if (mResolveInfo.activityInfo.showUserIcon == UserHandle.USER_NULL) {
                Drawable badgedIcon = mContext.getPackageManager()
                            .getUserBadgedIcon(dr, new UserHandle(
                                    UserHandle.getUserId(uid)));
                dr = badgedIcon;
            }
            return dr;
        }

        @Override
        protected void onPostExecute(Drawable d) {
            Log.d(TAG, "LoadIconTask::onPostExecute " + mDisplayResolveInfo.getResolveInfo());
            mDisplayResolveInfo.setDisplayIcon(d);
            // Every icon load ends by refreshing the app row through mAdapterApp, whichever
            // subclass started it.
            mAdapterApp.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // mMiShareView is non-null only when initMiShareView took the branch that registered both
        // presenter listeners, so unbinding and unregistering are paired with that branch.
        if (mMiShareView != null) {
            mMiShareView.unbind();
            mPrintPresenter.unregisterPrintListener(mPrintStatusListener);
            mCastPresenter.unregisterCastListener(mCastStatusListener);
        }
        if (mCarControlManager != null) {
            mCarControlManager.destroy();
        }
        mCarControlManager = null;
        mFindCallback = null;
        mControlCallback = null;
        mInitListener = null;
        // Removing the queued show, hide and toast messages keeps them from acting on the finished
        // activity.
        if (mCarControlHandler != null) {
            mCarControlHandler.removeAllMessages();
        }
    }

    /**
     * Caches the views of one chooser row item: the item itself, two text views, the icon, the
     * background image and the badge.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        public View itemview;
        public TextView text;
        public TextView text2;
        public ImageView icon;
        public ImageView background;
        public ImageView badge;
        public ViewHolder(View view) {
            super(view);
            itemview = view;
            text = view.findViewById(android.R.id.text1);
            text2 = view.findViewById(android.R.id.text2);
            icon = view.findViewById(android.R.id.icon);
            background = view.findViewById(android.R.id.background);
            badge = view.findViewById(R.id.badge);
        }
    }

    /**
     * Binds the adapter's service targets (direct-share targets) into the direct row. getItemCount
     * reads mServiceTargets.size() directly.
     */
    public final class ChooserGridAdapterDirect extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ChooserGridAdapterDirect() {
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.miuix_chooser_row_item,parent,false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (mAdapter.mServiceTargets != null && mAdapter.mServiceTargets.size() > 0) {
                MaskLayout mask = ((ViewHolder)holder).itemview.findViewById(R.id.mask_layout);
                // Items are unmasked (transparent) when a recommendation is active and tinted with
                // mMaskColor otherwise; the same rule is used in all three rows.
                mask.setMaskColor(mRecommendable ? mContext.getResources().getColor(android.R.color.transparent) : mMaskColor);
                ((ViewHolder)holder).background.setVisibility(View.GONE);
                ((ViewHolder)holder).text2.setVisibility(View.GONE);
                ((ViewHolder)holder).text.setText(mAdapter.mServiceTargets.get(position).getDisplayLabel());
                SelectableTargetInfo sti;
                // Only SelectableTargetInfo items get an icon load and an icon update; other
                // target types leave the icon view untouched.
                if (mAdapter.mServiceTargets.get(position) instanceof SelectableTargetInfo) {
                    sti = (SelectableTargetInfo)mAdapter.mServiceTargets.get(position);
                    loadDirectShareIcon(sti);
                    ((ViewHolder)holder).icon.setImageDrawable(mAdapter.mServiceTargets.get(position).getDisplayIcon(mContext));
                }
                ((ViewHolder)holder).itemview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MiuiResolverActivity.ItemClickListener itemClickListener = mResolverActivity.new ItemClickListener();
                        // Sets the show flag before dispatching the click, so
                        // getServiceTargetCountLegacy counts service targets while the click
                        // listener resolves the position.
                        mAdapter.mResolverListStub.setShowServiceTargets(true);
                        itemClickListener.onItemClick(null, ((ViewHolder)holder).itemview, position, position);
                    }
                });
            }

        }


        @Override
        public int getItemCount() {
            return mAdapter.mServiceTargets.size();
        }
    }

    /**
     * Binds mListChooserDatas into the custom row: print at 0, cast at 1, then the caller's
     * actions. Clicks are routed by the PendingIntent's action string.
     */
    public final class ChooserGridAdapterCustom extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ChooserGridAdapterCustom() {
        }
        @Override
        public ResolverActivityStubImpl.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.miuix_chooser_row_item,parent,false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (mResolverActivity.mListChooserDatas == null || mResolverActivity.mListChooserDatas.size() <= 0) {
                return;
            }

            MaskLayout mask = ((ViewHolder)holder).itemview.findViewById(R.id.mask_layout);
            mask.setMaskColor(mRecommendable ? mContext.getResources().getColor(android.R.color.transparent) : mMaskColor);
            ChooserAction listChooserData = mResolverActivity.mListChooserDatas.get(position);
            // State 0 shows the entry; any other state hides the icon, text and background, which
            // is how updatePrintListDatas and updateCastListDatas hide an INVALID print or cast
            // entry.
            int viewVisibility = listChooserData.getState() == 0
                    ? View.VISIBLE : View.GONE;
            ((ViewHolder)holder).icon.setVisibility(viewVisibility);
            ((ViewHolder)holder).text.setVisibility(viewVisibility);
            ((ViewHolder)holder).text2.setVisibility(View.GONE);
            ((ViewHolder)holder).text.setText(listChooserData.getLabel());
            ((ViewHolder) holder).background.setVisibility(viewVisibility);
            ViewGroup.LayoutParams layoutParams = ((ViewHolder) holder).icon.getLayoutParams();
            layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.browser_list_icon_size);
            layoutParams.width = mContext.getResources().getDimensionPixelSize(285671613);
            ((ViewHolder) holder).icon.setLayoutParams(layoutParams);
            ((ViewHolder) holder).icon.setColorFilter(mContext.getResources().getColor(R.color.chooserAction_common));
            ((ViewHolder) holder).background.setBackground(mContext.getResources().getDrawable(R.drawable.action_button_bg));
            // Outside night mode a DISABLE print status tints icon 0 with the disabled colour, and
            // a CASTING cast status gives icon 1 the cast colour and background.
            if (mPrintStatus == PrintPresenter.PrintStatus.DISABLE && position == 0) {
                ((ViewHolder) holder).icon.setColorFilter(mContext.getResources().getColor(R.color.chooser_action_disable));
            }
            if (mCastStatus == CastPresenter.CastStatus.CASTING && position == 1) {
                ((ViewHolder) holder).icon.setColorFilter(mContext.getResources().getColor(R.color.chooserAction_cast));
                ((ViewHolder) holder).background.setBackground(mContext.getResources().getDrawable(R.drawable.action_button_bg_cast));
            }
            // Night mode overrides the tint and background set above. A disabled print icon is
            // then shown at alpha 0.3 with force-dark off, and only the casting background is
            // restored for the cast entry.
            if ((mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES) {
                ((ViewHolder) holder).icon.setColorFilter(mContext.getResources().getColor(R.color.chooserAction_darkmode));
                ((ViewHolder) holder).background.setBackground(mContext.getResources().getDrawable(R.drawable.action_button_bg));
                if (mPrintStatus == PrintPresenter.PrintStatus.DISABLE && position == 0) {
                    ((ViewHolder) holder).icon.setForceDarkAllowed(false);
                    ((ViewHolder) holder).icon.setAlpha(0.3f);
                }
                if (mCastStatus == CastPresenter.CastStatus.CASTING && position == 1) {
                    ((ViewHolder) holder).background.setBackground(mContext.getResources().getDrawable(R.drawable.action_button_bg_cast));
                }
            }
            ((ViewHolder) holder).icon.setBackgroundColor(
                    mContext.getResources().getColor(R.color.transparent));
            ((ViewHolder) holder).icon.setImageIcon(listChooserData.getIcon());
            // The print and cast placeholders open their presenters. Any other action is sent with
            // a no-animation option and then the chooser finishes; a cancelled PendingIntent is
            // only logged and the chooser still finishes.
            final PendingIntent action = listChooserData.getAction();
            if (action.getIntent().getAction() == MIUI_ACTION_PRINT) {
                ((ViewHolder)holder).itemview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPrintPresenter.onPrintClick(v);
                    }
                });
            } else if (action.getIntent().getAction() == MIUI_ACTION_CAST) {
                ((ViewHolder)holder).itemview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCastPresenter.onCastClick(v);
                    }
                });
            } else {
                ((ViewHolder)holder).itemview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            action.send(null, 0, null, null, null, null,
                                    ActivityOptions.makeCustomAnimation(mContext, 0, 0).toBundle());
                        } catch (PendingIntent.CanceledException e) {
                            Log.d(TAG, "Custom action, " + mResolverActivity.mListChooserDatas.get(position).getLabel()
                                    + ", has been cancelled");
                        }
                        mResolverActivity.finish();
                    }
                });
            }

        }


        @Override
        public int getItemCount() {
            return mResolverActivity.mListChooserDatas.size();
        }
    }

    /**
     * Binds the mDisplayList copy into the app row. Items with no icon yet start an icon load;
     * click and long click both go to the activity's ItemClickListener with the same position.
     */
    public final class ChooserGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ChooserGridAdapter() {
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.miuix_chooser_row_item,parent,false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (mDisplayList == null || mDisplayList.size() <= 0) {
                return;
            }

            MaskLayout mask = ((ViewHolder)holder).itemview.findViewById(R.id.mask_layout);
            mask.setMaskColor(mRecommendable ? mContext.getResources().getColor(android.R.color.transparent) : mMaskColor);
            ((ViewHolder)holder).background.setVisibility(View.GONE);
            ((ViewHolder)holder).text2.setVisibility(View.GONE);
            ((ViewHolder)holder).text.setText(mDisplayList.get(position).getDisplayLabel());
            if (mDisplayList.get(position) instanceof DisplayResolveInfo &&
                    !((DisplayResolveInfo) mDisplayList.get(position)).hasDisplayIcon()) {
                // Passes mAdapter, so the finished load notifies the list adapter and, through the
                // base class, mAdapterApp.
                new LoadAdapterIconTask(mAdapter, (DisplayResolveInfo) mDisplayList.get(position)).execute();
            }
            ((ViewHolder)holder).icon.setImageDrawable(mDisplayList.get(position).getDisplayIcon(mContext));
            ((ViewHolder)holder).itemview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MiuiResolverActivity.ItemClickListener itemClickListener = mResolverActivity.new ItemClickListener();
                    itemClickListener.onItemClick(null,((ViewHolder)holder).itemview, position,position);
                }
            });
            ((ViewHolder)holder).itemview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    MiuiResolverActivity.ItemClickListener itemClickListener = mResolverActivity.new ItemClickListener();
                    itemClickListener.onItemClick(null,((ViewHolder)holder).itemview, position,position);
                    return true;
                }
            });
            // Selects position 0 only when nothing is chosen yet; when the recommendation card is
            // shown it already holds the selection, so the first app item stays unselected.
            if (mChosenView == null && position == 0) {
                mChosenView = ((ViewHolder)holder).itemview;
                mChosenView.setSelected(true);
                mChosenIndex = 0;
            }
        }

        @Override
        public int getItemCount() {
            return mDisplayList.size();
        }
    }

    @Override
    public int getMiuiTheme() {
        return -1;
    }

    @Override
    public int getAlwaysoptionId() {
        return com.android.internal.R.id.button_always;
    }

    @Override
    public boolean isInternationalBuild() {
        return Build.IS_INTERNATIONAL_BUILD;
    }

    @Override
    public int getAndroidForwardIntentToOwnerId() {
        return R.string.miui_forward_intent_to_owner;
    }

    @Override
    public int getAndroidForwardIntentToWorkId() {
        return R.string.miui_forward_intent_to_work;
    }

    /**
     * Anchors the window to the bottom, dims what is behind it to 0.6, and sets the width to -1,
     * the MATCH_PARENT value.
     */
    @Override
    public void adjustWindowLayoutTemp() {
        final Window window = mResolverActivity.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = -1;
        params.dimAmount = 0.6f;
        window.setAttributes(params);
    }

    /**
     * Returns null before init has stored the activity.
     */
    @Override
    public Context getApplicationContext() {
        if (mResolverActivity == null) {
            return null;
        }
        return mResolverActivity.getApplicationContext();
    }

    /**
     * Loads a direct-share target's icon in the background and refreshes the direct row only when
     * loadIcon reports success.
     */
    public class LoadDirectShareIconTask extends AsyncTask<Void, Void, Boolean> {
        private final SelectableTargetInfo mTargetInfo;

        private LoadDirectShareIconTask(SelectableTargetInfo targetInfo) {
            mTargetInfo = targetInfo;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return mTargetInfo.loadIcon();
        }

        @Override
        protected void onPostExecute(Boolean isLoaded) {
            if (isLoaded) {
                mAdapterDirect.notifyDataSetChanged();
            }
        }

        public void loadIcon() {
            execute();
        }
    }

    /**
     * Any one of the three flags selects the stock sheet; the factory and force flags are read at
     * class load, but the managed-profile property is read on each call.
     */
    @Override
    public boolean useAospShareSheet() {
        return mIsFactoryBuild || FORCE_ENABLE_AOSP || SystemProperties.getBoolean("persist.sys.profile_managed", false);
    }

    /**
     * With the defaults (DISABLE_MI_CHOOSER true) the caller's intent is returned unchanged. Only
     * when both switches allow it is a bare MIUI_CHOOSER action intent returned, without the
     * original's extras.
     */
    @Override
    public Intent getMiuiChooserIntent(Intent original) {
        if (!useAospShareSheet() && !DISABLE_MI_CHOOSER) {
            return new Intent("miui.intent.action.MIUI_CHOOSER");
        }
        return original;
    }

    @Override
    public String getResolverClassName() {
        if (!useAospShareSheet()) {
            return MiuiResolverActivity.class.getName();
        }
        return ResolverActivity.class.getName();
    }

    /**
     * On devices whose default language is Chinese (any region), it prefixes the app label to the
     * target label with a full-width colon when the label does not already contain it. For
     * example, label "Send" in app "Notes" becomes "Notes：Send". Recommended packages and entries
     * missing activity or application info are left as they are.
     */
    @Override
    public void addAppNameIfNeeded(DisplayResolveInfo dri) {
        if (mContext == null) {
            return;
        }
        ResolveInfo resolveInfo = dri.getResolveInfo();
        if (resolveInfo == null) {
            return;
        }
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        if (activityInfo == null) {
            return;
        }
        if (isRecommendPackages(activityInfo.packageName)) {
            return;
        }
        Locale locale = Locale.getDefault();
        if (!locale.CHINESE.getLanguage().equals(locale.getLanguage())
                || dri.getResolveInfo().activityInfo == null
                || dri.getResolveInfo().activityInfo.applicationInfo == null) {
            return;
        }
        String displayLabel = dri.getDisplayLabel() == null ? "" : dri.getDisplayLabel().toString();
        String appName = dri.getResolveInfo().activityInfo.applicationInfo.loadLabel(
                mContext.getPackageManager()) == null ? "" : dri.getResolveInfo().activityInfo.applicationInfo.loadLabel(
                mContext.getPackageManager()).toString();
        if (!displayLabel.contains(appName) && !TextUtils.isEmpty(appName)) {
            dri.setDisplayLabel(appName + "：" + displayLabel);
        }
    }

    @Override
    public boolean needShowMore(DisplayResolveInfo displayResolveInfo) {
        return mNeedShowMoreDisplayList.contains(displayResolveInfo);
    }

    public void setShowServiceTargets(boolean show) {
        mShowServiceTargets = show;
    }

    /**
     * The argument is ignored; the method only reports the current flag.
     */
    public boolean getShowTargets(boolean show) {
        return mShowServiceTargets;
    }

    /**
     * Returns 0 until service targets are shown, then at most MAX_SERVICE_TARGETS; for example 12
     * targets give 8 and 5 targets give 5.
     */
    public int getServiceTargetCountLegacy(List<ChooserTargetInfo> targets) {
        if (!mShowServiceTargets) return 0;
        return Math.min(targets.size(), MAX_SERVICE_TARGETS);
    }

    /**
     * The browser, video and doc packages that addAppNameIfNeeded leaves unprefixed.
     */
    private static boolean isRecommendPackages(String packageName) {
        return packageName.equals(PACKAGE_NAME_BROWSER)
                || packageName.equals(PACKAGE_NAME_BROWSER_NEW)
                || packageName.equals("com.miui.video")
                || packageName.equals(WPS_PKG_NAME)
                || packageName.equals(WPS_LITE_PKG_NAME);
    }

    /**
     * Reads the private mResolveInfos list by reflection; any failure is logged and null is
     * returned.
     */
    private List<ResolveInfo> getResolveInfoList(ResolverActivity.ResolvedComponentInfo info) {
        try {
            Field field = ResolverActivity.ResolvedComponentInfo.class.getDeclaredField("mResolveInfos");
            field.setAccessible(true);
            return (List<ResolveInfo>) field.get(info);
        } catch (Exception e) {
            Log.d(TAG, "getResolveInfoList error ", e);
        }
        return null;
    }

    private DisplayResolveInfo getDisplayResolveInfo(DisplayResolveInfo other) {
        try {
            Class<?> clazz = Class.forName("com.android.internal.app.chooser.DisplayResolveInfo");
            Constructor<?> constructor = clazz.getConstructor(DisplayResolveInfo.class);
            constructor.setAccessible(true);
            DisplayResolveInfo displayResolveInfo = (DisplayResolveInfo) constructor.newInstance(other);
            return displayResolveInfo;
        } catch (Exception e) {
            Log.d(TAG, "getDisplayResolveInfo error ", e);
        }
        return null;
    }

    @Override
    public void setDirectInvisibility() {
        // Affects international builds only, hiding the first divider and the direct row there.
        if (Build.IS_INTERNATIONAL_BUILD) {
            mAlertParams.mView.findViewById(R.id.bottom_divider_1).setVisibility(View.GONE);
            mRecyclerViewDirect.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyDirectDataListSetChanged() {
        if (mAdapterDirect != null) {
            mAdapterDirect.notifyDataSetChanged();
        }
    }

    /**
     * While the app row is idle, it rebuilds mDisplayList from the adapter's non-null items and
     * refreshes the row. While it scrolls, it only sets isRefreshDataOnIdle, and the row's scroll
     * listener repeats the call once scrolling stops.
     */
    @Override
    public void notifyAppDataListSetChanged() {
        if (mAdapterApp != null) {
            if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                isRefreshDataOnIdle = false;
                mDisplayList.clear();
                int count = mAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    if (mAdapter.getItem(i) != null) {
                        mDisplayList.add(mAdapter.getItem(i));
                    }
                }
                mAdapterApp.notifyDataSetChanged();
            } else {
                isRefreshDataOnIdle = true;
            }
        }
    }

    @Override
    public void showMore() {
        // Clearing the flag makes the next addMoreResolverButton return false at once, so the
        // rebuild triggered below keeps the full list.
        mShowMoreResolverButton = false;
        mAdapter.handlePackagesChanged();
        for (int i = 0; i < mDisplayList.size(); i++) {
            mAdapterApp.notifyDataSetChanged();
        }
    }

    @Override
    public void setAlwaysUse(boolean alwaysUse) {
        mAlwaysUseOption = alwaysUse;
    }

    @Override
    public boolean getAlwaysUse() {
        return mAlwaysUseOption;
    }

    @Override
    public void registerPackageMonitor(Context context, Looper thread, boolean externalStorage) {
        mPackageMonitor.register(context, thread, externalStorage);
    }

    @Override
    public void unregisterPackageMonitor() {
        mPackageMonitor.unregister();
    }

    @Override
    public Runnable getPostListReadyRunnable() {
        return mPostListReadyRunnable;
    }

    @Override
    public void setPostListReadyRunnable(Runnable readyRunnable) {
        mPostListReadyRunnable = readyRunnable;
    }

    @Override
    public int getMaxPerScreen() {
        return mMaxPerScreen;
    }

    public View getChosenView() {
        return this.mChosenView;
    }

    public void setChoseView(View view) {
        this.mChosenView = view;
    }

    public int getChosenIndex() {
        return this.mChosenIndex;
    }

    public void setChosenIndex(int index) {
        Log.d(TAG, "index " + index);
        this.mChosenIndex = index;
    }

    /**
     * When the list holds both WPS_PKG_NAME and WPS_LITE_PKG_NAME, the lite entry is removed. For
     * example [A, full, lite] becomes [A, full]. Lists of size 0 or 1 and entries with a null name
     * are left alone.
     */
    public void filterDisplayResolveInfo(List<ResolverActivity.ResolvedComponentInfo> resolveList) {
         if (resolveList == null || resolveList.size() <= 1) {
             return;
         }
         boolean isExistWPS = false;
         int filterIndex = -1;
         for (int i = 0; i < resolveList.size(); i++) {
             ResolverActivity.ResolvedComponentInfo res = resolveList.get(i);
             if (res.name == null) {
                 continue;
             }
             if (WPS_PKG_NAME.equals(res.name.getPackageName())) {
                 isExistWPS = true;
             } else if (WPS_LITE_PKG_NAME.equals(res.name.getPackageName())) {
                 filterIndex = i;
             }
         }
         if (isExistWPS && -1 != filterIndex) {
             resolveList.remove(filterIndex);
         }
    }

    /**
     * Lazily created singleton that reports whether the activity intent's data points at a
     * document file, judged only by its extension.
     */
    static class WPSTypeParseUtils {
        public static final String[] DOC_SUFFIX = {
                "DOC",
                "DOCX",
                "XLS",
                "XLSX",
                "PPT",
                "PPTX",
                "PDF",
        };
        private static final HashSet<String> mDocTypes = new HashSet<>(
                Arrays.asList(DOC_SUFFIX));
        private static class Holder {
            private static WPSTypeParseUtils INSTANCE = new WPSTypeParseUtils();
        }
        private WPSTypeParseUtils() {

        }
        public static WPSTypeParseUtils getInstance() {
            return WPSTypeParseUtils.Holder.INSTANCE;
        }

        public boolean isDocTypeResolved(Activity resolverActivity) {
            if(resolverActivity == null) {
                return false;
            }
            final Intent intent = resolverActivity.getIntent();
            if(intent != null) {
                try {
                    final Uri type = intent.getData();
                    if (type == null) {
                        return false;
                    }
                    // Takes the last path segment of the decoded URI and then the text after its
                    // last dot, upper-cased. For example ".../Report.Final.docx" gives
                    // "Report.Final.docx", then "docx", and "DOCX" matches. A segment with no dot
                    // returns false.
                    String fileType =Uri.decode(type.toString());
                    fileType = fileType.substring(fileType.lastIndexOf("/") + 1);
                    if (!TextUtils.isEmpty(fileType) && fileType.contains(".")) {
                        fileType = fileType.substring(fileType.lastIndexOf(".") + 1);
                        return mDocTypes.contains(fileType.toUpperCase());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * Checks the displayed list first, then the unfiltered list, or the stub's initialized list
     * when that is null. Only the first ResolveInfo of each component is compared with the package
     * name.
     */
    private boolean hasSystemAppInternal(String filterPkgName) {
        for (int i = 0; i < mAdapter.mDisplayList.size(); i++) {
            DisplayResolveInfo dri = mAdapter.mDisplayList.get(i);
            String packageName = dri.getResolveInfo().activityInfo.packageName;
            if (filterPkgName.equals(packageName)) {
                return true;
            }
        }
        List<ResolverActivity.ResolvedComponentInfo> unfilteredList = mAdapter.getUnfilteredResolveList();
        if (unfilteredList == null) {
            unfilteredList = mAdapter.mResolverListStub.getInitializedResolveList();
        }
        if (unfilteredList == null){
            return false;
        }
        for (int j = 0; j < unfilteredList.size(); j++) {
            ResolverActivity.ResolvedComponentInfo rci = unfilteredList.get(j);
            if (rci == null) {
                continue;
            }
            List<ResolveInfo> resolveInfoList = getResolveInfoList(rci);
            if (resolveInfoList.size() == 0) {
                continue;
            }
            ResolveInfo resolveInfo = rci.getResolveInfoAt(0);
            if (filterPkgName.equals(resolveInfo.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    public void setRecommendable(boolean canRecommend) {
        mRecommendable = canRecommend;
    }

    public boolean getRecommendable() {
        return  mRecommendable;
    }

    /**
     * Also stores the result in mRecommendable. It requires always-use mode, a non-international
     * build, and a system browser, video player or doc app among the targets.
     */
    public boolean hasOfficalRecommendation() {
        mRecommendable = (hasSystemBrowser() || hasSystemVideoPlayer() || hasSystemWps())
                && !Build.IS_INTERNATIONAL_BUILD && mAlwaysUseOption;
        return mRecommendable;
    }
    public boolean getShowMoreResolverButton() {
        return mShowMoreResolverButton;
    }
    /**
     * Moves the first entry that shouldRecommend accepts to position 0. For example [A, B, video]
     * with video accepted becomes [video, A, B]. If no entry is accepted the list is unchanged and
     * mRecommendFirstItem stays false.
     */
    private void processRecommendedApp() {
        Log.d(TAG, "processRecommendedApp " + mAdapter.mDisplayList.size());
        mRecommendFirstItem = false;
        for (int i = 0; i < mAdapter.mDisplayList.size(); i++) {
            DisplayResolveInfo dri = mAdapter.mDisplayList.get(i);
            if (mRecommendFirstItem || !shouldRecommend(dri)) continue;
            if (i != 0) {
                Log.d(TAG, "DisplayResolveInfo "+ dri.getDisplayLabel() + " i "+ i);
                mAdapter.mDisplayList.add(0, mAdapter.mDisplayList.remove(i));
            }
            mRecommendFirstItem = true;
            break;
        }
    }

    /**
     * The video package is recommended only for video content and the lite doc package only for
     * document files. Any other entry needs a meta-data key naming a Settings.System value equal
     * to 1; a missing setting reads as -1 and gives false.
     */
    private boolean shouldRecommend(DisplayResolveInfo dri) {
        if ("com.miui.video".equals(dri.getResolveInfo().activityInfo.packageName)) {
            return VideoTypeParseUtils.getInstance().shouldSystemVideoCanResolve(mResolverActivity);
        }
        if ("cn.wps.moffice_eng.xiaomi.lite".equals(dri.getResolveInfo().activityInfo.packageName)) {
            return WPSTypeParseUtils.getInstance().isDocTypeResolved(mResolverActivity);
        }
        Bundle meta = dri.getResolveInfo().activityInfo.metaData;
        if (meta == null) {
            return false;
        }
        String recommendEnableKey = meta.getString("mi_appchooser_reommended_enabled_key");
        if (recommendEnableKey == null) {
            return false;
        }
        return Settings.System.getInt(mContext.getContentResolver(), recommendEnableKey, -1) == 1;
    }

    /**
     * Reorders the adapter's display list for lists of two or more entries. It either collapses
     * the list behind a "more" entry or moves priority packages forward, then moves a recommended
     * app to the front and sends the "shown" analytics event.
     */
    @Override
    public void customResolver() {
        if (mAdapter.mDisplayList == null || mAdapter.mDisplayList.size() <= 1) {
            return;
        }
        mShowMoreResolver = addMoreResolverButton();
        if (!mShowMoreResolver) {
            DisplayResolveInfo lastAppDistResolveInfo = null;
            int positionPriApp = 0;
            // Each priority entry is inserted at its new index and the old copy removed at i + 1,
            // because the insert shifted it one place right. For example [A, P, Q] with P the
            // play-services package and Q another priority package: i = 1 gives [P, A, Q] and
            // positionPriApp 1; i = 2 inserts Q at 1, giving [P, Q, A].
            for (int i = 0; i < mAdapter.mDisplayList.size(); i++) {
                DisplayResolveInfo dri = mAdapter.mDisplayList.get(i);
                String pkgName = dri.getResolveInfo().activityInfo.packageName;
                if (PRIV_PACKAGES.contains(pkgName)) {
                    if ("com.google.android.gms".equals(pkgName)) {
                        mAdapter.mDisplayList.add(0, dri);
                        mAdapter.mDisplayList.remove(i + 1);
                        positionPriApp = 1;
                    } else if (PACKAGE_NAME_MISHARE.equals(pkgName)) {
                        lastAppDistResolveInfo = dri;
                    } else {
                        mAdapter.mDisplayList.add(positionPriApp, dri);
                        mAdapter.mDisplayList.remove(i + 1);
                    }
                }
            }
            // The file-transfer entry is always taken out and put back at positionPriApp only when
            // shouldShowMiShare allows it, so without shareable files it disappears from the list.
            if (lastAppDistResolveInfo != null) {
                mAdapter.mDisplayList.remove(lastAppDistResolveInfo);
                boolean shouldDisplayMishare = shouldShowMiShare();
                if (shouldDisplayMishare) {
                    mAdapter.mDisplayList.add(positionPriApp, lastAppDistResolveInfo);
                }
            }
        }
        processRecommendedApp();
        sendResolverShownAnalyticsBroadcast(mAdapter.mDisplayList, hasOfficalRecommendation());
    }

    /**
     * On international builds, while the flag holds and a system browser, video or doc app is
     * present, this rebuilds the list. Platform-signed apps go in front, video and lite doc
     * entries at the end, the browser first, and a "more" entry last when anything was dropped.
     * For example [browser, X (platform), Y, video] becomes [browser, X, video, more].
     */
    private boolean addMoreResolverButton() {
        if (!mShowMoreResolverButton || !isInternationalBuild()) return false;
        mShowMoreResolverButton = hasSystemBrowser() || hasSystemVideoPlayer() || hasSystemWps();
        if (mShowMoreResolverButton) {
            List<DisplayResolveInfo> newDisplayList = new ArrayList<>();
            List<DisplayResolveInfo> needShowMoreDisplayList = new ArrayList<>();
            DisplayResolveInfo dri = null;
            DisplayResolveInfo miBrowserDRI = null;
            DisplayResolveInfo miGlobalBrowserDRI = null;
            for (int i = 0; i < mAdapter.mDisplayList.size(); i++) {
                // Existing "more" entries from a previous run are skipped, so repeated calls do
                // not stack them.
                if (!needShowMore(mAdapter.mDisplayList.get(i))) {
                    dri = mAdapter.mDisplayList.get(i);
                    if (PACKAGE_NAME_BROWSER.equals(dri.getResolveInfo().activityInfo.packageName)) {
                        miBrowserDRI = dri;
                    } else if ("com.mi.globalbrowser".equals(dri.getResolveInfo().activityInfo.packageName)) {
                        miGlobalBrowserDRI = dri;
                    } else if (!"com.miui.video".equals(dri.getResolveInfo().activityInfo.packageName) && !"cn.wps.moffice_eng.xiaomi.lite".equals(dri.getResolveInfo().activityInfo.packageName)) {
                        if (isPlatformApp(dri.getResolveInfo().activityInfo.packageName)) {
                            newDisplayList.add(0, dri);
                        }
                    } else {
                        newDisplayList.add(dri);
                    }
                }
            }
            // When both browser packages are present, the global one wins the first slot and the
            // other is dropped.
            if (miGlobalBrowserDRI != null) {
                newDisplayList.add(0, miGlobalBrowserDRI);
            } else if (miBrowserDRI != null) {
                newDisplayList.add(0, miBrowserDRI);
            }
            // The "more" entry is added only when some entries were dropped. It is built from the
            // last non-"more" entry examined and is remembered in mNeedShowMoreDisplayList.
            if (mAdapter.mDisplayList.size() > newDisplayList.size() && dri != null) {
                DisplayResolveInfo resolverMoreItemInfo = new MultiDisplayResolveInfo(null, dri);
                resolverMoreItemInfo.setDisplayIcon(mContext.getDrawable(com.android.internal.R.drawable.miui_more_activites));
                resolverMoreItemInfo.setDisplayLabel(mContext.getResources().getString(com.android.internal.R.string.miui_resolver_more_activites));
                needShowMoreDisplayList.add(resolverMoreItemInfo);
                newDisplayList.add(resolverMoreItemInfo);
            }
            mAdapter.mDisplayList.clear();
            mAdapter.mDisplayList.addAll(newDisplayList);
            mNeedShowMoreDisplayList.clear();
            mNeedShowMoreDisplayList.addAll(needShowMoreDisplayList);
            return true;
        }
        return false;
    }

    private boolean hasSystemBrowser() {
        return hasSystemAppInternal(PACKAGE_NAME_BROWSER) || hasSystemAppInternal(PACKAGE_NAME_BROWSER_NEW);
    }

    private boolean hasSystemVideoPlayer() {
        if (!VideoTypeParseUtils.getInstance().shouldSystemVideoCanResolve(mResolverActivity)) {
            return false;
        }
        return hasSystemAppInternal(PACKAGE_NAME_VIDEOPLAYER);
    }

    /**
     * The recommendation is simply the first display entry, so it depends on customResolver's
     * reordering having run.
     */
    public TargetInfo getRecommendItem() {
        if (mAdapter.mDisplayList != null && mAdapter.mDisplayList.size() != 0) {
            return mAdapter.mDisplayList.get(0);
        }
        return null;
    }

    private boolean hasSystemWps() {
        if (!WPSTypeParseUtils.getInstance().isDocTypeResolved(mResolverActivity)) {
            return false;
        }
        return hasSystemAppInternal(WPS_LITE_PKG_NAME);
    }

    /**
     * Lazily created singleton that decides whether the activity intent carries video, first by
     * MIME type and then by file extension.
     */
    static class VideoTypeParseUtils {
        public static final String[] VIDEO_EXTENSIONS = {
                "3G2",
                "3GP",
                "3GP2",
                "3GPP",
                "3GPP2",
                "AVI",
                "AVB",
                "ASF",
                "ASX",
                "AVS",
                "BOX",
                "DIVX",
                "FLV",
                "F4V",
                "M2V",
                "M4V",
                "MKV",
                "MOV",
                "MP4",
                "MPG",
                "MPEG",
                "NDIVX",
                "RA",
                "RM",
                "RAM",
                "RMVB",
                "TS",
                "V8",
                "VOB",
                "WMV",
                "XVID",
                "M4A",
                "MJ2",
                "MPE",
                "M1V",
                "MP2",
                "MOD",
                "QT",
                "PFV",
                "WEBM",
                "DAT",
                "VSTREAM",
                "DV",
                "H264",
                "H261",
                "H263"
        };
        private static final HashSet<String> mHashVideo = new HashSet<>(
                Arrays.asList(VideoTypeParseUtils.VIDEO_EXTENSIONS));

        private static class Holder {
            private static VideoTypeParseUtils INSTANCE = new VideoTypeParseUtils();
        }

        private VideoTypeParseUtils() {

        }

        public static VideoTypeParseUtils getInstance() {
            return VideoTypeParseUtils.Holder.INSTANCE;
        }

        public boolean shouldSystemVideoCanResolve(Activity resolverActivity) {
            if (resolverActivity == null) {
                return false;
            }
            final Intent intent = resolverActivity.getIntent();
            if (intent != null) {
                try {
                    // A resolved type containing "video" is enough; for example "video/mp4"
                    // returns true without looking at the URI.
                    String type = intent.resolveType(resolverActivity);
                    if (!TextUtils.isEmpty(type) && type.contains("video")) {
                        return true;
                    }
                    final Uri uri = intent.getData();
                    if (uri == null || TextUtils.isEmpty(uri.toString())) {
                        return false;
                    }
                    // Same extension parsing as the document check: for example ".../clip.mkv"
                    // gives "MKV", which is in the set, while a last segment with no dot returns
                    // false.
                    String fileType = Uri.decode(uri.toString());
                    fileType = fileType.substring(fileType.lastIndexOf("/") + 1);
                    if (TextUtils.isEmpty(fileType) || !fileType.contains(".")) {
                        return false;
                    }
                    fileType = fileType.substring(fileType.lastIndexOf(".") + 1);
                    return mHashVideo.contains(fileType.toUpperCase());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }
    /**
     * An app counts as a platform app when its signature matches the "android" package's
     * signature.
     */
    private boolean isPlatformApp(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        return pm.checkSignatures("android", packageName) == PackageManager.SIGNATURE_MATCH;
    }

    /**
     * Runs car-share UI work on the main looper: 1000 shows the car view, 2000 hides it, and 3000
     * shows an error toast and finishes the chooser.
     */
    private class CarControlHandler extends Handler {
        private static final int HIDE_CAR_SHARE_VIEW = 2000;
        private static final int SHOW_CAR_SHARE_VIEW = 1000;
        private static final int SHOW_TOAST_RETURN_STATUS = 3000;

        public CarControlHandler(Looper looper) {
            super(looper);
        }

        /**
         * The numeric codes here are the same values as the three message constants above.
         */
        private void removeAllMessages() {
            removeMessages(1000);
            removeMessages(2000);
            removeMessages(3000);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    showCarShareView(true);
                    break;
                case 2000:
                    showCarShareView(false);
                    break;
                case 3000:
                    String message = getApplicationContext().getResources().getString(R.string.miuix_chooser_car_share_error);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    mResolverActivity.finish();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
