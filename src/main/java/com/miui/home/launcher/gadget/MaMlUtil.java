package com.miui.home.launcher.gadget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.miui.home.app.R;
import com.miui.home.common.MainThreadExecutor;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.utils.MiuiWidgetUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.maml.MaMlWidgetView;
import com.miui.home.launcher.model.MamlUpdateTask;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryInfo;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryPendingHostView;
import com.miui.home.launcher.widget.MIUIWidgetCompat;
import com.miui.home.launcher.widget.WidgetSettingHelper;
import com.miui.home.model.api.IModel;
import com.miui.maml.widget.edit.MamlDownloadStatus;
import com.miui.maml.widget.edit.MamlDownloadStatusKt;
import com.miui.maml.widget.edit.MamlutilKt;
import com.miui.miuiwidget.servicedelivery.appwidget.IServiceDeliveryWidgetView;
import com.miui.miuiwidget.servicedelivery.view.ServiceDeliveryLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

import miui.os.Build;

import miuix.appcompat.app.AlertDialog;

public class MaMlUtil {
    /**
     * Runs handle on the main thread, because handle leads to updates of launcher views.
     */
    private static final MainThreadExecutor sMainThreadExecutor = new MainThreadExecutor();
    /**
     * Active downloads keyed by product id. Every access happens while holding this map's monitor,
     * and that monitor also guards sReceiver.
     */
    private static final ConcurrentHashMap<String, List<MaMlDownloadReceiver>> sDownloads = new ConcurrentHashMap<>();

    /**
     * Each call builds a new receiver, and its constructor fires the initial status change before
     * the download starts. The application context keeps the registration from being tied to the
     * caller's context.
     */
    public static void startMaMlDownload(Context context, MaMlDownloadParams maMlDownloadParams) {
        MaMlDownloadReceiver maMlDownloadReceiver = new MaMlDownloadReceiver(maMlDownloadParams);
        maMlDownloadReceiver.startMaMlDownload(context.getApplicationContext());
    }

    /**
     * mtzSize is treated as kilobytes. At 1024 or more it is shown in megabytes rounded to the
     * nearest whole number, so 1536 gives round(1.5) = 2 MB, while 1000 is shown as 1000 KB.
     */
    public static void showDownloadMaMlWarningDialog(Context context, long mtzSize, final DownloadDialogCallback callback) {
        String message;
        if (mtzSize >= 1024) {
            message = context.getString(R.string.maml_download_dialog_message_mb, Math.round(mtzSize / 1024f));
        } else {
            message = context.getString(R.string.maml_download_dialog_message_kb, mtzSize);
        }

        int cancelButtonText = Build.IS_INTERNATIONAL_BUILD ? R.string.maml_download_dialog_cancel_text : R.string.maml_download_dialog_cancel_text_china;
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.maml_download_dialog_title)
                .setMessage(message)
                .setCheckBox(true, context.getString(R.string.maml_download_dialog_checkbox_text, 10))
                .setNegativeButton(cancelButtonText, (dialog, which) -> {
                    // Ticking the checkbox before cancelling calls
                    // setMamlDownloadOnlyWifiWaitTime. The callback runs either way.
                    if (((AlertDialog) dialog).isChecked()) {
                        WidgetSettingHelper.getInstance().setMamlDownloadOnlyWifiWaitTime();
                    }
                    callback.onCancel();
                })
                .setPositiveButton(R.string.maml_download_dialog_confirm_text, (dialog, which) -> {
                    // With the checkbox ticked, confirming calls setMamlDownloadNeverWarn before
                    // onSure runs.
                    if (((AlertDialog) dialog).isChecked()) {
                        WidgetSettingHelper.getInstance().setMamlDownloadNeverWarn();
                    }
                    callback.onSure();
                })
                .create()
                .show();
    }

    /**
     * setPackage limits delivery of this broadcast to the one named package.
     */
    public static void sendOfflineNotification(String jsonData) {
        Intent intent = new Intent("com.miui.home.ACTION_OFFLINE_MAML_NOTIFICATION");
        intent.putExtra("OFFLINE_MAML_BEAN_JSON_DATA", jsonData);
        intent.setPackage("com.miui.personalassistant");
        Application.getInstance().sendBroadcast(intent);
    }

    public interface DownloadDialogCallback {
        void onCancel();

        void onSure();
    }

    /**
     * Value holder with no setters. The private constructor forces creation through create, and
     * the enclosing receiver reads the fields directly.
     */
    public static class MaMlDownloadParams {
        private String productId;
        private String title;
        private String mamlDownloadUrl;
        private int versionCode;
        private int mtzSizeInKb;

        public static MaMlDownloadParams create(String productId, String title, String mamlDownloadUrl,
                                                int versionCode, int mtzSizeInKb) {
            MaMlDownloadParams params = new MaMlDownloadParams();
            params.productId = productId;
            params.title = title;
            params.mamlDownloadUrl = mamlDownloadUrl;
            params.versionCode = versionCode;
            params.mtzSizeInKb = mtzSizeInKb;
            return params;
        }

        private MaMlDownloadParams() {

        }
    }

    /**
     * One instance is built per download request. Only the instance that registers while none is
     * registered receives broadcasts, and it routes each status to the receivers listed under that
     * status's product id.
     */
    static class MaMlDownloadReceiver extends BroadcastReceiver {
        private static MaMlDownloadReceiver sReceiver;
        private final MaMlDownloadParams maMlDownloadParams;
        /**
         * Stays 0 until this instance handles a status, then takes values 2 to 5 as set in handle.
         * It is volatile because timeOut reads it on a background thread while handle writes it on
         * the main thread.
         */
        private volatile int mDownloadStatus = 0;

        public MaMlDownloadReceiver(MaMlDownloadParams maMlDownloadParams) {
            this.maMlDownloadParams = maMlDownloadParams;
            // Reports status 1 for this product. onDownloadStatusChange acts only on 4 and 5, so
            // this call changes no view, and mDownloadStatus stays 0.
            onDownloadStatusChange(this.maMlDownloadParams.productId, this.maMlDownloadParams.versionCode, 1);
        }

        void startMaMlDownload(Context context) {
            // The check-and-register and the map insert share one lock, so concurrent starts
            // cannot register two receivers or create two lists for one product.
            synchronized (sDownloads) {
                if (sReceiver == null) {
                    context.registerReceiver(this,
                            new IntentFilter("com.android.thememanager.ACTION.maml.download"),
                            Context.RECEIVER_EXPORTED);
                    sReceiver = this;
                }
                Log.i("MaMlUtil", "startMaMlDownload " + maMlDownloadParams.title +
                        " url = " + maMlDownloadParams.mamlDownloadUrl);
                List<MaMlDownloadReceiver> list = sDownloads.get(maMlDownloadParams.productId);
                if (list == null) {
                    list = new ArrayList<>();
                    sDownloads.put(maMlDownloadParams.productId, list);
                }
                // BroadcastReceiver keeps Object equality, so only a restart of this same instance
                // is rejected. A new receiver for the same product is appended to the list.
                if (list.contains(this)) {
                    Log.w("MaMlUtil", "download " + maMlDownloadParams.title + "already started");
                    return;
                }

                list.add(this);
            }

            // The download runs outside the lock. Any exception becomes a state-3 status and is
            // routed like a broadcast, which ends the entry for the product.
            try {
                download(context);
            } catch (Exception exp) {
                Log.w("MaMlUtil", "download err :" + exp.getMessage());
                onReceive(context, fromError(exp));
            }
        }

        void download(Context context) {
            if (!maMlDownloadParams.mamlDownloadUrl.startsWith("file://")) {
                MamlutilKt.startDownloadMamlAndRight(context, maMlDownloadParams.productId, maMlDownloadParams.title,
                        maMlDownloadParams.mamlDownloadUrl, maMlDownloadParams.versionCode, maMlDownloadParams.mtzSizeInKb);
            } else {
                onReceive(context, new MamlDownloadStatus(maMlDownloadParams.productId, maMlDownloadParams.versionCode, 2, 100, ""));
            }

            // Scheduled on every path. After 30 seconds it reports a timeout error, unless handle
            // has already run on this receiver.
            BackgroundThread.postDelayed(() -> timeOut(context), 30 * 1000L);
        }

        private void timeOut(Context context) {
            // Only the untouched value 0 counts as stalled. If handle ran on a different receiver
            // for the same product, this one still reads 0.
            if (mDownloadStatus == 0) {
                onReceive(context, fromError(new TimeoutException("Maml Download timeout")));
            }
        }

        /**
         * Error state 3 carries progress -1 and the exception message.
         */
        private MamlDownloadStatus fromError(Exception exp) {
            return new MamlDownloadStatus(maMlDownloadParams.productId, maMlDownloadParams.versionCode, 3, -1, exp.getMessage());
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.i("MaMlUtil", "onReceive: " + intent);
            onReceive(context, MamlDownloadStatusKt.createDownloadStatus(intent));
        }

        private void onReceive(final Context context, MamlDownloadStatus status) {
            Log.i("MaMlUtil", "onReceive product = " + status.getId() + " status = " + status.getState());
            // Copies the product's receivers under the lock, so installing and dispatching happen
            // without holding it. An unknown product id gives an empty copy, and the status is
            // then ignored.
            List<MaMlDownloadReceiver> list = new ArrayList<>();
            synchronized (sDownloads) {
                List<MaMlDownloadReceiver> temp = sDownloads.get(status.getId());
                if (temp != null) {
                    list.addAll(temp);
                }
            }

            if (list.size() > 0) {
                if (status.getState() == 2) {
                    // install from the theme app, or from the local file for file:// urls
                    if (!maMlDownloadParams.mamlDownloadUrl.startsWith("file://")) {
                        MIUIWidgetCompat.installMaMlFromThemeApp(context, status.getId(), status.getMamlVersion());
                    } else {
                        MiuiWidgetUtils.installMaMlFromExternal(context, Uri.parse(maMlDownloadParams.mamlDownloadUrl), maMlDownloadParams.productId, maMlDownloadParams.versionCode);
                    }
                }

                // Only the first receiver listed for the product gets the status, and its handle
                // call is posted to the main thread.
                MaMlDownloadReceiver maMlDownloadReceiver = list.get(0);
                sMainThreadExecutor.execute(() -> maMlDownloadReceiver.handle(context, status));
                synchronized (sDownloads) {
                    // States 2 and 3 end the download. The product's list is dropped, so later
                    // statuses for that product are ignored.
                    if (status.getState() == 2 || status.getState() == 3) {
                        sDownloads.remove(status.getId());
                    }

                    // With no downloads left, the shared receiver is unregistered. Errors from
                    // unregistering are swallowed and sReceiver is cleared regardless, so the next
                    // start registers again.
                    if (sDownloads.isEmpty() && sReceiver != null) {
                        try {
                            context.unregisterReceiver(sReceiver);
                        } catch (Throwable th) {

                        }
                        sReceiver = null;
                    }
                }
            }
        }

        /**
         * Maps incoming states 0 to 3 onto receiver states 2 to 5 and reports a change only when
         * the value differs. Repeated progress broadcasts therefore report state 2 once but update
         * progress every time, and any other state is ignored.
         */
        private void handle(Context context, MamlDownloadStatus status) {
            switch (status.getState()) {
                case 0:
                    if (mDownloadStatus != 2) {
                        mDownloadStatus = 2;
                        onDownloadStatusChange(status.getId(), maMlDownloadParams.versionCode, mDownloadStatus);
                    }
                    onDownloadProgress(status.getId(), status.getProgressPercent());
                    break;
                case 1:
                    if (mDownloadStatus != 3) {
                        mDownloadStatus = 3;
                        onDownloadStatusChange(status.getId(), maMlDownloadParams.versionCode, mDownloadStatus);
                    }
                    break;
                case 2:
                    Log.i("MaMlUtil", "MaMlDownload done" + maMlDownloadParams.title);
                    if (mDownloadStatus != 4) {
                        mDownloadStatus = 4;
                        onDownloadStatusChange(status.getId(), maMlDownloadParams.versionCode, mDownloadStatus);
                    }
                    break;
                case 3:
                    Log.i("MaMlUtil", "MaMlDownload " + maMlDownloadParams.title + " err:" + status.getErrorMsg());
                    if (mDownloadStatus != 5) {
                        mDownloadStatus = 5;
                        onDownloadStatusChange(status.getId(), maMlDownloadParams.versionCode, mDownloadStatus);
                    }
                    break;
            }
        }

        private void onDownloadProgress(String productId, int progress) {
            BaseLauncher launcher = Application.getLauncher();
            if (launcher == null) {
                return;
            }

            // Progress is passed as both the value and the progress, for service-delivery views
            // and for MaMl pending views alike.
            updateServiceDeliveryPendingProgress(launcher, productId, progress, progress);

            // update MaMlPendingHostView
            launcher.getMaMlItems().stream().filter(widgetInfo -> {
                if (TextUtils.equals(productId, widgetInfo.productId)) {
                    MaMlWidgetView widgetView = widgetInfo.hostView;
                    return widgetView != null && widgetView.getHostView() instanceof MaMlPendingHostView;
                }
                return false;
            }).forEach(widgetInfo -> ((MaMlPendingHostView) widgetInfo.hostView.getHostView()).updateProgress(progress, progress));
        }

        private void onDownloadStatusChange(String productId, int versionCode, int downloadStatus) {
            BaseLauncher launcher = Application.getLauncher();
            if (launcher == null) {
                return;
            }

            // On success, a MamlUpdateTask is queued on the launcher model. Service-delivery
            // pending views get the -5 marker with 100 percent, which also triggers
            // downloadSucceed, but MaMl pending views are not touched here.
            if (downloadStatus == 4) {
                IModel mModel = IModel.Companion.getInstance();
                mModel.getLauncherModel().enqueueModelUpdateTask(new MamlUpdateTask(productId, versionCode));
                updateServiceDeliveryPendingProgress(launcher, productId, -5, 100);
            } else if (downloadStatus == 5) {
                // On failure, matching MaMl pending views and service-delivery pending views all
                // get value -100 with progress 0.
                launcher.getMaMlItems().stream().filter(widgetInfo -> {
                    if (TextUtils.equals(productId, widgetInfo.productId)) {
                        MaMlWidgetView widgetView = widgetInfo.hostView;
                        return widgetView != null && widgetView.getHostView() instanceof MaMlPendingHostView;
                    }
                    return false;
                }).forEach(widgetInfo -> ((MaMlPendingHostView) widgetInfo.hostView.getHostView()).updateProgress(-100, 0));
                updateServiceDeliveryPendingProgress(launcher, productId, -100, 0);
            }
        }

        /**
         * Updates pending views in every service-delivery layout whose tag is a MaMlWidgetInfo for
         * this product. Entries with no host view or no layout are skipped.
         */
        private void updateServiceDeliveryPendingProgress(BaseLauncher launcher, String productId, int value, int progress) {
            for (ServiceDeliveryInfo direct : launcher.getServiceDeliveryItems()) {
                ArrayList<IServiceDeliveryWidgetView> uiPendingList = new ArrayList<>();
                if (direct != null && direct.hostView != null && direct.getDeliveryLayout() != null) {
                    ServiceDeliveryLayout deliveryLayout = direct.getDeliveryLayout();
                    deliveryLayout.getPendingSet().forEach((pendingView) -> {
                        if (pendingView instanceof ServiceDeliveryPendingHostView) {
                            Object tag = ((View) pendingView).getTag();
                            if (tag instanceof MaMlWidgetInfo && Objects.equals(((MaMlWidgetInfo) tag).productId, productId)) {
                                ((ServiceDeliveryPendingHostView) pendingView).updateProgress(value, progress);
                                // Only the -5 success marker collects views for downloadSucceed.
                                if (value == -5) {
                                    uiPendingList.add(pendingView);
                                }
                            }
                        }

                    });
                    // Called once per layout, and only when at least one matching view was
                    // collected.
                    if (!uiPendingList.isEmpty()) {
                        deliveryLayout.downloadSucceed(uiPendingList);
                    }
                }

            }
        }
    }
}
