/*
 * Retrofit declaration of a single JSON POST to "privacy/agree/v1", resolved against the client's
 * base URL. The common fields travel as query parameters with a prebuilt JSON body, and the
 * response arrives as an RxJava Observable of Result.
 */
package com.miui.privacy.reportId;

import com.miui.privacy.bean.Result;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface PrivacyResetApi {

    @POST("privacy/agree/v1")
    @Headers({"Content-Type: application/json",
            "Accept: application/json"})
    Observable<Result> reportPrivacyAgreement(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

}
