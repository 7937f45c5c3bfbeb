/*
 * Loads service-delivery data, turns it into the DataSet that ServiceDeliveryLayout shows, and
 * keeps it current. update() fetches through DataFetcher on the background executor. Broadcasts
 * received between onAdd and onRemove either replace the data from a JSON extra or remove widgets
 * by instance id. Both replace paths end in updateInternal, which builds a new DataSet, swaps it
 * into the volatile field under the object lock, and posts the old and new sets to the layout
 * through onDataSetFetched. Removals edit the current set's widget list under that same lock.
 */
package com.miui.miuiwidget.servicedelivery.view;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.os.UserManagerCompat;

import com.google.gson.Gson;
import com.miui.miuiwidget.servicedelivery.ServiceDeliveryReceiver;
import com.miui.miuiwidget.servicedelivery.bean.BeanUtil;
import com.miui.miuiwidget.servicedelivery.bean.IntentServiceInfo;
import com.miui.miuiwidget.servicedelivery.bean.ServiceDeliveryEntity;
import com.miui.miuiwidget.servicedelivery.model.AppItemDataSet;
import com.miui.miuiwidget.servicedelivery.model.DataFetcher;
import com.miui.miuiwidget.servicedelivery.model.DataSet;
import com.miui.miuiwidget.servicedelivery.model.WidgetItem;
import com.miui.miuiwidget.servicedelivery.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

class ServiceDeliveryLayoutController implements ServiceDeliveryReceiver.Callbacks {
    private static final String TAG = "DeliveryLayoutController";
    /**
     * Volatile because it is written on background or receiver threads and read inside lambdas
     * posted to the layout.
     */
    private volatile DataSet dataSet;
    /**
     * Non-null only while registered. onAdd checks it so the receiver is never registered twice.
     */
    private ServiceDeliveryReceiver serviceDeliveryReceiver;
    private final ServiceDeliveryLayout deliveryLayout;
    private final DataFetcher dataFetcher;
    private final Executor backgroundExecutor;

    public ServiceDeliveryLayoutController(ServiceDeliveryLayout deliveryLayout, DataFetcher dataFetcher, Executor backgroundExecutor) {
        this.dataSet = new DataSet();
        this.deliveryLayout = deliveryLayout;
        this.dataFetcher = dataFetcher;
        this.backgroundExecutor = backgroundExecutor;
    }

    /**
     * Returns at once while the user is locked. Otherwise it fetches on backgroundExecutor, off
     * the caller's thread. A null fetch result ends the update with nothing posted, unlike passing
     * null to updateInternal, which posts the default set.
     */
    public void update() {
        if (!UserManagerCompat.isUserUnlocked(deliveryLayout.getContext())) {
            Log.w(TAG, "update: isUserUnlocked false can't update data!");
            return;
        }
        backgroundExecutor.execute(() -> {
            try {
                String cardInfo = getCardInfo();
                Log.i(TAG, "update start:" + cardInfo);
                ServiceDeliveryEntity serviceDeliveryEntity = dataFetcher.fetch(cardInfo);
                if (serviceDeliveryEntity != null && serviceDeliveryEntity.intentServiceInfoList != null) {
                    Log.i(TAG, "update finish:" + serviceDeliveryEntity.finishTime + "size:" + serviceDeliveryEntity.intentServiceInfoList.size() + getCardInfo());
                }
                if (serviceDeliveryEntity == null) {
                    Log.i(TAG, "update finish: serviceDeliveryEntity == null, don't update");
                    return;
                }
                updateInternal(serviceDeliveryEntity);
            } catch (Exception e) {
                // Any failure in fetching or converting is only logged, so the layout keeps its
                // current data.
                Log.e(TAG, "update error, ", e);
            }
        });
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    /**
     * Runs the conversion, including the installed-provider lookup, on the caller's own thread.
     */
    public void update(ServiceDeliveryEntity serviceDeliveryEntity) {
        updateInternal(serviceDeliveryEntity);
    }

    private void updateInternal(ServiceDeliveryEntity serviceDeliveryEntity) {
        Log.i(TAG, "updateInternal" + getCardInfo());
        DataSet newDataSet = null;
        if (serviceDeliveryEntity == null) {
            Log.w(TAG, "updateInternal:serviceDeliveryEntity is null");
            // Posted lambdas read the dataSet field when they run, not when they are posted. An
            // update finishing in between changes what the layout receives.
            deliveryLayout.post(() -> deliveryLayout.onDataSetFetched(dataSet, deliveryLayout.defaultDataSet()));
            return;
        }
        // A finishTime equal to the current timestamp counts as no change. For example, both at
        // 1000 means no new DataSet is built, and the layout gets the current set as both old and
        // new.
        if (dataSet != null && serviceDeliveryEntity.finishTime == dataSet.timestamp) {
            Log.w(TAG, "updateInternal:dataSet != null || serviceDeliveryEntity.finishTime == dataSet.timestamp" + getCardInfo());
            deliveryLayout.post(() -> deliveryLayout.onDataSetFetched(dataSet, dataSet));
            return;
        }
        newDataSet = new DataSet();
        newDataSet.timestamp = serviceDeliveryEntity.finishTime;
        //轮播卡片
        List<IntentServiceInfo> intentServiceInfoList = serviceDeliveryEntity.intentServiceInfoList;
        if (!CollectionUtils.isNullOrEmpty(intentServiceInfoList)) {
            Log.i(TAG, "intentServiceInfoList.size " + intentServiceInfoList.size() + getCardInfo());
            newDataSet.widgetItemList = convertToWidgetItemList(intentServiceInfoList);
        } else {
            Log.w(TAG, "intentServiceInfoList is null: ");
        }
        //应用推荐
        AppItemDataSet appItemDataSet = new AppItemDataSet();
        // Without appSuggest, appItemDataSet keeps whatever AppItemDataSet's constructor sets.
        if (serviceDeliveryEntity.appSuggest != null) {
            appItemDataSet.appList = serviceDeliveryEntity.appSuggest.appList;
            appItemDataSet.adMap = serviceDeliveryEntity.appSuggest.adMap;
            appItemDataSet.experiments = serviceDeliveryEntity.appSuggest.experiments;
        }
        newDataSet.appItemDataSet = appItemDataSet;

        Log.i(TAG, "dataSet.widgetItemList.size " + newDataSet.widgetItemList.size() + getCardInfo());
        DataSet oldDataSet;
        // newDataSet is assigned more than once, so the lambda cannot capture it. finalDataSet is
        // an effectively final copy.
        DataSet finalDataSet = newDataSet;

        // Reading the old set and storing the new one happen under the same lock as removeWidgets.
        // A removal therefore applies wholly to the set before the swap or wholly to the one after
        // it.
        synchronized (this) {
            oldDataSet = this.dataSet;
            this.dataSet = newDataSet;
        }
        Log.i(TAG, "dataSet:" + newDataSet.timestamp + (newDataSet.widgetItemList == null ? "" : newDataSet.widgetItemList.size() + getCardInfo()));
        deliveryLayout.post(() -> deliveryLayout.onDataSetFetched(oldDataSet, finalDataSet));
    }

    /**
     * Keeps the widget items whose id is not in instanceIds and writes the shorter list onto the
     * current DataSet object itself. For example, ids {b} on [a,b,c] leaves [a,c], and the layout
     * is told to remove b. If nothing is left, the layout instead gets onDataSetFetched, called
     * directly rather than posted, with a fresh DataSet as old and the emptied set as new.
     */
    private synchronized void removeWidgets(Set<String> instanceIds) {
        if (dataSet == null) {
            return;
        }
        List<WidgetItem> leftWidgets = new ArrayList<>();
        for (WidgetItem widgetItem: dataSet.widgetItemList) {
            if (!instanceIds.contains(widgetItem.id)) {
                leftWidgets.add(widgetItem);
            }
        }
        dataSet.widgetItemList = leftWidgets;

        if (leftWidgets.isEmpty()) {
            deliveryLayout.onDataSetFetched(new DataSet(), dataSet);
        } else {
            deliveryLayout.removeWidgets(instanceIds);
        }
    }

    /**
     * Looks up installed providers once per conversion and shares the list across all items. Items
     * that createWidgetItem cannot build are logged and dropped, so three infos where one has no
     * cards give two items, in order. Each kept item stores its instanceId as id, the key
     * removeWidgets matches, and the whole serviceInfo as JSON in intentExtra.
     */
    private List<WidgetItem> convertToWidgetItemList(List<IntentServiceInfo> serviceInfoList) {
        List<AppWidgetProviderInfo> appWidgetProviderInfos = AppWidgetManager.getInstance(deliveryLayout.getContext()).getInstalledProviders();
        return serviceInfoList.stream().map( serviceInfo -> {
            WidgetItem item = createWidgetItem(serviceInfo, appWidgetProviderInfos);
            Gson gson = new Gson();
            if (item != null) {
                item.id = serviceInfo.instanceId;
                item.intentExtra = gson.toJson(serviceInfo);
                item.isFeedbackEnabled = serviceInfo.isFeedbackEnabled;
                Log.d(TAG, "convertToWidgetItemList instanceId " + serviceInfo.instanceId + getCardInfo());
            } else {
                Log.w(TAG, "convertToWidgetItemList error " + gson.toJson(serviceInfo));
            }
            return item;
        }).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Only the first card is used. implType 1 builds an app widget item matched against the
     * installed providers, and 2 builds a maml item. A missing or empty card list, or any other
     * type, gives null.
     */
    private WidgetItem createWidgetItem(IntentServiceInfo serviceInfo, List<AppWidgetProviderInfo> appWidgetProviderInfos) {
        List<IntentServiceInfo.IntentCard> intentCardList = serviceInfo.intentCardList;
        if (intentCardList == null  || intentCardList.isEmpty()) {
            return null;
        }
        WidgetItem widgetItem = null;
        IntentServiceInfo.IntentCard intentCard = intentCardList.get(0);
        switch (intentCard.implType) {
            case 1:
                widgetItem = BeanUtil.toAppWidgetItem(deliveryLayout.getContext(), intentCard.widgetImplInfo, appWidgetProviderInfos);
                break;
            case 2:
                widgetItem = BeanUtil.toMamlWidgetItem(deliveryLayout.getContext(), intentCard.mamlImplInfo);
                break;
            default:
                Log.w(TAG, "unsupported implType " + intentCard.implType);
        }
        // The unique code and both preview URLs are copied only onto an item that was built.
        if (widgetItem != null) {
            widgetItem.implUniqueCode = intentCard.implUniqueCode;
            widgetItem.darkPreviewUrl = intentCard.localDarkPicture;
            widgetItem.lightPreviewUrl = intentCard.localLightPicture;
        }
        return widgetItem;
    }

    @Override
    public void onDislikeFeedback(Context context, Intent intent) {
        removeWidgets(context, intent);
    }

    /**
     * Reads the "instanceIds" string array and ignores it when it is null or empty. The
     * comma-joined string is used only for the log, so ["a","b"] logs "a,b,". The HashSet
     * collapses duplicate ids before removal.
     */
    private void removeWidgets(Context context, Intent intent) {
        String[] instanceIds = intent.getStringArrayExtra("instanceIds");
        if (instanceIds == null || instanceIds.length < 1) {
            return;
        }
        String instanceIdsStr = "";
        for (int i = 0, size = instanceIds.length; i < size; i ++) {
            instanceIdsStr += instanceIds[i] + ",";
        }
        Log.d(TAG, "removeWidgets instanceIdsStr:" + instanceIdsStr);
        Set<String> idSet = new HashSet<>();
        Collections.addAll(idSet, instanceIds);
        removeWidgets(idSet);
    }

    @Override
    public void onCompleteService(Context context, Intent intent) {
        removeWidgets(context, intent);
    }

    @Override
    public void onUpdateDataSet(Context context, Intent intent) {
        // Parses the "deliveryEntity" extra as JSON with Gson. An empty extra is ignored and parse
        // errors are logged. updateInternal runs on the receiving thread. A JSON null literal
        // yields a null entity, which posts the default set.
        String serviceDeliveryEntityString = intent.getStringExtra("deliveryEntity");
        if (TextUtils.isEmpty(serviceDeliveryEntityString)) {
            Log.w(TAG, "empty data");
            return;
        }
        try {
            ServiceDeliveryEntity entity = new Gson().fromJson(serviceDeliveryEntityString, ServiceDeliveryEntity.class);
            if (entity != null && entity.intentServiceInfoList != null) {
                Log.i(TAG, "onUpdateDataSet:" + getCardInfo() + "size:" + entity.intentServiceInfoList.size());
            }
            updateInternal(entity);
        } catch (Exception e) {
            Log.e(TAG, "update dataSet error ", e);
        }
    }

    /**
     * Listens for three actions, and only senders holding the named permission get through.
     * RECEIVER_EXPORTED lets other apps send them. With a null scheduler Handler, the platform
     * delivers these broadcasts on the main thread.
     */
    private void registerServiceDeliveryReceiver(Context context) {
        serviceDeliveryReceiver = new ServiceDeliveryReceiver();
        serviceDeliveryReceiver.setCallbacks(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.miui.servicedelivery.completeService");
        intentFilter.addAction("com.miui.servicedelivery.updateDataSet");
        intentFilter.addAction("com.miui.servicedelivery.dislikeFeedback");
        context.registerReceiver(serviceDeliveryReceiver, intentFilter, "miui.permission.USE_INTERNAL_GENERAL_API", null,
                Context.RECEIVER_EXPORTED);
    }

    /**
     * Registers only when no receiver is held, so repeated calls register once.
     */
    public void onAdd() {
        if (serviceDeliveryReceiver == null) {
            registerServiceDeliveryReceiver(deliveryLayout.getContext());
        }
    }

    /**
     * Callbacks are detached before unregistering. The field is cleared only after
     * unregisterReceiver succeeds. If it throws, the exception is logged and the field stays set.
     */
    public void onRemove() {
        if (serviceDeliveryReceiver != null) {
            try {
                serviceDeliveryReceiver.removeCallbacks();
                deliveryLayout.getContext().unregisterReceiver(serviceDeliveryReceiver);
                serviceDeliveryReceiver = null;
            } catch (Exception e) {
                Log.i(TAG, "onDestroy:" + e.getMessage());
            }
        }
    }

    /**
     * Label used in log lines. Falls back to a fixed text when the layout or its host is missing.
     */
    private String getCardInfo() {
        if (deliveryLayout != null && deliveryLayout.layoutHost != null) {
            return deliveryLayout.layoutHost.getCardInfo();
        }
        return "no cell info";
    }
}
