/*
 * Builds the navigation bar settings screen from an XML preference tree. It wires checkbox
 * preferences to system settings values and tutorial entries to activity intents, and it builds
 * the shortcut list preferences at run time. Visibility is recomputed when the view is created and
 * whenever the nav bar type container reports a change; that pass also rebuilds the shortcut list
 * for the current mode. Checked states and the navigation position load off the main thread and
 * are applied in callbacks. Conflicting shortcut choices are settled through a dialog, and
 * lifecycle and fold callbacks dismiss open dialogs.
 */
package com.miui.home.recents.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.StatusBarUtils;
import com.miui.home.launcher.AnalyticalDataCollectorForRecents;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.launcher.util.SettingsIntentUtil;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.FsGestureAssistEnableHelper;
import com.miui.home.recents.SpecialDeviceFoldManager;
import com.miui.home.recents.gesture.NavShortcutCompat;
import com.miui.home.recents.gesture.NavShortcutConfigManager;
import com.miui.home.recents.gesture.PersistenceStoreKey;
import com.miui.home.recents.gesture.SettingEntry;
import com.miui.home.recents.gesture.TriggerType;
import com.miui.home.recents.util.Utilities;
import com.miui.home.settings.preference.ListPreference;
import com.miui.home.settings.preference.ValuePreference;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import miuix.appcompat.app.AlertDialog;
import miuix.preference.CheckBoxPreference;
import miuix.preference.PreferenceCategory;
import miuix.preference.PreferenceFragment;

/**
 * Registers itself with the nav bar type container so that switching between gesture and button
 * modes re-runs the visibility pass.
 */
public class NavigationBarTypePreferenceFragment extends PreferenceFragment
        implements NavBarTypeContainerPreference.OnNavBarTypeChanged {

    private static final String TAG = "NavigationBarTypePreferenceFragment";

    /**
     * Set in onCreatePreferences; most helpers below read it, so they rely on that method having
     * run first.
     */
    private Context mContext;

    /**
     * Holds the most recent shortcut conflict dialog so onPause can dismiss it.
     */
    private Dialog mConflictAlertDialog;
    /**
     * Kept so a second learn dialog is not stacked over a showing one; cleared to null when
     * dismissed.
     */
    private GestureLearnAlertDialog mGestureLearnAlertDialog;
    private PreferenceCategory mNavShortcutCategory;
    private PreferenceCategory mGuideCategory;

    private ValuePreference mNavigationPosition;
    private ValuePreference mShortcutSettings;
    private ValuePreference mAudoDisableScreen;
    private CheckBoxPreference mSwitchScreenButtonOrder;
    private CheckBoxPreference mMistakeTouch;
    private CheckBoxPreference mAssistGesture;
    private CheckBoxPreference mHideGestureLine;

    private Preference mHomeGuide;
    private Preference mBackGuide;
    private Preference mRecentGuide;
    private Preference mAppQuickSwitchGuide;

    /**
     * 导航栏类型配置项（经典按键、全面屏手势）
     */
    private NavBarTypeContainerPreference mNavBarTypePreference;

    /**
     * Maps preference keys to persistence store keys; initListPreference looks it up in reverse,
     * and writes and analytics use it in the forward direction.
     */
    private ArrayMap<String, String> mShortcutKeysMap;

    /**
     * Despite its name, this is captured in onStart and compared in onStop to detect a mode change
     * during the visible session.
     */
    private boolean mIsFSGNavBarWhenCreateFragment = false;
    /**
     * Read from Settings.Secure with a default of 0, so the key shortcut and auto-disable entries
     * stay hidden when the value was never written.
     */
    private boolean mIsShowKeyShortcutsEntry;
    /**
     * Evaluated once, when the fragment instance is constructed.
     */
    private boolean mIsSupportQuickSwitchGesture = RecentsAndFSGestureUtils.isSupportQuickSwitchGesture();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        mContext = getContext();

        setPreferencesFromResource(R.xml.navigation_bar_type_settings, rootKey);

        // Both categories must be found here, before onCreateView, because the visibility pass
        // dereferences them.
        mGuideCategory = (PreferenceCategory)getPreferenceScreen().
                findPreference("navigation_guide_category");

        mIsShowKeyShortcutsEntry = Settings.Secure.getInt(getContext().getContentResolver(),
                "support_gesture_shortcut_settings", 0) == 1;

        mNavShortcutCategory = (PreferenceCategory) getPreferenceScreen().
                findPreference("shortcut_key_category");

        // The key map must exist before the visibility pass in onCreateView builds the shortcut
        // list from it.
        initNavShortcutKeys();

        initSettingPreferences();
        initGuidePreferences();

        // Starts background reads; the checkboxes show their XML defaults until each callback
        // runs.
        updateSettingPreferencesCheckedState();

        // Paired with removeFoldedStateListener in onDestroy.
        SpecialDeviceFoldManager.getInstance().addFoldedStateListener(foldListener);
        Log.d(TAG, "onCreatePreferences ");
    }

    @Override
    public View onCreateView(LayoutInflater inliflater,
                                             ViewGroup container, Bundle bundle) {
        // The preferences are already inflated by onCreatePreferences, so visibility and the
        // shortcut list can be computed once the view exists.
        View view = super.onCreateView(inliflater, container, bundle);
        updatePreferenceVisibility();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-captured on every start, so onStop compares against the mode at the start of the
        // current visible session.
        mIsFSGNavBarWhenCreateFragment = Utilities.isForceFSGNavBar(Application.getInstance());
    }

    @Override
    public void onNavBarTypeChanged() {
        // Re-runs the full visibility pass, which also rebuilds the shortcut list for the new
        // mode.
        updatePreferenceVisibility();
    }

    /**
     * 初始化设置相关的配置项
     */
    private void initSettingPreferences(){
        // May be absent, so it is null-checked here and again in onResume.
        mNavBarTypePreference = findPreference("nav_bar_type_container_preference");
        if (mNavBarTypePreference != null) {
            mNavBarTypePreference.setOnNavBarTypeChangedListener(this);
        }

        // initValuePreference runs updateNavigationPosition at once, which starts an asynchronous
        // read of the stored position.
        mNavigationPosition = initValuePreference("navigation_position",this::updateNavigationPosition);
        mNavigationPosition.setIntent(new Intent("com.miui.home.recents.navigation_position"));

        // Toggling stores the right-hand flag through the shared systemui Utilities helper; the
        // checked state is read back with isRightHand.
        mSwitchScreenButtonOrder = initCheckboxPreferenceItem("switch_screen_button_order",
                (Object newValue)-> com.android.systemui.shared.recents.utilities.Utilities.
                        setRightHand(mContext, (Boolean) newValue));

        // These two get no change listener; initInputSettingsPreference assigns their launch
        // intents next.
        mShortcutSettings = (ValuePreference)findPreference("button_shortcut");
        mAudoDisableScreen = (ValuePreference)findPreference("audo_disable_screen_buttons");
        initInputSettingsPreference();

        mMistakeTouch= initCheckboxPreferenceItem("fsg_mistake_touch",
                (Object enable)-> setMistakeTouchEnable((Boolean) enable));
        mAssistGesture = initCheckboxPreferenceItem("fsg_assist_enable",
                (Object enable)->setAssistGestureEnable((Boolean) enable));
        // Enabling writes the Global hide_gesture_line flag and swaps the guide icons at once.
        mHideGestureLine = initCheckboxPreferenceItem("navigation_hide_gesture_line",
                (Object newValue)-> {
                    boolean enable = (Boolean) newValue;
                    setHideGestureLine(enable);
                    // The learn dialog appears only when the line is being hidden, quick switch is
                    // supported and the stored flag still asks for the guide.
                    if (mIsSupportQuickSwitchGesture && enable &&
                            NavigationBarTypeSP.getInstance().isNeedShowGestureLineGuide()) {
                        showNoGestureLineLearnDialog();
                        AnalyticsUtils.trackShowLearnGesturesDialogEvent();
                    }
                });
    }

    /**
     * 初始化操作引导子项
     */
    private void initGuidePreferences(){
        // Each guide entry logs an analytics event, then starts an intent limited to this app's
        // package; home and recents share one action and differ only by the DEMO_TYPE extra.
        mHomeGuide = initClickPreference("navigation_guide_home",()-> {
            AnalyticsUtils.trackClickSingleTurorialEvent("home");
            Intent intent = new Intent("com.miui.systemui.fsgesture.home");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("DEMO_TYPE", "DEMO_TO_HOME");
            addIntentFlagsIfNeed(intent);
            startActivity(intent);
        });

        mRecentGuide = initClickPreference("navigation_guide_recent",()-> {
            AnalyticsUtils.trackClickSingleTurorialEvent("recents");
            Intent intent = new Intent("com.miui.systemui.fsgesture.home");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("DEMO_TYPE", "DEMO_TO_RECENTTASK");
            addIntentFlagsIfNeed(intent);
            startActivity(intent);
        });

        mBackGuide = initClickPreference("navigation_guide_back",()-> {
            AnalyticsUtils.trackClickSingleTurorialEvent("back");
            Intent intent = new Intent("com.miui.systemui.fsgesture.back");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("DEMO_TYPE", "FSG_BACK_GESTURE");
            // The back demo also gets a DEMO_STEP of 1; the quick switch demo below carries no
            // extras.
            intent.putExtra("DEMO_STEP", 1);
            addIntentFlagsIfNeed(intent);
            startActivity(intent);
        });

        mAppQuickSwitchGuide = initClickPreference("navigation_guide_app_quick_switch",()-> {
            AnalyticsUtils.trackClickSingleTurorialEvent("quick_switch");
            Intent intent = new Intent("com.miui.systemui.fsgesture.quick_switch");
            intent.setPackage(mContext.getPackageName());
            addIntentFlagsIfNeed(intent);
            startActivity(intent);
        });
    }

    /**
     * Rebuilds the category from scratch on every call, so repeated visibility passes do not
     * duplicate entries; the flag picks which set of setting entries is parsed.
     */
    private void initShortcutPreferences(boolean isForceFSGNavBar) {
        NavShortcutCompat compat = NavShortcutCompat.INSTANCE;
        // The category is hidden and left unbuilt when the feature is off.
        if (compat.isShowNavShortcutFeature() == false) {
            Log.d(TAG, "Not support NavShortcut Feature");
            mNavShortcutCategory.setVisible(false);
            return;
        }
        // Returns without changes while the fragment is detached, since new ListPreference
        // instances need the activity.
        if (getActivity() == null || mContext == null) {
            Log.d(TAG, "getActivity is null, mContext : " + mContext);
            return;
        }
        mNavShortcutCategory.removeAll();
        List<SettingEntry> list = NavShortcutConfigManager.INSTANCE.parseSettingEntries(isForceFSGNavBar);

        list.forEach(settingEntry -> initListPreference(settingEntry));
        // Shown only if at least one entry produced a preference; entries can be skipped in
        // initListPreference.
        mNavShortcutCategory.setVisible(compat.isShowNavShortcutFeature() &&
                mNavShortcutCategory.getPreferenceCount() != 0);
    }

    /**
     * Turns one setting entry into a list preference; entries with no items, or whose id has no
     * mapped preference key, are skipped.
     */
    private void initListPreference(SettingEntry entry) {
        if (entry.getItemList().isEmpty()) {
            Log.d(TAG, "entry itemList is empty.");
            return;
        }
        String preferenceKey = findShortcutKeyByValue(entry.getId());
        if (TextUtils.isEmpty(preferenceKey)) {
            Log.d(TAG, "preferenceKey is empty.");
            return;
        }
        Log.d(TAG, "preferenceKey :" + preferenceKey + " , selectedIndex: " + entry.getSelectedIndex());

        ListPreference list = new ListPreference(getActivity(), null);
        // Not persisted through SharedPreferences; the value is stored with
        // NavShortcutConfigManager.writeSetting under the mapped persistence key.
        list.setPersistent(false);
        list.setKey(preferenceKey);
        list.setTitle(getTitleByPreferenceKey(preferenceKey));
        // getOrder fixes the position by key, so the order of the parsed entries does not matter.
        list.setOrder(getOrder(preferenceKey));
        list.setEntries(entry.asNameList());
        list.setEntryValues(entry.asIdList());
        list.setValueIndex(entry.getSelectedIndex());
        list.setOnPreferenceChangeListener(
                (Preference preference, Object newValue) -> {
                    Log.d(TAG, "onPreferenceChangeListener newValue:" + newValue);
                    dataAnalyticOnPreferenceChange(preference, newValue);
                    ListPreference listPreference = (ListPreference) preference;
                    // Read before the change is applied, so the dialog can restore it on cancel.
                    String oldValue = listPreference.getValue();
                    boolean needShowAlertDialog = false;
                    // Only the first conflicting sibling is handled. Example: if double-click
                    // already holds the value being chosen for long-press and isKeyEqual reports a
                    // clash, the dialog opens and the direct write is skipped.
                    for (int i = 0; i < mNavShortcutCategory.getPreferenceCount(); i++) {
                        Preference itemPreference = mNavShortcutCategory.getPreference(i);
                        if (itemPreference instanceof ListPreference) {
                            ListPreference itemListPreference = (ListPreference) itemPreference;
                            // 仅在触发发生冲突的情况下弹窗确认，[触发应用相同，选择项目不同，不是none]
                            if (isTriggeredAppConflict(preference, newValue, itemListPreference)) {
                                // 弹窗确认互斥关系，一旦修改就必须二选一
                                needShowAlertDialog = checkAndShowAlertDialog(
                                        listPreference,
                                        itemListPreference,
                                        oldValue,
                                        newValue.toString());
                                break;
                            }
                        }
                    }
                    // With a conflict, nothing is written here; the dialog's confirm button writes
                    // both settings instead.
                    if (!needShowAlertDialog) {
                        // 不存在冲突，直接修改 并返回true
                        NavShortcutConfigManager.INSTANCE.writeSetting(mShortcutKeysMap.get(preference.getKey()), newValue.toString());
                    }
                    // Returns true in every case, so the change is accepted even while the dialog
                    // is pending; the dialog's dismiss handler then sets the final value.
                    return true;
                }
        );
        mNavShortcutCategory.addPreference(list);
    }

    /**
     * Five entries; the same preference keys drive getTitleByPreferenceKey and getOrder.
     */
    private void initNavShortcutKeys() {
        mShortcutKeysMap = new ArrayMap<>();
        mShortcutKeysMap.put("long_press_gesture_bar", PersistenceStoreKey.KEY_LONG_PRESS_GESTURE_BAR.getKey());
        mShortcutKeysMap.put("double_click_gesture_bar", PersistenceStoreKey.KEY_DOUBLE_CLICK_GESTURE_BAR.getKey());
        mShortcutKeysMap.put("long_press_menu_key", PersistenceStoreKey.KEY_LONG_PRESS_MENU_KEY.getKey());
        mShortcutKeysMap.put("long_press_home_key", PersistenceStoreKey.KEY_LONG_PRESS_HOME_KEY.getKey());
        mShortcutKeysMap.put("long_press_back_key", PersistenceStoreKey.KEY_LONG_PRESS_BACK_KEY.getKey());
    }

    /**
     * An unrecognised key yields an empty title.
     */
    private String getTitleByPreferenceKey(String mKey) {
        String resultTitle = "";
        switch (mKey) {
            case "long_press_gesture_bar":
                resultTitle = getResources().getString(R.string.navigation_shortcut_key_gesture_line_long_press_title);
                break;
            case "double_click_gesture_bar":
                resultTitle = getResources().getString(R.string.navigation_shortcut_gesture_line_double_click_title);
                break;
            case "long_press_menu_key":
                resultTitle = getResources().getString(R.string.navigation_shortcut_task_key_long_press_title);
                break;
            case "long_press_home_key":
                resultTitle = getResources().getString(R.string.navigation_shortcut_home_key_long_press_title);
                break;
            case "long_press_back_key":
                resultTitle = getResources().getString(R.string.navigation_shortcut_back_key_long_press_title);
                break;
        }
        return resultTitle;
    }

    /**
     * Unknown keys get order 0 and sort ahead of the five known keys, which use 1 to 5.
     */
    private int getOrder(String mKey) {
        switch (mKey) {
            case "long_press_gesture_bar":
                return 1;
            case "double_click_gesture_bar":
                return 2;
            case "long_press_menu_key":
                return 3;
            case "long_press_home_key":
                return 4;
            case "long_press_back_key":
                return 5;
            default:
                return 0;
        }
    }

    /**
     * The false flag marks a shortcut change event; dataAnalyticOnStop passes true for a mode
     * change. Both names are translated from the persistence key and the chosen value.
     */
    private void dataAnalyticOnPreferenceChange(Preference preference, Object newValue) {
        AnalyticalDataCollectorForRecents.sendNavSetOrClickEvent(
                false,
                TriggerType.INSTANCE.transferTriggerName2EventName(mShortcutKeysMap.get(preference.getKey())),
                TriggerType.INSTANCE.transferEntityName2EventName(newValue.toString()));
    }

    /**
     * [手势触发]互斥列表
     *
     * @return 应用触发互相冲突时返回true，其他情况别做处理
     */
    private boolean isTriggeredAppConflict(
            Preference preference,
            Object newValue,
            ListPreference itemListPreference) {
        // 如果不是本身的值，则进行判断
        return !itemListPreference.getKey().equals(preference.getKey())
                // 选择项相同
                && itemListPreference.getValue().equals(newValue)
                // 触发项冲突
                && NavShortcutConfigManager.INSTANCE.isKeyEqual(
                        mShortcutKeysMap.get(itemListPreference.getKey()),
                        mShortcutKeysMap.get(preference.getKey()),
                        newValue.toString())
                // 不是None
                && !newValue.equals("none");
    }

    /**
     * Always returns true, which tells the change listener to skip its own write.
     */
    private boolean checkAndShowAlertDialog(
            ListPreference preference,
            ListPreference itemListPreference,
            String oldValue,
            String newValue) {
        // The sibling's current entry label; the conflict check found that its value equals the
        // new choice.
        String targetTitle = itemListPreference.getEntries()[itemListPreference.getValueIndex()].toString();
        String content = mContext.getString(R.string.navigation_shortcut_key_setting_tip_summary,
                itemListPreference.getTitle(),
                targetTitle);
        // Starts as the old value, so any dismissal without confirming, including the onPause
        // dismissal, reverts the preference.
        AtomicReference<String> result = new AtomicReference<String>(oldValue);
        mConflictAlertDialog = new AlertDialog.Builder(mContext)
                .setMessage(content)
                .setTitle(R.string.navigation_shortcut_key_setting_tip_title)
                .setPositiveButton(R.string.confirm_btn_label, (dialog, i) -> {
                    // Confirming clears the sibling to none and writes both settings, so the two
                    // triggers never hold the same choice.
                    result.set(newValue);
                    itemListPreference.setValue("none");
                    NavShortcutConfigManager.INSTANCE.
                            writeSetting(mShortcutKeysMap.get(itemListPreference.getKey()),
                                    "none");
                    NavShortcutConfigManager.INSTANCE.
                            writeSetting(mShortcutKeysMap.get(preference.getKey()), newValue);
                }).setNegativeButton(R.string.cancel_btn_label, (dialog, i) ->
                        preference.setValue(oldValue))
                .setOnDismissListener(dialog -> {
                    Log.d(TAG, "conflict dialog onDismiss run");
                    // Runs after either button and after any other dismissal, applying whichever
                    // value was settled on.
                    preference.setValue(result.get());
                }).create();
        mConflictAlertDialog.show();
        return true;
    }

    /**
     * Only fold and pad devices launch the tutorials in a new task kept out of recents.
     */
    private void addIntentFlagsIfNeed(Intent intent) {
        if (DeviceTypeUtils.IS_FOLD_DEVICE || DeviceTypeUtils.isPadDevice()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    /**
     * 初始化可点击的Preference
     */
    private Preference initClickPreference(String key, Runnable clickRunnable) {
        // Returns null unchanged when the key is absent; returning true from the click marks the
        // click as handled.
        Preference preference = findPreference(key);
        if (preference != null) {
            preference.setOnPreferenceClickListener((Preference p)->{
                clickRunnable.run();
                return true;
            });
        }
        return preference;
    }

    /**
     * 初始化CheckboxPreference, 创建实例引用、设置监听，
     *
     * @return 用于更新CheckedState的引用
     */
    private CheckBoxPreference initCheckboxPreferenceItem(
            String key, Consumer<Object> changeListener) {
        // The listener runs the side effect, then returns true so the checkbox takes the new
        // state.
        CheckBoxPreference preference = (CheckBoxPreference)findPreference(key);
        if (preference != null) {
            preference.setOnPreferenceChangeListener((Preference p, Object newValue) -> {
                Log.d(TAG, "onPreferenceChange， Key=" + key + "， isChecked before= " +
                        ((CheckBoxPreference)p).isChecked() + "， isChecked now= " + newValue);
                changeListener.accept(newValue);
                return true;
            });
        }
        return preference;
    }

    /**
     * Gesture mode shows the guide category and gesture options; button mode shows button order,
     * position, key shortcut and auto-disable entries. For example, in gesture mode with hide-line
     * support, mistake touch and hide gesture line are shown and button order is hidden.
     */
    private void updatePreferenceVisibility() {
        boolean enableNavFSGType = StatusBarUtils.isForceFSGNavBar(mContext);

        updateNavigationTrans();

        boolean navGestureLines = RecentsAndFSGestureUtils.IS_SUPPORT_HIDE_GESTURE_LINE && enableNavFSGType;
        boolean showAssistGestureEnable = enableNavFSGType && DeviceConfigs.IS_KDDI_BUILD
                && FsGestureAssistEnableHelper.getInstance().isSupportGoogleAssist();

        mGuideCategory.setVisible(enableNavFSGType);

        // Mistake touch shares the hide-line condition, so it is also hidden on devices without
        // hide-line support.
        mMistakeTouch.setVisible(navGestureLines);
        mAssistGesture.setVisible(showAssistGestureEnable);
        // Position is offered only on fold devices in button mode.
        mNavigationPosition.setVisible(!enableNavFSGType && DeviceTypeUtils.IS_FOLD_DEVICE);

        mSwitchScreenButtonOrder.setVisible(!enableNavFSGType);
        // The static key shortcut entry yields to the dynamic shortcut list whenever the nav
        // shortcut feature is shown.
        mShortcutSettings.setVisible(mIsShowKeyShortcutsEntry && !enableNavFSGType
                && !NavShortcutCompat.INSTANCE.isShowNavShortcutFeature());
        mAudoDisableScreen.setVisible(mIsShowKeyShortcutsEntry && !enableNavFSGType);

        mHideGestureLine.setVisible(navGestureLines);
        mAppQuickSwitchGuide.setVisible(mIsSupportQuickSwitchGesture && enableNavFSGType);

        // Reads the hide-line flag in the background and then swaps the guide icons and summary.
        AsyncTaskExecutorHelper.execParallel(
                (Void t) -> Utilities.isHideGestureLine(mContext),
                this::updateGestureLineVisible,
                null);
        initShortcutPreferences(enableNavFSGType);
    }

    /**
     * Asks the host activity to refresh its navigation transparency; nothing happens under any
     * other host.
     */
    private void updateNavigationTrans() {
        FragmentActivity activity = getActivity();
        if (activity instanceof NavigationBarTypeActivity) {
            NavigationBarTypeActivity navigationBarTypeActivity = (NavigationBarTypeActivity) activity;
            navigationBarTypeActivity.setNavigationTrans(navigationBarTypeActivity);
        }
    }

    /**
     * Also called directly from setHideGestureLine, so the icons follow the checkbox without
     * waiting for a settings read.
     */
    private void updateGestureLineVisible(boolean isHideGestureLine) {
        mAppQuickSwitchGuide.setSummary(isHideGestureLine ?
                R.string.navigation_guide_app_quick_switch_hide_line_summary:
                R.string.navigation_guide_app_quick_switch_summary);
        mAppQuickSwitchGuide.setIcon(isHideGestureLine ?
                R.drawable.navigation_bar_guide_app_quick_switch_without_gs_line :
                R.drawable.navigation_bar_guide_app_quick_switch);

        mHomeGuide.setIcon(isHideGestureLine ?
                R.drawable.navigation_bar_guide_home_without_gs_line :
                R.drawable.navigation_bar_guide_home);
        mBackGuide.setIcon(isHideGestureLine ?
                R.drawable.navigation_bar_guide_back_without_gs_line :
                R.drawable.navigation_bar_guide_back);
        mRecentGuide.setIcon(isHideGestureLine ?
                R.drawable.navigation_bar_guide_recent_without_gs_line :
                R.drawable.navigation_bar_guide_recent);
    }

    private boolean isMistakeTouchEnable() {
        // Defaults to 1, so the toast counts as enabled until the setting is written.
        int status = Settings.Global.getInt(mContext.getContentResolver(),
                "show_mistake_touch_toast", 1);
        return status != 0;
    }

    private void setMistakeTouchEnable(boolean enable) {
        Settings.Global.putInt(mContext.getContentResolver(), "show_mistake_touch_toast", enable ? 1 : 0);
    }

    private boolean isAssistGestureEnable() {
        // Defaults to 0, so the assist gesture counts as off until the setting is written.
        int status = Settings.Secure.getInt(mContext.getContentResolver(),
                "google_assist_enable", 0);

        return status != 0;
    }

    private void setAssistGestureEnable(boolean enable) {
        Settings.Secure.putInt(mContext.getContentResolver(), "google_assist_enable", enable ? 1 : 0);
    }

    private void setHideGestureLine(boolean enable) {
        Settings.Global.putInt(mContext.getContentResolver(), "hide_gesture_line", enable ? 1 : 0);
        updateGestureLineVisible(enable);
    }

    /**
     * Each read runs off the main thread, and its callback sets the checkbox.
     */
    private void updateSettingPreferencesCheckedState() {
        asyncSetCheckboxPreferenceCheckedStatus(mSwitchScreenButtonOrder, ()->
                com.android.systemui.shared.recents.utilities.Utilities.isRightHand(mContext));
        asyncSetCheckboxPreferenceCheckedStatus(mMistakeTouch, ()-> isMistakeTouchEnable());
        asyncSetCheckboxPreferenceCheckedStatus(mAssistGesture, ()->isAssistGestureEnable());
        asyncSetCheckboxPreferenceCheckedStatus(mHideGestureLine, ()-> Utilities.isHideGestureLine(mContext));
    }

    private void asyncSetCheckboxPreferenceCheckedStatus(
            CheckBoxPreference preference, Supplier<Boolean> checkStatusSupplier){
        AsyncTaskExecutorHelper.execParallel(
                (Void t) -> checkStatusSupplier.get(),
                (Boolean checked)->preference.setChecked(checked),
                null);
    }

    private void showNoGestureLineLearnDialog() {
        // Prevents a second dialog while one is showing.
        if (mGestureLearnAlertDialog != null && mGestureLearnAlertDialog.isShowing()) {
            Log.w(TAG, "showNoGestureLineLearnDialog return: dialog is showing");
            return;
        }

        if (mContext == null) {
            Log.w(TAG, "showNoGestureLineLearnDialog return: mContext == null");
            return;
        }
        mGestureLearnAlertDialog = new GestureLearnAlertDialog(mContext);
        mGestureLearnAlertDialog
                .setTitle(R.string.navigation_guide_gesture_line_dialog_title);
        mGestureLearnAlertDialog
                .setMessage(R.string.navigation_guide_gesture_line_dialog_summary);
        mGestureLearnAlertDialog
                .setPositiveButtonIntentAction("com.miui.systemui.fsgesture.quick_switch");
        mGestureLearnAlertDialog
                .setIsAddNewTaskFlag(com.android.systemui.shared.recents.utilities.Utilities.atLeastAndroidU());
        mGestureLearnAlertDialog
                .setClickDialogButtonConsume(status ->{
                    if (status.isClickOnDialog) {
                        NavigationBarTypeSP.getInstance().setNeedShowGestureLineGuide(!status.isCheckboxChecked);
                    }
                });
        mGestureLearnAlertDialog.show();
    }

    /**
     * Also called from the fold listener and onDestroy; clearing the field lets the next show
     * build a fresh dialog.
     */
    public void dismissGestureLearnAlertDialog() {
        if (mGestureLearnAlertDialog != null && mGestureLearnAlertDialog.isShowing()) {
            mGestureLearnAlertDialog.dismiss();
            mGestureLearnAlertDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here fires the dialog's dismiss listener, which puts the preference back to
        // the settled value.
        if (mConflictAlertDialog != null && mConflictAlertDialog.isShowing()) {
            Log.d(TAG, "onPause and conflict dialog dismiss");
            mConflictAlertDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        dataAnalyticOnStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissGestureLearnAlertDialog();
        // Unregisters the listener added in onCreatePreferences.
        SpecialDeviceFoldManager.getInstance().removeFoldedStateListener(foldListener);
    }

    /**
     * Sends an event only when the mode differs from the one captured in onStart, with labels for
     * the before and after modes.
     */
    private void dataAnalyticOnStop() {
        boolean isForceFSGNavBarWhenStop = Utilities.isForceFSGNavBar(mContext);
        if (isForceFSGNavBarWhenStop != mIsFSGNavBarWhenCreateFragment) {
            AnalyticalDataCollectorForRecents.sendNavSetOrClickEvent(
                    true,
                    mIsFSGNavBarWhenCreateFragment ? "全面屏手势" : "经典导航键",
                    isForceFSGNavBarWhenStop ? "全面屏手势" : "经典导航键");
        }
    }

    /**
     * A position of -1 leaves the shown value unchanged; 1 maps to left, 2 to right and any other
     * value to center.
     */
    private void updateNavigationPosition() {
        AsyncTaskExecutorHelper.execParallel(
                (Void t) -> NavigationUtils.getNavigationPosition(getContext()),
                (Integer position)->{
                    if (-1 == position) {
                       return;
                    } else if (1 == position) {
                        mNavigationPosition.setValue(R.string.navigation_position_left);
                    } else if (2 == position) {
                        mNavigationPosition.setValue(R.string.navigation_position_right);
                    } else {
                        mNavigationPosition.setValue(R.string.navigation_position_center);
                    }
                },
                null);
    }

    /**
     * Runs the runnable before the caller assigns the returned preference to its field, and does
     * not check the lookup for null.
     */
    private ValuePreference initValuePreference(String key, Runnable runnable){
        ValuePreference preference = (ValuePreference)findPreference(key);
        runnable.run();
        return preference;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only while the entry is visible, which the visibility pass allows only on fold
        // devices in button mode.
        if (mNavigationPosition.isVisible()) {
            updateNavigationPosition();
        }
        if (mNavBarTypePreference != null) {
            mNavBarTypePreference.updateSelectedView();
        }
    }

    /**
     * Checks for the input package once per process; when present, both entries open its
     * activities, otherwise they open settings fragments.
     */
    public void initInputSettingsPreference() {
        if (sExistInputApk == 0) {
            initInputApkStatus(mContext);
        }
        if (sExistInputApk == 1) {
            mShortcutSettings.setIntent(SettingsIntentUtil.getMiuiInputSettingsIntent(
                    "com.miui.miinput.keyshortcut.KeyShortcutActivity",
                    R.string.key_shortcut_settings_title,
                    getContext()));
            mAudoDisableScreen.setIntent(SettingsIntentUtil.getMiuiInputSettingsIntent(
                    "com.miui.miinput.disablebutton.AutoDisableScreenButtonsAppListSettingsActivity",
                    R.string.auto_disable_screenbuttons_title,
                    getContext()));
        } else {
            mShortcutSettings.setIntent(SettingsIntentUtil.getMiuiSettingsIntent(
                    "com.android.settings.KeyShortcutSettingsFragment",
                    R.string.key_shortcut_settings_title,
                    getContext()));
            mAudoDisableScreen.setIntent(SettingsIntentUtil.getMiuiSettingsIntent(
                    "com.android.settings.AutoDisableScreenButtonsAppListSettings",
                    R.string.auto_disable_screenbuttons_title,
                    getContext()));
        }
    }
    /**
     * getPackageInfo throws NameNotFoundException when the package is missing, which records state
     * 2; success records state 1.
     */
    public boolean initInputApkStatus(Context context) {
        boolean existInputApk = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    SettingsIntentUtil.INPUT_SETTINGS_PACKAGE,
                    0);
            existInputApk = packageInfo != null;
            sExistInputApk = 1;
            Log.d(TAG, "initInputApkStatus packageInfo :" + packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            sExistInputApk = 2;
            e.printStackTrace();
        }
        return existInputApk;
    }

    /**
     * Static, so the cached result is shared by every instance: 0 unchecked, 1 present, 2 absent.
     */
    private static int sExistInputApk = 0;

    /**
     * Linear reverse lookup over the five mappings; returns the first key whose value matches, or
     * null, which initListPreference treats as a skip.
     */
    public String findShortcutKeyByValue(String value) {
        for (String key : mShortcutKeysMap.keySet()) {
            if (Objects.equals(mShortcutKeysMap.get(key), value)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Folding dismisses the gesture learn dialog; expanding only logs.
     */
    private SpecialDeviceFoldManager.FoldedStateListener foldListener = new SpecialDeviceFoldManager.FoldedStateListener() {
        @Override
        public void onFold() {
            Log.d(TAG, "onFold-- ");
            dismissGestureLearnAlertDialog();
        }

        @Override
        public void onExpand() {
            Log.d(TAG, "onExpand-- ");
        }
    };
}
