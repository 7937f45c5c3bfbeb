/*
 * Runnable whose run does nothing, holding a result behind getter and setter synchronized on the
 * instance.
 */
package com.miui.home.launcher.common;

public class ResultRunnable<T> implements Runnable {
    T mResult;

    public synchronized void setResult(T t) {
        mResult = t;
    }

    public synchronized T getResult() {
        return mResult;
    }

    @Override
    public void run() {
    }
}
