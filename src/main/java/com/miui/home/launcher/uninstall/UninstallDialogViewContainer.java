/*
 * Fills the body of the uninstall confirmation dialog with a title, a description, a row of app
 * icons, a report text and an optional confirm checkbox. Callers set setIsContainUninstall first
 * and then call bindShortcut. bindShortcut stores the list and starts an icon load and inflation
 * for each shortcut. It then sets the checkbox from the cloud whitelist and picks the texts by
 * count and xspace state. Icons join the row later, as their callbacks finish, and each layout
 * pass may pin the report and description to the start side.
 */
package com.miui.home.launcher.uninstall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Consumer;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.ThirdApplicationConfig;
import com.miui.launcher.utils.LauncherUtils;

import java.util.List;

public class UninstallDialogViewContainer extends ConstraintLayout {
    private static String TAG = "UninstallDialogViewContainer";
    private Context mContext;

    private TextView mTitle;
    private TextView mDescription;
    private UninstallIconsContainer mIconContainer;
    private TextView mReport;
    /**
     * Set only by bindShortcut, so setTitle and containRelativeXSpace need it to have run, and
     * getBindShortcuts returns null before then.
     */
    private List<ShortcutInfo> mBindedShortcutInfos;
    private CheckBox mConfirm;
    /**
     * Read only when several shortcuts are bound, and it must be set before bindShortcut, because
     * setTitle reads it there and is not rerun when the flag changes.
     */
    private boolean mIsContainUninstall;

    public UninstallDialogViewContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitle = findViewById(R.id.title);
        mDescription = findViewById(R.id.description_text);
        mIconContainer = findViewById(R.id.uninstall_icons_container);
        mIconContainer.getLayoutParams().height = DeviceConfigs.getIconHeight();
        mReport = findViewById(R.id.report_text);

        mConfirm = findViewById(R.id.uninstall_btn);
        // Each toggle reports a "checkbox" click with whatever list is bound at that moment, which
        // is null before bindShortcut.
        mConfirm.setOnCheckedChangeListener((buttonView, isChecked) ->
                AnalyticalDataCollector.trackClickUninstallDialog(getContext(), mBindedShortcutInfos, "checkbox", null));
    }

    public CheckBox getConfirmCheckbox() {
        return mConfirm;
    }

    public List<ShortcutInfo> getBindShortcuts() {
        return mBindedShortcutInfos;
    }

    public void bindShortcut(Context context, List<ShortcutInfo> shortcutInfos) {
        if (mIconContainer != null) {
            mIconContainer.removeAllViews();
        }
        mBindedShortcutInfos = shortcutInfos;
        AsyncLayoutInflater inflater = new AsyncLayoutInflater(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        for (ShortcutInfo info : shortcutInfos) {
            // An icon is attached only after its drawable callback and then its inflation callback
            // run, so the checkbox and title below may be set before any icon appears.
            info.getIconAsync(context, info.getIconDrawable(), (drawable) ->
                    inflateShortcutIcon(inflater, layoutInflater, (icon) -> {
                        // newDrawable gives the dialog its own Drawable instance that shares the
                        // source's constant state, so bounds set on the dialog icon stay off the
                        // source; without a constant state, null goes to initUninstall.
                        Drawable copyiconDrawable = (drawable != null && drawable.getConstantState()!= null)?drawable.getConstantState().newDrawable():null;
                        if(drawable == null || drawable.getConstantState() == null) {
                            Log.d(TAG, "drawable is " + drawable + " " + (drawable != null ? drawable.getConstantState() : null));
                        }
                        icon.initUninstall(info, copyiconDrawable);
                        addIcon(icon);
                    }));
        }
        initConfirmVisibility(shortcutInfos);
        setTitle();
    }

    private void initConfirmVisibility(List<ShortcutInfo> shortcutInfos) {
        boolean showConfirm = UninstallReminderCloudControlHelper.isShowUninstallReminderCheckbox(shortcutInfos);
        mConfirm.setVisibility(showConfirm ? VISIBLE : GONE);
    }

    /**
     * If AsyncLayoutInflater throws a RuntimeException, the layout is inflated synchronously
     * without attaching, and in both paths the callback adds the view through addIcon.
     */
    private void inflateShortcutIcon(AsyncLayoutInflater inflater, LayoutInflater layoutInflater, Consumer<ShortcutIcon> callback) {
        try {
            inflater.inflate(R.layout.single_application, mIconContainer, (view, i, viewGroup) -> callback.accept((ShortcutIcon) view));
        } catch (RuntimeException e) {
            callback.accept((ShortcutIcon) layoutInflater.inflate(R.layout.single_application, mIconContainer, false));
        }
    }

    /**
     * Two or more shortcuts get a plural title and a shared description, exactly one gets per-app
     * texts, and zero leaves all texts unchanged.
     */
    private void setTitle() {
        int callNum = mBindedShortcutInfos.size();
        if (callNum > 1) {
            // For example, three shortcuts that are only removed give the remove title for 3 and a
            // hidden description.
            mDescription.setVisibility(mIsContainUninstall ? VISIBLE : GONE);
            if (!mIsContainUninstall) {
                mTitle.setText(getContext().getResources().getQuantityString(R.plurals.remove_dialog_title_multi_format, callNum, callNum));
            } else {
                mTitle.setText(getContext().getResources().getQuantityString(R.plurals.uninstall_dialog_title_multi_format, callNum, callNum));
            }
            // This scans the bound shortcuts, so icons still pending async inflation are counted
            // too.
            if (containRelativeXSpace()) {
                mDescription.setText(R.string.uninstall_with_xspace_dialog_message);
            } else {
                mDescription.setText(R.string.uninstall_dialog_message);
            }
        } else if (callNum == 1) {
            mDescription.setVisibility(VISIBLE);
            ShortcutInfo info = mBindedShortcutInfos.get(0);
            ThirdApplicationConfig thirdApplicationConfig = info.getThirdApplicationConfig();
            Pair delete;
            // A third-party delete tip replaces both texts only when the second-confirmation check
            // passes and a config exists; if getDeleteTip returns null, the generic texts below
            // are used.
            if (UninstallController.isSecondConfirmationDialog(info, Application.getLauncher()) && thirdApplicationConfig != null) {
                delete = thirdApplicationConfig.getDeleteTip(info);
            } else {
                delete = null;
            }
            if (delete != null) {
                mTitle.setText((CharSequence) delete.first);
                mDescription.setText((CharSequence) delete.second);
            } else {
                CharSequence title = info.getTitle(mContext);
                if (LauncherUtils.isXSpaceUser(info.getUser())) {
                    mTitle.setText(String.format(mContext.getResources().getString(R.string.uninstall_xspace_dialog_title_format), title));
                    mDescription.setText(R.string.uninstall_xspace_dialog_message);
                } else {
                    mTitle.setText(String.format(mContext.getString(R.string.uninstall_dialog_title_format), title));
                    // A main-user app gets the xspace-aware message only when a related xspace
                    // copy of its package exists.
                    if (LauncherUtils.hasRelativeXSpaceApp(mContext, info.getPackageName())) {
                        mDescription.setText(R.string.uninstall_with_xspace_dialog_message);
                    } else {
                        mDescription.setText(R.string.uninstall_dialog_message);
                    }
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateReportTextGravity();
        updateDescriptionGravity();
    }

    private void updateDescriptionGravity() {
        if (isConfirmCheckboxShowed()) {
            updateViewGravityStart(mDescription);
        }
    }

    private void updateReportTextGravity() {
        // Runs after layout, so getLineCount reflects the wrapped text; a description of two or
        // more lines or a visible checkbox moves the report to the start side.
        if (mDescription.getLineCount() > 1 || isConfirmCheckboxShowed()) {
            updateViewGravityStart(mReport);
        }
    }

    private void updateViewGravityStart(View view) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)view.getLayoutParams();
        // endToEnd 0 is ConstraintLayout's PARENT_ID, and -1 is UNSET, so the view keeps only its
        // start constraint. Nothing here sets it back.
        if (params.endToEnd == 0) {
            params.endToEnd = -1;
            view.setLayoutParams(params);
        }
    }

    /**
     * Shortcuts in an xspace user never count; one main-user shortcut with a related xspace app is
     * enough.
     */
    private boolean containRelativeXSpace() {
        for (ShortcutInfo info : mBindedShortcutInfos) {
            if (info != null) {
                if (!LauncherUtils.isXSpaceUser(info.getUser())
                        && LauncherUtils.hasRelativeXSpaceApp(mContext, info.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void addIcon(ShortcutIcon icon) {
        icon.onlyShowIconWhenDrawChild();
        mIconContainer.addView(icon);
    }

    public void setIsContainUninstall(boolean isContainUnnstall) {
        this.mIsContainUninstall = isContainUnnstall;
    }

    private boolean isConfirmCheckboxShowed() {
        return mConfirm.getVisibility() == VISIBLE;
    }
}
