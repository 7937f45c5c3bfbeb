/*
 * Settings row for choosing among the classic desktop, the app drawer and the jeejen mode (mMode
 * 0, 1, 2), each shown with a preview view. setInitValue records the starting mode, and
 * onBindViewHolder wires and sizes the views; on the first bind it also loads the animations and
 * applies the stored mode. onCheckedChanged only records the choice and notifies a listener.
 * Nothing is persisted until setDesktopMode runs, which compares the start and end drawer state,
 * switches drawer mode, and for mode 2 either sends a broadcast or writes system settings. Several
 * fields are static and shared by all instances.
 */
package com.miui.home.settings.preference;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.MiuiConfiguration;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.customview.FixedAspectRatioLottieAnimView;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.launcher.utils.LauncherUtils;

import java.util.List;

import miui.os.Build;

import miuix.preference.FolmeAnimationController;
import miuix.preference.PreferenceStyle;
import miuix.visual.check.VisualCheckBox;
import miuix.visual.check.VisualCheckGroup;

public class DesktopModePreference extends Preference implements VisualCheckGroup.OnCheckedChangeListener, FolmeAnimationController, PreferenceStyle {
    /**
     * Static so the latest choice is shared across instances; only onCheckedChanged sets it, true
     * only when the classic box is picked.
     */
    public static boolean mEndIsDesktop;
    /**
     * Static; setInitValue, onCheckedChanged and setDesktopMode all write it, and setDesktopMode
     * persists it.
     */
    public static boolean mEndIsDrawer;
    /**
     * Static and recomputed on every bind, before the item count and aspect ratio that depend on
     * it.
     */
    private static boolean mSupportJeejen;
    private VisualCheckBox mDesktop;
    private VisualCheckBox mDrawer;
    private String mDrawerAnimationName;
    private String mJeejenAnimationName;
    private FixedAspectRatioLottieAnimView mDrawerModeView;
    private FixedAspectRatioLottieAnimView mJeejenModeView;
    private FixedAspectRatioLottieAnimView mClassicModeView;
    private OnDesktopModeTemporaryChangeListener mOnDesktopModeTemporaryChangeListener;
    /**
     * Drawer state at setInitValue; setDesktopMode compares it with mEndIsDrawer to decide whether
     * drawer mode must be toggled.
     */
    private boolean mStartIsDrawer;
    private int mMode;
    private VisualCheckBox mJeejen;
    private VisualCheckGroup mVisualCheckGroup;
    /**
     * True until the first bind; later binds skip loading animations and reapplying mMode.
     */
    private boolean isFirstBind = true;

    public DesktopModePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.desktop_mode);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mSupportJeejen = !DeviceConfig.isNeedRemoveEasyMode(getContext());
        mVisualCheckGroup = (VisualCheckGroup) holder.itemView;
        mDesktop = (VisualCheckBox) holder.findViewById(R.id.desktop);
        mDrawer = (VisualCheckBox) holder.findViewById(R.id.drawer);
        mJeejen = (VisualCheckBox) holder.findViewById(R.id.jeejen);
        // For example, 3 items when jeejen is supported, otherwise 2, which ViewUtils uses to size
        // each item.
        int visibleCount = mSupportJeejen ? 3 : 2; // 动态计算可见 Item 的个数
        ViewUtils.setupSettingSubItemLayoutParams(mVisualCheckGroup, mDesktop, visibleCount, R.dimen.desktop_mode_item_spacing, R.dimen.desktop_mode_layout_margin_fold_large_mode,
                layoutParams -> {
                    mDesktop.setLayoutParams(layoutParams);
                    mDrawer.setLayoutParams(layoutParams);
                    mJeejen.setLayoutParams(layoutParams);
                });

        mClassicModeView = (FixedAspectRatioLottieAnimView) holder.findViewById(R.id.classic_mode_view);
        mDrawerModeView = (FixedAspectRatioLottieAnimView) holder.findViewById(R.id.drawer_mode_view);
        mJeejenModeView = (FixedAspectRatioLottieAnimView) holder.findViewById(R.id.jeejen_mode_view);
        // Must run after the three preview views are found, because it sets their ratios.
        initAnimViewAspectRatio();
        // Without jeejen support its box is removed from the group, and the classic preview gets a
        // static image, using the landscape variant in fold large-screen mode.
        if (!mSupportJeejen) {
            (((ViewGroup) holder.itemView)).removeView(mJeejen);
            int classicIconRes = R.drawable.desktop_mode_classic_icon;
            if (DeviceConfigs.isInFoldDeviceLargeScreenMode(getContext())) {
                classicIconRes = R.drawable.desktop_mode_classic_icon_land;
            }
            mClassicModeView.setImageResource(classicIconRes);
        }
        // initAnimation must come first, because setChecked calls setAnimation, which needs the
        // animation names.
        if (isFirstBind) {
            initAnimation();
            setChecked(mMode);
            isFirstBind = false;
        }
        mVisualCheckGroup.setOnCheckedChangeListener(this);
    }

    public void setInitValue(int modeType) {
        // Only mode 1 counts as drawer, so 0 and 2 both give false; start and end stay equal until
        // the user picks another box.
        mEndIsDrawer = mStartIsDrawer = modeType == 1 ? true : false;
        mMode = modeType;
        // Before the first bind the views are null; mMode is then applied on that first bind
        // instead.
        if (mDesktop != null && mDrawer != null && mJeejen != null) {
            setChecked(mMode);
        }
    }

    /**
     * Commits the pending choice. Example: starting in drawer (1) and picking classic (0) gives
     * end false and start true with mode 0, so drawer mode is disabled. Starting in drawer and
     * picking jeejen skips the first block because the mode is 2; the second block sets
     * mEndIsDrawer back to true and enables drawer mode again.
     */
    public void setDesktopMode() {
        if (mEndIsDrawer != mStartIsDrawer) {
            if(mMode!=2){
                LauncherModeController.setDrawerModeEnable(getContext(), mEndIsDrawer);
            }
        }
        if(mMode==2){
            // When the start was drawer, drawer stays enabled under jeejen; when the start was
            // classic, mEndIsDrawer stays false.
            if (mStartIsDrawer) {
                mEndIsDrawer = true;
                LauncherModeController.setDrawerModeEnable(getContext(), mEndIsDrawer);
            }
            Log.d("DesktopModePreference", "start sending jeejen broadcast...");
            List<ResolveInfo> broadCastList = LauncherModeController.getJeejenReceiverInfo();
            Intent intent = LauncherModeController.getJeejenBroadcastIntent();
            // The broadcast is sent only when the first resolved receiver belongs to the expected
            // settings package; an empty list falls through to the else branch.
            if (!broadCastList.isEmpty() && broadCastList.get(0).activityInfo.packageName.equals("com.xiaomi.misettings")) {
                getContext().sendBroadcastAsUser(intent, LauncherUtils.getCurrentUserHandle());
                LauncherModeController.setJeejenBroadcastSend(true);
                Log.d("DesktopModePreference", "jeejen broadcast is send to:" + broadCastList.get(0).activityInfo.packageName);
            } else {//当前设置中没有jeejen组件
                // Otherwise sets "elderly_mode" to 1 and stores the current font scale mode in
                // "previous_font" directly.
                Settings.System.putInt(getContext().getContentResolver(), "elderly_mode", 1);
                Settings.System.putInt(getContext().getContentResolver(), "previous_font", MiuiConfiguration.getScaleMode());
            }
        }
        // Always runs, persisting the final drawer flag even when it did not change.
        PreferenceUtils.getInstance().setDrawerModeEnable(mEndIsDrawer);
    }

    public void setOnDesktopModeTemporaryChangeListener(OnDesktopModeTemporaryChangeListener onDesktopModeTemporaryChangeListener) {
        mOnDesktopModeTemporaryChangeListener = onDesktopModeTemporaryChangeListener;
    }

    @Override
    public void onCheckedChanged(VisualCheckGroup group, int checkedId) {
        // Picking jeejen leaves both flags false; an id matching no box leaves mMode unchanged.
        mEndIsDrawer = (checkedId == mDrawer.getId()) ? true : false;
        mEndIsDesktop = (checkedId == mDesktop.getId()) ? true : false;
        if (checkedId == mDesktop.getId()) {
            mMode = 0;
        } else if (checkedId == mDrawer.getId()) {
            mMode = 1;
        } else if (checkedId == mJeejen.getId()) {
            mMode = 2;
        }
        if (mOnDesktopModeTemporaryChangeListener != null) {
            // The listener receives the temporary mode before anything is saved.
            mOnDesktopModeTemporaryChangeListener.OnDesktopModeTemporaryChange(mMode);
        }
        setAnimation(mMode);
    }

    private void setAnimation(int mode) {
        // The drawer preview is reset to frame 0 on each change so a replay starts from the
        // beginning; the jeejen view is touched only on non-international builds, matching where
        // initAnimation loads it.
        mDrawerModeView.cancelAnimation();
        mDrawerModeView.setProgress(0);
        if (!Build.IS_INTERNATIONAL_BUILD) {
            mJeejenModeView.cancelAnimation();
            mJeejenModeView.setProgress(0);
        }
        // Mode 0 plays nothing.
        switch (mode) {
            case 1://drawer mode
                mDrawerModeView.setAnimation(mDrawerAnimationName);
                mDrawerModeView.playAnimation();
                break;
            case 2://jeejen mode
                if (!Build.IS_INTERNATIONAL_BUILD) {
                    mJeejenModeView.setAnimation(mJeejenAnimationName);
                    mJeejenModeView.playAnimation();
                }
                break;
        }
    }

    /**
     * Also restarts the preview animation; for 0 to 2 exactly one box ends up checked, and any
     * other value leaves the check states untouched.
     */
    private void setChecked(int mode) {
        setAnimation(mode);
        switch (mode) {
            case 0://classic mode
                mDesktop.setChecked(true);
                mDrawer.setChecked(false);
                mJeejen.setChecked(false);
                break;
            case 1://drawer mode
                mDesktop.setChecked(false);
                mDrawer.setChecked(true);
                mJeejen.setChecked(false);
                break;
            case 2://jeejen mode
                mDesktop.setChecked(false);
                mDrawer.setChecked(false);
                mJeejen.setChecked(true);
                break;
        }
    }

    private void initAnimation() {
        // The normal layout picks the drawer asset by jeejen support; fold large screen uses the
        // fold asset and never sets mJeejenAnimationName.
        if (!Application.getInstance().isInFoldLargeScreen()) {
            mDrawerAnimationName = mSupportJeejen ? "drawer_mode_support_jeejen_animation.json" : "drawer_mode_animation.json";
            mJeejenAnimationName = "jeejen_mode_animation.json";
            if (!Build.IS_INTERNATIONAL_BUILD) {
                mJeejenModeView.setAnimation(mJeejenAnimationName);
            }
        } else {
            mDrawerAnimationName = "drawer_mode_animation_fold.json";
        }
        mDrawerModeView.setAnimation(mDrawerAnimationName);
    }

    /**
     * The ratio is read as a float from dimension resources, and all three previews share it.
     */
    private void initAnimViewAspectRatio() {
        Context context = this.getContext();
        float widthHeightRatio;
        Resources res = context.getResources();
        // Without resources the previews keep their current ratios.
        if (res == null) {
            Log.d("DesktopModePreference", "initAnimViewAspectRatio: resources is null");
            return;
        }
        if (DeviceConfigs.isInFoldDeviceLargeScreenMode(context)) {
            widthHeightRatio = res.getFloat(R.dimen.desktop_mode_ratio_fold_large_mode);
        } else {
            widthHeightRatio = res.getFloat(mSupportJeejen ?
                    R.dimen.desktop_mode_ratio_support_jijian_mode : R.dimen.desktop_mode_ratio);
        }
        mClassicModeView.setAspectRatio(widthHeightRatio);
        mDrawerModeView.setAspectRatio(widthHeightRatio);
        mJeejenModeView.setAspectRatio(widthHeightRatio);
    }

    /**
     * Called with mode 0, 1 or 2 on each selection change, before setDesktopMode commits anything.
     */
    public interface OnDesktopModeTemporaryChangeListener {
        void OnDesktopModeTemporaryChange(int mode);
    }

    @Override
    public boolean enabledCardStyle() {
        return false;
    }

    @Override
    public boolean isTouchAnimationEnable() {
        return false;
    }
}
