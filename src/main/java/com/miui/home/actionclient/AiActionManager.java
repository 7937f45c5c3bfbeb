/*
 * Sends an action's JSON result back to the requester. It calls the "action_result" method on the
 * content URI the request supplied, tagged with the request's id. Any missing input ends the call
 * with a log line and no callback.
 */
package com.miui.home.actionclient;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class AiActionManager {

    public static void notifyResult(Context context, Bundle inputBundle, String targetOutPayload) {
        // inputBundle is the original request, which must carry both "action_request_id" and
        // "action_callback_uri".
        if (inputBundle == null || inputBundle.isEmpty()) {
            Log.e("AiActionManager", "inputBundle is null or empty, returning without processing.");
            return;
        }
        if (targetOutPayload == null || targetOutPayload.isEmpty()) {
            Log.e("AiActionManager", "targetOutPayload is null or empty, returning without processing.");
            return;
        }

        String responseId = inputBundle.getString("action_request_id");
        String callbackUriString = inputBundle.getString("action_callback_uri");

        if (callbackUriString == null || callbackUriString.isEmpty()) {
            Log.e("AiActionManager", "callbackUriString is null or empty, cannot notify result");
            return;
        }

        if (responseId == null || responseId.isEmpty()) {
            Log.e("AiActionManager", "requestId is null or empty, cannot notify result");
            return;
        }

        Bundle callbackInputBundle = new Bundle();
        // target_code is always 0 here; the real outcome is the status inside target_out.
        callbackInputBundle.putInt("target_code", 0);
        callbackInputBundle.putString("target_response_id", responseId);
        callbackInputBundle.putString("target_out", targetOutPayload);

        Uri uri = Uri.parse(callbackUriString);
        // Exceptions from this call are not caught here. They reach the calling handler, whose
        // catch returns -1.
        Bundle result = context.getContentResolver().call(uri, "action_result", null, callbackInputBundle);
        Log.d("AiActionManager", "call: end with targetOut: " + targetOutPayload + ", result: " + result);
    }
}
