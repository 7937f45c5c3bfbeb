package miui.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the OS stream loader: opens a content Uri again for each read. */
public class InputStreamLoader {
    private static final String TAG = "InputStreamLoader";

    private final Context mContext;
    private final Uri mUri;
    private InputStream mInputStream;

    public InputStreamLoader(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
    }

    /** Opens a fresh stream, closing the one opened before; null when the Uri can't be read. */
    public InputStream get() {
        close();
        try {
            mInputStream = mContext.getContentResolver().openInputStream(mUri);
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "can't open " + mUri, e);
            mInputStream = null;
        }
        return mInputStream;
    }

    public void close() {
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                // already closed
            }
            mInputStream = null;
        }
    }
}
