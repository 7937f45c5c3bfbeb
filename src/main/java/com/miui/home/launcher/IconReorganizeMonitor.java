/*
 * Receives broadcasts that drive auto-reorganizing of home icons: clear backup, reset home, fill
 * the current screen or all screens, and auto-folder all icons. Before a fill or folder action, a
 * worker backs up the database and marks reorganizing as active; only then is the launcher action
 * run. The static onReorganizeFinished and onReorganizeFail clear that mark and wake threads
 * waiting on IconReorganizeMonitorUtils.sLock. A finish also posts a notification whose action
 * broadcasts RESET_HOME to restore the backup. onLayoutBackupReady schedules a CLEAR_BACKUP alarm
 * two hours ahead, and a successful restore cancels that alarm.
 */
package com.miui.home.launcher;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.miui.home.app.R;
import com.miui.home.common.LauncherClassProvider;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.multithread.UiThread;
import com.miui.home.common.utils.IconReorganizeMonitorUtils;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.launcher.utils.LauncherUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;
import java.util.function.Function;

public class IconReorganizeMonitor extends BroadcastReceiver {
    /**
     * Set by onDBBackupFinishedForReorgnize and reset at start, finish and failure; it picks which
     * notification text is shown.
     */
    private static boolean sBackedUpBDForReorganize;

    /** Runs the handling inside the hook's trace section. */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        IconReorganizeMonitor$_lancet.com_miui_home_launcher_aop_BroadcastReceiverHooker_onReceive(this, context, intent);
    }

    void onReceiveOriginal(final Context context, final Intent intent) {
        BaseLauncher launcher = Application.getLauncher();
        String sender = LauncherUtils.getSender(intent);
        Log.i("Launcher.IconReorganizeMonitor", "receive " + intent.getAction() + " sender " + sender);
        // Clearing the backup needs no launcher, so it is handled before the checks below.
        if ("com.miui.home.action.CLEAR_BACKUP".equals(intent.getAction())) {
            BackgroundThread.post(() -> clearBackup(context));
            return;
        }
        // For other actions, no launcher, a workspace still loading or a layout preview means
        // the broadcast is dropped, not queued.
        if (launcher == null || launcher.isWorkspaceLoading() || launcher.isInLayoutPreview()) {
            return;
        }

        // Any open uninstall dialog is cancelled before a reorganize or reset proceeds.
        if (launcher.isUninstallDialogShowing()) {
            launcher.cancelUninstallDialog();
        }

        // Other actions wait for onResume.
        if (!launcher.isVisible()) {
            Log.d("Launcher.IconReorganizeMonitor", "Launcher not resume, wait for onResume");
            // The action may run much later, so handleReorganizeAction checks the launcher state
            // again.
            launcher.addOnResumeCallback(() -> {
                handleReorganizeAction(context, intent);
            });
        } else {
            handleReorganizeAction(context, intent);
        }
    }

    private void handleReorganizeAction(final Context context, final Intent intent) {
        // The launcher is fetched again because this can run from an onResume callback after the
        // broadcast was received.
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null || launcher.isWorkspaceLoading() || launcher.isInLayoutPreview()) {
            Log.d("Launcher.IconReorganizeMonitor", "Launcher unavailable on resume, abort reorganize");
            return;
        }
        if ("com.miui.home.action.RESET_HOME".equals(intent.getAction())) {
            BackgroundThread.post(() -> {
                revertReorganization(context);
            });
        } else {
            // The backup runs on a worker through onReorganizeStarted, and its result goes to the
            // consumer. Only three actions map to launcher calls.
            AsyncTaskExecutorHelper.execParallel(new Function<Void, Boolean>() {
                @Override
                public Boolean apply(Void ignored) {
                    return onReorganizeStarted(context);
                }
            }, new Consumer<Boolean>() {

                @Override
                public void accept(Boolean started) {
                    // False when a reorganize is already running or the backup failed; nothing is
                    // then changed on screen.
                    if (started) {
                        if ("com.miui.home.action.AUTO_FILL_CURRENT".equals(intent.getAction())) {
                            launcher.autoFillCurrentScreen();
                        } else if ("com.miui.home.action.AUTO_FILL_ALL".equals(intent.getAction())) {
                            launcher.autoFillAllScreens();
                        } else if ("com.miui.home.action.AUTO_FOLDER_ALL".equals(intent.getAction())) {
                            launcher.autoCategoryAllIcons();
                        }
                    }
                }
            }, null /* onCancelled */);
        }
    }

    /**
     * The intent matches registerClearBackupAlarm's in action, package, request code 0 and flag,
     * so this cancel removes the scheduled clear.
     */
    private void onBackupDBRestored(Context context) {
        AlarmManager alarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Intent clearBackup = new Intent("com.miui.home.action.CLEAR_BACKUP");
        clearBackup.setPackage(context.getPackageName());
        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, clearBackup, PendingIntent.FLAG_MUTABLE));
        Log.i("Launcher.IconReorganizeMonitor", "cancel clear_backup action");
    }

    public static void onLayoutBackupReady(Context context) {
        // 7200000 ms is two hours from now.
        registerClearBackupAlarm(context, System.currentTimeMillis() + 7200000L);
    }

    private static void registerClearBackupAlarm(Context context, long whenMillis) {
        AlarmManager alarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Intent clearBackup = new Intent("com.miui.home.action.CLEAR_BACKUP");
        clearBackup.setPackage(context.getPackageName());
        PendingIntent pendingBroadcast = PendingIntent.getBroadcast(context, 0, clearBackup, PendingIntent.FLAG_MUTABLE);
        // Cancelling first keeps at most one pending clear alarm; RTC_WAKEUP fires even while the
        // device sleeps.
        alarmManager.cancel(pendingBroadcast);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, whenMillis, pendingBroadcast);
        Log.i("Launcher.IconReorganizeMonitor", "register clear_backup action");
    }

    private void cancelReorganizeNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Same id 2000 that showReorganizeNotification posts with.
        notificationManager.cancel(2000);
    }

    /**
     * Tapping the notification opens the launcher activity. Its action button broadcasts
     * RESET_HOME to this package, which revertReorganization handles.
     */
    private static void showReorganizeNotification(Context context) {
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context,
                        0,
                        new Intent(context, LauncherClassProvider.launcherClass),
                        PendingIntent.FLAG_MUTABLE);

        Intent resetIntent = new Intent("com.miui.home.action.RESET_HOME");
        resetIntent.setPackage(context.getPackageName());
        PendingIntent resetAction = PendingIntent.getBroadcast(context, 0, resetIntent, PendingIntent.FLAG_MUTABLE);

        String title = context.getResources().getString(R.string.notification_reset_title);
        String onReorganizeDescription;
        long backedUpTime = PreferenceUtils.getLong(context,
                "pref_key_auto_backup_time",
                -1L);
        // With no recorded backup time, no notification is shown.
        if (backedUpTime == -1L) {
            return;
        }
        // Formats the backup time as hours and minutes, in the default locale and time zone.
        String timeString = new SimpleDateFormat("HH:mm").format(new Date(backedUpTime));

        // The first-time text takes the number 2 and the time; the other text takes only the time.
        if (sBackedUpBDForReorganize) {
            onReorganizeDescription = String.format(context.getString(R.string.reset_description_first_time),
                    2, timeString);
        } else {
            onReorganizeDescription = String.format(context.getString(R.string.reset_description_others), timeString);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Bundle extras = new Bundle();
        extras.putBoolean("miui.showAction", true);
        String channelName = context.getString(R.string.icon_reorganize_channel);
        // Re-creating a channel with an existing id does not add a second channel, so this is
        // repeated on each show.
        notificationManager.createNotificationChannel(
                new NotificationChannel("HOME_REORGANIZE_CHANNEL", channelName, NotificationManager.IMPORTANCE_HIGH));
        notificationManager.notify(2000, new Notification.Builder(context, "HOME_REORGANIZE_CHANNEL")
                .setSmallIcon(R.drawable.icon_launcher)
                .setContentTitle(title)
                .setContentText(onReorganizeDescription)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setExtras(extras)
                .setPriority(Notification.PRIORITY_HIGH)
                .addAction(-1, context.getString(R.string.reset_title), resetAction)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .build());
    }

    /**
     * Returns true only when no reorganize is running and the backup succeeds, and only then sets
     * the reorganizing mark.
     */
    private boolean onReorganizeStarted(Context context) {
        if (!IconReorganizeMonitorUtils.isAutoReorganizing()) {
            sBackedUpBDForReorganize = false;
            if (!DeviceConfig.backupDB(context, "_backup_before_reorganize")) {
                // The toast is posted to the UI thread because this runs on a worker.
                UiThread.INSTANCE.useLauncherToRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.backup_fail, Toast.LENGTH_SHORT).show();
                    }
                });

                return false;
            }
            IconReorganizeMonitorUtils.setAutoReorganizing(true);
            return true;
        }

        return false;
    }

    public static void onReorganizeFinished(Context context) {
        IconReorganizeMonitorUtils.setAutoReorganizing(false);
        // The notification is built before the mark is reset, because its text depends on
        // sBackedUpBDForReorganize.
        showReorganizeNotification(context);
        sBackedUpBDForReorganize = false;
        Object sLock = IconReorganizeMonitorUtils.sLock;
        // Wakes every thread waiting on the shared lock for the reorganize to end.
        synchronized (sLock) {
            sLock.notifyAll();
        }
    }

    public static void onReorganizeFail() {
        IconReorganizeMonitorUtils.setAutoReorganizing(false);
        sBackedUpBDForReorganize = false;
        Object sLock = IconReorganizeMonitorUtils.sLock;
        synchronized (sLock) {
            sLock.notifyAll();
        }
    }

    public static void onDBBackupFinishedForReorgnize(Context context) {
        // Marks the backup for the first-time notification text and schedules the clear two hours
        // later.
        sBackedUpBDForReorganize = true;
        onLayoutBackupReady(context);
    }

    /**
     * clear backup file of database.
     *
     * @param context context of launcher
     */
    private void clearBackup(Context context) {
        // The notification is cancelled too, since its reset action would find no backup left.
        cancelReorganizeNotification(context);
        DeviceConfig.clearBackupDB(context, "_backup_before_reorganize");
    }

    /**
     * revert to the database setting before auto reorganizing
     *
     * @param context context of launcher
     */
    private void revertReorganization(Context context) {
        cancelReorganizeNotification(context);
        // On a failed restore, only a toast is shown; the clear alarm stays scheduled.
        if (!DeviceConfig.restoreBackupDB(context, "_backup_before_reorganize")) {
            UiThread.INSTANCE.useLauncherToRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.reset_fail, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        // The reload runs on the UI thread so the launcher reads the restored data; it is skipped
        // if no launcher exists.
        UiThread.INSTANCE.useLauncherToRunOnUiThread(() -> {
            BaseLauncher launcher = Application.getLauncher();
            if (launcher != null) {
                launcher.updateLauncherProvider();
                launcher.forceReload();
            }
        });
        // After a successful restore, the pending clear alarm is cancelled.
        onBackupDBRestored(context);
    }
}
