/*
 * Builds one POST request that reports when the terms were agreed. The constructor puts the agreed
 * time, device and app fields and the Firebase installation ID into a JSON body. It then resolves
 * the host through FinderController.getPrivacyHost and adds region, current time and package as
 * query parameters. getCall wraps the prebuilt request in a new Call on the shared HttpClient each
 * time.
 */
package com.mi.appfinder.launcher.request;

import android.provider.Settings;
import android.util.Log;

import com.mi.appfinder.launcher.FinderController;
import com.mi.appfinder.launcher.utils.AppInfoUtils;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户协议同意时间上报 API
 */
public class PrivacyApi {
    private static final String TAG = "HomeFinderRequest";

    /**
     * DOMAIN_IV and URL_ENCRYPT_PRIVACY are passed together to getPrivacyHost, which returns the
     * host placed between PRIVACY_PREFIX and URL_PRIVACY_PATH.
     */
    private static final String DOMAIN_IV = "appfinder_domain";

    private static final String URL_PRIVACY_PATH = "/collect/privacy/agree/v1";

    // 兜底信任域名加密
    private static final String URL_ENCRYPT_PRIVACY = "38v6pZkGx4Y9+tSXNkUpcWgkgXSTK3ZohmMZJ0Njjuk=";

    private static final String PRIVACY_PREFIX = "https://";

    private static final String MIUI_TERMS_AGREED_TIME = "miui_terms_agreed_time";

    private static final String ID_TYPE_FIREBASE_INSTALLATIONS = "5_2";

    private final Request request;

    private static long mTimestamp;

    public PrivacyApi(String installationId) {
        // -1 marks the global setting as absent. In that case the current time is reported
        // instead.
        mTimestamp = Settings.Global.getLong(FinderController.getInstance().getApplication().getContentResolver(),
                MIUI_TERMS_AGREED_TIME, -1);

        if (mTimestamp == -1) {
            mTimestamp = System.currentTimeMillis();
        }

        // The region is read once and used both as the body's "region" and the "r" query
        // parameter, which HttpClient's encryption interceptor keeps as a reserved query key.
        String r = AppInfoUtils.getMiuiRegion("");
        Log.d(TAG, "r: " + r);

        JSONObject pvJson = new JSONObject();
        try {
            pvJson.put("pkg", AppInfoUtils.getHomePackageName());
            pvJson.put("idType", ID_TYPE_FIREBASE_INSTALLATIONS);
            pvJson.put("idContent", installationId);
            pvJson.put("miuiVersion", AppInfoUtils.getMiuiVersion());
            pvJson.put("apkVersion", AppInfoUtils.getHomeVersionName());
            pvJson.put("language", AppInfoUtils.getLanguage());
            pvJson.put("region", r);
            pvJson.put("timestamp", String.valueOf(mTimestamp));
        } catch (JSONException e) {
            // The error is only logged; the request is still sent, with whatever fields were added
            // before the failure.
            Log.e(TAG, "JSON Exception: ", e);
        }

        // 初始化请求域名
        RequestBody body = RequestBody.create(pvJson.toString(), MediaType.parse("application/json; charset=utf-8"));
        String url = PRIVACY_PREFIX + FinderController.getInstance().getPrivacyHost(DOMAIN_IV, URL_ENCRYPT_PRIVACY)
                + URL_PRIVACY_PATH;

        // The query timestamp is the build time of the request, separate from the agreed time sent
        // in the body.
        long timestamp = System.currentTimeMillis();
        request = new Request.Builder().url(url + "?r=" + r + "&timestamp=" + timestamp + "&pkg=" + AppInfoUtils.getHomePackageName())
                .addHeader("content-type", "application/json")
                .post(body)
                .build();
    }

    /**
     * 当前请求履行对象
     *
     * @return 返回请求结果
     */
    public Call getCall() {
        // An OkHttp Call can run only once, so each getCall creates a new one from the same
        // request.
        return HttpClient.getClient().newCall(request);
    }


}
