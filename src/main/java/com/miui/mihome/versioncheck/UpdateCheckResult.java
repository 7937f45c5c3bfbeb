/*
 * Holds the parsed result of one update response. parse expects an object with an integer code;
 * only code 0 reads data.newUpdate and, when that is true, the target version, download link and
 * optional remark. Without an offered update, hasUpdate stays false and toVersion stays -1.
 */
package com.miui.mihome.versioncheck;

import com.miui.mihome.Logger;
import com.miui.mihome.common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckResult {
    final UpdateChecker checker;

    /**
     * True once a non-empty response was seen, even when the JSON is malformed or the code is
     * non-zero; the activity uses it to choose between the result view and the retry view.
     */
    boolean parsed;
    boolean hasUpdate;
    int toVersion;
    String downloadUrl;
    String remark;

    public UpdateCheckResult(UpdateChecker updateChecker) {
        checker = updateChecker;
        hasUpdate = false;
        toVersion = -1;
        parsed = false;
    }

    final void parse(String response) {
        if (StringUtils.isEmpty(response)) {
            return;
        } else {
            parsed = true;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            if (jsonObject == null) {
                return;
            }
            int code = jsonObject.getInt("code");
            if (code == 0) {
                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                hasUpdate = dataJsonObject.getBoolean("newUpdate");
                if (hasUpdate) {
                    toVersion = dataJsonObject.getInt("toVersion");
                    downloadUrl = dataJsonObject.getString("downloadUrl");
                    // optString returns an empty string when remark is absent, while a missing
                    // toVersion or downloadUrl throws after hasUpdate is already true, leaving
                    // toVersion at -1.
                    remark = dataJsonObject.optString("remark");
                }
            } else {
                Logger.error("Failed to check gray update version url, the error code is " + code);
            }
        } catch (JSONException e1) {
            Logger.error("the json format is not expected ", e1);
        }
    }

}
