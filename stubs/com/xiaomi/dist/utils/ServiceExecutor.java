package com.xiaomi.dist.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Stand-in for the distributed SDK's service runner (not served): binds the service of the intent
 * once and runs each task with its interface on the given executor; a bind that fails hands the
 * error to every waiting task.
 */
public class ServiceExecutor<T> {
    /** Told when the bound service dies. */
    public interface ServiceBindCallback {
        void onBinderDied();
    }

    private final Context mContext;
    private final Intent mIntent;
    private final String mName;
    private final Function<IBinder, T> mAsInterface;
    private final ServiceBindCallback mBindCallback;
    private final List<Runnable> mPending = new ArrayList<>();
    private final List<Runnable> mPendingErrors = new ArrayList<>();
    private T mService;
    private boolean mBinding;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            List<Runnable> pending;
            synchronized (ServiceExecutor.this) {
                mService = mAsInterface.apply(binder);
                pending = new ArrayList<>(mPending);
                mPending.clear();
                mPendingErrors.clear();
            }
            pending.forEach(Runnable::run);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (ServiceExecutor.this) {
                mService = null;
            }
            mBindCallback.onBinderDied();
        }
    };

    public ServiceExecutor(Context context, Intent intent, String name, Function<IBinder, T> asInterface,
            ServiceBindCallback bindCallback) {
        mContext = context;
        mIntent = intent;
        mName = name;
        mAsInterface = asInterface;
        mBindCallback = bindCallback;
    }

    public void execute(Consumer<T> task, Consumer<Throwable> onError, Executor executor) {
        List<Runnable> failed = null;
        synchronized (this) {
            if (mService != null) {
                T service = mService;
                executor.execute(() -> task.accept(service));
                return;
            }
            mPending.add(() -> executor.execute(() -> task.accept(mService)));
            mPendingErrors.add(() -> executor.execute(() -> onError.accept(
                    new IllegalStateException("can't bind service " + mName))));
            if (mBinding) {
                return;
            }
            mBinding = mContext.bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
            if (!mBinding) {
                failed = new ArrayList<>(mPendingErrors);
                mPending.clear();
                mPendingErrors.clear();
            }
        }
        if (failed != null) {
            failed.forEach(Runnable::run);
        }
    }
}
