/*
 * Routes the launcher's widget actions to other activities and services. It opens the widget
 * picker, or falls back to the built-in preview layout, and fetches a global picker deeplink from
 * a content provider and opens it. It decides whether a widget offers edit, replace or dislike
 * entries and launches the matching page, installs a provider's app through the market float card,
 * and pushes blur options to a hosted widget. Every method is static and the class keeps no
 * fields, though some methods read or write fields on the item passed in, such as editUri. The
 * check methods hasEditEntry, supportReplace and supportDislike pair with openEditPage,
 * openReplacePage and openDislikePage. getGlobalWidgetDetailsUrl must run off the UI thread, and
 * its result feeds goToGlobalWidgetDetails.
 */
package com.miui.home.launcher.common;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentProviderClient;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.market.sdk.FloatCardManager;
import com.market.sdk.MarketManager;
import com.miui.home.common.ContextProvider;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.DeviceType;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.isolate.AnimatorDurationScaleHelper;
import com.miui.home.isolate.UserUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.LauncherAppWidgetProviderInfo;
import com.miui.home.launcher.LauncherWidgetView;
import com.miui.home.launcher.MIUIWidgetBasicInfo;
import com.miui.home.launcher.MIUIWidgetUtil;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.overlay.assistant.AssistantConnectMessage;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryInfo;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryLayoutHost;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryWidgetView;
import com.miui.home.launcher.widget.MIUIWidgetCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.library.utils.Preconditions;
import com.miui.home.model.api.ItemInfo;
import com.miui.maml.widget.edit.WidgetEditSave;
import com.miui.miuiwidget.servicedelivery.view.ServiceDeliveryLayout;

import java.util.Collections;
import java.util.List;

public class WidgetManagerUtils {

    /** Whether the component is the widget picker's home or detail activity. */
    public static boolean isPickerComponent(ComponentName component) {
        // Matches either of the two picker activities supplied by sAssistantWidget; a null
        // component throws, since equals is called on it.
        return component.equals(MIUIWidgetCompat.sAssistantWidget.getPickerHomeActivity())
                || component.equals(MIUIWidgetCompat.sAssistantWidget.getPickerDetailActivity());
    }

    /** Whether the component is this launcher's home activity. */
    public static boolean isLauncher(ComponentName component) {
        // Both parts must match: a different activity in this package, or a class named Launcher
        // in another package, gives false.
        return Application.getInstance().getPackageName().equals(component.getPackageName())
                && Launcher.class.getName().equals(component.getClassName());
    }

    /**
     * Builds a throwaway host under id 1024 and deletes it. Widget ids belong to the calling
     * package plus host id, so this deletes the ids bound under host id 1024.
     */
    public static void unbindAllWidgets(Context context) {
        AppWidgetHost appWidgetHost = new AppWidgetHost(context, 1024);
        appWidgetHost.deleteHost();
    }

    public static void gotoPicker(BaseLauncher launcher, ItemInfo info) {
        // When widgets are unsupported or the device is a low-memory one, the in-launcher preview
        // layout is shown and no intent is built.
        if (!MIUIWidgetUtil.isMIUIWidgetSupport() || DeviceConfig.isP19LowMemDevice()) {
            launcher.showWidgetsPreviewLayout(true);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the activity is started from the application context below,
        // not from an activity; CLEAR_TASK makes the picker start in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("openSource", 2);
        if (info != null) {
            intent.setComponent(MIUIWidgetCompat.sAssistantWidget.getPickerDetailActivity());
            if (info instanceof ShortcutInfo) {
                String packageName = ((ShortcutInfo) info).getPackageName();
                intent.setData(Uri.parse("widget://picker/detail" + "?" + "packageName" + "=" + packageName + "&" + "appName" + "=" + ((ShortcutInfo) info).getTitle() + "&" + "openSource" + "=" + 2 + "&" + "picker_tip_source" + "=" + 3));
            }
        } else {
            // A null item opens the picker home, tagged with tip source 10 instead of the 3 used
            // for the detail URI.
            intent.putExtra("picker_tip_source", 10);
            intent.setComponent(MIUIWidgetCompat.sAssistantWidget.getPickerHomeActivity());
        }
        try {
            // The folder closes with animation unless animator durations are off, and the event is
            // posted before the start. If anything throws, such as a missing picker activity, the
            // preview layout is shown instead.
            launcher.closeFolder(!AnimatorDurationScaleHelper.isCloseAnimator());
            AsyncTaskExecutorHelper.getEventBus().post(new AssistantConnectMessage());
            Application.getInstance().getApplicationContext().startActivity(intent);
        } catch (Exception ex) {
            Log.d("Launcher.widgetManager", "no intent", ex);
            launcher.showWidgetsPreviewLayout(true);
        }
    }

    public static boolean hasWidgets(BaseLauncher launcher, ItemInfo info) {
        // True only for a ShortcutInfo whose package has at least one installed provider with
        // isMIUIWidget set; ordinary widgets alone, a null package or other item types give false.
        if (!MIUIWidgetUtil.isMIUIWidgetSupport()) {
            return false;
        }
        if (info instanceof ShortcutInfo) {
            String packageName = ((ShortcutInfo) info).getPackageName();
            if (packageName == null) {
                return false;
            }

            // The provider query is scoped to the item's user, so the same package under another
            // profile is not counted.
            List<AppWidgetProviderInfo> appWidgetProviderInfoList = launcher.getAppWidgetManager()
                    .getInstalledProvidersForPackage(packageName, info.getUser());
            for (AppWidgetProviderInfo appWidgetProviderInfo : appWidgetProviderInfoList) {
                LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo = LauncherAppWidgetProviderInfo
                        .fromProviderInfo(launcher, appWidgetProviderInfo);
                // The loop stops at the first matching provider.
                if (launcherAppWidgetProviderInfo.isMIUIWidget) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getGlobalWidgetDetailsUrl(BaseLauncher launcher, ItemInfo info) {
        // provider.call is a blocking cross-process call, so the non-UI thread is asserted first.
        Preconditions.assertNonUiThread();
        if (!(info instanceof ShortcutInfo)) {
            return "";
        }
        String packageName = ((ShortcutInfo) info).getPackageName();
        // The empty string is the failure value for every path: wrong item type, no provider, a
        // null bundle, a missing key or any exception.
        String detailUrl = "";
        ContentProviderClient provider = null;
        try {
            // An unstable client is used, so a crash in the provider's process surfaces as an
            // exception here rather than taking the launcher down with it.
            provider = launcher.getContentResolver().acquireUnstableContentProviderClient(
                    Uri.parse("content://com.mi.globalminusscreen.widget.external"));
            if (provider == null) {
                Log.d("Launcher.widgetManager", "no widget pick");
                return "";
            }
            // The package name goes as the call argument, and the deeplink comes back under the
            // key pickerDeeplinkUrl.
            Bundle detailUrlBundle = provider.call(
                    "getPickerDeeplinkUrl", packageName, null);
            if (detailUrlBundle != null) {
                detailUrl = detailUrlBundle.getString("pickerDeeplinkUrl", "");
            }
            Log.d("Launcher.widgetManager", "package name = " + packageName + ", widget pick = " + detailUrl);
            return detailUrl;
        } catch (Exception e) {
            Log.d("Launcher.widgetManager", "package name = " + packageName +
                    ", no widget pick error = " + e.getMessage());
        } finally {
            // The finally block closes the client on every path, including the early return inside
            // the try.
            if (provider != null) {
                provider.close();
            }
        }
        return "";
    }

    public static void goToGlobalWidgetDetails(BaseLauncher launcher, ShortcutInfo info, String url) {
        // A null or empty URL, as returned by getGlobalWidgetDetailsUrl on failure, only logs; the
        // package name is used only in that message.
        if (TextUtils.isEmpty(url)) {
            Log.d("Launcher.widgetManager", "package name = " + info.getPackageName() + " fail to go to global picker");
            return;
        }
        try {
            // The folder closes before the deeplink starts, and the launcher activity starts it so
            // no NEW_TASK flag is needed; a failed start is only logged.
            launcher.closeFolder(!AnimatorDurationScaleHelper.isCloseAnimator());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            launcher.startActivity(intent);
        } catch (Exception e) {
            Log.d("Launcher.widgetManager", "go to global widget error", e);
        }
    }

    /*
     *  Edit entrance for all kinds of widgets
     **/
    public static boolean hasEditEntry(Context context, ItemInfo itemInfo) {
        // Any MIUIWidgetBasicInfo whose status is not 1 has no entry; supportReplace logs that
        // same state as uninstalled.
        if (itemInfo instanceof MIUIWidgetBasicInfo && ((MIUIWidgetBasicInfo) itemInfo).status != 1) {
            return false;
        }
        if (itemInfo instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo) itemInfo;
            int appWidgetId = launcherAppWidgetInfo.getAppWidgetId();
            LauncherAppWidgetProviderInfo appWidgetInfo = (LauncherAppWidgetProviderInfo) launcherAppWidgetInfo.getLauncherProviderInfo();
            // A launcher widget without provider info never has an edit entry.
            if (appWidgetInfo == null) {
                return false;
            }
            if (launcherAppWidgetInfo.isMIUIWidget) {
                // Lazily fills editUri from the widget options key miuiEditUri and caches it on
                // the item. When the options lack it, the field stays empty, so the next call
                // reads the options again.
                if (TextUtils.isEmpty(launcherAppWidgetInfo.editUri)) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    launcherAppWidgetInfo.editUri = options != null ? options.getString("miuiEditUri") : "";
                }

                return !TextUtils.isEmpty(launcherAppWidgetInfo.editUri) &&
                        isEditUriSupport(launcherAppWidgetInfo);
            }

            // Ordinary widgets get an edit entry only when their provider declares itself
            // reconfigurable.
            return appWidgetInfo.isReconfigurable();
        } else if (itemInfo instanceof MaMlWidgetInfo) {
            MaMlWidgetInfo maMlWidgetInfo = (MaMlWidgetInfo) itemInfo;
            // MaMl widgets depend only on a non-empty editUri; service delivery cards always have
            // an entry.
            return !TextUtils.isEmpty(maMlWidgetInfo.editUri);
        } else if (itemInfo instanceof ServiceDeliveryInfo) {
            return true;
        }
        return false;
    }

    /**
     * Returns false only when widget support is off, the item is isMIUIWidget and editUri starts
     * with the pa prefix below. Every other case returns true, including a null editUri or any
     * other scheme.
     */
    private static boolean isEditUriSupport(LauncherAppWidgetInfo info) {
        boolean isPASupported = MIUIWidgetUtil.isMIUIWidgetSupport();
        String editUri = info.editUri;
        boolean isPAEdit = editUri != null && editUri.startsWith("pa://com.miui.personalassistant");
        if (!isPASupported && info.isMIUIWidget && isPAEdit) {
            Log.i("Launcher.widgetManager", "isEditUriSupport: not support.");
            return false;
        }
        return true;
    }

    public static void openEditPage(BaseLauncher launcher, ItemInfo itemInfo) {
        // Dispatches on item type; other types do nothing, and any exception is printed and
        // swallowed, so a failed launch shows nothing.
        try {
            if (itemInfo instanceof LauncherAppWidgetInfo) {
                final LauncherAppWidgetInfo launcherAppWidgetInfo = (LauncherAppWidgetInfo) itemInfo;
                // Refreshes first so a URI the provider has since changed in the widget options is
                // used instead of the cached one.
                refreshEditUri(launcher.getApplicationContext(), launcherAppWidgetInfo);
                if (!TextUtils.isEmpty(launcherAppWidgetInfo.editUri)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A non-empty editUri is checked just above, so parseWidgetEditUri always gets
                    // a parsable string here.
                    Uri uri = parseWidgetEditUri(launcherAppWidgetInfo);
                    intent.setData(uri);
                    appendWidgetEditParams(launcherAppWidgetInfo, intent);
                    String intentFlags = uri.getQueryParameter("miuiEditIntentFlags");
                    // Only a positive decimal without a leading zero is accepted, and setFlags
                    // replaces all flags. For example 268435456 becomes FLAG_ACTIVITY_NEW_TASK,
                    // while 0, -1 or 0x10 are ignored. Digits beyond int range throw into the
                    // outer catch and nothing launches.
                    if (!TextUtils.isEmpty(intentFlags) && intentFlags.matches("[1-9][0-9]*")) {
                        intent.setFlags(Integer.parseInt(intentFlags));
                    }
                    // Runs after setFlags, so URI grant flags supplied through the query parameter
                    // are stripped and the launcher grants no URI access to the target.
                    intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    // The id is sent both as a top-level extra and inside the editItemInfo bundle.
                    intent.putExtra("appWidgetId", launcherAppWidgetInfo.getAppWidgetId());
                    launcher.startActivity(intent);
                } else {
                    // Without an edit URI the platform's configuration activity is started with
                    // request code 13, and its result comes back to the launcher.
                    launcher.getAppWidgetHost().startConfigActivity(launcher,
                            ((LauncherAppWidgetInfo) itemInfo).getAppWidgetId(),
                            13);
                }
            } else if (itemInfo instanceof MaMlWidgetInfo) {
                MaMlWidgetInfo maMlWidgetInfo = (MaMlWidgetInfo) itemInfo;
                // The two permission grants run only when customEditUri is empty, yet the launched
                // URI is still built from editUri.
                if (TextUtils.isEmpty(maMlWidgetInfo.customEditUri)) {
                    MIUIWidgetCompat.grantAssistantPermission(launcher, maMlWidgetInfo.configPath, false);
                    MIUIWidgetCompat.grantPaResPermission(launcher, maMlWidgetInfo.productId, maMlWidgetInfo.versionCode);
                }

                // The edit page opens in a new task with tip source 12.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setData(parseEditUri(maMlWidgetInfo));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("appWidgetId", maMlWidgetInfo.gadgetId);
                intent.putExtra("picker_tip_source", 12);
                launcher.startActivity(intent);
            } else if (itemInfo instanceof ServiceDeliveryInfo) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // Service delivery cards always open one fixed settings URI, whatever the item.
                intent.setData(Uri.parse("aireco://com.miui.personalassistant" +
                        "/service/aireco/setting/ui/RecommendationActivity?from=编辑"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launcher.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void appendWidgetEditParams(final LauncherAppWidgetInfo launcherAppWidgetInfo, Intent intent) {
        // With a null argument it logs and leaves the intent unchanged.
        if (launcherAppWidgetInfo == null || intent == null) {
            Log.e("Launcher.widgetManager", "appendWidgetEditParams failed:c info or intent = null");
            return;
        }
        // The bundle carries the id, spans, package, version and pickerID as implUniqueCode, plus
        // provider info when present.
        Bundle bundle = new Bundle();
        bundle.putInt("appWidgetId", launcherAppWidgetInfo.getAppWidgetId());
        bundle.putInt("spanX", launcherAppWidgetInfo.spanX);
        bundle.putInt("spanY", launcherAppWidgetInfo.spanY);
        bundle.putString("appPackageName", launcherAppWidgetInfo.packageName);
        bundle.putInt("appVersionCode", launcherAppWidgetInfo.appVersion);
        bundle.putString("implUniqueCode", launcherAppWidgetInfo.pickerID);
        LauncherAppWidgetProviderInfo info = (LauncherAppWidgetProviderInfo) launcherAppWidgetInfo.getLauncherProviderInfo();
        if (info != null) {
            bundle.putParcelable("providerInfo", info.providerInfo);
        }
        intent.putExtra("editItemInfo", bundle);
        intent.putExtra("openSource", 2);
    }

    private static Uri parseWidgetEditUri(LauncherAppWidgetInfo info) {
        Uri.Builder builder = Uri.parse(info.editUri).buildUpon();
        Uri uri = Uri.parse(info.editUri);
        String protocol = uri.getScheme();
        final boolean isPersonalAssistantProtocol = protocol != null && protocol.equals("pa");
        if (DeviceTypeUtils.getDeviceType() != DeviceType.PHONE && isPersonalAssistantProtocol) {
            builder.appendQueryParameter("miuiWidgetId", String.valueOf(info.getAppWidgetId()));
        }
        return builder.build();
    }

    public static void refreshEditUri(Context context, LauncherAppWidgetInfo itemInfo) {
        // Public so callers can refresh without opening the edit page; a null context only logs.
        if (context == null) {
            Log.e("Launcher.widgetManager", "refreshEditUri failed: context = null");
            return;
        }
        try {
            int appWidgetId = itemInfo.getAppWidgetId();
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            String editUri = options != null ? options.getString("miuiEditUri") : null;
            // The cached value is overwritten only by a non-empty, different option value. A
            // missing or empty option never clears an existing editUri.
            if (editUri != null && !editUri.isEmpty() &&
                    !TextUtils.equals(editUri, itemInfo.editUri)) {
                itemInfo.editUri = editUri;
            }
        } catch (Exception e) {
            // Failures are only logged, including a null item, which reaches this catch.
            Log.e("Launcher.widgetManager", "refreshEditUri err", e);
        }
    }

    private static Uri parseEditUri(MaMlWidgetInfo info) {
        // Unlike parseWidgetEditUri, miuiWidgetId is added on any non-phone device regardless of
        // scheme. info.hostView must be set, or the exception ends in openEditPage's catch.
        Uri.Builder builder = Uri.parse(info.editUri).buildUpon();
        if (DeviceTypeUtils.getDeviceType() != DeviceType.PHONE) {
            builder.appendQueryParameter("miuiWidgetId", String.valueOf(info.gadgetId));
        }
        // launcherLocalId and implUniqueCode are appended on every device type.
        builder.appendQueryParameter("launcherLocalId", WidgetEditSave.getLocalId(info.hostView.getHostView()))
                .appendQueryParameter("implUniqueCode", info.pickerID);
        return builder.build();
    }


    public static boolean installWidget(Context context, final LauncherAppWidgetInfo widgetInfo) {
        String downloadUri = widgetInfo.downloadUri;
        // Without a stored download URI, a market details URI is built from the provider's
        // package, naming this app as the sender.
        if (TextUtils.isEmpty(downloadUri)) {
            downloadUri = "mimarket://details/detailfloat?finishWhenInstalled=true&overlayPosition=1&id="
                    + widgetInfo.getProvider().getPackageName() + "&senderPackageName=" + context.getPackageName();
        }
        FloatCardManager floatCardManager = MarketManager.getManager().getFloatCardManager();
        // A paused download is resumed first; downloadByFloat runs only when resumeByFloat returned false.
        if (floatCardManager.resumeByFloat(downloadUri) || floatCardManager.downloadByFloat(downloadUri)) {
            return true;
        }
        // Reached only when neither resume nor download succeeded, and it logs the URI rather than
        // the package.
        Log.w("Launcher.widgetManager", "download failure for package:" + downloadUri);
        return false;
    }


    public static boolean supportReplace(ItemInfo itemInfo) {
        // The checks run in order: low-memory device, item type, isMIUIWidget, status 1, a
        // non-empty pickerID, and finally whether some activity handles the replace URI. Any
        // exception gives false.
        try {
            if (DeviceConfig.isP19LowMemDevice()) {
                return false;
            }
            if (!(itemInfo instanceof MIUIWidgetBasicInfo)) {
                return false;
            }

            MIUIWidgetBasicInfo info = (MIUIWidgetBasicInfo) itemInfo;
            if (!info.isMIUIWidget) {
                Log.i("Launcher.widgetManager", "supportReplace : not a miui widget");
                return false;
            }

            if (info.status != 1) {
                Log.i("Launcher.widgetManager", "supportReplace : uninstalled");
                return false;
            }

            if (TextUtils.isEmpty(info.pickerID)) {
                Log.e("Launcher.widgetManager", "supportReplace : empty pickerID");
                return false;
            }

            final Intent replaceIntent = new Intent(Intent.ACTION_VIEW);
            // The same base URI that openReplacePage opens, so true means that page's base intent
            // resolves.
            replaceIntent.setData(Uri.parse("widget://filter/replace?openSource=2&pickerTipSource=21"));
            return replaceIntent.resolveActivity(Application.getInstance().getPackageManager()) != null;

        } catch (Exception e) {
            Log.e("Launcher.widgetManager", "supportReplace", e);
        }
        return false;
    }

    public static void openReplacePage(final BaseLauncher launcher, MIUIWidgetBasicInfo itemInfo) {
        try {
            // An item type not matched below keeps id -1 and a null package, and a service card
            // without a host view also keeps -1.
            int gadgetId = -1;
            String packageName = null;
            if (itemInfo instanceof LauncherAppWidgetInfo) {
                LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) itemInfo;
                gadgetId = info.getAppWidgetId();
                packageName = info.packageName;
            } else if (itemInfo instanceof MaMlWidgetInfo) {
                MaMlWidgetInfo info = (MaMlWidgetInfo) itemInfo;
                gadgetId = info.gadgetId;
                packageName = info.appPackage;
            } else if (itemInfo instanceof ServiceDeliveryInfo) {
                ServiceDeliveryInfo info = (ServiceDeliveryInfo) itemInfo;
                gadgetId = info.hostView != null ? info.hostView.getWidgetId() : -1;
                packageName = info.packageName;
            }

            Uri originUri = Uri.parse("widget://filter/replace?openSource=2&pickerTipSource=21");
            Uri.Builder uriBuilder = originUri.buildUpon();
            uriBuilder.appendQueryParameter("miuiWidgetId", String.valueOf(gadgetId))
                    .appendQueryParameter("itemType", String.valueOf(itemInfo.itemType))
                    .appendQueryParameter("implUniqueCode", itemInfo.pickerID)
                    .appendQueryParameter("packageName", packageName)
                    .appendQueryParameter("spanX", String.valueOf(itemInfo.spanX))
                    .appendQueryParameter("spanY", String.valueOf(itemInfo.spanY));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uriBuilder.build());
            // Started from the launcher activity, so no NEW_TASK flag is set; a failed start is
            // only logged.
            launcher.startActivity(intent);

            Log.i("Launcher.widgetManager", "openReplacePage : " + intent.getDataString());
            Log.i("Launcher.widgetManager", "openReplacePage : " + itemInfo.printDetail());
        } catch (Exception e) {
            Log.e("Launcher.widgetManager", "openReplacePage error", e);
        }
    }

    public static boolean supportDislike(ItemInfo itemInfo) {
        try {
            Log.d("Launcher.widgetManager", "supportDislike?");
            // Only service delivery cards qualify, and only when the host view, its delivery
            // layout and the layout host all exist.
            if (!(itemInfo instanceof ServiceDeliveryInfo)) {
                return false;
            }

            ServiceDeliveryInfo info = (ServiceDeliveryInfo) itemInfo;
            ServiceDeliveryWidgetView hostView = info.hostView;
            if (hostView == null || hostView.getDeliveryLayout() == null) {
                return false;
            }
            ServiceDeliveryLayoutHost mLayoutHost = info.mLayoutHost;
            ServiceDeliveryLayout deliveryLayout = info.hostView.getDeliveryLayout();
            if (mLayoutHost == null) {
                return false;
            }

            boolean menuEnabled = mLayoutHost.isFeedbackMenuEnabled();
            boolean cardEnabled = deliveryLayout.isFeedBackEnabledForCurrentCard();
            Log.i("Launcher.widgetManager", "isFeedbackMenuEnabled isFeedbackMenuEnabled = " +
                    menuEnabled + ", isFeedBackEnabledForCurrentCard = " + cardEnabled);
            // The show tracker records an event on every call that reaches this point, even when
            // the result is false, so repeated checks record repeated events.
            mLayoutHost.getFeedbackMenuShowTracker().track(Collections.emptyMap());
            // Both the host-level menu flag and the current card's flag must be on.
            return menuEnabled && cardEnabled;
        } catch (Exception e) {
            Log.e("Launcher.widgetManager", "supportDislike", e);
        }
        return false;
    }

    public static void openDislikePage(ItemInfo itemInfo) {
        try {
            if (!(itemInfo instanceof ServiceDeliveryInfo)) {
                return;
            }

            ServiceDeliveryLayoutHost mLayoutHost = ((ServiceDeliveryInfo) itemInfo).mLayoutHost;
            // Does nothing for other item types or when the host or its click listener is missing;
            // otherwise it hands off to the listener.
            if (mLayoutHost != null && mLayoutHost.getFeedbackMenuClickListener() != null) {
                mLayoutHost.getFeedbackMenuClickListener().onFeedbackClicked();
            }
        } catch (Exception e) {
            Log.e("Launcher.widgetManager", "openDislikePage error", e);
        }
    }

    public static void updateWidgetBlurOptions(BaseLauncher launcher, UserHandle user, LauncherWidgetView launcherWidgetView,
                                               int widgetId, boolean blurEnable) {
        // Skipped while the user is locked, leaving the widget's options untouched.
        if (!UserUtils.isUserUnlocked(user, ContextProvider.INSTANCE.getAppContext())) {
            return;
        }
        AppWidgetHostView widgetView = launcherWidgetView.getHostView();
        if (widgetView != null) {
            Bundle options = launcher.getAppWidgetManager().getAppWidgetOptions(widgetId);
            // The widget's current options are reused and only the blur flag changes; it is true
            // only when the device supports widget blur and the caller asks for it, so a request
            // on an unsupported device writes false.
            options.putBoolean("background_blur_enable",
                    BlurUtilities.isWidgetBlurSupported() && blurEnable);
            // Without a host view nothing is sent; otherwise the updated options go to the
            // provider through the host view.
            widgetView.updateAppWidgetOptions(options);
        }
    }
}
