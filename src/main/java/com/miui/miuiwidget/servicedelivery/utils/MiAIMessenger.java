/*
 * Sends feedback, completion and interaction events to a content provider through
 * ContentResolver.call, passing URI_CONTENT_MIAI as the authority string. Each public method packs
 * its arguments into a Bundle, using Gson JSON for structured payloads. Every call is
 * fire-and-forget: the returned code and message are only logged, and exceptions are caught and
 * logged by message. Click and expose events go through one private sender and differ only in the
 * serialized EventData.
 */
package com.miui.miuiwidget.servicedelivery.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

/**
 * 与MiAI相关的工具类
 */
public class MiAIMessenger {
    private static final String TAG = "MiAIMessenger";

    private static final String URI_CONTENT_MIAI = "com.xiaomi.aireco.intention.AssistantContentProvider";

    private static final String KEY_FEEDBACK_INFO = "feedbackInfo";
    private static final String KEY_INTENT_ID_LIST = "key_intent_id_list";
    private static final String KEY_INTENT_PARAM = "key_intent_param";
    private static final String KEY_EVENT_DATA_PARAM = "key_event_data_param";


    private static final String METHOD_NOTIFY_FEED_BACK = "notifyFeedback";
    private static final String METHOD_NOTIFY_COMPLETE = "notifyComplete";
    private static final String METHOD_NOTIFY_INTER_EVENT = "notifyInterEvent";

    private static final String EVENT_CLICK = "Click";
    private static final String EVENT_EXPOSE = "Expose";

    /**
     * The JSON uses FeedbackInfo's field names, so intentId appears under intent and the map under
     * extra; a null map is left out by Gson's default settings.
     */
    public static void notifyFeedback(Context context, String intentId, int type, Map<String, String> map) {
        Log.i(TAG, "notifyFeedback, type:" + type);
        FeedbackInfo info = new FeedbackInfo(intentId, type, map);
        try {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_FEEDBACK_INFO, new Gson().toJson(info));
            Bundle result = context.getContentResolver().call(URI_CONTENT_MIAI, METHOD_NOTIFY_FEED_BACK, null, bundle);
            // A null result only means the provider returned no Bundle; it is logged as a warning,
            // not treated as an error.
            if (result == null) {
                Log.w(TAG, "notifyFeedback result is null");
            } else {
                Log.i(TAG, "notifyFeedback result, code:" + result.getInt("code")
                        + ", message:" + result.getString("message"));
            }
        } catch (Exception e) {
            Log.e(TAG, "notifyFeedback error: " + e.getMessage());
        }

    }

    /**
     * Wraps the single instanceId in a one-element list under KEY_INTENT_ID_LIST, so the provider
     * always receives a list.
     */
    public static void notifyComplete(Context context, String instanceId) {
        Log.i(TAG, "notifyComplete, instanceId:" + instanceId);
        try {
            Bundle bundle = new Bundle();
            ArrayList<String> instanceIdList = new ArrayList<>();
            instanceIdList.add(instanceId);
            bundle.putStringArrayList(KEY_INTENT_ID_LIST, instanceIdList);
            Bundle result = context.getContentResolver().call(URI_CONTENT_MIAI, METHOD_NOTIFY_COMPLETE, null, bundle);
            if (result == null) {
                Log.w(TAG, "notifyComplete result is null");
            } else {
                Log.i(TAG, "notifyComplete result, code:" + result.getInt("code") + ", message:" + result.getString("message"));
            }
        } catch (Exception e) {
            Log.e(TAG, "notifyComplete error: " + e.getMessage());
        }
    }

    /**
     * The intent id and the event JSON travel as two separate string extras rather than one JSON
     * object.
     */
    private static void notifyInterEvent(Context context, String intentId, String jsonData) {
        Log.i(TAG, "notifyInterEvent, eventData:" + jsonData);
        try {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_INTENT_PARAM, intentId);
            bundle.putString(KEY_EVENT_DATA_PARAM, jsonData);
            Bundle result = context.getContentResolver().call(URI_CONTENT_MIAI,
                    METHOD_NOTIFY_INTER_EVENT, null, bundle);
            if (result == null) {
                Log.w(TAG, "notifyInterEvent result is null");
            } else {
                Log.i(TAG, "notifyInterEvent result, code:" + result.getInt("code")
                        + ", message:" + result.getString("message"));
            }
        } catch (Exception e) {
            Log.e(TAG, "notifyInterEvent error: " + e.getMessage());
        }
    }

    /**
     * A click has no duration, so -1 is sent, giving JSON such as
     * {"eventType":"Click","exposeDuration":-1}.
     */
    public static void notifyClickEvent(Context context, String intentId) {
        EventData eventData = new EventData(EVENT_CLICK, -1);
        String jsonData = new Gson().toJson(eventData);
        notifyInterEvent(context, intentId, jsonData);
    }

    /**
     * duration is passed through unchanged as exposeDuration with event type Expose; no unit
     * conversion happens here.
     */
    public static void notifyExposeEvent(Context context, String intentId, long duration) {
        EventData eventData = new EventData(EVENT_EXPOSE, duration);
        String jsonData = new Gson().toJson(eventData);
        notifyInterEvent(context, intentId, jsonData);
    }
}
