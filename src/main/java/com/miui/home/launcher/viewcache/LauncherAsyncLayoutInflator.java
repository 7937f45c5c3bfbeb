/*
 * Inflates layouts off the main thread. Each call fills a pooled request and puts it on a queue
 * served by one static background thread, which inflates with a minimal inflater and then calls
 * the listener on that same thread. Requests from every instance run one at a time in queue order,
 * and each request goes back to the pool once its callback returns.
 */
package com.miui.home.launcher.viewcache;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.util.Pools;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * 支持指定viewgroup，见{@link #inflate(int, ViewGroup,OnInflateFinishedListener)}
 */
public class LauncherAsyncLayoutInflator {
    /**
     * Inflater bound to the constructor's context; the shared thread reaches it through each
     * request's inflater field.
     */
    LayoutInflater mInflater;
    InflateThread mInflateThread;

    public LauncherAsyncLayoutInflator(Context context) {
        mInflater = new BasicInflater(context);
        mInflateThread = InflateThread.getInstance();
    }

    /**
     * Blocks the caller while 256 requests are already queued. The parent only shapes layout
     * params, because the worker inflates with attachToRoot false.
     */
    public void inflate(int resId, ViewGroup parent, OnInflateFinishedListener callback) {
        if (callback == null) {
            throw new NullPointerException("callback argument may not be null!");
        }

        InflateRequest request = mInflateThread.obtainRequest();
        request.inflater = this;
        request.resid = resId;
        request.parent = parent;
        request.callback = callback;
        mInflateThread.enqueue(request);
    }

    public void destory() {

    }

    private static class InflateRequest {
        LauncherAsyncLayoutInflator inflater;
        ViewGroup parent;
        int resid;
        View view;
        OnInflateFinishedListener callback;
    }

    /**
     * Runs on the background thread; view is null if inflation threw.
     */
    public interface OnInflateFinishedListener {
        void onInflateFinishedAsync(View view, int resid, ViewGroup parent);
    }

    /**
     * For tag names without a package, tries the android.widget, android.webkit and android.app
     * prefixes in order, then falls back to the base LayoutInflater lookup.
     */
    private static class BasicInflater extends LayoutInflater {
        private static final String[] sClassPrefixList = {
                "android.widget.",
                "android.webkit.",
                "android.app."
        };

        BasicInflater(Context context) {
            super(context);
        }

        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            return new BasicInflater(newContext);
        }

        @Override
        protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
            for (String prefix : sClassPrefixList) {
                try {
                    View view = createView(name, prefix, attrs);
                    if (view != null) {
                        return view;
                    }
                } catch (ClassNotFoundException e) {
                    // In this case we want to let the base class take a crack
                    // at it.
                    Log.e("AsyncLayoutInflater", "createView ex,", e);
                }
            }
            return super.onCreateView(name, attrs);
        }
    }

    private static class InflateThread extends Thread {
        /**
         * Created and started when the class is first loaded, so every inflator shares this single
         * thread.
         */
        private static final InflateThread sInstance;

        static {
            sInstance = new InflateThread("launcher_async_inflate");
            sInstance.start();
        }

        public static InflateThread getInstance() {
            return sInstance;
        }

        private ArrayBlockingQueue<InflateRequest> mQueue
                = new ArrayBlockingQueue<>(256);

        private Pools.SynchronizedPool<InflateRequest> mRequestPool
                = new Pools.SynchronizedPool<>(256);

        public InflateThread(String name) {
            super(name);
        }

        public void enqueue(InflateRequest request) {
            try {
                mQueue.put(request);
            } catch (InterruptedException e) {
                Log.w("AsyncLayoutInflater", "Failed to enqueue async inflate request", e);
            }
        }

        public InflateRequest obtainRequest() {
            // Reuses a pooled request if one is free, otherwise allocates one; the pool keeps at
            // most 256 released requests.
            InflateRequest obj = mRequestPool.acquire();
            if (obj == null) {
                obj = new InflateRequest();
            }
            return obj;
        }

        public void releaseRequest(InflateRequest obj) {
            // Cleared so that pooled requests do not keep views, parents or callbacks alive.
            obj.callback = null;
            obj.inflater = null;
            obj.parent = null;
            obj.resid = 0;
            obj.view = null;
            mRequestPool.release(obj);
        }


        private boolean stop = false;

        @Override
        public void run() {
            while (!stop) {
                runInner();
            }
        }

        public void runInner() {
            InflateRequest request;
            try {
                // Blocks until a request arrives; an interrupt only ends this pass, and run()
                // loops again.
                request = mQueue.take();
            } catch (InterruptedException ex) {
                // Odd, just continue
                Log.w("AsyncLayoutInflater", "runinner", ex);
                return;
            }

            try {
                request.view = request.inflater.mInflater.inflate(
                        request.resid, request.parent, false);
            } catch (Exception ex) {
                // On failure request.view stays null, because pooled requests come back cleared,
                // and the callback below still runs with that null view.
                Log.w("AsyncLayoutInflater", "Failed to inflate resource in the background! Retrying on the UI thread", ex);
            }
            Log.i("AsyncLayoutInflater", "take request:" + request);
            request.callback.onInflateFinishedAsync(request.view, request.resid, request.parent);
            // Released only after the callback returns, so the fields are not reset while the
            // listener is using them.
            releaseRequest(request);
        }
    }

}
