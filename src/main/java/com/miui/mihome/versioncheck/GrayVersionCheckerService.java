/*
 * Background check started by the daily alarm or the connectivity receiver. With a network
 * available and no check recorded for today, it requests update info, and when the response offers
 * a version above both the installed and the ignored one, it posts a notification that opens
 * GrayVersionCheckerActivity with the response attached. IntentService runs onHandleIntent on a
 * worker thread and handles queued starts one at a time.
 */
package com.miui.mihome.versioncheck;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;

import com.miui.home.R;
import com.miui.home.config.UpdatePreferences;
import com.miui.mihome.CallerInfo;
import com.miui.mihome.Logger;
import com.miui.mihome.common.network.InstallHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GrayVersionCheckerService extends IntentService {

    private NotificationManager notificationManager;
    private Notification notification;
    private String currentDate;

    public GrayVersionCheckerService() {
        super("GrayVersionCheckerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug(CallerInfo.method(), CallerInfo.location());

        if (!InstallHelper.isNetworkAvailable(getApplicationContext())) {
            return;
        }
        String lastDate = UpdatePreferences.getLastCheckDate(getApplicationContext());
        // Dates are compared as yyyy-MM-dd strings in the default time zone, so only a change of
        // calendar day allows another request.
        currentDate = formatDate("yyyy-MM-dd");
        Logger.debug("lastDate:" + lastDate + "-----currentDate:" + currentDate);
        if (!lastDate.equals(currentDate)) {
            checkForUpdate();
            // Saved even when the request fails or returns nothing, so a failed check is not
            // repeated by this service until the next day.
            UpdatePreferences.setLastCheckDate(getApplicationContext(), currentDate);
        }

    }

    private void showUpdateNotification(String versionUpdateLog) {
        Logger.debug(CallerInfo.method());

        initNotification();

        Intent intent = new Intent(this, GrayVersionCheckerActivity.class);
        // The simple class name is exactly what UpdateChecker.isFromService compares against to
        // choose the activity's mode.
        intent.putExtra("from_where", this.getClass().getSimpleName());
        intent.putExtra("version_update_log", versionUpdateLog);
        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of an earlier pending
        // intent, so the notification carries the latest response.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(this, getText(R.string.application_name),
                getText(R.string.update_notification), pendingIntent);
        // Uses the layout id as the notification id, so a newer notification replaces an older one
        // instead of stacking.
        notificationManager.notify(R.layout.activity_grayversionchecker, notification);
    }

    /**
     * Formats the current time with the given SimpleDateFormat pattern in the default locale and
     * time zone; shared with CheckUpdateTask so both store the same date form.
     */
    public static String formatDate(String formatType) {
        Calendar instance = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(formatType);
        return sdf.format(instance.getTime());
    }

    private void initNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification(R.drawable.icon_locker, null, System.currentTimeMillis());
    }

    private void checkForUpdate() {

        Logger.debug(CallerInfo.method());
        UpdateChecker updateChecker = new UpdateChecker();
        String response = updateChecker.requestUpdateInfo(getApplicationContext());
        // isUpdateAvailable parses the response into its own result object, so this short-lived
        // checker only needs the raw string.
        if (updateChecker.isUpdateAvailable(getApplicationContext(), response)) {
            showUpdateNotification(response);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(CallerInfo.method());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(CallerInfo.method());
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Logger.debug(CallerInfo.method());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.debug(CallerInfo.method());
        return super.onStartCommand(intent, flags, startId);
    }

}
