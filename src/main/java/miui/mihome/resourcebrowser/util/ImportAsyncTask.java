package miui.mihome.resourcebrowser.util;

import android.os.AsyncTask;

/**
 * Runs the import tasks of a handler in the background.
 */
public class ImportAsyncTask extends AsyncTask<Void, Void, Void> {
    private final ResourceImportHandler mHandler;

    public ImportAsyncTask(ResourceImportHandler handler) {
        mHandler = handler;
    }

    @Override
    protected Void doInBackground(Void... params) {
        mHandler.runImport(false);
        return null;
    }
}
