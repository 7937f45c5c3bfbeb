package com.miui.home.launcher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.miui.home.app.R;
import com.miui.home.common.CellCountXY;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.settings.MiuiHomeSettingActivity;
import com.miui.home.state.api.EditStateChangeReason;

import miuix.appcompat.app.AlertDialog;

/**
 * The layout preview of edit mode (editing state 19), opened from the screen-cells setting: one
 * entry per grid size the home screen can take, the size in use selected. Picking another size
 * asks for confirmation, then stores it and reloads the launcher; back returns to the settings.
 */
public class LayoutPreviewView extends EditModeThumbnailView {
    private static final float BLUR_RADIUS = 25f;

    private final DialogManager mDialogManager = new DialogManager();
    private BaseLauncher mLauncher;

    /** Keeps the one dialog the preview shows, so that it can be taken down from outside. */
    public static class DialogManager {
        private Dialog mDialog;

        void showDialog(Dialog dialog) {
            dismissDialog();
            mDialog = dialog;
            dialog.show();
        }

        public void dismissDialog() {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

    public LayoutPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLauncher(BaseLauncher launcher) {
        mLauncher = launcher;
    }

    public DialogManager getDialogManager() {
        return mDialogManager;
    }

    /** The grid size in use, as the settings show it. */
    public String getScreenCellsInUse() {
        return CellCountXY.getScreenCellConfigUiDisplay(DeviceConfigs.getCellCountX(), DeviceConfigs.getCellCountY());
    }

    /** Leaves the preview for the settings page it was opened from; true as the back is handled. */
    public boolean checkBackToSettingPage(EditStateChangeReason reason) {
        mLauncher.setEditingState(7, reason);
        Intent intent = new Intent(mLauncher, MiuiHomeSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mLauncher.startActivity(intent);
        return true;
    }

    /** Leaving the preview takes down a confirmation that is still open. */
    public void hideLayoutPreview(EditStateChangeReason reason) {
        mDialogManager.dismissDialog();
    }

    public void onScreenSizeChanged() {
        if (getVisibility() == VISIBLE) {
            loadEntries();
        }
    }

    /** One entry per column count in range, at the current row count. */
    private void loadEntries() {
        removeAllScreens();
        int countY = DeviceConfigs.getCellCountY();
        for (int countX = DeviceConfigs.getCellCountXMin(); countX <= DeviceConfigs.getCellCountXMax(); countX++) {
            TextView entry = new TextView(getContext());
            entry.setGravity(Gravity.CENTER);
            entry.setText(CellCountXY.getScreenCellConfigUiDisplay(countX, countY));
            entry.setSelected(countX == DeviceConfigs.getCellCountX());
            final int x = countX;
            entry.setOnClickListener(v -> onEntryClicked(x, countY));
            addView(entry);
        }
        onWallpaperColorChanged();
        requestLayout();
    }

    private void onEntryClicked(int countX, int countY) {
        if (countX == DeviceConfigs.getCellCountX()) {
            return;
        }
        String size = CellCountXY.getScreenCellConfigUiDisplay(countX, countY);
        mDialogManager.showDialog(new AlertDialog.Builder(getContext())
                .setTitle(R.string.screen_cells_config_title)
                .setMessage(size)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> applyCells(countX, countY))
                .create());
    }

    private void applyCells(int countX, int countY) {
        if (DeviceConfig.setScreenCells((Launcher) mLauncher, countX, countY)) {
            // The grid is calculated again from the stored columns (reason 3 reads them) and the
            // screens' items are moved from the old grid to the new one.
            int lastCountX = DeviceConfigs.getCellCountX();
            int lastCountY = DeviceConfigs.getCellCountY();
            DeviceConfig.INSTANCE.get(mLauncher).loadScreenSize(mLauncher, getResources(), 3, mLauncher.getLauncherMode());
            mLauncher.screenCellsChangeConfirmed(countX + "x" + countY);
            mLauncher.getWorkspace().changeCellCount(lastCountX, lastCountY, DeviceConfigs.getCellCountX(),
                    DeviceConfigs.getCellCountY(), lastCountX, lastCountY);
            mLauncher.forceReload();
        }
    }

    @Override
    public void prepareToShow() {
        loadEntries();
    }

    @Override
    public void onWallpaperColorChanged() {
        int color = WallpaperUtils.hasAppliedLightWallpaper() ? Color.BLACK : Color.WHITE;
        for (int i = 0; i < getScreenCount(); i++) {
            if (getScreen(i) instanceof TextView) {
                ((TextView) getScreen(i)).setTextColor(color);
            }
        }
    }

    @Override
    public void updateEditModeThumbnailViewBlurMode(boolean blur) {
        setRenderEffect(blur ? RenderEffect.createBlurEffect(BLUR_RADIUS, BLUR_RADIUS, Shader.TileMode.CLAMP) : null);
    }
}
