package miui.mihome.async;

/**
 * Follows the background loads of a list: the task's own steps and the start and end of a run of
 * loads.
 */
public interface AsyncTaskListener {
    void onPreExecute();

    void onProgressUpdate(Object[] values);

    void onPostExecute(Object result);

    void onCancelled();

    void onLoadStarted();

    void onLoadFinished();
}
