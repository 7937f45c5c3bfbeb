package com.xiaomi.dist.handoff.system;

import android.content.Context;
import android.os.Handler;

import com.xiaomi.dist.common.ResultDescriptor;
import com.xiaomi.dist.handoff.parcel.LocalHandoffTask;
import com.xiaomi.dist.handoff.system.callback.ActiveLocalHandoffTaskListener;
import com.xiaomi.dist.handoff.system.callback.TransferSessionToLocalCallback;

import java.util.concurrent.Future;

/**
 * Provides APIs related to flow tasks to system service.
 */
public class HandoffConsole {
    private static final String TAG = "HandoffConsole";

    private final HandoffControllerManager mHandoffControllerManager;

    /**
     * Keeps only the application context, so a console never holds on to an activity or service
     * context passed in.
     */
    public static HandoffConsole open(Context context) {
        return new HandoffConsole(context.getApplicationContext());
    }

    /**
     * Query the active local flow tasks.
     *
     * @return future holding the query result.
     */
    public Future<ResultDescriptor<LocalHandoffTask[]>> queryActiveLocalHandoffTask() {
        Log.i(TAG, "queryActiveLocalHandoffTask");
        // The lookup is asynchronous; callers block on or poll the returned future for the result.
        return mHandoffControllerManager.queryActiveLocalHandoffTask();
    }

    /**
     * Register the flow task listen callbacks.
     *
     * @param listener Interface for listening for flow changes.
     * @param handler Callback the Handler for listening for flow changes.
     */
    public void registerActiveLocalHandoffTaskListener(ActiveLocalHandoffTaskListener listener,
            Handler handler) {
        Log.i(TAG, "registerActiveLocalHandoffTaskListener");
        // Listener events are delivered through the given handler.
        mHandoffControllerManager.registerLocalHandoffSessionListener(listener, handler);
    }

    /**
     * Unregister the flow task listen callbacks.
     *
     * @param listener Interface for listening for flow changes.
     */
    public void unregisterLocalHandoffTaskListener(ActiveLocalHandoffTaskListener listener) {
        Log.i(TAG, "unregisterLocalHandoffTaskListener");

        mHandoffControllerManager.unregisterLocalHandoffSessionListener(listener);
    }

    /**
     * Forwards the task id and callback unchanged; results arrive through the callback rather than
     * a return value.
     */
    public void startTransferSessionToLocal(int taskId, TransferSessionToLocalCallback cb) {
        Log.i(TAG, "startTransferSessionToLocal");
        mHandoffControllerManager.startTransferSessionToLocal(taskId, cb);
    }

    /**
     * Private so instances come only through open(), which supplies the application context.
     */
    private HandoffConsole(Context context) {
        mHandoffControllerManager = new HandoffControllerManager(context);
    }
}
