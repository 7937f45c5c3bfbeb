/*
 * Wraps one SharedPreferences file so that reads run off the calling thread with a time limit and
 * writes are batched in one shared editor. Each put stages its value in that editor and posts a
 * commit to the global background handler, except putStringSet, which calls apply. Each get wraps
 * the lookup in a FutureTask, runs it on a cached executor and waits a bounded time, returning the
 * caller's default on timeout or error. A value staged by a put is not seen by a get until the
 * posted commit, or apply, has run.
 */
package com.miui.msa.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.msa.sdk.tool.GlobalHolder;
import com.msa.sdk.tool.MLog;
import com.msa.sdk.tool.TaskRunner;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Support multi-thread sharedPreference.
 */
public class SharedPreferencesWrapper {
    private static final String TAG = "SharedPreferencesWrapper";

    /**
     * Delay in milliseconds before the posted commit runs; 0 means it runs as soon as the
     * background handler reaches it.
     */
    private static final int DEFAULT_WRITE_INTERVAL = 0;
    //读取SharerPreferences超时时间
    private static final int DEFAULT_READ_WAIT_TIME_OUT = 1000;

    /**
     * One editor is shared by every caller of this instance, so each commit writes everything
     * staged so far, whoever staged it.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPref;

    /**
     * The same Runnable instance is posted on every write; commit runs synchronously on the
     * background handler thread, and a failure is only logged.
     */
    private Runnable mSyncWriteTask = new Runnable() {
        @Override
        public void run() {
            try {
                mEditor.commit();
            } catch (Exception e) {
                MLog.e(TAG, "mSyncWriteTask e:", e);
            }
        }
    };

    /**
     * Needs GlobalHolder to return a non-null context, because the other constructor calls
     * getSharedPreferences on it.
     */
    public SharedPreferencesWrapper(String name) {
        this(GlobalHolder.getApplicationContext(), name);
    }

    public SharedPreferencesWrapper(Context context, String fileName) {
        mSharedPref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // The editor is created once and reused for the life of the wrapper rather than per write.
        mEditor = mSharedPref.edit();
    }

    /**
     * Several quick puts each post a commit, and the first one to run writes every value staged by
     * then.
     */
    private void triggerDelayWrite() {
        GlobalHolder.getBackgroundHandler()
                .postDelayed(mSyncWriteTask, DEFAULT_WRITE_INTERVAL);
    }

    public void putString(final String key, String value) {
        mEditor.putString(key, value);
        triggerDelayWrite();
    }

    public String getString(final String key, final String def) {
        FutureTask<String> future = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return mSharedPref.getString(key, def);
            }
        });

        // The default is returned both when the key is missing and when the read fails or times
        // out, so the caller sees the two cases the same way.
        return getCommonReturnValue(future, def);
    }

    public void putStringSet(final String key, Set<String> values) {
        // Because the editor is shared, this apply also writes any values that other puts staged
        // and that are not yet committed.
        mEditor.putStringSet(key, values);
        // applied at once, so the next getStringSet already sees it; the disk write stays async
        mEditor.apply();
    }

    public Set<String> getStringSet(final String key, final Set<String> def) {
        FutureTask<Set<String>> future = new FutureTask<>(new Callable<Set<String>>() {
            @Override
            public Set<String> call() throws Exception {
                return mSharedPref.getStringSet(key, def);
            }
        });

        return getCommonReturnValue(future, def);
    }

    public void putInt(final String key, int value) {
        mEditor.putInt(key, value);
        triggerDelayWrite();
    }

    public int getInt(final String key, final int def) {
        FutureTask<Integer> future = new FutureTask<>(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return mSharedPref.getInt(key, def);
            }
        });

        return getCommonReturnValue(future, def);
    }

    public void putLong(final String key, long value) {
        mEditor.putLong(key, value);
        triggerDelayWrite();
    }

    public long getLong(final String key, final long def) {
        FutureTask<Long> future = new FutureTask<>(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return mSharedPref.getLong(key, def);
            }
        });

        return getCommonReturnValue(future, def);
    }

    public void putFloat(final String key, float value) {
        mEditor.putFloat(key, value);
        triggerDelayWrite();
    }

    public float getFloat(final String key, final float def) {
        FutureTask<Float> future = new FutureTask<>(new Callable<Float>() {
            @Override
            public Float call() throws Exception {
                return mSharedPref.getFloat(key, def);
            }
        });

        return getCommonReturnValue(future, def);
    }

    public void putBoolean(final String key, boolean value) {
        mEditor.putBoolean(key, value);
        triggerDelayWrite();
    }

    public boolean getBoolean(final String key, final boolean def) {
        FutureTask<Boolean> future = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return mSharedPref.getBoolean(key, def);
            }
        });

        return getCommonReturnValue(future, def);
    }

    public Map<String, ?> getAll() {
        FutureTask<Map<String, ?>> future = new FutureTask<>(new Callable<Map<String, ?>>() {
            @Override
            public Map<String, ?> call() throws Exception {
                return mSharedPref.getAll();
            }
        });

        // Returns null on timeout or error, so callers must null-check; an empty file gives an
        // empty map, not null.
        return getCommonReturnValue(future, null);
    }

    public void remove(final String key) {
        mEditor.remove(key);
        triggerDelayWrite();
    }

    /**
     * Clear is staged like a put, and under SharedPreferences editor rules it is carried out first
     * at commit time, whatever puts were staged around it.
     */
    public void clear() {
        mEditor.clear();
        triggerDelayWrite();
    }

    public boolean contains(final String key) {
        FutureTask<Boolean> future = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return mSharedPref.contains(key);
            }
        });

        // Returns false on timeout, so a slow read reports the key as absent.
        return getCommonReturnValue(future, false);
    }

    /**
     * Blocks the calling thread for at most DEFAULT_READ_WAIT_TIME_OUT milliseconds; for example,
     * a read that takes 1500 ms returns defaultValue after 1000 ms.
     */
    private <V> V getCommonReturnValue(FutureTask<V> future, V defaultValue) {
        TaskRunner.CACHED_EXECUTOR.execute(future);

        try {
            // A timed-out task is not cancelled, so it keeps running on the executor after the
            // caller has moved on.
            return future.get(DEFAULT_READ_WAIT_TIME_OUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            MLog.e(TAG, "getCommonReturnValue exception", e);
        }

        // Reached only when get threw, which covers timeout, interruption and an exception inside
        // the lookup.
        return defaultValue;
    }

}
