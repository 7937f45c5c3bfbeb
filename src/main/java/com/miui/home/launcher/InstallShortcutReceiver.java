package com.miui.home.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miui.home.model.api.ILauncherModel;

/**
 * Adds a shortcut described by an install-shortcut intent (EXTRA_SHORTCUT_INTENT, _NAME, _ICON) to
 * the workspace, unless the same shortcut is already there, and tells the caller how it went. As the
 * receiver of the install-shortcut broadcast, it hands the request to the running launcher.
 */
public class InstallShortcutReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallShortcutReceiver";

    /** The sender hears the result through the result broadcast, to the package of the shortcut's target. */
    @Override
    public void onReceive(Context context, Intent data) {
        Intent target = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        ComponentName component = target == null ? null : target.getComponent();
        String callingPackage = component != null ? component.getPackageName()
                : target != null && target.getPackage() != null ? target.getPackage() : context.getPackageName();
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            Log.w(TAG, "no launcher is running for " + data);
            InstallShortcutBroadcastUtils.sendFailedBroadcast(context, callingPackage);
            return;
        }
        checkToAddShortcut(launcher, null, data, callingPackage, 1, new InstallShortcutListener() {
            @Override
            public void onDuplicate() {
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail() {
            }
        });
    }

    /** Outcome of {@link #checkToAddShortcut}. */
    public interface InstallShortcutListener {
        void onDuplicate();

        void onSuccess();

        void onFail();
    }

    /**
     * Places the shortcut at {@code cellInfo}, or in the first free cell when it is null. The
     * result also goes back to {@code callingPackage} as the add-shortcut result broadcast.
     */
    public static void checkToAddShortcut(BaseLauncher launcher, CellLayout.CellInfo cellInfo, Intent data,
                                          String callingPackage, int acceptCount, InstallShortcutListener listener) {
        ILauncherModel model = launcher.getModel();
        ShortcutInfo info = (ShortcutInfo) model.getShortcutInfoIgnoreDuplication(data, acceptCount);
        if (info == null) {
            Log.w(TAG, "no shortcut in " + data);
            InstallShortcutBroadcastUtils.sendFailedBroadcast(launcher, callingPackage);
            listener.onFail();
            return;
        }
        if (model.isDupShortcut(info)) {
            InstallShortcutBroadcastUtils.sendBroadcastToSenderAppAsync(launcher, callingPackage, data,
                    InstallShortcutBroadcastUtils.Result.DUPLICATE);
            listener.onDuplicate();
            return;
        }
        CellLayout.CellInfo cell = cellInfo != null ? cellInfo
                : launcher.getWorkspace().findSingleSlot(1, 1, -1, true);
        if (cell == null) {
            InstallShortcutBroadcastUtils.sendBroadcastToSenderAppAsync(launcher, callingPackage, data,
                    InstallShortcutBroadcastUtils.Result.OVERFLOW);
            listener.onFail();
            return;
        }
        launcher.addItemToWorkspace(info, cell.screenId, cell.container, cell.cellX, cell.cellY, null);
        InstallShortcutBroadcastUtils.sendBroadcastToSenderAppAsync(launcher, callingPackage, data,
                InstallShortcutBroadcastUtils.Result.SUCCEED);
        listener.onSuccess();
    }
}
