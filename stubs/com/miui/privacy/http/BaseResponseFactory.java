package com.miui.privacy.http;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/** Stand-in for the privacy library's converter factory (not served): parses response bodies as JSON with Gson. */
public class BaseResponseFactory extends Converter.Factory {
    private final Gson mGson;

    public BaseResponseFactory(Gson gson) {
        mGson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new BaseResponseBodyConverter<>(mGson, type);
    }
}
