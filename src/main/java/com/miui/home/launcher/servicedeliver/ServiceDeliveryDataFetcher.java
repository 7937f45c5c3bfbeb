/*
 * Implements the library's DataFetcher: it requests raw JSON for a parameter string, then decodes
 * the "serviceDelivery" member with Gson into a ServiceDeliveryEntity. Every failure path ends in
 * null: an empty response, a missing member, or any exception during parsing.
 */
package com.miui.home.launcher.servicedeliver;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.miui.miuiwidget.servicedelivery.bean.ServiceDeliveryEntity;
import com.miui.miuiwidget.servicedelivery.model.DataFetcher;

public class ServiceDeliveryDataFetcher implements DataFetcher {
    private final Gson gson;

    public ServiceDeliveryDataFetcher() {
        gson = new Gson();
    }

    @Override
    public ServiceDeliveryEntity fetch(final String requestParam) {
        String jsonString = ServiceDeliverDataHelper.requestServiceDeliverData(requestParam);
        if (TextUtils.isEmpty(jsonString)) {
            Log.i("ServiceDeliveryDataFetcher", "fetched jsonString is empty");
            return null;
        }

        try {
            JsonObject jsonObject = gson.fromJson(jsonString, JsonObject.class);
            // A missing "code" member makes get() return null and getAsInt() throw, and the catch
            // below turns that into a null result.
            int code = jsonObject.get("code").getAsInt();
            // A non-zero code is only logged and decoding goes on, so an error response that still
            // carries a serviceDelivery member is returned.
            if (code != 0) {
                JsonElement messageElement = jsonObject.get("message");
                String message = messageElement == null ? "" : messageElement.getAsString();
                Log.i("ServiceDeliveryDataFetcher", "code " + code + " message " + message);
            }
            JsonElement serviceDeliveryJson = jsonObject.get("serviceDelivery");
            if (serviceDeliveryJson == null) {
                Log.i("ServiceDeliveryDataFetcher", "serviceDeliveryEntity is null");
                return null;
            }
            return gson.fromJson(serviceDeliveryJson, ServiceDeliveryEntity.class);
        } catch (Exception e) {
            Log.e("ServiceDeliveryDataFetcher", "decode json error", e);
            return null;
        }
    }
}
