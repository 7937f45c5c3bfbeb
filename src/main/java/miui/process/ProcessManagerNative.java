/*
 * Serves as the Binder stub for the process-manager interface on the service side and as a client
 * entry point. onTransact checks the interface token, unmarshals each transaction code's arguments
 * in a fixed order, calls the matching abstract method that a subclass implements, and writes the
 * result to the reply. asInterface and getDefault give callers either the local object or a
 * ProcessManagerProxy, with one instance cached per process. Separately, probeCgroupVersion picks
 * a cgroup path prefix into static state that getCgroupFilePath reads, so the probe has to run
 * before paths are built or the first prefix is used.
 */
package miui.process;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ProcessManagerNative extends Binder implements IProcessManager {
    /**
     * Both flags are read once, when the class is initialised; the per-app memcg flag falls back
     * to the low-RAM flag's value when its own property is unset.
     */
    public static final boolean CONFIG_LOW_RAM = SystemProperties.getBoolean("ro.config.low_ram", false);
    public static final boolean CONFIG_PER_APP_MEMCG = SystemProperties.getBoolean("ro.config.per_app_memcg", CONFIG_LOW_RAM);
    /**
     * Candidate prefixes, each completed by a uid. probeCgroupVersion scans them from last to
     * first, so a later entry wins whenever its directory exists.
     */
    private static final String[] CGROUP_PATH_PREFIXES = new String[]{
            "/acct/uid_",
            "/sys/fs/cgroup/uid_",
            "/dev/cg2_bpf/uid_",
    };
    /**
     * Per-app memory cgroup prefix. probeCgroupVersion uses the same string as a literal rather
     * than this constant.
     */
    private static final String MEM_CGROUP_PATH = "/dev/memcg/apps/uid_";

    /**
     * Static and shared by every instance. It starts at the first prefix and changes only inside
     * probeCgroupVersion.
     */
    private static String mCgroupPath = CGROUP_PATH_PREFIXES[0];
    /**
     * Volatile so that getDefault's unlocked first check sees a fully published value from another
     * thread.
     */
    private static volatile IProcessManager pm = null;
    private static final String CGROUP_PROCS = "/cgroup.procs";
    private static final String CGROUP_PID_PREFIX = "/pid_";
    private static final String TAG = ProcessManagerNative.class.getSimpleName();

    /**
     * Builds the prefix, uid, "/pid_", pid and "/cgroup.procs" in that order. With the default
     * prefix, uid 10123 and pid 4567 give "/acct/uid_10123/pid_4567/cgroup.procs".
     */
    public static String getCgroupFilePath(int uid, int pid) {
        StringBuilder sb = new StringBuilder();
        sb.append(mCgroupPath);
        sb.append(uid);
        sb.append(CGROUP_PID_PREFIX);
        sb.append(pid);
        sb.append(CGROUP_PROCS);
        return sb.toString();
    }

    /**
     * Tests whether a uid_1000 directory exists under each candidate and keeps the first prefix
     * that matches. If nothing matches, or an exception is thrown, mCgroupPath keeps its earlier
     * value.
     */
    protected void probeCgroupVersion() {
        try {
            // The memcg layout is checked first and is only considered when per-app memcg is
            // enabled.
            if (CONFIG_PER_APP_MEMCG && new File("/dev/memcg/apps/uid_" + 1000).exists()) {
                mCgroupPath = "/dev/memcg/apps/uid_";
                return;
            }
            // The scan runs downward, so "/dev/cg2_bpf/uid_" is tried before
            // "/sys/fs/cgroup/uid_", and "/acct/uid_" is tried last.
            for (int i = CGROUP_PATH_PREFIXES.length - 1; i >= 0; i--) {
                if (new File(CGROUP_PATH_PREFIXES[i] + 1000).exists()) {
                    mCgroupPath = CGROUP_PATH_PREFIXES[i];
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cast a Binder object into a ProcessManager interface, generating
     * a proxy if needed.
     */
    public static IProcessManager asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }

        // Inside the service's own process the constructor's attachInterface makes this return the
        // stub itself, so calls avoid the proxy and the parcel round trip.
        IProcessManager in = (IProcessManager) obj.queryLocalInterface("miui.IProcessManager");
        if (in != null) {
            return in;
        }

        return new ProcessManagerProxy(obj);
    }

    /**
     * Retrieve the system's default/global ProcessManager instance.
     */
    public static IProcessManager getDefault() {
        // Double-checked locking: the lock is taken only while nothing is cached. If the service
        // lookup returns null, pm stays null and the next call tries again.
        if (pm == null) {
            synchronized (ProcessManagerNative.class) {
                if (pm == null) {
                    IBinder b = ServiceManager.getService("ProcessManager");
                    pm = ProcessManagerNative.asInterface(b);
                }
            }
        }
        return pm;
    }

    public ProcessManagerNative() {
        // Registers this object under the descriptor that asInterface queries and that every case
        // below enforces.
        attachInterface(this, "miui.IProcessManager");
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Any code without a case, such as 1, 24, 27, 35 or 36, falls through to Binder's default
        // handling at the end.
        switch (code) {
            case 2: {
                // Throws SecurityException if the caller wrote a different interface token, before
                // any argument is read.
                data.enforceInterface("miui.IProcessManager");
                ProcessConfig config = ProcessConfig.CREATOR.createFromParcel(data);
                boolean ret = kill(config);
                reply.writeNoException();
                // Booleans travel as ints, 1 for true and 0 for false.
                reply.writeInt(ret ? 1 : 0);
                return true;
            }

            case 3: {
                data.enforceInterface("miui.IProcessManager");
                String packageName = data.readString();
                int userId = data.readInt();
                // Any nonzero int counts as locked.
                boolean isLocked = data.readInt() != 0;
                updateApplicationLockedState(packageName, userId, isLocked);
                reply.writeNoException();
                return true;
            }

            case 4: {
                data.enforceInterface("miui.IProcessManager");
                int userId = data.readInt();
                List<String> lockedApps = getLockedApplication(userId);
                reply.writeNoException();
                // A null list is sent as a count of -1 with no strings after it, which the reader
                // can tell apart from an empty list sent as 0. With two apps the reply holds 2 and
                // then both names.
                int lockedAppNum = lockedApps != null ? lockedApps.size() : -1;
                reply.writeInt(lockedAppNum);
                for (int i = 0; i < lockedAppNum; i++) {
                    reply.writeString(lockedApps.get(i));
                }
                return true;
            }

            case 5: {
                data.enforceInterface("miui.IProcessManager");
                ProcessConfig config = ProcessConfig.CREATOR.createFromParcel(data);
                updateConfig(config);
                reply.writeNoException();
                return true;
            }

            case 6: {
                data.enforceInterface("miui.IProcessManager");
                // The list is read with the class loader of java.util.List, and its elements are
                // handed to startProcesses as they come.
                List<PreloadProcessData> procList = data.readArrayList(
                        List.class.getClassLoader());
                int userId = data.readInt();
                // In this case only the exact value 1 means async; other nonzero values count as
                // false, unlike the "!= 0" checks used in cases 3 and 7.
                boolean async = (data.readInt() == 1);
                int uid = data.readInt();
                int totalNum = data.readInt();
                int startedNum = startProcesses(procList, userId, async, uid, totalNum);
                reply.writeNoException();
                reply.writeInt(startedNum);
                return true;
            }

            case 7: {
                data.enforceInterface("miui.IProcessManager");
                // Reads the flag and then the timeout, matching the order the caller wrote them
                // in.
                boolean protect = data.readInt() != 0;
                int timeout = data.readInt();
                boolean ret = protectCurrentProcess(protect, timeout);
                reply.writeNoException();
                reply.writeInt(ret ? 1 : 0);
                return true;
            }

            case 8: {
                data.enforceInterface("miui.IProcessManager");
                ProcessCloudData cloudData = ProcessCloudData.CREATOR.createFromParcel(data);
                updateCloudData(cloudData);
                reply.writeNoException();
                return true;
            }

            case 9: {
                data.enforceInterface("miui.IProcessManager");
                String packageName = data.readString();
                int userId = data.readInt();
                boolean isLocked = isLockedApplication(packageName, userId);
                reply.writeNoException();
                reply.writeInt(isLocked ? 1 : 0);
                return true;
            }

            case 10: {
                data.enforceInterface("miui.IProcessManager");
                IForegroundInfoListener listener =
                        IForegroundInfoListener.Stub.asInterface(data.readStrongBinder());
                // Cases 10, 11, 15, 16, 19 and 20 register or unregister listeners and write
                // nothing to the reply, not even the no-exception header.
                registerForegroundInfoListener(listener);
                return true;
            }

            case 11: {
                data.enforceInterface("miui.IProcessManager");
                IForegroundInfoListener listener =
                        IForegroundInfoListener.Stub.asInterface(data.readStrongBinder());
                unregisterForegroundInfoListener(listener);
                return true;
            }

            case 12: {
                data.enforceInterface("miui.IProcessManager");
                ForegroundInfo foregroundInfo = getForegroundInfo();
                reply.writeNoException();
                // The ForegroundInfo is written straight after the header, and the client reads it
                // back in that same layout.
                foregroundInfo.writeToParcel(reply, 0);
                return true;
            }

            case 13: {
                data.enforceInterface("miui.IProcessManager");
                IBinder b = data.readStrongBinder();
                int pid = data.readInt();
                // A null binder is passed through as a null thread instead of being wrapped in a
                // stub.
                addMiuiApplicationThread(
                        (b == null ? null : IMiuiApplicationThread.Stub.asInterface(b)),
                        pid);
                reply.writeNoException();
                return true;
            }

            case 14: {
                data.enforceInterface("miui.IProcessManager");
                IMiuiApplicationThread thread = getForegroundApplicationThread();
                reply.writeNoException();
                // A missing foreground thread is sent as a null binder.
                reply.writeStrongBinder(thread != null ? thread.asBinder() : null);
                return true;
            }

            case 15: {
                data.enforceInterface("miui.IProcessManager");
                // The package list is read first and the activity list second, and both go into
                // new empty lists that readStringList fills.
                List<String> targetPackages = new ArrayList<String>();
                data.readStringList(targetPackages);
                List<String> targetActivities = new ArrayList<String>();
                data.readStringList(targetActivities);
                IActivityChangeListener listener =
                        IActivityChangeListener.Stub.asInterface(data.readStrongBinder());
                registerActivityChangeListener(targetPackages, targetActivities, listener);
                return true;
            }

            case 16: {
                data.enforceInterface("miui.IProcessManager");
                IActivityChangeListener listener =
                        IActivityChangeListener.Stub.asInterface(data.readStrongBinder());
                unregisterActivityChangeListener(listener);
                return true;
            }

            case 17: {
                data.enforceInterface("miui.IProcessManager");
                int userId = data.readInt();
                int uid = data.readInt();
                String targetProcessName = data.readString();
                String packageName = data.readString();
                int infoType = data.readInt();
                // Arguments are read in the order userId, uid, process name, package name, info
                // type, which must match the order the proxy wrote them in.
                List<RunningProcessInfo> runningProcesses =
                        getRunningProcessInfo(userId, uid, targetProcessName, packageName, infoType);
                reply.writeNoException();
                // writeTypedList writes an element count and then each element, so the client has
                // to read the reply with the matching typed-list call.
                reply.writeTypedList(runningProcesses);
                return true;
            }

            case 18: {
                data.enforceInterface("miui.IProcessManager");
                int uid = data.readInt();
                List<ActiveUidInfo> activeUids = getActiveUidInfo(uid);
                reply.writeNoException();
                reply.writeTypedList(activeUids);
                return true;
            }

            case 19: {
                data.enforceInterface("miui.IProcessManager");
                IForegroundWindowListener listener =
                        IForegroundWindowListener.Stub.asInterface(data.readStrongBinder());
                registerForegroundWindowListener(listener);
                return true;
            }

            case 20: {
                data.enforceInterface("miui.IProcessManager");
                IForegroundWindowListener listener =
                        IForegroundWindowListener.Stub.asInterface(data.readStrongBinder());
                unregisterForegroundWindowListener(listener);
                return true;
            }

            case 21: {
                data.enforceInterface("miui.IProcessManager");
                String packageName = data.readString();
                // The music and filter flags are each true only when the int is exactly 1, and the
                // LifecycleConfig is unmarshalled from the data that follows them.
                boolean isMusicMode = (data.readInt() == 1);
                boolean isFilterApp = (data.readInt() == 1);
                LifecycleConfig config = LifecycleConfig.CREATOR.createFromParcel(data);
                int ret = startPreloadApp(packageName, isMusicMode, isFilterApp, config);
                reply.writeNoException();
                reply.writeInt(ret);
                return true;
            }

            case 22: {
                data.enforceInterface("miui.IProcessManager");
                IPreloadCallback callback = IPreloadCallback.Stub.asInterface(data.readStrongBinder());
                int callbackTypes = data.readInt();
                registerPreloadCallback(callback, callbackTypes);
                reply.writeNoException();
                return true;
            }

            case 23: {
                data.enforceInterface("miui.IProcessManager");
                // Cases 23 and 29 read booleans with readBoolean, so the caller must have written
                // them with writeBoolean and not as plain ints.
                boolean enable = data.readBoolean();
                enableHomeSchedBoost(enable);
                reply.writeNoException();
                return true;
            }

            case 25: {
                data.enforceInterface("miui.IProcessManager");
                String packageName = data.readString();
                int ret =  killPreloadApp(packageName);
                reply.writeNoException();
                reply.writeInt(ret);
                return true;
            }

            case 26: {
                data.enforceInterface("miui.IProcessManager");
                // Reads a length-prefixed int array and then the timestamp, pid, group and task
                // role, in that order.
                int[] tids = data.createIntArray();
                long time = data.readLong();
                int pid = data.readInt();
                int group = data.readInt();
                int taskRole = data.readInt();
                beginSchedThreads(tids, time, pid, group, taskRole);
                reply.writeNoException();
                return true;
            }

            case 28: {
                data.enforceInterface("miui.IProcessManager");
                String packageName = data.readString();
                int gameScene = data.readInt();
                int currentState = data.readInt();
                reportGameScene(packageName, gameScene, currentState);
                reply.writeNoException();
                return true;
            }

            case 29: {
                data.enforceInterface("miui.IProcessManager");
                int uid = data.readInt();
                int pid = data.readInt();
                int sessionId = data.readInt();
                // The muted flag comes after uid, pid and session id.
                boolean isMuted = data.readBoolean();
                reportTrackStatus(uid, pid, sessionId, isMuted);
                reply.writeNoException();
                return true;
            }

            case 30: {
                data.enforceInterface("miui.IProcessManager");
                int pid = data.readInt();
                int ret = getRenderThreadTidByPid(pid);
                reply.writeNoException();
                reply.writeInt(ret);
                return true;
            }

            case 31: {
                data.enforceInterface("miui.IProcessManager");
                String pkgName = data.readString();
                beginSchedPersonalAssistantThreads(pkgName);
                reply.writeNoException();
                return true;
            }

            case 32: {
                data.enforceInterface("miui.IProcessManager");
                String packageName = data.readString();
                int pid = data.readInt();
                // The three long values are passed to checkAppHeapSize exactly as read, with no
                // scaling applied.
                long dalvikPss = data.readLong();
                long gcCount = data.readLong();
                long softLimit = data.readLong();
                checkAppHeapSize(packageName, pid, dalvikPss, gcCount, softLimit);
                reply.writeNoException();
                return true;
            }

            case 33: {
                data.enforceInterface("miui.IProcessManager");
                int pid = data.readInt();
                String what = data.readString();
                notifyHeapException(pid, what);
                reply.writeNoException();
                return true;
            }

            case 34: {
                data.enforceInterface("miui.IProcessManager");
                // Returns the ProcessCpuState entries as a typed list, and each entry is written
                // through that class's writeToParcel.
                List<ProcessCpuState> procState = getProcessCpuState();
                reply.writeNoException();
                reply.writeTypedList(procState);
                return true;
            }

            case 37: {
                data.enforceInterface("miui.IProcessManager");
                // Any nonzero int means enabled. The address string sits between uid and the
                // connection info.
                boolean enabled = data.readInt() != 0;
                int majorClass = data.readInt();
                int pid = data.readInt();
                int uid = data.readInt();
                String address = data.readString();
                int connectionInfo = data.readInt();
                notifyBluetoothEvent(enabled, majorClass, pid, uid, address, connectionInfo);
                reply.writeNoException();
                return true;
            }
        }

        // Lets Binder answer the transactions it handles itself, such as the interface descriptor
        // query, and report codes it does not know.
        return super.onTransact(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder() {
        // The stub is its own binder, so the interface and the Binder object are the same
        // instance.
        return this;
    }
}
