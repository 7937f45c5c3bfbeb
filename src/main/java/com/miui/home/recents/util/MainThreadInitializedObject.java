/*
 * Holds one lazily created value whose provider is only ever called on the main thread. A caller
 * on another thread submits the same get to the main executor and blocks until it returns, so
 * creation happens on the main looper. Both get overloads fill and share the one cached field, so
 * whichever runs first decides the value. getNoCreate reads that field without creating it.
 */
package com.miui.home.recents.util;

import android.content.Context;
import android.os.Looper;

import com.android.systemui.shared.recents.utilities.TraceHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class MainThreadInitializedObject<T, P> {
    private T mValue;
    private final ObjectProvider<T, P> mProvider;

    public interface ObjectProvider<T, P> {
        T get(P p);
    }

    public MainThreadInitializedObject(ObjectProvider<T, P> provider) {
        this.mProvider = provider;
    }

    public T get(final P args) {
        // A null from the provider is not cached, so the next get calls the provider again.
        if (this.mValue == null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    return Executors.MAIN_EXECUTOR.submit(new Callable<T>() {
                        @Override
                        public T call() {
                            // On the main thread this re-entrant call takes the creating branch,
                            // or returns the value if another task already stored it.
                            return MainThreadInitializedObject.this.get(args);
                        }
                    }).get();
                } catch (ExecutionException e) {
                    // On failure, the cause is rethrown as a RuntimeException.
                    throw new RuntimeException(e);
                } catch (InterruptedException e2) {
                    // Restores the interrupt flag before wrapping, so callers further up can still
                    // see it.
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e2);
                }
            } else {
                this.mValue = this.mProvider.get(args);
            }
        }
        return this.mValue;
    }

    public T get(final Context context) {
        if (this.mValue == null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    return Executors.MAIN_EXECUTOR.submit(new Callable<T>() {
                        @Override
                        public T call() {
                            return MainThreadInitializedObject.this.get(context);
                        }
                    }).get();
                } catch (ExecutionException e) {
                    // Like the other overload, failures are rethrown as a RuntimeException.
                    throw new RuntimeException(e);
                } catch (InterruptedException e2) {
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e2);
                }
            }
            // Passes the application context, with an unchecked cast to P, so P must accept a
            // Context. The provider call is wrapped in TraceHelper.allowIpcs under the label
            // "main.thread.object".
            this.mValue = TraceHelper.allowIpcs("main.thread.object", () -> mProvider.get((P) context.getApplicationContext()));
        }
        return this.mValue;
    }

    public T getNoCreate() {
        // Returns null until a get call on the main thread has stored a value.
        return this.mValue;
    }
}
