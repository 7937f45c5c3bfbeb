/*
 * Builds one OkHttpClient when the class is first loaded and hands it out through getClient, so
 * every caller shares its dispatcher, connection pool and interceptors. The client runs calls on
 * the app's IO thread pool, uses 30-second timeouts and a proxy selector that falls back to a
 * direct connection. An encryption network interceptor applies to the domains in a resource array,
 * and bodies are logged when logcat is enabled. Building reads app resources through
 * FinderController, so the application must be available before HttpClient is first used.
 */
package com.mi.appfinder.launcher.request;

import android.util.Log;

import com.mi.appfinder.launcher.FinderController;
import com.mi.appfinder.launcher.R;
import com.mi.appfinder.launcher.thread.GlobalExecutors;
import com.mi.appfinder.launcher.utils.FeatureEnableUtils;
import com.mi.encrypt.okhttp.EncryptInterceptorV2;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * OkHttp 单例
 */
public class HttpClient {

    /**
     * This is a static initializer, so an exception in buildHttpClient fails class initialization
     * and every later use of HttpClient.
     */
    private static final OkHttpClient mOkHttpClient = buildHttpClient();

    /**
     * build OkHttpClient by using application context
     * @return OkHttpClient singleton object
     */
    private static OkHttpClient buildHttpClient() {
        // 30 * 1000 ms gives 30 seconds each for connect, read and write.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                // 请求线程数限制到 IO 线程池
                .dispatcher(new Dispatcher(GlobalExecutors.THREAD_POOL_IO))
                .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(30 * 1000, TimeUnit.MILLISECONDS);

        builder.proxySelector(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                try {
                    // If the system default selector throws, the request goes out with a single
                    // NO_PROXY entry, a direct connection, instead of failing.
                    return getDefault().select(uri);
                } catch (Exception e) {
                    List<Proxy> proxyList = new ArrayList<>(1);
                    proxyList.add(Proxy.NO_PROXY);
                    return proxyList;
                }
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                // Connection failures go straight to the default selector, without the fallback
                // that select has.
                getDefault().connectFailed(uri, sa, ioe);
            }
        });

        // 挂载加密拦截器
        builder.addNetworkInterceptor(new EncryptInterceptorV2.Builder()
                .setReservedQueryKeys(new String[]{"r"})
                // 信任的域名列表，列表中的 domain 请求会进行加密传输
                .setEncryptDomainList(Arrays.asList(FinderController.getInstance().getApplication().getResources().getStringArray(R.array.encrypt_domain_list)))
                // 默认是否需要加密
                .setDefaultEncrypt(false)
                // 回调对外提供加密、解密异常流程
                .setExceptionReporter(params -> {
                    // Encryption and decryption errors are only logged here, one debug line per
                    // key and value pair.
                    for (Map.Entry<?, ?> entry : params.entrySet()) {
                        Log.d("encryptInterceptor", "key= " + entry.getKey() + " and value= " + entry.getValue());
                    }
                })
                .build());

        // 仅在开启 logcat 时打印请求 log
        if (FeatureEnableUtils.isLogcatEnable()) {
            // 日志接管
            builder.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
        }

        // The logging interceptor is an application interceptor, so it runs before the
        // network-level encryption interceptor and logs the request as it was built.
        return builder.build();
    }

    /**
     * http 请求客户端
     *
     * @return return {@link OkHttpClient}
     */
    public static OkHttpClient getClient() {
        return mOkHttpClient;
    }
}
