/*
 * Declares three debug hooks only.
 */
package android.app;

import android.os.ParcelFileDescriptor;
import java.io.PrintWriter;

/** Stand-in for the host framework's ActivityThreadDebugStub. */
public interface ActivityThreadDebugStub {
    void onBindApplication(Application application);

    void localDebugDump(PrintWriter pw, String[] args, int index);

    void debugDump(ParcelFileDescriptor dup, String[] args, int index);
}
