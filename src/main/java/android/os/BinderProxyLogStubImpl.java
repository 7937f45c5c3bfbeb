/*
 * Collects BinderProxy error lines in memory and, when appendFile is called, appends them to a
 * text file under DUMP_PATH named by process and thread id, then empties the list.
 */
package android.os;

import android.util.Slog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class BinderProxyLogStubImpl extends BinderProxyLogStub {
    private static final String TAG                        = "BinderProxyLogStubImpl";
    private static final String DUMP_PATH                  = "/data/miuilog/stability/resleak/binderproxy";
    private static final String BINDER_PROXY_ERROR_PREFIX          = "BinderProxy_error_Pid_";
    private ArrayList<String> mProxyMapErrorDump = null;

    @Override
    public void addProxyErrorLog(String tr) {
        // The list is created on first use and is cleared once appendFile has written its
        // entries.
        if (mProxyMapErrorDump == null) {
            mProxyMapErrorDump = new ArrayList<>();
        }
        mProxyMapErrorDump.add(tr);
    }
    @Override
    public void appendFile() {

        // The name includes the calling thread's id, so each writing thread gets its own file; the
        // writer opens it in append mode.
        File file = new File(DUMP_PATH, BINDER_PROXY_ERROR_PREFIX + Process.myPid() + "_Tid_" + Process.myTid() + ".txt");
        try (FileWriter out = new FileWriter(file, true)) {
            // addProxyErrorLog must have run at least once before this, since the list stays null
            // until then.
            for (String subject : mProxyMapErrorDump) {
                out.write(subject);
                out.write('\n');
            }
            // The list is cleared only after every entry was written; on an IOException its
            // entries stay for the next call.
            mProxyMapErrorDump.clear();
            // 0664 gives the owner and group read and write and others read; -1 leaves owner and
            // group unchanged.
            FileUtils.setPermissions(file, 0664, -1, -1);
        } catch (IOException e) {
            Slog.e("Binder", "Exception while writing BinderProxy error to new file!");
        }
    }
}
