package miui.mihome.task;

import android.os.AsyncTask;

import miui.mihome.async.AsyncTaskListener;

/**
 * Background load of the resource browser. Its steps (start, progress, result, cancel) are passed
 * on to an observer, the list fragment that shows the load. A subclass says through isActive
 * whether its owner still tracks it.
 */
public abstract class DownloadTask extends AsyncTask<Object, Object, Object> {
    private String mId;
    private AsyncTaskListener mObserver;

    protected abstract boolean isActive();

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setObserver(AsyncTaskListener observer) {
        mObserver = observer;
    }

    @Override
    protected void onPreExecute() {
        if (mObserver != null) {
            mObserver.onPreExecute();
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (mObserver != null && isActive()) {
            mObserver.onProgressUpdate(values);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (mObserver != null && isActive()) {
            mObserver.onPostExecute(result);
        }
    }

    @Override
    protected void onCancelled() {
        if (mObserver != null) {
            mObserver.onCancelled();
        }
    }
}
