package androidx.core.util;

import android.util.Log;

import java.io.Writer;

/** Stand-in for the androidx LogWriter (not served): a Writer that sends each line to the debug log under its tag. */
public class LogWriter extends Writer {
    private final String mTag;
    private final StringBuilder mBuilder = new StringBuilder(128);

    public LogWriter(String tag) {
        mTag = tag;
    }

    @Override
    public void close() {
        flushBuilder();
    }

    @Override
    public void flush() {
        flushBuilder();
    }

    @Override
    public void write(char[] buf, int offset, int count) {
        for (int i = 0; i < count; i++) {
            char c = buf[offset + i];
            if (c == '\n') {
                flushBuilder();
            } else {
                mBuilder.append(c);
            }
        }
    }

    private void flushBuilder() {
        if (mBuilder.length() > 0) {
            Log.d(mTag, mBuilder.toString());
            mBuilder.delete(0, mBuilder.length());
        }
    }
}
