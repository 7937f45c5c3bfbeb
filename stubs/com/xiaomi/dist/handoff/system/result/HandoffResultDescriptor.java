package com.xiaomi.dist.handoff.system.result;

import com.xiaomi.dist.common.ResultDescriptor;

/** Stand-in for the handoff SDK's result (not served): data with a result code and message. */
public class HandoffResultDescriptor<T> implements ResultDescriptor<T> {
    private final T mData;
    private final int mCode;
    private final String mMessage;

    public HandoffResultDescriptor(T data, int code, String message) {
        mData = data;
        mCode = code;
        mMessage = message;
    }

    @Override
    public T data() {
        return mData;
    }

    @Override
    public String toString() {
        return "HandoffResultDescriptor{code=" + mCode + ", message=" + mMessage + "}";
    }
}
