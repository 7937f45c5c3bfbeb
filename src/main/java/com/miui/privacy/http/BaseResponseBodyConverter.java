/*
 * A Retrofit response converter that reads the whole body into a string and parses it with Gson
 * into the type given at construction. The body is closed in finally, so it is released even when
 * reading or parsing throws.
 */
package com.miui.privacy.http;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class BaseResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    private final Type mType;


    public BaseResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.mType = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            String response = value.string();
            return gson.fromJson(response, mType);
        } finally {
            value.close();
        }
    }
}
