/*
 * Holds a background supplier and a result consumer, and run passes both to
 * AsyncTaskExecutorHelper.execParallel with a null third argument.
 */
package com.miui.home.launcher.common.userUnlock;

import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class UserUnlockBgTask<R> {
    private Supplier<R> mBgSupplier;
    private Consumer<R> mFgConsumer;

    public UserUnlockBgTask(Supplier<R> bgSupplier, Consumer<R> fgConsumer) {
        this.mBgSupplier = bgSupplier;
        this.mFgConsumer = fgConsumer;
    }

    public void run() {
        // A missing supplier produces a null result rather than an exception.
        AsyncTaskExecutorHelper.execParallel(
                ignored -> mBgSupplier != null ? mBgSupplier.get() : null,
                mFgConsumer, null);
    }
}
