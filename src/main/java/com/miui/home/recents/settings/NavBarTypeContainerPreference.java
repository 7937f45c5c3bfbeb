/*
 * A settings preference that lets the user pick either virtual keys or full-screen gestures for
 * navigation. onBindViewHolder finds both item views, wires one shared click listener to them,
 * sizes their animations and marks the item that matches the force_fsg_nav_bar global setting. A
 * click on the gesture item may first go through a default-home dialog or a tutorial dialog.
 * Whichever path completes writes the setting with setForceFSGNavBar and then updates the visual
 * selection with setSelectItem. mCurrentNavBarTypeView is the shared selection state, read by the
 * click listener and by the accessibility delegates.
 */
package com.miui.home.recents.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.airbnb.lottie.LottieAnimationView;
import com.miui.home.app.R;
import com.miui.home.common.LauncherClassProvider;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.launcher.common.messages.NavBarChangeMessage;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.common.utils.CommonRecentAndGestUtils;
import com.miui.home.common.utils.StatusBarUtils;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.customview.FixedAspectRatioLottieAnimView;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.util.SafeTimeIntervalDetection;
import com.miui.home.recents.util.Utilities;
import com.miui.launcher.utils.MiuiSettingsUtils;

import java.util.ArrayList;

import miuix.appcompat.app.AlertDialog;
import miuix.preference.PreferenceStyle;
import miuix.visual.check.VisualCheckGroup;

public class NavBarTypeContainerPreference extends Preference implements PreferenceStyle {

    private NavigationBarTypeView mFullScreenGestureView;
    private NavigationBarTypeView mVirtualKeyView;
    private NavigationBarTypeView mCurrentNavBarTypeView;

    /**
     * Holds both item views and is rebuilt on each bind; setSelectItem walks it to set each item's
     * selected state.
     */
    private ArrayList<NavigationBarTypeView> mAllNavBarTypeViewList = new ArrayList<>();
    private OnNavBarTypeChanged mListener;
    private LottieAnimationView mNavigationLottieView;
    private LottieAnimationView mFullScreenLottieView;
    /**
     * Non-null only while a tutorial dialog created here is pending; its dismiss consumer sets it
     * back to null.
     */
    private GestureLearnAlertDialog mGestureLearnAlertDialog;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click on the item already selected, or any click while the tutorial dialog is up,
            // changes nothing.
            if (mCurrentNavBarTypeView == v || (mGestureLearnAlertDialog != null && mGestureLearnAlertDialog.isShowing())) {
                return;
            }
            if (!SafeTimeIntervalDetection.isMoreThanTimeInterval()) {
                Log.d("NavBarTypeContainerPreference", "Click too fast");
                return;
            }

            // Choosing gestures takes one of three paths. On Android R and later with neither
            // default-home check true, a dialog asks to change the default home. Otherwise, if the
            // guide flag is still set, the tutorial dialog opens and the switch is made when it
            // closes. In every other case the setting is written and the item selected at once.
            if (v == mFullScreenGestureView) {
                if (AndroidVersionUtils.ATLEAST_R && !BuildConfigUtils.isUseMiuiHomeAsDefaultHome(getContext())
                        && !BuildConfigUtils.isUsePocoHomeAsCurrentDefaultHome()) {
                    showDialogToSetMiuiHomeAsDefault();
                } else if (NavigationBarTypeSP.getInstance().isNeedShowNavGuide()) {
                    showDialogToGestureTutorial();
                    AnalyticsUtils.trackShowLearnGesturesDialogEvent();
                } else {
                    setForceFSGNavBar(true);
                    setSelectItem(mFullScreenGestureView);
                }
            } else {
                // Any other view is the virtual-key item, which switches back without a dialog.
                setForceFSGNavBar(false);
                setSelectItem(mVirtualKeyView);
            }
            // Haptic feedback plays for every accepted click, including clicks that only open a
            // dialog.
            HapticFeedbackCompat.getInstance().performClickNavBarTypePreference(v);
        }
    };

    public NavBarTypeContainerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.navigation_bar_type_container);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The layout root is cast to VisualCheckGroup, and both item views and both animation
        // views are looked up beneath it.
        VisualCheckGroup visualCheckGroup = (VisualCheckGroup) holder.itemView;

        mVirtualKeyView = visualCheckGroup.findViewById(R.id.virtual_key);
        mNavigationLottieView = visualCheckGroup.findViewById(R.id.nav_lottie_view);
        mVirtualKeyView.setOnClickListener(mOnClickListener);
        // Binding can run more than once, so the list is cleared before the two items are added
        // again; otherwise it would keep stale or duplicate views.
        mAllNavBarTypeViewList.clear();
        mAllNavBarTypeViewList.add(mVirtualKeyView);

        mFullScreenGestureView = visualCheckGroup.findViewById(R.id.full_screen_gesture);
        mFullScreenLottieView = visualCheckGroup.findViewById(R.id.full_screen_lottie_view);
        mFullScreenGestureView.setOnClickListener(mOnClickListener);
        mAllNavBarTypeViewList.add(mFullScreenGestureView);

        // The callback gives both items the same layout params so they are sized alike.
        ViewUtils.setupSettingSubItemLayoutParams(visualCheckGroup, mFullScreenGestureView, 2,
                R.dimen.navigation_bar_type_container_item_spacing,
                R.dimen.navigation_bar_layout_margin_fold_large_mode, layoutParams -> {
                    mFullScreenGestureView.setLayoutParams(layoutParams);
                    mVirtualKeyView.setLayoutParams(layoutParams);
                }
        );

        // These steps need the views found above, so they run only after the lookups.
        updateLottieView(getContext());
        updateSelectedView();
        updateFullScreenViewAnim();
        // Each delegate reads mCurrentNavBarTypeView when node info is built, so it follows later
        // selection changes without being installed again.
        initAccessibilityNode(mFullScreenGestureView);
        initAccessibilityNode(mVirtualKeyView);
    }

    private void initAccessibilityNode(View target) {
        ViewCompat.setAccessibilityDelegate(target, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                    AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                boolean isThisNavBarViewSelected = mCurrentNavBarTypeView == target;
                // The selected item is announced as selected and checked but not clickable, and
                // its click action is removed, matching the click listener that ignores it.
                info.setClickable(!isThisNavBarViewSelected);
                info.setCheckable(!isThisNavBarViewSelected);
                info.setSelected(isThisNavBarViewSelected);
                info.setChecked(isThisNavBarViewSelected);
                if (isThisNavBarViewSelected) {
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                }
            }
        });
    }

    private void updateFullScreenViewAnim() {
        // The first lambda reads whether the gesture line is hidden, and the second uses that
        // result to pick the animation resource and start it.
        AsyncTaskExecutorHelper.execParallel(o -> CommonRecentAndGestUtils.isHideGestureLine(getContext()),
                (isHideGestureLine) -> {
                    mFullScreenLottieView.setAnimation(Utilities.getAnimResource(isHideGestureLine));
                    mFullScreenLottieView.playAnimation();
                }, null);
    }

    private void updateLottieView(Context context) {
        updateNavigationViewDrawable(context);
        updateLottieViewLayout(context, mFullScreenLottieView);
        updateLottieViewLayout(context, mNavigationLottieView);
    }

    private void updateLottieViewLayout(Context context, LottieAnimationView lottieAnimationView) {
        Resources resources = context.getResources();
        // When isInFoldLargeScreenWithoutSplit is true the fold ratio resource is used; otherwise
        // the default ratio is used.
        float ratio = DeviceConfigs.isInFoldLargeScreenWithoutSplit(context)
                ? ResourcesCompat.getFloat(resources, R.dimen.navigation_bar_type_container_ratio_fold)
                : ResourcesCompat.getFloat(resources, R.dimen.navigation_bar_type_container_ratio);
        // Only a FixedAspectRatioLottieAnimView takes the ratio; any other LottieAnimationView
        // keeps its own sizing.
        if (lottieAnimationView instanceof FixedAspectRatioLottieAnimView) {
            ((FixedAspectRatioLottieAnimView) lottieAnimationView).setAspectRatio(ratio);
        }
    }

    private void updateNavigationViewDrawable(Context context) {
        // Returns without change when the navigation view has not been found yet.
        if (mNavigationLottieView == null) {
            return;
        }

        // The same fold check as for the ratio chooses between the standard virtual-keys drawable
        // and the large-screen one.
        if (!DeviceConfigs.isInFoldLargeScreenWithoutSplit(context)) {
            mNavigationLottieView.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.navigation_picker_virtual_keys));
        } else {
            mNavigationLottieView.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.navigation_picker_virtual_keys_fold_large_screen));
        }
    }

    private void showDialogToSetMiuiHomeAsDefault() {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setPositiveButton(R.string.navigation_set_miui_home_as_default_dialog_ok, (dialog, which) -> {
                    com.miui.home.launcher.common.Utilities.changeDefaultHomeByRoleManager(getContext(),
                            BuildConfigUtils.getCurrentDefaultHomePackageName(),
                            new ComponentName("com.miui.home",
                                    LauncherClassProvider.launcherClass.getName()));
                    setForceFSGNavBar(true);
                    setSelectItem(mFullScreenGestureView);
                    startDefaultHome(getContext());
                })
                .setNegativeButton(R.string.navigation_set_miui_home_as_default_dialog_cancel, null)
                .setCancelable(true)
                .create();
        alertDialog.setTitle(R.string.navigation_set_miui_home_as_default_dialog_title);
        alertDialog.setMessage(getContext().getString(R.string.navigation_set_miui_home_as_default_dialog_message));
        alertDialog.show();
    }

    public static void startDefaultHome(Context context) {

        // An explicit MAIN/HOME intent for the launcher class; FLAG_ACTIVITY_NEW_TASK is needed
        // because the context passed in need not be an Activity.
        Intent intent = new Intent(context, LauncherClassProvider.launcherClass);
        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void showDialogToGestureTutorial() {
        mGestureLearnAlertDialog = new GestureLearnAlertDialog(getContext());
        mGestureLearnAlertDialog.setTitle(R.string.navigation_guide_dialog_title);

        mGestureLearnAlertDialog.setMessage(R.string.navigation_guide_dialog_summary);
        mGestureLearnAlertDialog.setClickPosButtonRunnable(() -> AnalyticsUtils.trackClickLearnBtnEvent());
        mGestureLearnAlertDialog.setPositiveButtonIntentAction("com.miui.systemui.fsgesture.introduce");
        // The consumer runs on every dismissal, so the tutorial dialog ends by switching to
        // gestures whichever button was pressed, and also when it is cancelled. A ticked checkbox
        // clears the guide flag, so later clicks switch directly.
        mGestureLearnAlertDialog.setClickDialogButtonConsume((dismissStatus) -> {
            setForceFSGNavBar(true);
            setSelectItem(mFullScreenGestureView);
            NavigationBarTypeSP.getInstance().setNeedShowNavGuide(!dismissStatus.isCheckboxChecked);
            // Clearing the field lets the click listener accept clicks again.
            mGestureLearnAlertDialog = null;
            SafeTimeIntervalDetection.updateCurrentTime();
        });
        mGestureLearnAlertDialog.show();
    }

    private void setForceFSGNavBar(boolean forceFSGNavBar) {
        Log.d("NavBarTypeContainerPreference", "setForceFSGNavBar, force_fsg_nav_bar=" + forceFSGNavBar);
        // Writes the global setting first, then posts a NavBarChangeMessage on the event bus; the
        // visual selection is left to the caller.
        MiuiSettingsUtils.putBooleanToGlobal(getContext().getContentResolver(), "force_fsg_nav_bar", forceFSGNavBar);
        AsyncTaskExecutorHelper.getEventBus().post(new NavBarChangeMessage(forceFSGNavBar));
    }

    public void updateSelectedView() {
        // Public so the host can resync the items with the stored setting.
        setSelectItem(StatusBarUtils.isForceFSGNavBar(getContext()) ? mFullScreenGestureView : mVirtualKeyView);
    }

    private void setSelectItem(NavigationBarTypeView navigationBarTypeView) {
        // Reselecting the current item returns early, so the listener fires only on a real change,
        // including the first selection made during a bind.
        if (mCurrentNavBarTypeView == navigationBarTypeView) {
            return;
        }

        mCurrentNavBarTypeView = navigationBarTypeView;
        for (NavigationBarTypeView navigationBarTypeViewItem : mAllNavBarTypeViewList) {
            navigationBarTypeViewItem.setSelected(navigationBarTypeViewItem == mCurrentNavBarTypeView);
        }
        if (mListener != null) {
            mListener.onNavBarTypeChanged();
        }
    }

    public void setOnNavBarTypeChangedListener(OnNavBarTypeChanged listener) {
        mListener = listener;
    }

    @Override
    public boolean enabledCardStyle() {
        return false;
    }

    @Override
    public boolean isTouchAnimationEnable() {
        return false;
    }

    public interface OnNavBarTypeChanged {
        void onNavBarTypeChanged();
    }
}
