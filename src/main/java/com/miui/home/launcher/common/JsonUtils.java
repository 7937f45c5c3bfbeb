/*
 * Converts between the lock wallpaper provider's JSON text and the wallpaper model classes, using
 * one shared Gson instance. Reading goes through one helper that turns null, empty or unparsable
 * text into null. Writing either returns Gson's text as is, or parses that text again into an
 * org.json object or array, giving null on null input or when that second parse fails.
 */
package com.miui.home.launcher.common;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miui.home.launcher.lockwallpaper.mode.RequestInfo;
import com.miui.home.launcher.lockwallpaper.mode.ResultInfo;
import com.miui.home.launcher.lockwallpaper.mode.WallpaperInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Converts the lock wallpaper provider's JSON requests and replies; unreadable JSON gives null. */
public class JsonUtils {
    private static final String TAG = "JsonUtils";
    /**
     * Gson instances can be shared across threads, so one is kept for every call.
     */
    private static final Gson sGson = new Gson();

    public static WallpaperInfo getWallpaperInfoFromJson(String json) {
        return fromJson(json, WallpaperInfo.class);
    }

    public static ResultInfo getResultInfoFromJson(String json) {
        return fromJson(json, ResultInfo.class);
    }

    public static String getJsonStringFromRequestInfo(RequestInfo requestInfo) {
        return sGson.toJson(requestInfo);
    }

    public static JSONObject getJsonObjectFromWallpaperInfo(WallpaperInfo wallpaperInfo) {
        if (wallpaperInfo == null) {
            return null;
        }
        try {
            // Serializes with Gson first, then parses the text again, so callers get an org.json
            // object they can edit or nest.
            return new JSONObject(sGson.toJson(wallpaperInfo));
        } catch (JSONException e) {
            Log.e(TAG, "getJsonObjectFromWallpaperInfo", e);
            return null;
        }
    }

    public static JSONArray getJsonArrayFromWallpaperInfos(List<WallpaperInfo> wallpaperInfos) {
        if (wallpaperInfos == null) {
            return null;
        }
        try {
            // A list becomes JSON array text, which is then read back as a JSONArray.
            return new JSONArray(sGson.toJson(wallpaperInfos));
        } catch (JSONException e) {
            Log.e(TAG, "getJsonArrayFromWallpaperInfos", e);
            return null;
        }
    }

    private static <T> T fromJson(String json, Class<T> type) {
        // Null and empty text return null before Gson is reached.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return sGson.fromJson(json, type);
        } catch (JsonParseException e) {
            // Logs the whole input text together with the type name.
            Log.e(TAG, "can't read " + type.getSimpleName() + " from " + json, e);
            return null;
        }
    }
}
