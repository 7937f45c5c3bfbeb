/*
 * Builds the HTTP stack for the privacy agreement report once, lazily, through a holder class, and
 * exposes a single call that sends the report. reportPrivacyAgreement first stores the agreement
 * time in a static field and then builds the query map and the JSON body, which both read it, so
 * the timestamp in the URL matches the one in the body. The request runs on the io scheduler, and
 * results are delivered on the main thread. Nothing is sent until the caller subscribes.
 */
package com.miui.privacy.reportId;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mi.encrypt.okhttp.EncryptInterceptor;
import com.mi.encrypt.okhttp.EncryptInterceptorV2;
import com.miui.privacy.bean.Result;
import com.miui.privacy.http.BaseResponseFactory;
import com.miui.privacy.http.CommercialHttpUtils;
import com.miui.privacy.http.HttpLoggingInterceptor;
import com.miui.privacy.log.PrivacyLogger;
import com.miui.launcher.utils.MiuiSettingsUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class PrivacyResetClient {
    private PrivacyResetApi mPrivacyApi;

    public static PrivacyResetApi getPrivacyResetApi() {
        // The first call initializes SingletonHolder, which builds the client; JVM class
        // initialization makes this happen once, even across threads.
        return SingletonHolder.INSTANCE.mPrivacyApi;
    }

    /**
     * Written by reportPrivacyAgreement and read by both request builders.
     */
    private static long timestamp;

    private static class SingletonHolder {
        private static final PrivacyResetClient INSTANCE = new PrivacyResetClient();
    }

    private PrivacyResetClient() {
        // The single domain listed here is the same host used in the base URL below.
        List<String> encryptDomainList = new ArrayList<>();
        encryptDomainList.add("report-host.example");

        EncryptInterceptor encryptInterceptor = new EncryptInterceptorV2.Builder()
                .setEncryptHeaderKeys(new String[]{"Cookie", "Blah-Blah-Header-Key"})
                .setReservedQueryKeys(new String[]{"r"})
                .setEncryptDomainList(encryptDomainList)
                .setDefaultEncrypt(false)
                .build();

        // The logger is an application interceptor, so it sees each request before the network
        // interceptor runs. Connect, read and write each time out after 10 seconds.
        OkHttpClient okClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(encryptInterceptor)
                .addInterceptor(new HttpLoggingInterceptor())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(new BaseResponseFactory(new Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://" + "report-host.example" + "/collect/")
                .client(okClient)
                .build();

        mPrivacyApi = retrofit.create(PrivacyResetApi.class);
    }

    /**
     * 上报隐私协议同意信息 Rx
     *
     * @param context Context
     * @return Observable<Result>
     */
    public static Observable<Result> reportPrivacyAgreement(Context context, String idType, String clientId) {
        // Reads the global "miui_terms_agreed_time" setting. A value of -1 means the setting is
        // missing, and the current time in milliseconds is used instead.
        timestamp = Settings.Global.getLong(context.getContentResolver(), "miui_terms_agreed_time", -1L);
        if (timestamp == -1L) {
            timestamp = System.currentTimeMillis();
        }

        // Both arguments are built right away on the caller's thread, including the package
        // lookup; only the HTTP call waits for subscription.
        return getPrivacyResetApi().reportPrivacyAgreement(getCommonParams(context),
                encryptReportInfo(context, idType, clientId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static TreeMap<String, String> getCommonParams(Context context) {
        // A TreeMap keeps the keys sorted, so the query order is always l, pkg, r, timestamp.
        TreeMap<String, String> queryMap = new TreeMap<>();
        queryMap.put("timestamp", String.valueOf(timestamp));
        // Defaults to "IN" when the region property is unset.
        queryMap.put("r", MiuiSettingsUtils.getStringFromSystemProperites("ro.miui.region", "IN"));
        queryMap.put("l", Locale.getDefault().getLanguage());
        queryMap.put("pkg", context.getPackageName());

        return queryMap;
    }

    /**
     * 构建上报信息的请求体
     *
     * @return JSON 请求体，构建失败时为 null
     */
    private static RequestBody encryptReportInfo(Context context, String idType, String clientId) {
        JSONObject jsonObject = new JSONObject();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An empty version name falls back to Build.VERSION.CODENAME, which is "REL" on release
        // builds.
        String miuiVersion = CommercialHttpUtils.getMiuiVersion();
        if (TextUtils.isEmpty(miuiVersion)) {
            miuiVersion = Build.VERSION.CODENAME;
        }
        try {
            jsonObject.put("pkg", context.getPackageName());
            // Same value as the "timestamp" query parameter, stored as a number here and as a
            // string there.
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("idType", idType);
            jsonObject.put("idContent", clientId);
            jsonObject.put("miuiVersion", miuiVersion);
            jsonObject.put("apkVersion", packageInfo.versionName);
            jsonObject.put("language", Locale.getDefault().getLanguage());
            jsonObject.put("region", MiuiSettingsUtils.getStringFromSystemProperites("ro.miui.region", "IN"));
            PrivacyLogger.d("PrivacyResetClient" , "body = " + jsonObject.toString());
            // The body is the same JSON text that is logged above, sent with the application/json
            // content type.
            return RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
