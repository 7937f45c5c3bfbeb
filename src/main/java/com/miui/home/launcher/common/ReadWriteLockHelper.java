/*
 * Runs callbacks under one shared ReentrantReadWriteLock. Any number of runRead calls may run at
 * once, while runWrite excludes all other readers and writers. A null runnable is ignored.
 * Exceptions from the runnable are logged and swallowed, and the finally block always releases the
 * lock.
 */
package com.miui.home.launcher.common;

import android.util.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ReadWriteLockHelper {
    final ReadWriteLock rwl = new ReentrantReadWriteLock();
    /**
     * Being reentrant, a thread holding the read lock cannot move up to the write lock. Calling
     * runWrite from inside runRead on the same thread blocks forever.
     */
    final Lock r = rwl.readLock();
    final Lock w = rwl.writeLock();

    public void runRead(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        r.lock();
        try {
            runnable.run();
        } catch (Exception e) {
            Log.e("ReadWriteLockHelper", "runRead error", e);
        } finally {
            r.unlock();
        }
    }

    public void runWrite(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        w.lock();
        try {
            runnable.run();
        } catch (Exception e) {
            Log.e("ReadWriteLockHelper", "runWrite error", e);
        } finally {
            w.unlock();
        }
    }
}
