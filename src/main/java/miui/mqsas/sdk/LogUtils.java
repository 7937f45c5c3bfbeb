/*
 * Builds the file names for heap dumps and fdtrack dumps in the stability log directories, and
 * looks up an existing fdtrack dump by pid.
 */
package miui.mqsas.sdk;

import android.text.TextUtils;

import java.util.Optional;
import java.util.regex.Pattern;

import miui.util.StabilityUtils;

/** @hide */
public class LogUtils {

    private LogUtils() {}
    public static final String HPROF_DIR = "/data/miuilog/stability/hprof";
    public static final String FDTRACK_DIR = "/data/miuilog/stability/fdtrack";
    public static final String HPROF_SUFFIX = ".hprof";

    /**
     * Uses the process name with ':' replaced by '_', unless it is empty or equal to the package
     * name, followed by "_" and the version code.
     */
    public static String getHprofFileName(String pkgName, String procName, long versionCode) {
        if (TextUtils.isEmpty(procName) || procName.equals(pkgName)) {
            return pkgName + "_" + versionCode + HPROF_SUFFIX;
        } else {
            String process = procName.replace(':', '_');
            return process + "_" + versionCode + HPROF_SUFFIX;
        }
    }

    /**
     * Adds a "p<pid>_" prefix, so pid 42, package "com.foo", process "com.foo:bg" and version 7
     * give "p42_com.foo_bg_7.hprof".
     */
    public static String getHprofFileName(int pid, String pkgName, String procName, long versionCode) {
        if (TextUtils.isEmpty(procName) || procName.equals(pkgName)) {
            return "p" + pid + "_" + pkgName + "_" + versionCode + HPROF_SUFFIX;
        } else {
            String process = procName.replace(':', '_');
            return "p" + pid + "_" + process + "_" + versionCode + HPROF_SUFFIX;
        }
    }

    /**
     * Pid 42 with prefix "oom_" gives "oom_pid_42.hprof".
     */
    public static String getHprofFileName(int pid, String prefix) {
        return prefix + "pid_" + pid + HPROF_SUFFIX;
    }

    public static String getFdtrackDumpFileName(int pid) {
        return "fdtrack_dump_pid_" + pid + ".txt";
    }

    public static Optional<String> searchFdDumpFile(int pid) {
        // The pid is quoted, so its digits are matched literally after a 'p';
        // StabilityUtils.searchFile does the search in the fdtrack directory.
        String regex = "fdtrack_.*p" + Pattern.quote(String.valueOf(pid)) + ".txt";
        Pattern pattern = Pattern.compile(regex);
        return StabilityUtils.searchFile(FDTRACK_DIR, pattern);
    }
}
