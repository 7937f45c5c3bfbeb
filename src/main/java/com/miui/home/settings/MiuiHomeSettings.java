/*
 * Builds the launcher's settings screen as a preference fragment. It inflates the preference tree
 * from an XML resource, looks up each preference by key, removes or hides those the current build,
 * device and installed apps do not support, and registers itself as the change and click listener.
 * User choices are written straight to system settings in onPreferenceChange, and onResume reads
 * those settings back so the screen reflects changes made elsewhere. Slow lookups such as activity
 * resolution and gesture values run through AsyncTaskExecutorHelper.execParallel, with results
 * applied in a callback. From onCreatePreferences until onDestroy the fragment listens on the
 * shared event bus for package, launcher-mode, loading, cell-count and assistant-status events,
 * and a main-looper handler re-checks every 3000 ms whether the screen-cell layout may be changed
 * yet.
 */
package com.miui.home.settings;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.mi.appfinder.launcher.globalsearch.FinderGlobalSearchUtil;
import com.miui.home.app.R;
import com.miui.home.common.AnalyticalAnimDataCollector;
import com.miui.home.common.CellCountXY;
import com.miui.home.common.ContextProvider;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.messages.CellCountChangeMessage;
import com.miui.home.launcher.common.messages.LauncherLoadingState;
import com.miui.home.launcher.common.messages.LauncherModeChangedMessage;
import com.miui.home.common.messages.LayoutPreviewDisplay;
import com.miui.home.launcher.common.messages.PackageAddMessage;
import com.miui.home.launcher.common.messages.PackageChangedMessage;
import com.miui.home.launcher.common.messages.PackageRemoveMessage;
import com.miui.home.common.messages.PersonalAssistantStatusChangeMessage;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.ScreenUtils;
import com.miui.home.isolate.Utils.LauncherUtilities;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.ApplicationConfig;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.GlobalSearchUtil;
import com.miui.home.launcher.InternationalContentCenter;
import com.miui.home.launcher.LauncherAssistantCompat;
import com.miui.home.launcher.MIUIWidgetUtil;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.overlay.feed.FeedUtils;
import com.miui.home.launcher.search.SearchEdgeLayout;
import com.miui.home.launcher.util.PreferenceFragmentUtils;
import com.miui.home.launcher.util.noword.NoWordSettingHelperKt;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.BaseRecentsImpl;
import com.miui.home.settings.preference.CheckBoxPreference;
import com.miui.home.settings.preference.ListPreference;
import com.miui.home.settings.preference.ValuePreference;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.MiuiSettingsUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import miui.os.Build;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.widget.Spinner;
import miuix.device.DeviceUtils;
import miuix.preference.DropDownPreference;
import miuix.preference.PreferenceFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every preference field is looked up by key in onCreatePreferences, so each is null until that
 * call, and later methods assume it has run. A preference removed from its category keeps its
 * field reference, so later calls on it still run.
 */
public class MiuiHomeSettings extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public static final Uri ICON_URI = Uri.parse("theme://zhuti.xiaomi.com/transfer?path=componentLocal&category=Icon&custom=true&showButton=true&miref=home&miback=true");
    /**
     * Display label of the current pull-down gesture, written on a background thread in
     * initLauncherPullDown and read in that method's completion callback.
     */
    private String currSlidDownConfig;
    /**
     * Last accepted slide-up entry label. The list is reset to it when a change is refused, when
     * the install dialog is cancelled, or when the store returns without the content center
     * gesture being set.
     */
    private String currSlidUpConfig;
    protected ValuePreference mAllAppsSetting;
    protected ListPreference mAnimationRate;
    private ValuePreference mContentCenterSettings;
    /**
     * Result of the background activity resolution in setContentCenterSettingsVisible; the entry
     * is shown only when this and the feed support flag are both true.
     */
    private boolean mContentCenterSettingsExisted;
    protected CheckBoxPreference mDoubleTapLockPref;
    private CheckBoxPreference mEnableAutoFillEmptyCells;
    protected CheckBoxPreference mLargeSearchBarCheckbox;
    protected ListPreference mLauncherPullDown;
    private ListPreference mLauncherSlideUp;
    private CheckBoxPreference mLockScreenCells;
    protected PreferenceCategory mMiuiHomeConfig;
    private PreferenceCategory mMiuiHomeSettingConfig;
    private ValuePreference mNavigationType;
    private ListPreference mNoWordModel;
    protected CheckBoxPreference mOpenPersonalAssistant;
    protected ValuePreference mOpenPersonalAssistantSettings;
    private PackageManager mPackageManager;
    /**
     * Read once in onCreatePreferences from the assistant activity's metadata. It picks the
     * settings entry's title and decides whether that entry shows an on/off value or simply
     * follows the checkbox.
     */
    private boolean mPersonalAssistantSimplified;
    /**
     * Maps a displayed pull-down label to the gesture value stored in the system setting. It stays
     * null when initLauncherPullDown removes the preference early.
     */
    private Map<String, String> mPullDownContentMap;
    private PreferenceCategory mRecentsConfigPrefCategory;
    private ValuePreference mRecentsLayoutStyle;
    private ValuePreference mScreenCellsConfig;
    protected ValuePreference mSearchSettings;
    /**
     * Created by mStrategyFactory. It works through either the search settings entry or the large
     * search bar checkbox, and refreshSearchSettings removes the other one from the category.
     */
    private BaseSearchSettingsStrategy mSearchSettingsStrategy;
    /**
     * Localized no-word labels loaded in setUpNoWordModelPreference. They double as the list's
     * entry values and stay null when the no-word feature is unavailable.
     */
    private String mSettingClose;
    private String mSettingNoWord;
    private String mSettingOnlyWidgetNoWord;
    private CheckBoxPreference mShowMemInfo;
    /**
     * Maps a displayed slide-up label to the gesture value written to the system setting;
     * getKeyByValue also walks it in reverse.
     */
    private Map<String, String> mSlideUpContentMap;
    /**
     * Assigned only in onCreatePreferences, and only while it is still null.
     */
    private SearchSettingsStrategyFactory mStrategyFactory;
    private CheckBoxPreference mSwipeUpHomeSettingGlobal;
    protected ValuePreference mSwitchPersonalAssistant;
    private Intent mHomeSettingIntent = new Intent();
    /**
     * Built lazily on the first showDialog call and reused afterward.
     */
    private AlertDialog mAlertDialog = null;
    private final String GLOBAL_SEARCH = "global_search";
    private final String NO_ACTION = "no_action";
    /**
     * Localized labels read at construction. They serve as both the shown entries and the entry
     * values of the gesture lists, so every map lookup below keys on translated text.
     */
    private final String KEY_GLOBAL_SEARCH = Application.getInstance().getString(R.string.home_gesture_global_search);
    private final String KEY_GLOBAL_SHELF = Application.getInstance().getString(R.string.home_gesture_global_shelf);
    private final String KEY_NOTIFICATION_BAR = Application.getInstance().getString(R.string.home_gesture_notification_and_control_center);
    private final String KEY_CONTENT_CENTER = Application.getInstance().getString(R.string.home_gesture_content_center);
    private final String KEY_NO_ACTION = Application.getInstance().getString(R.string.home_gesture_no_action);
    /**
     * Latest isStartLoading flag from LauncherLoadingState events; while it is true,
     * affectCellCountEnable reports false.
     */
    private boolean mIsWorkspaceToStartLoading = false;
    /**
     * Tied to the main looper, so the polling runnable touches preferences on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Polling step for the cell-layout controls, acting only while the fragment is resumed. Locked
     * cells get the locked tip. Once the layout may change, both controls are enabled. Otherwise
     * checkToModifyCellCountEnable posts this runnable again after 3000 ms.
     */
    private final Runnable mCheckToModifyCellCount = new Runnable() {
        public void run() {
            if (MiuiHomeSettings.this.isResumed()) {
                if (LauncherUtilities.isScreenCellsLocked()) {
                    MiuiHomeSettings.this.mScreenCellsConfig.setDisableTips(com.miui.home.common.R.string.screen_locked_toast);
                    MiuiHomeSettings.this.setSearchSettingDisableTips(true);
                } else if (MiuiHomeSettings.this.affectCellCountEnable()) {
                    MiuiHomeSettings.this.mScreenCellsConfig.setEnabled(true);
                    MiuiHomeSettings.this.setSearchSettingEnable(true);
                } else {
                    MiuiHomeSettings.this.checkToModifyCellCountEnable();
                }
            }
        }
    };

    /**
     * Order matters here. mMiuiHomeSettingConfig must be found before initLauncherPullDown removes
     * from it, mSearchSettings and mLargeSearchBarCheckbox before the strategy is built, and the
     * assistant preferences before initPersonalAssistant and the visibility logic that reads them.
     */
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceFragmentUtils.setupLayoutFactory(getContext());
        this.mPackageManager = Application.getInstance().getPackageManager();
        setPreferencesFromResource(R.xml.launcher_settings, rootKey);
        this.mLauncherSlideUp = (ListPreference) findPreference("launcher_slide_up");
        this.mMiuiHomeSettingConfig = (PreferenceCategory) findPreference("miui_home_config_pref");
        this.mContentCenterSettings = (ValuePreference) findPreference("content_center_settings");
        setContentCenterSettingsVisible();
        this.mSwipeUpHomeSettingGlobal = (CheckBoxPreference) findPreference("launcher_slide_up_global_pref");
        this.mAllAppsSetting = (ValuePreference) findPreference("all_apps_setting_pref");
        initLauncherPullDown();
        this.mSearchSettings = (ValuePreference) findPreference("search_settings_pref");
        this.mLargeSearchBarCheckbox = (CheckBoxPreference) findPreference("launcher_search_bar_checkbox_pref");
        if (this.mStrategyFactory == null) {
            this.mStrategyFactory = new DefaultSearchSettingsStrategyFactory();
        }
        this.mSearchSettingsStrategy = this.mStrategyFactory.createStrategy(getContext(), this.mSearchSettings, this.mLargeSearchBarCheckbox, this);
        this.mNavigationType = (ValuePreference) findPreference("navigation_type");
        this.mMiuiHomeConfig = (PreferenceCategory) findPreference("miui_screen_config_pref");
        this.mRecentsConfigPrefCategory = (PreferenceCategory) findPreference("recents_config_pref");
        this.mNoWordModel = (ListPreference) findPreference("no_word_model");
        this.mEnableAutoFillEmptyCells = (CheckBoxPreference) findPreference("auto_fill_empty_pref");
        this.mLockScreenCells = (CheckBoxPreference) findPreference("lock_screen_cells_pref");
        this.mOpenPersonalAssistant = (CheckBoxPreference) findPreference("open_personal_assistant_pref");
        this.mSwitchPersonalAssistant = (ValuePreference) findPreference("switch_personal_assistant_pref");
        this.mOpenPersonalAssistantSettings = (ValuePreference) findPreference("open_personal_assistant_settings_pref");
        this.mOpenPersonalAssistantSettings.setOnPreferenceClickListener(this);
        this.mScreenCellsConfig = (ValuePreference) findPreference("screen_cell_config");
        this.mScreenCellsConfig.setOnPreferenceClickListener(this);
        // Fold devices hide the cell-layout entry, though setUpScreenCellsConfig still updates its
        // value on every resume.
        if (DeviceTypeUtils.isFoldDevice()) {
            this.mScreenCellsConfig.setVisible(false);
        }
        this.mAnimationRate = (ListPreference) findPreference("animation_rate");
        setUpAnimationRateVisible();
        setUpNoWordModelPreference();
        this.mEnableAutoFillEmptyCells.setOnPreferenceChangeListener(this);
        this.mLockScreenCells.setOnPreferenceChangeListener(this);
        initSlideUpContentMap();
        // Picks either the slide-up list or the swipe-up checkbox, and each init method removes
        // the other. The list is used when SearchEdgeLayout asks for it, or on international
        // builds where the checkbox is not requested. Domestic builds otherwise get the checkbox.
        if (SearchEdgeLayout.useListSlidingSetting()) {
            initLauncherSlideUp();
        } else if (Build.IS_INTERNATIONAL_BUILD) {
            if (InternationalContentCenter.showSlideUpCheckboxSetting()) {
                initSwipeUpHomeSettingGlobal();
            } else {
                initLauncherSlideUp();
            }
        } else {
            initSwipeUpHomeSettingGlobal();
        }
        initPersonalAssistant();
        this.mPersonalAssistantSimplified = isPersonalAssistantSimplified();
        // Shown when the assistant is not in simplified form or when widget support is missing;
        // checkDefaultLauncher applies the same rule on each resume.
        this.mOpenPersonalAssistant.setVisible(!this.mPersonalAssistantSimplified || shouldHidePersonalAssistantSettings());
        this.mOpenPersonalAssistantSettings.setTitle(this.mPersonalAssistantSimplified ? R.string.new_open_personal_assistant_settings_simplified : R.string.open_personal_assistant_settings);
        boolean isDrawerMode = LauncherModeController.isDrawerMode();
        // Drawer mode hides both slide-up controls, and the LauncherModeChangedMessage handler
        // repeats this whenever the mode changes.
        this.mLauncherSlideUp.setVisible(!isDrawerMode);
        this.mSwipeUpHomeSettingGlobal.setVisible(!isDrawerMode);
        // International builds keep the switch entry and drop the settings entry; other builds do
        // the reverse.
        if (Build.IS_INTERNATIONAL_BUILD) {
            setGlobalPersonalAssistSettingsForConsistency();
            this.mMiuiHomeSettingConfig.removePreference(this.mOpenPersonalAssistantSettings);
        } else {
            this.mMiuiHomeSettingConfig.removePreference(this.mSwitchPersonalAssistant);
            // initPersonalAssistantSettings may already have removed the settings entry, and in
            // that case its visibility is left alone.
            if (this.mOpenPersonalAssistantSettings.getParent() != null) {
                setPersonalAssistantSettingsVisible();
            }
        }
        if (DeviceConfig.isShowSystemNavTypePreferenceInMiuiSettings(getContext())) {
            this.mNavigationType.setVisible(true);
            this.mNavigationType.setIntent(new Intent("com.miui.home.action.navigation_bar_type_settings"));
        }
        Intent allAppsSettingsIntent = new Intent("com.miui.home.action.ALL_APPS_SETTINGS");
        // The all-apps screen is opened with is_drawer_setting set to false, and the entry's value
        // shows the drawer or classic title for the current mode.
        allAppsSettingsIntent.putExtra("is_drawer_setting", false);
        this.mAllAppsSetting.setIntent(allAppsSettingsIntent);
        this.mAllAppsSetting.setValue(isDrawerMode ? R.string.all_apps_setting_drawer_title : R.string.all_apps_setting_classic_title);
        refreshSearchSettings();
        initRecentsPreferences();
        // The registration lasts until onDestroy undoes it, and every @Subscribe handler below
        // runs on the main thread.
        AsyncTaskExecutorHelper.getEventBus().register(this);
        this.mDoubleTapLockPref = (CheckBoxPreference) findPreference("gesture_control_check");
        this.mDoubleTapLockPref.setOnPreferenceChangeListener(this);
    }

    /**
     * Passes 0 when not disabled, the same value used elsewhere to clear a disable tip.
     */
    private void setSearchSettingDisableTips(boolean isDisable) {
        this.mSearchSettingsStrategy.setDisableTips(isDisable ? com.miui.home.common.R.string.screen_locked_toast : 0);
    }

    private void setSearchSettingEnable(boolean enable) {
        this.mSearchSettingsStrategy.setEnabled(enable);
    }

    protected void setSearchSettingVisible(boolean visible) {
        this.mSearchSettingsStrategy.setVisible(visible);
    }

    /**
     * The OS3 strategy works through the search settings entry, so the checkbox is dropped; any
     * other strategy drops the entry instead. This runs on create and on every resume, and it
     * skips the strategy refresh while the strategy's dialog is open.
     */
    private void refreshSearchSettings() {
        if (this.mSearchSettingsStrategy instanceof SearchSettingsStrategyOS3) {
            this.mMiuiHomeSettingConfig.removePreference(this.mLargeSearchBarCheckbox);
        } else {
            this.mMiuiHomeSettingConfig.removePreference(this.mSearchSettings);
        }
        SearchBarConfig.refreshSupportSearchBarTypeCount();
        if (!this.mSearchSettingsStrategy.isDialogShowing()) {
            this.mSearchSettingsStrategy.refreshSettings(this.mMiuiHomeSettingConfig);
        }
    }

    /**
     * Visibility is first set from the feed support flag alone, then narrowed once the settings
     * activity has been resolved. For example, with support on and no matching activity, the entry
     * shows briefly and then hides. Nothing happens when the preference was not found.
     */
    private void setContentCenterSettingsVisible() {
        boolean isSupportSetting = FeedUtils.isSupportSetting(getContext());
        final Intent intent = new Intent("com.miui.newhome.action.THIRD_APP_SETTINGS");
        Preference preference = this.mContentCenterSettings;
        if (preference != null) {
            preference.setVisible(isSupportSetting);
            this.mContentCenterSettings.setIntent(intent);
            // Resolving the settings activity runs in the background; the result only narrows visibility.
            AsyncTaskExecutorHelper.execParallel(() -> intent.resolveActivity(this.mPackageManager) != null, exist -> {
                this.mContentCenterSettingsExisted = exist;
                this.mContentCenterSettings.setVisible(this.mContentCenterSettingsExisted && isSupportSetting);
            });
        }
    }

    /**
     * When DeviceConfig reports settings consistency and isP19LowMemDevice() is false, the switch
     * entry gets a title chosen by the LauncherAssistantCompat flags, opens an external settings
     * action, and the checkbox is removed. Otherwise the switch entry is kept, pointing at the
     * launcher's own settings action, only when the minus screen can be switched; if it cannot,
     * the switch is removed and the checkbox stays.
     */
    private void setGlobalPersonalAssistSettingsForConsistency() {
        if (DeviceConfig.isAppVaultSupportSettingConsistency(getContext()) && !DeviceConfig.isP19LowMemDevice()) {
            if (LauncherAssistantCompat.CAN_SWITCH_MINUS_SCREEN) {
                this.mSwitchPersonalAssistant.setTitle(R.string.home_switch_personal_assistant);
            } else if (LauncherAssistantCompat.ONLY_USE_GOOGLE_MINUS_SCREEN) {
                this.mSwitchPersonalAssistant.setTitle(R.string.switch_personal_assistant_google);
                this.mSwitchPersonalAssistant.setSummary(R.string.switch_personal_assistant_summary);
            } else {
                this.mSwitchPersonalAssistant.setTitle(R.string.open_personal_assistant_title);
            }
            this.mSwitchPersonalAssistant.setOnPreferenceChangeListener(this);
            this.mSwitchPersonalAssistant.setIntent(new Intent("com.mi.globalminusscreen.action.LAUNCHER_PERSONAL_ASSISTANT_SETTING"));
            this.mMiuiHomeSettingConfig.removePreference(this.mOpenPersonalAssistant);
            return;
        }
        Log.i("MiuiHomeSettings", "Launcher personal assistant setting");
        if (LauncherAssistantCompat.CAN_SWITCH_MINUS_SCREEN) {
            this.mSwitchPersonalAssistant.setOnPreferenceChangeListener(this);
            this.mSwitchPersonalAssistant.setIntent(new Intent("com.miui.home.action.LAUNCHER_PERSONAL_ASSISTANT_SETTING"));
            this.mMiuiHomeSettingConfig.removePreference(this.mOpenPersonalAssistant);
        } else {
            Log.i("MiuiHomeSettings", "else jump");
            this.mMiuiHomeSettingConfig.removePreference(this.mSwitchPersonalAssistant);
        }
        // Outside the consistency path, the checkbox takes the alternate title and summary when
        // this flag is set.
        if (LauncherAssistantCompat.ONLY_USE_GOOGLE_MINUS_SCREEN) {
            this.mOpenPersonalAssistant.setTitle(R.string.switch_personal_assistant_google);
            this.mOpenPersonalAssistant.setSummary(R.string.switch_personal_assistant_summary);
        }
    }

    /**
     * Devices passing the DeviceUtils lite check keep only the memory-info checkbox, and all other
     * devices keep only the layout-style entry. The style value is set before the removal, and
     * updateRecentPreferences then fills whichever preference remains.
     */
    private void initRecentsPreferences() {
        this.mShowMemInfo = (CheckBoxPreference) findPreference("show_mem_info_pref");
        this.mShowMemInfo.setOnPreferenceChangeListener(this);
        this.mRecentsLayoutStyle = (ValuePreference) findPreference("recents_layout_style");
        this.mRecentsLayoutStyle.setIntent(new Intent("com.miui.home.recents.task_stack_view_layout_style"));
        setRecentsPrefValue();
        if (DeviceUtils.isMiuiLiteV2()) {
            this.mRecentsConfigPrefCategory.removePreference(this.mRecentsLayoutStyle);
        } else {
            this.mRecentsConfigPrefCategory.removePreference(this.mShowMemInfo);
        }
        updateRecentPreferences();
    }

    /**
     * Style 1 shows horizontal and style 0 vertical; any other number, such as 2 or -1, falls
     * through to the stack label.
     */
    private void setRecentsPrefValue() {
        int style = RecentsAndFSGestureUtils.getTaskStackViewLayoutStyle(getContext());
        if (style == 1) {
            this.mRecentsLayoutStyle.setValue(R.string.recents_layout_style_horizontal);
        } else if (style == 0) {
            this.mRecentsLayoutStyle.setValue(R.string.recents_layout_style_vertical);
        } else {
            this.mRecentsLayoutStyle.setValue(R.string.recents_layout_style_stack);
        }
    }

    /**
     * This handler and the two below re-run the content-center visibility check only for the
     * content-center package, so installing, removing or changing it updates the entry while the
     * screen is open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageRemoveMessage event) {
        if (event != null && TextUtils.equals(event.getPackageName(), "com.miui.newhome")) {
            setContentCenterSettingsVisible();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageAddMessage event) {
        if (event != null && TextUtils.equals(event.getPackageName(), "com.miui.newhome")) {
            setContentCenterSettingsVisible();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageChangedMessage event) {
        if (event != null && TextUtils.equals(event.getPackageName(), "com.miui.newhome")) {
            setContentCenterSettingsVisible();
        }
    }

    /**
     * When pull-down search is not supported, the list is removed and the method returns early,
     * leaving mPullDownContentMap null. International builds offer the shelf label in place of the
     * search label, and both labels map to the same stored gesture value.
     */
    private void initLauncherPullDown() {
        String[] entries;
        this.mLauncherPullDown = (ListPreference) findPreference("launcher_pull_down");
        if (Build.IS_INTERNATIONAL_BUILD) {
            if (!FinderGlobalSearchUtil.canPullDownToGlobalSearch()) {
                this.mMiuiHomeSettingConfig.removePreference(this.mLauncherPullDown);
                return;
            }
        } else if (!GlobalSearchUtil.isSupportPullDownSearch()) {
            this.mMiuiHomeSettingConfig.removePreference(this.mLauncherPullDown);
            return;
        }
        initPullDownContentMap();
        if (Build.IS_INTERNATIONAL_BUILD) {
            entries = new String[]{this.KEY_GLOBAL_SHELF, this.KEY_NOTIFICATION_BAR};
        } else {
            entries = new String[]{this.KEY_GLOBAL_SEARCH, this.KEY_NOTIFICATION_BAR};
        }
        this.mLauncherPullDown.setEntries(entries);
        this.mLauncherPullDown.setEntryValues(entries);
        this.mLauncherPullDown.setOnPreferenceChangeListener(this);
        // The background step stores the current label in currSlidDownConfig and returns null; the
        // callback then applies that field to the list.
        AsyncTaskExecutorHelper.execParallel(ignored -> {
            this.currSlidDownConfig = Application.getInstance().getString(LauncherGestureController.getPullDownValue(getActivity()));
            return null;
        }, ignored -> this.mLauncherPullDown.setValue(this.currSlidDownConfig), null);
    }

    /**
     * Both search labels map to one value, so whichever label the build shows writes the same
     * gesture setting.
     */
    private void initPullDownContentMap() {
        this.mPullDownContentMap = new HashMap<>();
        this.mPullDownContentMap.put(this.KEY_GLOBAL_SHELF, "pull_down_global_search");
        this.mPullDownContentMap.put(this.KEY_GLOBAL_SEARCH, "pull_down_global_search");
        this.mPullDownContentMap.put(this.KEY_NOTIFICATION_BAR, "notification_bar");
    }

    /**
     * Only international builds include the global search entry; otherwise
     * initSlideUpContentMapChinese fills just the content center and no-action entries.
     */
    private void initSlideUpContentMap() {
        if (Build.IS_INTERNATIONAL_BUILD) {
            this.mSlideUpContentMap = new HashMap<>();
            this.mSlideUpContentMap.put(this.KEY_GLOBAL_SEARCH, "global_search");
            this.mSlideUpContentMap.put(this.KEY_CONTENT_CENTER, "content_center");
            this.mSlideUpContentMap.put(this.KEY_NO_ACTION, "no_action");
            return;
        }
        initSlideUpContentMapChinese();
    }

    private void initSlideUpContentMapChinese() {
        this.mSlideUpContentMap = new HashMap<>();
        this.mSlideUpContentMap.put(this.KEY_CONTENT_CENTER, "content_center");
        this.mSlideUpContentMap.put(this.KEY_NO_ACTION, "no_action");
    }

    private String[] getSlideUpEntriesForChinesePhone() {
        return new String[]{this.KEY_CONTENT_CENTER, this.KEY_NO_ACTION};
    }

    /**
     * When Utilities asks for the setting to be removed, both slide-up controls go and nothing
     * else runs. International builds offer three entries, but drop content center when it is not
     * shown in settings or when isIndiaRom() and isP19LowMemDevice() both hold. Such a device, for
     * example, lists only the global search and no-action labels.
     */
    private void initLauncherSlideUp() {
        String[] entries;
        if (Utilities.isRemoveLauncherSlideUpSetting()) {
            this.mMiuiHomeSettingConfig.removePreference(this.mSwipeUpHomeSettingGlobal);
            this.mMiuiHomeSettingConfig.removePreference(this.mLauncherSlideUp);
            return;
        }
        if (Build.IS_INTERNATIONAL_BUILD) {
            if (!InternationalContentCenter.isShowSlideUpInSettings() || (InternationalContentCenter.isIndiaRom() && DeviceConfig.isP19LowMemDevice())) {
                entries = new String[]{this.KEY_GLOBAL_SEARCH, this.KEY_NO_ACTION};
            } else {
                entries = new String[]{this.KEY_GLOBAL_SEARCH, this.KEY_CONTENT_CENTER, this.KEY_NO_ACTION};
            }
        } else {
            entries = getSlideUpEntriesForChinesePhone();
        }
        this.mLauncherSlideUp.setEntries(entries);
        this.mLauncherSlideUp.setEntryValues(entries);
        this.mLauncherSlideUp.setOnPreferenceChangeListener(this);
        this.mMiuiHomeSettingConfig.removePreference(this.mSwipeUpHomeSettingGlobal);
        // The feed configuration is initialised on the background thread before the slide-up value
        // is read. The callback maps the label through getLauncherSlideUp, which may fall back to
        // the launcher mode's default.
        AsyncTaskExecutorHelper.execParallel(ignored -> {
            ApplicationConfig.initFeed(getContext());
            this.currSlidUpConfig = Application.getInstance().getString(LauncherGestureController.getSlideUpValue(getActivity()));
            return null;
        }, ignored -> this.mLauncherSlideUp.setValue(getLauncherSlideUp(this.currSlidUpConfig)), null);
    }

    /**
     * The checkbox survives only when SearchEdgeLayout asks for it, and then it mirrors the global
     * search flag; the slide-up list is removed in every case.
     */
    private void initSwipeUpHomeSettingGlobal() {
        if (!SearchEdgeLayout.showCheckSlidingSetting()) {
            this.mMiuiHomeSettingConfig.removePreference(this.mSwipeUpHomeSettingGlobal);
        } else {
            this.mSwipeUpHomeSettingGlobal.setOnPreferenceChangeListener(this);
            this.mSwipeUpHomeSettingGlobal.setChecked(DeviceConfig.isGlobalSearchEnable(getActivity()));
        }
        this.mMiuiHomeSettingConfig.removePreference(this.mLauncherSlideUp);
    }

    /**
     * Entering elderly mode finishes the activity, yet the handler still goes on to update the
     * entries below. Drawer mode hides both slide-up controls and switches the all-apps value to
     * the drawer title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LauncherModeChangedMessage event) {
        String newModeName = event.getModeName();
        if (LauncherModeController.isElderlyManMode(newModeName)) {
            getActivity().finish();
        }
        boolean isDrawerMode = LauncherModeController.isDrawerMode(newModeName);
        this.mAllAppsSetting.setValue(isDrawerMode ? R.string.all_apps_setting_drawer_title : R.string.all_apps_setting_classic_title);
        // The content-center entry is re-checked unless the BuildConfigUtils launcher check holds.
        if (!BuildConfigUtils.isPocoLauncher()) {
            setContentCenterSettingsVisible();
        }
        Preference preference = this.mLauncherSlideUp;
        if (preference != null) {
            preference.setVisible(!isDrawerMode);
        }
        this.mSwipeUpHomeSettingGlobal.setVisible(!isDrawerMode);
    }

    /**
     * Returns the first of the two actions that has an activity able to handle it, checking them
     * in order, or null when neither exists.
     */
    public static String getPrivacyThumbnailBlurAction(Context context) {
        if (ScreenUtils.isActivityExist(context, "com.miui.securitycenter.action.PRIVACY_THUMBNAIL_BLUR_SETTING")) {
            return "com.miui.securitycenter.action.PRIVACY_THUMBNAIL_BLUR_SETTING";
        }
        if (ScreenUtils.isActivityExist(context, "com.android.settings.action.PRIVACY_THUMBNAIL_BLUR_SETTING")) {
            return "com.android.settings.action.PRIVACY_THUMBNAIL_BLUR_SETTING";
        }
        return null;
    }

    /**
     * The global force_fsg_nav_bar flag selects the full-screen name; otherwise the virtual-key
     * name is shown.
     */
    private String getNavigationTypeName() {
        if (MiuiSettingsUtils.getGlobalBoolean(getContext().getContentResolver(), "force_fsg_nav_bar")) {
            return getContext().getString(R.string.navigation_type_full_screen);
        }
        return getContext().getString(R.string.navigation_type_virtual_key);
    }

    /**
     * A label already listed in the entries is returned as is. Otherwise the launcher mode's
     * default gesture is written back to the system setting and mapped to its label. For example,
     * if content center is stored but the list offers only global search and no action, the
     * default is stored and its label shown. Null is returned when there are no entries, no
     * launcher, no mode, or no label for the default.
     */
    private String getLauncherSlideUp(String launcherSlideUp) {
        CharSequence[] entries = this.mLauncherSlideUp.getEntries();
        if (entries == null || entries.length == 0) {
            return null;
        }
        if (Arrays.asList(entries).contains(launcherSlideUp)) {
            return launcherSlideUp;
        }
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return null;
        }
        LauncherMode launcherMode = launcher.getLauncherMode();
        if (launcherMode == null) {
            return null;
        }
        String slideUpGesture = launcherMode.getDefaultSlideUpGesture();
        LauncherGestureController.putSystemString(Application.getInstance(), "launcher_slideup_gesture", slideUpGesture);
        return getKeyByValue(this.mSlideUpContentMap, slideUpGesture);
    }

    /**
     * Linear scan that returns the key of the first matching value in HashMap iteration order. It
     * returns null for a null or empty map, a null value, or no match.
     */
    private <K, V> K getKeyByValue(Map<K, V> map, V value) {
        if (map == null || map.isEmpty() || value == null) {
            return null;
        }
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (entry != null && value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Every value is re-read here because the underlying settings can change while the screen is
     * away. Nothing is refreshed when no default home package is reported.
     */
    public void onResume() {
        super.onResume();
        String newPkgName = BuildConfigUtils.getCurrentDefaultHomePackageName();
        if (!TextUtils.isEmpty(newPkgName)) {
            if (this.mLauncherSlideUp != null) {
                // The stored gesture is turned into a label and then checked against the current
                // entries.
                this.mLauncherSlideUp.setValue(getLauncherSlideUp(Application.getInstance().getString(LauncherGestureController.getSlideUpValue(getActivity()))));
            }
            if (this.mLauncherPullDown != null) {
                this.mLauncherPullDown.setValue(Application.getInstance().getString(LauncherGestureController.getPullDownValue(getActivity())));
            }
            if (this.mNavigationType.isVisible()) {
                this.mNavigationType.setValue(getNavigationTypeName());
            }
            // When the minus screen can be switched, the value shows the current assistant name;
            // otherwise it shows the assistant's on/off state.
            if (LauncherAssistantCompat.CAN_SWITCH_MINUS_SCREEN) {
                this.mSwitchPersonalAssistant.setValue(Utilities.getCurrentPersonalAssistantName());
            } else {
                this.mSwitchPersonalAssistant.setValue(Utilities.getCurrentPersonalAssistantState());
            }
            // Visibility is settled here, before the values below are applied.
            checkDefaultLauncher(newPkgName);
            boolean enableAutoFillEmpty = Utilities.enableAutoFillEmpty();
            this.mEnableAutoFillEmptyCells.setChecked(enableAutoFillEmpty);
            boolean isScreenCellsLocked = LauncherUtilities.isScreenCellsLocked();
            this.mLockScreenCells.setChecked(isScreenCellsLocked);
            setUpScreenCellsConfig(isScreenCellsLocked, com.miui.home.common.R.string.screen_locked_toast);
            // The strategy is refreshed before its enabled state and tip are set.
            refreshSearchSettings();
            setSearchSettingEnable(affectCellCountEnable() && !isScreenCellsLocked);
            setSearchSettingDisableTips(isScreenCellsLocked);
            this.mOpenPersonalAssistant.setSelectable(true);
            setUpAnimationRateValue();
            setNoWordModelValue();
            updatePersonalAssistantStatus();
            this.mOpenPersonalAssistantSettings.setValue(MiuiSettings.System.getBoolean(getContext().getContentResolver(), "open_personal_assistant", true) ? R.string.open_personal_assistant_settings_on : R.string.open_personal_assistant_settings_off);
            updateRecentPreferences();
            // Closes a no-word spinner popup that may still be open from before the screen was
            // left.
            dismissSpinnerPopupWindow(this.mNoWordModel);
            // Starts the 3000 ms polling if the cell layout cannot be changed yet.
            checkToModifyCellCountEnable();
            this.mDoubleTapLockPref.setChecked(LauncherUtils.isDoubleTapLock());
        }
    }

    /**
     * On lite devices the memory-info checkbox is re-read only when an activity is attached; other
     * devices recompute the layout-style label.
     */
    private void updateRecentPreferences() {
        if (DeviceUtils.isMiuiLiteV2()) {
            Context context = getActivity();
            if (context != null) {
                this.mShowMemInfo.setChecked(MiuiSettingsUtils.getBooleanFromCurrentUser(context.getContentResolver(), "miui_recents_show_mem_info"));
                return;
            }
            return;
        }
        setRecentsPrefValue();
    }

    /**
     * Runs only on devices that support setting the rate. The rate is computed off the main thread
     * and turned into a string so that it matches the string entry values.
     */
    private void setUpAnimationRateValue() {
        if (DeviceLevelUtils.supportSetAnimationRate()) {
            this.mAnimationRate.setEntryValues(R.array.animation_rate_values);
            this.mAnimationRate.setEntries(R.array.animation_rate_entries);
            this.mAnimationRate.setOnPreferenceChangeListener(this);
            AsyncTaskExecutorHelper.execParallel(ignored -> String.valueOf(DeviceLevelUtils.updateAnimationRate(getContext())),
                    animationRate -> this.mAnimationRate.setValue(animationRate), null);
        }
    }

    private void setUpAnimationRateVisible() {
        if (!DeviceLevelUtils.supportSetAnimationRate()) {
            this.mAnimationRate.setVisible(false);
        }
    }

    /**
     * Removing and then adding keeps the entry attached to mMiuiHomeConfig. The shown layout comes
     * from the device cell counts, or from the layout preview while the launcher is in preview.
     * The entry is enabled only when the layout may change and the cells are unlocked, and the tip
     * is set only when locked, otherwise cleared with 0.
     */
    private void setUpScreenCellsConfig(boolean isScreenCellsLocked, int screenLockedTips) {
        this.mMiuiHomeConfig.removePreference(this.mScreenCellsConfig);
        this.mMiuiHomeConfig.addPreference(this.mScreenCellsConfig);
        BaseLauncher launcher = Application.getLauncher();
        String cellsInUse = CellCountXY.getScreenCellConfigUiDisplay(DeviceConfigs.getCellCountX(), DeviceConfigs.getCellCountY());
        if (launcher != null && launcher.isInLayoutPreview()) {
            cellsInUse = launcher.getLayoutPreviewView().getScreenCellsInUse();
        }
        this.mScreenCellsConfig.setValue(cellsInUse);
        this.mScreenCellsConfig.setOnPreferenceChangeListener(this);
        this.mScreenCellsConfig.setEnabled(affectCellCountEnable() && !isScreenCellsLocked);
        if (isScreenCellsLocked) {
            this.mScreenCellsConfig.setDisableTips(screenLockedTips);
        } else {
            this.mScreenCellsConfig.setDisableTips(0);
        }
    }

    /**
     * When another package is the default home, the launcher-specific entries are hidden: all
     * apps, all three assistant entries, the search settings, the whole screen-config category and
     * double-tap lock.
     */
    protected void checkDefaultLauncher(String launcherPackage) {
        boolean isDefault = "com.miui.home".equals(launcherPackage);
        this.mAllAppsSetting.setVisible(isDefault);
        this.mOpenPersonalAssistant.setVisible(isDefault && (!this.mPersonalAssistantSimplified || shouldHidePersonalAssistantSettings()));
        this.mSwitchPersonalAssistant.setVisible(isDefault);
        if (!isDefault) {
            this.mOpenPersonalAssistantSettings.setVisible(false);
        } else {
            setPersonalAssistantSettingsVisible();
        }
        setSearchSettingVisible(isDefault);
        this.mMiuiHomeConfig.setVisible(isDefault);
        this.mDoubleTapLockPref.setVisible(isDefault);
    }

    /**
     * Dispatches on preference identity. It returns false, refusing the change, only when there is
     * no content resolver or the slide-up list is hidden; every other branch returns true so the
     * preference keeps the new value.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ContentResolver contentResolver = getActivity().getContentResolver();
        if (contentResolver == null) {
            Log.i("MiuiHomeSettings", "contentResolver is null");
            return false;
        }
        if (preference == this.mDoubleTapLockPref) {
            MiuiSettingsUtils.putBooleanToCurrentUser(contentResolver, "lock_screen_mode", ((Boolean) newValue).booleanValue());
        } else if (preference == this.mNoWordModel) {
            noWordModelPreferenceChange(contentResolver, (String) newValue);
        } else if (preference == this.mEnableAutoFillEmptyCells) {
            Boolean checked = (Boolean) newValue;
            MiuiSettings.System.putBoolean(contentResolver, "miui_home_enable_auto_fill_empty_cells", checked.booleanValue());
            AnalyticalDataCollector.trackHomeMoreSettingsAutoFillEmptyCells(checked.booleanValue());
        } else if (preference == this.mLockScreenCells) {
            // The shake monitor is told about the switch only when a launcher instance exists.
            Boolean isLocked = (Boolean) newValue;
            MiuiSettings.System.putBoolean(contentResolver, "miui_home_lock_screen_cells", isLocked.booleanValue());
            BaseLauncher launcher = Application.getLauncher();
            if (launcher != null) {
                launcher.getShakeMonitor().onLockScreenSwitchChanged();
            }
            // "true ^ isLocked" is a logical NOT. Locking the cells disables the cell config and
            // search settings and shows the locked tip. Unlocking re-enables both and clears the
            // tip.
            this.mScreenCellsConfig.setEnabled(true ^ isLocked.booleanValue());
            setSearchSettingEnable(true ^ isLocked.booleanValue());
            this.mScreenCellsConfig.setDisableTips(isLocked.booleanValue() ? com.miui.home.common.R.string.screen_locked_toast : 0);
            setSearchSettingDisableTips(isLocked.booleanValue());
            AnalyticalDataCollector.trackHomeMoreSettingsLockScreenCells(isLocked.booleanValue());
        } else if (preference == this.mScreenCellsConfig) {
            // Key code 3 is KEYCODE_HOME, so a home key press is injected before the
            // LayoutPreviewDisplay event is posted on the bus.
            injectKeyEvent(3);
            AsyncTaskExecutorHelper.getEventBus().post(new LayoutPreviewDisplay());
        } else if (preference == this.mOpenPersonalAssistant) {
            // Turning the assistant off writes the setting at once only on international builds
            // where LauncherAssistantCompat limits the minus screen to one choice; elsewhere the
            // dialog decides, and the setting is written only on confirm. Turning it on writes the
            // setting immediately and, on domestic builds, shows the settings entry.
            if (!((Boolean) newValue).booleanValue()) {
                if (Build.IS_INTERNATIONAL_BUILD && LauncherAssistantCompat.ONLY_USE_GOOGLE_MINUS_SCREEN) {
                    AnalyticalDataCollector.trackPersonalAssistantSwitch(false);
                    setPersonalAssistantState(contentResolver, false);
                } else {
                    showDialog();
                }
            } else {
                AnalyticalDataCollector.trackPersonalAssistantSwitch(true);
                setPersonalAssistantState(contentResolver, true);
                if (!Build.IS_INTERNATIONAL_BUILD) {
                    this.mOpenPersonalAssistantSettings.setVisible(true);
                }
            }
        } else {
            Preference slideUpPreference = this.mLauncherSlideUp;
            if (preference == slideUpPreference) {
                // A hidden list refuses the change and snaps back to currSlidUpConfig.
                if (!slideUpPreference.isVisible()) {
                    this.mLauncherSlideUp.setValue(this.currSlidUpConfig);
                    Log.w("MiuiHomeSettings", "mLauncherSlideUp.isVisible()==false.");
                    Log.w("MiuiHomeSettings", "mLauncherSlideUp.setValue    currSlidUpConfig=" + this.currSlidUpConfig);
                    return false;
                }
                // On domestic builds, picking content center while the feed app is missing only
                // opens the install dialog and stores nothing here; the dialog and
                // onActivityResult later reset the shown value. In other cases the mapped gesture
                // is stored, the installing flag is cleared and content-center visibility is
                // re-checked.
                String value = newValue.toString();
                String slideUpContentValue = this.mSlideUpContentMap.get(value);
                if (Build.IS_INTERNATIONAL_BUILD) {
                    this.mLauncherSlideUp.setValue(value);
                    LauncherGestureController.putSystemString(getContext(), "launcher_slideup_gesture", slideUpContentValue);
                    this.currSlidUpConfig = value;
                } else if (TextUtils.equals(slideUpContentValue, "content_center") && !ApplicationConfig.isFeedInstalled()) {
                    showInstallDialog();
                } else {
                    LauncherGestureController.putSystemString(getContext(), "launcher_slideup_gesture", slideUpContentValue);
                    this.mLauncherSlideUp.setValue(value);
                    LauncherGestureController.putSlideUpAppInstalling(false);
                    this.currSlidUpConfig = value;
                    setContentCenterSettingsVisible();
                }
            } else if (preference == this.mSwipeUpHomeSettingGlobal) {
                DeviceConfig.setGlobalSearchEnable(getActivity(), ((Boolean) newValue).booleanValue());
            } else if (preference == this.mLargeSearchBarCheckbox) {
                this.mSearchSettingsStrategy.handlePreferenceChange(preference, newValue);
            } else if (preference == this.mAnimationRate) {
                String newRate = newValue.toString();
                // The string entry value is parsed into an int, and the change is tracked only
                // when it differs from the current rate.
                int rateInt = Integer.parseInt(newRate);
                if (DeviceLevelUtils.sCurrentAnimationRate != rateInt) {
                    AnalyticalAnimDataCollector.trackAnimationRate(rateInt);
                }
                DeviceLevelUtils.setAnimationRate(getContext(), rateInt);
                this.mAnimationRate.setValue(newRate);
            } else if (preference == this.mLauncherPullDown) {
                String pullDownValue = newValue.toString();
                // The label is mapped back to its gesture value before it is stored.
                String pullDownGestureValue = this.mPullDownContentMap.get(pullDownValue);
                LauncherGestureController.putSystemString(getContext(), "launcher_pulldown_gesture", pullDownGestureValue);
                this.mLauncherPullDown.setValue(pullDownValue);
            } else if (preference == this.mShowMemInfo) {
                Boolean showMemInfo = (Boolean) newValue;
                MiuiSettingsUtils.putBooleanToCurrentUser(Application.getInstance().getContentResolver(), "miui_recents_show_mem_info", showMemInfo.booleanValue());
                AnalyticalDataCollector.trackHomeMoreSettingsShowMemInfo(showMemInfo.booleanValue());
            }
        }
        return true;
    }

    /**
     * Compares the chosen label against the three localized labels; any other string changes
     * nothing.
     */
    private void noWordModelPreferenceChange(ContentResolver contentResolver, String settingWord) {
        if (this.mSettingNoWord.equals(settingWord)) {
            noWordModelChange(contentResolver);
        } else if (this.mSettingOnlyWidgetNoWord.equals(settingWord)) {
            onlyWidgetNoWordChange(contentResolver);
        } else if (this.mSettingClose.equals(settingWord)) {
            noWordOrOnlyWidgetNoWordClose(contentResolver);
        }
    }

    /**
     * Keeps no-word and widget-only no-word mutually exclusive by turning on the first and
     * clearing the second. Each flag is written, and the first is tracked, only when its value
     * actually changes.
     */
    public static void noWordModelChange(ContentResolver contentResolver) {
        if (!MiuiSettingsUtils.getBooleanFromSystem(contentResolver, "miui_home_no_word_model", false)) {
            MiuiSettingsUtils.putBooleanToSystem(contentResolver, "miui_home_no_word_model", true);
            AnalyticalDataCollector.trackHomeSettingNoWord(true);
        }
        if (MiuiSettingsUtils.getBooleanFromSystem(contentResolver, "miui_home_only_widget_no_word_model", false)) {
            MiuiSettingsUtils.putBooleanToSystem(contentResolver, "miui_home_only_widget_no_word_model", false);
        }
    }

    /**
     * Mirror of noWordModelChange: it turns on widget-only no-word and clears plain no-word.
     */
    public static void onlyWidgetNoWordChange(ContentResolver contentResolver) {
        if (!MiuiSettingsUtils.getBooleanFromSystem(contentResolver, "miui_home_only_widget_no_word_model", false)) {
            MiuiSettingsUtils.putBooleanToSystem(contentResolver, "miui_home_only_widget_no_word_model", true);
            AnalyticalDataCollector.trackHomeSettingOnlyWidgetNoWord(true);
        }
        if (MiuiSettingsUtils.getBooleanFromSystem(contentResolver, "miui_home_no_word_model", false)) {
            MiuiSettingsUtils.putBooleanToSystem(contentResolver, "miui_home_no_word_model", false);
        }
    }

    /**
     * Clears whichever mode is on, checking plain no-word first. If both were set, only plain
     * no-word is cleared by this call.
     */
    public static void noWordOrOnlyWidgetNoWordClose(ContentResolver contentResolver) {
        if (MiuiSettingsUtils.getBooleanFromSystem(contentResolver, "miui_home_no_word_model", false)) {
            AnalyticalDataCollector.trackHomeSettingNoWord(false);
            MiuiSettingsUtils.putBooleanToSystem(contentResolver, "miui_home_no_word_model", false);
        } else if (MiuiSettingsUtils.getBooleanFromSystem(contentResolver, "miui_home_only_widget_no_word_model", false)) {
            AnalyticalDataCollector.trackHomeSettingOnlyWidgetNoWord(false);
            MiuiSettingsUtils.putBooleanToSystem(contentResolver, "miui_home_only_widget_no_word_model", false);
        }
    }

    /**
     * Request code 100 comes from the store page opened by showInstallDialog. The list shows
     * content center if the stored gesture now says so, and otherwise falls back to
     * currSlidUpConfig; this is skipped under the BuildConfigUtils launcher check.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            String newValue = LauncherGestureController.getSystemString(getContext(), "launcher_slideup_gesture", (String) null);
            if (!BuildConfigUtils.isPocoLauncher()) {
                if (TextUtils.equals("content_center", newValue)) {
                    this.mLauncherSlideUp.setValue(this.KEY_CONTENT_CENTER);
                } else {
                    this.mLauncherSlideUp.setValue(this.currSlidUpConfig);
                }
            }
        }
    }

    /**
     * Cancel and dismissal by back both reset the list to currSlidUpConfig. Install opens the
     * content center's details page with request code 100, and the installing flag is set only
     * after the launch call returns without throwing.
     */
    private void showInstallDialog() {
        new AlertDialog.Builder(getContext()).setTitle(R.string.all_apps_install_contentcenter_title).setMessage(R.string.all_apps_install_contentcenter_msg).setNegativeButton(R.string.cancel_btn_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MiuiHomeSettings.this.mLauncherSlideUp.setValue(MiuiHomeSettings.this.currSlidUpConfig);
            }
        }).setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mimarket://details?id=com.miui.newhome"));
                intent.setClassName("com.xiaomi.market", "com.xiaomi.market.ui.AppDetailActivity");
                try {
                    MiuiHomeSettings.this.startActivityForResult(intent, 100);
                    LauncherGestureController.putSlideUpAppInstalling(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                MiuiHomeSettings.this.mLauncherSlideUp.setValue(MiuiHomeSettings.this.currSlidUpConfig);
            }
        }).create().show();
    }

    /**
     * The dialog cannot be cancelled, so one of its two buttons decides. Cancel re-checks the
     * checkbox; confirm writes the setting off and hides the settings entry. While the dialog is
     * shown the checkbox is not selectable, so it cannot be toggled again until the dialog closes.
     */
    private void showDialog() {
        if (this.mAlertDialog == null) {
            this.mAlertDialog = new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(getActivity().getString(R.string.open_personal_assistant_dialog_title)).setMessage(getActivity().getString(Build.IS_INTERNATIONAL_BUILD ? R.string.open_personal_assistant_dialog_desc_international : R.string.open_personal_assistant_dialog_desc)).setNegativeButton(R.string.open_personal_assistant_dialog_btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MiuiHomeSettings.this.mOpenPersonalAssistant.setChecked(true);
                    MiuiHomeSettings.this.mAlertDialog.dismiss();
                }
            }).setPositiveButton(R.string.open_personal_assistant_dialog_btn_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticalDataCollector.trackPersonalAssistantSwitch(false);
                    MiuiHomeSettings home = MiuiHomeSettings.this;
                    home.setPersonalAssistantState(home.getActivity().getContentResolver(), false);
                    MiuiHomeSettings.this.mAlertDialog.dismiss();
                    MiuiHomeSettings.this.mOpenPersonalAssistantSettings.setVisible(false);
                }
            }).setOnShowListener(new DialogInterface.OnShowListener() {
                public void onShow(DialogInterface dialogInterface) {
                    MiuiHomeSettings.this.mOpenPersonalAssistant.setSelectable(false);
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialogInterface) {
                    MiuiHomeSettings.this.mOpenPersonalAssistant.setSelectable(true);
                }
            }).create();
        }
        this.mAlertDialog.show();
    }

    /**
     * The dialog is dismissed before the fragment tears down, and the bus registration from
     * onCreatePreferences is undone so no events reach a destroyed fragment.
     */
    public void onDestroy() {
        Dialog dialog = this.mAlertDialog;
        if (dialog != null && dialog.isShowing()) {
            this.mAlertDialog.dismiss();
        }
        super.onDestroy();
        AsyncTaskExecutorHelper.getEventBus().unregister(this);
        BaseSearchSettingsStrategy baseSearchSettingsStrategy = this.mSearchSettingsStrategy;
        if (baseSearchSettingsStrategy != null) {
            baseSearchSettingsStrategy.cleanupDialog();
        }
    }

    private void setPersonalAssistantState(ContentResolver content, boolean status) {
        MiuiSettings.System.putBoolean(content, "open_personal_assistant", status);
    }

    /**
     * Saves the value held in system settings, defaulting to true, rather than the checkbox's
     * current state.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("PERSONAL_ASSISTANT", MiuiSettings.System.getBoolean(getActivity().getContentResolver(), "open_personal_assistant", true));
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the checkbox from the saved flag and makes the settings entry follow it.
     */
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            this.mOpenPersonalAssistant.setChecked(savedInstanceState.getBoolean("PERSONAL_ASSISTANT"));
            this.mOpenPersonalAssistantSettings.setVisible(this.mOpenPersonalAssistant.isChecked());
        }
    }

    /**
     * The action-bar home button acts like back; other items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
        return true;
    }

    /**
     * Only the assistant settings entry is handled here. The method returns false, leaving the
     * click to default handling, when the intent does not resolve or launching throws; the
     * cell-layout entry also reaches this listener and always gets false.
     */
    public boolean onPreferenceClick(Preference preference) {
        if (!preference.getKey().equals("open_personal_assistant_settings_pref")) {
            return false;
        }
        try {
            Intent intent = createPersonalAssistantSettingsIntent();
            if (intent.resolveActivity(getContext().getPackageManager()) == null) {
                return false;
            }
            startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The flag is stored on every event, but only a start-of-loading event disables the cell
     * controls.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LauncherLoadingState event) {
        this.mIsWorkspaceToStartLoading = event.isStartLoading();
        if (event.isStartLoading()) {
            modifyCellCountEnable(event.getReason());
        }
    }

    private void initPersonalAssistant() {
        initPersonalAssistantButton();
        initPersonalAssistantSettings();
    }

    /**
     * Removed when isSupportPA is false; otherwise checked from the setting, which defaults to
     * true when unset.
     */
    private void initPersonalAssistantButton() {
        if (!isSupportPA()) {
            this.mMiuiHomeSettingConfig.removePreference(this.mOpenPersonalAssistant);
            return;
        }
        this.mOpenPersonalAssistant.setOnPreferenceChangeListener(this);
        this.mOpenPersonalAssistant.setChecked(MiuiSettings.System.getBoolean(getActivity().getContentResolver(), "open_personal_assistant", true));
    }

    /**
     * When widgets are supported, the assistant settings URI is resolved off the main thread. An
     * unresolvable URI removes the entry, and a resolvable one on unsupported devices gets the pad
     * title.
     */
    private void initPersonalAssistantSettings() {
        if (shouldHidePersonalAssistantSettings()) {
            this.mMiuiHomeSettingConfig.removePreference(this.mOpenPersonalAssistantSettings);
        } else {
            AsyncTaskExecutorHelper.execParallel(ignored -> personalAssistantSettingsCanBeResolved(), canBeResolved -> {
                if (!canBeResolved) {
                    this.mMiuiHomeSettingConfig.removePreference(this.mOpenPersonalAssistantSettings);
                } else if (!isSupportPA()) {
                    this.mOpenPersonalAssistantSettings.setTitle(R.string.open_pad_personal_assistant_settings);
                }
            }, null);
        }
    }

    private boolean shouldHidePersonalAssistantSettings() {
        return !MIUIWidgetUtil.isMIUIWidgetSupport();
    }

    /**
     * Chooses the same URI as createPersonalAssistantSettingsIntent, but with no package
     * restriction.
     */
    private boolean personalAssistantSettingsCanBeResolved() {
        Intent intent = new Intent();
        if (!isSupportPA()) {
            intent.setData(Uri.parse("pa://common_settings"));
        } else {
            intent.setData(Uri.parse("pa://settings"));
        }
        return intent.resolveActivity(Application.getInstance().getPackageManager()) != null;
    }

    /**
     * False without an app context or on pad devices. International builds then qualify, while
     * others need a left-to-right layout and the assistant installed. For example, a domestic
     * phone in a right-to-left locale returns false even with the assistant installed.
     */
    public static boolean isSupportPA() {
        boolean isSupport = false;
        Context context = ContextProvider.INSTANCE.getAppContext();
        if (context == null) {
            return false;
        }
        if (!DeviceTypeUtils.isPadDevice() && (Build.IS_INTERNATIONAL_BUILD || (!Utilities.isRtl(context.getResources()) && ApplicationConfig.isAssistantInstalled()))) {
            isSupport = true;
        }
        return isSupport;
    }

    /**
     * The new-task and clear-task flags start the settings in a fresh task. Unsupported devices
     * get the common-settings URI with the privacy fragment key, and is_simplified_key is always
     * true.
     */
    public static Intent createPersonalAssistantSettingsIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setPackage("com.miui.personalassistant");
        if (!isSupportPA()) {
            intent.setData(Uri.parse("pa://common_settings"));
            intent.putExtra("param_setting_key", "fragment_privacy_setting");
        } else {
            intent.setData(Uri.parse("pa://settings"));
        }
        intent.putExtra("is_simplified_key", true);
        return intent;
    }

    /**
     * Reads the support-simplify boolean from the activity's metadata; a missing package, activity
     * or metadata yields false.
     */
    public static boolean isPersonalAssistantSimplified() {
        try {
            ActivityInfo activityInfo = Application.getInstance().getPackageManager().getActivityInfo(new ComponentName("com.miui.personalassistant", "com.miui.personalassistant.settings.PASettingActivity"), PackageManager.GET_META_DATA);
            if (!(activityInfo == null || activityInfo.metaData == null)) {
                return activityInfo.metaData.getBoolean("personalassistantSupportSimplify");
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * In simplified form the entry is always shown with an on/off value; otherwise it is shown
     * only while the checkbox is checked.
     */
    private void setPersonalAssistantSettingsVisible() {
        if (this.mPersonalAssistantSimplified) {
            this.mOpenPersonalAssistantSettings.setVisible(true);
            this.mOpenPersonalAssistantSettings.setValue(this.mOpenPersonalAssistant.isChecked() ? R.string.open_personal_assistant_settings_on : R.string.open_personal_assistant_settings_off);
            return;
        }
        this.mOpenPersonalAssistantSettings.setVisible(this.mOpenPersonalAssistant.isChecked());
    }

    /**
     * An unavailable feature hides the list and leaves the three labels null. The entry and value
     * arrays are the same resource, so the stored value is the label itself, and the labels are
     * loaded before setNoWordModelValue reads them.
     */
    private void setUpNoWordModelPreference() {
        int noWordModelRes;
        if (!NoWordSettingHelperKt.isNoWordAvailable()) {
            ListPreference listPreference = this.mNoWordModel;
            if (listPreference != null) {
                listPreference.setVisible(false);
                return;
            }
            return;
        }
        if (Utilities.isOnlyWidgetNoWordModelSupport()) {
            noWordModelRes = R.array.no_word_model_entries;
        } else {
            noWordModelRes = R.array.no_word_model_entries_not_support_only_widget_no_word;
        }
        this.mNoWordModel.setOnPreferenceChangeListener(this);
        this.mNoWordModel.setEntries(noWordModelRes);
        this.mNoWordModel.setEntryValues(noWordModelRes);
        this.mSettingNoWord = getResources().getString(R.string.setting_no_word);
        this.mSettingOnlyWidgetNoWord = getResources().getString(R.string.setting_only_widget_no_word);
        this.mSettingClose = getResources().getString(R.string.setting_close);
        setNoWordModelValue();
    }

    // The spinner popup is not exposed by DropDownPreference, so it is closed via reflection.
    private void dismissSpinnerPopupWindow(DropDownPreference dropDownPreference) {
        // The dismiss call happens only once the spinner has been created, and any reflection
        // failure is logged and ignored.
        try {
            Field mSpinner = DropDownPreference.class.getDeclaredField("mSpinner");
            mSpinner.setAccessible(true);
            Object spinnerObj = mSpinner.get(dropDownPreference);
            if (spinnerObj != null) {
                Method dismissPopupWindow = Spinner.class.getDeclaredMethod("dismissPopup", new Class[0]);
                dismissPopupWindow.setAccessible(true);
                dismissPopupWindow.invoke(spinnerObj, new Object[0]);
            }
        } catch (NoSuchFieldException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain no-word wins if both flags are set; when neither is set, the close label is shown.
     */
    private void setNoWordModelValue() {
        if (Utilities.isNoWordModel()) {
            this.mNoWordModel.setValue(this.mSettingNoWord);
        } else if (Utilities.isOnlyWidgetNoWordModel()) {
            this.mNoWordModel.setValue(this.mSettingOnlyWidgetNoWord);
        } else {
            this.mNoWordModel.setValue(this.mSettingClose);
        }
    }

    /**
     * Does nothing without a recents implementation. The fragment's display is used, or display 0
     * when detached, and a down event followed by an up event is sent.
     */
    private void injectKeyEvent(int keyCode) {
        int displayId;
        BaseRecentsImpl recents = Application.getInstance().getRecentsImpl();
        if (recents != null) {
            InputManager mInputManager = recents.getInputManager();
            Context context = getContext();
            if (context != null) {
                displayId = context.getDisplay().getDisplayId();
            } else {
                displayId = 0;
            }
            if (mInputManager != null) {
                com.android.systemui.shared.recents.utilities.Utilities.injectKeyEventDownAndUp(mInputManager, displayId, keyCode, 0L);
            } else {
                Log.e("MiuiHomeSettings", "injectKeyEvent: can't get input manager");
            }
        }
    }

    /**
     * True only when a launcher and workspace exist, the workspace is not loading, no
     * start-of-loading event is pending, half split mode is off and the workspace screen is ready.
     * Each refusal is logged with its reason.
     */
    private boolean affectCellCountEnable() {
        if (Application.getLauncher() == null) {
            return false;
        }
        if (Application.getLauncher().getWorkspace() == null) {
            return false;
        }
        if (Application.getLauncher().isWorkspaceLoading()) {
            Log.d("MiuiHomeSettings", "no change cell count by loading");
            return false;
        } else if (this.mIsWorkspaceToStartLoading) {
            Log.d("MiuiHomeSettings", "no change cell count by launcher start loading");
            return false;
        } else if (DeviceConfig.isInHalfSoscSplitMode()) {
            Log.d("MiuiHomeSettings", "no change cell count in half sosc");
            return false;
        } else if (!Application.getLauncher().getWorkspace().isScreenReady()) {
            Log.d("MiuiHomeSettings", "no change cell count by workspace changed screen");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Every path first removes any pending runnable, so at most one is queued. A new one is posted
     * 3000 ms ahead only when the fragment is resumed, the cells are unlocked and the layout still
     * cannot change. For example, a resume during loading posts it, and the runnable re-enables
     * the controls on the first check after affectCellCountEnable turns true.
     */
    private void checkToModifyCellCountEnable() {
        Log.d("MiuiHomeSettings", "resumed = " + isResumed() + ",lock = " + LauncherUtilities.isScreenCellsLocked() + ", affect = " + affectCellCountEnable());
        if (!isResumed()) {
            this.mHandler.removeCallbacks(this.mCheckToModifyCellCount);
        } else if (LauncherUtilities.isScreenCellsLocked()) {
            this.mHandler.removeCallbacks(this.mCheckToModifyCellCount);
        } else if (affectCellCountEnable()) {
            this.mHandler.removeCallbacks(this.mCheckToModifyCellCount);
        } else {
            this.mHandler.removeCallbacks(this.mCheckToModifyCellCount);
            this.mHandler.postDelayed(this.mCheckToModifyCellCount, 3000);
        }
    }

    /**
     * Disables both controls right away, shows the locked tip only when the cells are locked, then
     * starts polling so the controls come back once changes are allowed.
     */
    private void modifyCellCountEnable(String reason) {
        this.mScreenCellsConfig.setEnabled(false);
        this.mScreenCellsConfig.setDisableTips(LauncherUtilities.isScreenCellsLocked() ? com.miui.home.common.R.string.screen_locked_toast : 0);
        setSearchSettingEnable(false);
        setSearchSettingDisableTips(LauncherUtilities.isScreenCellsLocked());
        checkToModifyCellCountEnable();
        Log.e("MiuiHomeSettings", "no change cell count, reason " + reason);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CellCountChangeMessage cellCountChangeMessage) {
        // The entry tracks the device cell counts whenever they change, even outside onResume.
        this.mScreenCellsConfig.setValue(CellCountXY.getScreenCellConfigUiDisplay(DeviceConfigs.getCellCountX(), DeviceConfigs.getCellCountY()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPersonalAssistantStatusChanged(PersonalAssistantStatusChangeMessage message) {
        updatePersonalAssistantStatus(message);
    }

    private void updatePersonalAssistantStatus() {
        updatePersonalAssistantStatus((PersonalAssistantStatusChangeMessage) null);
    }

    /**
     * A message's enabled flag wins over the stored setting, which defaults to true. The checkbox
     * is updated only when isSupportPA holds, while the settings entry's on/off value is always
     * updated. Nothing happens without a context.
     */
    private void updatePersonalAssistantStatus(PersonalAssistantStatusChangeMessage message) {
        if (getContext() != null) {
            boolean b = false;
            if (message != null) {
                b = message.isEnabled();
            } else {
                b = MiuiSettings.System.getBoolean(getContext().getContentResolver(), "open_personal_assistant", true);
            }
            CheckBoxPreference checkBoxPreference = this.mOpenPersonalAssistant;
            if (!(checkBoxPreference == null || !isSupportPA() || checkBoxPreference == null)) {
                checkBoxPreference.setChecked(b);
            }
            ValuePreference valuePreference = this.mOpenPersonalAssistantSettings;
            if (valuePreference != null) {
                valuePreference.setValue(b ? R.string.open_personal_assistant_settings_on : R.string.open_personal_assistant_settings_off);
            }
        }
    }
}
