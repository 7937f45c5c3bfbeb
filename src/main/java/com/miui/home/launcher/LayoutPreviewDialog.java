/*
 * Warns the user before a home-screen layout change when the current search-bar type does not
 * support the chosen layout, using a confirm dialog that cannot be cancelled. shouldShowDialog
 * makes the decision and showDialog builds and shows the dialog. Both go ahead only for search-bar
 * types 3 and 2, the ones that have a message string. At most one dialog is kept, and
 * dismissDialog closes it.
 */
package com.miui.home.launcher;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.miui.home.app.R;
import com.miui.home.common.CellCountXY;
import com.miui.home.common.LauncherLayoutType;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.launcher.util.SearchSettingDialogUtils;

import miuix.appcompat.app.AlertDialog;

public class LayoutPreviewDialog {
    private AlertDialog mDialog;
    private final Context mContext;

    public LayoutPreviewDialog(Context context) {
        mContext = context;
    }

    public boolean shouldShowDialog(CellCountXY cellCountXY) {
        // A search-bar type with no message resource (-1) never shows the dialog.
        if (getDialogContentResId(SearchBarConfig.getCurrentSearchBarType()) == -1) {
            return false;
        }
        // 布局类型为2时不弹
        if (cellCountXY.type == 2) {
            return false;
        }
        // 当前布局未被超级小爱悬浮球和小搜索样式支持时再弹
        return !LauncherLayoutType.getInstance().isLayoutAndSearchTypeSupported(SearchBarConfig.getCurrentSearchBarType(), cellCountXY.type);
    }

    /**
     * showDialog repeats only the message-resource check, not the layout checks made in
     * shouldShowDialog.
     */
    public void showDialog(CellCountXY cellCountXY, DialogInterface.OnClickListener positiveListener) {
        int dialogContentResId = getDialogContentResId(SearchBarConfig.getCurrentSearchBarType());
        if (dialogContentResId == -1){
            return;
        }

        // A dialog that is already visible is dismissed before the new one replaces it in mDialog.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // The message format gets the cell count, formatted from x and y by
        // CellCountXY.getScreenCellConfigUiDisplay.
        String dialogContent = String.format(mContext.getString(dialogContentResId), CellCountXY.getScreenCellConfigUiDisplay(cellCountXY.x, cellCountXY.y));
        // setCancelable(false) keeps back presses and outside taps from closing the dialog. The
        // negative button has a null listener, so it only dismisses.
        mDialog = new AlertDialog.Builder(mContext).setCancelable(false)
                .setTitle(mContext.getString(R.string.change_layout_type_dialog_title))
                .setMessage(dialogContent)
                .setPositiveButton(mContext.getString(R.string.change_layout_type_dialog_action_positive), positiveListener)
                .setNegativeButton(mContext.getString(R.string.change_layout_type_dialog_action_negative), null)
                .create();
        mDialog.show();
        // Button styling is applied after show(), once the dialog's buttons have been created.
        SearchSettingDialogUtils.styleDialogButtons(mDialog, mContext);
    }

    private int getDialogContentResId(int type) {
        switch (type) {
            case 3:
                return R.string.change_layout_type_dialog_content_super_xiao_ai;
            case 2:
                return R.string.change_layout_type_dialog_content_small_search;
        }
        return -1;
    }

    public void dismissDialog() {
        // mDialog is cleared only when the dialog was showing. A dialog that is not showing stays
        // referenced.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
