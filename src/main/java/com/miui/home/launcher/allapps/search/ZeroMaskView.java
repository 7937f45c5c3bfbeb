package com.miui.home.launcher.allapps.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.BaseLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * The mask over the apps list while the search field is empty: a row of frequently used apps on a
 * tinted background. A tap on an app launches it; a tap elsewhere goes to the mask's own listener.
 */
public class ZeroMaskView extends FrameLayout {
    private static final int LIGHT_BACKGROUND = 0x99FFFFFF;
    private static final int DARK_BACKGROUND = 0x99000000;
    private static final float LABEL_TEXT_SIZE_SP = 12;

    private final LinearLayout mAppsRow;
    private final List<AppInfo> mApps = new ArrayList<>();
    private BaseLauncher mLauncher;
    private int mCellCountX = 4;
    private boolean mIsLightMode;
    private boolean mShowApps;
    private boolean mEditContainerShow;

    public ZeroMaskView(Context context) {
        this(context, null);
    }

    public ZeroMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZeroMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAppsRow = new LinearLayout(context);
        mAppsRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mAppsRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /**
     * Sets up the mask for the launcher; the apps row shows only with recommendations on and
     * outside category editing.
     */
    public void updateSearchMaskViewContent(BaseLauncher launcher, boolean isEditContainerShow,
            boolean isRecommendEnable, boolean isLightMode, int cellCountX) {
        mLauncher = launcher;
        mCellCountX = Math.max(1, cellCountX);
        mEditContainerShow = isEditContainerShow;
        mShowApps = isRecommendEnable && !isEditContainerShow;
        updateBackground(isLightMode);
    }

    /** Shows up to a row of the given apps, when the recommendation setting is on. */
    public void setFrequentUsedAppList(List<AppInfo> apps, boolean isRecommendSettingEnable,
            boolean isRecommendEnable) {
        mApps.clear();
        if (apps != null) {
            mApps.addAll(apps.subList(0, Math.min(apps.size(), mCellCountX)));
        }
        mShowApps = isRecommendSettingEnable && !mEditContainerShow;
        notifyDataSetChanged();
    }

    public void updateBackground(boolean isLightMode) {
        mIsLightMode = isLightMode;
        setBackgroundColor(isLightMode ? LIGHT_BACKGROUND : DARK_BACKGROUND);
        notifyDataSetChanged();
    }

    /** Builds the app row again from the current apps. */
    public void notifyDataSetChanged() {
        mAppsRow.removeAllViews();
        mAppsRow.setVisibility(mShowApps && !mApps.isEmpty() ? VISIBLE : GONE);
        if (!mShowApps) {
            return;
        }
        for (AppInfo app : mApps) {
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setSingleLine(true);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, LABEL_TEXT_SIZE_SP);
            item.setTextColor(mIsLightMode ? 0xFF000000 : 0xFFFFFFFF);
            item.setText(app.getTitle(getContext()));
            Drawable icon = app.getIconDrawable();
            item.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            item.setTag(app);
            item.setOnClickListener(v -> {
                if (mLauncher != null) {
                    mLauncher.onClick(v);
                }
            });
            mAppsRow.addView(item, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
