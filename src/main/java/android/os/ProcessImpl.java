/*
 * Reads process names from /proc to log diagnostics when a kill targets a thread id rather than a
 * process id. checkProcessInfo compares the id with its thread group leader. When they differ, it
 * logs the caller's name and the target's names with a stack trace. Names come from
 * getProcessNameByPid, which reads /proc/<pid>/<type> through readFileAsBytes and readFileAsString
 * and cuts the text at the first NUL.
 */
package android.os;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Locale;

public class ProcessImpl extends ProcessStub {


    public static final String COMM =  "comm";

    public static final String CMD_LINE =  "cmdline";

    public void checkProcessInfo(int killPid) {
        try {
            // An id that is not its own group leader is a thread. For example, thread 1234 inside
            // process 1200 gives 1200 != 1234, and that triggers the log.
            if (killPid != Process.getThreadGroupLeader(killPid)) {
                // The new Exception is not thrown; it only attaches the caller's stack trace to
                // the log entry.
                Log.e("Process", "debug Manslaughter problem "
                                + ",currentThreadPid:" + Process.myPid()
                                + " ,currentThreadCmdLineName:" + getProcessNameByPid(Process.myPid(), ProcessImpl.CMD_LINE)
                                + " ,killPid:" + killPid
                                + " ,killProcessTgid:" + Process.getThreadGroupLeader(killPid)
                                + " ,killProcessName:" + getProcessNameByPid(killPid, ProcessImpl.CMD_LINE)
                                + " ,killCommName:" + getProcessNameByPid(killPid, ProcessImpl.COMM),
                        new Exception()    );
            }
        } catch (Exception exception) {
            // Any failure, such as the target exiting between lookups, is logged at info level and
            // swallowed, so checkProcessInfo does not throw.
            Log.i("Process","checkProcessInfo() method crash",exception);
        }
    }

    public static byte[] readFileAsBytes(String filename) throws Exception {
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(filename, "r");
            // The file length is only a capacity hint, since /proc files report length 0. The loop
            // therefore reads until EOF instead of trusting it.
            ByteArrayOutputStream bout = new ByteArrayOutputStream((int) f.length());
            byte[] buf = new byte[8192];
            while (true) {
                int n = f.read(buf);
                if (n == -1) {
                    break;
                }
                bout.write(buf, 0, n);
            }
            return bout.toByteArray();
        }finally {
            // Close errors are logged and swallowed, so they don't replace the returned bytes or
            // an exception already thrown by the read.
            if (f != null) {
                try {
                    f.close();
                }catch (Exception e) {
                    Log.i("Process","readFileAsBytes() method crash",e);
                }

            }
        }
    }

    public static String readFileAsString(String filename) throws Exception {
        return new String(readFileAsBytes(filename), Charset.forName("UTF-8"));
    }

    public String getProcessNameByPid(int pid , String processNameType) {
        String path = String.format(Locale.US,"/proc/%d/%s", pid, processNameType);
        try {
            String cmdlineString = readFileAsString(path);
            if (cmdlineString != null) {
                // In cmdline, arguments are separated by NUL bytes, so the text before the first
                // NUL is the first argument. The comm file has no NUL and is returned whole,
                // including its trailing newline.
                int end = cmdlineString.indexOf(0);
                return end >= 0 ? cmdlineString.substring(0, end) : cmdlineString;
            }
        } catch (Exception e) {
            Log.i("Process","getProcessNameByPid() method crash",e);
        }
        // Null means the file could not be read, for example because the process has exited.
        return null;
    }
}
