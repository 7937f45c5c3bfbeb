/*
 * Turns an outgoing OkHttp request into its protocol 2 form. Query values whose keys are not
 * reserved, the values of the chosen headers and the whole body are each encrypted through the
 * shared EncryptHelper instance and written back as URL-safe, unwrapped Base64. The Builder
 * collects the two key sets, and the constructor takes them over. checkRequestNeedEncrypt decides
 * whether a request needs this work, and generateEncryptedRequestInner returns a builder for the
 * rewritten request, keeping its method.
 */
package com.mi.encrypt.okhttp;

import android.util.Base64;

import com.mi.encrypt.EncryptHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;

/**
 * Protocol 2: encrypts every query value but the reserved keys, the chosen header values and the
 * body, each with the session key, Base64 (URL-safe) encoded.
 */
public class EncryptInterceptorV2 extends EncryptInterceptor {
    /**
     * This is the builder's own set, not a copy, so keys added to that builder after build also
     * reach this interceptor.
     */
    private final Set<String> mReservedQueryKeys;
    private final Set<String> mEncryptHeaderKeys;

    EncryptInterceptorV2(Builder builder) {
        super(builder);
        mReservedQueryKeys = builder.mReservedQueryKeys;
        mEncryptHeaderKeys = builder.mEncryptHeaderKeys;
    }

    @Override
    protected String getProtocolVersion() {
        return "2";
    }

    /** Worth encrypting when there is a query, a chosen header or a body. */
    @Override
    protected boolean checkRequestNeedEncrypt(Request request) {
        // One query parameter or any body, even an empty one, is enough; headers are checked only
        // when neither is present.
        if (request.url().querySize() > 0 || request.body() != null) {
            return true;
        }
        for (String key : mEncryptHeaderKeys) {
            if (request.header(key) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Request.Builder generateEncryptedRequestInner(Request request) throws Exception {
        EncryptHelper helper = EncryptHelper.getInstance();
        HttpUrl url = request.url();
        // query(null) drops the whole query so the loop can re-add every parameter in its original
        // order; repeated names stay separate entries.
        HttpUrl.Builder urlBuilder = url.newBuilder().query(null);
        for (int i = 0; i < url.querySize(); i++) {
            String name = url.queryParameterName(i);
            String value = url.queryParameterValue(i);
            // A key with no value, as in "?flag", stays valueless; reserved keys pass through
            // unchanged.
            if (value != null && !mReservedQueryKeys.contains(name)) {
                value = encode(helper.encrypt(value.getBytes("UTF-8")));
            }
            urlBuilder.addQueryParameter(name, value);
        }
        Request.Builder builder = request.newBuilder().url(urlBuilder.build());
        for (String key : mEncryptHeaderKeys) {
            String value = request.header(key);
            if (value != null) {
                // header() on the builder replaces every value under that name with the single
                // encrypted one.
                builder.header(key, encode(helper.encrypt(value.getBytes("UTF-8"))));
            }
        }
        RequestBody body = request.body();
        if (body != null) {
            Buffer buffer = new Buffer();
            // The whole body is read into memory before it is encrypted.
            body.writeTo(buffer);
            MediaType type = body.contentType();
            // The ciphertext travels as Base64 text in UTF-8 bytes, under the body's original
            // content type.
            byte[] encrypted = encode(helper.encrypt(buffer.readByteArray())).getBytes("UTF-8");
            // The method is set again with the new body, so the request carries the encrypted
            // bytes in place of the old ones.
            builder.method(request.method(), RequestBody.create(encrypted, type));
        }
        return builder;
    }

    private static String encode(byte[] bytes) {
        // NO_WRAP keeps the output on one line, and URL_SAFE uses '-' and '_' in place of '+' and
        // '/', so the text fits in query strings and headers.
        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /** Builds a protocol 2 interceptor. */
    public static class Builder extends EncryptInterceptor.Builder {
        private final Set<String> mReservedQueryKeys = new HashSet<>();
        private final Set<String> mEncryptHeaderKeys = new HashSet<>();

        /** Query keys whose values are sent in plain. */
        public Builder setReservedQueryKeys(String[] keys) {
            // This adds to any keys set earlier and never clears them; a null array throws from
            // Arrays.asList.
            mReservedQueryKeys.addAll(Arrays.asList(keys));
            return this;
        }

        /** Headers whose values are encrypted. */
        public Builder setEncryptHeaderKeys(String[] keys) {
            mEncryptHeaderKeys.addAll(Arrays.asList(keys));
            return this;
        }

        @Override
        public EncryptInterceptor build() {
            // Each call returns a new interceptor that shares this builder's two sets.
            return new EncryptInterceptorV2(this);
        }
    }
}
