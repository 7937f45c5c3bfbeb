/*
 * Lazily creates one value per holder, using a provider that receives the application context. A
 * call from another thread blocks while the main executor runs the same lookup, so creation and
 * the field write always happen on the main thread. Interruption or a provider failure is rethrown
 * as a RuntimeException.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.os.Looper;

import com.miui.home.recents.util.Executors;

import java.util.concurrent.ExecutionException;

public class MainThreadInitializedObject<T>{
    private final ObjectProvider<T> mProvider;
    private T mValue;
    public MainThreadInitializedObject(ObjectProvider<T> provider) {
        this.mProvider = provider;
    }
    public T get(Context context) {
        if (mValue == null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    return Executors.MAIN_EXECUTOR.submit(() -> get(context)).get();
                } catch (InterruptedException | ExecutionException e) {
                    throw new RuntimeException(e);
                }
            }
            // A null result is not cached, so the provider runs again on the next call.
            mValue = mProvider.get(context.getApplicationContext());
        }
        return mValue;
    }
    public interface ObjectProvider<T> {
        T get(Context context);
    }
}
