/*
 * A two-option radio group that switches the launcher between desktop and drawer layouts. It reads
 * the current mode when inflated and writes every checked change back through
 * LauncherModeController. Clicking the drawer option while it is unchecked opens a confirmation
 * dialog instead of checking it directly.
 */
package com.miui.home.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.view.CustomRadioButton;
import com.miui.home.launcher.view.CustomRadioGroup;

import miui.app.AlertDialog;

public class DesktopModeView extends CustomRadioGroup implements View.OnClickListener, CustomRadioGroup.OnCheckedChangeListener {

    private CustomRadioButton mDesktop;
    private CustomRadioButton mDrawer;
    private AlertDialog mAlertDialog;

    public DesktopModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDesktop = findViewById(R.id.desktop);
        mDrawer = findViewById(R.id.drawer);
        setItemClickListener(this);
        setOnCheckedChangeListener(this);
        // The item views must be looked up first, because the initial selection needs their ids.
        this.check((LauncherModeController.isDrawerMode() ? mDrawer : mDesktop).getId());
    }

    @Override
    public void onClick(View v) {
        // A desktop click, or a drawer click while drawer is already checked, checks the clicked
        // item with no prompt.
        if (v != mDrawer || getCheckedId() == v.getId()) {
            this.check(v.getId());
        } else {
            // Switching to drawer mode asks for confirmation first
            if (mAlertDialog == null) {
                // The dialog is built once and reused. Its positive button checks the drawer, and
                // cancel leaves the previous selection in place.
                mAlertDialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.desktop_mode_drawer_dialog_title)
                        .setMessage(R.string.desktop_mode_drawer_dialog_message)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> this.check(mDrawer.getId()))
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
            }
            mAlertDialog.show();
        }
    }

    @Override
    public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
        // Any checked id other than the drawer's turns drawer mode off.
        LauncherModeController.setDrawerModeEnable(getContext(), mDrawer.getId() == checkedId);
    }
}
