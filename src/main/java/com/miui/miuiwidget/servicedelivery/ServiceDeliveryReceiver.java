/*
 * Routes service-delivery broadcasts to a single Callbacks object by action string. onReceive
 * drops every broadcast while no callbacks are set or when the action is empty, and it logs
 * unknown actions. Each of the three known actions maps to one callback method. Callers attach the
 * callbacks with setCallbacks before broadcasts arrive and detach them with removeCallbacks.
 */
package com.miui.miuiwidget.servicedelivery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class ServiceDeliveryReceiver extends BroadcastReceiver {
    private static final String TAG = "ServiceDeliveryReceiver";

    public static final String ACTION_COMPLETE_SERVICE = "com.miui.servicedelivery.completeService";
    public static final String ACTION_DISLIKE_FEEDBACK = "com.miui.servicedelivery.dislikeFeedback";
    public static final String ACTION_UPDATE_DATA_SET = "com.miui.servicedelivery.updateDataSet";

    public static final String EXTRA_PARAM_DELIVERY_ENTITY = "deliveryEntity";
    public static final String EXTRA_PARAM_INTENT = "intent";
    public static final String EXTRA_PARAM_INSTANCE_IDS = "instanceIds";
    public static final String EXTRA_PARAM_DISLIKE_OPTION_INDEX = "dislikeOptionIndex";
    public static final String EXTRA_WIDGET_COMMON_PARAM = "cardCommonParam";

    /**
     * Holds one listener at a time; a later setCallbacks replaces the earlier one.
     */
    private Callbacks callbacks;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked first, so broadcasts received before setCallbacks or after removeCallbacks are
        // discarded, not queued.
        if (callbacks == null) {
            Log.w(TAG, "callback not set");
            return;
        }
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            Log.w(TAG, "receive invalid message, action is empty");
            return;
        }
        Log.i(TAG, "receive action: " + intent.getAction());
        // The earlier check excludes a null action, which a switch on a String would otherwise
        // throw on.
        switch (intent.getAction()) {
            case ACTION_UPDATE_DATA_SET:
                callbacks.onUpdateDataSet(context, intent);
                break;
            case ACTION_DISLIKE_FEEDBACK:
                callbacks.onDislikeFeedback(context, intent);
                break;
            case ACTION_COMPLETE_SERVICE:
                callbacks.onCompleteService(context,intent);
                break;
            default:
                Log.w(TAG, "unknown action " + intent.getAction());
                break;
        }
    }

    /**
     * Declared final so subclasses cannot change how the listener is stored.
     */
    public final void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void removeCallbacks() {
        callbacks = null;
    }

    public interface Callbacks {
        void onUpdateDataSet(Context context, Intent intent);

        void onDislikeFeedback(Context context, Intent intent);

        void onCompleteService(Context context, Intent intent);
    }
}
