/*
 * Fetches an install deep link for a package from a signed HTTPS endpoint and opens it with an
 * ACTION_VIEW intent. getAutoInstallDeepLink works on an RxJava io thread. It builds an encrypted
 * JSON body keyed by a fresh timestamp, signs the query parameters with the same timestamp and
 * posts the request. It then decrypts the response data with the header time and emits the url.
 * The callback gets onSuccess with the link, or onFailed with code "10001" for any error or empty
 * link. The instance is a lazily created singleton using double-checked locking.
 */
package com.miui.home.model.core.russia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.miui.home.common.ContextProvider;
import com.miui.home.common.utils.CommonResponseBean;
import com.miui.home.common.utils.EncryptUtil;
import com.miui.home.common.utils.HttpsUtils;
import com.miui.home.common.utils.OverseasDomainUtil;
import com.miui.home.model.api.appinstall.IMarketAutoInstallRepository;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketAutoInstallRepository implements IMarketAutoInstallRepository {

    /**
     * volatile makes the double-checked locking publish a fully constructed instance to other
     * threads.
     */
    private static volatile MarketAutoInstallRepository instance;
    /**
     * getDeepLinkBody reads this field as its encryption key, so it is set under the instance lock
     * just before the body is built.
     */
    private String timestamp;

    public static MarketAutoInstallRepository getInstance() {
        if (instance == null) {
            synchronized (MarketAutoInstallRepository.class) {
                if (instance == null) {
                    instance = new MarketAutoInstallRepository();
                }
            }
        }
        return instance;
    }

    private MarketAutoInstallRepository(){}

    public void getAutoInstallDeepLink(String pkg, CallBack callBack) {
        // Any exception thrown in this block, such as from the post or from parsing, is routed by
        // Observable.create to the error consumer below.
        Observable.create(emitter -> {
            final String requestTimestamp;
            final String requestBody;
            // Setting the timestamp and building the body under one lock keeps concurrent requests
            // from encrypting with another request's timestamp; the local copy is then used for
            // signing.
            synchronized (this) {
                timestamp = String.valueOf(System.currentTimeMillis());
                requestTimestamp = timestamp;
                requestBody = getDeepLinkBody(pkg, "com.miui.home", 1, true);
            }

            String signUrl = "https://" + OverseasDomainUtil.getApiLauncherHost() + "/launcher/flowcard/v1/signature?";
            // The signed query string carries the same timestamp that keyed the body.
            final String url = signUrl + HttpsUtils.generatorParamString(getDeeplinkParams(requestTimestamp));
            //解析请求返回的加密数据
            String data = HttpsUtils.doPost(url, requestBody);
            Gson gson = new Gson();
            final CommonResponseBean responseBean = gson.fromJson(data, CommonResponseBean.class);
            if(responseBean.header == null){
                 emitter.onError(new NullPointerException("header == null"));
                 return;
            }else{
                final long timeStamp = responseBean.header.time;
                if (responseBean.data == null) {
                    emitter.onError(new NullPointerException("data == null"));
                    return;
                }
                // The decryption key is the response header time followed by "000", the same form
                // used when encrypting the body.
                final String src = EncryptUtil.decrypt(timeStamp + "000", responseBean.data);

                final MarketAutoInstallResponseBean autoInstallBean = gson.fromJson(src, MarketAutoInstallResponseBean.class);
                if(autoInstallBean == null){
                    emitter.onError(new NullPointerException("autoInstallBean == null"));
                }
                else if(!TextUtils.isEmpty(autoInstallBean.url)){
                    // Only a non-empty url is emitted, and the stream completes right after it.
                    emitter.onNext(autoInstallBean.url);
                    emitter.onComplete();
                }else{
                    emitter.onError(new NullPointerException("url == null"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(deepLink -> {
                    // With a null callback, the result is dropped.
                    if(callBack != null) {
                        if(!TextUtils.isEmpty((String)deepLink))
                            callBack.onSuccess((String) deepLink);
                        else
                            callBack.onFailed("10001", "server data error", pkg);
                    }
        }, throwable -> {
                    // Every failure maps to the same code and message, along with the package.
                    if (callBack != null) {
                        callBack.onFailed("10001", "server data error", pkg);
                    }
        });
    }

    @Override
    public void start(String deeplink) {
        Context context = ContextProvider.INSTANCE.getActivity();
        if(context != null) {
            try {
                // The sender package is appended with "&", so the deep link must already contain a
                // query string.
                Uri uri = Uri.parse(deeplink + "&senderPackageName="
                        + context.getApplicationContext().getPackageName());

                Log.d("market_russia_rep", "deepLink：" + uri.toString());
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(uri);
                // Any failure to start the activity is caught and only printed; with no current
                // activity, nothing happens.
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the encrypted JSON, for example {"pkg": pkg, "ref": "com.miui.home", "app":
     * "mihome", "overlayPosition": 1, "launchWhenInstalled": true}, or "" if building the JSON
     * fails. It reads the timestamp field, so the field must be set before the call.
     */
    private String getDeepLinkBody(String pkg, String refer, int overlayPosition, boolean launchWhenInstalled) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("pkg", pkg);
            obj.put("ref", refer);
            obj.put("app", "mihome");

            obj.put("overlayPosition", overlayPosition);
            obj.put("launchWhenInstalled", launchWhenInstalled);

            //加密业务数据
            final String body = EncryptUtil.encrypt(timestamp + "000", obj.toString());

            return body;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    private TreeMap<String, String> getDeeplinkParams(final String timestamp) {
        TreeMap<String, String> params = HttpsUtils.getCommonParams(timestamp);
        // The sign is computed over the sorted TreeMap of common params before it is added, so it
        // does not cover itself.
        params.put("sign", HttpsUtils.getUrlSign(params));
        return params;
    }
    
}
