package miui.mihome.task;

import android.os.AsyncTask;
import android.util.Pair;

import java.util.ArrayDeque;

/**
 * Loads queued keys one after another in the background and publishes each (key, item) pair. The
 * newest key is loaded first. The task ends when its queue runs dry or it is stopped; a key
 * offered while it is ending is refused, so its owner starts a new task for it.
 */
public abstract class QueuedLoadTask extends AsyncTask<Object, Object, Object> {
    private final ArrayDeque<Object> mQueue = new ArrayDeque<>();
    private boolean mEnding;
    private volatile boolean mStopped;

    /** The item for the key, made in the background; null when there is none. */
    protected abstract Object loadItem(Object key);

    /** Whether the key should be loaded at all. */
    protected boolean shouldEnqueue(Object key) {
        return true;
    }

    /** Queues the key; false when the task is ending or does not want it. */
    public boolean enqueue(Object key) {
        synchronized (mQueue) {
            if (mEnding || mStopped || !shouldEnqueue(key)) {
                return false;
            }
            mQueue.addLast(key);
            mQueue.notifyAll();
            return true;
        }
    }

    /** Drops the queued keys and ends the task after the key in hand. */
    public void stop() {
        mStopped = true;
        synchronized (mQueue) {
            mQueue.clear();
            mQueue.notifyAll();
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        while (!mStopped && !isCancelled()) {
            Object key;
            synchronized (mQueue) {
                if (mQueue.isEmpty()) {
                    try {
                        mQueue.wait(200);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                if (mQueue.isEmpty()) {
                    mEnding = true;
                    break;
                }
                key = mQueue.pollLast();
            }
            publishProgress((Object[]) new Pair[] {new Pair(key, loadItem(key))});
        }
        synchronized (mQueue) {
            mEnding = true;
        }
        return null;
    }
}
