/*
 * Turns a cloud-delivered JSON array of package names into the caller's set, replacing whatever
 * the set held before.
 */
package com.miui.home.launcher.uninstall;

import android.text.TextUtils;
import android.util.Log;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonDataProcessor {

    public void processCloudData(String cloudData, Set<String> appSet) {
        // Clearing first means text that fails to parse, whose exception is only logged, leaves
        // the set empty rather than stale.
        appSet.clear();
        try {
            JSONArray jsonArray = new JSONArray(cloudData);
            updateAppSetFromJson(jsonArray, appSet);
        } catch (Exception e) {
            Log.e("JsonDataProcessor", "parse uninstall_reminder_apps error: ", e);
        }
    }

    /**
     * 解析cloudData并更新到appSet中
     */
    private void updateAppSetFromJson(JSONArray jsonArray, Set<String> appSet) throws JSONException {
        for (int i = 0, length = jsonArray.length(); i < length; i++) {
            String packageName = jsonArray.optString(i);
            // Empty entries are dropped, and repeated names collapse in the set.
            if (!TextUtils.isEmpty(packageName)) {
                appSet.add(packageName);
            }
        }
    }

}
