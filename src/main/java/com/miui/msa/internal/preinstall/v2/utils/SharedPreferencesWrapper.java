/*
 * Wraps one private SharedPreferences file so that reads run on TaskRunner.CACHED_EXECUTOR and
 * writes are committed from GlobalHolder's background handler. Every put stages its change on the
 * single shared editor and posts mSyncWriteTask, which commits whatever is staged. Every get wraps
 * its read in a FutureTask and waits for it through getCommonReturnValue. Reads see committed
 * preferences, not the editor, so a value just put is returned only after the posted commit has
 * run.
 */
package com.miui.msa.internal.preinstall.v2.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * A wrapper for getting and putting the values into SharedPreferences. For every
 * puttings, the write operation will be handled in the background thread to avoid blocking UI. The
 * maximum blocking duration of a read operation will be {@link #DEFAULT_READ_WAIT_TIME_OUT}.
 */
public class SharedPreferencesWrapper {
    private static final String TAG = "SharedPreferencesWrapper";

    /**
     * Milliseconds a getter waits for its FutureTask before it gives up and returns the caller's
     * default.
     */
    private static final int DEFAULT_READ_WAIT_TIME_OUT = 1000;

    /**
     * Delay in milliseconds passed to postDelayed; 0 lets the commit run as soon as the background
     * handler reaches it.
     */
    private static final int DEFAULT_WRITE_INTERVAL = 0;

    private SharedPreferences mSharedPref;

    /**
     * Created once in the constructor and shared by all puts. Changes staged by several puts
     * before a commit runs are therefore written together.
     */
    private SharedPreferences.Editor mEditor;

    public SharedPreferencesWrapper(String sharedPreferencesName) {
        this(GlobalHolder.getApplicationContext(), sharedPreferencesName);
    }

    public SharedPreferencesWrapper(Context context, String sharedPreferencesName) {
        mSharedPref = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        mEditor = mSharedPref.edit();
    }

    private void triggerDelayWrite() {
        // use the delayed post here to try avoiding blocking UI.
        GlobalHolder.getBackgroundHandler().postDelayed(mSyncWriteTask, DEFAULT_WRITE_INTERVAL);
    }

    public void putString(final String key, String value) {
        mEditor.putString(key, value);
        triggerDelayWrite();
    }

    /**
     * The default is returned when the key is absent, and also when the read fails or exceeds
     * DEFAULT_READ_WAIT_TIME_OUT.
     */
    public String getString(final String key, final String def) {
        FutureTask<String> futureTask = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return mSharedPref.getString(key, def);
            }
        });

        return getCommonReturnValue(futureTask, def);
    }

    public void putStringSet(final String key, Set<String> value) {
        mEditor.putStringSet(key, value);
        triggerDelayWrite();
    }

    public Set<String> getStringSet(final String key, final Set<String> def) {
        FutureTask<Set<String>> futureTask = new FutureTask<Set<String>>(new Callable<Set<String>>() {
            @Override
            public Set<String> call() throws Exception {
                return mSharedPref.getStringSet(key, def);
            }
        });

        // On timeout or failure, the def set passed in is itself returned.
        return getCommonReturnValue(futureTask, def);
    }

    public void putInt(final String key, int value) {
        mEditor.putInt(key, value);
        triggerDelayWrite();
    }

    public int getInt(final String key, final int def) {
        FutureTask<Integer> futureTask = new FutureTask<Integer>(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return mSharedPref.getInt(key, def);
            }
        });

        return getCommonReturnValue(futureTask, def);
    }

    public void putLong(final String key, long value) {
        mEditor.putLong(key, value);
        triggerDelayWrite();
    }

    public long getLong(final String key, final long def) {
        FutureTask<Long> futureTask = new FutureTask<Long>(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return mSharedPref.getLong(key, def);
            }
        });

        return getCommonReturnValue(futureTask, def);
    }

    public void putFloat(final String key, float value) {
        mEditor.putFloat(key, value);
        triggerDelayWrite();
    }

    public float getFloat(final String key, final float def) {
        FutureTask<Float> futureTask = new FutureTask<Float>(new Callable<Float>() {
            @Override
            public Float call() throws Exception {
                return mSharedPref.getFloat(key, def);
            }
        });

        return getCommonReturnValue(futureTask, def);
    }

    public void putBoolean(final String key, boolean value) {
        mEditor.putBoolean(key, value);
        triggerDelayWrite();
    }

    public boolean getBoolean(final String key, final boolean def) {
        FutureTask<Boolean> futureTask = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return mSharedPref.getBoolean(key, def);
            }
        });

        return getCommonReturnValue(futureTask, def);
    }

    public Map<String, ?> getAll() {
        FutureTask<Map<String, ?>> futureTask = new FutureTask<Map<String, ?>>(new Callable<Map<String, ?>>() {
            @Override
            public Map<String, ?> call() throws Exception {
                return mSharedPref.getAll();
            }
        });

        // Returns null rather than an empty map when the read times out or fails.
        return getCommonReturnValue(futureTask, null);
    }

    public void remove(final String key) {
        mEditor.remove(key);
        triggerDelayWrite();
    }

    public void clear() {
        // At commit, Android applies a clear before any staged puts, so puts staged in the same
        // batch survive even if made before this call.
        mEditor.clear();
        triggerDelayWrite();
    }

    public boolean contains(final String key) {
        FutureTask<Boolean> futureTask = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return mSharedPref.contains(key);
            }
        });

        // Returns false on timeout or failure, which looks the same as an absent key.
        return getCommonReturnValue(futureTask, false);
    }

    /**
     * Starts the task on the executor and blocks the calling thread for at most
     * DEFAULT_READ_WAIT_TIME_OUT ms. A timeout, an interruption or an exception thrown by the read
     * is logged, and defaultValue is returned. The task is not cancelled on timeout, so the read
     * may still finish later while its result goes unused.
     */
    private <V> V getCommonReturnValue(FutureTask<V> futureTask, V defaultValue) {

        TaskRunner.CACHED_EXECUTOR.execute(futureTask);

        try {
            return futureTask.get(DEFAULT_READ_WAIT_TIME_OUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            MLog.e(TAG, "getCommonReturnValue exception", e);
            return defaultValue;
        }
    }

    /**
     * Instance field initializers run before the constructor body, so this task exists by the
     * first put. Each put posts the same runnable again: the first run commits everything staged
     * so far, and later runs commit only what was staged since.
     */
    private Runnable mSyncWriteTask = new Runnable() {
        @Override
        public void run() {

            try {
                mEditor.commit();
            } catch (Exception e) {
                // A failed commit is only logged, and this task does not retry it.
                MLog.e(TAG, "mSyncWriteTask e:", e);
            }
        }
    };
}
