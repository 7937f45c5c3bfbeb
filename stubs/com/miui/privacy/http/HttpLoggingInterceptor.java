package com.miui.privacy.http;

import com.miui.privacy.log.PrivacyLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Stand-in for the privacy library's request logger (not served): logs each request and its response code. */
public class HttpLoggingInterceptor implements Interceptor {
    private static final String TAG = "HttpLoggingInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        PrivacyLogger.d(TAG, "--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        PrivacyLogger.d(TAG, "<-- " + response.code() + " " + request.url());
        return response;
    }
}
