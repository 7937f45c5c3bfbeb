/*
 * Exchanges the launcher's MaMl widget inventory with the assistant as JSON. getMaMls reports one
 * entry per product id, carrying the highest installed version. upgradeMaMls reads a list sent
 * back and, for each product id, asks the theme app to install the listed version if it is newer
 * than every copy on the launcher. After a successful install, a MamlUpdateTask is queued on the
 * launcher model.
 */
package com.miui.home.launcher.overlay.assistant;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.model.MamlUpdateTask;
import com.miui.home.launcher.widget.MIUIWidgetCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.IModel;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssistantInstallCallback {

    /**
     * Writes the inventory into the result bundle under "maml_list" as a JSON array string. The
     * array is empty when there is no launcher.
     */
    static void getMaMls(Bundle result) {
        JSONArray mamlArrays = getLauncherMaMls();
        Log.i("AssistantInstallCallback", "getMaMls size = " + mamlArrays.length());

        result.putString("maml_list", mamlArrays.toString());
    }

    static void upgradeMaMls(Bundle data) {
        Log.i("AssistantInstallCallback", "upgradeMaMls = " + data.toString());
        String mamlListStr = data.getString("maml_list");
        try {
            // A missing list is sent through the same JSONException path as malformed JSON, so it
            // is only logged.
            if (mamlListStr == null) {
                throw new JSONException("maml_list is null");
            }
            JSONArray mamlArray = new JSONArray(mamlListStr);
            Set<String> entry = new HashSet<>();
            for (int i = 0; i < mamlArray.length(); i++) {
                JSONObject mamlObject = mamlArray.getJSONObject(i);
                String productId = mamlObject.optString("maml_product_id");
                // getInt throws on a missing or non-numeric version. That aborts the remaining
                // entries, but upgrades already dispatched still go ahead.
                int version = mamlObject.getInt("maml_version");
                String title = mamlObject.optString("maml_title");
                // If a product id appears more than once, only its first entry is used.
                if (entry.add(productId)) {
                    upgradeMaMl(productId, title, version);
                }
            }
        } catch (JSONException e) {
            Log.w("AssistantInstallCallback", "upgradeMaMl failure err = " + e.getMessage());
        }
    }

    private static void upgradeMaMl(String productId, String title, int versionCode) {
        // Without a launcher the request is dropped. Otherwise the comparison runs on the UI
        // thread.
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        launcher.runOnUiThread(() -> {
            upgradeMaMl(launcher, productId, title, versionCode);
        });
    }

    private static void upgradeMaMl(BaseLauncher launcher, String productId, String title, int version) {
        // Compares against the highest installed version of this product. A product with no copy
        // on the launcher produces no upgrade.
        launcher.getMaMlItems().stream()
                .filter(info -> TextUtils.equals(productId, info.productId))
                .max(Comparator.comparingInt(o -> o.versionCode))
                .ifPresent(earliestItemInfo -> {
                    // With version 3 installed, a request for 5 starts an install, while a request
                    // for 3 or lower only logs.
                    if (version > earliestItemInfo.versionCode) {
                        Log.i("AssistantInstallCallback", "upgradeMaMl = " + title + " productId = " + productId + " version = " + version);
                        // Installs run one at a time on the screen serial executor. The model is
                        // notified only when the install reports success.
                        AsyncTaskExecutorHelper.execSerial(o -> MIUIWidgetCompat.installMaMlFromThemeApp(launcher, productId, version),
                                (success) -> {
                                    if (success) {
                                        notifyMaMlUpgraded(productId, version);
                                    }
                                }, null, AsyncTaskExecutorHelper.getScreenSerialExecutor());
                    } else {
                        Log.w("AssistantInstallCallback", "No maml widgets, skip upgrade maml " + title + " productId = " + productId);
                    }
                });
    }

    private static void notifyMaMlUpgraded(String productId, int version) {
        IModel.Companion.getInstance().getLauncherModel().enqueueModelUpdateTask(new MamlUpdateTask(productId, version));
    }

    private static JSONArray getLauncherMaMls() {
        JSONArray mamlArrays = new JSONArray();
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return mamlArrays;
        }

        // Groups the items by product id and keeps the highest version in each group. For example,
        // copies of one product at versions 2 and 4 yield a single entry with version 4.
        launcher.getMaMlItems().stream()
                .collect(Collectors.groupingBy(MaMlWidgetInfo::getProductId))
                .forEach((productId, mamls) -> mamls.stream()
                        .max(Comparator.comparingInt(mamlWidgetInfo -> mamlWidgetInfo.versionCode))
                        .map(AssistantInstallCallback::mamlToJSon)
                        .ifPresent(mamlArrays::put));

        return mamlArrays;
    }

    /**
     * Builds an object with the product id and version, plus the title only when it is non-null.
     * Returns null if JSON building fails.
     */
    private static JSONObject mamlToJSon(MaMlWidgetInfo mamlWidgetInfo) {
        try {
            JSONObject mamlJSon = new JSONObject();
            mamlJSon.put("maml_product_id", mamlWidgetInfo.productId);
            mamlJSon.put("maml_version", mamlWidgetInfo.versionCode);
            if (mamlWidgetInfo.getTitle() != null) {
                mamlJSon.put("maml_title", mamlWidgetInfo.getTitle().toString());
            }
            return mamlJSon;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
